package com.selnolia.core.whats;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * WhatsApp conversation of the store with one phone, messages oldest first.
 */
public class WhatsChat implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;
	private int storeId;
	/** a chat the store starts, not yet on the server */
	private boolean newChat;
	private List<WhatsMessage> messages;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public boolean isNewChat() {
		return newChat;
	}

	public void setNewChat(boolean newChat) {
		this.newChat = newChat;
	}

	public List<WhatsMessage> getMessages() {
		if (messages == null) {
			messages = new ArrayList<>();
		}
		return messages;
	}

	public void setMessages(List<WhatsMessage> messages) {
		this.messages = messages;
	}

	public void addMessage(WhatsMessage message) {
		getMessages().add(message);
	}

	/**
	 * The newest message, null when there is none.
	 */
	public WhatsMessage getLastMessage() {
		List<WhatsMessage> list = getMessages();
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
