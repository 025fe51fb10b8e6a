/*
 * Builds a start block that calls a "HelloWorld" block and gets a return from it. The program runs
 * under four setups that differ only in which data stores are required, referenced, passed in or
 * present at the start. Each case calls clear, fills the lists, then calls init, which builds the
 * blocks from the lists as they stand at that moment.
 */
package elnoZo.verification;

import java.util.List;

import elnoZo.Action;
import elnoZo.CodeBlock;
import elnoZo.DataStore;
import elnoZo.Program;
import elnoZo.output.Logging;

public class TestProgram_ActRequires extends Program {
	List <DataStore>requires = null;

	List <DataStore>references = null;
	List <DataStore>input = null;
	List <DataStore>output = null;
	List <DataStore>startData  = null;
	
	/**
	 * Runs the inherited reset first, then gives every list a fresh empty instance so stores from
	 * an earlier case do not carry over.
	 */
	void clear() {
		reset();
		requires = DataStore.makeEmptyDataList();
		references = DataStore.makeEmptyDataList();
		input = DataStore.makeEmptyDataList();
		output =  DataStore.makeEmptyDataList();
		startData = DataStore.makeEmptyDataList();
	}
	
	public void caseReferenceFails() {
		clear();
			requires = DataStore.makeEmptyDataList();
			requires.add(new DataStore("caseReference", true));
		init();
	}
	
	public void caseReferencePass() {
		clear();
		DataStore caseRef = new DataStore("caseReference", true);
		requires.add(caseRef);
		references.add(caseRef);
		init();
	}
	
	/**
	 * The store put in input here is named "caseReference" and is not added to startData, whereas
	 * caseInputPass puts one object into both lists.
	 */
	private void caseInputFails() {
		clear();
		input = DataStore.makeEmptyDataList();
		input.add(new DataStore("caseReference", true));
		init();
	}
	
	private void caseInputPass() {
		clear();
		DataStore caseIn = new DataStore("caseInput", true);
		input.add(caseIn);
		startData.add(caseIn);
		init();
	}
	
	protected void init() {
		CodeBlock actionBlock = new CodeBlock("HelloWorld", input, output, references);
		CodeBlock startBlock = new CodeBlock("StartBlock", null, null, startData);
		createAction(startBlock, actionBlock, null, Action.CALL);
		createAction(actionBlock,"HelloWorld", requires);		
		createAction(actionBlock, startBlock, null, Action.RETURN);
	}
	
	public static void main(String[] args) {
		TestProgram_ActRequires t = new TestProgram_ActRequires();
		
		Logging.out("Program","-- Fail reference case --");
		t.caseReferenceFails();
		t.main();
		
		Logging.out("Program","-- Pass reference case --");
		t.caseReferencePass();
		t.main();
		
		Logging.out("Program","-- Fail input case --");
		t.caseInputFails();
		t.main();
		
		Logging.out("Program","-- Pass input case --");
		t.caseInputPass();
		t.main();
	}
}
