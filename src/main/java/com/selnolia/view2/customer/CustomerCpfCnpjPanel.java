/*
 * Asks for an optional CPF or CNPJ and closes the window or dialog holding it when either button
 * on the confirm bar is pressed. The bar calls back through ConfirmBarListener. confirm refuses
 * non-empty text that passes neither ValidateInfosUtil check; otherwise it sets the confirmed
 * flag, and cancel clears that flag. After the container closes, the caller reads getValue, which
 * gives StringsUtil.getNumbers of the text only when confirmed and the text passes
 * StringsUtil.isValid, and null in every other case.
 */
package com.selnolia.view2.customer;

import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.ValidateInfosUtil;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class CustomerCpfCnpjPanel extends JPanel implements  JOConfirmPanel.ConfirmBarListener {

	private JOConfirmPanel pnConfirm;
	private JPanel pnCenter;
	private JLabel lbTitle;
	private JTextField txCpfCnpj;
	/**
	 * Stays false until a confirm passes validation, and cancel resets it, so getValue returns
	 * null after a cancel even when text was typed.
	 */
	private boolean confirmed = false;
	/**
	 * Create the panel.
	 */
	public CustomerCpfCnpjPanel() {
		setPreferredSize(new Dimension(400, 200));
		setLayout(new BorderLayout(0, 0));
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getLblDesejaInformaO(), BorderLayout.NORTH);
		add(getPnCenter(), BorderLayout.CENTER);
	
	}

	public String getValue() {
		// txCpfCnpj is built by the constructor through getPnCenter, so it is never null here.
		return confirmed && StringsUtil.isValid(txCpfCnpj.getText())  ? StringsUtil.getNumbers(txCpfCnpj.getText()) : null;
	}
	
	private JPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.setTextCancel("Não informar");
			pnConfirm.setTextConfirm("Confirmar CPF ou CNPJ");
			pnConfirm.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
		}
		return pnConfirm;
	}
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 20));
			TextFieldPanel textFieldPanel = new TextFieldPanel("CPF ou CNPJ",getTxCpfCnpj());
			textFieldPanel.setPreferredSize(new Dimension(300, 60));
			pnCenter.add(textFieldPanel);
		}
		return pnCenter;
	}
	private JLabel getLblDesejaInformaO() {
		if (lbTitle == null) {
			lbTitle = new JLabel("Deseja CPF ou CNPJ na nota?");
			lbTitle.setForeground(Color.WHITE);
			lbTitle.setBackground(OpColor.GREEN);
			lbTitle.setOpaque(true);
			lbTitle.setPreferredSize(new Dimension(0, 40));
			lbTitle.setHorizontalAlignment(SwingConstants.CENTER);
			lbTitle.setVerticalAlignment(SwingConstants.CENTER);
			lbTitle.setFont(lbTitle.getFont().deriveFont(18f));
		}
		return lbTitle;
	}
	private JTextField getTxCpfCnpj() {
		if (txCpfCnpj == null) {
			txCpfCnpj = new JOTextFieldNumber();
			txCpfCnpj.setFont(txCpfCnpj.getFont().deriveFont(18f));
		}
		return txCpfCnpj;
	}

	@Override
	public void confirm() {
		// Text that fails StringsUtil.isValid skips the CPF/CNPJ checks, so confirming it still
		// closes the panel; getValue then returns null for it through the same isValid test.
		if( StringsUtil.isValid(txCpfCnpj.getText()) && !( ValidateInfosUtil.isCPF(txCpfCnpj.getText()) || ValidateInfosUtil.isCNPJ(txCpfCnpj.getText()) )) {
			JOMessageDialog.showMessage("<html>CPF ou CNPJ inválido, por favor confira e tente novamente.<br/> Se não for informar deixe em branco ou clique em cancelar.</html>", JOptionPane.WARNING_MESSAGE);
			return;
		}
		confirmed = true;
		// The panel must sit inside a window or other focus cycle root when confirm or cancel
		// runs, because the ancestor is used without a null check.
		getFocusCycleRootAncestor().setVisible(false);
	}

	@Override
	public void cancel() {
		confirmed = false;
		getFocusCycleRootAncestor().setVisible(false);
	}
	
	

}
