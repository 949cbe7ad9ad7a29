/*
 * Shows one checkout row for the service charge: a plain description label on the left, then a
 * charge/no-charge combo and the bold amount on the right. Changing the combo reports to the
 * owning AccountPaymentPanel whether service tax is enabled, with index 0 meaning enabled. The
 * constructor calls initUI, which builds the children lazily through their getters. After that,
 * setDescription and setValue write the label fields directly.
 */
package com.selnolia.view2.tables.checkout;

import com.selnolia.core.utils.math.DoubleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TotalServicePanel extends JPanel {

	private JLabel lbDesc;
	private JLabel lbTotalProducts;
	private JComboBox<String> cbWithService;
	private AccountPaymentPanel accountPayment;
	private JPanel pnOptions;
	public TotalServicePanel(AccountPaymentPanel accountPayment) {
		this.accountPayment = accountPayment;
		initUI();
	}

	/**
	 * The colour goes to both labels rather than to the panel itself. Calling through the getters
	 * creates a label if it does not exist yet.
	 */
	@Override
	public void setForeground(Color fg) {
		getLblNewLabel().setForeground(fg);
		getLbTotalProducts().setForeground(fg);
	}
	
	public void setDescription(String description) {
		this.lbDesc.setText(description);
	}

	/**
	 * Same format as the discount row but prefixed "(+)". The int is passed through DoubleUtil
	 * before display.
	 */
	public void setValue(int value) {
		this.lbTotalProducts.setText("(+) " + DoubleUtil.toString(value) + " ");
	}

	private void initUI() {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));
		
		setPreferredSize(new Dimension(10, 30));
		
		// The combo and amount share one sub-panel in EAST, so they stay together at the right
		// edge while the description takes WEST.
		add(getPnOptions(), BorderLayout.EAST);
		add(getLblNewLabel(), BorderLayout.WEST);

	}

	private JLabel getLblNewLabel() {
		if (lbDesc == null) {
			lbDesc = new JLabel("");
			lbDesc.setFont(getFont().deriveFont(Font.PLAIN, 14));
		}
		return lbDesc;
	}

	private JPanel getPnOptions() {
		if (pnOptions == null) {
			pnOptions = new JPanel(new BorderLayout());
			pnOptions.setOpaque(false);
			pnOptions.add(getLbTotalProducts(), BorderLayout.EAST);
			pnOptions.add(getCbWithService(), BorderLayout.WEST);
		}
		return pnOptions;
	}

	private JLabel getLbTotalProducts() {
		if (lbTotalProducts == null) {
			lbTotalProducts = new JLabel("+ R$ 100,00");
			lbTotalProducts.setFont(getFont().deriveFont(Font.BOLD, 14));
		}
		return lbTotalProducts;
	}

	private JComboBox<String> getCbWithService() {
		if (cbWithService == null) {
			cbWithService = new JComboBox<>(new String[] { "Cobrar ", "Não cobrar" });
			// An ItemListener fires once for the deselected entry and once for the selected one,
			// and both events read the new index. Switching to "Não cobrar" therefore calls
			// setServiceTaxEnabled(false) twice.
			cbWithService.addItemListener(i -> accountPayment.setServiceTaxEnabled(cbWithService.getSelectedIndex() == 0));
		}
		return cbWithService;
	}

}
