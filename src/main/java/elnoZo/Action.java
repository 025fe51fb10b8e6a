package elnoZo;

import java.util.List;

import elnoZo.output.Logging;

/**
 * An <tt>Action</tt> represents an Action from a sequence diagram.
 *
 * Action - which represents a single Action, can represent a call, a return, or an act
 *
 */
public class Action {
    private static final String loggerName = "run." + Action.class.getSimpleName();

    /**
     * NOT_RUN is initial state.
     */
    public static final int NOT_RUN = -1;

    /**
     * ERROR is action wrongly run.
     */
    public static final int ERROR = 0;

    /**
     * CALL is a class.call action.
     */
    public static final int CALL = 1;
    /**
     * ACT is a class.action action.
     */
    public static final int ACT = 2;
    /**
     * RETURN is a return action.
     */
    public static final int RETURN = 3;

    private CodeBlock calledFrom;
    private CodeBlock callsTo;
    private String action;
    private List<DataStore> requires;
    private String requiresErrorString;
    private int type;
    private int result = NOT_RUN;
    private boolean weaved = false;

    /**
     * Creates a new calls or returns action
     *
     * @param from is the calling <tt>CodeBlock</tt>
     * @param to is the destination <tt>CodeBlock</tt>
     * @param requires is a List of <tt>DataStore</tt> items that must exist thread for this action to execute.
     * @param type is the Action type.
     */
    public Action(CodeBlock from, CodeBlock to, List<DataStore> requires, int type) {
        // The requires list passed in is kept as is, not copied, so a CALL's input params are
        // appended to the caller's own list.
        calledFrom = from;
        callsTo = to;
        if (requires == null) {
            requires = DataStore.makeEmptyDataList();
        }
        // Only CALL needs to; for RETURN, callsTo and the requires list are used as given.
        if (type == CALL) {
            // This makes every input parameter of the called block a requirement, so a call fails
            // unless all of them are in scope.
            requires.addAll(to.getInputParams());
        }
        init(type, requires);
    }

    /**
     * Creates a new action.
     *
     * @param on is the class the Action occurs on
     * @param action is the Action to occur
     * @param requires is a List of {@link DataStore} items that must exist thread for this action to execute.
     */
    public Action(CodeBlock on, String action, List<DataStore> requires) {
        this.calledFrom = on;
        this.action = action;
        init(ACT, requires);
    }
    
    private void init(int type, List<DataStore> requires) {
        this.requires = requires;
        this.type = type;
        makeErrorString();
    }

    /**
     * Built once at construction, so the message shows the requires list as it was then; later
     * changes to the list only reach the requirement check.
     */
    private void makeErrorString() {
        this.requiresErrorString = "Action (";
        switch (type) {
            case CALL:
                requiresErrorString += "call " + callsTo.getModuleName() + "." + callsTo.getName();
                break;
            case ACT:
                requiresErrorString += this.getContext().getFullName() + ":" + action;
                break;
            case RETURN:
                requiresErrorString += "return";
                break;
        }
        requiresErrorString = requiresErrorString + ") required data not met ";
        if (requires != null) {
            requiresErrorString = requiresErrorString + DataStore.listString(requires);
        }
    }

    /**
     * Create a new return action.
     * 
     * @param requires is a List of {@link DataStore} items that must exist for this return to execute.
     */
    public Action(List<DataStore> requires) {
        init(RETURN, requires);
    }

    /**
     * Get the Type of this Action
     * @return the int representation of the action type
     */
    public int getType() {
        return type;
    }

    /**
     * Get Parameters List for this Action that are currently in scope
     * TODO Create support for function parameter naming, renaming, and unique pass by value (for instance, changing this from something else)
     * @param references to check parameters against, probably all current local references
     * @return a Parameter list to this Action, matching requires, populated with references
     */
    public List<DataStore> getParameters(List<DataStore> references) {
        // Only meaningful for CALL, since it reads callsTo's input params.
        assert getType() == CALL;
        List<DataStore> have = DataStore.makeEmptyDataList();
        List<DataStore> input = callsTo.getInputParams();
        for (DataStore d : input) {
            // Relies on DataStore.equals, so a match is by name only, not by set state.
            if (references.contains(d)) {
                have.add(d);
            }
        }
        return have;
    }

