package com.selnolia.core.messages;

import java.awt.Color;

/**
 * A message for the main view's bar: the text, its type, the label of the bar's button (null for
 * no button), an optional background colour and the action the button runs.
 */
public class Message {

	private String message;
	private MessageType type;
	private String messageAction;
	private Color backgroundColor;
	private MessageAction action;

	public Message(String message, MessageType type, String messageAction) {
		this(message, type, messageAction, null);
	}

	public Message(String message, MessageType type, String messageAction, Color backgroundColor) {
		this.message = message;
		this.type = type;
		this.messageAction = messageAction;
		this.backgroundColor = backgroundColor;
	}

	public String getMessage() {
		return message;
	}

	public MessageType getType() {
		return type;
	}

	public String getMessageAction() {
		return messageAction;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public MessageAction getAction() {
		return action;
	}

	public void setAction(MessageAction action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return type + ": " + message;
	}
}
