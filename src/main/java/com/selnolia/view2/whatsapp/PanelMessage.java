/*
 * Builds one chat bubble per WhatsMessage: the text goes into an HTML label in the centre and an
 * hour:minute stamp into a small grey right-aligned label below. setMessage may be called again on
 * the same panel and overwrites both labels and the background each time.
 */
package com.selnolia.view2.whatsapp;

import com.selnolia.core.whats.WhatsMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One message bubble of MessagesPanel: the text with its time below; store messages are green,
 * customer messages white.
 */
public class PanelMessage extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Longer texts are wrapped at a fixed width instead of widening the bubble.
	 */
	private static final int WRAP_LENGTH = 60;
	private SimpleDateFormat sd = new SimpleDateFormat("HH:mm");
	private JLabel lbText;
	private JLabel lbDate;

	/**
	 * Create the panel.
	 */
	public PanelMessage() {
		setLayout(new BorderLayout(0, 2));
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY),
				BorderFactory.createEmptyBorder(6, 8, 4, 8)));
		setBackground(Color.WHITE);
		// The lazy getters create the labels here, so setMessage depends on the constructor having
		// run them first.
		add(getLbText(), BorderLayout.CENTER);
		add(getLbDate(), BorderLayout.SOUTH);
	}

	public void setMessage(WhatsMessage message) {
		String text = message.getText() == null ? "" : message.getText();
		// Escaping must come before the newline swap, or the inserted <br/> tags would themselves
		// be escaped into visible text. Example: "a<b\nc" becomes "a&lt;b<br/>c". Trimming first
		// keeps leading and trailing newlines from turning into empty breaks.
		text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").trim().replace("\n", "<br/>");
		// The length is counted after escaping and tag insertion, so each "&" counts as five
		// characters and each newline as five.
		if (text.length() > WRAP_LENGTH) {
			lbText.setText("<html><div style='width:300px'>" + text + "</div></html>");
		} else {
			lbText.setText("<html>" + text + "</html>");
		}
		// A message without a creation date shows no time at all.
		lbDate.setText(message.getCreatedAt() == null ? "" : sd.format(message.getCreatedAt()));
		setBackground(message.isFromStore() ? new Color(220, 248, 198) : Color.WHITE);
	}

	private JLabel getLbText() {
		if (lbText == null) {
			lbText = new JLabel();
			lbText.setFont(lbText.getFont().deriveFont(Font.PLAIN, 14f));
		}
		return lbText;
	}

	private JLabel getLbDate() {
		if (lbDate == null) {
			lbDate = new JLabel();
			lbDate.setHorizontalAlignment(JLabel.RIGHT);
			lbDate.setForeground(Color.GRAY);
			lbDate.setFont(lbDate.getFont().deriveFont(Font.PLAIN, 11f));
		}
		return lbDate;
	}
}
