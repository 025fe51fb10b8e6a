/*
 * Drives the PlantUML folder reader end to end: each test writes a class, a sequence and a
 * reference text into a temporary folder as d.class, d.seq and d.ver, runs PlantFileManager.main
 * on that folder, and checks the verifier output, the action trace or the error trace. setUp
 * resets Logging and attaches a byte buffer as the "Verifier" output before every test, so the
 * text read back comes from that test's run. The Bank texts are shared with SingpathEntryTest, and
 * one test calls the PlantUML parser directly instead of going through a folder.
 */
package elnoZo.readers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elnoZo.Program;
import elnoZo.output.Logging;

public class PlantFileManagerTest {
    /**
     * Class diagram where each line is Module : followed by either a typed field or a method with
     * two bracketed lists, such as deposit(int amount)(int balance); serve and ping have both
     * lists empty.
     */
    static final String BANK_CLASS = "@startuml\nTeller : int amount\nTeller : int fee\nTeller : serve()()\n"
            + "Bank : int balance\nBank : ping()()\nBank : deposit(int amount)(int balance)\n"
            + "Bank : charge(int amount, int fee)()\n@enduml\n";
    /**
     * Teller.serve calls Bank.deposit with amount, deposit sends record to itself, and the dashed
     * arrow returns to Teller.serve; the self message is what appears in the trace as the ACTS
     * action checked below.
     */
    static final String BANK_SEQ = "@startuml\nTeller.serve -> Bank.deposit : deposit(amount)\n"
            + "Bank.deposit -> Bank.deposit : record\nBank.deposit --> Teller.serve\n@enduml\n";
    /**
     * The same call and return as BANK_SEQ but without the record step, so a run passes when it
     * contains the reference steps, not only when it matches them exactly.
     */
    static final String BANK_VER = "@startuml\nTeller.serve -> Bank.deposit : deposit(amount)\n"
            + "Bank.deposit --> Teller.serve\n@enduml\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Receives whatever Logging writes to the Verifier output; setUp attaches it and run reads it
     * back as a string.
     */
    private ByteArrayOutputStream verifier = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        // Reset before attaching the buffer, so each test starts from Logging's reset state with
        // only its own buffer named Verifier.
        Logging.reset();
        Logging.addOutput("Verifier", verifier);
    }

    /**
     * All three files share the base name d and differ only in suffix; Logging is flushed before
     * the buffer is read so the verifier text is complete.
     */
    private String run(String classText, String seqText, String verText) throws Exception {
        write("d.class", classText);
        write("d.seq", seqText);
        write("d.ver", verText);
        PlantFileManager.main(new String[] {folder.getRoot().getPath()});
        Logging.flush();
        return verifier.toString();
    }

    private void write(String name, String text) throws IOException {
        // Files.writeString writes UTF-8 and replaces any existing file of the same name.
        Files.writeString(new File(folder.getRoot(), name).toPath(), text);
    }

    @Test
    public void runsAndVerifiesAFolder() throws Exception {
        String out = run(BANK_CLASS, BANK_SEQ, BANK_VER);
        assertTrue(Logging.getTrace().contains("ACTION: Bank.deposit -ACTS- : record"));
        assertTrue(out, out.contains("Sequence PASSes verification!"));
    }

    @Test
    public void failsWhenAReferenceStepNeverHappens() throws Exception {
        // The reference calls Bank.ping, which the sequence never does, so the first reference
        // step, numbered #0, is reported missing.
        String out = run(BANK_CLASS, BANK_SEQ, "@startuml\nTeller.serve -> Bank.ping : ping()\n@enduml\n");
        assertTrue(out, out.contains("Failed to find #0"));
        assertTrue(out, out.contains("Sequence FAILs verification!"));
    }

    @Test
    public void aRepeatedReferenceStepNeedsARepeatedRun() throws Exception {
        String call = "Teller.serve -> Bank.deposit : deposit(amount)\n";
        // The reference lists the same call twice while the sequence makes it once; the second
        // copy, #1, is not found, so one trace step cannot satisfy two reference steps.
        String out = run(BANK_CLASS, BANK_SEQ, "@startuml\n" + call + call + "@enduml\n");
        assertTrue(out, out.contains("Failed to find #1"));
    }

    @Test
    public void sequenceOfAnUndeclaredBlockRunsAsTheMainSequence() throws Exception {
        // The header names a block, Nobody deposit, that the class diagram never declares; the
        // sequence is still expected to run and pass.
        String out = run(BANK_CLASS, BANK_SEQ.replace("@startuml", "@startuml sequence Nobody deposit"), BANK_VER);
        assertTrue(out, out.contains("Sequence PASSes verification!"));
    }

    @Test
    public void callsAndReturnsNamingOnlyAModule() throws Exception {
        // Arrows name the module Bank alone instead of Module.method, including a self message
        // open before any call; the reference ends in @enduml 2.
        String out = run(BANK_CLASS, "@startuml\nBank -> Bank : open\nTeller.serve -> Bank : deposit(amount)\n"
                + "Bank --> Teller.serve\n@enduml\n", BANK_VER.replace("@enduml", "@enduml 2"));
        assertTrue(out, out.contains("Sequence PASSes verification!"));
    }

    @Test
    public void callArgumentsLeaveScopeOnReturn() throws Exception {
        // audit(amount) is appended after deposit has returned to Teller.serve, so the first error
        // must report that the required data is no longer met.
        run(BANK_CLASS, BANK_SEQ.replace("@enduml", "Bank.deposit -> Bank.deposit : audit(amount)\n@enduml"), BANK_VER);
        assertTrue(Logging.getErrorTrace().toString(),
                Logging.getErrorTrace().get(0).contains("(Bank.deposit:audit) required data not met"));
    }

    @Test
    public void participantNamesAreKeptWhole() {
        Program program = new Program();
        // Parses straight into a Program with no files; each participant's block must be found by
        // its whole name, or by the alias after as.
        new PlantUML(program).parseDiagram(new StringReader("@startuml\nparticipant Cashier\nparticipant Bank as Vault\n@enduml\n"),
                PlantUML.ParseState.SEQUENCE);
        assertNotNull(program.getCodeBlock(null, "Cashier"));
        assertNotNull(program.getCodeBlock(null, "Vault"));
    }

    @Test
    public void readsTheThreadLimitAfterEnduml() throws Exception {
        // Left and Right both call Queue.push, and the reference text ends in @enduml 2; the run
        // is expected to pass with that trailing number.
        String out = run("@startuml\nQueue : push()()\n@enduml\n",
                "@startuml\nLeft -> Queue.push : push\nRight -> Queue.push : push\n"
                        + "Queue.push --> Left\nQueue.push --> Right\n@enduml\n",
                "@startuml\nLeft -> Queue.push : push\nQueue.push --> Right\n@enduml 2\n");
        assertTrue(out, out.contains("Sequence PASSes verification!"));
    }

    @Test
    public void emptyParenthesesPassNoParameter() throws Exception {
        // ping() with empty parentheses against a method that declares no parameters must give no
        // errors and a pass.
        String out = run(BANK_CLASS, "@startuml\nTeller.serve -> Bank.ping : ping()\nBank.ping --> Teller.serve\n@enduml\n",
                "@startuml\nTeller.serve -> Bank.ping : ping()\n@enduml\n");
        assertTrue(Logging.getErrorTrace().toString(), Logging.getErrorTrace().isEmpty());
        assertTrue(out, out.contains("Sequence PASSes verification!"));
    }

    @Test
    public void parameterNamesAreTrimmed() throws Exception {
        // charge(amount, fee) has a space after the comma; an empty error trace shows fee still
        // matches the declared parameter.
        String out = run(BANK_CLASS, "@startuml\nTeller.serve -> Bank.charge : charge(amount, fee)\n"
                + "Bank.charge --> Teller.serve\n@enduml\n",
                "@startuml\nTeller.serve -> Bank.charge : charge(amount, fee)\n@enduml\n");
        assertTrue(Logging.getErrorTrace().toString(), Logging.getErrorTrace().isEmpty());
        assertTrue(out, out.contains("Sequence PASSes verification!"));
    }
}
