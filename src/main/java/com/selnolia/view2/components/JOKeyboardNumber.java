/*
 * A numeric on-screen keypad that edits a text field placed above a 4 by 3 grid of keys. All
 * twelve keys and the delete button share one listener, and it changes the field's text. getValue
 * and setValue pass the number straight to and from the field. Each child component is created
 * once by a lazy getter, so layout code and the listener always work on the same instances.
 */
package com.selnolia.view2.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * <em><strong> Componente que permite a digitação de números através de um teclado virtual.
 * </strong></em>
 */
public class JOKeyboardNumber extends JPanel {

	private JOTextFieldNumber txtTxvalue;
	private JPanel pnNumbers;
	private JButton btnDelete;
	private JPanel panel;

	public JOKeyboardNumber() {
		initUI();
		initKeyboard();

	}

	/**
	 * One listener serves every key, and the action command picks the branch. Delete with no
	 * selection drops the last character, so "12,5" becomes "12,". With a selection, delete
	 * removes only the selected range. The "," and ",00" keys do nothing once the text already
	 * holds a comma. Any other key replaces the whole text when something is selected, and
	 * otherwise appends, so "12" followed by ",00" gives "12,00".
	 */
	private ActionListener acListTeclado = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equalsIgnoreCase("delete")) {
				// The length check keeps substring from running on empty text, so delete on an
				// empty field does nothing.
				if (getTxtTxvalue().getText().length() > 0 && getTxtTxvalue().getSelectedText() == null)
					getTxtTxvalue().setText(getTxtTxvalue().getText().substring(0, getTxtTxvalue().getText().length() - 1));
				else if ((getTxtTxvalue().getSelectedText() != null)) {
					String text = getTxtTxvalue().getText();
					String newText = text.substring(0, getTxtTxvalue().getSelectionStart()) + text.substring(getTxtTxvalue().getSelectionEnd());
					getTxtTxvalue().setText(newText);
				}
			} else if ((e.getActionCommand().equalsIgnoreCase(",") || e.getActionCommand().equalsIgnoreCase(",00")) && getTxtTxvalue().getText().indexOf(",") > -1) {
				// o valor já possui separador decimal
			} else
				if ((getTxtTxvalue().getSelectedText() != null))
					getTxtTxvalue().setText(e.getActionCommand());
				else
					getTxtTxvalue().setText(getTxtTxvalue().getText()+e.getActionCommand());
			;
		}
	};

	/**
	 * <em><strong> Metodo que devolve o valor digitado pelo atendente. </strong></em>
	 * 
	 * @return Valor digitado pelo atendente.
	 */
	public double getValue() {
		// The conversion of the typed text into a double is done by the field's own getValue.
		return getTxtTxvalue().getValue();
	}

	private void initUI() {
		setLayout(new BorderLayout(0, 0));

		setPreferredSize(new Dimension(250, 300));
		setLayout(new BorderLayout(0, 0));
		add(getPnNumbers(), BorderLayout.CENTER);
		add(getPnNorth(), BorderLayout.NORTH);

	}

	/**
	 * Keys are added in reading order, and the 4-row, 3-column GridLayout fills them row by row: 7
	 * 8 9, 4 5 6, 1 2 3, then ",", "0", ",00". Delete sits in the north panel instead and is only
	 * wired here.
	 */
	private void initKeyboard() {
		addNumero("7", "7", acListTeclado);
		addNumero("8", "8", acListTeclado);
		addNumero("9", "9", acListTeclado);

		addNumero("4", "4", acListTeclado);
		addNumero("5", "5", acListTeclado);
		addNumero("6", "6", acListTeclado);

		addNumero("1", "1", acListTeclado);
		addNumero("2", "2", acListTeclado);
		addNumero("3", "3", acListTeclado);

		addNumero(",", ",", acListTeclado);
		addNumero("0", "0", acListTeclado);
		addNumero(",00", ",00", acListTeclado);

		getBtnDelete().addActionListener(acListTeclado);
	}

	/**
	 * The text is the button label. The value becomes the action command that the shared listener
	 * compares.
	 */
	private void addNumero(String text, String value, ActionListener acList) {
		JButton bt = new JButton(text);
		bt.setActionCommand(value);
		bt.addActionListener(acList);
		getPnNumbers().add(bt);
	}

	private JOTextFieldNumber getTxtTxvalue() {
		if (txtTxvalue == null) {
			txtTxvalue = new JOTextFieldNumber();
			txtTxvalue.setFont(txtTxvalue.getFont().deriveFont(20f));
			txtTxvalue.setPreferredSize(new Dimension(10, 40));
			txtTxvalue.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return txtTxvalue;
	}

	private JPanel getPnNumbers() {
		if (pnNumbers == null) {
			pnNumbers = new JPanel();
			pnNumbers.setPreferredSize(new Dimension(10, 160));
			// Four rows of three cells hold exactly the twelve keys added by initKeyboard.
			pnNumbers.setLayout(new GridLayout(4, 3, 0, 0));
		}
		return pnNumbers;
	}

	private JButton getBtnDelete() {
		if (btnDelete == null) {
			btnDelete = new JButton("<<");
			// The listener matches this "delete" command without regard to case, not the "<<"
			// label.
			btnDelete.setActionCommand("delete");
		}
		return btnDelete;
	}



	/**
	 * The text field takes the centre of the north panel and the delete button sits on its east
	 * side.
	 */
	private JPanel getPnNorth() {
		if (panel == null) {
			panel = new JPanel();
			panel.setPreferredSize(new Dimension(10, 50));
			panel.setLayout(new BorderLayout(0, 1));
			panel.add(getTxtTxvalue());
			panel.add(getBtnDelete(), BorderLayout.EAST);
		}
		return panel;
	}

	public static void main(String[] args) {
		JODialog.getInstance().show(new JOKeyboardNumber());
	}

	/**
	 * Passes the value to the field, which sets the displayed text.
	 */
	public void setValue(double value) {
		getTxtTxvalue().setValue(value);
	}
}
