package net.quaritor.mobicontrol.agent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.util.FileUtils2;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.StreamUtils;

/**
 * IniReader parses configuration file in INI format.
 */
public final class IniReader {

    private static final int BUFFER_SIZE = 8192;

    static final String INI_EXTENSION = ".ini";

    private IniReader() {
    }

    /**
     * Parse ini file
     *
     * @param filePath ini file path
     * @return ini data key-value store
     * @throws IOException on I/O error
     */
    public static KeyValueStore readIniFile(final String filePath) throws IOException {
        final String encoding = FileUtils2.detectFileEncoding(filePath);
        // The stream is closed by parseIni.
        return parseIni(encoding, new BufferedInputStream(new FileInputStream(filePath)));
    }

    /**
     * Parse ini file from an input stream
     *
     * @param encoding encoding
     * @param is       input stream
     * @return ini data key-value store
     * @throws IOException on I/O error
     */
    static KeyValueStore parseIni(final String encoding, final InputStream is) throws IOException {
        final KeyValueStore result = new KeyValueStore();
        final BufferedReader rdr = new BufferedReader(new InputStreamReader(is, encoding), BUFFER_SIZE);

        try {
            // Read name-value pairs in ini file format.
            String section = null;
            while (true) {
                String line = rdr.readLine();
                if (line == null) {
                    break;
                }

                // Trimmed first, so indented headers and keys are accepted.
                line = line.trim();

                // Drop a single leading character in front of a section header.
                if (line.length() > 1 && line.charAt(1) == '[') {
                    // Any one character is dropped when the second is '[', so "x[Net]" becomes
                    // "[Net]". This runs before the comment check, so ";[Net]" is read as section
                    // Net.
                    line = line.substring(1);
                }
                // Skip comments.
                if (line.startsWith(";")) {
                    continue;
                }

                // "[]" yields an empty section, and lines under it are skipped.
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1);
                    continue;
                }

                // Pairs before the first header are ignored.
                if (section == null || section.length() == 0) {
                    continue;
                }
                final StringTokenizer tokenizer = new StringTokenizer(line, "=");

                if (!tokenizer.hasMoreTokens()) {
                    continue;
                }
                final String name = tokenizer.nextToken().trim();

                // A line with nothing after the name, such as "Key=" or "Key", is skipped.
                if (!tokenizer.hasMoreTokens()) {
                    continue;
                }
                // The rest of the line still starts with the '=' that ended the name, hence
                // substring(1). For example, "A=b=c" yields name "A" and value "b=c".
                final String value = tokenizer.nextToken("").substring(1).trim();

                // Build full settings key.
                final SettingsKey key = SettingsKey.forNameAndKey(section, name);

                // Save in store.
                result.putString(key.toKeyString(), value);
            }
        } finally {
            // Both are closed even when parsing throws, including the stream the caller passed in.
            StreamUtils.closeQuietly(rdr);
            StreamUtils.closeQuietly(is);
        }

        return result;
    }
}
