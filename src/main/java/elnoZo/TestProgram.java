package elnoZo;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import elnoZo.output.Logging;

/**
 * TestProgram is a Program instance, which is subclassed to provide a mechanism for verifying execution against a reference model (mode of execution).
 *
 * This class performs a sequence execution.  Additionally, it can be used to verify this sequence model against a provided reference (probably from a verification mode of execution)
 * 
 */

public class TestProgram extends Program {

    private static final String verifierName = "Verifier";

    /**
     * Reference (or expected) trace of program execution.  Against which actual execution is compared.
     */
    private List<Action> referenceTrace = new ArrayList<Action>();

    /**
     * The allowed number of threads for this execution.  This is verified against actual threads during verification.  This is simplistic, but useful.
     */
    protected int allowedThreads = 1;

    /**
     * The actual number (measure during execution) of threads for this execution.
     */
    protected int actualThreads = 0;

    /**
     * The list of executed results.
     */
    private List<Action> executionTrace = new ArrayList<Action>();
    
    /**
     * Whether the sequence passed verification (verified against a reference sequence)
     */
    private boolean passes = false;

    public TestProgram(OutputStream runOut, OutputStream verifierOut) {
        super(runOut);
        Logging.addOutput(verifierName, verifierOut);
    }

    /**
     * No output is registered here, so Program's default constructor still sets up the default
     * module.
     */
    public TestProgram() {
    }

    /**
     * Set the reference trace this Program is verified against.
     * @param referenceTrace is the reference Program
     */
    public void setReferenceTrace(List<Action> referenceTrace) {
        this.referenceTrace = referenceTrace;
    }

    /**
     * Set the number of allowed threads for this Program
     * @param allowed is the number of threads for the Program
     */
    public void setAllowedThreads(int allowed) {
        allowedThreads = allowed;
    }

    /**
     * Override {@link Sequence#executeNext()} to add execution trace to execution record.
     */
    public void executeNext() {
        super.executeNext();
        // executeNext has already moved past the action, so programCounter - 1 is the action that
        // just ran, including one chosen by weaving.
        executionTrace.add(theSequence.get(programCounter - 1));
    }

    /**
     * Add the next action to a reference trace
     * @param nextAction is the next reference Action to add
     */
    public void addToReferenceTrace(Action nextAction) {
        referenceTrace.add(nextAction);
    }

    /**
     * This is the primary verification method for this class.  It verifies the -main- sequence execution against the created execution trace
     */
    public boolean verify() {
        Logging.out(verifierName, "Verifying");
        boolean correctness = true;
        int outputMark = 0;
        int inputMark = 0;
        if (referenceTrace.size() > 0) {
            for (Action a : referenceTrace) {
                // Reference actions are matched in order: each search starts after the step the
                // last one matched, so execution may contain extra steps between them.
                while(outputMark < executionTrace.size()) {
                    if (a.equals(executionTrace.get(outputMark))) 
                        break;
                    outputMark++;
                }
                // No match found: outputMark goes past the end to mark the miss, and the rest of
                // the reference is not checked.
                if (outputMark == executionTrace.size()) {
                    outputMark++;
                    break;
                } else if (executionTrace.get(outputMark).error()) {
                    Logging.out(verifierName, "Failed # " + inputMark + " at " + outputMark +  ":" + a);
                } else {
                    Logging.out(verifierName, "Verified # " + inputMark + " at " + outputMark +  ":" + a);
                }
                inputMark++;
                outputMark++;
            }
            // Only true after the loop above broke off on a missing reference action.
            if (outputMark > executionTrace.size()) {
                Logging.out(verifierName, "Failed to find #" + inputMark);
                correctness = false;
            }
            
            // Reports leftover steps, but they do not fail verification.
            if(outputMark < executionTrace.size()) {
                Logging.out(verifierName, "Completed verification at step #" + (outputMark - 1));
                Logging.out(verifierName, "Steps Left: " + (executionTrace.size() - outputMark));
            }
        }

        if (allowedThreads < actualThreads) {
            correctness = false;
            Logging.out(verifierName, "Too many threads (" + actualThreads + " > " + allowedThreads + ").  Look for 'magic' threads and unreachable statements.");
        }
        // Any error logged anywhere, including a requirement miss, fails verification.
        List<String> errorList = Logging.getErrorTrace();
        if (errorList.size() > 0) {
            Logging.out(verifierName, "Failed due to errors");
            correctness = false;
        }
        return correctness;
    }

    /**
     * Special execution for test program
     */
    protected void newThread(CodeBlock runContext) {
        super.newThread(runContext);
        // Counts every thread created, including the first one, so a single-threaded run ends with
        // 1.
        actualThreads++;
    }

    /**
     * Reset the state of this execution. to original conditions WITHOUT destroying model itself.
     */
    public void reset() {
        super.reset();
        executionTrace = new ArrayList<Action>();
        passes = false;
        referenceTrace = new ArrayList<Action>();
        allowedThreads = 1;
        actualThreads = 0;
    }

    /**
     * Main execution of this Program, followed by verification against the reference trace.
     * TODO add sensing for correct end point and ensure threading is valid. or valid thread count.
     */
    public void main() {
        super.main();
        passes = verify();
        if (!passes)
            Logging.out(verifierName, "Sequence FAILs verification!");
        else
            Logging.out(verifierName, "Sequence PASSes verification!");
    }

    /**
     * Get the number of allowed threads that this execution uses.
     * @return the number of needed threads as an int
     */
    public int getAllowedThreads() {
        return allowedThreads;
    }

    /**
     * Get the number of actual threads that this execution used.
     * @return the number of actual threads as an int
     */
    public int getActualThreads() {
        return actualThreads;
    }

    /**
     * Get the result of verification for this execution validation verification.
     * @return whether the sequence verified against reference result
     */
    public boolean getPasses() {
        return(passes);
    }
}
