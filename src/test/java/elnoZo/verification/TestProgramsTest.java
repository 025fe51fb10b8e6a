/*
 * Runs the hand-built TestProgram cases with no diagram text, checking pass results, the action
 * trace, the error trace and the verifier output. Some cases run through the static
 * main(String[]), others through an instance by calling reset, a setup method and then main before
 * reading getPasses. setUp resets Logging and attaches a byte buffer as the Verifier output, which
 * verifierOutput flushes and reads back.
 */
package elnoZo.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import elnoZo.Action;
import elnoZo.CodeBlock;
import elnoZo.TestProgram;
import elnoZo.output.Logging;

public class TestProgramsTest {
    private ByteArrayOutputStream verifier = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        Logging.reset();
        Logging.addOutput("Verifier", verifier);
    }

    private String verifierOutput() {
        Logging.flush();
        return verifier.toString();
    }

    private static int count(String text, String part) {
        // Pattern.quote makes characters such as - and ( match literally, and limit -1 counts a
        // match at the end too; for example "aXbX" split on "X" gives three pieces, a count of 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void simplestActsOnce() {
        TestProgram_Simplest t = new TestProgram_Simplest();
        t.reset();
        t.oneAction();
        t.main();
        assertTrue(t.getPasses());
        // The action must appear exactly once in the trace, not merely be present.
        assertEquals(1, count(Logging.getTrace().toString(), "-ACTS- : HelloWorld"));
    }

    @Test
    public void callReturnPassesAndWeavesTheCalledBlock() {
        TestProgram_CallReturn.main(new String[0]);
        assertEquals(4, count(verifierOutput(), "Sequence PASSes verification!"));
        List<String> trace = Logging.getTrace();
        // The called block's action must sit directly between the CALLS and RETURNS actions in the
        // trace.
        int robin = trace.indexOf("ACTION: default.Block Two -ACTS- : to Robin");
        assertEquals("ACTION: default.Block One -CALLS- default.Block Two", trace.get(robin - 1));
        assertEquals("ACTION: default.Block Two -RETURNS- to default.Block One", trace.get(robin + 1));
    }

    @Test
    public void actRequiresLogsOneErrorPerFailCase() {
        TestProgram_ActRequires.main(new String[0]);
        List<String> errors = Logging.getErrorTrace();
        // Exactly two errors are expected, one about an action's required data and one about a
        // call's, in that order.
        assertEquals(errors.toString(), 2, errors.size());
        assertTrue(errors.get(0).contains("(default.HelloWorld:HelloWorld) required data not met"));
        assertTrue(errors.get(1).contains("(call default.HelloWorld) required data not met"));
    }

    @Test
    public void multithreadFailsOnTwoThreads() {
        TestProgram_Multithread.main(new String[0]);
        String out = verifierOutput();
        assertTrue(out, out.contains("Too many threads (2 > 1)"));
        assertTrue(out, out.contains("Sequence FAILs verification!"));
    }

    @Test
    public void verifierSimpleFindsTheMissingReferenceAction() {
        TestProgram_VerifierSimple t = new TestProgram_VerifierSimple();
        t.reset();
        t.oneActionPass();
        t.main();
        assertTrue(t.getPasses());
        t.reset();
        t.oneActionFail();
        t.main();
        assertFalse(t.getPasses());
        // The buffer is not cleared between the two runs, so this text holds both; the #1 message
        // is expected from the failing setup.
        assertTrue(verifierOutput().contains("Failed to find #1"));
    }

    @Test
    public void aResetRunIsVerifiedOnItsOwnSteps() {
        TestProgram t = new TestProgram();
        CodeBlock block = new CodeBlock("Block One", null, null, null);
        Action hello = t.createAction(block, "HelloWorld", null);
        t.main();
        // HelloWorld was made in the first run and is used as a reference for a run that only does
        // to Robin; failing shows the reset run is checked against its own steps.
        t.reset();
        t.createAction(block, "to Robin", null);
        t.addToReferenceTrace(hello);
        t.main();
        assertFalse(t.getPasses());
    }

    @Test
    public void verifyThreadsKeepsToTheAllowedThreads() {
        TestProgram_VerifyThreads t = new TestProgram_VerifyThreads();
        t.reset();
        t.pass();
        t.main();
        assertTrue(t.getPasses());
        // The passing setup uses two threads; the later failing setup uses two threads where only
        // one is allowed.
        assertEquals(2, t.getActualThreads());
        t.reset();
        t.fail();
        t.main();
        assertFalse(t.getPasses());
        assertTrue(verifierOutput().contains("Too many threads (2 > 1)"));
    }
}
