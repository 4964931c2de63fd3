/*
 * Opens a package file read-only, checks its header and hands the file to an ArchiveReader that
 * decodes the entries, all inside the constructor, so a PcgFile exists only once parsing has
 * succeeded. extractTo writes each non-terminal entry into one flat directory and records the
 * unpacked path on its chunk. The script getters read back those recorded paths from pipe entries
 * whose destination equals one of the five script names, and getNonScriptEntries returns the other
 * pipe entries.
 */
package net.quaritor.mobicontrol.packager.pcg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.zip.DataFormatException;

import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.packager.exception.PackageException;
import net.quaritor.mobicontrol.util.StreamUtils;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;

/**
 * This is a pcg file for Android
 */
public class PcgFile {

    /**
     * Largest value an unsigned 16-bit field can hold, used as the limit for the header's size and
     * offset.
     */
    static final int MAX_USHORT = 65535;

    /**
     * Prefix of script destinations; destinations are compared with these names by exact string
     * equality.
     */
    static final String SCRIPT_ROOT = "|/";

    static final String PRE_INSTALL_SCRIPT = SCRIPT_ROOT + "prei.cmd";
    static final String POST_INSTALL_SCRIPT = SCRIPT_ROOT + "posti.cmd";
    static final String MAIN_SCRIPT = SCRIPT_ROOT + "main.cmd";
    static final String PRE_UNINSTALL_SCRIPT = SCRIPT_ROOT + "preu.cmd";
    static final String POST_UNINSTALL_SCRIPT = SCRIPT_ROOT + "postu.cmd";

    /**
     * Filled once in the static block below; getNonScriptEntries filters pipe entries by
     * membership in this set.
     */
    static final Set<String> SCRIPT_NAMES = new HashSet<String>();

    static {
        SCRIPT_NAMES.add(PRE_INSTALL_SCRIPT);
        SCRIPT_NAMES.add(POST_INSTALL_SCRIPT);
        SCRIPT_NAMES.add(PRE_UNINSTALL_SCRIPT);
        SCRIPT_NAMES.add(POST_UNINSTALL_SCRIPT);
        SCRIPT_NAMES.add(MAIN_SCRIPT);
    }

    private ArchiveReader contents;

    private final String filePath;

    private final DeviceEnvironment config;

    private final Logger logger;

    /**
     * Opened read-only in the constructor; readHeader and the ArchiveReader share its file
     * pointer, so the header has to be read first.
     */
    private final RandomAccessFile file;

    private String extractDir;

    private final VariableProcessor environment;

    /**
     * @param filePath file path of the pcg file
     * @param config configuration used to decode the pcg file
     * @throws IOException file operation errors
     * @throws PackageException package parsing failure
     */
    public PcgFile(final String filePath, final DeviceEnvironment config, final Logger logger, final VariableProcessor environment) throws IOException,
            PackageException {
        this.filePath = filePath;
        this.config = config;
        this.logger = logger;
        this.file = new RandomAccessFile(filePath, "r");
        this.extractDir = null;
        this.environment = environment;
        parseContents();
    }

    public String getFilePath() {
        return filePath;
    }

    private void parseContents() throws PackageException, IOException {
        // Reading the header leaves the pointer just past it when ArchiveReader.open receives the
        // file.
        final ArchiveHeader header = readHeader(file);
        try {
            this.contents = ArchiveReader.open(file, header, config, environment);
        } catch (DataFormatException e) {
            throw new PackageException("Data format exception", e);
        }
    }

    public PackageHeader getPackageInfo() {
        return this.contents.getPackageHeader();
    }

