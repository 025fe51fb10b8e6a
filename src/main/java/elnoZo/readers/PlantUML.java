/*
 * Parses PlantUML text into the Program model. Class diagrams declare modules, code blocks with
 * their parameters, and fields. Sequence diagrams turn each arrow line into an Action on the
 * current Sequence and apply it to a ThreadTrace. Verification diagrams build a reference trace on
 * a TestProgram. parseDiagram and parseVerification read line by line with a state machine driven
 * by @startuml and @enduml. The fields from, to, thread and sequence carry context from one line
 * to the next, and BlockInfo clears and then resolves from and to for each arrow. Blocks are
 * created on demand, so callers read class diagrams before sequences.
 */
package elnoZo.readers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import elnoZo.Action;
import elnoZo.CodeBlock;
import elnoZo.DataStore;
import elnoZo.Module;
import elnoZo.Program;
import elnoZo.Sequence;
import elnoZo.TestProgram;
import elnoZo.ThreadTrace;
import elnoZo.output.Logging;

/**
 * Reads plantUML files.  See parseDiagram() for detail.
 *
 */
public class PlantUML {
    /**
     * Messages from this logger are filtered by its own level, which is INFO unless it is set by
     * this exact name. If no stream is added, its stream is looked up through "readers" and then
     * the root.
     */
    private static final String readerLog = "readers.PlantUML";

    public static enum ParseState {INITIAL, READY, CLASS, SEQUENCE}

    ParseState state = ParseState.INITIAL;
    Program program;
    Sequence sequence;
    /**
     * Optional spaces, a word, optional dots and a second word, so "a", "foo.bar" and " a.b " all
     * match. The patterns run on lowercased lines with find(), so a match may occur anywhere in
     * the line.
     */
    private static final String word = "\\s*\\w+\\.*\\w*\\s*";
    /**
     * Matches single-dash arrows in either direction. "a-->b" does not match, because the
     * character before "->" is a dash rather than part of a word, so this pattern and
     * returnPattern separate calls from returns.
     */
    private Pattern messagePattern = Pattern.compile(word + "->" +
            word + ":*|" + word + "<-" +
            word + ":*");
    private Pattern returnPattern = Pattern.compile(word + "-->" +
            word + ":*|" + word + "<--" +
            word + ":*");
    private Pattern classPattern = Pattern.compile("^" + word + ":");
    private Pattern fieldPattern = Pattern.compile(word + ":" +
            word);
    private Pattern blockDeclarePattern = Pattern.compile("^(actor|" +
            "participant)\\s", Pattern.CASE_INSENSITIVE);
    /**
     * The bracketed part is a character class, so the parentheses may hold any mix of spaces, word
     * characters, dots and commas, e.g. "foo:bar(int a, int b)".
     */
    Pattern methodPattern = Pattern.compile(word + ":" + word + "\\(" + "[" + word + ",]*" + "\\)");
    /**
     * Recreated on each parseDiagram call, so threads found in one diagram are not matched against
     * another.
     */
    private ArrayList<ThreadTrace> threadList;
    private ThreadTrace thread;
    /**
     * Source and target blocks of the current arrow. The BlockInfo constructor clears both, invoke
     * fills the sides named with a dot, and makeMessage fills the rest.
     */
    CodeBlock from = null;
    CodeBlock to = null;

    /**
     * Only initialize
     * @param program the Program to be used.
     */
    public PlantUML(Program program) {
        this.program = program;
    }

    /**
     * Initialize and direct the output trace.
     * @param program the initial program to be used.
     * @param output where to send output messages.
     */
    public PlantUML(Program program, OutputStream output) {
        this.program = program;
        // Gives readerLog its own stream, so parser messages go to output instead of a parent
        // logger's stream.
        Logging.addOutput(readerLog, output);
    }

