/*
 * Runs four scenarios that each make a call from Block One to Block Two and a return back, and
 * differ in where one more action sits. main calls reset before each scenario and then runs it
 * with the inherited main.
 */
package elnoZo.verification;

import java.util.List;

import elnoZo.Action;
import elnoZo.CodeBlock;
import elnoZo.DataStore;
import elnoZo.TestProgram;

public class TestProgram_CallReturn extends TestProgram {
	/**
	 * All three lists refer to the same BlankDataList, and both blocks are built once from them
	 * with the object, so every scenario reuses these two block instances.
	 */
	List <DataStore>input = DataStore.BlankDataList;
	List <DataStore>output = DataStore.BlankDataList;
	List <DataStore>references = DataStore.BlankDataList;

	CodeBlock blockTwo = new CodeBlock("Block Two", input, output,references);
	CodeBlock blockOne = new CodeBlock("Block One", input, output,references);

	
	
	private void callReturn() {
		createAction(blockOne, blockTwo, null, Action.CALL);
		createAction(blockTwo, blockOne, null, Action.RETURN);
	}
	
	/**
	 * Same call and return as callReturn, with HelloWorld added to Block One after them;
	 * actCallReturn adds it before them, so the two methods differ only in that order.
	 */
	private void callReturnAct() {
		createAction(blockOne, blockTwo, null, Action.CALL);
		createAction(blockTwo, blockOne, null, Action.RETURN);
		createAction(blockOne,"HelloWorld", null);
	}
	
	private void actCallReturn() {
		createAction(blockOne,"HelloWorld", null);
		createAction(blockOne, blockTwo, null, Action.CALL);
		createAction(blockTwo, blockOne, null, Action.RETURN);
	}
	
	
	private void callWeaveReturn() {
		createAction(blockOne, blockTwo, null, Action.CALL);
		// This action goes straight into Block Two through addAction, not createAction, between
		// the call and the return.
		blockTwo.addAction(new Action(blockTwo,"to Robin", null));
		createAction(blockTwo, blockOne, null, Action.RETURN);
	}
	
	
	public static void main(String[] args) {
		TestProgram_CallReturn t  = new TestProgram_CallReturn();
		
		System.out.println("-- verification call Return -- ");
		t.reset();
		t.callReturn();
		t.main();
		System.out.println("-- verification call Return -- ");
		System.out.println("");
		
		System.out.println("-- verification call Return Act -- ");
		t.reset();
		t.callReturnAct();
		t.main();
		System.out.println("-- verification call Return Act -- ");
		System.out.println("");
		
		System.out.println("-- verification act Call Return -- ");
		t.reset();
		t.actCallReturn();
		t.main();
		System.out.println("-- verification act Call Return -- ");
		System.out.println("");
		
		System.out.println("-- verification call Weave Return -- ");
		t.reset();
		t.callWeaveReturn();
		t.main();
		System.out.println("-- verification call Weave Return -- ");
		System.out.println("");
	}
}
