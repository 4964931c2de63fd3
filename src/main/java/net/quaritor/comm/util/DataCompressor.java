package net.quaritor.comm.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.quaritor.mobicontrol.util.StreamUtils;

public final class DataCompressor {

	/**
	 * Read chunk size when inflating; it does not limit the size of the output.
	 */
	private static final int BUFFER_SIZE = 16384;

	private DataCompressor() {
	}

	/**
	 * Compresses Data Stream
	 *
	 * @param data   byte array.
	 * @param offset offset.
	 * @param size   size
	 * @return byte array of compressed data.
	 */
	public static byte[] compress(final byte[] data, final int offset, final int size) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Writes a zlib stream, which the InflaterInputStream in decompress reads back.
		DeflaterOutputStream comp = new DeflaterOutputStream(baos);
		try {
			comp.write(data, offset, size);
			// close() finishes the deflate stream and writes its trailer into baos. Reading baos
			// before this gives incomplete data.
			comp.close();
		} catch (IOException e) {
			Log.e("soti", "compressData failed", e);
			// Returns null on failure; PocketCommMsg then sends the payload uncompressed.
			return null;
		}
		return baos.toByteArray();
	}

	/**
	 * Decompress data
	 *
	 * @param input Input stream
	 * @return byte[] of Uncompressed data
	 */
	public static byte[] decompress(final InputStream input) {
		InflaterInputStream decomp = new InflaterInputStream(input);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte buf[] = new byte[BUFFER_SIZE];
			int cnt;
			// Loops until end of stream; corrupt input raises an IOException, which is logged and
			// turns into null.
			while ((cnt = decomp.read(buf, 0, BUFFER_SIZE)) > 0) {
				baos.write(buf, 0, cnt);
			}
			return baos.toByteArray();
		} catch (IOException e) {
			Log.e("soti", "data decompression failed", e);
		} finally {
			// Closing the inflater also closes the wrapped input stream.
			StreamUtils.closeQuietly(decomp);
		}
		return null;
	}


}
