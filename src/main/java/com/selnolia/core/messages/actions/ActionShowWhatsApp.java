/*
 * Opens the main view's WhatsApp panel on the chat for the phone number of the WhatsApp chat given
 * at construction, and returns null.
 */
package com.selnolia.core.messages.actions;

import com.selnolia.application.Pdv;
import com.selnolia.core.messages.MessageAction;
import com.selnolia.core.whats.WhatsChat;

public class ActionShowWhatsApp implements MessageAction {
	private WhatsChat newChat;

	public ActionShowWhatsApp(WhatsChat newChat) {
		this.newChat=newChat;
	}
	@Override
	public String execute() {
		Pdv.getInstance().getMainView().showWhatsAppAndChat(new Long(newChat.getPhone()));
		return null;
	}

}
