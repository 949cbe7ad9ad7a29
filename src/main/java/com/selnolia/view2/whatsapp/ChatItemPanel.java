/*
 * Draws one row of a chat list: contact name on top, last message text in the middle and its time
 * at the bottom. setChat fills the three labels from a WhatsChat and remembers it so getChat can
 * return it later. setSelected swaps the background between green and white and records the flag
 * that isSelected reports.
 */
package com.selnolia.view2.whatsapp;

import com.selnolia.core.whats.WhatsChat;
import com.selnolia.core.whats.WhatsMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChatItemPanel extends JPanel {
	
	/**
	 * Time only, so a message sent at 09:30 on any day shows as "09:30".
	 */
	private SimpleDateFormat sd = new SimpleDateFormat("HH:mm");
	private JLabel lbContact;
	
	private JLabel lbDate;
	private JLabel lbLastMessage;
	private boolean selected;

	private WhatsChat chat;

	

	
	/**
	 * Create the panel.
	 */
	public ChatItemPanel() {
		// The lazy getters below create the labels here, so setChat can use the fields directly.
		setLayout(new BorderLayout(0, 0));
		setPreferredSize(new Dimension(10, 70));
		setBackground(Color.WHITE);
		add(getLbContact(), BorderLayout.NORTH);
		add(getLbDate(), BorderLayout.SOUTH);
		add(getLbLastMessage(), BorderLayout.CENTER);
	}
	
	public void setChat(WhatsChat chat) {
		this.chat = chat;
		lbContact.setText(chat.getName());
		WhatsMessage lastMessage = chat.getLastMessage();
		// A chat with no messages clears both lines instead of leaving the "New label"
		// placeholders.
		if ( lastMessage != null) {
			lbLastMessage.setText(lastMessage.getText());
			lbDate.setText(sd.format(lastMessage.getCreatedAt()));
		}else {
			lbLastMessage.setText("");
			lbDate.setText("");
		}
	}
	
	public WhatsChat getChat() {
		return chat;
	}
	
	public void setSelected(boolean select) {
		this.selected = select;
		if (selected) {
			setBackground(new Color(37, 211, 102));
		}else {
			setBackground(Color.WHITE);
		}
	}
	private JLabel getLbContact() {
		if (lbContact == null) {
			lbContact = new JLabel("New label");
			// The font is resized first and then made bold; deriving from the already resized font
			// keeps the 14-point size.
			lbContact.setFont(lbContact.getFont().deriveFont(14f));
			lbContact.setFont(lbContact.getFont().deriveFont(Font.BOLD));
		}
		return lbContact;
	}
	private JLabel getLbDate() {
		if (lbDate == null) {
			lbDate = new JLabel("New label");
			lbDate.setHorizontalAlignment(JLabel.RIGHT);
		}
		return lbDate;
	}
	private JLabel getLbLastMessage() {
		if (lbLastMessage == null) {
			lbLastMessage = new JLabel("New label");
		}
		return lbLastMessage;
	}

	public boolean isSelected() {
		return selected;
	}

}
