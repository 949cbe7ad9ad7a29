/*
 * Zips a folder by walking it recursively: each directory level adds its name and a slash to a
 * relative prefix, and each file becomes one entry named by that prefix plus its name.
 */
package com.selnolia.core.utils.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * Writes every file under the source folder into a zip, with paths relative to that folder.
	 */
	public static void zipFile(String sourceDirAbsolutePath, String destZipPath) throws Exception {
		File source = new File(sourceDirAbsolutePath);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destZipPath))) {
			addFolder(zip, source, "");
		}
	}

	private static void addFolder(ZipOutputStream zip, File folder, String path) throws Exception {
		File[] files = folder.listFiles();
		// listFiles gives null when the path is not a readable directory, so such a folder adds
		// nothing.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addFolder(zip, file, path + file.getName() + "/");
			} else {
				// Folders get no entry of their own, so an empty folder leaves no trace in the
				// zip.
				zip.putNextEntry(new ZipEntry(path + file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		}
	}
}
