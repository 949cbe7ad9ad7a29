/*
 * Builds the settings panel for SiTef card payment on this computer: store code, terminal number,
 * server IP and CNPJ. The constructor loads stored values through update(), which also sets the
 * status label, the button caption and whether the fields can be edited. The Install button
 * toggles between two paths. One path writes all fields plus the enabled flag through confirm().
 * The other, disableTef(), clears only the flag and reloads the form. The tefEnabled field mirrors
 * the stored LOCAL_CONFIG_TEF_SITEF_ENABLED value between these calls and decides which path the
 * button takes.
 */
package com.selnolia.view2.configs;

import com.selnolia.application.Pdv;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.integrations.tef.sitef.TEFController;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class ConfigSiTefPanel extends AbstractConfigPanel {
	
	private Logger log = Logger.getLogger(this.getClass().getName());
	
	private JPanel pnCenter;
	private SettingsLocalController settingsControllerLocal;
	private JLabel lbTitleLocalConfigs;
	private JPanel pnSouth;
	private JButton btTestTef;
	private JOTextFieldNumber txPdv; 
	private JLabel lbStatusTef;
	/**
	 * Starts false but is overwritten from settings in update() during construction, so the button
	 * handler sees the stored state.
	 */
	private boolean tefEnabled = false;
	private JTextField txIp;
	private JOTextFieldNumber txStore;
	private JButton btInstallTef;
	private JOTextFieldNumber txCNPJ;
	/**
	 * Store CNPJ read once at construction; it fills the CNPJ field whenever no SiTef-specific
	 * CNPJ has been saved.
	 */
	private String storeCnpj;
	
	/**
	 * The south panel must be added before update() runs, because updateStatus() uses btInstallTef
	 * directly and that button is only created inside getPnSouth().
	 */
	public ConfigSiTefPanel() {
		setPreferredSize(new Dimension(550, 480));
		setTitle("Configurações TEF SITEF");
		settingsControllerLocal = Pdv.getInstance().getSettingsLocalController();
		add(getPnCenter(), BorderLayout.CENTER);
		add(getPnSouth(), BorderLayout.SOUTH);
		
		storeCnpj = Pdv.getInstance().getSettingsController().getStore().getCnpj();
		update();
	}

	/**
	 * Copies stored settings into the form. Fields stay locked while TEF is enabled, so the values
	 * in use can't be edited without first disabling.
	 */
	private void update() {
		tefEnabled = settingsControllerLocal.isTefSitef();
		updateStatus(tefEnabled);
		enableFields(!tefEnabled);
		getTxPdv().setText(settingsControllerLocal.getTefSitefTerminal());
		getTxIp().setText(settingsControllerLocal.getTefSitefIp());
		getTxStore().setText(settingsControllerLocal.getTefSitefStoreCode());
		
		// The store CNPJ is the default; a valid saved SiTef CNPJ replaces it. For example, with
		// nothing saved the field shows the store's CNPJ, and once a value is saved that value
		// wins.
		getTxCNPJ().setText(storeCnpj);
		if(StringsUtil.isValid(settingsControllerLocal.getTefSitefCnpj())) {
			getTxCNPJ().setText(settingsControllerLocal.getTefSitefCnpj());
		}
	}

	/**
	 * Enables or disables the four input fields together; callers pass the inverse of tefEnabled.
	 */
	private void enableFields(boolean b) {
		getTxStore().setEnabled(b);
		getTxPdv().setEnabled(b);
		getTxIp().setEnabled(b);
		getTxCNPJ().setEnabled(b);
	}

	/**
	 * Puts the label on the left edge and the field on the right edge of one row.
	 */
	private JPanel createText(String label, JComponent tx) {
		JPanel pn = new JPanel(new BorderLayout());
		pn.add(new JLabel(label), BorderLayout.WEST);
		pn.add(tx, BorderLayout.EAST);
		return pn;
	}

	/**
	 * Lazily builds the form once; the row order here is the on-screen order below the title and
	 * status labels.
	 */
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setLayout(new VerticalLayout());
			pnCenter.add(getLbTitleLocalConfigs());
			pnCenter.add(getLbStatusTEF());
			pnCenter.add(createText("Codigo Loja: ", getTxStore()));
			pnCenter.add(createText("Número do PDV (Ponto de Captura): ", getTxPdv()));
			pnCenter.add(createText("IP do Servidor: ", getTxIp()));
			pnCenter.add(createText("CNPJ ", getTxCNPJ()));
		}
		return pnCenter; 
	}


	private JTextField getTxPdv() {
		if(txPdv ==  null) {
			txPdv = new JOTextFieldNumber();
			txPdv.setAcceptOnlyIntegers(true);
			// Each input is tagged with the same settings key that confirm() writes its text
			// under.
			txPdv.putClientProperty("value", "LOCAL_CONFIG_TEF_SITEF_TERMINAL");
			txPdv.setColumns(6);
		}
		return txPdv;
	}

	private JTextField getTxCNPJ() {
		if(txCNPJ ==  null) {
			txCNPJ = new JOTextFieldNumber();
			txCNPJ.setAcceptOnlyIntegers(true);
			txCNPJ.putClientProperty("value", "LOCAL_CONFIG_TEF_SITEF_CNPJ");
			txCNPJ.setColumns(6);
		}
		return txCNPJ;
	}
	
	private JTextField getTxStore() {
		if(txStore ==  null) {
			txStore = new JOTextFieldNumber();
			txStore.setAcceptOnlyIntegers(true);
			txStore.putClientProperty("value", "LOCAL_CONFIG_TEF_SITEF_STORE");
			txStore.setColumns(6);
		}
		return txStore;
	}
	
	/**
	 * Plain text field rather than a numeric one, since the server address contains dots.
	 */
	private JTextField getTxIp() {
		if(txIp ==  null) {
			txIp = new JTextField();
			txIp.putClientProperty("value", "LOCAL_CONFIG_TEF_SITEF_IP");
			txIp.setColumns(25);
		}
		return txIp;
	}

	private JPanel getPnSouth() {
		if (pnSouth == null) {
			pnSouth = new JPanel();
			pnSouth.setLayout(new FlowLayout());
			pnSouth.add(getBtTefTest());
			pnSouth.add(getBtTefInstall());
		}
		return pnSouth;
	}

	/**
	 * Test runs against the TEF controller and does not save the form first.
	 */
	private JButton getBtTefTest() {
		if (btTestTef == null) {
			btTestTef = new JButton("Testar");
			btTestTef.addActionListener(ev -> {
				TEFController.getInstance().test();
			});
		}
		return btTestTef;
	}
	
	/**
	 * The caption and action depend on tefEnabled. When enabled, the user is asked before
	 * disabling. When disabled, the flag is set first so that confirm() stores it as true.
	 */
	private JButton getBtTefInstall() {
		if (btInstallTef == null) {
			btInstallTef = new JButton("Instalar");
			btInstallTef.addActionListener(ev -> {
				System.out.println("ConfigSiTefPanel.getBtTefInstall()");
				// Declining the question leaves the settings and the status unchanged.
				if(tefEnabled) {
					if(JOMessageDialog.showMessageQuestion("<html>Deseja realmente desabilitar e remover as configurações do TEF?.</html>")) {
						disableTef();
						tefEnabled = false;
					}
				} else {
					// The flag must be true before confirm(), because confirm() writes tefEnabled
					// as the enabled setting.
					tefEnabled = true;
					confirm();
					updateStatus(tefEnabled);
				}
			});
		}
		return btInstallTef;
	}

	/**
	 * Switches both the button caption and the status label's text and colour between the
	 * configured and not-configured states.
	 */
	private void updateStatus(boolean enabled) {
		System.out.println("ConfigSiTefPanel.updateStatus() " + enabled);
		if(enabled) {
			btInstallTef.setText("Desabilitar");
			getLbStatusTEF().setText("TEF configurado corretamente e em uso.");
			getLbStatusTEF().setBackground(Color.GREEN.brighter());
		} else {
			btInstallTef.setText("Instalar");
			getLbStatusTEF().setText("TEF não configurado ou desabilitado.");
			getLbStatusTEF().setBackground(Color.YELLOW.brighter());
		}
	}

	private JLabel getLbTitleLocalConfigs() {
		if(lbTitleLocalConfigs == null) {
			lbTitleLocalConfigs = new JLabel("<html><center>Informações para o uso do pagamento via TEF nesse computador</center></html>");
			lbTitleLocalConfigs.setBackground(Color.WHITE);
			lbTitleLocalConfigs.setOpaque(true);
			lbTitleLocalConfigs.setPreferredSize(new Dimension(0, 80));
		}
		return lbTitleLocalConfigs;
	}
	
	/**
	 * Opaque so the background colour set in updateStatus() is painted.
	 */
	private JLabel getLbStatusTEF() {
		if(lbStatusTef == null) {
			lbStatusTef = new JLabel("");
			lbStatusTef.setBackground(Color.WHITE);
			lbStatusTef.setOpaque(true);
			lbStatusTef.setPreferredSize(new Dimension(0, 40));
		}
		return lbStatusTef;
	}
	
	/**
	 * Saves all form values and the current tefEnabled flag. Save errors are shown to the user
	 * rather than thrown, so callers continue as if it succeeded.
	 */
	@Override
	public void confirm() {
		// Saving SiTef settings always turns the PayGo TEF setting off in the same write.
		settingsControllerLocal.setSetting("CONFIG_TEF_PAYGO_ENABLED", String.valueOf(false));
		settingsControllerLocal.setSetting("LOCAL_CONFIG_TEF_SITEF_ENABLED", 	String.valueOf(tefEnabled));
		settingsControllerLocal.setSetting("LOCAL_CONFIG_TEF_SITEF_TERMINAL", getTxPdv().getText());
		settingsControllerLocal.setSetting("LOCAL_CONFIG_TEF_SITEF_IP", 		getTxIp().getText());
		settingsControllerLocal.setSetting("LOCAL_CONFIG_TEF_SITEF_STORE", 		getTxStore().getText());
		settingsControllerLocal.setSetting("LOCAL_CONFIG_TEF_SITEF_CNPJ", 		getTxCNPJ().getText());		
		try {
			settingsControllerLocal.save();
		} catch (Exception e) {
			JOMessageDialog.showMessage(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Writes only the enabled flag as false and leaves the terminal, IP, store and CNPJ values
	 * stored.
	 */
	public void disableTef() {
		tefEnabled = false;
		settingsControllerLocal.setSetting("LOCAL_CONFIG_TEF_SITEF_ENABLED", "false");
		updateStatus(tefEnabled);
		enableFields(!tefEnabled);
		try {
			settingsControllerLocal.save();
		} catch (Exception e) {
			JOMessageDialog.showMessage(e.getMessage());
			e.printStackTrace();
		}
		// Reloads the form from settings after saving, so the fields show the stored values again.
		update();
		
	}
	
}
