package net.quaritor.mobicontrol.packager.pcg;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;

/**
 * Reads a deflated archive.
 *
 *
 */
class DeflatedArchiveReader extends ArchiveReader {

    /**
     * Constructor.
     *
     * @param file        the random access
     * @param ah          the package archiveHeader
     * @param env         the device environment
     * @param vp          the variable processor
     */
    DeflatedArchiveReader(final RandomAccessFile file, final ArchiveHeader ah, final DeviceEnvironment env, final VariableProcessor vp) {
        super(file, ah, env, vp);
    }

    /**
     * Reads dataOffset bytes from the file's current position and inflates them into exactly
     * uncompressedSize bytes. The result is the header string and chunk table that parseHeader
     * reads.
     */
    @Override
    public byte[] readData(final RandomAccessFile file) throws IOException, DataFormatException {
        final byte[] data = new byte[getHeader().getDataOffset()];
        file.readFully(data);

        final Inflater inflater = new Inflater();
        inflater.setInput(data);

        final byte[] output = new byte[getHeader().getUncompressedSize()];
        inflater.inflate(output);
        inflater.end();

        return output;
    }
}
