package de.greenrobot.utils;

import java.io.IOException;

/** Base64 in the standard alphabet with padding, handing on to java.util.Base64. */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException("Invalid Base64: " + e.getMessage(), e);
		}
	}
}
