package com.selnolia.core.messages.actions;

import com.selnolia.core.messages.MessageAction;
import com.selnolia.core.utils.BrowserUtil;

/**
 * Opens the given address in the system browser when the message button is pressed.
 */
public class MessageActionOpenBrowser implements MessageAction {

	private String url;

	public MessageActionOpenBrowser(String url) {
		this.url = url;
	}

	@Override
	public String execute() {
		BrowserUtil.showUrl(url);
		return null;
	}

}
