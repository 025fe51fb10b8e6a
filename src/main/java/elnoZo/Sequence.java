package elnoZo;

import java.util.ArrayList;
import java.util.List;

import elnoZo.output.Logging;

/**
 * A Sequence is an ordered list of {@link Action}s together with its execution state.
 */
public class Sequence {

    private static final String loggerName = "run.sequence";

    /**
     * This is the {@link Action} sequence to run as defined by the UML.
     */
    protected List<Action> theSequence;

    /**
     * This is the current execution state of the Sequence.
     */
    CodeBlock currentContext;

    /**
     * This is the current state of program counter, or iterator.  This allows execution to be single stepped or stepped by interpreter.
     */
    protected int programCounter;

    /**
     * This is a thread which is possible executing all Actions.
     * //FIXME this makes the whole effort rather less useful, or restricted to single threaded support.
     */
    ThreadTrace thread;

    /**
     * This is all of the started and stopped threads of a Sequence execution
     */
    private List<ThreadTrace> threadList;

    private void init() {
        currentContext = null;
        threadList = new ArrayList<ThreadTrace>();
        programCounter = 0;
    }

    public Sequence(List<Action> theSequence) {
        init();
        this.theSequence = theSequence;
    }

    public Sequence() {
        init();
        theSequence = new ArrayList<Action>(2);
    }

    public void addAction(Action action) {
        if (theSequence == null)
            theSequence = new ArrayList<Action>(2);
        theSequence.add(action);
    }

    /**
     * Get the next step to be executed in the sequence.
     * @return the Action for execution
     */
    public Action getNext() {
        return theSequence.get(programCounter);
    }

    /**
     * Execute the next step in the sequence.
     * TODO Weave a returns sequence into this sequence properly
     */
    public void executeNext() {
        Action action = this.getNext();
        // The first time a return is reached, the returning block's own actions are inserted at
        // the program counter, and the return itself moves after them.
        if (action.getType() == Action.RETURN && !action.weaved()) {
            weave(action.getContext().getSequence());
            // Marked before running, so when execution gets back to this return it is not woven a
            // second time.
            action.setWeaved();
            // After weaving, the first inserted action runs now instead of the return, unless
            // nothing was inserted.
            action = getNext();
        }
        // Only the very first action sets the starting context; after that applyAction on the
        // thread keeps it up to date.
        if (programCounter == 0 && currentContext == null) {
           currentContext = action.getContext();
        }
        CodeBlock runContext = action.getContext();
        // A thread matches when its current block is this action's context, and for a return, when
        // its last caller is the return's target.
        thread = ThreadTrace.findThreadContext(action, runContext, threadList);

        if (thread == null) {
            // A return that finds no matching thread is logged as an error but still starts a new
            // thread and runs.
            if (action.getType() == Action.RETURN) {
                Logging.error(loggerName, "Creating New Thread for return call; this is an error, returns must go to prior context.");
            }
            newThread(runContext);
        }

        //*******************These do the hard work**********************
        action.execute(currentContext);
        // This must come after execute, so the action's requirements are checked against the
        // context that held before it moved.
        currentContext = thread.applyAction(action);

        //***************************************************************
        programCounter++;
    }

    /**
     * Tells what to do with a brand new thread (Non-Main).
     * Should be handled by subclass Tests.
     */
    protected void newThread(CodeBlock runContext) {
        Logging.out(loggerName, "NEW THREAD");
        thread = ThreadTrace.newThread(runContext, threadList);
    }

    /**
     * This will add all the Actions in a list to the end of this list.
     * @param actionList is the List of Actions to add.
     */
    public void addAll(List<Action> actionList) {
        theSequence.addAll(actionList);
    }

    /**
     * This will Weave or Add a sequence of Actions into this currently in execution sequence.
     * Could be used to append all returns heads.  The right place for this is to the current PC for execution.
     * @param insertSequence is the list of Actions to weave into this sequence
     */
    public void weave(Sequence insertSequence) {
        // The inserted actions are shared with the source sequence, not copied.
        if (insertSequence != null && insertSequence.theSequence.size() > 0)
            theSequence.addAll(programCounter, insertSequence.theSequence);
    }

    public Action createAction(CodeBlock on, String actionOutput, List<DataStore> requires) {
        Action action = new Action(on, actionOutput, requires);
        addAction(action);
        return action;
    }

    /**
     * Create a new call or return Action between two {@link CodeBlock}s and add it to this sequence.
     *
     * @param from is the calling {@link CodeBlock}.
     * @param to is the called method {@link CodeBlock}.
     * @return The newly created {@link Action}
     */
    public Action createAction(CodeBlock from, CodeBlock to, List<DataStore> requires, int type) {
        Action action = new Action(from, to, requires, type);
        addAction(action);
        return action;
    }
    
    protected void reset() {
        // Clears the action list this object holds, which may be a list the caller passed in.
        theSequence.clear();
        init();
    }
}
