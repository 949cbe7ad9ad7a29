/*
 * Swing panel that configures the local payment terminal (TEF) install: CNPJ, point-of-capture
 * number, server IP, acquirer and pinpad port, kept in the local settings controller. The button
 * works in two modes, chosen by tefEnabled. When enabled, it asks for confirmation and calls
 * disableTef, which resets the stored settings and reloads the panel through update. When
 * disabled, it validates the inputs, saves them with confirm, and runs install with a listener;
 * only an approved message sets the flag, stores CONFIG_TEF_PAYGO_ENABLED and saves again. The
 * inputs are locked while TEF is enabled, and the first "AUTO" entry of each combo is stored as
 * "0".
 */
package com.selnolia.view2.configs;

import com.selnolia.application.Pdv;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.integrations.tef.PayGoTEF;
import com.selnolia.integrations.tef.TefListener;
import com.selnolia.integrations.tef.TefResponse;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class ConfigTefPanel2 extends AbstractConfigPanel {
	private Logger log = Logger.getLogger(getClass().getName());
	private JPanel pnCenter;
	private SettingsLocalController settingsControllerLocal;
	private JLabel lbTitleLocalConfigs;
	private JPanel pnSouth;
	private JButton btTestTef;
	private JOTextFieldNumber txCnpj;
	private JOTextFieldNumber txPdv;
	private JLabel lbStatusTef;
	/**
	 * Loaded from isTefPayGo in update, set true by the install listener, and set false after
	 * disabling.
	 */
	private boolean tefEnabled = false;
	private JTextField txIp;
	private JComboBox<String> cbAdq;
	private JComboBox<String> cbPinPad;

	public ConfigTefPanel2() {
		setPreferredSize(new Dimension(550, 480));
		setTitle("Configurações TEF PayGo");
		settingsControllerLocal =  Pdv.getInstance().getSettingsLocalController();
		add(getPnCenter(), BorderLayout.CENTER);
		// As in the other panel, the button must exist before update() calls updateStatus.
		add(getPnSouth(), BorderLayout.SOUTH);
		update();
	}

	private void update() {
		tefEnabled = settingsControllerLocal.isTefPayGo();
		updateStatus(tefEnabled);
		// Editing is locked while TEF is enabled; the inputs can change only after it is disabled.
		enableFields(!tefEnabled);
		String cnpj = settingsControllerLocal.getSetting("CONFIG_TEF_CNPJ", "");
		if (cnpj.equalsIgnoreCase(""))
			cnpj = Pdv.getInstance().getSettingsController().getStore().getCnpj();
		getTxCNPJ().setText(cnpj);
		// The empty-string concatenation turns whatever getTefPdv returns into text.
		getTxPdv().setText(settingsControllerLocal.getTefPdv()+"");
		getTxIp().setText(settingsControllerLocal.getTefPayGoIp());
		getCbAdq().setSelectedItem(settingsControllerLocal.getTefPayGoAdquirente());
		String pinpadPort =  settingsControllerLocal.getTefPayGoPinPadCom();
		// A stored "0" selects AUTO at index 0, and any other value is selected by name; for
		// example, "COM3" selects index 3.
		if(pinpadPort.equalsIgnoreCase("0"))
			getCbPinPad().setSelectedIndex(0);
		else
			getCbPinPad().setSelectedItem(pinpadPort);
		// Same mapping for the acquirer: "0" gives AUTO, and "REDE" selects index 2. On this
		// non-editable combo, a value that is not in the list leaves the current selection in
		// place.
		String adq =  settingsControllerLocal.getTefPayGoAdquirente();
		if(adq.equalsIgnoreCase("0"))
			getCbAdq().setSelectedIndex(0);
		else
			getCbAdq().setSelectedItem(adq);
	}
	private void enableFields(boolean b){
		getTxCNPJ().setEnabled(b);
		getTxPdv().setEnabled(b);
		getTxIp().setEnabled(b);
		getCbAdq().setEnabled(b);
		getCbPinPad().setEnabled(b);
	}
	/**
	 * Takes a JComponent so the combo boxes can share the same label-and-field row.
	 */
	private JPanel createText(String label, JComponent tx) {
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
			pnCenter.add(createText("CNPJ: ", getTxCNPJ()));
			pnCenter.add(createText("Número do PDV (Ponto de Captura): ", getTxPdv()));
			pnCenter.add(createText("IP do Servidor: ", getTxIp()));
			pnCenter.add(createText("Adquirente ", getCbAdq()));
			pnCenter.add(createText("Porta PinPad : ", getCbPinPad()));
		}
		return pnCenter;
	}

	private JOTextFieldNumber getTxCNPJ() {
		if (txCnpj == null) {
			txCnpj = new JOTextFieldNumber();
			txCnpj.setAcceptOnlyIntegers(true);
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
	private JTextField getTxIp() {
		if (txIp == null) {
			txIp = new JTextField();
			txIp.putClientProperty("value", "CONFIG_TEF_PAYGO_IP");
			txIp.setColumns(25);
		}
		return txIp;
	}

	private JComboBox<String> getCbAdq() {
		if (cbAdq == null) {
			cbAdq = new JComboBox<>();
			// confirm stores index 0 as "0" and every other entry by its text.
			cbAdq.addItem("AUTO");
			cbAdq.addItem("CIELO");
			cbAdq.addItem("REDE");
			cbAdq.addItem("BIN");
			cbAdq.putClientProperty("value", "CONFIG_TEF_PAYGO_ADQUIRENTE");
		}
		return cbAdq;
	}

	private JComboBox<String> getCbPinPad() {
		if (cbPinPad == null) {
			cbPinPad = new JComboBox<>();
			cbPinPad.addItem("AUTO");
			// 21 entries: AUTO at index 0, then index i holds "COMi" for i from 1 to 20.
			for (int i = 1; i <= 20; i++) {
				cbPinPad.addItem("COM" + i);
			}
			cbPinPad.putClientProperty("value", "CONFIG_TEF_PAYGO_PINPAD_PORT");
		}
		return cbPinPad;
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
			btTestTef = new JButton("Testar e Instalar");
			btTestTef.addActionListener(e -> {
				// Disabling needs the user's confirmation; either answer returns without reaching
				// the install path.
				if(tefEnabled){
					if(JOMessageDialog.showMessageQuestion("<html>Deseja realmente desabilitar e remover as configurações do TEF?. <br>"
							+ " Você terá que SOLICITAR a reinstalação desse ponto de captura diretamente para a PayGo antes de instalar novamente.</html>")){
						disableTef();
						tefEnabled = false;
					}return;
				}
				try {
					// Called with a null listener only to validate; any exception shows its
					// message and stops before anything is saved.
					PayGoTEF.getInstance(null).validateInstallInfos(txCnpj.getText(),txPdv.getText(),txIp.getText());
				} catch (Exception e2) {
					e2.printStackTrace();
					JOMessageDialog.showMessage(e2.getMessage(), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Saves the values as entered before install runs.
				confirm();
				try {
					PayGoTEF.getInstance(new TefListener() {
						@Override
						public void onMessage(TefResponse response) {
							String msg = response.getMessage();
							// The text check ignores letter case, and only the approved text is
							// replaced by the success message.
							if(response.getMessage().equalsIgnoreCase("TRANSACAO APROVADA"))
								msg = "Ponto de captura instalado com sucesso!";
							JOMessageDialog.showMessage(msg, JOptionPane.INFORMATION_MESSAGE);
							// The flag is set only on "TRANSACAO APROVADA", and each approval
							// saves the settings again.
							if(!response.getMessage().equalsIgnoreCase("TRANSACAO APROVADA"))
								return;
							tefEnabled = true;
							settingsControllerLocal.setSetting("CONFIG_TEF_PAYGO_ENABLED", String.valueOf("true"));
							ConfigTefPanel2.this.confirm();
						}
					}).install();
					// Shows tefEnabled as it stands when install() returns.
					updateStatus(tefEnabled);
				} catch (Exception e1) {
					log.error(e1);
					JOMessageDialog.showMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);
					updateStatus(false);
				}
			});
		}
		return btTestTef;
	}

	private void updateStatus(boolean enabled) {
		if (enabled) {
			btTestTef.setText("Desabilitar e remover configs");
			getLbStatusTEF().setText("TEF configurado corretamente e em uso.");
			getLbStatusTEF().setBackground(Color.GREEN.brighter());
		} else {
			btTestTef.setText("Testar e Instalar");
			getLbStatusTEF().setText("TEF não configurado ou desabilitado.");
			getLbStatusTEF().setBackground(Color.YELLOW.brighter());
		}
	}

	private JLabel getLbTitleLocalConfigs() {
		if (lbTitleLocalConfigs == null) {
			lbTitleLocalConfigs = new JLabel(
					"<html><center>" + "Informações para o uso do pagamento via TEF nesse computador" + "</center></html>");
			lbTitleLocalConfigs.setBackground(Color.WHITE);
			lbTitleLocalConfigs.setOpaque(true);
			lbTitleLocalConfigs.setPreferredSize(new Dimension(0, 80));
		}
		return lbTitleLocalConfigs;
	}

	private JLabel getLbStatusTEF() {
		if (lbStatusTef == null) {
			lbStatusTef = new JLabel("");
			lbStatusTef.setBackground(Color.WHITE);
			lbStatusTef.setOpaque(true);
			lbStatusTef.setPreferredSize(new Dimension(0, 40));
		}
		return lbStatusTef;
	}

	@Override
	public void confirm() {
		// Every save from this panel turns LOCAL_CONFIG_TEF_SITEF_ENABLED off. The enabled flag
		// itself is written only by the install listener and disableTef, not here.
		settingsControllerLocal.setSetting("LOCAL_CONFIG_TEF_SITEF_ENABLED", String.valueOf(false));
		settingsControllerLocal.setSetting("CONFIG_TEF_CNPJ", getTxCNPJ().getText());
		settingsControllerLocal.setSetting("CONFIG_TEF_PDV", getTxPdv().getText());
		settingsControllerLocal.setSetting("CONFIG_TEF_PAYGO_IP", getTxIp().getText());
		// Index 0 (AUTO) is stored as "0"; for example, choosing CIELO stores "CIELO".
		String adq = getCbAdq().getSelectedIndex()==0?"0":cbAdq.getSelectedItem().toString(); 
		settingsControllerLocal.setSetting("CONFIG_TEF_PAYGO_ADQUIRENTE", adq);
		String pinpadPort =  getCbPinPad().getSelectedIndex()==0?"0":cbPinPad.getSelectedItem().toString();
		settingsControllerLocal.setSetting("CONFIG_TEF_PAYGO_PINPAD_PORT", pinpadPort);
		try {
			settingsControllerLocal.save();
		} catch (Exception e) {
			JOMessageDialog.showMessage(e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Resets the enabled flag, the fin type, the acquirer and the pinpad port, but keeps CNPJ, PDV
	 * and IP. The acquirer is written as "AUTO" rather than "0"; update still selects index 0 for
	 * it by name.
	 */
	public void disableTef(){
		settingsControllerLocal.setSetting("CONFIG_TEF_PAYGO_ENABLED", "false");
		settingsControllerLocal.setSetting("CONFIG_TEF_PAYGO_FINTYPE", String.valueOf(1));
		settingsControllerLocal.setSetting("CONFIG_TEF_PAYGO_ADQUIRENTE", String.valueOf("AUTO"));
		settingsControllerLocal.setSetting("CONFIG_TEF_PAYGO_PINPAD_PORT", "0");
		try {
			settingsControllerLocal.save();
		} catch (Exception e) {
			JOMessageDialog.showMessage(e.getMessage());
			e.printStackTrace();
		}
		// update reloads the panel from the settings, so the status and field locking follow
		// whatever isTefPayGo now reports.
		update();
	}
}