    /**
     * Reads a plantUML data in the given input format.  Files may have 0
     * more more "startuml"-"enduml" section, and the startuml lines may
     * have stuff after it to define what type of diagram it is.
     *      ex. "@startuml sequence"
     * Allowed types are sequence and class.  When none are specified it
     * will use the given type ignoring any possible startuml data.
     * For sequences, the block (as in program not code block)
     * is optional, defaulting to the first "default" block.
     *      ex. "@startuml sequence Foo rfoo"
     * If a class block is declared the default method doesn't need to
     * be.
     * If running in sequence data that is defined outside a startuml block
     * will be ignored.
     * @param input The Reader with the source data.
     * @param type The expected type of the input data.
     * @return The Program with the read data.
     */
    public Program parseDiagram(Reader input, ParseState type) {
        state = ParseState.INITIAL;
        threadList = new ArrayList<ThreadTrace>();
        BufferedReader in = new BufferedReader(input);
        String line;
        try {
            while((line = in.readLine()) != null) {
                // The comment is stripped before the emptiness check, so lines holding only a
                // comment are skipped.
                line = removeComment(line);
                if(line.length() == 0) {
                    continue;
                }
                // Checked before the switch, so an end marker ends a block in any state. Clearing
                // sequence makes the next block choose its target again.
                if(line.contains("@enduml")) //finished this block
                {
                    state = ParseState.INITIAL;
                    sequence = null;
                    //could use this to mark the sequence as finished.
                    continue;
                }
                Logging.out(readerLog, "parsing-  " + line);
                switch(state) {
                case INITIAL:
                    if(line.contains("@startuml")) {
                        int i = line.indexOf("@startuml");
                        // For "@startuml sequence Foo rfoo" this yields "sequence Foo rfoo". A
                        // bare "@startuml" falls back to the type argument.
                        String t = line.substring(i + "@startuml".length()).trim();
                        if(t.length() > 0) {
                            parseType(program, t);
                        }
                        else {
                            state = type;
                        }
                        // If parseType attached a block's Sequence, sequence is already set;
                        // otherwise the main flow goes to the program. If the type text was
                        // neither sequence nor class, state stays INITIAL and the block's lines
                        // are skipped.
                        if(state == ParseState.SEQUENCE)
                            if(sequence == null) {
                                Logging.out(readerLog, "Setting as Main sequence.");
                                sequence = program;
                            }
                    }
                    break;
                case READY:
                case CLASS:
                    classBuilder(line);
                    break;
                case SEQUENCE:
                    sequenceBuilder(line);
                    break;
                }
            }
        }
        catch(IOException e) {
            // The error is recorded and the model read so far is still returned.
            Logging.error(readerLog, "Cannot read diagram: " + e);
        }
        return program;
    }

    private void parseType(Program program, String t) {
        // Splits on non-word characters, e.g. "sequence Foo rfoo" gives ["sequence", "Foo",
        // "rfoo"]: module Foo, method rfoo. "sequence Foo" uses method "default".
        String parts[] = t.split("[^\\w]");  //split to get the type of diagram
        if(parts.length > 0) {
            if(parts[0].equals("sequence")) {
                state = ParseState.SEQUENCE;
            }
            else if(parts[0].equals("class")) {
                state = ParseState.CLASS;
            }
            else {
                Logging.warning(readerLog, "type of diagram not specified properly; " +
                        "parsing may fail");
            }
            if(state == ParseState.SEQUENCE) {
                if(parts.length > 1) {
                    //Is there a specified method, and does it exist?
                    String module = parts[1];
                    String method = "default";
                    if(parts.length > 2) {
                        method = parts[2];
                    }
                    // Only an existing block is looked up. If it is missing, a warning is logged,
                    // sequence stays null, and parseDiagram then uses the program.
                    CodeBlock block = program.getCodeBlock(module, method);
                    if(block == null) {
                        Logging.warning(readerLog,
                                "Cannot find declared block: " + module + "." + method
                                        + " parsing may fail.");
                    }
                    else{
                        sequence = new Sequence();
                        block.attachSequence(sequence);
                    }
                }
            }
        }
    }

