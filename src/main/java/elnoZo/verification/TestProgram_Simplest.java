/*
 * Runs the smallest program, built after reset: one block holding a single HelloWorld action, with
 * the shared BlankDataList as its input, output and references.
 */
package elnoZo.verification;

import java.util.List;

import elnoZo.CodeBlock;
import elnoZo.DataStore;
import elnoZo.TestProgram;

public class TestProgram_Simplest extends TestProgram {
	
	public void oneAction() {
		List <DataStore>input = DataStore.BlankDataList;
		List <DataStore>output = DataStore.BlankDataList;
		List <DataStore>references = DataStore.BlankDataList;
		CodeBlock blockOne = new CodeBlock("Block One", input, output,references);
		createAction(blockOne,"HelloWorld", null);
	
	}
	
	public static void main(String[] args) {
		TestProgram_Simplest t  = new TestProgram_Simplest();
		t.reset();
		t.oneAction();
		t.main();
	}
}
