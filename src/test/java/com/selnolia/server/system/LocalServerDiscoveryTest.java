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
		PropertiesController properties = Pdv.getInstance().getPropertiesController();
		String token = properties.getToken();
		properties.setToken("token-of-another-store");
		try {
			new LocalServerSearcher().broadCastSearch();
			fail();
		} catch (ServerIpNotFound e) {
			// no server answered
		} finally {
			properties.setToken(token);
		}
	}

	@Test(timeout = 60000)
	public void aSearchWithoutATokenEnds() throws Exception {
		PdvTestSupport.start();
		PropertiesController properties = Pdv.getInstance().getPropertiesController();
		String token = properties.getToken();
		properties.setToken(null);
		try {
			new LocalServerSearcher().broadCastSearch();
			fail();
		} catch (ServerIpNotFound e) {
			// nothing was sent
		} finally {
			properties.setToken(token);
		}
	}
}
