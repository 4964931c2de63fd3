package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;

/**
 * Class used to represent application component sizes.
 */
public class ApplicationSizeInfo {
    /**
     * Sizes are copied from PackageStats, which reports them in bytes. The null size manager
     * supplies zeros.
     */
    private final long cacheSize;
    private final long codeSize;
    private final long dataSize;

    /**
     * Constructor.
     * @param cacheSize Application cache.
     * @param codeSize Application code size.
     * @param dataSize Application data.
     */
    public ApplicationSizeInfo(long cacheSize, long codeSize, long dataSize) {
        this.cacheSize = cacheSize;
        this.codeSize = codeSize;
        this.dataSize = dataSize;
    }

    /**
     * Serialize the message to be sent to the server.
     * @param bufferIn Message buffer to write to.
     * @return Modified buffer, containing size information.
     * @throws IOException
     */
    public BinaryBuffer serialize(BinaryBuffer bufferIn) throws IOException {
        // The wire order is cache, code, data. It matches the constructor order, and readers
        // depend on it.
        bufferIn.writeCompactLong(cacheSize);
        bufferIn.writeCompactLong(codeSize);
        bufferIn.writeCompactLong(dataSize);
        return bufferIn;
    }

    public long getCacheSize() { return cacheSize; }
    public long getCodeSize() { return codeSize; }
    public long getDataSize() { return dataSize; }
}
