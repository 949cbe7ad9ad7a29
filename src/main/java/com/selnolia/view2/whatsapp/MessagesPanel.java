/*
 * Lays out a conversation as stacked rows, one per WhatsMessage, on a light grey background.
 * setMessages rebuilds the whole list, while addMessage appends one row for live updates. Each row
 * wraps a PanelMessage and places it left for customer messages or right for store messages.
 */
package com.selnolia.view2.whatsapp;

import com.selnolia.core.whats.WhatsMessage;
import com.selnolia.view2.basic.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class MessagesPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private SimpleDateFormat sd = new SimpleDateFormat("HH:mm");

	/**
	 * Create the panel.
	 */
	public MessagesPanel() {
		initUI();
	}

	/**
	 * Removes every existing row first, so calling it twice with the same list does not duplicate
	 * messages.
	 */
	public void setMessages(List<WhatsMessage> messages) {
		removeAll();
		for (WhatsMessage whatsMessage : messages) {
			addMessage(whatsMessage);
		}
		updateUI();
	}

	public void addMessage(WhatsMessage message) {
		// A transparent BorderLayout wrapper lets the bubble sit at one edge while the row spans
		// the panel's width.
		JPanel pnMessageLine = new JPanel(new BorderLayout());
		pnMessageLine.setOpaque(false);
		PanelMessage pnMessage = new PanelMessage();
		pnMessage.setMessage(message);
		// Customer messages go on the left and store messages on the right.
		if ( !message.isFromStore() ) {
			pnMessageLine.add(pnMessage,BorderLayout.WEST);
		}else {
			pnMessageLine.add(pnMessage, BorderLayout.EAST);
		}
		add(pnMessageLine);
	}


	private void initUI() {
		setLayout(new VerticalLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setBackground(new Color(245,245,245));
	}
}
