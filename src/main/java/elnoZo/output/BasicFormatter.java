package elnoZo.output;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A <tt>BasicFormatter</tt> gives a log record's message alone, followed by a line end.
 */
public class BasicFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        // The platform line separator is used, so output matches the host's line ends.
        return record.getMessage() + System.getProperty("line.separator");
    }
}
