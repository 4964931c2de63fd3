package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;

/**
 * Class used to store information about application's memory and CPU usage.
 */
public class ApplicationResourcesUsageInfo {
    /**
     * This is the same value as a measured usage of 0%, so the server cannot tell the two apart.
     */
    public static final byte INVALID_CPU_USAGE_VALUE = 0; // Used when the application's process is not working.

    private final byte cpuUsage;
    private final long ramUsage;

    /**
     * Constructor
     * @param cpuUsage CPU Usage.
     * @param ramUsage RAM usage
     */
    public ApplicationResourcesUsageInfo(byte cpuUsage, long ramUsage) {
        this.cpuUsage = cpuUsage;
        this.ramUsage = ramUsage;
    }

    /**
     * Serialize the message to be sent to the server.
     * @param bufferIn Message buffer to write to.
     * @return Modified buffer, containing CPU/RAM usage information.
     * @throws java.io.IOException
     */
    public BinaryBuffer serialize(BinaryBuffer bufferIn) throws IOException {
        // Field order is part of the wire format: one CPU byte, then RAM in bytes as a compact
        // long.
        bufferIn.writeUnsignedByte(cpuUsage); // Byte must contain the value from 0-100.
        bufferIn.writeCompactLong(ramUsage);
        return bufferIn;
    }

    public byte getCpuUsage() { return cpuUsage; }
    public long getRamUsage() { return ramUsage; }
}
