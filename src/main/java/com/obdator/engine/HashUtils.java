package com.obdator.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * Hashes used by the scanner: MD5 of files and strings as hex, and a quick "short" CRC that tells
 * whether a file changed since it was last scanned.
 */
final class HashUtils {

	/** The short CRC covers this many bytes from the start of the file. */
	private static final int SHORT_CRC_LENGTH = 64 * 1024;

	private HashUtils() {
	}

	/**
	 * MD5 of the whole file as lower-case hex, or null when the file can't be read.
	 */
	static String hashFile2MD5(String filePath) {
		if (filePath == null) {
			return null;
		}
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(filePath);
			byte[] buf = new byte[8192];
			int n;
			// Reads to the end of the file. An empty file gives the MD5 of no bytes.
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			Logging.e("No such algorithm MD5", e);
		} catch (IOException e) {
			Logging.d("Unable to hash " + filePath, e);
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { /* nothing to do */ }
			}
		}
		return null;
	}

	/**
	 * MD5 of the string's UTF-8 bytes as lower-case hex; null stays null.
	 */
	static String hashString2MD5(String s) {
		if (s == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(s.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			Logging.e("No such algorithm MD5", e);
		} catch (UnsupportedEncodingException e) {
			Logging.e("Unsupported encoding UTF-8", e);
		}
		return null;
	}

	/**
	 * CRC32 of the file's first bytes mixed with its length; -1 when the file can't be read.
	 * A result of 0 is moved to 1, because the scanner treats 0 as "don't cache".
	 */
	static long shortCRCFile(String filePath) {
		if (filePath == null) {
			return -1;
		}
		File file = new File(filePath);
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			CRC32 crc = new CRC32();
			byte[] buf = new byte[8192];
			int total = 0;
			int n;
			// Reads at most SHORT_CRC_LENGTH bytes and asks each time only for what is left, e.g.
			// 65536 bytes in eight reads of 8192.
			while (total < SHORT_CRC_LENGTH && (n = in.read(buf, 0, Math.min(buf.length, SHORT_CRC_LENGTH - total))) > 0) {
				crc.update(buf, 0, n);
				total += n;
			}
			// Puts the CRC in the upper 32 bits and the length in the lower ones: CRC 0x1234 and
			// length 10 give 0x12340000000A. A change past the first 64 KiB is noticed only if the
			// length changes too.
			long value = (crc.getValue() << 32) ^ file.length();
			// -1 is also moved to 1, so a real value never looks like the read-error result.
			return (value == 0 || value == -1) ? 1 : value;
		} catch (IOException e) {
			return -1;
		} catch (SecurityException e) {
			return -1;
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { /* nothing to do */ }
			}
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask gives 0..255, so each byte is exactly two digits, e.g. 10 becomes "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
