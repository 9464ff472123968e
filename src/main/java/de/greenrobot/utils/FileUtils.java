package de.greenrobot.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class FileUtils {

	/** Reads the stream to its end; the caller closes it. */
	public static byte[] readAllBytes(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	public static byte[] readAllBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/** Creates or overwrites the file. */
	public static void writeBytes(File file, byte[] content) throws IOException {
		Files.write(file.toPath(), content);
	}
}