    private void classBuilder(String line) {
        String lowerCase = line.toLowerCase();
        // Matching uses the lowercased copy, while names are taken from the original line and keep
        // their case.
        if(classPattern.matcher(lowerCase).find()) {
            String data[] = line.split(":");
            String moduleName = data[0].trim();
            // Strips one leading visibility marker (+, -, # or ~) from the module name; the same
            // is done for the method name below.
            char acl = moduleName.charAt(0);
            if(acl == '+' || acl == '-' || acl == '#' || acl == '~') {
                moduleName = moduleName.substring(1);
            }
            Module module = program.getCreateModule(moduleName);
            if(methodPattern.matcher(lowerCase).find()) {
                String remainder = data[1].trim();
                int paren = remainder.indexOf('(');
                String method = remainder.substring(0, paren);
                acl = method.charAt(0);
                if(acl == '+' || acl == '-' || acl == '#' || acl == '~') {
                    method = method.substring(1);
                }
                List<DataStore> inputData = null;
                List<DataStore> outputData = null;
                // "bar(int a)(int r)" splits to ["", "int a", "", "int r"]: index 1 gives the
                // inputs and index 3 the outputs. "bar(int a)" gives only inputs, and "bar()"
                // leaves both lists null.
                String sig[] = remainder.substring(paren).split("[\\(\\)]");
                if(sig.length > 1) {
                    inputData = getParameters(sig[1]);
                    if(sig.length > 3) {
                        outputData = getParameters(sig[3]);
                    }
                }
                // An existing block is kept. The duplicate goes through Logging.error, so it also
                // lands in the error trace.
                if(module.getCodeBlock(method) != null) {
                    Logging.error(readerLog,
                            "WARNING: cannot redefine block " + method);
                }
                else {
                    module.getCreateCodeBlock(method, inputData, outputData);
                }

            }
            else if(fieldPattern.matcher(lowerCase).find()) {
                String remainder = data[1].trim();
                // "int a, int b" gives ["int", "a", "int", "b"], and the odd indices a and b
                // become fields, which assumes type-name pairs. A lone "count" yields no field.
                String fields[] = remainder.split("[^\\w]+");
                for(int i = 1; i < fields.length; i += 2) {
                    String field = fields[i];
                    module.add(new DataStore(field, true));
                }

            }
        }
    }

    /**
     * Blank text gives null rather than an empty list. Each comma-separated item "type name"
     * contributes its second token. An item with a single token is logged and skipped, so the list
     * may come back empty.
     */
    private List<DataStore> getParameters(String s) {
        if(s.trim().length() == 0)
            return null;
        List<DataStore> data = DataStore.makeEmptyDataList();
        String params[] = s.split(",");
        for(String par : params) {
            String dataStrings[] = par.trim().split("\\s");
            if(dataStrings.length > 1) { //type and name
                data.add(new DataStore(dataStrings[1], false));
            }
            else {
                Logging.error(readerLog,
                        "Your parameter string can't be parsed, does it contain both type and name? ex: '(int x)'");
            }
        }
        return data;
    }

    private void sequenceBuilder(String line) {
        String lowerCase = line.toLowerCase().trim();
        // The two checks are independent, but the patterns cannot both match one arrow, so each
        // arrow line makes one makeMessage call.
        if(messagePattern.matcher(lowerCase).find()) {
            makeMessage(line, Action.CALL);
        }
        if(returnPattern.matcher(lowerCase).find()) {
            makeMessage(line, Action.RETURN);
        }
        // "participant Foo as F" declares F, and "actor Bob" declares Bob. The block is created
        // through the program with a null first argument.
        if(blockDeclarePattern.matcher(lowerCase).find()) {
            // Splits on the word "as", taking the alias; without "as" the second word of the line is
            // taken.
            String[] words = line.split("\\s+as\\s+");
            String name;
            if(words.length > 1) {
                name = words[1].trim().split("\\s")[0];
            }
            else {
                name = line.split("\\s")[1];
            }
            program.getCreateCodeBlock(null, name);
        }
    }

