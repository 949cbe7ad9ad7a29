/*
 * Shows the answer to an iFood cancellation request for one order number. An accepted request is
 * shown on a tinted green background, a refused one on bright red with white text. The constructor
 * builds the layout before setResult, because setResult writes to the pnCenter field directly. The
 * Cancel button is hidden, so the user closes the panel through confirm, which sets the flag and
 * hides the enclosing window.
 */
package com.selnolia.view2.orderlist.cancel;

import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class IFoodCancellationResponsePanel extends JPanel implements JOConfirmPanel.ConfirmBarListener {

	private JOConfirmPanel pnConfirm;
	private JPanel pnCenter;
	private boolean confirm;
	private JPanel pnTitle;
	private JLabel lbLogo;
	private JLabel lblEssaUma;

	public IFoodCancellationResponsePanel(boolean cancellAccept, int orderNumber) {
		initUI();
		setResult(cancellAccept, orderNumber);
	}

	/**
	 * Example: setResult(true, 1234) shows the centered text "O cancelamento do pedido 1234 FOI
	 * aceito pelo iFood...", with 1234 in bold, on a green whose alpha is 100 out of 255.
	 */
	public void setResult(boolean cancellAccept, int orderNumber) {
		if (cancellAccept) {
			pnCenter.setBackground(new Color(0, 255, 0, 100));
			getLblEssaUma()
					.setText("<html><center>O cancelamento do pedido <b>" + orderNumber + "</b>" + " FOI aceito pelo iFood"
							+ ", seu pedido será cancelado no PDV também.</center></html>");
		} else {
			// The refused branch also switches the label text to white so it stands out against
			// the red background.
			pnCenter.setBackground(Color.RED.brighter());
			getLblEssaUma().setForeground(Color.WHITE);
			getLblEssaUma()
					.setText("<html>O cancelamento do pedido "
							+orderNumber + " <b>NÃO</b> foi aceito pelo iFood." 
							+" Dessa forma, seu pedido não pode ser cancelado no PDV.<br/> Qualquer dúvida entre em"
							+" contato com o iFood.</html>");
		}
	}

	private void initUI() {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));
		setPreferredSize(new Dimension(500, 300));
		add(getPnTitle(), "North");
		add(getPnConfirm(), "South");
		add(getPnCenter(), "Center");
	}

	private JPanel getPnTitle() {
		if (pnTitle == null) {
			pnTitle = new JPanel(new BorderLayout());
			pnTitle.setBackground(OpColor.BLUE);
			pnTitle.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, OpColor.GREEN));
			pnTitle.setPreferredSize(new Dimension(0, 30));
			pnTitle.add(getLbLogo(), BorderLayout.CENTER);
		}
		return pnTitle;
	}

	private JLabel getLbLogo() {
		if (lbLogo == null) {
			lbLogo = new JLabel();
			lbLogo.setHorizontalAlignment(SwingConstants.CENTER);
			lbLogo.setVerticalAlignment(SwingConstants.CENTER);
			lbLogo.setText("Requisição de cancelamento");
			lbLogo.setForeground(Color.WHITE);
			lbLogo.setFont(lbLogo.getFont().deriveFont(Font.PLAIN, 20f));
		}
		return lbLogo;
	}

	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			// Hides Cancel so the only button left calls confirm; cancel still exists to satisfy
			// ConfirmBarListener.
			pnConfirm.getBtnCancel().setVisible(false);
		}
		return pnConfirm;
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel(new BorderLayout());
			pnCenter.setBackground(Color.WHITE);
			pnCenter.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			pnCenter.add(getLblEssaUma());
		}
		return pnCenter;
	}

	/**
	 * No validation is needed because this panel only acknowledges a result, so confirm always
	 * sets the flag to true and hides the window.
	 */
	public void confirm() {
		confirm = true;
		getFocusCycleRootAncestor().setVisible(false);
	}

	public void cancel() {
		confirm = false;
		getFocusCycleRootAncestor().setVisible(false);
	}

	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	private JLabel getLblEssaUma() {
		if (lblEssaUma == null) {
			lblEssaUma = new JLabel("");
			lblEssaUma.setHorizontalAlignment(SwingConstants.CENTER);
			// Keeps the default font family and style and changes only the size to 16 points.
			lblEssaUma.setFont(lblEssaUma.getFont().deriveFont(16f));
		}
		return lblEssaUma;
	}

	class iFoodMotive {
		String obs, code;

		public iFoodMotive(String code, String obs) {
			this.code = code;
			this.obs = obs;
		}

		public String toString() {
			return code + " - " + obs;
		}
	}
}
