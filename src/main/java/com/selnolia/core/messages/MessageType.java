package com.selnolia.core.messages;

/**
 * Kind of the message shown in the main view's message bar.
 */
public enum MessageType {

	WARNING(1),
	CRITICAL(2),
	BEFORE_BLOQUED(3),
	CONNECT_SERVER_LOCAL_ERROR(4),
	PUBLISHED(5),
	WHATSAPP(6);

	private int type;

	private MessageType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
