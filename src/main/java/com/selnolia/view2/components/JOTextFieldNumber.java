/*
 * A right-aligned text field that filters typed characters to digits and one comma, used as the
 * decimal separator. It can be told to refuse the comma entirely, and it allows at most three
 * digits after the comma. Gaining focus selects the whole text. getValue reads the text as a
 * double after turning the comma into a dot and returns 0 when it cannot be parsed; getValueInt
 * parses the raw text as an int, so any text with a comma gives 0.
 */
package com.selnolia.view2.components;

import com.selnolia.core.utils.math.DoubleUtil;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * TEXT FIELD PARA NUMEROS.
 */
public class JOTextFieldNumber extends JTextField{

	private boolean onlyIntegers;

	public JOTextFieldNumber() {
		super();
		// The listener fields are assigned by their initializers before this constructor body
		// runs, so they are non-null here.
		addKeyListener(keyListener);
		addFocusListener(focusListener);
		setHorizontalAlignment(JTextField.RIGHT);
	}
	
	private FocusListener focusListener = new FocusAdapter() {
		public void focusGained(FocusEvent arg0) {
			// Deferred to a later event, so the selection is applied after the current focus event
			// is handled.
			SwingUtilities.invokeLater(()->{
				setCaretPosition(getText().length());
				selectAll();
			});
		}
	};
	
	/**
	 * Keylistenener, apenas números.
	 */
	private KeyListener keyListener = new KeyAdapter() {
		@Override
		public void keyTyped(KeyEvent e) {
			char c = e.getKeyChar();
			// Backspace and delete are let through before any filtering.
			if((c == KeyEvent.VK_BACK_SPACE) ||(c == KeyEvent.VK_DELETE)){
				return;
			}
			if(!Character.isDigit(c)&& c!=',') {
				e.consume();
			}else {
				/**
				 * Not use ,
				 */
				if( onlyIntegers && c==',') {
					e.consume();
					return;
				}
				String text = getText();
				int indexVirgula = text.indexOf(",");
				if(indexVirgula>-1) {
					/**
					 * Não permitir mais de uma virgula
					 */
					if(c==',') {
						e.consume();
						return;
					}
					// The substring includes the comma, so a length above 3 means three decimals
					// are already typed. For "12,345", indexVirgula is 2 and ",345" has length 4:
					// a digit typed with the caret at 6 is dropped, while one typed with the caret
					// at 1 still extends the integer part.
					String textAfterVirgula = text.substring(indexVirgula, text.length());
					/**
					 * Permite até 3 casas decimais
					 */
					if(textAfterVirgula.length()>3) {
						/**
						 * A não ser que esteja com algo selecionado
						 */
						if(getSelectedText()==null) {
							/**
							 * Apenas se o cursor estiver depois da virgula
							 */
							if(getCaretPosition()>indexVirgula) {
								
								e.consume();
								return;
							}
						}
						
					}
				}
			}
		}
	};
	
	
	public double getValue() {
		String text = getText();
		try {
			// "1,5" becomes "1.5" and parses to 1.5; empty or non-numeric text ends in the catch
			// and gives 0.
			if(text.indexOf(",")>=0) {
				text = text.replace(",",".");
			}
			return Double.parseDouble(text);
		}catch(Exception e) {
			return 0d;
		}
	}
	
	public int getValueInt() {
		String text = getText();
		try {
			return Integer.parseInt(text);
		}catch(Exception e) {
			return 0;
		}
	}

	
	public String getValueString() {
		return getText();
	}
	
	public void setValue(double value) {
		setText(DoubleUtil.toString(value, "0.00"));
	}
	
	public void setValue(int value) {
		setText(String.valueOf(value));
	}
	
	/**
	 * Apenas inteiros, bloqueando a digitação da virgula
	 * @param onlyIntegers
	 */
	public void setAcceptOnlyIntegers(boolean onlyIntegers) {
		this.onlyIntegers = onlyIntegers;
	}
	
}
