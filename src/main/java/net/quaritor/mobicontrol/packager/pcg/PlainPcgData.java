/*
 * Reads the package payload as stored, with no decompression: the buffer is sized from the
 * header's uncompressed size and filled from the file's current position.
 */
package net.quaritor.mobicontrol.packager.pcg;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DataFormatException;

import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;

class PlainPcgData extends ArchiveReader {

    PlainPcgData(final RandomAccessFile file, final ArchiveHeader header, final DeviceEnvironment config, final VariableProcessor variableProcessor) {
        super(file, header, config, variableProcessor);
    }

    /**
     * Returns exactly that many bytes and leaves the file pointer just past them; a size of zero
     * yields an empty array.
     */
    @Override
    public byte[] readData(final RandomAccessFile inputFile) throws IOException, DataFormatException {
        final byte[] result = new byte[getHeader().getUncompressedSize()];
        // The payload must be read in full; a short file raises an EOFException.
        inputFile.readFully(result);

        return result;
    }
}
