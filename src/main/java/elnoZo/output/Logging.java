package elnoZo.output;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

/**
 * A simple logging system that does not guarantee certain output destinations
 * nor minimum logging levels.
 */
public class Logging {

    /**
     * Stream of the root logger until init, and passed to init() when out() or warning() is called
     * before any explicit init.
     */
    private static PrintStream defaultOutput = System.out;
    private static List<String> outputTrace = new ArrayList<String>();
    private static List<String> errorTrace = new ArrayList<String>();
    private static boolean init = false;
    /**
     * Loggers are created lazily by name and kept for the life of the process; the empty name is
     * the root logger that init() configures.
     */
    private static HashMap<String, LogEntity> logMap = new HashMap<String, LogEntity>();

    /**
     * Should be called once when the program starts.
     * @param out The output stream used by default.
     */
    public static void init(OutputStream out) {
        // Only the logger named "" is redirected; loggers with no stream of their own write
        // through it.
        LogEntity log = getLogger("");
        log.setLevel(Level.INFO);
        log.setOutput(new PrintStream(out));
        init = true;
    }

    /**
     * A logger with no stream of its own writes to the stream of its nearest dotted parent:
     * "run.Action" to "run", then to the root "".
     */
    private static PrintStream streamOf(String name) {
        LogEntity log = logMap.get(name);
        if (log != null && log.out != null)
            return log.out;
        if (name.length() == 0)
            return defaultOutput;
        return streamOf(name.substring(0, Math.max(name.lastIndexOf('.'), 0)));
    }

    private static LogEntity getLogger(String name) {
        LogEntity logger = logMap.get(name);
        if(logger == null) {
            logger = new LogEntity(name);
            logMap.put(name, logger);
        }
        return logger;
    }

    /**
     * Add a line to the output stream (standard).
     * @param loggerName The name of the logger responsible for this line.
     * @param outputString The message to be logged.
     */
    public static void out(String loggerName, String outputString) {
        if(!init) {
            init(defaultOutput);
        }
        LogEntity logger = getLogger(loggerName);
        // Any logger whose name contains "run" anywhere also feeds the output trace, e.g. "run"
        // and "xrunner" both match, "readers.PlantUML" does not.
        if(loggerName.indexOf("run") >= 0) {
            outputTrace.add(outputString);
        }
        logger.log(outputString, Level.INFO);
    }

    public static List<String> getErrorTrace() {
        return Collections.unmodifiableList(errorTrace);
    }

    public static List<String> getTrace() {
        return Collections.unmodifiableList(outputTrace);
    }

    /**
     * Add a line to the error stream.
     * @param loggerName The name of the logger responsible for this line.
     * @param errorString The message to be logged.
     */
    public static void error(String loggerName, String errorString) {
        // Errors are printed at WARNING level through warning(), so they also reach the output
        // trace for "run" loggers, and are then recorded in the error trace.
        warning(loggerName, errorString);
        errorTrace.add(errorString);
    }

    /**
     * Add a line to the warning stream.
     * @param loggerName The name of the logger responsible for this line.
     * @param warningString The message to be logged.
     */
    public static void warning(String loggerName, String warningString) {
        if(!init) {
            init(defaultOutput);
        }
        LogEntity log = getLogger(loggerName);
        if (loggerName.indexOf("run") >= 0) {
            outputTrace.add(warningString);
        }
        log.log(warningString, Level.WARNING);
    }

    /**
     * Used to make per-log redirection of output streams.
     * @param name the name of the log to direct.
     * @param out the new output stream.
     */
    public static void addOutput(String name, OutputStream out) {
        PrintStream pout = new PrintStream(out);
        LogEntity log = getLogger(name);
        log.setOutput(pout);
    }

    /**
     * Forces the buffered output to be written out to the streams.
     */
    public static void flush() {
        // Flushes every stream known to a logger; a stream shared by several loggers is flushed
        // once per logger.
        for (LogEntity l : logMap.values())
            l.getStream().flush();
    }

    /**
     * Clears only the traces; logger streams, levels and the init flag are kept.
     */
    public static void reset() {
        errorTrace.clear();
        outputTrace.clear();
    }

    /**
     * Set the minimum logging level for individual logs.  The default is
     * information level.
     * @param log the name of the log to change.
     * @param newLevel the new minimum level for messages.
     */
    public static void setLevel(String log, Level newLevel) {
        getLogger(log).setLevel(newLevel);
    }

    private static class LogEntity {
        private String name;
        private PrintStream out;
        private Level level;

        private LogEntity(String name, PrintStream out, Level level) {
            this.name = name;
            this.out = out;
            this.level = level;
        }

        private LogEntity(String name) {
            this(name, null, Level.INFO);
        }

        private LogEntity(String name, PrintStream out) {
            this(name, out, Level.INFO);
        }

        public void setLevel(Level level) {
            this.level = level;
        }

        public void setOutput(PrintStream out) {
            this.out = out;
        }

        public void log(String logString, Level outLevel) {
            // A message is printed only when its level is at least the logger's minimum, e.g. INFO
            // (800) is dropped by a SEVERE (1000) logger.
            if(outLevel.intValue() >= level.intValue())
                getStream().println(logString);
        }

        public PrintStream getStream() {
            return streamOf(name);
        }
    }
}
