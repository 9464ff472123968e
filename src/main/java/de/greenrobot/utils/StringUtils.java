package de.greenrobot.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

	/** Percent-encodes the string's UTF-8 bytes for a URL's query; a space becomes "%20". */
	public static String encodeUrl(String string) {
		try {
			return URLEncoder.encode(string, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lower-case hex of the SHA-1 of the string's UTF-8 bytes. */
	public static String generateSHA1String(String string) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** Resolves an XML entity name ("amp", "#228", "#xE4"); an unknown one comes back as written. */
	public static String resolveEntity(String entityName) {
		if (entityName.startsWith("#x") || entityName.startsWith("#X")) {
			return new String(Character.toChars(Integer.parseInt(entityName.substring(2), 16)));
		} else if (entityName.startsWith("#")) {
			return new String(Character.toChars(Integer.parseInt(entityName.substring(1))));
		}
		switch (entityName) {
		case "amp":
			return "&";
		case "lt":
			return "<";
		case "gt":
			return ">";
		case "quot":
			return "\"";
		case "apos":
			return "'";
		default:
			return "&" + entityName + ";";
		}
	}
}
