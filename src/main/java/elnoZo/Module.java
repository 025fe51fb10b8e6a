package elnoZo;

import java.util.HashMap;
import java.util.List;

import elnoZo.output.Logging;

/**
 * A Module is the top level class. It has a list or array of {@link CodeBlock} called blocks.  Each {@link CodeBlock} has an
 * specific initial state for execution, and several output states.  Those states are defined specifically in the {@link Action}'s
 * of each {@link CodeBlock}.  There are also data elements in each {@link CodeBlock} that belong to the {@link Module}.  These are generally persistent, or across all {@link CodeBlock}.
 *
 * This class has more methods than probably required, but they represent features and desired features from interrogating runs.
 */
public class Module {

    /**
     * The <tt>Module</tt> name as String.  It is required that this name be unique. 
     */
	protected String name;

    /**
     * All {@link CodeBlock} data in the Module.  Class data/methods are persistent for all {@link CodeBlock} in the Module.
     */
    protected List<DataStore> references = DataStore.makeEmptyDataList();

    /**
     * This is the collection of {@link CodeBlock} for each <tt>Module</tt>.
     */
    protected HashMap<String, CodeBlock> blocks;

    private static final String loggerName = "Module";

    /**
     * Create new Module with unique name.  Blocks are instances of {@link CodeBlock}, default {@link DataStore} and {@link Action} properties.
     *
     * @param name is the unique name of this <tt>Module</tt>.
     */
    public Module(String name) {
        this.name = name;
        // Blocks are keyed by name, so adding a second block with the same name replaces the
        // first.
        this.blocks = new HashMap<String, CodeBlock>();
    }

    /**
     * Add a {@link CodeBlock} to the collection of CodeBlock's.
     *
     * @param block is the CodeBlock to add to the Module.
     */
    public void add(CodeBlock block) {
        blocks.put(block.getName(), block);
    }

    /**
     * Add a new reference {@link DataStore} to the class level of a Module.
     * @param ref is the {@link DataStore} to add.
     */
    public void add(DataStore ref) {
        references.add(ref);
    }


    /**
     * Get the list of references preloaded to a Module.  Generally, this is always static and not changed in execution.
     * @return a {@link List} of {@link DataStore}'s preloaded in this Module.
     */
    public List<DataStore> getReferences() {
        return references;
    }

    /**
     * A getCodeBlock method that decides based on create or not.   Creates a new CodeBlock if it is not present, otherwise returns reference to existing CodeBlock.
     */
    public CodeBlock getCreateCodeBlock(String blockName) {
        // An existing block is returned unchanged, even when the name was meant for a different
        // block.
        CodeBlock block = getCodeBlock(blockName);
        if (block == null)
            block = createCodeBlock(blockName, null, null);
        return block;
    }
    
    /**
     * Returns the existing CodeBlock, or creates it if it is not present.
     * At first invocation of this CodeBlock, it is created, with known inputs and outputs.
     */
    public CodeBlock getCreateCodeBlock(String blockName, List<DataStore> input, List<DataStore> output) {
        CodeBlock block = getCodeBlock(blockName);
        // When the block already exists, the given input and output are ignored and its existing
        // lists are kept.
        if (block == null)
            block = createCodeBlock(blockName, input, output);
        return block;
    }

    /**
     * Create a new CodeBlock in this module.  Create all properties specified by provided i/o.
     * @param blockName is the name of the desired CodeBlock to create
     * @return the newly created CodeBlock Reference
     */
    private CodeBlock createCodeBlock(String blockName, List<DataStore> input, List<DataStore> output) {
        // The block links back to this module, which getFullName and getAllReferences need.
        CodeBlock block = new CodeBlock(this, blockName, input, output, null);
        add(block);
        Logging.out(loggerName, "Module::createCodeBlock creating " + getName() + "." + blockName);
        return block;
    }

    /**
     * Get the {@link CodeBlock} from a Module.  This returns null if the CodeBlock is not already present
     * @param blockName is the name of the {@link CodeBlock} to get.
     * @return the named {@link CodeBlock} if present, null if not.
     */
    public CodeBlock getCodeBlock(String blockName) {
        return (blocks.get(blockName));
    }

    /**
     * Get a name of this Module, which is a unique String.
     *
     * @return The unique String name of the Module.
     */
    public String getName() {
        return name;
    }

}
