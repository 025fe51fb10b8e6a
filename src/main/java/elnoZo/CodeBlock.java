package elnoZo;

import java.util.ArrayList;
import java.util.List;

/**
 * A <tt>CodeBlock</tt> is like a block of code within a Module.  It has specific input parameters, and output parameters, it requires data to execute,
 * and can reference internal Module data.  This is closest to a function or method in class.  It could contain any number of
 * other methods or functions if called by such.  This also represents the actual definition order of a CodeBlocks
 * properties.
 */
public class CodeBlock {
    //This specifies the parent starting location of this CodeBlock
    /**
     * The Module this CodeBlock belongs to.  CodeBlocks are not allowed to be nested. Not used by Program !
     */
    public Module module;
    /**
     * The name of this CodeBlock, used in human readable interpretation and output only
     *
     */
    protected String name;
    //This has the ordered sequence of actions to run
    /**
     * The entire list of Actions that occur on this CodeBlock
     */
    protected Sequence sequence;
    //This has a list reference data saved outside of atomic execution, such as instance variables
    /**
     * The list of DataStore's which are persistent for all execution and calling threads
     */
    protected List<DataStore> persistentLocalReferences;
    //This has list of references held specific to one thread of execution
    /**
     * The list of DataStore's which are constrained to 1 and only 1 execution thread
     */
    protected List<DataStore> transientLocalReferences;
    //This should basically never change, only acts as a specification
    /**
     * The list of <b>required</b> incoming parameters.
     */
    protected List<DataStore> input;
    //this is data returned when complete
    protected List<DataStore> output;

    /**
     * Create a new <tt>CodeBlock</tt> without a parent module.
     *
     * @param name is the name of the block
     * @param input list of required inputs to make this CodeBlock execute
     * @param output state of DataStore elements to return
     * @param references of persistent data stores
     */
    public CodeBlock(String name, List<DataStore> input, List<DataStore> output, List<DataStore> references) {
        // Both module and sequence start as null; such a block is named under the "default" module.
        this(null, name, input, output, null, references);
    }

    /**
     * Create a new <tt>CodeBlock</tt> without an initial sequence.
     *
     * @param module is the parent Module or otherwise defining Block
     * @param name is the name of the block
     * @param input list of required inputs to make this CodeBlock execute
     * @param output state of DataStore elements to return
     * @param references of persistent data stores
     */
    public CodeBlock(Module module, String name, List<DataStore> input, List<DataStore> output, List<DataStore> references) {
        this(module, name, input, output, null, references);
    }

    /**
     * Create a new <tt>CodeBlock</tt>.
     *
     * @param module is the parent Module or otherwise defining Block
     * @param name is the name of the block
     * @param input list of required inputs to make this CodeBlock execute
     * @param output state of DataStore elements to return
     * @param sequence is the Sequence to init this block to
     * @param references of persistent data stores
     */
    public CodeBlock(Module module, String name, List<DataStore> input, List<DataStore> output, Sequence sequence, List<DataStore> references) {
        // Null input and output become empty lists, so callers never see null from getInputParams
        // or getOutput.
        if (input == null) {
            input = DataStore.makeEmptyDataList();
        }
        if (output == null) {
            output = DataStore.makeEmptyDataList();
        }
        this.module = module;
        this.name = name;
        this.input = input;
        this.output = output;
        persistentLocalReferences = DataStore.makeEmptyDataList();
        // The references are copied into a new list, so later changes to the caller's list do not
        // reach this block.
        if (references != null) {
            persistentLocalReferences.addAll(references);
        }
        transientLocalReferences = DataStore.makeEmptyDataList();
        this.sequence = sequence;
    }

    /**
     * Initializes the state of this CodeBlock with any provided thread data store elements.
     *
     * @param in any initial thread references
     */
    public void call(List<DataStore> in) {
        if (in != null) {
            // Call arguments are held for this thread only; end clears them.
            transientLocalReferences.addAll(in);
        }
    }

    /**
     * Called to return from this CodeBlock.
     *
     * @return the required output elements
     */
    public List<DataStore> end() {
        //Call CodeBlock Destroy
        transientLocalReferences.clear();
        // Hands back the same output list, not a copy.
        return (output);
    }

    /**
     * Accept the return data.
     * Returns should not override previous data, but add.
     *
     * @param in output DataStore's that are returned
     */
    public void acceptReturn(List<DataStore> in) {
        //TODO add local data storage for local references from return (by data type NAME ?)
        persistentLocalReferences.addAll(in);
    }

    /**
     * Get the input parameters
     *
     * @return the required input parameters
     */
    public List<DataStore> getInputParams() {
        return input;
    }

    /**
     * Get the name of this CodeBlock's trivial name.
     * It is recommended this is used only for human readable label in UI's.
     *
     * @return the name of this CodeBlock
     */
    public String getName() {
        return name;
    }

    /**
     * Get the String name of this CodeBlock's Module.
     * It is recommended this is used only for human readable label in UI's.
     *
     * @return the name of this CodeBlock's Module
     */
    public String getModuleName() {
        return module == null ? "default" : module.getName();
    }

    /**
     * Get the qualified name of this CodeBlock as &lt;Module&gt;.&lt;CodeBlock&gt;
     * It is recommended this is used only for human readable label in UI's.
     *
     * @return the full name of this CodeBlock
     */
    public String getFullName() {
        return getModuleName() + "." + this.name;
    }

    /**
     * Add a new action to this CodeBlock.
     *
     * @param action instance to add to the sequence of this CodeBlock
     */
    public void addAction(Action action) {
        // The sequence is made on first use, so blocks built without one still accept actions.
        if (sequence == null) {
            sequence = new Sequence();
        }
        sequence.addAction(action);
    }

    /**
     * Attach a new Sequence to this CodeBlock
     *
     * @param seq instance to add to the sequence of this CodeBlock
     */
    public void attachSequence(Sequence seq) {
        this.sequence = seq;
    }

    /**
     * Get the output return type.
     *
     * @return the output return type
     */
    protected List<DataStore> getOutput() {
        return output;
    }

    /**
     * Get a full List of references currently in scope for this CodeBlock.
     *
     * This includes the references of the owning Module.
     *
     * @return the full list of reference DataStores available to this CodeBlock
     */
    public List<DataStore> getAllReferences() {
        // The size hint leaves out the module references; the list just grows when they are added.
        List<DataStore> allRef = new ArrayList<DataStore>(persistentLocalReferences.size() + transientLocalReferences.size());
        allRef.addAll(persistentLocalReferences);
        allRef.addAll(transientLocalReferences);
        // Module references come last, and duplicates across the three sources are kept.
        if (module != null)
            allRef.addAll(module.getReferences());
        return allRef;
    }

    /**
     * Get the {@link Sequence} associated with this CodeBlock.  This is a reference not a thread (execution) specific set or trace.
     * Probably used for weaving new Sequences into execution.
     * @return the Sequence for this CodeBlock
     */
    public Sequence getSequence() {
        return sequence;
    }


}
