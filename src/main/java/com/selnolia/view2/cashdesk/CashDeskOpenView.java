/*
 * Form for opening the cash desk, where the operator keys an opening amount on a numeric keypad.
 * Pressing confirm or cancel hides the window holding the panel and stores which button was
 * pressed. After the form is hidden, a caller can read isConfirm to know which button was pressed
 * and getValue for the amount.
 */
package com.selnolia.view2.cashdesk;

import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JOKeyboardNumber;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CashDeskOpenView extends JPanel implements JOConfirmPanel.ConfirmBarListener {
	private JPanel pnConfirm;
	private JLabel lbTitulo;
	private JOKeyboardNumber keyBoard;
	private JLabel lb;
	/**
	 * True only after confirm; false at construction and after cancel.
	 */
	private boolean confirm;
	/**
	 * Create the panel.
	 */
	public CashDeskOpenView() {
		setLayout(new BorderLayout(0, 0));
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getLbTitulo(), BorderLayout.NORTH);
		add(getPanel(), BorderLayout.CENTER);
		add(getLbImagem(), BorderLayout.WEST);

	}

	private JPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
		}
		return pnConfirm;
	}
	private JLabel getLbTitulo() {
		if (lbTitulo == null) {
			lbTitulo = new JLabel("Abertura de caixa"+" ");
			lbTitulo.setBackground(Color.WHITE);
			lbTitulo.setOpaque(true);

		}
		return lbTitulo;
	}
	private JOKeyboardNumber getPanel() {
		if (keyBoard == null) {
			keyBoard = new JOKeyboardNumber();
		}
		return keyBoard;
	}
	private JLabel getLbImagem() {
		if (lb == null) {
			lb = new JLabel();
		}
		return lb;
	}
	@Override
	public void confirm() {
		// The flag is set before the window is hidden, so code that resumes once the window closes
		// already sees the result.
		confirm = true;
		getFocusCycleRootAncestor().setVisible(false);
	}
	@Override
	public void cancel() {
		confirm = false;
		getFocusCycleRootAncestor().setVisible(false);
	}
	public static void main(String[] args) {
		JODialog.getInstance().show(new CashDeskOpenView());
	}
	/**
	 * Reads the keypad directly. keyBoard is created by the constructor, so this works at any time
	 * after construction.
	 */
	public double getValue() {
		return keyBoard.getValue();
	}
	public boolean isConfirm() {
		return confirm;
	}
	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}
}
