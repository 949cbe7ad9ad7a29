/*
 * Plain serializable bean for one chat message: text, creation time, whether the store sent it, a
 * numeric status and a socket id, each with a getter and setter and no other logic.
 */
package com.selnolia.core.whats;

import java.io.Serializable;
import java.util.Date;

/**
 * One WhatsApp message of a chat; fromStore marks the ones the store sent.
 */
public class WhatsMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;
	/**
	 * Date is mutable and the getter returns this same object, so changing it alters the message.
	 */
	private Date createdAt;
	private boolean fromStore;
	private int status;
	private String socketId;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public boolean isFromStore() {
		return fromStore;
	}

	public void setFromStore(boolean fromStore) {
		this.fromStore = fromStore;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSocketId() {
		return socketId;
	}

	public void setSocketId(String socketId) {
		this.socketId = socketId;
	}
}
