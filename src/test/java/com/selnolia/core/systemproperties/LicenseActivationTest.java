package com.selnolia.core.systemproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.exception.LicenseException;

import org.junit.Test;

/**
 * The activation screen's check (PropertiesController.validateLicense, which the splash's
 * activation listener calls) against the cloud stand-in, which refuses every key: the refusal
 * carries the backend's message and nothing is taken.
 */
public class LicenseActivationTest {

	private static final String REFUSED = "Chave de ativação inválida ou licença não autorizada por este servidor.";

	@Test
	public void aTypedKeyIsRefusedWithTheBackendMessage() throws Exception {
		PdvTestSupport.start();
		PropertiesController controller = new PropertiesController();

		assertEquals(REFUSED, refusal(controller, "CHAVE-DIGITADA-123", false));
		assertEquals(REFUSED, refusal(controller, "CHAVE-DIGITADA-123", true));
		assertEquals("Código de ativação inválido", refusal(controller, "", false));
		assertNull(controller.getProperties());
	}

	private static String refusal(PropertiesController controller, String key, boolean reactivation) {
		try {
			controller.validateLicense(key, reactivation);
		} catch (LicenseException e) {
			return e.getMessage();
		}
		fail("the key was accepted");
		return null;
	}
}
