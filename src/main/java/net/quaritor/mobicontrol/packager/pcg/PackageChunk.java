package net.quaritor.mobicontrol.packager.pcg;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;

/**
 * A Chunk.
 *
 */
public final class PackageChunk {

    /**
     * The offset.
     */
    private final int offset;
    /**
     * The size of the compressed data.
     */
    private final int compressedSize;
    /**
     * The size of the uncompressed data.
     */
    private final int uncompressedSize;
    /**
     * The destination of the Chunk.
     */
    private final String destination;
    /**
     * The flags.
     */
    private final int flags;
    /**
     * Is this a terminator Chunk.
     */
    private final boolean terminator;

    /**
     * The chunk's position in the list. getChunkChain follows links through index + 1.
     */
    private final int index;
    private String unpackedPath;
    /**
     * Set by ArchiveReader when the next chunk is a terminator.
     */
    private boolean linked;

    /**
     * Creates a Chunk.
     *
     * @param buffer            the raw buffer
     * @param index             the number
     * @param variableProcessor the variable processor
     * @return the created chunk
     * @throws IOException io exception
     */
    static PackageChunk create(final BinaryBuffer buffer, final int index, final VariableProcessor variableProcessor) throws IOException {
        return new PackageChunk(buffer, index, variableProcessor);
    }

    /**
     * Constructor.
     *
     * @param buffer            the raw buffer
     * @param index             the number
     * @param variableProcessor the variable processor
     * @throws IOException io exception
     */
    PackageChunk(final BinaryBuffer buffer, final int index, final VariableProcessor variableProcessor) throws IOException {
        // Each record is read as an int offset, then unsigned-short compressed and uncompressed
        // sizes (0..65535), then the destination string, then flags unless the chunk is a
        // terminator.
        this.index = index;
        offset = buffer.readInt();
        compressedSize = buffer.readUnsignedShort();
        uncompressedSize = buffer.readUnsignedShort();

        // Backslashes become File.separator before variable substitution. Where the separator is
        // '/', a stored "*\" therefore also passes the terminator check below.
        destination = variableProcessor.substituteAll(PathUtils.normalizePath(buffer.readString()));

        // A terminator record has no flags field, so reading one here would misalign every record
        // that follows.
        if ("*/".equals(getDestination())) {
            terminator = true;
            flags = 0;
        } else {
            terminator = false;
            flags = buffer.readUnsignedShort();
        }
    }

    /**
     * Sets whether this Chunk is linked to the next one.
     *
     * @param linked set true if the chunk is linked
     */
    public void setLinked(final boolean linked) {
        this.linked = linked;
    }

    /**
     * Returns whether this chunk is linked to the next one.
     *
     * @return link state
     */
    public boolean hasNext() {
        return isLinked();
    }

    /**
     * Returns whether this chunk has a flag
     *
     * @param flag the flag value
     * @return true if this chunk has this flag
     */
    public boolean hasFlag(final int flag) {
        // Returns true if any bit of flag is set. PackageUninstaller treats 0x04 as "keep on
        // uninstall".
        return (flags & flag) != 0;
    }

    /**
     * Sets the unpacked path for this chunk.
     *
     * @param unpackedPath the unpacked path
     */
    void setUnpackedPath(final String unpackedPath) {
        this.unpackedPath = unpackedPath;
    }

    /**
     * Returns the unpacked path for this chunk.
     *
     * @return unpacked path
     */
    public String getUnpackedPath() {
        return unpackedPath;
    }

    /**
     * Returns whether this chunk is for an APK.
     *
     * @return is APK
     */
    public boolean isApk() {
        // The match ignores case, so "App.APK" counts as an APK.
        return getDestination().toLowerCase().endsWith(".apk");
    }

    /**
     * Returns whether this chunk is for a pipe.
     *
     * @return is a pipe
     */
    public boolean isPipe() {
        // Pipe destinations begin with "|/" and are matched after backslashes have been
        // normalized.
        return getDestination().startsWith("|/");
    }

    /**
     * Returns whether this chunk is a terminator.
     *
     * @return is a terminator.
     */
    public boolean isTerminator() {
        return terminator;
    }

    @Override
    public String toString() {
        return "Chunk [Offset: " + getOffset() + ", compressed: " + getCompressedSize() + ", uncompressed: " + getUncompressedSize() + ", destination: " +
                getDestination() + ", unpackedPath: " + unpackedPath + ", Flags: " + Integer.toHexString(flags) + "]";
    }

    /**
     * Returns wether this Chunk is not signed
     *
     * @return true if it is not signed
     */
    public boolean isNotSigned() {
        // Bit 0x80 marks a signed chunk, so a clear bit means not signed.
        return (flags & 0x80) == 0;
    }

    /**
     * Flag 0x02: install the APK to the SD card.
     */
    public boolean isInstallToSdCard() {
        return hasFlag(0x02);
    }

    /**
     * Flag 0x10: start the application once its APK is installed.
     */
    public boolean shouldLaunchAfterInstall() {
        return hasFlag(0x10);
    }

    /**
     * Returns wether this Chunk is read only
     *
     * @return true if it is read only
     */
    public boolean isReadOnly() {
        // Bit 0x40 marks the chunk as read only.
        return (flags & 0x40) != 0;
    }

    /**
     * Returns wether this Chunk is a data descriptor
     *
     * @return true if it is a data descriptor
     */
    public boolean isDataDescriptor() {
        return hasFlag(0x08);
    }

    /**
     * Returns the offset.
     *
     * @return offset
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Returns the compressed size.
     *
     * @return compressed size
     */
    public int getCompressedSize() {
        return compressedSize;
    }

    /**
     * Returns the uncompressed size.
     *
     * @return uncompressed size
     */
    public int getUncompressedSize() {
        return uncompressedSize;
    }

    /**
     * Returns the destination.
     *
     * @return destination
     */
    public String getDestination() {
        return destination;
    }

    /**
     * Returns the linked state.
     *
     * @return linked
     */
    public boolean isLinked() {
        return linked;
    }

    /**
     * Returns the index.
     *
     * @return index.
     */
    public int getIndex() {
        return index;
    }

}
