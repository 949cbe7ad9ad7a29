/*
 * Base callback for an action started from a Swing button: the button constructor disables the
 * button and swaps its label for a busy text, and each outcome handler restores both before
 * calling the subclass hooks. Success runs onSucess, then onFinish. A UserException goes only to
 * onExceptionToUser, while any other exception shows an error dialog and then runs onFinish.
 */
package com.selnolia.server.actions;

import com.selnolia.core.exception.UserException;
import com.selnolia.view2.components.JOExceptionDialog;

import javax.swing.JButton;

public abstract class ActionClientListener<T> {

	private String previousButtonText;
	private JButton button;

	public ActionClientListener() {

	}

	public ActionClientListener(JButton button) {

		this.button = button;

		button.setEnabled(false);

		previousButtonText = button.getText();

		button.setText("Processando...");

	}

	public void onSucessHandler(String msg, T object) {

		enabledButton();

		onSucess(msg, object);

		onFinish();

	}

	public void onExceptionHandler(java.lang.Exception e) {

		enabledButton();

			onExceptionHandler(e.getMessage(), e);

	}

	public void onExceptionHandler(String title, java.lang.Exception e) {
		
		enabledButton();

		if (e instanceof UserException) {

			onExceptionToUser(title, e);

		} else {

			JOExceptionDialog.show(e.getMessage(), e);

			onFinish();

		}
		
	}

	public abstract void onSucess(String message, T t);

	public abstract void onExceptionToUser(String msg, java.lang.Exception e);

	public abstract void onFinish();

	/**
	 * Does nothing after the no-argument constructor, because button then stays null.
	 */
	private void enabledButton() {

		System.out.println("ActionClientListener.enabledButton() " + previousButtonText);

		if (button != null) {

			button.setEnabled(true);

			button.setText(previousButtonText);

			button.updateUI();

		}

	}

}