    /**
     * The return code identifies which case handled the message (1 to 6); type is
     * {@link Action#CALL} or {@link Action#RETURN}.
     */
    private int makeMessage(String line, int type) {
        // A null default name means a side written without a dot gets no block here; from and to
        // are cleared first.
        BlockInfo blockInfo = new BlockInfo(line, null).invoke();
        String toBlockName = blockInfo.getToBlockName();
        String toModule = blockInfo.getToModule();
        List<DataStore> params = blockInfo.getParams();
        String fromBlockName = blockInfo.getFromBlockName();
        String fromModule = blockInfo.getFromModule();
        String callTo = blockInfo.getCallTo();

        // Case 1: both sides dotted, e.g. "A.run -> B.go". Arrows to the same block become a self
        // action named by the label. The thread is found from the action's context, or a new one
        // is started from the source.
        if(from != null && to != null) {
            Action action;
            if(to.equals(from)) {
                action = sequence.createAction(from, callTo, params);
            }
            else {
                action = sequence.createAction(from, to, params, type);
            }
            thread = ThreadTrace.findThreadContext(action, from, threadList);
            if(thread == null) {
                thread = ThreadTrace.newThread(from, threadList);
            }
            thread.applyAction(action);
            return 1;
        }
        else if(fromModule.equalsIgnoreCase(toModule) && fromBlockName == null &&
                toBlockName == null) {
            //if we have an empty action
            thread = ThreadTrace.findThreadContext(fromModule, null, null, threadList);
            if(thread != null) {
                from = thread.getCurrentContext();
            }
            else {
                // makeDefaultFromBlock also stores a new thread in the thread field, so thread is
                // set for the applyAction calls below.
                from = makeDefaultFromBlock(fromModule);
            }
            // If a block named by the label exists, a block-to-block action is applied to the
            // thread. Otherwise a self action on the source is created with the label's parameters
            // and is not applied to a thread.
            to = program.getCodeBlock(toModule, callTo);
            if(to == null) {
                Logging.out(readerLog, "creating action with " + DataStore.listString(params));
                sequence.createAction(from, callTo, params);
            }
            else {
                Action action = sequence.createAction(from, to, null, type);
                thread.applyAction(action);
            }
            return 2;
        }
        else if(from == null && to != null) {
            if(type == Action.RETURN) {
                thread = ThreadTrace
                             .findThreadContext(fromModule, to.getModuleName(), to.getName(),
                                     threadList);
            }
            else {
                thread = ThreadTrace.findThreadContext(fromModule, null, null, threadList);
            }
            if(thread == null)
                from = makeDefaultFromBlock(fromModule);
            else {
                from = thread.getCurrentContext();
            }
            Action action = sequence.createAction(from, to, null, type);
            Logging.out(readerLog, "New action: " + action.toString());
            thread.applyAction(action);
            return 3;
        }
        else if(to == null && type == Action.CALL && (callTo == null || callTo.length() == 0)) {
            callTo = "default";
        }
        // Cases 4 and 5: the target is created from the label's name. Calls record the label's
        // parameters on the block; returns do not.
        if(to == null && callTo != null && callTo.length() > 0) {
            if(type == Action.CALL) {
                to = program.getCreateCodeBlock(toModule, callTo, params, null, null);
            }
            else if(type == Action.RETURN) {
                to = program.getCreateCodeBlock(toModule, callTo, null, null, null);
            }
            if(from != null) {
                Action action = sequence.createAction(from, to, null, type);
                thread = ThreadTrace.findThreadContext(action, from, threadList);
                if(thread == null) {
                    thread = ThreadTrace.newThread(from, threadList);
                }
                thread.applyAction(action);
                return 4;
            }
            else {
                // With no source block, this resolves the source as in case 3. A new default
                // thread is created when none matches, so thread is non-null.
                if(type == Action.RETURN) {
                    thread = ThreadTrace.findThreadContext(fromModule, to.getModuleName(),
                            to.getName(), threadList);
                }
                else {
                    thread = ThreadTrace.findThreadContext(fromModule, null, null, threadList);
                }
                if(thread != null) {
                    from = thread.getCurrentContext();
                }
                else {
                    from = makeDefaultFromBlock(fromModule);
                }
                Action action = sequence.createAction(from, to, null, type);
                thread.applyAction(action);
                return 5;
            }
        }
        else {
            // Case 6 is reached only with an undotted target and an empty label, which after the
            // default substitution means a return such as "B --> A". The target becomes the block
            // that made the last call in the matching thread.
            if(from != null) {
                thread = ThreadTrace.findThreadContext(from, toModule, null, threadList);
            }
            else {
                thread = ThreadTrace.findThreadContext(fromModule, toModule, null, threadList);
            }
            if(thread != null) {
                if(from == null) {
                    from = thread.getCurrentContext();
                }
                to = thread.getLastCallFrom();
            }
            else {
                // With no matching thread, the error is recorded and the target falls back to
                // toModule.default on a new thread.
                Logging.error(readerLog, "New threads cannot be created on a return call.");
                if(from == null) {
                    from = makeDefaultFromBlock(fromModule);
                }
                to = program.getCreateCodeBlock(toModule, "default", null, null, null);
                thread = ThreadTrace.newThread(from, threadList);
            }
            Action action = sequence.createAction(from, to, null, type);
            thread.applyAction(action);
            return 6;
        }
    }

