/*
 * Tests BalancaController reading weights from serial ports made by socat pseudo-terminal pairs,
 * each with a ScaleResponder thread answering on the device end. It also tests that
 * ConfigBalancaPanel saves the driver it enabled. The class records the prior values of the three
 * scale settings and restores them after all tests. It then interrupts the responder threads, ends
 * the socat processes and removes the temporary directory of links. read writes the settings,
 * starts the controller, and returns the first weight its listener receives within 10 seconds.
 */
package com.selnolia.integrations.balanca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.view2.configs.ConfigBalancaPanel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import scale.ScaleResponder;

/**
 * The scale read through BalancaController as the order item screen starts it, from the local
 * settings, against the scale stand-in on a socat pseudo-terminal pair (socat must be installed).
 */
public class BalancaControllerTest {

	/**
	 * Position i of before holds the prior value of KEYS[i]; stop writes them back by the same
	 * index.
	 */
	private static final String[] KEYS = { "LOCAL_CONFIG_BALANCA_ENABLED", "LOCAL_CONFIG_BALANCA_TYPE",
			"LOCAL_CONFIG_BALANCA_COMPORT" };

	private static SettingsLocalController local;
	private static File dir;
	private static final List<String> before = new ArrayList<>();
	private static final List<Process> socats = new ArrayList<>();
	private static final List<Thread> responders = new ArrayList<>();

	@BeforeClass
	public static void start() throws Exception {
		local = PdvTestSupport.start().getSettingsLocalController();
		// Holds the pty links that socat creates for every pair.
		dir = Files.createTempDirectory("opdv-scale").toFile();
		for (String key : KEYS)
			before.add(local.getSetting(key, null));
	}

	@AfterClass
	public static void stop() throws Exception {
		// Stops the controller before the socat processes behind its ports are destroyed.
		BalancaController.getInstance().stop();
		for (int i = 0; i < KEYS.length; i++)
			local.setSetting(KEYS[i], before.get(i));
		// save persists the restored values along with setting them.
		local.save();
		for (Thread responder : responders)
			responder.interrupt();
		for (Process socat : socats) {
			socat.destroy();
			// waitFor after destroy makes sure the process has ended before its links are deleted.
			socat.waitFor();
		}
		for (File file : dir.listFiles())
			file.delete();
		dir.delete();
	}

	@Test
	public void eachDriverReadsTheWeightOfTheScaleTheSettingsName() throws Exception {
		// Each driver is paired with a port whose responder gets the matching urano flag; the
		// 0.0001 delta allows for floating-point parsing of the weight.
		assertEquals(1.25, read("TOLEDO_PRIX_3", scale(1.25, false)), 0.0001);
		assertEquals(12.5, read("URANOUS20POP", scale(12.5, true)), 0.0001);
	}

	/**
	 * The scale panel keeps the driver it enabled and its flag under the names the controller
	 * reads.
	 */
	@Test
	public void configPanelKeepsTheDriverItEnabled() throws Exception {
		local.setSetting("LOCAL_CONFIG_BALANCA_ENABLED", "false");
		// Cleared so the test can check that the panel leaves an unrelated setting untouched.
		local.setSetting("CONFIG_TEF_ENABLED", null);
		SwingUtilities.invokeAndWait(() -> {
			ConfigBalancaPanel panel = new ConfigBalancaPanel();
			// Index 1 of the first combo box is the driver the assertions expect to be saved as
			// TOLEDO_PRIX_3.
			all(panel, JComboBox.class).get(0).setSelectedIndex(1);
			// Only the Habilitar button's click sets the flag that confirm then saves as true.
			all(panel, JButton.class).stream().filter(b -> b.getText().startsWith("Habilitar")).findFirst().get().doClick();
			panel.confirm();
		});
		assertEquals("true", local.getSetting("LOCAL_CONFIG_BALANCA_ENABLED", null));
		assertNull(local.getSetting("CONFIG_TEF_ENABLED", null));
		assertEquals("TOLEDO_PRIX_3", local.getSetting("LOCAL_CONFIG_BALANCA_TYPE", null));

		// A fresh panel must show the saved driver at index 1, and confirming it again must keep
		// TOLEDO_PRIX_3.
		SwingUtilities.invokeAndWait(() -> {
			ConfigBalancaPanel panel = new ConfigBalancaPanel();
			assertEquals(1, all(panel, JComboBox.class).get(0).getSelectedIndex());
			panel.confirm();
		});
		assertEquals("TOLEDO_PRIX_3", local.getSetting("LOCAL_CONFIG_BALANCA_TYPE", null));
	}

	/**
	 * Starts the scale from the settings as OrderEditItemPanel does and waits for a weight.
	 */
	private static double read(String driver, File port) throws Exception {
		local.setSetting("LOCAL_CONFIG_BALANCA_ENABLED", "true");
		local.setSetting("LOCAL_CONFIG_BALANCA_TYPE", driver);
		local.setSetting("LOCAL_CONFIG_BALANCA_COMPORT", port.getPath());
		BlockingQueue<Double> weights = new LinkedBlockingQueue<>();
		// The settings are written before start, so the controller starts with this driver and
		// port.
		BalancaController.getInstance().start();
		// The listener may be called from the controller's reading thread, so a blocking queue
		// hands the weight to the test thread.
		BalancaController.getInstance().setListener(new Listener() {
			@Override
			public void read(double value) {
				weights.add(value);
			}

			@Override
			public void event(String event) {
			}
		});
		// poll returns null after 10 s without a weight; stop runs before the assertion so the
		// controller is not left running when it fails.
		Double weight = weights.poll(10, TimeUnit.SECONDS);
		BalancaController.getInstance().stop();
		assertNotNull("no weight from " + driver, weight);
		return weight;
	}

	/**
	 * A socat pseudo-terminal pair with the scale stand-in answering on one end; returns the
	 * program's end.
	 */
	private static File scale(double kg, boolean urano) throws Exception {
		// socats.size() numbers each pair, so every call gets its own link names.
		File device = new File(dir, "scale-" + socats.size());
		File pc = new File(dir, "pc-" + socats.size());
		socats.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + device, "pty,raw,echo=0,link=" + pc)
				.inheritIO().start());
		// Waits up to 5 s (50 × 100 ms) for socat to create both links; after that the loop ends
		// whether or not they exist.
		for (int i = 0; i < 50 && !(device.exists() && pc.exists()); i++)
			Thread.sleep(100);
		ScaleResponder responder = new ScaleResponder(device, kg, urano);
		Thread thread = new Thread(() -> {
			try {
				responder.run();
			} catch (InterruptedException e) {
				// the test class is over
			}
		}, "scale stand-in");
		// A daemon thread does not keep the JVM alive; stop also interrupts it.
		thread.setDaemon(true);
		thread.start();
		responders.add(thread);
		// The program reads from the pc end; the responder holds the device end.
		return pc;
	}

	/**
	 * Collects, depth first, every component of the type, including those inside nested
	 * containers.
	 */
	private static <T extends Component> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component))
				found.add(type.cast(component));
			if (component instanceof Container)
				found.addAll(all((Container) component, type));
		}
		return found;
	}
}
