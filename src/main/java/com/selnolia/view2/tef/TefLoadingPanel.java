/*
 * Shows the progress or result text of a card terminal operation and, for failed outcomes, a
 * single retry button whose effect depends on the last result. setMessage records the response
 * type, sets the label text and decides whether the button row is visible. The button handler
 * reads that stored type and calls either reconnectAction or backAction on the listener given at
 * construction. The button row starts hidden, so nothing can be pressed before the first
 * setMessage call.
 */
package com.selnolia.view2.tef;

import com.selnolia.integrations.cappta.CapptaResponse;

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

public class TefLoadingPanel extends JPanel {
	private JPanel pnBackTef;
	private JButton btBackTef;
	private JLabel lbMessage;
	/**
	 * Last response type passed to setMessage; the button handler uses it to choose between
	 * reconnecting and going back.
	 */
	private CapptaResponse.Type type = null;
	private TefLoadingPanelListener listener;

	public interface TefLoadingPanelListener {
		void backAction();
		void reconnectAction();
	}

	public TefLoadingPanel(TefLoadingPanelListener listener) {
		this.listener = listener;
		initUI();
		getBtVoltar().addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Errors and timeouts ask for a reconnection; any other result goes back to the form
				if(type.equals(CapptaResponse.Type.ERROR)||type.equals(CapptaResponse.Type.TIMEOUT_CALL_CAPPTA)) {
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

	public void setMessage(String message, CapptaResponse.Type type) {
		this.type = type;
		// Wrapping the text in html lets the label break long messages over several lines.
		getLbMessage().setText(new StringBuilder().append("<html>").append(message).append("</html>").toString());
		
		// The retry row appears only for rejection, error or timeout. For example,
		// OPERATION_APPROVED or any other type hides it again.
		boolean matchVisibility = type.equals(CapptaResponse.Type.OPERATION_REJECTED)
				|| type.equals(CapptaResponse.Type.ERROR)|| type.equals(CapptaResponse.Type.TIMEOUT_CALL_CAPPTA);
		
		getPnBack().setVisible(matchVisibility);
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
			// Hidden until setMessage reports a failure, so the handler never runs while type is
			// still null.
			pnBackTef.setVisible(false);
		}
		return pnBackTef;
	}
}
