package net.quaritor.mobicontrol.util;

import java.io.File;

/**
 * Wraps a File so callers can be given a replaceable view of it.
 */
public class FileWrapper {
    private final File file;

    public FileWrapper(final File file) {
        this.file = file;
    }

    public boolean exists() {
        return file.exists();
    }

    public File getFile() {
        // Returns the wrapped File itself, not a copy.
        return file;
    }
}
