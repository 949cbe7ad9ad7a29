package com.selnolia.integrations.henry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.application.startup.StartIntegrationsAction;
import com.selnolia.core.printing.PrintingControllerTest;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.server.actions.ActionClientListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import henry.HenryDevice;

/**
 * The turnstile client the start-up integrations action starts from the settings, talking to the
 * Henry device stand-in on 127.0.0.2:3000.
 */
public class HenryIntegrationSocketClientTest {

	private static Pdv pdv;
	private static HenryDevice device;
	/**
	 * Setting values from before the test, written back in stop.
	 */
	private static String enabled;
	private static String ip;
	private static String payGo;

	@BeforeClass
	public static void start() throws Exception {
		pdv = PdvTestSupport.start();
		device = new HenryDevice("127.0.0.2", 3000);
		device.start();
		SettingsController settings = pdv.getSettingsController();
		// With a null default, an unset key reads as null; stop turns a null enabled flag into
		// "false".
		enabled = settings.getSetting("INTEGRATION_HENRY_ENABLED", null);
		ip = settings.getSetting("INTEGRATION_HENRY_IP", null);
		settings.setSetting("INTEGRATION_HENRY_ENABLED", "true");
		settings.setSetting("INTEGRATION_HENRY_IP", "127.0.0.2");
		// a store that pays by card through PayGo as well
		payGo = pdv.getSettingsLocalController().getSetting("CONFIG_TEF_PAYGO_ENABLED", null);
		pdv.getSettingsLocalController().setSetting("CONFIG_TEF_PAYGO_ENABLED", "true");
		// Reads the settings just written and starts the client, which connects in the background.
		new StartIntegrationsAction().runTask(null);
		// Waits up to 10 seconds (100 tries of 100 ms) for the connection; the test asserts that
		// it came.
		for (int i = 0; i < 100 && !device.isConnected(); i++)
			Thread.sleep(100);
	}

	/**
	 * Stopping the device ends the client: it gives up after its reconnection attempts.
	 */
	@AfterClass
	public static void stop() throws Exception {
		pdv.getSettingsController().setSetting("INTEGRATION_HENRY_ENABLED", enabled == null ? "false" : enabled);
		pdv.getSettingsController().setSetting("INTEGRATION_HENRY_IP", ip);
		pdv.getSettingsLocalController().setSetting("CONFIG_TEF_PAYGO_ENABLED", payGo);
		device.stop();
	}

	@Test
	public void turnstileIsReleasedForAFreeAccountAndRefusedForAnUnknownOne() throws Exception {
		assertTrue("the client did not connect", device.isConnected());
		// The shift is opened through PrintingControllerTest.await, so the test waits for the
		// listener before asking for access.
		if (!pdv.getWorkShiftController().isOpen())
			PrintingControllerTest.await((ActionClientListener<Void> l) -> pdv.getWorkShiftController()
					.openShift(pdv.getLoginController().getLoggedUser(), l));

		// Mesa 4 of the seed, with no open order in the shift
		HenryDevice.Reply released = device.requestAccess("4", 5000);
		// requestAccess returns null when no reply came within the given wait.
		assertNotNull("no answer", released);
		assertTrue(released.toString(), released.isReleased());
		assertArrayEquals(new String[] { "Acesso liberado", "Volte Sempre" }, released.getLines());

		HenryDevice.Reply refused = device.requestAccess("999", 5000);
		assertNotNull("no answer", refused);
		// The refused reply is checked by its command code and its two display lines.
		assertEquals(30, refused.getCommand());
		assertArrayEquals(new String[] { "Acesso Negado", "Valide no Caixa" }, refused.getLines());
	}
}