    /**
     * Get the CodeBlock this Action CALLS to
     *
     * @return the calledTo destination CodeBlock 
     */
    public CodeBlock getCall() {
        return callsTo;
    }

    /**
     * Execute this Action on a Sequence.  Updating the many execution states of this action.
     * @param context is the <tt>CodeBlock</tt> of this action
     * @return the result state of this execution
     */
    public int execute(CodeBlock context) {
        // At least one context must be known; an action built with a context must run in that same
        // context.
        assert !(calledFrom == null && context == null);
        assert calledFrom == null || context == null || calledFrom.equals(context);
        CodeBlock currentContext = this.getContext();
        if (currentContext == null) {
            currentContext = context;
        }
        List<DataStore> references = currentContext.getAllReferences();
        // A null requires list always passes; an empty list passes because containsAll of nothing
        // is true.
        if (requires != null && !references.containsAll(requires)) {
            Logging.error(loggerName, "ERROR: " + requiresErrorString + "\n" +
                    "\tOnly have: " + DataStore.listString(references));
            // The action still goes on to run below even when its requirements fail; only result
            // records the failure.
            result = ERROR;
        } else {
            result = getType();
        }
        switch (getType()) {
            case ACT:
                Logging.out(loggerName, "ACTION: " + this.getContext().getFullName() + " -ACTS- : " + action);
                break;
            case CALL:
                List<DataStore> p = getParameters(references);
                Logging.out(loggerName, "ACTION: " + this.getContext().getFullName() + " -CALLS- " + this.getCall().getFullName());
                this.getCall().call(p);
                break;
            case RETURN:
                // A RETURN needs callsTo set, which only the from/to constructor gives; the
                // list-only constructor leaves it null.
                Logging.out(loggerName, "ACTION: " + currentContext.getFullName() + " -RETURNS- to " + this.getCall().getFullName());
                // Clears the returning block's transient references before its output is handed
                // back to the caller.
                List<DataStore> returnValues = currentContext.end();
                this.getCall().acceptReturn(returnValues);
                break;
        }

        return result;
    }

    /**
     * Get the CodeBlock this Action was called by.
     *
     * @return the Context for this Action
     */
    public CodeBlock getContext() {
        return calledFrom;
    }

    /**
     * check if the Actions are the same, include all attributes and properties of the Actions.
     */
    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass"})
    @Override
    public boolean equals(Object obj) {
        // Any non-Action argument throws ClassCastException here rather than returning false.
        Action comp = (Action) obj;
        if (this.type != comp.type) {
            return false;
        }
        // Blocks are compared by identity, not equals.
        if (this.calledFrom != comp.calledFrom) {
            return false;
        }
        // Two ACT actions are equal when their action strings match; callsTo is not compared for
        // them.
        if (this.type == ACT) {
            return action.equals(comp.action);
        } else if (this.callsTo != comp.callsTo) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        // Assumes a context; a return built from the list-only constructor has none.
        String actionString = "Action (" + this.getContext().getFullName();
        switch (type) {
            case CALL:
                actionString += " CALLS: " + this.callsTo.getFullName();
                break;
            case ACT:
                actionString += " ACTS: " + action;
                break;
            case RETURN:
                actionString += " RETURNS TO: " + this.callsTo.getFullName();
                break;
        }
        actionString += ") requires ";
        actionString += DataStore.listString(requires);
        switch (type) {
            case CALL:
                actionString += "passes: " + DataStore.listString(this.callsTo.getInputParams());
                break;
            case RETURN:
                actionString += "returns: " + DataStore.listString(this.getContext().getOutput());
                break;
        }

        return actionString;
    }

    /**
     * Get whether this Action was previously included in a Sequence.  This can be determined from caller or callee of Action, but this is more efficient.
     *
     * @return true if the action is included in a sequence
     */
    public boolean weaved() {
        return weaved;
    }

    /**
     * Mark that this Action has been included in a Sequence
     */
    public void setWeaved() {
        this.weaved = true;
    }

    /**
     * Get whether this Action is currently in an error state.
     *
     * @return true if the action is in Error
     */
    public boolean error() {
        // An action that has never run counts as an error, so verification flags actions that were
        // skipped.
        return (result == NOT_RUN || result == ERROR);
    }

}
