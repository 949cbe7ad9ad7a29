/*
 * Lets the user type a manual discount on a numeric keyboard and confirm it either as an amount or
 * as a percentage of the order total given to the constructor. Each confirm button first records
 * which mode was chosen, then hides the enclosing window; the caller then reads isConfirm and, if
 * it is true, getValue, which turns the keyed number into an int according to that mode.
 */
package com.selnolia.view2.order;

import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOKeyboardNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DiscountManualView extends JPanel implements JOConfirmPanel.ConfirmBarListener {
	private JPanel pnConfirm;
	private JLabel lbTitulo;
	private JOKeyboardNumber txKeyboard;
	private JLabel lb;
	/**
	 * True only after one of the two confirm buttons was pressed; stays false when cancelled or
	 * when the window is closed another way.
	 */
	private boolean confirm;
	private JButton btnCancel;
	private JButton btnOkCurrent;
	private JButton btnOkPercent;
	private boolean percent = false;
	/**
	 * Order total that the percentage mode applies to.
	 */
	private int total;

	public DiscountManualView(int total) {
		this.total = total;
		setLayout(new BorderLayout(0, 0));
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getLbTitulo(), BorderLayout.NORTH);
		add(getPanel(), BorderLayout.CENTER);
		add(getLbImagem(), BorderLayout.WEST);
	}

	private JPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JPanel();
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
			flowLayout.setVgap(1);
			pnConfirm.setLayout(flowLayout);
			// Buttons appear right-aligned in this order: percentage, amount, cancel.
			pnConfirm.add(getBtnOkPercent());
			pnConfirm.add(getBtnOk());
			pnConfirm.add(getBtnCancel());
		}
		return pnConfirm;
	}

	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton("Cancelar");
			btnCancel.setPreferredSize(new Dimension(100, 35));
			btnCancel.addActionListener(e -> cancel());
		}
		return btnCancel;
	}

	private JButton getBtnOk() {
		if (btnOkCurrent == null) {
			btnOkCurrent = new JButton("Valor em R$");
			btnOkCurrent.setPreferredSize(new Dimension(100, 35));
			btnOkCurrent.addActionListener(e -> {
				// The mode is set before confirm so that a later getValue converts the keyed
				// number the way the user chose.
				percent = false;
				confirm();
			});
		}
		return btnOkCurrent;
	}
	

	private JButton getBtnOkPercent() {
		if (btnOkPercent == null) {
			btnOkPercent = new JButton("Valor em %");
			btnOkPercent.setPreferredSize(new Dimension(100, 35));
			btnOkPercent.addActionListener(e -> {
				percent = true;
				confirm();
			});
		}
		return btnOkPercent;
	}

	private JLabel getLbTitulo() {
		if (lbTitulo == null) {
			lbTitulo = new JLabel("Valor de desconto");
			lbTitulo.setBackground(Color.WHITE);
			lbTitulo.setOpaque(true);
		}
		return lbTitulo;
	}

	private JOKeyboardNumber getPanel() {
		if (txKeyboard == null) txKeyboard = new JOKeyboardNumber();
		return txKeyboard;
	}

	private JLabel getLbImagem() {
		if (lb == null) lb = new JLabel();
		return lb;
	}

	public int getValue() {
		
		// In percentage mode the fraction is applied to the total and the result truncated: total
		// 2500 and 10 keyed gives 2500 * 0.10 = 250; 2505 with 10 gives 250.5, which becomes 250.
		int value = 0;
		
		double valueKeyboard = txKeyboard.getValue();
		System.out.println("DiscountManualView.getValue() valueKeyboard "+ valueKeyboard+" total: " + total);
		
		if (percent) value = (int) (total*(valueKeyboard/100d));
		else value = DoubleUtil.toInt(valueKeyboard);
		
		System.out.println("DiscountManualView.getValue() "+ value+" total: " + total);
		
		return value;
	}

	@Override
	public void confirm() {
		confirm = true;
		// Hides the nearest focus-cycle-root ancestor, normally the window holding this panel, so
		// control returns to the code that showed it.
		getFocusCycleRootAncestor().setVisible(false);
	}

	@Override
	public void cancel() {
		confirm = false;
		getFocusCycleRootAncestor().setVisible(false);
	}

	public boolean isConfirm() {
		return confirm;
	}

	public boolean isPercent() {
		return percent;
	}

	public void setPercent(boolean percent) {
		this.percent = percent;
	}

}
