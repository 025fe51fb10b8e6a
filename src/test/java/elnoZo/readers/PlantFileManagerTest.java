package elnoZo.readers;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elnoZo.output.Logging;

public class PlantFileManagerTest {
    static final String BANK_CLASS = "@startuml\nTeller : int amount\nTeller : int fee\nTeller : serve()()\n"
            + "Bank : int balance\nBank : ping()()\nBank : deposit(int amount)(int balance)\n"
            + "Bank : charge(int amount, int fee)()\n@enduml\n";
    static final String BANK_SEQ = "@startuml\nTeller.serve -> Bank.deposit : deposit(amount)\n"
            + "Bank.deposit -> Bank.deposit : record\nBank.deposit --> Teller.serve\n@enduml\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ByteArrayOutputStream verifier = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        Logging.reset();
        Logging.addOutput("Verifier", verifier);
    }

    private String run(String classText, String seqText, String verText) throws Exception {
        write("d.class", classText);
        write("d.seq", seqText);
        write("d.ver", verText);
        PlantFileManager.main(new String[] {folder.getRoot().getPath()});
        Logging.flush();
        return verifier.toString();
    }

    private void write(String name, String text) throws IOException {
        Files.writeString(new File(folder.getRoot(), name).toPath(), text);
    }

    @Test
    public void runsAndVerifiesAFolder() throws Exception {
        String out = run(BANK_CLASS, BANK_SEQ, "@startuml\nTeller.serve -> Bank.deposit : deposit(amount)\n"
                + "Bank.deposit --> Teller.serve\n@enduml\n");
        assertTrue(Logging.getTrace().contains("ACTION: Bank.deposit -ACTS- : record"));
        assertTrue(out, out.contains("Sequence PASSes verification!"));
    }

    @Test
    public void failsWhenAReferenceStepNeverHappens() throws Exception {
        String out = run(BANK_CLASS, BANK_SEQ, "@startuml\nTeller.serve -> Bank.ping : ping()\n@enduml\n");
        assertTrue(out, out.contains("Failed to find #0"));
        assertTrue(out, out.contains("Sequence FAILs verification!"));
    }

    @Test
    public void readsTheThreadLimitAfterEnduml() throws Exception {
        String out = run("@startuml\nQueue : push()()\n@enduml\n",
                "@startuml\nLeft -> Queue.push : push\nRight -> Queue.push : push\n"
                        + "Queue.push --> Left\nQueue.push --> Right\n@enduml\n",
                "@startuml\nLeft -> Queue.push : push\nQueue.push --> Right\n@enduml 2\n");
        assertTrue(out, out.contains("Sequence PASSes verification!"));
    }

    @Test
    public void emptyParenthesesPassNoParameter() throws Exception {
        String out = run(BANK_CLASS, "@startuml\nTeller.serve -> Bank.ping : ping()\nBank.ping --> Teller.serve\n@enduml\n",
                "@startuml\nTeller.serve -> Bank.ping : ping()\n@enduml\n");
        assertTrue(Logging.getErrorTrace().toString(), Logging.getErrorTrace().isEmpty());
        assertTrue(out, out.contains("Sequence PASSes verification!"));
    }

    @Test
    public void parameterNamesAreTrimmed() throws Exception {
        String out = run(BANK_CLASS, "@startuml\nTeller.serve -> Bank.charge : charge(amount, fee)\n"
                + "Bank.charge --> Teller.serve\n@enduml\n",
                "@startuml\nTeller.serve -> Bank.charge : charge(amount, fee)\n@enduml\n");
        assertTrue(Logging.getErrorTrace().toString(), Logging.getErrorTrace().isEmpty());
        assertTrue(out, out.contains("Sequence PASSes verification!"));
    }
}
