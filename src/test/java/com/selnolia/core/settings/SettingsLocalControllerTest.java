/*
 * Checks that SettingsLocalController writes its settings to the local settings file and that a
 * fresh controller reads them back, including accented text, while keys never set, or set to null,
 * come back with their defaults. Before each test the real file is moved to a ".test-saved"
 * sibling, and after each test the written file is deleted and the saved one moved back. Each test
 * therefore starts with no file and leaves the installation as it found it.
 */
package com.selnolia.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnolia.core.utils.files.PdvFiles;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Uses the real LocalSettings.json of APPLICATION_HOME; a file already there is put back after.
 */
public class SettingsLocalControllerTest {

	private File file;
	private File saved;

	@Before
	public void moveAside() throws Exception {
		file = PdvFiles.getLocalSettingsFile();
		// The backup sits in the same directory, so the move back in putBack stays on one file
		// system.
		saved = new File(file.getParentFile(), file.getName() + ".test-saved");
		if (file.exists())
			Files.move(file.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@After
	public void putBack() throws Exception {
		// deleteIfExists lets putBack run even when a test failed before save wrote anything.
		Files.deleteIfExists(file.toPath());
		if (saved.exists())
			Files.move(saved.toPath(), file.toPath());
	}

	@Test
	public void savedValuesAreReadBackByANewController() throws Exception {
		SettingsLocalController controller = new SettingsLocalController();
		controller.load();
		controller.setSetting("LOCAL_CONFIG_SAT_ENABLED", "true");
		// The accented value checks that the text round-trips through the file without losing its
		// characters.
		controller.setSetting("LOCAL_CONFIG_SAT_SIGN", "Assinatura AÇÃO");
		controller.setSetting("LOCAL_CONFIG_SHOW_SCREEN_TABLES", "false");
		controller.setSetting("CONFIG_TEF_PDV", "12");
		controller.save();

		// A new controller is used so the values must come from the saved file, not from the first
		// controller's memory.
		SettingsLocalController reloaded = new SettingsLocalController();
		reloaded.load();
		assertTrue(reloaded.isSatLocalEnabled());
		assertEquals("Assinatura AÇÃO", reloaded.getSatSign());
		assertFalse(reloaded.getConfigLocalShowScreenTables());
		assertEquals("12", reloaded.getTefPdv());
		// untouched keys keep their defaults
		assertTrue(reloaded.getConfigLocalShowScreenOrders());
		assertEquals("0.08", reloaded.getSatXMLVersion());
	}

	@Test
	public void aNullValueFallsBackToTheDefault() throws Exception {
		SettingsLocalController controller = new SettingsLocalController();
		// This controller is never loaded: the value is set and then replaced by null before save.
		controller.setSetting("LOCAL_CONFIG_SAT_VERSION", "0.07");
		controller.setSetting("LOCAL_CONFIG_SAT_VERSION", null);
		controller.save();

		SettingsLocalController reloaded = new SettingsLocalController();
		reloaded.load();
		assertEquals("0.08", reloaded.getSatXMLVersion());
		// getSetting returns the given "x", which shows no value was stored for the key after the
		// null.
		assertEquals("x", reloaded.getSetting("LOCAL_CONFIG_SAT_VERSION", "x"));
	}
}
