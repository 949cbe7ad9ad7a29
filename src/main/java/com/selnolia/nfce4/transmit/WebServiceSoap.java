/*
 * Sends a SOAP message by HTTP POST and returns the reply body as text, with static helpers that
 * build an SSLContext from a PKCS12 client certificate and a JKS trust store. A caller builds an
 * instance with a URL and an optional SSLContext, calls openConnection, then post, then close.
 * These three methods share the connection field, so an instance handles one exchange at a time. A
 * 403 reply is retried once on a new connection before it becomes an error.
 */
package com.selnolia.nfce4.transmit;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Enumeration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;

public class WebServiceSoap {

	private Logger log = Logger.getLogger(this.getClass().getName());

	public static final String CONTENT_TYPE_APP_SOAP_XML = "application/soap+xml";

	private URL url;
	/**
	 * May be null, in which case the HTTPS connection keeps its default socket factory.
	 */
	private SSLContext sslContext;
	/**
	 * Set only by openConnection; post and close dereference it, so openConnection must run first.
	 */
	private HttpURLConnection connection;
	private String contentType;

	public WebServiceSoap(URL url, SSLContext sslContext) {
		this(url, CONTENT_TYPE_APP_SOAP_XML, sslContext);
	}

	public WebServiceSoap(URL url, String contentType, SSLContext sslContext) {
		this.url = url;
		this.contentType = contentType;
		this.sslContext = sslContext;
	}

	/**
	 * timeout is the read timeout in milliseconds; the connect timeout is fixed below. An
	 * IOException from opening the URL is wrapped in a plain Exception.
	 */
	public void openConnection(int timeout) throws Exception {
		try {
			log.info("DefaultWebServiceClient.openConnection()");
			URLConnection conn = url.openConnection();
			if (conn instanceof HttpsURLConnection) {
				HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
				if (sslContext != null) {
					httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
				}
				this.connection = httpsConn;
			} else {
				this.connection = (HttpURLConnection) conn;
			}

			this.connection.setRequestProperty("Content-Type", this.contentType);
			this.connection.setRequestMethod("POST");
			this.connection.setDoOutput(true);
			this.connection.setDoInput(true);
			// 60000 * 0.1 gives 6000, so connecting may take at most six seconds whatever timeout
			// is passed in.
			this.connection.setConnectTimeout((int) (60000 * 0.1));
			// post reads this value back to reopen with the same read timeout on a 403 retry.
			this.connection.setReadTimeout(timeout);
		} catch (IOException ex) {
			throw new Exception("Falha ao inicializar o serviço de SOAP", ex);
		}
	}

	/**
	 * Returns the whole reply body; any exception is logged and rethrown unchanged, including
	 * CertificateErrorException.
	 */
	public String post(String message) throws Exception {
		log.info("DefaultWebServiceClient.post()");
		OutputStream out = null;
		BufferedReader reader = null;

		StringBuilder sb = new StringBuilder();
		try {
			try (OutputStream _out = this.connection.getOutputStream();) {
				out = _out;
				// The message is always encoded as UTF-8, independent of the JVM encoding.
				out.write(message.getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
			out = null;
			int code = this.connection.getResponseCode();

			// A 403 is retried once with the same message on a newly opened connection; a second
			// 403 becomes CertificateErrorException.
			if (code == 403) {
				log.info("ERRO no certificado. Retornou 403, vai tentar novamente.......");
				// Read before disconnect so openConnection can give the replacement connection the
				// same read timeout.
				int readTimeout = this.connection.getReadTimeout();
				this.connection.disconnect();
				openConnection(readTimeout);
				try (OutputStream _out = this.connection.getOutputStream();) {
					out = _out;
					out.write(message.getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
				out = null;
				code = this.connection.getResponseCode();
			}
			if (code == 403) {
				log.info("ERRO no certificado. Retornou 403, duas vezes.... parou de tentar...");
				throw new CertificateErrorException("Falha na comunicação com o SEFAZ. Tente novamente...");
			}
			// HttpURLConnection throws here for error status codes, so such replies reach the
			// catch below instead of being returned as text.
			try (Reader _isr = new BufferedReader(new InputStreamReader(this.connection.getInputStream(), StandardCharsets.UTF_8));) {
				reader = (BufferedReader) _isr;
				// readLine drops line terminators, so a reply of two lines "a" and "b" comes back
				// as "ab".
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					sb.append(line);
				}
			}
			reader = null;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e);
			throw e;
		}

		return sb.toString();
	}

	/**
	 * Works only after openConnection; a failure is wrapped in a plain Exception.
	 */
	public void close() throws Exception {
		try {
			this.connection.disconnect();
			log.info("Connection closed");
		} catch (Exception e) {
			log.error(e);
			throw new Exception("Falha ao finalizar a conexão", e);
		}
	}

	/**
	 * Opens the PKCS12 file and delegates to the stream overload; the file stream is closed when
	 * that returns.
	 */
	public static SSLContext createSSLContext(File pfx, String passPfx, InputStream jks, String passJks,
			String protocol) throws Exception {
		System.out.println("WebServiceSoap.createSSLContext() " + pfx.exists() + " input: " + jks.available());
		try (FileInputStream fis = new FileInputStream(pfx);) {
			return createSSLContext(fis, passPfx, jks, passJks, protocol);
		}
	}

	/**
	 * Builds one key manager tied to a single alias, so only that entry's key is offered to the
	 * server.
	 */
	private static KeyManager[] createKeyManagers(KeyStore keyStore, String alias, String password) {
		return new KeyManager[] { new AliasKeyManager(keyStore, alias, password) };
	}

	/**
	 * protocol is passed to SSLContext.getInstance as a name such as "TLSv1.2". passPfx unlocks
	 * both the PKCS12 store and its key, and both input streams are closed before returning.
	 */
	public static SSLContext createSSLContext(InputStream pfx, String passPfx, InputStream jks, String passJks,
			String protocol) throws Exception {
		SSLContext ctx = SSLContext.getInstance(protocol);
		KeyManager[] kms = null;

		try (BufferedInputStream pis = new BufferedInputStream(pfx);) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(pis, passPfx.toCharArray());
			// the last alias in the certificate store is used
			String key = null;
			Enumeration<String> e = ks.aliases();
			// The loop leaves key holding the last alias; with an empty store it stays null.
			while (e.hasMoreElements()) {
				key = e.nextElement();
				System.out.println(" ALIAS:   " + key);
			}
			System.out.println("NEW KEY MANAGERS......");
			kms = createKeyManagers(ks, key, passPfx);
		}

		TrustManager[] tms = null;
		try (BufferedInputStream jis = new BufferedInputStream(jks);) {
			// Trust is decided only by the certificates in the JKS store, using the platform's
			// default trust algorithm.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(jis, passJks.toCharArray());
			tmf.init(ks);
			tms = tmf.getTrustManagers();
		}

		for (int i = 0; i < kms.length; i++) {
			System.out.println("KEY MANAGERS: " + kms[i]);
		}
		for (int i = 0; i < tms.length; i++) {
			System.out.println("trustManagers MANAGERS: " + tms[i]);
		}

		// A null SecureRandom makes the context use the default source of randomness.
		ctx.init(kms, tms, null);

		return ctx;
	}
}
