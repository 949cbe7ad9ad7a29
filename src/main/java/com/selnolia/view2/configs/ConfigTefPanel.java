/*
 * Swing settings panel for card payment (TEF) that loads the enabled flag, CNPJ and point-of-sale
 * number from the settings controller, lets the user test the connection through the integration
 * singleton, and writes the values back in confirm. The tefEnabled field is shared state: the
 * button listener changes it, updateStatus renders it, and confirm persists it. Nothing is saved
 * until confirm runs, so enabling or disabling with the button alone changes only the panel.
 */
package com.selnolia.view2.configs;

import com.selnolia.application.Pdv;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.integrations.cappta.Cappta;
import com.selnolia.integrations.cappta.CapptaResponse;
import com.selnolia.integrations.cappta.exception.CapptaAuthenticationException;
import com.selnolia.integrations.cappta.exception.CapptaInitializeException;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class ConfigTefPanel extends AbstractConfigPanel{
	private Logger log = Logger.getLogger(getClass().getName());
	private JPanel pnCenter;
	private SettingsController settingsController;
	private JLabel lbTitleLocalConfigs;
	private JPanel pnSouth;
	private JButton btTestTef;
	private JOTextFieldNumber txCnpj;
	private JOTextFieldNumber txPdv;
	private JLabel lbStatusTef;
	/**
	 * Held in memory only: the button changes it, and only confirm writes it to
	 * CONFIG_TEF_ENABLED.
	 */
	private boolean tefEnabled = false;
	public ConfigTefPanel() {
		setPreferredSize(new Dimension(550, 480));
		setTitle("Configurações de TEF");
		settingsController = Pdv.getInstance().getSettingsController();
		// The south panel must be built before update(), because updateStatus sets text on
		// btTestTef directly and would throw a NullPointerException if the button did not exist
		// yet.
		add(getPnCenter(), BorderLayout.CENTER);
		add(getPnSouth(), BorderLayout.SOUTH);
		update();
	}
	private void update(){
		// Boolean.valueOf returns true only for "true" in any letter case, so "TRUE" enables and
		// "1" or "yes" leave TEF disabled.
		tefEnabled = Boolean.valueOf(settingsController.getSetting("CONFIG_TEF_ENABLED", "false"));
		updateStatus(tefEnabled);
		String cnpj = settingsController.getSetting("CONFIG_TEF_CNPJ", "");
		// An empty stored CNPJ falls back to the store's CNPJ, and confirm then saves that value
		// under CONFIG_TEF_CNPJ.
		if(cnpj.equalsIgnoreCase(""))
			cnpj = settingsController.getStore().getCnpj();
		getTxCNPJ().setText(cnpj);
		getTxPdv().setText(settingsController.getSetting("CONFIG_TEF_PDV", ""));
	}
	/**
	 * The label sits WEST and the field EAST, so the field keeps the preferred width given by
	 * setColumns.
	 */
	private JPanel createText(String label, JTextField tx) {
		JPanel pn = new JPanel(new BorderLayout());
		pn.add(new JLabel(label), BorderLayout.WEST);
		pn.add(tx, BorderLayout.EAST);
		return pn;
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setLayout(new VerticalLayout());
			pnCenter.add(getLbTitleLocalConfigs());
			pnCenter.add(getLbStatusTEF());
			pnCenter.add(createText("CNPJ para o TEF: ", getTxCNPJ()));
			pnCenter.add(createText("Número do PDV: ", getTxPdv()));
		}
		return pnCenter;
	}
	private JOTextFieldNumber getTxCNPJ() {
		if (txCnpj == null) {
			txCnpj = new JOTextFieldNumber();
			txCnpj.setAcceptOnlyIntegers(true);
			// Tags the field with the settings key it maps to, though confirm names each key
			// itself.
			txCnpj.putClientProperty("value", "CONFIG_TEF_CNPJ");
			txCnpj.setColumns(12);
			
		}
		return txCnpj;
	}
	private JTextField getTxPdv() {
		if (txPdv == null) {
			txPdv = new JOTextFieldNumber();
			txPdv.setAcceptOnlyIntegers(true);
			txPdv.putClientProperty("value", "CONFIG_TEF_PDV");
			txPdv.setColumns(6);
			
		}
		return txPdv;
	}
	private JPanel getPnSouth() {
		if (pnSouth == null) {
			pnSouth = new JPanel();
			pnSouth.setLayout(new FlowLayout());
			pnSouth.add(getBtTefTest());
		}
		return pnSouth;
	}
	private JButton getBtTefTest() {
		if (btTestTef == null) {
			btTestTef = new JButton();
			// A click while TEF is enabled only disables it. Otherwise a failed or non-success
			// attempt leaves TEF disabled.
			btTestTef.addActionListener(e->{
				if(tefEnabled){
					tefEnabled = false;
					updateStatus(false);
					return;
				}
				tefEnabled = false;
				try {
					// The CNPJ text is passed as typed, and the PDV text is converted to an int
					// first.
					CapptaResponse response = Cappta.getInstance().initialize(getTxCNPJ().getText(), StringsUtil.toInt(getTxPdv().getText()));
					JOMessageDialog.showMessage(response.getMessage(), JOptionPane.INFORMATION_MESSAGE);
					// The response message is shown for every response type, but only
					// AUTHENTICATION_SUCCESS turns the flag on.
					tefEnabled = response.getType().equals(CapptaResponse.Type.AUTHENTICATION_SUCCESS);
					updateStatus(tefEnabled);
				}catch(CapptaAuthenticationException | CapptaInitializeException e1){
					log.error(e1);
					JOMessageDialog.showMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);
					updateStatus(false);
				}
			});
		}
		return btTestTef;
	}
	/**
	 * Both branches append the first four characters of the integration's key to the status text,
	 * and the button caption switches between the enable and disable actions.
	 */
	private void updateStatus(boolean enabled){
		if(enabled){
			btTestTef.setText("Desabilitar TEF");
			getLbStatusTEF().setText("TEF configurado corretamente e em uso. ("+Cappta.getInstance().getKeyOPDV().substring(0,4)+")");
			getLbStatusTEF().setBackground(Color.GREEN.brighter());
		}else{
			btTestTef.setText("Testar e habilitar TEF");
			getLbStatusTEF().setText("TEF não configurado ou desabilitado. ("+Cappta.getInstance().getKeyOPDV().substring(0,4)+")");
			getLbStatusTEF().setBackground(Color.YELLOW.brighter());
		}
	}
	private JLabel getLbTitleLocalConfigs() {
		if (lbTitleLocalConfigs == null) {
			lbTitleLocalConfigs	= new JLabel("<html><center>"+"Informações para o uso do pagamento via TEF nesse computador"+"</center></html>");
			lbTitleLocalConfigs.setBackground(Color.WHITE);
			lbTitleLocalConfigs.setOpaque(true);
			lbTitleLocalConfigs.setPreferredSize(new Dimension(0, 80));
		}
		return lbTitleLocalConfigs;
	}
	
	private JLabel getLbStatusTEF() {
		if (lbStatusTef == null) {
			lbStatusTef	= new JLabel("");
			lbStatusTef.setBackground(Color.WHITE);
			lbStatusTef.setOpaque(true);
			lbStatusTef.setPreferredSize(new Dimension(0, 40));
		}
		return lbStatusTef;
	}

	@Override
	public void confirm() {
		// A save failure shows the message and prints the trace but is not rethrown, and the
		// values already set on the controller stay set.
		settingsController.setSetting("CONFIG_TEF_CNPJ", getTxCNPJ().getText());
		settingsController.setSetting("CONFIG_TEF_PDV", getTxPdv().getText());
		settingsController.setSetting("CONFIG_TEF_ENABLED", String.valueOf(tefEnabled));
		try {
			settingsController.save();
		}catch (Exception e) {
			JOMessageDialog.showMessage(e.getMessage());
			e.printStackTrace();
		}	
	}
}
