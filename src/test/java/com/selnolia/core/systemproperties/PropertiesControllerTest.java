package com.selnolia.core.systemproperties;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnolia.core.exception.LicenseException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.utils.files.PdvFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A Properties.xml whose signature does not match its content is refused. The test writes only
 * such files (the signature is a fixed string of zeros, never a computed one) in the real
 * APPLICATION_HOME places, and puts back any file that was there.
 */
public class PropertiesControllerTest {

	private static final String TAMPERED = "<?xml version=\"1.0\" ?><systemProperties>"
			+ "<uuid>3f1c2a9e-0000-4000-8000-000000000001</uuid><port>8090</port><serverIp>127.0.0.1</serverIp>"
			+ "<status>ENABLED_OK</status><instanceType>SERVER</instanceType><token>CHAVE-EDITADA</token>"
			+ "<signature>0000000000000000000000000000000000000000000000000000000000000000</signature>"
			+ "</systemProperties>";

	private File main;
	private File backup;
	private File mainSaved;
	private File backupSaved;
	private boolean createdBackupDir;

	@Before
	public void moveAside() throws Exception {
		main = new File(PdvFiles.getFilesdir(), "Properties.xml");
		backup = new File(PdvFiles.getApplicationHome(), "Properties_back.xml");
		mainSaved = new File(main.getParentFile(), main.getName() + ".test-saved");
		backupSaved = new File(backup.getParentFile(), backup.getName() + ".test-saved");
		if (main.exists())
			Files.move(main.toPath(), mainSaved.toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (backup.exists())
			Files.move(backup.toPath(), backupSaved.toPath(), StandardCopyOption.REPLACE_EXISTING);
		createdBackupDir = backup.getParentFile().mkdirs();
	}

	@After
	public void putBack() throws Exception {
		Files.deleteIfExists(main.toPath());
		Files.deleteIfExists(backup.toPath());
		if (mainSaved.exists())
			Files.move(mainSaved.toPath(), main.toPath());
		if (backupSaved.exists())
			Files.move(backupSaved.toPath(), backup.toPath());
		if (createdBackupDir)
			backup.getParentFile().delete();
	}

	@Test
	public void aTamperedPropertiesFileIsRefused() throws Exception {
		// the same tampered record as main file and as backup, so the error load() reports is the
		// signature check of the backup and not a missing file
		Files.write(main.toPath(), TAMPERED.getBytes(StandardCharsets.UTF_8));
		Files.write(backup.toPath(), TAMPERED.getBytes(StandardCharsets.UTF_8));

		try {
			new PropertiesController().load();
			fail("a Properties.xml with a signature that does not match was accepted");
		} catch (OperationException e) {
			assertTrue("refused for another reason: " + e.getCause(), e.getCause() instanceof LicenseException);
		}
	}
}
