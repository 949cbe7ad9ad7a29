/*
 * Displays NFCe data read from the settings controller and its store (status message, IBGE city,
 * CRT, token, CSC, certificate validity, IE and serie) on an absolutely positioned panel. It also
 * lets the user overwrite the current NFCe number after a confirmation question. update fills the
 * labels and the number field once, from the constructor. The only write happens in the button
 * handler, which saves through settingsController at once; confirm has an empty body.
 */
package com.selnolia.view2.configs;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.store.Store;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldNumber;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfigNFCePanel extends AbstractConfigPanel {

	private JPanel pnCenter;
	private SettingsController settingsController;
	private JLabel lblIe;
	private JLabel lblStatus;
	private JLabel lblCityid;
	private JLabel lblValidity;
	private JLabel lblCrt;
	private JLabel lblCsctoken;
	private JLabel lblLbcsc;
	private JLabel lblNumber;
	private JLabel lblSerie;
	private JOTextFieldNumber txtNumber;
	private JButton btnAlterarNmero;

	public ConfigNFCePanel() {
		setPreferredSize(new Dimension(550, 480));
		setTitle("NFCe Informações");
		this.settingsController = Pdv.getInstance().getSettingsController();
		add(getPnCenter(), BorderLayout.CENTER);
		update();
	}

	/**
	 * Replaces the placeholder texts the getters gave each label. It uses the result of getStore
	 * without a null check, so it assumes the settings controller holds a store.
	 */
	private void update() {
		this.getTxtNumber().setText(String.valueOf(settingsController.getNFCeActualNumber()));
		this.getLblStatus().setText(settingsController.getNFCeConfigurationMessage());
		Store store = settingsController.getStore();
		this.getLblCityid().setText("IBGE: "+store.getIbgeCityId());
		this.getLblCrt().setText("CRT: "+store.getNfceTaxType());
		this.getLblCsctoken().setText("Token: "+store.getNfceTokenId());
		this.getLblNumber().setText("Número:");
		this.getLblLbcsc().setText("CSC: "+store.getNfceCSC());
		this.getLblValidity().setText("Validade: "+store.getNfceValidityCertificate());
		this.getLblIe().setText("IE: "+store.getIe());
		this.getLblSerie().setText("Serie: "+settingsController.getNFCeSerie());
	}


	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			// With a null layout, no layout manager sizes the children, so each getter sets
			// explicit bounds. A child added without bounds would have zero size and not appear.
			pnCenter.setLayout(null);
			pnCenter.add(getLblLbcsc());
			pnCenter.add(getLblCsctoken());
			pnCenter.add(getLblCrt());
			pnCenter.add(getLblValidity());
			pnCenter.add(getLblCityid());
			pnCenter.add(getLblIe());
			pnCenter.add(getLblStatus());
			pnCenter.add(getLblNumber());
			pnCenter.add(getLblSerie());
			pnCenter.add(getTxtNumber());
			pnCenter.add(getBtnAlterarNmero());
		}
		return pnCenter;
	}

	private JLabel getLblLbcsc() {
		if (lblLbcsc == null) {
			lblLbcsc = new JLabel("lbCSC");
			lblLbcsc.setBounds(6, 27, 310, 16);
		}
		return lblLbcsc;
	}
	private JLabel getLblCsctoken() {
		if (lblCsctoken == null) {
			lblCsctoken = new JLabel("cscToken");
			lblCsctoken.setBounds(328, 27, 98, 16);
		}
		return lblCsctoken;
	}
	/**
	 * The second row at y=48 runs from left to right: IE at x=6, CRT at 112, IBGE at 165 and
	 * validity at 266.
	 */
	private JLabel getLblCrt() {
		if (lblCrt == null) {
			lblCrt = new JLabel("crt");
			lblCrt.setBounds(112, 48, 60, 16);
		}
		return lblCrt;
	}
	private JLabel getLblValidity() {
		if (lblValidity == null) {
			lblValidity = new JLabel("Validade");
			lblValidity.setBounds(266, 48, 250, 16);
		}
		return lblValidity;
	}
	private JLabel getLblCityid() {
		if (lblCityid == null) {
			lblCityid = new JLabel("cityId");
			lblCityid.setBounds(165, 48, 89, 16);
		}
		return lblCityid;
	}
	private JLabel getLblIe() {
		if (lblIe == null) {
			lblIe = new JLabel("IE");
			lblIe.setBounds(6, 48, 105, 16);
		}
		return lblIe;
	}
	private JLabel getLblStatus() {
		if (lblStatus == null) {
			lblStatus = new JLabel("NFCe com informcações corretas e habilitada");
			lblStatus.setBounds(6, 6, 534, 16);
		}
		return lblStatus;
	}
	
	private JLabel getLblNumber() {
		if (lblNumber == null) {
			lblNumber = new JLabel("Numero");
			lblNumber.setBounds(6, 104, 82, 16);
		}
		return lblNumber;
	}
	
	/**
	 * Nothing is collected here, because the number change is saved directly by the button.
	 */
	@Override
	public void confirm() {
		
	}
	private JLabel getLblSerie() {
		if (lblSerie == null) {
			lblSerie = new JLabel("Serie: 1");
			lblSerie.setBounds(6, 76, 105, 16);
		}
		return lblSerie;
	}
	private JOTextFieldNumber getTxtNumber() {
		if (txtNumber == null) {
			txtNumber = new JOTextFieldNumber();
			// The field sits beside the "Número:" label at y=104, with the change button to its
			// right at x=218.
			txtNumber.setBounds(79, 99, 130, 26);
			txtNumber.setColumns(10);
		}
		return txtNumber;
	}
	private JButton getBtnAlterarNmero() {
		if (btnAlterarNmero == null) {
			btnAlterarNmero = new JButton("Alterar Número");
			btnAlterarNmero.setBounds(218, 99, 153, 29);
			// Cancelling the question changes nothing. On yes, it sets the number from the field's
			// getValueInt and saves. CommunicationException and OperationException are shown and
			// printed, not rethrown. update is not called again afterwards, so the field keeps the
			// typed value.
			btnAlterarNmero.addActionListener(a -> {
				if (JOMessageDialog.showMessageQuestion("Deseja realmente alterar a numeração das Notas Fiscais? Isso pode gerar duplicação e rejeição no SEFAZ")) {
					settingsController.setNFCeNumber(txtNumber.getValueInt());
					try {
						settingsController.save();
					} catch (CommunicationException | OperationException e) {
						JOMessageDialog.showMessage(e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
		return btnAlterarNmero;
	}
}
