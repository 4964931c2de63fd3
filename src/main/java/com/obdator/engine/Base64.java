package com.obdator.engine;

import java.io.IOException;

/**
 * The Base64 calls the engine makes: encodeBytes gives standard Base64 on one line, decode reads it
 * back and throws IOException for text that is not Base64.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encodeBytes(byte[] source) {
		if (source == null) {
			throw new NullPointerException("Cannot serialize a null array.");
		}
		// The basic encoder adds no line breaks.
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) throws IOException {
		if (s == null) {
			throw new NullPointerException("Input string was null.");
		}
		try {
			// Line breaks and other whitespace are left out, as in wrapped Base64 text.
			return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			// Decoding errors become IOException, so callers handle one checked type. Null input
			// still throws NullPointerException.
			throw new IOException("Bad Base64 input: " + e.getMessage(), e);
		}
	}
}
