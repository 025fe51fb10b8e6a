/*
 * Checks SingpathEntry.verify, which takes the sequence, class and reference texts as strings, in
 * that order, and returns a map. The map holds solved, run output, printed and verification output
 * as strings, and results as a list whose first map holds correct, errors, threads allowed and
 * threads used. The first test also makes a second call to show that its output holds nothing from
 * the first call.
 */
package elnoZo.readers;

import static elnoZo.readers.PlantFileManagerTest.BANK_CLASS;
import static elnoZo.readers.PlantFileManagerTest.BANK_SEQ;
import static elnoZo.readers.PlantFileManagerTest.BANK_VER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class SingpathEntryTest {
    @SuppressWarnings("unchecked")
    private static HashMap<String, String> result(HashMap<String, Object> map) {
        // Unchecked cast: results is read as a list of string maps and only its first entry is
        // inspected.
        return ((List<HashMap<String, String>>) map.get("results")).get(0);
    }

    @Test
    public void solvedCaseReturnsItsOwnOutputOnEachCall() throws Exception {
        HashMap<String, Object> first = SingpathEntry.verify(BANK_SEQ, BANK_CLASS, BANK_VER);
        assertEquals("true", first.get("solved"));
        assertEquals("true", result(first).get("correct"));
        assertEquals("", result(first).get("errors"));
        assertEquals("1", result(first).get("threads allowed"));
        assertEquals("1", result(first).get("threads used"));
        assertTrue(((String) first.get("run output")).contains("ACTION: Bank.deposit -ACTS- : record"));
        assertTrue(((String) first.get("printed")).contains("BEGINNING PROGRAM"));
        assertTrue(((String) first.get("printed")).contains("ENDED PROGRAM"));
        assertTrue(((String) first.get("verification output")).contains("Sequence PASSes verification!"));

        // The second call uses a different sequence, so any trace of record, a second BEGINNING
        // PROGRAM, a second Verifying or the word deposit would mean output from the first call
        // leaked in.
        String otherSeq = "@startuml\nTeller.serve -> Bank.ping : ping()\nBank.ping --> Teller.serve\n@enduml\n";
        HashMap<String, Object> second = SingpathEntry.verify(otherSeq, BANK_CLASS,
                "@startuml\nTeller.serve -> Bank.ping : ping()\n@enduml\n");
        String run = (String) second.get("run output");
        assertTrue(run, run.contains("ACTION: Teller.serve -CALLS- Bank.ping"));
        assertFalse(run, run.contains("record"));
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts
        // occurrences, even one at the very end of the text.
        assertEquals(1, ((String) second.get("printed")).split("BEGINNING PROGRAM", -1).length - 1);
        String verification = (String) second.get("verification output");
        assertEquals(1, verification.split("Verifying", -1).length - 1);
        assertFalse(verification, verification.contains("deposit"));
    }

    @Test
    public void untypedClassParameterIsAnErrorAndNotSolved() throws Exception {
        // Dropping int from deposit's parameter makes that class line unparseable; the error is
        // reported in results and solved is false.
        HashMap<String, Object> map = SingpathEntry.verify(BANK_SEQ,
                BANK_CLASS.replace("deposit(int amount)", "deposit(amount)"), BANK_VER);
        assertEquals("false", map.get("solved"));
        assertTrue(result(map).get("errors").contains("can't be parsed"));
    }
}
