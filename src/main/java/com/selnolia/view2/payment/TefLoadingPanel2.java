/*
 * Swing panel that shows a TEF payment status message in large centred text, with one button below
 * it. setMessage stores the response type and updates the label and the button's text and
 * visibility. The button's click handler reads that stored type to choose which listener callback
 * to run. Each component is built lazily by its getter on first call. The handler expects
 * setMessage to have run first, since type starts as null.
 */
package com.selnolia.view2.payment;

import com.selnolia.integrations.tef.TefResponse.Type;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TefLoadingPanel2 extends JPanel {
	private JPanel pnBackTef;
	private JButton btBackTef;
	private JLabel lbMessage;
	private Type type = null;
	private TefLoadingPanelListener listener;
	private JPanel pnBackTefCenter;
	private JPanel pnBackTefLeft;
	private JButton btCancel;

	public TefLoadingPanel2(TefLoadingPanelListener listener) {
		this.listener = listener;
		initUI();
		getBtVoltar().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The same three types as in setMessage pick the callback. A rejected, errored or
				// user-cancelled result means the button reads "Tentar Novamente" and starts over
				// with resetPayments. Any other type leaves it as "Cancelar" and calls abort.
				boolean showVoltar = type.equals(Type.OPERATION_REJECTED) || type.equals(Type.ERROR) || type.equals(Type.OPERATION_CANCEL_BY_USER);
				if (showVoltar) {
					listener.resetPayments();
				} else {
					listener.abort();
				}
			}
		});
	}

	private void initUI() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		add(getLbMessage(), BorderLayout.CENTER);
		add(getPnBack(), BorderLayout.SOUTH);
	}

	public void setMessage(String message, Type type) {
		this.type = type;
		// The html wrapper lets the label break a long message across several lines instead of
		// clipping it.
		getLbMessage().setText("<html>" + message + "</html>");
		boolean showVoltar = type.equals(Type.OPERATION_REJECTED) || type.equals(Type.ERROR) || type.equals(Type.OPERATION_CANCEL_BY_USER);
		if(showVoltar) {
			// The text is only ever changed here and never set back to "Cancelar". After one
			// retryable message, the button keeps the retry label for the rest of this panel's
			// life.
			getBtVoltar().setText("Tentar Novamente");
		}
		
		if (getBtVoltar().isVisible()) {
			// Approval is detected by type and also by the message text, so a message containing
			// "APROVADA" or "TRANSACAO AUTORIZADA" hides the button even when its type is not an
			// approved one, unless its type is a rejection, error or cancel by user. Once hidden,
			// the isVisible guard keeps it hidden for every later message.
			getBtVoltar().setVisible(showVoltar || (!type.equals(Type.OPERATION_APPROVED) && !message.contains("APROVADA") && !message.contains("TRANSACAO AUTORIZADA") && !type.equals(Type.OPERATION_APPROVED_REMOVE_CARD)));
		}
	}

	private JLabel getLbMessage() {
		if (lbMessage == null) {
			lbMessage = new JLabel();
			// The label font is derived from the panel's own font at 24 points, plain style.
			lbMessage.setFont(getFont().deriveFont(Font.PLAIN, 24f));
			lbMessage.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return lbMessage;
	}

	private JButton getBtVoltar() {
		if (btBackTef == null) {
			btBackTef = new JButton("Cancelar");
			btBackTef.setFont(btBackTef.getFont().deriveFont(Font.PLAIN, 20f));
			btBackTef.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return btBackTef;
	}

	private JPanel getPnBackCenter() {
		if (pnBackTefCenter  == null) {
			pnBackTefCenter  = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			pnBackTefCenter .setBackground(Color.WHITE);
			pnBackTefCenter.add(getBtVoltar());
		}
		return pnBackTefCenter ;
	}

	private JPanel getPnBackLeft() {
		if (pnBackTefLeft == null) {
			pnBackTefLeft = new JPanel(new FlowLayout(FlowLayout.CENTER));
			pnBackTefLeft.setBackground(Color.WHITE);
			pnBackTefLeft.setPreferredSize(new Dimension(120, 0));
			
		}
		return pnBackTefLeft;
	}

	private JPanel getPnBack() {
		if (pnBackTef == null) {
			pnBackTef = new JPanel(new BorderLayout());
			pnBackTef.setBackground(Color.WHITE);
			pnBackTef.add(getPnBackCenter(), BorderLayout.CENTER);
		}
		return pnBackTef;
	}

	/**
	 * Implemented by the panel's owner; the button is the only caller of either method.
	 */
	public interface TefLoadingPanelListener {
		
		public void abort();
		public void resetPayments();
	}

}
