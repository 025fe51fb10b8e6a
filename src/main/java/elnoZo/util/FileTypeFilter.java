package elnoZo.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A <tt>FileTypeFilter</tt> accepts the files whose names end in a given suffix, e.g. ".seq".
 */
public class FileTypeFilter implements FilenameFilter {
    private String suffix;

    /**
     * Create a filter for one file type.
     *
     * @param suffix is the ending a file name must have, e.g. ".class"
     */
    public FileTypeFilter(String suffix) {
        this.suffix = suffix;
    }

    public boolean accept(File dir, String name) {
        // The match is case-sensitive and looks only at the name, so a directory whose name ends
        // in the suffix is accepted too.
        return name.endsWith(suffix);
    }
}
