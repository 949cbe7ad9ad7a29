/*
 * Serializable carrier of an outgoing message: the text, the target in to, a name, the store id
 * and a socket id, held in fields with plain getters and setters.
 */
package com.selnolia.core.whats;

import java.io.Serializable;

/**
 * Message the store sends to a phone through the messaging server.
 */
public class WhatsSendMessageDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;
	private String to;
	private String name;
	/**
	 * An int, so a store id that was never set reads as 0, not null.
	 */
	private int storeId;
	private String socketId;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public String getSocketId() {
		return socketId;
	}

	public void setSocketId(String socketId) {
		this.socketId = socketId;
	}
}
