/*
 * Shows one checkout row for the discount. A "Descontos" button on the left hands discount editing
 * back to the AccountPaymentPanel given to the constructor. The center holds an empty label, and
 * the right shows the bold amount. The constructor calls initUI, which builds each child lazily
 * through its getter, so every field is set once construction ends.
 */
package com.selnolia.view2.tables.checkout;

import com.selnolia.core.utils.math.DoubleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TotalDiscountPanel extends JPanel {

	private JPanel pnDiscountSelected;
	private JLabel lbDiscountSelected;
	private JButton lblDiscountDes;
	private JLabel lbDiscount;
	private AccountPaymentPanel accountPaymentPanel;

	public TotalDiscountPanel(AccountPaymentPanel accountPayment) {
		this.accountPaymentPanel = accountPayment;
		initUI();
	}

	private void initUI() {
		setOpaque(false);
		setPreferredSize(new Dimension(10, 30));
		setLayout(new BorderLayout(0, 0));
		add(getLblDiscountDes(), BorderLayout.WEST);
		add(getPnDiscountSelect(), BorderLayout.CENTER);
		add(getlbDiscount(), BorderLayout.EAST);

	}

	/**
	 * Writes to lbDiscount directly, relying on initUI having built it. The amount is formatted by
	 * DoubleUtil and wrapped as "(-) " + text + " ", so 5 shows as "(-) " followed by
	 * DoubleUtil.toString(5).
	 */
	public void setValue(int value) {
		this.lbDiscount.setText("(-) " + DoubleUtil.toString(value) + " ");
	}

	private JButton getLblDiscountDes() {

		if (lblDiscountDes == null) {
			lblDiscountDes = new JButton("Descontos");
			lblDiscountDes.setFont(getFont().deriveFont(Font.PLAIN, 14));
			// No discount logic lives here. The click only delegates to the owning panel's
			// discountEdit.
			lblDiscountDes.addActionListener(e -> this.accountPaymentPanel.discountEdit());
		}

		return lblDiscountDes;
	}

	private JLabel getlbDiscount() {
		if (lbDiscount == null) {
			lbDiscount = new JLabel("R$ 0,00");
			lbDiscount.setFont(getFont().deriveFont(Font.BOLD, 14));
		}
		return lbDiscount;
	}

	private JLabel getLbDiscountSelected() {
		if (lbDiscountSelected == null) {
			lbDiscountSelected = new JLabel("");
		}
		return lbDiscountSelected;
	}

	private JPanel getPnDiscountSelect() {
		if (pnDiscountSelected == null) {
			pnDiscountSelected = new JPanel();
			pnDiscountSelected.setOpaque(false);
			pnDiscountSelected.setLayout(new BorderLayout());
			pnDiscountSelected.add(getLbDiscountSelected(), BorderLayout.CENTER);
		}
		return pnDiscountSelected;
	}

}
