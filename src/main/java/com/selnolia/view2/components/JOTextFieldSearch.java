/*
 * A search text field that calls a listener once typing pauses, and at once on Enter. Each key
 * release starts a TimerKeyReleased thread if none is running and marks it. The thread keeps
 * sleeping for time milliseconds until a whole interval passes with no new release, then clears
 * task and passes the text to textFieldSearch. When validadePreviousText is true, a text equal to
 * the last one searched, ignoring case, is not sent again. Typed keys are limited to letters,
 * digits, space and Enter.
 */
package com.selnolia.view2.components;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class JOTextFieldSearch extends JTextField {
	private TimerKeyReleased task;
	private JOTextFiedSearchListener listener;
	private long time;
	private String previousTextSearch = "";
	private int maxLength = 15;
	private boolean validadePreviousText = true;
	private int textMinLenght = 1;
	
	public JOTextFieldSearch(JOTextFiedSearchListener listener) {
		// Defaults are a 200 ms pause and a maxLength of 15.
		this(listener, 200l);
	}
	public JOTextFieldSearch(JOTextFiedSearchListener listener, long time) {
		this(listener, time, 15);
	}
	
	public JOTextFieldSearch(JOTextFiedSearchListener listener, long time, int maxLength) {
		super();
		this.listener = listener;
		this.time = time;
		this.maxLength = maxLength;
		initEvents();
	}

	public void setValidadeEqualsPreviousText(boolean b) {
		validadePreviousText = b;
	}
	
	public void setTextMinLenght(int value) {
		this.textMinLenght = value;
	}
	
	private void initEvents() {
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				// MAX LENGTH
				if(getText().length()>maxLength) {
					// The length is checked before the key is inserted, so with maxLength 15 a key
					// is dropped only once the text already has 16 characters.
					e.consume();
				}
				//APPEND ACCEPTED, LETTERS, NUMBERS, SPACES
				if(e.getKeyChar() != KeyEvent.VK_SPACE && e.getKeyChar()!= KeyEvent.VK_ENTER && !Character.isAlphabetic(e.getKeyChar())&& !Character.isDigit(e.getKeyChar())) {
					e.consume();
				}
			}
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.getKeyChar() == KeyEvent.VK_ENTER) {
					// Enter skips the pause and leaves the timer thread alone.
					listener.textFieldSearchEnterKeyPressed(getText());
					return;
				}
				if(task==null) {
					task =  new TimerKeyReleased(); 
					task.start();
				}
				task.keyReleased();
			}
		});
	}
	
	/**
	 * Espera o fim da digitação antes de disparar a busca.
	 */
	class TimerKeyReleased extends Thread{
		private boolean keyReleased = true;
		
		public TimerKeyReleased() {
		}
		
		public void run() {
			// Example with time 200 and key releases at 0 and 150 ms: the loop clears the flag and
			// sleeps until 200, finds the flag set again and sleeps until 400, then finds it clear
			// and fires.
			while(keyReleased) {
				keyReleased = false;
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
				}
			}
			// task is cleared before the search so the next release starts a new thread; the
			// listener runs on this thread, not on the Swing event thread.
			task = null;
			String text = getText();
			System.out.println("JOTextFieldSearch.TimerKeyReleased.run() "+text);
			if(validadePreviousText&&text.equalsIgnoreCase(previousTextSearch)) return;
			previousTextSearch = text;
			listener.textFieldSearch(text);
		}
		public void keyReleased() {
			keyReleased = true;
		}
	}
	
	public interface JOTextFiedSearchListener{
		void textFieldSearch(String text);
		void textFieldSearchEnterKeyPressed(String text);
	}
	
	public static void main(String[] args) {
		JPanel pn = new JPanel(new BorderLayout());
		
		pn.add(new JOTextFieldSearch(new JOTextFiedSearchListener() {
			@Override
			public void textFieldSearch(String text) {
			}

			@Override
			public void textFieldSearchEnterKeyPressed(String text) {
			}
		}));

		JOFrame.getInstance().show(pn);
	}
	
}
