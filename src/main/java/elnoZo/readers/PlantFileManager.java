package elnoZo.readers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.logging.Level;

import elnoZo.Program;
import elnoZo.TestProgram;
import elnoZo.output.Logging;
import elnoZo.util.FileTypeFilter;

/**
 * Used to read plantUML files and output the results of running the
 * program to standard out. See main() for defauts and usage.
 *
 */
public class PlantFileManager {
    String dirName;
    File[] classFiles;
    File[] seqFiles;
    Program program;
    PlantUML parser;
    private static final String loggerName = "readers.PlantFileManager";

    /**
     * Run PlantUML program.
     * @param args optional directory name prefix to plantUML files.  Uses
     *             current directory by default.
     * @throws java.io.FileNotFoundException
     * @throws InterruptedException
     */
    public static void main(String[] args)
            throws FileNotFoundException, InterruptedException {
        // The level is set on the logger named "readers", which is distinct from
        // "readers.PlantFileManager"; names are matched exactly, not by prefix.
        Logging.setLevel("readers", Level.SEVERE);
        PlantFileManager fm = new PlantFileManager();
        if(args.length < 1) {
            fm.dirName = ".";
        }
        else {
            fm.dirName = args[0] ;
            if(args.length > 1) {
                // The -v flag lowers the level to INFO.
                if(args[1].compareToIgnoreCase("-v") == 0) {
                    Logging.setLevel("readers", Level.INFO);
                }
            }
        }
        fm.read();
        fm.program.main();
    }


    private void read() throws FileNotFoundException {
        File dir = new File(dirName);
        if(!dir.isDirectory()) {
            throw new FileNotFoundException(dirName + " is not a directory");
        }
        classFiles = dir.listFiles(new FileTypeFilter(".class"));
        seqFiles = dir.listFiles(new FileTypeFilter(".seq"));
        File[] verification = dir.listFiles(new FileTypeFilter(".ver"));
        // The presence of any .ver file switches to a TestProgram, which parseVerification
        // requires because it casts the program.
        if(verification.length > 0) {
            program = new TestProgram();
        }
        else {
            program = new Program();
        }
        parser = new PlantUML(program);
        Logging.out(loggerName, "#class files: " + classFiles.length);
        // Class files are parsed before sequence files so that sequences can refer to the modules
        // and blocks those declare.
        for(File f : classFiles) {
            readFile(f, PlantUML.ParseState.CLASS);
        }
        for(File f : seqFiles) {
            readFile(f, PlantUML.ParseState.SEQUENCE);
        }
        if(verification.length > 1) {
            Logging.error(loggerName, "Having more than one verification (.ver) file is not supported.  No verification will be done");
        }
        else if(verification.length == 1) {
            parser.parseVerification(new FileReader(verification[0]));
        }
    }

    private void readFile(File f, PlantUML.ParseState type) throws FileNotFoundException {
        Logging.out(loggerName, "PARSING FILE: " + f.getName());
        // The parser returns the same Program it was built with, also after a read error.
        program = parser.parseDiagram(new FileReader(f), type);
        Logging.out(loggerName, "END PARSING: " + f.getName());
        Logging.out(loggerName, "");
    }

}
