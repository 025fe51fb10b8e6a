/*
 * Runs the same two-caller queue program twice and changes only allowedThreads, 2 in pass and 1 in
 * fail. Left and Right each call the queue block and get a return from it, and main calls reset
 * before each run.
 */
package elnoZo.verification;

import elnoZo.Action;
import elnoZo.CodeBlock;
import elnoZo.TestProgram;

public class TestProgram_VerifyThreads extends TestProgram{
	
	public void pass() {
		CodeBlock leftBlock = new CodeBlock("Left", null, null, null);
		CodeBlock queueBlock = new CodeBlock("queue", null, null, null);
		CodeBlock rightBlock = new CodeBlock("Right", null, null, null);

		Action qa = new Action(queueBlock, "Queue action", null);
		queueBlock.addAction(qa);
		// The queue action goes into the reference trace twice, matching the two calls into the
		// queue block.
		addToReferenceTrace(qa);
		addToReferenceTrace(qa);
		
		// Set before any call or return is created; fail sets 1, one fewer than the two callers.
		allowedThreads = 2;
		
		createAction(leftBlock, queueBlock, null, Action.CALL);
		createAction(rightBlock, queueBlock, null, Action.CALL);
		createAction(queueBlock, leftBlock, null, Action.RETURN);
		createAction(queueBlock, rightBlock, null, Action.RETURN);
	}
	
	public void fail() {
		CodeBlock leftBlock = new CodeBlock("Left", null, null, null);
		CodeBlock queueBlock = new CodeBlock("queue", null, null, null);
		CodeBlock rightBlock = new CodeBlock("Right", null, null, null);
		
		Action qa = new Action(queueBlock, "Queue action", null);
		queueBlock.addAction(qa);
		addToReferenceTrace(qa);
		addToReferenceTrace(qa);
		
		allowedThreads = 1;
		
		createAction(leftBlock, queueBlock, null, Action.CALL);
		createAction(rightBlock, queueBlock, null, Action.CALL);
		createAction(queueBlock, leftBlock, null, Action.RETURN);
		createAction(queueBlock, rightBlock, null, Action.RETURN);
	}
	
	public static void main(String[] args) {
		TestProgram_VerifyThreads t  = new TestProgram_VerifyThreads();
		t.reset();
		t.pass();
		t.main();
		
		t.reset();
		t.fail();
		t.main();
	}

}
