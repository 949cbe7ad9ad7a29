/*
 * Runs the full start-up once and checks the login as the seed admin, the main view, the product
 * cache and the loaded store settings.
 */
package com.selnolia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartupTest {

	@Test
	public void startsBehindTheLicenceToTheMainView() throws Exception {
		Pdv pdv = PdvTestSupport.start();
		// The exact number of start-up actions that reached afterTask; adding or removing one
		// changes it.
		assertEquals(28, PdvTestSupport.actionsRun().size());
		assertEquals(PdvTestSupport.LOGIN, pdv.getLoginController().getLoggedUser().getLogin());
		assertNotNull(pdv.getMainView());
		assertNotNull(pdv.getProductCache());
		assertNotNull(pdv.getSettingsController().getStore());
	}
}
