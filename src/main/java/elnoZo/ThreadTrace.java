package elnoZo;

import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

import elnoZo.output.Logging;

/**
 * A ThreadTrace is a linear sequence of {@link CodeBlock}s.  Each subsequent CodeBlock is the next program counter (pc + 1)
 * of an execution thread.  This also looks to see if state was previously called, to create new execution threads.
 *
 */
public class ThreadTrace {

    protected CodeBlock currentContext;
    protected CodeBlock lastCallFrom;
    protected CodeBlock startContext;

    protected Stack<Action> stackTrace = new Stack<Action>();

    private static final String loggerName = "run.ThreadTrace";

    public ThreadTrace(CodeBlock startContext) {
        this.startContext = startContext;
        currentContext =  startContext;
    }

    public CodeBlock applyAction(Action action)  {
        switch (action.getType()) {
            case Action.CALL :
                this.stackTrace.push(action);
                lastCallFrom = action.getContext();
                break;
            case Action.RETURN :
                try {
                    // Popping an empty stack throws EmptyStackException, which is caught below;
                    // the context still moves to the return target.
                    this.stackTrace.pop();
                    if (this.stackTrace.size() > 0) {
                        Action lastAct = this.stackTrace.peek();
                        // peek never returns null here unless a null was pushed, so startContext
                        // is only a fallback.
                        if (lastAct != null)
                            lastCallFrom = lastAct.getContext();
                        else
                            lastCallFrom = startContext;
                    } else { // Stack currently empty, execution is back at the start context
                        lastCallFrom = startContext;
                    }
                } catch (EmptyStackException e) {
                    Logging.error(loggerName, "Thread Stack Empty on Return.  Look for a return without corresponding call.");
                    lastCallFrom = startContext;
                }
                break;
            case Action.ACT :
                // ACT does not change the thread's context.
                return(currentContext);
        }
        // CALL and RETURN both move the thread to callsTo, so a return with no callsTo leaves the
        // current context null.
        currentContext = action.getCall();
        return(currentContext);
    }

    public CodeBlock getCurrentContext() {
        return this.currentContext;
    }

    public CodeBlock getLastCallFrom() {
        return lastCallFrom;
    }

    //TODO Need to find the thread wherein both the next and prior are valid to add to a thread, otherwise this is a new thread.

    /**
     * Find an existing named thread context from the list of threads, or NULL if none exist.
     * @param action is the Action to find a thread for
     * @param runContext is the context running
     * @param threadList is the list of threads to check
     * @return the existing thread matching context
     */
    public static ThreadTrace findThreadContext(Action action, CodeBlock runContext, List<ThreadTrace> threadList) {
        return findThreadContext(runContext, action.getCall(), action.getType(), threadList);
    }

    /**
     * Find an existing named thread context from the list of threads, or NULL if none exist.
     *
     * @param from is the context running
     * @param to is the call to block (if this is return)
     * @param type of action (we looking for return or call on runContext)
     * @param threadList is the list of threads to check
     * @return the existing thread matching context
     */
    public static ThreadTrace findThreadContext(CodeBlock from, CodeBlock to, int type, List<ThreadTrace> threadList) {
        for (ThreadTrace threadCheck : threadList ) {
            // Contexts are compared by identity. For a non-return action the last caller is
            // ignored, so the first thread whose current block matches is chosen.
            if ((threadCheck.getCurrentContext() == from)
                    && (type != Action.RETURN || threadCheck.getLastCallFrom() == to) ) {
                return(threadCheck);
            }
        }
        return null;
    }

    //Overloaded ThreadTrace.findThreadContext method
    public static ThreadTrace findThreadContext(String fromModule, String toModule, String toMethod, List<ThreadTrace> threadList) {
        return findThreadContext(fromModule, null, toModule, toMethod, threadList);
    }

    public static ThreadTrace findThreadContext(String fromModule, CodeBlock to, List<ThreadTrace> threadList) {
        return findThreadContext(fromModule, null, to.getModuleName(), to.getName(), threadList);
    }

    public static ThreadTrace findThreadContext(CodeBlock from, String toModule, String toMethod, List<ThreadTrace> threadList) {
        return findThreadContext(from.getModuleName(), from.getName(), toModule, toMethod, threadList);
    }

    /**
     * Overloaded method for finding threads based on involved modules and methods
     * @param fromModule is the module that is currently in scope of thread
     * @param fromMethod is the method that is currently in scope of thread
     * @param toModule is the module that trace must end with
     * @param toMethod is the method that trace must end with
     * @return the ThreadTrace that fits all criteria, null if none fit
     */
    private static ThreadTrace findThreadContext(String fromModule, String fromMethod, String toModule, String toMethod, List<ThreadTrace> threadList) {
        for (ThreadTrace threadCheck : threadList ) {
            CodeBlock trialContext = threadCheck.getCurrentContext();
            // Names are compared ignoring case. lastCallFrom is null until the thread's first
            // call, so a non-null toModule or toMethod fails for a thread that has not yet made a
            // call.
            if ((trialContext.getModuleName().compareToIgnoreCase(fromModule) == 0)
                && (fromMethod == null || trialContext.getName().compareToIgnoreCase(fromMethod) == 0)
                && (toModule == null || threadCheck.lastCallFrom != null && threadCheck.lastCallFrom.getModuleName().compareToIgnoreCase(toModule) == 0)
                && (toMethod == null || threadCheck.lastCallFrom != null && threadCheck.lastCallFrom.getName().compareToIgnoreCase(toMethod) == 0) ) {
                return(threadCheck);
            }
        }
        return null;
    }

    public static ThreadTrace newThread(CodeBlock runContext, List<ThreadTrace> threadList) {
        ThreadTrace thread = new ThreadTrace(runContext);
        // The new thread is added to the caller's list, so later searches find it.
        threadList.add(thread);
        return thread;
    }
}
