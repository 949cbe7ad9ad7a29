/*
 * Holds a single token string in a Serializable bean whose getter and setter store and return it
 * unchanged, with no checks.
 */
package com.selnolia.integrations.tomticket;

import java.io.Serializable;

/**
 * Token that opens the support chat.
 */
public class TomTicketTokenDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
