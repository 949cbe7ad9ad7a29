/*
 * Builds a label-and-field panel whose optional DocumentFilter caps the field's length.
 */
package com.selnolia.integrations.tef.paygo.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A label over a text field (masked when password is true) that takes at most maxLength
 * characters; a maxLength of 0 or less sets no limit.
 */
public class InputTextPanel extends JPanel {

	private JTextField textField;

	public InputTextPanel(String label, boolean password, final int maxLength) {
		setLayout(new BorderLayout(0, 8));
		add(new JLabel(label), BorderLayout.NORTH);

		// Twenty columns sets only the preferred width, not a character limit.
		textField = password ? new JPasswordField(20) : new JTextField(20);
		if (maxLength > 0) {
			((AbstractDocument) textField.getDocument()).setDocumentFilter(new DocumentFilter() {
				@Override
				public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
						throws BadLocationException {
					// Inserts go through replace with nothing removed, so typing and pasting share
					// one limit check.
					replace(fb, offset, 0, text, attr);
				}

				@Override
				public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
						throws BadLocationException {
					if (text == null) {
						text = "";
					}
					// Room counts the selected text as freed. For example, with a max of 6 and 4
					// characters of which 1 is selected, room = 6 - (4 - 1) = 3, so pasting
					// "12345" keeps "123".
					int room = maxLength - (fb.getDocument().getLength() - length);
					if (room <= 0) {
						// With no room the selected text is still deleted, because the replace
						// runs with empty text.
						text = "";
					} else if (text.length() > room) {
						text = text.substring(0, room);
					}
					super.replace(fb, offset, length, text, attrs);
				}
			});
		}
		add(textField, BorderLayout.CENTER);
	}

	public String getValue() {
		return textField.getText();
	}
}
