package net.quaritor.mobicontrol.packager.pcg;

import android.os.StatFs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.packager.exception.PackageException;
import net.quaritor.mobicontrol.util.DeviceInfo;

/**
 * Extracts data from the Package.
 *
 *
 */
public abstract class ArchiveReader {

    /**
     * Chunk data starts HEADER_LENGTH bytes after dataOffset.
     */
    @Legacy
    static final int HEADER_LENGTH = 6;
    @Legacy
    static final byte XOR_KEY = (byte) 0x95;


    private final RandomAccessFile file;
    private final net.quaritor.mobicontrol.packager.pcg.ArchiveHeader archiveHeader;

    private PackageHeader header;
    private List<PackageChunk> chunks;
    private final net.quaritor.mobicontrol.storage.DeviceEnvironment logger;
    private final net.quaritor.mobicontrol.deviceinfo.VariableProcessor charset;

    /**
     * The compressed flag chooses the reader. load() runs before returning, so a returned reader
     * always has its header and chunks parsed.
     */
    public static net.quaritor.mobicontrol.packager.pcg.ArchiveReader open(final RandomAccessFile file, final net.quaritor.mobicontrol.packager.pcg.ArchiveHeader ah,
                                                                       final net.quaritor.mobicontrol.storage.DeviceEnvironment logger, final net.quaritor.mobicontrol.deviceinfo.VariableProcessor charset)
            throws DataFormatException, IOException, net.quaritor.mobicontrol.packager.exception.PackageException {
        ArchiveReader result;
        if (ah.isCompressed()) {
            result = new DeflatedArchiveReader(file, ah, logger, charset);
        } else {
            result = new PlainPcgData(file, ah, logger, charset);
        }
        result.load();
        return result;
    }

    /**
     * Constructor.
     *
     * @param file the pcg file
     * @param ah   the package archiveHeader
     */
    protected ArchiveReader(final RandomAccessFile file, final net.quaritor.mobicontrol.packager.pcg.ArchiveHeader ah, final net.quaritor.mobicontrol.storage.DeviceEnvironment logger,
                            final net.quaritor.mobicontrol.deviceinfo.VariableProcessor charset) {
        this.file = file;
        this.archiveHeader = ah;
        this.logger = logger;
        this.charset = charset;
    }

    /**
     * Loads in the data.
     *
     * @throws IOException            io exception
     * @throws PackageException       exception
     * @throws DataFormatException     exception
     */
    public void load() throws IOException, net.quaritor.mobicontrol.packager.exception.PackageException, DataFormatException {
        parseHeader(readData(file));
    }

    protected net.quaritor.mobicontrol.packager.pcg.ArchiveHeader getHeader() {
        return archiveHeader;
    }

    /**
     * @return a list of plain file chunks (see PlainFileChunkFilter class)
     */
    public List<PackageChunk> getPlainFiles() {
        //chunks - all chunks read
        return FluentList.fromCollection(chunks).filter(new PlainFileChunkFilter()).toUnmodifiableList();
    }

    /**
     * @return a list of non terminal chunks (see NonTerminatorChunkFilter class)
     */
    public List<PackageChunk> getNonTerminalEntries() {
        return FluentList.fromCollection(chunks).filter(new NonTerminatorChunkFilter()).toUnmodifiableList();
    }

    /**
     * @return a list of apk chunks (see ApkChunkFilter class)
     */
    public List<PackageChunk> getApkEntries() {
        return FluentList.fromCollection(chunks).filter(new ApkChunkFilter()).toUnmodifiableList();
    }

    /**
     * @return a list of pipeline file chunks (see PipeChunkFilter class)
     */
    public List<PackageChunk> getPipeEntries() {
        return FluentList.fromCollection(chunks).filter(new PipeChunkFilter()).toUnmodifiableList();
    }

    /**
     * Writes a package entry to the given stream.
     *
     * @param chunk the package entry
     * @param os    output stream
     * @throws IOException             exception
     * @throws DataFormatException     exception
     */
    public void writeEntry(final PackageChunk chunk, final OutputStream os) throws IOException, DataFormatException {
        // Writes the chunk and every chunk linked after it, in order, each decoded separately.
        final List<net.quaritor.mobicontrol.packager.pcg.PackageChunk> chunks = getChunkChain(chunk);
        for (net.quaritor.mobicontrol.packager.pcg.PackageChunk entry : chunks) {
            os.write(readChunkBytes(entry));
        }
    }

    /**
     * Returns the chain for the chunk.
     *
     * @param chunk the chunk
     * @return the chain for the chunk
     * @throws IOException io exception
     */
    public List<PackageChunk> getChunkChain(final PackageChunk chunk) throws IOException {
        // A chain is the given chunk plus the following chunks, for as long as each one is linked.
        // A chunk is marked linked when a terminator follows it. For example, the list [A,
        // terminator] gives the chain [A, terminator] for A. Passing a terminator yields only
        // itself.
        final List<net.quaritor.mobicontrol.packager.pcg.PackageChunk> chunks = new ArrayList<net.quaritor.mobicontrol.packager.pcg.PackageChunk>();

        chunks.add(chunk);
        final int dataOffset = archiveHeader.getDataOffset();
        int start = dataOffset + HEADER_LENGTH;

        if (!chunk.isTerminator()) {
            file.seek(start + chunk.getOffset());

            int next = chunk.getIndex();
            net.quaritor.mobicontrol.packager.pcg.PackageChunk current = chunk;
            while (current.hasNext()) {
                net.quaritor.mobicontrol.packager.pcg.PackageChunk entry = this.chunks.get(++next);
                chunks.add(entry);
                current = entry;
            }
        }

        return chunks;
    }

