/*
 * Opens the configuration screen from the main view through its password dialog and checks what
 * confirming it changes. A wrong password must give exactly one error message and open no
 * ConfigsView. With the right password, setScreen ticks or clears a check box on ConfigLocalPanel
 * and confirms. The test then checks the navigation buttons, the saved local settings file and
 * that an unrelated setting survives, and turns both screens back on at the end. enterPassword
 * fills the password field and presses the OK button of the JOptionPane around it.
 */
package com.selnolia.view2.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.DialogWatcher;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.view2.ButtonsPanel;
import com.selnolia.view2.ScreenSupport;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOToggleButtonHover;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The configuration button (MainView.showConfigs): its password dialog, and the settings of this
 * computer saying which screens the navigation buttons offer.
 */
public class ConfigsViewTest {

	/**
	 * The check box texts setScreen looks for; they must match the labels on ConfigLocalPanel
	 * exactly.
	 */
	private static final String TABLES = "Mostrar tela de gerenciamento de mesas e comandas";
	private static final String NEW_ORDER = "Mostrar tela de criação de pedido";

	private static Pdv pdv;

	@BeforeClass
	public static void start() throws Exception {
		pdv = ScreenSupport.start();
	}

	@Test
	public void refusesAWrongPassword() throws Exception {
		// Queued with later rather than run with now, so this thread can go on to fill the
		// password dialog it opens.
		ScreenSupport.later(pdv.getMainView()::showConfigs);
		enterPassword("errada");
		try (DialogWatcher watcher = new DialogWatcher()) {
			assertTrue(ScreenSupport.until(() -> watcher.messages().size() == 1));
			assertEquals(Arrays.asList("Senha incorreta. Por favor, tente novamente."), watcher.messages());
		}
		// After the refusal no ConfigsView may be found on screen.
		assertNull(ScreenSupport.get(() -> ScreenSupport.find(ConfigsView.class)));
	}

	@Test
	public void localPanelSavesTheScreensAndTheButtonsFollow() throws Exception {
		SettingsLocalController local = pdv.getSettingsLocalController();
		String scale = local.getSetting("LOCAL_CONFIG_BALANCA_TYPE", null);
		// Set only in memory before confirming, so the assertion below shows that confirming the
		// other panels keeps this value.
		local.setSetting("LOCAL_CONFIG_BALANCA_TYPE", "TOLEDO_PRIX_3");
		try {
			setScreen(TABLES, false);
			assertFalse(ScreenSupport.get(() -> button("tables")));
			assertTrue(ScreenSupport.get(() -> button("orders")));
			String file = new String(Files.readAllBytes(PdvFiles.getLocalSettingsFile().toPath()), StandardCharsets.UTF_8);
			// Spaces are removed first, so the match does not depend on how the JSON file is
			// formatted.
			assertTrue(file, file.replace(" ", "").contains("\"LOCAL_CONFIG_SHOW_SCREEN_TABLES\":\"false\""));
			// confirming saves every panel: the untouched scale driver stays as it was
			assertEquals("TOLEDO_PRIX_3", local.getSetting("LOCAL_CONFIG_BALANCA_TYPE", null));
			// the sales screen section has a second box on the order screen's setting
			setScreen(NEW_ORDER, false);
			assertFalse(ScreenSupport.get(() -> button("order")));
		} finally {
			local.setSetting("LOCAL_CONFIG_BALANCA_TYPE", scale);
			setScreen(TABLES, true);
			setScreen(NEW_ORDER, true);
		}
		// Checked after finally has turned both screens back on.
		assertTrue(ScreenSupport.get(() -> button("tables")));
		assertTrue(ScreenSupport.get(() -> button("order")));
	}

	/**
	 * Opens the configuration with its password, sets the check box of ConfigLocalPanel and
	 * confirms.
	 */
	private static void setScreen(String label, boolean shown) throws Exception {
		ScreenSupport.later(pdv.getMainView()::showConfigs);
		enterPassword("CONFIG_PASSWORD_PLACEHOLDER");
		ConfigsView view = ScreenSupport.showing(ConfigsView.class);
		ScreenSupport.now(() -> {
			for (JCheckBox box : PdvTestSupport.findAll(PdvTestSupport.find(view, ConfigLocalPanel.class), JCheckBox.class)) {
				if (label.equals(box.getText())) {
					// Every box with this text is set, which covers the second box on the order
					// screen's setting.
					box.setSelected(shown);
				}
			}
			PdvTestSupport.find(view, JOConfirmPanel.class).getBtnOk().doClick();
		});
		// Waits until confirming has closed the view before returning.
		assertTrue(ScreenSupport.until(() -> !view.isShowing()));
		// An empty invokeAndWait waits for every event queued before it, so callers check the
		// buttons after the close has been handled.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	private static void enterPassword(String password) throws Exception {
		JPasswordField field = ScreenSupport.showing(JPasswordField.class);
		ScreenSupport.now(() -> {
			field.setText(password);
			JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, field);
			for (AbstractButton button : PdvTestSupport.findAll(pane, AbstractButton.class)) {
				// Each button in the option pane labelled "OK" is clicked, which confirms the
				// password.
				if ("OK".equals(button.getText())) {
					button.doClick();
				}
			}
		});
	}

	/**
	 * Whether the navigation column shows the button with the action command.
	 */
	private static boolean button(String command) {
		// Only buttons inside ButtonsPanel count, so a hidden screen means its command has no
		// button there.
		for (JOToggleButtonHover button : PdvTestSupport.findAll(PdvTestSupport.find(pdv.getMainView(), ButtonsPanel.class), JOToggleButtonHover.class)) {
			if (command.equals(button.getActionCommand())) {
				return true;
			}
		}
		return false;
	}
}
