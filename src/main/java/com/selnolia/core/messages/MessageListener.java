/*
 * Receives each message that MessageController accepts or pops, so it can be shown.
 */
package com.selnolia.core.messages;

public interface MessageListener {

	public void showMessage(Message message);
}