    /**
     * Returns the uncompress size of the Chunk.
     *
     * @param chunk the chunk
     * @return uncompressed size of the Chunk.
     * @throws IOException             exception
     */
    public int getChunkSize(final PackageChunk chunk) throws IOException {
        // Sums the uncompressed sizes over the chain, and each size is at most 65535 as read.
        int result = 0;
        for (PackageChunk entry : getChunkChain(chunk)) {
            result += entry.getUncompressedSize();
        }
        return result;
    }

    /**
     * Returns the read package header.
     *
     * @return the read package header
     */
    public PackageHeader getPackageHeader() {
        return header;
    }

    /**
     * Returns the data of the chunk.
     *
     * @param pcgEntry the chunk
     * @return the data of the chunk
     * @throws IOException             exception
     * @throws DataFormatException     exception
     */
    private byte[] readChunkBytes(final PackageChunk pcgEntry) throws IOException, DataFormatException {
        // Decryption must come before inflating because the XOR covers the stored compressed
        // bytes. For example, with dataOffset 200 and a chunk offset of 50, reading starts at byte
        // 256.
        final int dataOffset = archiveHeader.getDataOffset();
        file.seek(dataOffset + HEADER_LENGTH + pcgEntry.getOffset());
        byte[] bytes = new byte[pcgEntry.getCompressedSize()];
        file.readFully(bytes);
        if (archiveHeader.isEncrypted()) {
            xorData((byte) 0x00, bytes, false);
        }
        if (archiveHeader.isCompressed()) {
            Inflater inflater = new Inflater();
            byte[] uncompressed = new byte[pcgEntry.getUncompressedSize()];
            inflater.setInput(bytes);
            inflater.inflate(uncompressed);
            inflater.end();
            bytes = uncompressed;
        }

        return bytes;
    }

    /**
     * The data holds a key/value header string followed by numpacks chunk records. Each terminator
     * marks the chunk before it as linked. An IndexOutOfBoundsException, which a terminator at
     * index 0 also raises, stops parsing and keeps the chunks read so far.
     */
    private void parseHeader(final byte[] data) throws IOException {
        final BinaryBuffer buff = new BinaryBuffer(data, 0, data.length);
        final String value = buff.readString();

        header = new PackageHeader(value, DeviceInfo.getOsVersion());

        int count = header.getNumberOfChunks();
        chunks = new ArrayList<net.quaritor.mobicontrol.packager.pcg.PackageChunk>(count);
        for (int i = 0; i < count; i++) {
            try {
                final PackageChunk entry = PackageChunk.create(buff, i, charset);
                if (entry.isTerminator()) {
                    chunks.get(i - 1).setLinked(true);
                }
                chunks.add(entry);
            } catch (final IndexOutOfBoundsException e) {
                break;
            }
        }
    }

    /**
     * Encrypts/decrypts  data.
     *
     * @param rand    random
     * @param data    the data
     * @param refBits refBits
     */
    private static void xorData(final byte rand, final byte[] data, final boolean refBits) {
        // XOR is its own inverse, so the same call both encrypts and decrypts. With refBits false,
        // rand is unused and every byte is XORed with XOR_KEY.
        final byte key = (refBits) ? (byte) (rand ^ (XOR_KEY & 0xFF)) : XOR_KEY;
        for (int i = 0, len = data.length; i < len; i++) {
            data[i] ^= key;
        }
    }

    /**
     * Validate the pcg package
     *
     * @throws PackageException
     */
    public void validate() throws net.quaritor.mobicontrol.packager.exception.PackageException {
        // Checks the platform, then the processor, then the OS version, and throws on the first
        // failure.
        if (!header.isPlatformSupported()) {
            throw new net.quaritor.mobicontrol.packager.exception.UnsupportedPlatformException("Unsupported platform: " + header.getPlatform());
        }
        if (!header.isProcessorSupported()) {
            throw new net.quaritor.mobicontrol.packager.exception.UnsupportedProcessorException("Unsupported processor: " + header.getProcessor());
        }
        if (!header.isVersionSupported()) {
            throw new net.quaritor.mobicontrol.packager.exception.UnsupportedVersionException("Unsupported version: " + header.getOsVersion());
        }
    }

    /**
     * Returns the complete size of all the entries.
     *
     * @return the complete size of all the entries
     * @throws IOException          io exception
     */
    public long getTotalSize() throws IOException {
        // Only APK entries are counted, so plain files and pipes add nothing.
        long total = 0;
        for (PackageChunk entry : getApkEntries()) {
            total += getChunkSize(entry);
        }

        return total;
    }

    /**
     * Returns whether there is free space for the chunks
     *
     * @return has free space for the chunks
     * @throws IOException io exception
     */
    public boolean hasFreeSpace() throws IOException {
        // The long cast keeps the product from overflowing int. For example, 1,000,000 blocks of
        // 4096 bytes make 4,096,000,000, which is above Integer.MAX_VALUE. Free space must
        // strictly exceed the APK size plus the header's extra size.
        StatFs stat = new StatFs(logger.getDataFolder());
        @SuppressWarnings ("deprecation")
        long availableSpace = ((long) stat.getAvailableBlocks()) * stat.getBlockSize();

        return availableSpace > getTotalSize() + getExtraSize();
    }

    /**
     * Returns the extra size
     *
     * @return extra size
     */
    public long getExtraSize() {
        // A missing extrasize counts as 0.
        Long result = getPackageHeader().getExtraSize();
        return result == null ? 0 : result;
    }

    /**
     * Reads the data.
     *
     * @param file pcg file
     * @return byte array
     * @throws IOException exception
     * @throws DataFormatException exception
     */
    protected abstract byte[] readData(final RandomAccessFile file) throws IOException, DataFormatException;


}
