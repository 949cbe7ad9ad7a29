/*
 * Lets an operator cancel a TEF card transaction. The center area starts as a control-number form,
 * and confirming asks for a password and checks it against the configured cancel password. On a
 * match the center area switches to a processing panel while Cappta runs the cancellation. Cappta
 * responses either hide the enclosing window on approval or are shown on the processing panel, and
 * that panel's back action returns to the form.
 */
package com.selnolia.view2.tef;

import com.selnolia.application.Pdv;
import com.selnolia.integrations.cappta.Cappta;
import com.selnolia.integrations.cappta.CapptaListener;
import com.selnolia.integrations.cappta.CapptaResponse;
import com.selnolia.integrations.cappta.exception.CapptaInitializeException;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;

public class TefCancelView extends JPanel implements JOConfirmPanel.ConfirmBarListener, TefLoadingPanel.TefLoadingPanelListener {
	private Logger log = Logger.getLogger(getClass().getName());
	private JOConfirmPanel pnConfirm;
	private JPanel pnCenter;
	private JLabel lbTitulo;
	private JTextField textField;
	private TefLoadingPanel pnProcessingTef;
	private JPanel pnContext;

	/**
	 * Building the form here also creates textField, which confirm reads later.
	 */
	public TefCancelView() {
		initUI();
		changeContext(getPnCenter());
	}

	@Override
	public void confirm() {
		String password = JOMessageDialog.showInputDialog("Informe a senha para cancelamento:");
		// A null return from the dialog never equals the configured password, so dismissing the
		// prompt counts as a wrong password and nothing is sent.
		if (!Pdv.getInstance().getSettingsController().getTefCancelPassword().equals(password)) {
			JOMessageDialog.showMessage("Senha incorreta. Tente novamente");
			return;
		}
		// The processing panel is shown before the Cappta call so that the callback's messages
		// have a panel to appear on.
		changeContext(getPnProcessingTef());
		try {
			Cappta.getInstance().payCancel(textField.getText(), password, new CapptaListener() {

				@Override
				public void onMessage(CapptaResponse response) {

					// Approval hides the focus-cycle root, which is the window or dialog holding
					// this view, and ends the flow; any other response type is shown with its
					// message on the processing panel.
					if(response.getType() == CapptaResponse.Type.OPERATION_APPROVED) {
						getFocusCycleRootAncestor().setVisible(false);
					}else {
						getPnProcessingTef().setMessage(response.getMessage(), response.getType());
					}
					
				}
			});
		} catch (CapptaInitializeException e) {
			// Here the error is only logged, so the processing panel stays shown and backAction
			// can return to the form.
			log.error(e);
		}

	}

	@Override
	public void cancel() {
		getFocusCycleRootAncestor().setVisible(false);
	}

	private void initUI() {
		setPreferredSize(new Dimension(450, 300));
		setLayout(new BorderLayout());
		add(getLbTitulo(), BorderLayout.NORTH);
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getPnContext(), BorderLayout.CENTER);
	}

	/**
	 * The context panel holds one child at a time: the old one is removed before the new one is
	 * added, and updateUI refreshes the display.
	 */
	private void changeContext(JPanel pn) {
		getPnContext().removeAll();
		getPnContext().add(pn);
		getPnContext().updateUI();
	}

	private JPanel getPnContext() {
		if (pnContext == null) {
			pnContext = new JPanel(new BorderLayout());
			pnContext.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		}
		return pnContext;
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			// With a null layout, the label and field are placed by the absolute bounds set below.
			pnCenter = new JPanel(null);

			JLabel lblNmeroDeControle = new JLabel("Número de Controle:");
			lblNmeroDeControle.setHorizontalAlignment(SwingConstants.RIGHT);
			lblNmeroDeControle.setBounds(26, 38, 155, 37);
			pnCenter.add(lblNmeroDeControle);

			textField = new JTextField();
			textField.setBounds(193, 41, 146, 31);
			pnCenter.add(textField);
			textField.setColumns(10);

			ButtonGroup b = new ButtonGroup();
		}
		return pnCenter;
	}

	private JLabel getLbTitulo() {
		if (lbTitulo == null) {
			lbTitulo = new JLabel("Cancelamento de TEF");
			lbTitulo.setForeground(OpColor.ORANGE);
			lbTitulo.setFont(lbTitulo.getFont().deriveFont(16f));
			lbTitulo.setBackground(Color.WHITE);
			lbTitulo.setOpaque(true);
		}
		return lbTitulo;
	}

	private TefLoadingPanel getPnProcessingTef() {
		if (pnProcessingTef == null) {
			pnProcessingTef = new TefLoadingPanel(this);
		}
		return pnProcessingTef;
	}

	public JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.setBounds(0, 263, 547, 37);
		}
		return pnConfirm;
	}

	@Override
	public void backAction() {
		// This restores the same lazily built form, so the control number already typed is still
		// there.
		changeContext(getPnCenter());
		
	}

	@Override
	public void reconnectAction() {
	}
}
