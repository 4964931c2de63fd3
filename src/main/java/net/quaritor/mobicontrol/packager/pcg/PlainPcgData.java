package net.quaritor.mobicontrol.packager.pcg;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DataFormatException;

import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;

/**
 * Reader for archives whose payload is stored without compression.
 */
class PlainPcgData extends ArchiveReader {

    PlainPcgData(final RandomAccessFile file, final ArchiveHeader header, final DeviceEnvironment config, final VariableProcessor variableProcessor) {
        super(file, header, config, variableProcessor);
    }

    @Override
    public byte[] readData(final RandomAccessFile inputFile) throws IOException, DataFormatException {
        // The buffer size comes from the header, which readHeader caps at 65535 bytes.
        final byte[] result = new byte[getHeader().getUncompressedSize()];
        // A single read can return fewer bytes than requested; any bytes not read stay zero.
        inputFile.read(result);

        return result;
    }
}
