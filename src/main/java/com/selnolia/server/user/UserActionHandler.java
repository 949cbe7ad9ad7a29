/*
 * Authenticates users against the cached user list. login hashes the given password with
 * HMAC-SHA512 keyed by KEY, calculateRFC2104HMAC and toHexString turn the MAC into lowercase hex,
 * and findOne scans listUsers for a matching login and hash.
 */
package com.selnolia.server.user;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.AuthenticateException;
import com.selnolia.core.user.User;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.stereotype.Component;

@Component
public class UserActionHandler {

	private final static String HMAC_SHA1_ALGORITHM = "HmacSHA512";
	private final static String KEY = "HMAC_KEY_PLACEHOLDER";
	
	public List<User> listUsers() throws Exception {
		return Pdv.getInstance().getUserCache().getUsers();
	}

	public User findOne(String login, String encodedPassword) throws Exception {
		List<User> users = listUsers();
		// The first match wins. Both fields compare case-insensitively, so a stored hash written
		// in upper-case hex still matches.
		return users.stream()
		.filter(u -> u.getLogin().equalsIgnoreCase(login) && u.getPassword().equalsIgnoreCase(encodedPassword))
		.findFirst().orElse(null);
	}

	public User login(String login, String password) throws AuthenticateException {
		// If hashing fails the hash is null, no user matches, and the caller gets the wrong-login
		// error.
		String encodedPassword = calculateRFC2104HMAC(password, KEY);
		User user = null;
		try {
			user = findOne(login, encodedPassword);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthenticateException("Não achou a lista de usuarios dessa loja");
		}
		if (user == null)
			throw new AuthenticateException("Login ou senha informado incorretamente");
		return user;
	}

	private String toHexString(byte[] bytes) {
		Formatter formatter = new Formatter();
		// Each byte becomes two lowercase hex digits, so the 64-byte SHA-512 MAC yields a
		// 128-character string.
		for (byte b : bytes) 
			formatter.format("%02x", b);
		String s = formatter.toString();
		formatter.close();
		return s;
	}

	public String calculateRFC2104HMAC(String data, String key) {
		try {
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1_ALGORITHM);
			Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
			mac.init(signingKey);
			return toHexString(mac.doFinal(data.getBytes()));
		} catch (InvalidKeyException | NoSuchAlgorithmException |  IllegalStateException e) {
			e.printStackTrace();
		}
		return null;
	}
}
