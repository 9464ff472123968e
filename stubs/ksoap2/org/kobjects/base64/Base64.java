// Stands in for kobjects' org.kobjects.base64.Base64 (shipped with ksoap2): only what the app calls, on the JDK's Base64.
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
