/*
 * Shows a TEF status message and, for failure outcomes, a retry button at the bottom. setMessage
 * stores the response type and decides whether the button row is visible. A click then reports
 * either reconnectAction or backAction to the listener, depending on that stored type.
 */
package com.selnolia.view2.payment;

import com.selnolia.integrations.tef.TefResponse.Type;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TefLoadingPanel extends JPanel{
	private JPanel pnBackTef;
	private JButton btBackTef;
	private JLabel lbMessage;
	private Type type = null;
	private TefLoadingPanelListener listener;

	public TefLoadingPanel(TefLoadingPanelListener listener) {
		this.listener = listener;
		initUI();
		getBtVoltar().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The button row stays hidden until setMessage shows it, so type is already set on
				// any click. Error or timeout asks the listener to reconnect, and the remaining
				// visible case, a rejected operation, calls backAction.
				if(type.equals(Type.ERROR) || type.equals(Type.TIMEOUT_CALL_CAPPTA)) {
					listener.reconnectAction();
				}else {
					listener.backAction();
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
		getLbMessage().setText("<html>" + message + "</html>");
		// Only rejection, error and timeout show the retry row. Any other type, including an
		// approval, hides it again.
		getPnBack().setVisible(type.equals(Type.OPERATION_REJECTED) || type.equals(Type.ERROR) || type.equals(Type.TIMEOUT_CALL_CAPPTA));
	}

	private JLabel getLbMessage() {
		if (lbMessage == null) {
			lbMessage = new JLabel();
			lbMessage.setFont(getFont().deriveFont(Font.PLAIN, 24f));
			lbMessage.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return lbMessage;
	}

	private JButton getBtVoltar() {
		if (btBackTef == null) {
			btBackTef = new JButton("Tentar novamente");
			btBackTef.setFont(getFont().deriveFont(Font.PLAIN, 24f));
			btBackTef.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return btBackTef;
	}

	private JPanel getPnBack() {
		if (pnBackTef == null) {
			pnBackTef = new JPanel(new FlowLayout(FlowLayout.CENTER));
			pnBackTef.setBackground(Color.WHITE);
			pnBackTef.add(getBtVoltar());
			// Hidden at creation, so no click can happen before setMessage has stored a type.
			pnBackTef.setVisible(false);
		}
		return pnBackTef;
	}
	
	/**
	 * Callbacks for the retry button: backAction after a rejection, reconnectAction after an error
	 * or timeout.
	 */
	public interface TefLoadingPanelListener{
		public void backAction();
		
		public void reconnectAction();
	}

}
