/*
 * Immutable values read from a package's archive header; ArchiveReader uses its flags to pick a
 * deflating or a plain reader and to decrypt and inflate chunk data.
 */
package net.quaritor.mobicontrol.packager.pcg;

import net.quaritor.mobicontrol.annotation.Legacy;

/*
 * The archiveHeader.
 */
final class ArchiveHeader {

    @Legacy
    static final int FLAG_COMPRESSED = 0x01;
    @Legacy
    static final int FLAG_ENCRYPTED = 0x02;

    private final int id;
    /**
     * Bit mask tested by isCompressed and isEncrypted; the bits are independent, so 0x03 means
     * both.
     */
    private final int flags;
    private final int uncompressedSize;
    /**
     * Chunk data starts at dataOffset + HEADER_LENGTH + the chunk's own offset.
     */
    private final int dataOffset;

    ArchiveHeader(final int id, final int flags, final int uncompressedSize, final int dataOffset) {
        this.id = id;
        this.flags = flags;
        this.uncompressedSize = uncompressedSize;
        this.dataOffset = dataOffset;
    }

    public boolean isCompressed() {
        return (getFlags() & FLAG_COMPRESSED) != 0;
    }

    public boolean isEncrypted() {
        return (getFlags() & FLAG_ENCRYPTED) != 0;
    }

    public int getId() {
        return id;
    }

    public int getFlags() {
        return flags;
    }

    public int getUncompressedSize() {
        return uncompressedSize;
    }

    public int getDataOffset() {
        return dataOffset;
    }
}
