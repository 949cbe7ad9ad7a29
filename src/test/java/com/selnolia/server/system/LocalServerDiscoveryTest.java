package com.selnolia.server.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.exception.ServerIpNotFound;
import com.selnolia.core.systemproperties.PropertiesController;

import java.net.InetAddress;

import org.junit.Test;

/**
 * A CLIENT finding the SERVER by the store's token: first the saved address over HTTP
 * (system/token), then the UDP search the running program's LocalServerUDP answers.
 */
public class LocalServerDiscoveryTest {

	@Test
	public void clientFindsTheServerByItsToken() throws Exception {
		PdvTestSupport.start();
		assertTrue(new LocalServerSearcher().isValid());

		// the search sends the token to every address of this machine's /24: run it only where
		// that network is the loopback one
		InetAddress host = InetAddress.getLocalHost();
		assumeTrue(host.isLoopbackAddress());
		assertEquals(host.getHostAddress(), new LocalServerSearcher().broadCastSearch());

		// a terminal of another store gets no answer
		assertNoServerFoundWith("token-of-another-store");
	}

	@Test(timeout = 60000)
	public void aSearchWithoutATokenEnds() throws Exception {
		PdvTestSupport.start();
		// nothing is sent
		assertNoServerFoundWith(null);
	}

	private static void assertNoServerFoundWith(String token) throws Exception {
		PropertiesController properties = Pdv.getInstance().getPropertiesController();
		String saved = properties.getToken();
		properties.setToken(token);
		try {
			new LocalServerSearcher().broadCastSearch();
			fail();
		} catch (ServerIpNotFound e) {
			// no server answered
		} finally {
			properties.setToken(saved);
		}
	}
}