    public void close() {
        if (null != extractDir) {
            this.extractDir = null;
            StreamUtils.closeQuietly(this.file);
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private void deleteExtractedEntry(final PackageChunk e) {
        final File entryFile = new File(resolveOutputPath(e, extractDir));
        entryFile.delete();
    }

    /**
     * Reads six bytes in order: two single signed bytes, then two big-endian unsigned 16-bit
     * values, each from 0 to 65535. An id other than 1, for example 2, is rejected before the
     * sizes are checked.
     */
    private static ArchiveHeader readHeader(RandomAccessFile inputFile) throws PackageException, IOException {
        final ArchiveHeader header = new ArchiveHeader(
                inputFile.readByte(),
                inputFile.readByte(),
                inputFile.readUnsignedShort(),
                inputFile.readUnsignedShort());
        if (header.getId() != 1) {
            throw new PackageException("Invalid package version: " + header.getId());
        }
        if (header.getUncompressedSize() > MAX_USHORT ||  header.getDataOffset() > MAX_USHORT) {
            throw new PackageException("Corrupted package file");
        }
        return header;
    }

    /**
     * For each non-terminal entry this computes the output file, stores that path on the chunk for
     * the script lookups, creates parent directories and writes the data. The mkdirs results are
     * ignored; a missing directory surfaces as an IOException when the output file is opened.
     */
    public void extractTo(final String extractPath) throws IOException, PackageException {
        this.extractDir = extractPath;
        new File(extractPath).mkdirs();
        for (final PackageChunk e : this.contents.getNonTerminalEntries()) {
            final String outputPath = resolveOutputPath(e, extractPath);
            e.setUnpackedPath(outputPath);
            
            createParentDirs(outputPath);
            
            writeEntry(e, outputPath);
        }
    }

    /**
     * The output file is created or truncated, and the stream is closed in every case. A decoding
     * error on a pipe entry is logged and may leave a partial file, while on any other entry it
     * stops extraction.
     */
    private void writeEntry(final PackageChunk chunk, final String outputPath) throws IOException, PackageException {
        final FileOutputStream outFile = new FileOutputStream(outputPath);
        try {
            this.contents.writeEntry(chunk, outFile);
        } catch (DataFormatException e) {
            //extraction errors are tolerated for pipe entries
            if (chunk.isPipe()) {
                logger.error("[PcgFile][extractFiles] Cannot extract script, package installation will continue", e);
            } else {
                throw new PackageException(e);
            }
        } finally {
            outFile.close();
        }
    }

    private static boolean createParentDirs(final String outputPath) {
        final File outputFile = new File(outputPath);
        final File outputDir = outputFile.getParentFile();

        return outputDir.mkdirs();
    }

    /**
     * Only the last name component of the normalized destination is kept, so every entry lands
     * directly in extractPath. For example, a normalized destination of dir/sub/app.apk becomes
     * extractPath/app.apk.
     */
    private static String resolveOutputPath(final PackageChunk entry, final String extractPath) {
        final File file = new File(PathUtils.normalizePath(entry.getDestination()));
        // A File joins without doubling separators and keeps the path absolute.
        return new File(extractPath, file.getName()).getPath();
    }

    /**
     * Searches the pipe entries linearly and returns the first match's unpacked path, or null when
     * no destination matches.
     */
    private String findScriptPath(final String scriptName) {
        for (final PackageChunk chunk : contents.getPipeEntries()) {
            if (chunk.getDestination().equals(scriptName)) {
                return chunk.getUnpackedPath();
            }
        }
        return null;
    }

    public String getPreInstallScript() {
        return findScriptPath(PRE_INSTALL_SCRIPT);
    }

    public String getPostInstallScript() {
        return findScriptPath(POST_INSTALL_SCRIPT);
    }

    public String getMainScript() {
        return findScriptPath(MAIN_SCRIPT);
    }

    public String getPreUninstallScript() {
        return findScriptPath(PRE_UNINSTALL_SCRIPT);
    }

    public String getPostUninstallScript() {
        return findScriptPath(POST_UNINSTALL_SCRIPT);
    }

    /**
     * Builds a new list on each call and keeps the order of the pipe entries.
     */
    public List<PackageChunk> getNonScriptEntries() {
        final List<PackageChunk> result = new LinkedList<PackageChunk>();
        for (final PackageChunk chunk : this.contents.getPipeEntries()) {
            if (!SCRIPT_NAMES.contains(chunk.getDestination())) {
                result.add(chunk);
            }
        }

        return result;
    }

    public String getPackageName() {
        return contents.getPackageHeader().getVersion();
    }

    public String getPackageId() {
        return contents.getPackageHeader().getVersionString();
    }

    public ArchiveReader getContents() {
        return contents;
    }

}
