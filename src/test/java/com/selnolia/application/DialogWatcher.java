package com.selnolia.application;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the program's message dialogs (JOptionPane based: JOMessageDialog) while a test runs:
 * records each message and presses the button with the given text, or the first button when no
 * text matches. Use in try-with-resources.
 */
public class DialogWatcher implements AutoCloseable {

	private final List<String> messages = new CopyOnWriteArrayList<>();
	private final String[] answers;
	private volatile boolean running = true;

	public DialogWatcher(String... answers) {
		this.answers = answers;
		Thread thread = new Thread(this::watch, "dialog-watcher");
		thread.setDaemon(true);
		thread.start();
	}

	private void watch() {
		while (running) {
			try {
				SwingUtilities.invokeAndWait(() -> {
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()) {
							JOptionPane pane = PdvTestSupport.find((JDialog) window, JOptionPane.class);
							if (pane != null) {
								messages.add(String.valueOf(pane.getMessage()));
								press(PdvTestSupport.findAll(pane, AbstractButton.class));
							}
						}
					}
				});
				Thread.sleep(100);
			} catch (Exception ex) {
				return;
			}
		}
	}

	private void press(List<AbstractButton> buttons) {
		for (String answer : answers) {
			for (AbstractButton button : buttons) {
				if (answer.equals(button.getText())) {
					button.doClick();
					return;
				}
			}
		}
		if (!buttons.isEmpty()) {
			buttons.get(0).doClick();
		}
	}

	/**
	 * The messages of the dialogs answered so far, in order.
	 */
	public List<String> messages() {
		return messages;
	}

	@Override
	public void close() {
		running = false;
	}
}
