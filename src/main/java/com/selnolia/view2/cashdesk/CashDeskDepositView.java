/*
 * Records a cash deposit, sent as a credit entry, from an amount typed on a numeric keypad and an
 * optional note. The constructor builds every component through lazy getters, so all fields are
 * set before the confirm bar can call back into confirm() or cancel(). confirm() sends the entry
 * to the cash desk controller. On success it hides the enclosing window and shows a notification.
 * On failure it re-enables the buttons and shows the error message.
 */
package com.selnolia.view2.cashdesk;

import com.selnolia.application.Pdv;
import com.selnolia.core.cashdesk.EntryType;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JOFrame;
import com.selnolia.view2.components.JOKeyboardNumber;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JONotificationFull;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class CashDeskDepositView extends JPanel implements JOConfirmPanel.ConfirmBarListener{
	private JOConfirmPanel pnConfirm;
	private JLabel lbTitulo;
	private JOKeyboardNumber txKeyboard;
	private JLabel lb;
	private JPanel pnCenter;
	private JTextArea txObs;
	private JPanel pnRight;
	
	/**
	 * Create the panel.
	 */
	public CashDeskDepositView() {
		// Multiplying by 1 leaves the preferred size at 500x350.
		setPreferredSize(new Dimension(500*1, 350*1));
		setLayout(new BorderLayout(0, 0));
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getLbTitulo(), BorderLayout.NORTH);
		add(getPnCenter(), BorderLayout.CENTER);
		add(getLbImagem(), BorderLayout.WEST);

	}

	/**
	 * The confirm bar gets this panel as its listener, so its buttons call confirm() and cancel()
	 * below.
	 */
	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
		}
		return pnConfirm;
	}
	private JLabel getLbTitulo() {
		if (lbTitulo == null) {
			// A trailing space is appended to the title text.
			lbTitulo = new JLabel("Depósito avulso (Suprimento)"+" ");
			lbTitulo.setBackground(Color.WHITE);
			lbTitulo.setOpaque(true);

		}
		return lbTitulo;
	}
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel(new BorderLayout());
			pnCenter.add(getPanel(), BorderLayout.WEST);
			pnCenter.add(getPnRight(), BorderLayout.CENTER);
		}
		return pnCenter;
	}
	private JPanel getPnRight() {
		if (pnRight == null) {
			pnRight = new JPanel();
			pnRight.setLayout(new BorderLayout());
			pnRight.add(new JLabel("Observação"), BorderLayout.NORTH);
			pnRight.add(getTextArea(),BorderLayout.CENTER);
		}
		return pnRight;
	}
	private JTextArea getTextArea() {
		if (txObs == null) {
			txObs = new JTextArea();
			txObs.setWrapStyleWord(true);
			txObs.setLineWrap(true);
		}
		return txObs;
	}
	/**
	 * Keypad that holds the amount; confirm() reads its value directly from the field.
	 */
	private JOKeyboardNumber getPanel() {
		if (txKeyboard == null) {
			txKeyboard = new JOKeyboardNumber();
		}
		return txKeyboard;
	}
	private JLabel getLbImagem() {
		if (lb == null) {
			lb = new JLabel();
		}
		return lb;
	}
	@Override
	public void confirm() {
		// Both buttons are disabled before the request so the entry cannot be sent twice; the error
		// callbacks re-enable them.
		getPnConfirm().setEnabledConfirm(false);
		getPnConfirm().setEnabledCancel(false);
		// The keypad value is converted with DoubleUtil.toInt before sending. The reason argument
		// is null because deposits carry no withdrawal reason.
		Pdv.getInstance().getCashDeskController().createUserEntry(EntryType.CREDIT, DoubleUtil.toInt(txKeyboard.getValue()), txObs.getText(),null, new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void t) {
				// The focus cycle root ancestor is the window holding this panel, so hiding it
				// closes the dialog after a successful save.
				getFocusCycleRootAncestor().setVisible(false);
				new JONotificationFull().show(JOFrame.getInstance().getRootPane(), message, 1000l, e->{});
			}

			@Override
			public void onFinish() {
				// onFinish restores both buttons that confirm() disabled before the request.
				getPnConfirm().setEnabledConfirm(true);
				getPnConfirm().setEnabledCancel(true);
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				getPnConfirm().setEnabledConfirm(true);
				getPnConfirm().setEnabledCancel(true);
				JOMessageDialog.showMessage(e.getMessage());
			}
		});

	}

	@Override
	public void cancel() {
		// Closes the enclosing window without sending anything.
		getFocusCycleRootAncestor().setVisible(false);
	}
	public static void main(String[] args) {
		JODialog.getInstance().show(new CashDeskOpenView());
	}
}
