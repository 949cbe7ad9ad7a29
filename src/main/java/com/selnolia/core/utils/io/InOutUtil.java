/*
 * Collects a stream's bytes in memory through an 8 KB buffer, then decodes them once at the end.
 */
package com.selnolia.core.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class InOutUtil {

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String readString(InputStream stream) throws IOException {
		try (InputStream in = stream) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Decoding only after every byte is in keeps UTF-8 characters that a read splits in
			// two intact.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
