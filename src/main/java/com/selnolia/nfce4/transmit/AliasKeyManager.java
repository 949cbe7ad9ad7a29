package com.selnolia.nfce4.transmit;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

import org.apache.log4j.Logger;

/**
 * Client-side key manager that always presents one entry of the store's certificate file,
 * whatever issuers the server asks for. The key entry is opened with the given password.
 */
public class AliasKeyManager implements X509KeyManager {

	private Logger log = Logger.getLogger(this.getClass().getName());

	private KeyStore keyStore;
	private String alias;
	private String password;

	public AliasKeyManager(KeyStore keyStore, String alias, String password) {
		this.keyStore = keyStore;
		this.alias = alias;
		this.password = password;
	}

	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		return alias;
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return new String[] { alias };
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		try {
			Certificate[] chain = keyStore.getCertificateChain(alias);
			if (chain == null) {
				return null;
			}
			X509Certificate[] x509 = new X509Certificate[chain.length];
			for (int i = 0; i < chain.length; i++) {
				x509[i] = (X509Certificate) chain[i];
			}
			return x509;
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		try {
			return (PrivateKey) keyStore.getKey(alias, password.toCharArray());
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Only used on the server side of a connection, which this client never is.
	 */
	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return null;
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return null;
	}
}
