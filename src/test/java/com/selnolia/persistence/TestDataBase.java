package com.selnolia.persistence;

import com.selnolia.core.utils.files.PdvFiles;

import java.io.File;

/**
 * Test support: the local database (PdvFiles database dir, Pdv.*) is deleted once per JVM, before
 * OPDVPersistence opens it, so the first session creates it again from the scripts. Every test
 * that opens a session calls fresh() first.
 */
public final class TestDataBase {

	private static boolean done;

	private TestDataBase() {
	}

	public static synchronized void fresh() {
		if (done) {
			return;
		}
		File[] files = PdvFiles.getDatabasedir().listFiles((dir, name) -> name.startsWith("Pdv."));
		if (files != null) {
			for (File file : files) {
				if (!file.delete()) {
					throw new IllegalStateException("Could not delete " + file);
				}
			}
		}
		done = true;
	}

	/**
	 * The H2 database file OPDVPersistence uses (without the .mv.db suffix).
	 */
	public static File file() {
		return new File(PdvFiles.getDatabasedir(), "Pdv");
	}
}
