/*
 * Signs a fixed string with SHA256withRSA using the private key under the first alias of a PFX
 * keystore, opened through CertificateStore, and prints the Base64 form of the signature to
 * standard output. Every checked failure is caught and only printed as a stack trace, so the
 * program then ends without printing a signature.
 */
package com.selnolia.nfce4.util;

import com.selnolia.core.utils.StringsUtil;
import com.selnolia.nfce4.certificate.CertificateStore;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Enumeration;

public class SatGeneratorAssociateKeyUtil {

	public static void main(String[] args) {
		
		String cnpjs="1111111111111122222222222222";
		
		try {
			CertificateStore certificate= CertificateStore.initialize(new File("/path/to/certificado/certificado.pfx"), "CERTIFICATE_PASSWORD");
			KeyStore keystore = certificate.getKeyStore();
			// Only the first alias is used; if the keystore has no entries, nextElement throws
			// NoSuchElementException, which none of the catch blocks handle.
			Enumeration<String> aliases = keystore.aliases();
			Signature signature = Signature.getInstance("SHA256withRSA");
			try {
				// The key is read with its own password, apart from the one that opened the file,
				// and the cast requires the first entry to hold a private key.
				signature.initSign((PrivateKey)keystore.getKey(aliases.nextElement(), "PASSWORD".toCharArray()));
				// The signature covers the UTF-8 bytes of the string, so a verifier must hash the
				// same bytes.
				signature.update(cnpjs.getBytes("UTF-8"));
				byte[] rsa_text = signature.sign();
				String base64Sign = StringsUtil.toBase64Crypto(rsa_text);
				System.out.println("GenerateAssociateKeyUtil.main() "+base64Sign);
			} catch (InvalidKeyException | UnrecoverableKeyException | KeyStoreException | SignatureException e) {
				e.printStackTrace();
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateException | UnrecoverableEntryException | IOException e) {
			e.printStackTrace();
		}


	}
}
