/*
 * Wraps java.util.Base64 so that callers get an IOException for bad input.
 */
package com.BravoZa.tuimao.utils;

import java.io.IOException;

/**
 * Base64 (standard alphabet, no line breaks) for the alldata field of the requests and replies.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) throws IOException {
		try {
			// Whitespace is stripped first, so text containing line breaks or spaces still
			// decodes.
			return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new IOException("Base64: " + e.getMessage(), e);
		}
	}
}
