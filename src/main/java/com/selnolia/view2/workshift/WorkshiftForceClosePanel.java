/*
 * Builds a panel that, as soon as it is constructed, force-closes the open work shift of the
 * logged-in user. It warns the user in a dialog, puts the configured closing hour in the blue
 * title bar, and shows a loading state over the center area. It then calls the shift controller
 * asynchronously. The listener hides the loading state on every outcome, hides the enclosing
 * window on success and shows the error message on failure.
 */
package com.selnolia.view2.workshift;

import com.selnolia.application.Pdv;
import com.selnolia.core.deliveryservices.DeliveryBudgetResponseDTO;
import com.selnolia.core.deliveryservices.DeliveryRequestDTO;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOLoadingPanel;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

//FORCAR FECHAMENTO DO TURNO
public class WorkshiftForceClosePanel extends JPanel {

	private JPanel pnTitle;
	private JLabel lbTitle;
	private JOConfirmPanel pnConfirm;
	private JPanel pnCenter;
	private JLabel label;
	private JLabel lblInformaesDeEntrega;
	private boolean confirm;
	
	private JOLoadingPanel pnLoadingPanel;

	private DeliveryBudgetResponseDTO dto;
	private DeliveryRequestDTO value;

	/**
	 * initUI runs first so the label and loading panel that showEntity updates are the instances
	 * already added to this panel.
	 */
	public WorkshiftForceClosePanel() {
		initUI();	
		showEntity();
	}

	public void showEntity() {
		// The configured hour appears in both the warning dialog and the title label.
		int hour = Pdv.getInstance().getSettingsController().getWorkshiftForceCloseAtHourValue();
		JOMessageDialog.showMessage("<html>Turno aberto a mais de 24 horas e não foi fechado antes do horário máximo programado: " + hour + " horas. O fechamento será realizado de forma automática.</html> ");
		getLbLogo().setText("<html>Horário configurado para fechamento automático de turno: <b>" + hour + " horas</b> </html>");
		
		getLoadingPanel().showLoading("Fechando o turno em aberto. Aguarde...");

		Pdv.getInstance().getWorkShiftController().forceCloseWorkShift(Pdv.getInstance().getLoginController().getLoggedUser(), new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void result) {
				getLoadingPanel().hideLoading();
				// This hides the window or other focus-cycle root holding this panel, so the panel
				// must already be placed in one when success arrives.
				getFocusCycleRootAncestor().setVisible(false);
			}
			
			@Override
			public void onExceptionToUser(String message, Exception e) {	
				getLoadingPanel().hideLoading();
				JOMessageDialog.showMessage(message);
			}
			
			@Override
			public void onFinish() {
				// hideLoading runs here as well as in the success and error paths, so the loading
				// state is cleared whichever callback runs.
				getLoadingPanel().hideLoading();
			}
		}); 
	}
	

	/**
	 * Initialize UI
	 */
	private void initUI() {
		setSize(500, 300);
		setPreferredSize(new Dimension(500, 300));
		setLayout(new BorderLayout(0, 0));
		add(getPnTitle(), BorderLayout.NORTH);
		
		add(getLoadingPanel(), BorderLayout.CENTER);
	}

	
	private JOLoadingPanel getLoadingPanel() {
		if (pnLoadingPanel == null) {
			// The loading panel wraps the center panel, so adding it at CENTER also displays the
			// center content.
			pnLoadingPanel = new JOLoadingPanel(getPnCenter());
		}
		return pnLoadingPanel;
	}
	
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			// With a null layout, the label is positioned only by its fixed bounds.
			pnCenter.setLayout(null);
			pnCenter.add(getLblInformaesDeEntrega());
		}
		return pnCenter;
	}


	private JPanel getPnTitle() {
		if (pnTitle == null) {
			pnTitle = new JPanel(new BorderLayout());
			pnTitle.setBackground(OpColor.BLUE);
			// In the NORTH slot, BorderLayout uses only the 50-pixel height and stretches the
			// width to fill the panel.
			pnTitle.setPreferredSize(new Dimension(0, 50));
			pnTitle.add(getLbLogo(), BorderLayout.CENTER);
		}
		return pnTitle;
	}

	private JLabel getLbLogo() {
		if (lbTitle == null) {
			lbTitle = new JLabel();
			lbTitle.setHorizontalAlignment(SwingConstants.CENTER);
			lbTitle.setVerticalAlignment(SwingConstants.CENTER);
			lbTitle.setText("Fechamento de turno aberto...");
			lbTitle.setForeground(Color.WHITE);
			lbTitle.setFont(lbTitle.getFont().deriveFont(Font.PLAIN, 16));
		}
		return lbTitle;
	}

	private JLabel getLblInformaesDeEntrega() {
		if (lblInformaesDeEntrega == null) {
			lblInformaesDeEntrega = new JLabel();
			lblInformaesDeEntrega.setBounds(42, 20, 495, 93);
		}
		return lblInformaesDeEntrega;
	}

		
	/**
	 * Within this class, only setConfirm changes this flag.
	 */
	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}
	
	public DeliveryRequestDTO getValue() {
		return value;
	}
}
