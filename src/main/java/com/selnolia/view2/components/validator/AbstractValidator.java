package com.selnolia.view2.components.validator;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Input verifier that checks a component with validationCriteria and, when it fails, shows the
 * message in a small window under the component until the user types again. Subclasses that
 * implement WantsValidationStatus are told of each result.
 */
public abstract class AbstractValidator extends InputVerifier implements KeyListener {

	private final JDialog popup;
	private final JLabel lbMessage;

	protected AbstractValidator(JDialog parent, JComponent c, String message) {
		this.lbMessage = new JLabel(message);
		lbMessage.setOpaque(true);
		lbMessage.setBackground(new Color(255, 235, 235));
		lbMessage.setForeground(Color.RED.darker());
		lbMessage.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.RED.darker()),
				BorderFactory.createEmptyBorder(4, 6, 4, 6)));
		this.popup = new JDialog(parent);
		popup.setUndecorated(true);
		popup.setFocusableWindowState(false);
		popup.getContentPane().add(lbMessage);
		c.addKeyListener(this);
	}

	/**
	 * True when the component holds valid input.
	 */
	protected abstract boolean validationCriteria(JComponent c);

	@Override
	public boolean verify(JComponent c) {
		if (!validationCriteria(c)) {
			if (this instanceof WantsValidationStatus) {
				((WantsValidationStatus) this).validateFailed();
			}
			showMessage(c);
			return false;
		}
		popup.setVisible(false);
		if (this instanceof WantsValidationStatus) {
			((WantsValidationStatus) this).validatePassed();
		}
		return true;
	}

	private void showMessage(JComponent c) {
		if (!c.isShowing()) {
			return;
		}
		popup.pack();
		Point p = c.getLocationOnScreen();
		popup.setLocation(p.x, p.y + c.getHeight());
		popup.setVisible(true);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		popup.setVisible(false);
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Implemented by validators that want to react to each result.
	 */
	public interface WantsValidationStatus {
		void validateFailed();

		void validatePassed();
	}
}
