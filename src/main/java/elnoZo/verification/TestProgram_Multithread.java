/*
 * Sets up two callers, Left and Right, that each call the same queue block and get a return from
 * it, with one action placed directly in the queue block, then runs the program once.
 */
package elnoZo.verification;

import elnoZo.Action;
import elnoZo.CodeBlock;
import elnoZo.TestProgram;
import elnoZo.output.Logging;

public class TestProgram_Multithread extends TestProgram {

	
	
	
	
	
	public static void main(String[] args) {
		TestProgram_Multithread t  = new TestProgram_Multithread();
		Logging.out("Program", "-- MultiThread Interleave --");
		t.caseMultithreadInterleave();
		t.main();
	}

	private void caseMultithreadInterleave() {
		CodeBlock leftBlock = new CodeBlock("Left", null, null,null);
		CodeBlock queueBlock = new CodeBlock("queue", null, null,null);
		CodeBlock rightBlock = new CodeBlock("Right", null, null,null);
		queueBlock.addAction(new Action(queueBlock, "Queue action", null));
		createAction(leftBlock, queueBlock, null, Action.CALL);
		createAction(rightBlock, queueBlock, null, Action.CALL);
		// The returns are created in the same order as the calls, Left first and then Right.
		createAction(queueBlock, leftBlock, null, Action.RETURN);
		createAction(queueBlock, rightBlock, null, Action.RETURN);
	}
	
}
