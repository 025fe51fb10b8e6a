package elnoZo.readers;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Formatter;

import elnoZo.TestProgram;
import elnoZo.output.BasicFormatter;
import elnoZo.output.Logging;

public class SingpathEntry {
    private static Formatter formatter = new BasicFormatter();

    /**
     *
     * @param solution The solution as a PlantUML sequence.
     * @param given given class and sequence information, ie. the program as a PlantUML class and sequence.
     * @param test test class and sequence data as the testing reference flow of the program.
     * @return a HashMap with the results form the TestProgram generated with the above formats.
     * @throws Exception
     */
    public static HashMap<String, Object> verify(String solution,
                                                 String given, String test)
            throws Exception {

        // Traces are static, so they are cleared to keep results from earlier calls out.
        Logging.reset();
        ByteArrayOutputStream allOutput = new ByteArrayOutputStream(256);
        // Loggers with no stream of their own, such as "Program", write to this one.
        Logging.init(allOutput);

        ByteArrayOutputStream verifierOutput =
                new ByteArrayOutputStream(256);
        ByteArrayOutputStream runOutput =
                new ByteArrayOutputStream(256);
        ByteArrayOutputStream parserOutput =
                new ByteArrayOutputStream(256);
        TestProgram program = new TestProgram(runOutput, verifierOutput);
        PlantUML parser = new PlantUML(program, parserOutput);
        // The class diagram is parsed first so the solution sequence can find its modules and
        // blocks.
        parser.parseDiagram(new StringReader(given),
                PlantUML.ParseState.CLASS);

        parser.parseDiagram(new StringReader(solution),
                PlantUML.ParseState.SEQUENCE);

        // The reference trace goes into the same program and is compared when main() runs.
        parser.parseVerification(new StringReader(test));
        program.main();
        // Flushed before the byte buffers are read into the result.
        Logging.flush();
        ArrayList<HashMap<String, String>> testResults =
                new ArrayList<HashMap<String, String>>();
        HashMap<String, String> oneTestResult =
                new HashMap<String, String>();
        oneTestResult.put("correct",
                Boolean.toString(program.getPasses()));
        StringBuffer errorString = new StringBuffer();
        // Each recorded error becomes one line of the "errors" text.
        for(String e : Logging.getErrorTrace()) {
            errorString.append(e);
            errorString.append(System.getProperty("line.separator"));
        }
        oneTestResult.put("errors", errorString.toString());
        oneTestResult.put("threads allowed",
                Integer.toString(program.getAllowedThreads()));
        oneTestResult.put("threads used",
                Integer.toString(program.getActualThreads()));
        testResults.add(oneTestResult);
        HashMap<String, Object> mainHashmap =
                new HashMap<String, Object>();
        mainHashmap.put("solved",
                Boolean.toString(program.getPasses()));
        mainHashmap.put("results", testResults);
        mainHashmap.put("printed", allOutput.toString());
        mainHashmap.put("run output", runOutput.toString());
        mainHashmap.put("verification output",
                verifierOutput.toString());
        return mainHashmap;
    }
}