    /**
     * Verify solution against a diagram as the correct test flow.
     * Optionally, the max number of allowed threads can be added to the
     * end line next to @enduml.
     * @param input the verification data in plantUML format.
     */
    public void parseVerification(Reader input) {
        // Verification blocks carry no type; any @startuml switches to sequence mode.
        state = ParseState.INITIAL;
        // Requires a TestProgram; any other Program raises ClassCastException. PlantFileManager
        // creates a TestProgram whenever a .ver file is present.
        TestProgram testProgram = (TestProgram) program;
        BufferedReader in = new BufferedReader(input);
        String line;
        try {
            while((line = in.readLine()) != null) {
                line = removeComment(line);
                if(line.length() == 0) {
                    continue;
                }
                if(line.contains("@enduml")) //finished this block
                {
                    // For "@enduml 3" the split gives ["", "enduml", "3"]; a last token after
                    // "enduml" is the allowed thread count.
                    String parts[] = line.split("[^\\w]");
                    if(parts.length > 2) {
                        Logging.out(readerLog, "verification max threads " + parts[parts.length - 1]);
                        // Integer.parseInt throws NumberFormatException if the last token is not a
                        // number, e.g. "@enduml end", and the IOException handler does not catch
                        // it.
                        int threads = Integer.parseInt(parts[parts.length - 1]);
                        testProgram.setAllowedThreads(threads);
                    }
                    state = ParseState.INITIAL;
                    sequence = null;
                    //could use this to mark the sequence as finished.
                    continue;
                }
                Logging.out(readerLog, "parsing verification: " + line);
                switch(state) {
                case INITIAL:
                    if(line.contains("@startuml")) {
                        state = ParseState.SEQUENCE;
                    }
                    break;
                case SEQUENCE:
                    String lowerCase = line.toLowerCase().trim();
                    Action action = null;
                    // Lines matching neither pattern, including participant declarations, are
                    // ignored here. Matched actions go to the reference trace in file order.
                    if(messagePattern.matcher(lowerCase).find()) {
                        action = makeReferenceAction(line, Action.CALL);
                    }
                    if(returnPattern.matcher(lowerCase).find()) {
                        action = makeReferenceAction(line, Action.RETURN);
                    }
                    if(action != null) {
                        testProgram.addToReferenceTrace(action);
                    }
                    break;
                }
            }
        }
        catch(IOException e) {
            // Recorded as an error, so verification against a partial reference trace fails.
            Logging.error(readerLog, "Cannot read verification: " + e);
        }
    }

    private Action makeReferenceAction(String line, int type) {
        // With the default name "default", both sides always resolve to blocks: an undotted "A"
        // becomes A.default, created if missing.
        BlockInfo blockInfo = new BlockInfo(line, "default").invoke();
        // Self-arrows become an action named by the label; other arrows are recorded by their two
        // blocks and their direction.
        if(to.equals(from)) {
            return new Action(from, blockInfo.getCallTo(), blockInfo.getParams());
        }
        else {
            return new Action(from, to, blockInfo.getParams(), type);
        }
    }


    private String removeComment(String line) {
        // An apostrophe starts a PlantUML comment, so one inside a label also cuts the line there,
        // e.g. "A -> B : foo ' note" becomes "A -> B : foo".
        int comment = line.indexOf('\'');
        if(comment >= 0)
            line = line.substring(0, comment);
        line = line.trim();
        return line;
    }

