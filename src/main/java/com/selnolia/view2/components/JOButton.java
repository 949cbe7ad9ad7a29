/*
 * A JButton that does not paint its border.
 */
package com.selnolia.view2.components;

import javax.swing.JButton;

public class JOButton extends JButton {

	public JOButton(String text) {
		super(text);
		setBorderPainted(false);
	}

}
