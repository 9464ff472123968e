/*
 * Reads streams and files fully into byte arrays and writes byte arrays to files; the File methods
 * open their own streams and always close them.
 */
package de.greenrobot.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** Reads the stream to its end; the caller closes it. */
	public static byte[] readAllBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		// Copies up to 8192 bytes per read until read returns -1 at the end of the stream.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	public static byte[] readAllBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return readAllBytes(in);
		} finally {
			// Closed in finally, so the file handle is released even when reading throws.
			in.close();
		}
	}

	/** Creates or overwrites the file. */
	public static void writeBytes(File file, byte[] content) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			// Null content throws NullPointerException after the file has already been created or
			// truncated.
			out.write(content);
		} finally {
			out.close();
		}
	}
}