    private CodeBlock makeDefaultFromBlock(String fromModule) {
        // Stores the new thread in the thread field, which makeMessage relies on after calling
        // this.
        CodeBlock from = program.getCreateCodeBlock(fromModule, "default", null, null, null);
        thread = ThreadTrace.newThread(from, threadList);
        return from;
    }

    private CodeBlock findCodeBlock(String blockName) {
        // "Foo.bar" looks up Foo.bar, and "Foo" looks up Foo.default. It only looks blocks up and
        // returns null if none exists.
        String[] blocks = blockName.split("\\.");
        String moduleName = blocks[0];
        String methodName = null;
        if(blocks.length > 1) {
            methodName = blocks[1];
        }
        else {
            methodName = "default";
        }
        return program.getCodeBlock(moduleName, methodName);
    }

    /**
     * Parses parts of seq line input blocks.
     */
    private class BlockInfo {
        private String fromBlockName;
        private String toBlockName;
        private String fromModule;
        private String toModule;
        private List<DataStore> params;
        private String callTo;
        private String line;
        private String defaultName;

        public BlockInfo(String line, String defaultName) {
            this.line = line;
            this.defaultName = defaultName;
            // Clears the outer fields so blocks from the previous arrow are not reused.
            to = null;
            from = null;
        }

        public String getFromModule() {
            return fromModule;
        }

        public String getFromBlockName() {
            return fromBlockName;
        }

        public String getToModule() {
            return toModule;
        }

        public String getToBlockName() {
            return toBlockName;
        }

        public List<DataStore> getParams() {
            return params;
        }

        public String getCallTo() {
            return callTo;
        }

        public BlockInfo invoke() {
            int fromIndex = 0;
            int toIndex = 1;
            // "B <- A : m" is read like "A -> B : m" by swapping the indices; "<--" also contains
            // "<-", so reversed returns swap too.
            if(line.indexOf("<-") > -1) {
                fromIndex = 1;
                toIndex = 0;
            }
            // The longer arrows come first so "-->" is removed whole. "A.run -> B : go(x, y)"
            // gives ["A.run ", " B ", " go(x, y)"]. Only the first three parts are used, so a
            // second colon cuts the label short.
            String blocks[] = line.split("<--|-->|:|<-|->");
            String blockNames[] = blocks[fromIndex].trim().split("\\.");
            fromModule = blockNames[0].trim();
            fromBlockName = getBlockName(blockNames);

            blockNames = blocks[toIndex].trim().split("\\.");
            toModule = blockNames[0].trim();
            toBlockName = getBlockName(blockNames);

            // parseParams fills this list before the target block is created below, so the target
            // receives the label's parameters.
            params = DataStore.makeEmptyDataList();
            callTo = null;
            if(blocks.length > 2) {
                callTo = parseParams(blocks[2].trim());
            }
            if(toBlockName != null) {
                to = program.getCreateCodeBlock(toModule, toBlockName, params, null, null);
            }
            if(fromBlockName != null) {
                from = program.getCreateCodeBlock(fromModule, fromBlockName, null, null, null);
            }
            return this;
        }

        private String getBlockName(String[] blockNames) {
            if(blockNames.length > 1) {
                return blockNames[1].trim();
            }
            else {
                return defaultName;
            }
        }

        private String parseParams(String line) {
            String methodName;
            int paramStart = line.indexOf('(');
            if(paramStart > -1) {
                methodName = line.substring(0, paramStart).trim();
                int paramEnd = line.trim().length();
                // Assumes the text ends with ")"; "m(a, b)" yields the items "a" and "b", "m()" none.
                String inside = line.substring(paramStart + 1, paramEnd - 1).trim();
                String data[] = inside.length() == 0 ? new String[0] : inside.split("\\s*,\\s*");
                DataStore.makeSet(data, params);
            }
            else {
                methodName = line.trim();
            }
            // Labels such as "<<create>>" map to the default name: null in makeMessage and
            // "default" in makeReferenceAction.
            if(methodName.startsWith("<<")) //ignore
            {
                return defaultName;
            }
            return methodName;
        }
    }
}
