/*
 * Holds a single token string in a Serializable bean whose getter and setter store and return it
 * unchanged, with no checks.
 */
package com.selnolia.core.whats;

import java.io.Serializable;

/**
 * Access token of the messaging server.
 */
public class WhatsTokenDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
