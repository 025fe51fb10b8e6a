/*
 * Runs a one-action program twice: first with a reference trace that matches its HelloWorld
 * action, then with one that adds a "to Robin" action the block never gets.
 */
package elnoZo.verification;

import elnoZo.Action;
import elnoZo.CodeBlock;
import elnoZo.TestProgram;

public class TestProgram_VerifierSimple extends TestProgram{
	
	public void oneActionPass() {
		CodeBlock blockOne = new CodeBlock("Block One", null, null,null);
		createAction(blockOne,"HelloWorld", null);
		// The trace gets a separate Action object with the same block and name, not the one
		// createAction returns.
		addToReferenceTrace(new Action(blockOne,"HelloWorld", null));
	}
	
	public void oneActionFail() {
		CodeBlock blockOne = new CodeBlock("Block One", null, null,null);
		Action a = createAction(blockOne,"HelloWorld", null);
		addToReferenceTrace(a);
		addToReferenceTrace(new Action(blockOne,"to Robin", null));
	}
	
	public static void main(String[] args) {
		TestProgram_VerifierSimple t  = new TestProgram_VerifierSimple();
		t.reset();
		t.oneActionPass();
		t.main();
		
		t.reset();
		t.oneActionFail();
		t.main();
	}
}
