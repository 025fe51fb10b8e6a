package elnoZo;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import elnoZo.output.Logging;

/**
 * Program is the primary container for all {@link Module}s.  It's main purpose OVER it's super class {@link Sequence} is to
 * keep state and reference of all Modules.  This also acts to consolidate like features and functionalities of a system.
 * 
 * This class has more methods than probably required, but they represent features and desired features from interrogating runs.
 * TODO create None, Assume as a default properties for actions, not enforcing coherence or by assumption, or enforcing the analysis step.  With assume as default, everything succeeds and is a direct event (this is the Stub option).
 */
public class Program extends Sequence {

    /**
     * All {@link Module}'s that for this Program run.
     */
	protected HashMap<String, Module> modules = new HashMap<String, Module>();

    protected static final String loggerName = "Program";

    public Program() {
        // Null module names resolve to this entry.
        modules.put("default", new Module("default"));
    }

    public Program(OutputStream output) {
        this();
        Logging.addOutput("run", output);
    }

    /**
     * This executes the program.  It runs through all {@link Action}'s to be executed.
     */
    public void main() {
        //start context.
        assert (this.theSequence.size() > 0);
        Logging.out(loggerName, "");
        Logging.out(loggerName, "BEGINNING PROGRAM");
        Logging.out(loggerName, "");
        // theSequence can grow while this runs, since returns weave actions in at the current
        // position; the loop rechecks the size every time.
        while (this.programCounter < theSequence.size()) {
            this.executeNext();
        }
        Logging.out(loggerName, "");
        Logging.out(loggerName, "ENDED PROGRAM");
        Logging.out(loggerName, "");
    }

    /**
     * Get a specific CodeBlock from a specific Module.  It is optional if Module has been specified;
     * @param block is the {@link CodeBlock} to get
     * @param moduleName is the name of the Module the block may reside in
     * @return the {@link CodeBlock} found, or null if none exists
     * TODO create Program.getCreateBlock() that will always return the correct sequence block
     */
    public CodeBlock getCodeBlock(String moduleName, String block) {
        // An unknown module name gives null; null picks the default module.
        Module module = getModule(moduleName);
        return module == null ? null : module.getCodeBlock(block);
    }

    /**
     * Get a specific Module.  A null name gives the default Module.
     *
     * @param moduleName is the desired Module
     * @return the specifically named module, or null if it does not exist
     */
    private Module getModule(String moduleName) {
        Module module;
        if (moduleName == null)
            module = modules.get("default");
        else
            module = modules.get(moduleName);
        return module;
    }

    /**
     * Get a specific CodeBlock from a specific existing Module, and creates a new CodeBlock if needed.
     *
     * @param moduleName is the name of the module the block may reside in
     * @param blockName is the name of the {@link CodeBlock} to get
     * @return the {@link CodeBlock} found or created
     */
    public CodeBlock getCreateCodeBlock(String moduleName, String blockName) {
        Logging.out(loggerName, "Program::get/CodeBlock creating " + moduleName + "." + blockName);
        // Unlike the five-argument overload, this does not create a missing module and fails if it
        // is absent.
        return getModule(moduleName).getCreateCodeBlock(blockName);
    }

    /**
     * Get a specific CodeBlock, creating the desired Module and CodeBlock if necessary.
     * TODO instead of getCreateModule, deal with update CodeBlock inputs and outputs, or require in/out params!!  Or create check setup method through super
     *
     * @param moduleName is the desired Module
     * @param blockName is the desired CodeBlock
     * @param input for the CodeBlock initialization
     * @param output is the list of DataStore's Actions that this CodeBlock returns
     * @return the existing or newly created CodeBlock
     */
    public CodeBlock getCreateCodeBlock(String moduleName, String blockName, List<DataStore> input, List<DataStore> output, List<DataStore> requires) {
        // requires is not used.
        Module module = getCreateModule(moduleName);
        return module.getCreateCodeBlock(blockName, input, output);
    }

    /**
     * Get and add a new Module to this Program.
     * TODO instead of getCreateModule, deal with update CodeBlock inputs and out, or require in/out params!!  Or create check setup method through super
     *
     * @param moduleName is the new Module to create
     * @return the existing Module specified, otherwise the new created Module
     */
    @SuppressWarnings({"UnnecessaryLocalVariable"})
    public Module getCreateModule(String moduleName) {
        Module module = getModule(moduleName);
        if (module == null) {
            module = new Module(moduleName);
            // A null name never reaches here, because it resolves to the default module.
            modules.put(moduleName, module);
        }
        return module;
    }

}
