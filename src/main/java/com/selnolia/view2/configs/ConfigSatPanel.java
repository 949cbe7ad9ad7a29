/*
 * Shows a form where the user chooses between no SAT, SAT on the server or SAT on this computer,
 * and enters the local activation code, cashier number, association signature and XML layout
 * version. The constructor reads the current values from the local settings controller into the
 * controls through update. confirm checks the fields and writes them back as string settings, then
 * saves. The three radio buttons share one ButtonGroup, and their item listeners enable the four
 * local fields only while the local option is selected. A Test button passes the typed code to the
 * SAT library, queries it and shows the returned text in the status label.
 */
package com.selnolia.view2.configs;

import com.selnolia.application.Pdv;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.integrations.sat.dll.SATLib;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.text.DecimalFormat;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;

public class ConfigSatPanel extends AbstractConfigPanel {

	private Logger log = Logger.getLogger(this.getClass().getName());
	private JPanel pnCenter;
	private SettingsLocalController settingsControllerLocal;
	private JLabel lbTitleLocalConfigs;
	private JPanel pnSouth;
	private JButton btTestTef;
	private JPanel panel;
	private JRadioButton rbSatServer;
	private JRadioButton rbSatLocal;
	private JRadioButton rbNoSat;
	private JPanel panel_1;
	private JTextField txtCode;
	private JLabel lblCdigoSat;
	private JLabel lbStatusTef;
	/**
	 * Created when the field is initialised, so it already exists when the radio getters add their
	 * buttons. The group allows at most one selected button.
	 */
	private ButtonGroup group = new ButtonGroup();
	private JPanel pnSign;
	private JLabel lblCodigoDeAssociao;
	private JScrollPane scrollPane;
	private JTextArea txSign;
	private JPanel panel_2;
	private JLabel lblNmeroDoCaixa;
	private JSpinner txNumber;
	private JPanel panel_3;
	private JLabel lblVersoLayoutXml;
	private JComboBox<String> cbXMLVersion;

	public ConfigSatPanel() {
		setPreferredSize(new Dimension(550, 480));
		setTitle("Configurações Sat");
		// Must be assigned before update() runs, because update reads every value from this
		// controller.
		settingsControllerLocal = Pdv.getInstance().getSettingsLocalController();
		add(getPnCenter(), BorderLayout.CENTER);
		add(getPnSouth(), BorderLayout.SOUTH);
		update();

	}

	private void update() {
		System.out.println("ConfigSatPanel.update() " + settingsControllerLocal.isSatLocalEnabled() + "   "
				+ settingsControllerLocal.isSatServerEnabled());
		// true only when both flags are false. If both flags are true, the server option ends up
		// selected because it is set last and the group clears the local one.
		boolean noSat = !settingsControllerLocal.isSatLocalEnabled()
				&& !settingsControllerLocal.isSatServerEnabled();
		// Selecting a radio button fires its item listener, so update also sets which local fields
		// are enabled.
		getRbSatLocal().setSelected(settingsControllerLocal.isSatLocalEnabled());
		getRbSatServer().setSelected(settingsControllerLocal.isSatServerEnabled());
		getRbNoSat().setSelected(noSat);
		getTxtCode().setText(settingsControllerLocal.getSatCode());
		getTxNumber().setValue(Integer.valueOf(settingsControllerLocal.getSatCashierNumber()));
		getTxSign().setText(settingsControllerLocal.getSatSign());
		// For this non-editable combo box, a value that is not in the list leaves the current
		// selection in place. That is the first item, which was selected when it was added.
		getCbXMLVersion().setSelectedItem(settingsControllerLocal.getSatXMLVersion());
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setLayout(new VerticalLayout());
			pnCenter.add(getLbTitleLocalConfigs());
			pnCenter.add(getLbStatusTEF());
			pnCenter.add(getPanel());
			pnCenter.add(getPanel_1());
			pnCenter.add(getPanel_2());
			pnCenter.add(getPnSign());
			pnCenter.add(getPanel_3());
		}
		return pnCenter;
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
			btTestTef = new JButton("Testar");
			btTestTef.addActionListener(e -> {
				try {
					// The 8-character minimum applies only when the local option is selected. In
					// any other mode the typed code, even an empty one, is passed to the library.
					if(rbSatLocal.isSelected() && txtCode.getText().length()<8) {
						JOMessageDialog.showMessage("O código de ativação do SAT tem no mínimo 8 caracteres");
						return;
					}
					// The typed code is set on the shared library instance before the query, so
					// the test can run on values that have not been saved.
					SATLib.getInstance().setActivationCode(txtCode.getText());
					getLbStatusTEF().setText(SATLib.getInstance().consultarSAT());

				} catch (Exception e2) {
					e2.printStackTrace();
					JOMessageDialog.showMessage(e2.getMessage (), 1);
				}
			});

		}
		return btTestTef;
	}

	private JLabel getLbTitleLocalConfigs() {
		if (lbTitleLocalConfigs == null) {
			lbTitleLocalConfigs = new JLabel("<html><center>Informações para o uso de SAT nesse computador</center></html>");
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

	public void confirm() {
		// The no-SAT branch clears both flags and the code, sets the version to null, saves and
		// returns early. The signature and cashier number settings are left as stored.
		if(getRbNoSat().isSelected()) {
			settingsControllerLocal.setSetting("LOCAL_CONFIG_SAT_ENABLED", String.valueOf(false));
			settingsControllerLocal.setSetting("LOCAL_CONFIG_SAT_SERVER_ENABLED", String.valueOf(false));
			settingsControllerLocal.setSetting("LOCAL_CONFIG_SAT_CODIGO",String.valueOf(""));
			settingsControllerLocal.setSetting("LOCAL_CONFIG_SAT_VERSION",null);
			try {
				settingsControllerLocal.save();
			} catch (Exception e) {
				JOMessageDialog.showMessage(e.getMessage());
				e.printStackTrace();
			}
			return;
		}
		// The checks below apply only to the local mode. In server mode, whatever is in the
		// disabled fields is saved without checks.
		if(rbSatLocal.isSelected() && txtCode.getText().length()<8) {
			JOMessageDialog.showMessage("O código de ativação do SAT tem no mínimo 8 caracteres");
			return;
		}
		if(rbSatLocal.isSelected() && Integer.valueOf(txNumber.getValue().toString())<1) {
			JOMessageDialog.showMessage("O numero do caixa é obrigatorio");
			return;
		}
		// The signature needs at least 8 characters. Shorter text is rejected with the message
		// that the signature is required.
		if(rbSatLocal.isSelected() && txSign.getText().length()<8) {
			JOMessageDialog.showMessage("A assinatura é obrigatória");
			return;
		}
		settingsControllerLocal.setSetting("LOCAL_CONFIG_SAT_ENABLED", String.valueOf(getRbSatLocal().isSelected()));
		settingsControllerLocal.setSetting("LOCAL_CONFIG_SAT_SERVER_ENABLED", String.valueOf(getRbSatServer().isSelected()));
		settingsControllerLocal.setSetting("LOCAL_CONFIG_SAT_CODIGO", getTxtCode().getText());
		settingsControllerLocal.setSetting("LOCAL_CONFIG_SAT_SIGN", getTxSign().getText());
		// Pads the number to three digits: 7 becomes "007", 42 becomes "042" and 100 stays "100".
		settingsControllerLocal.setSetting("LOCAL_CONFIG_SAT_CASHIER_NUMBER", new DecimalFormat("000").format(getTxNumber().getValue()));
		settingsControllerLocal.setSetting("LOCAL_CONFIG_SAT_VERSION", getCbXMLVersion().getSelectedItem().toString());
		// If saving fails, the error message is shown in a dialog and confirm does not retry.
		try {
			settingsControllerLocal.save();
		} catch (Exception e) {
			JOMessageDialog.showMessage(e.getMessage ());
			e.printStackTrace();
		}
	}
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			// The order in which they are added sets the order on screen from left to right: none,
			// server, local.
			panel.add(getRbNoSat());
			panel.add(getRbSatServer());
			panel.add(getRbSatLocal());
		}
		return panel;
	}
	private JRadioButton getRbSatServer() {
		if (rbSatServer == null) {
			rbSatServer = new JRadioButton("SAT no servidor");
			group.add(rbSatServer);
			// Only SELECTED events are handled and deselection is ignored, so the listener of the
			// newly selected button sets the field state. The server option disables the four
			// local fields.
			rbSatServer.addItemListener(event -> {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					getTxtCode().setEnabled(false);
					getTxNumber().setEnabled(false);
					getTxSign().setEnabled(false);
					getCbXMLVersion().setEnabled(false);

				}
			});
		}
		return rbSatServer;
	}

	private JRadioButton getRbSatLocal() {
		if (rbSatLocal == null) {
			rbSatLocal = new JRadioButton("SAT nesse computador");
			group.add(rbSatLocal);
			// The local option is the only one that enables the code, cashier number, signature
			// and XML version fields.
			rbSatLocal.addItemListener(event -> {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					getTxtCode().setEnabled(true);
					getTxNumber().setEnabled(true);
					getTxSign().setEnabled(true);
					getCbXMLVersion().setEnabled(true);
				}
			});
		}
		return rbSatLocal;
	}
	private JRadioButton getRbNoSat() {
		if (rbNoSat == null) {
			rbNoSat = new JRadioButton("Sem uso de SAT");
			group.add(rbNoSat);
			// Disables the same four fields as the server option.
			rbNoSat.addItemListener(event -> {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					getTxtCode().setEnabled(false);
					getTxNumber().setEnabled(false);
					getTxSign().setEnabled(false);
					getCbXMLVersion().setEnabled(false);
				}
			});
		}
		return rbNoSat;
	}
	private JPanel getPanel_1() {
		if (panel_1 == null) {
			panel_1 = new JPanel();
			panel_1.setLayout(new BorderLayout(0, 0));
			panel_1.add(getLblCdigoSat(), BorderLayout.WEST);
			// In EAST, the field keeps the preferred width of its 10 columns.
			panel_1.add(getTxtCode(), BorderLayout.EAST);
			panel_1.setPreferredSize(new Dimension(10, 40));
		}
		return panel_1;
	}
	private JPanel getPnSign() {
		if (pnSign == null) {
			pnSign = new JPanel();
			pnSign.setLayout(new BorderLayout(0, 0));
			pnSign.setPreferredSize(new Dimension(10, 100));
			pnSign.add(getLblCodigoDeAssociao(), BorderLayout.WEST);
			pnSign.add(getScrollPane(), BorderLayout.CENTER);
		}
		return pnSign;
	}
	private JTextField getTxtCode() {
		if (txtCode == null) {
			txtCode = new JTextField();
			txtCode.setColumns(10);
		}
		return txtCode;
	}
	
	private JLabel getLblCdigoSat() {
		if (lblCdigoSat == null) {
			lblCdigoSat = new JLabel("Código SAT:");
		}
		return lblCdigoSat;
	}
	private JLabel getLblCodigoDeAssociao() {
		if (lblCodigoDeAssociao == null) {
			lblCodigoDeAssociao = new JLabel("Código de Associação:");
		}
		return lblCodigoDeAssociao;
	}
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			// The text area sits inside a scroll pane, so a long signature scrolls within the
			// 100-pixel-high row.
			scrollPane.setViewportView(getTxSign());
		}
		return scrollPane;
	}
	private JTextArea getTxSign() {
		if (txSign == null) {
			txSign = new JTextArea();
		}
		return txSign;
	}
	private JPanel getPanel_2() {
		if (panel_2 == null) {
			panel_2 = new JPanel();
			panel_2.setPreferredSize(new Dimension(10, 40));
			panel_2.setLayout(new BorderLayout(0, 0));
			panel_2.add(getLblNmeroDoCaixa(), BorderLayout.WEST);
			panel_2.add(getTxNumber(), BorderLayout.EAST);
		}
		return panel_2;
	}
	private JLabel getLblNmeroDoCaixa() {
		if (lblNmeroDoCaixa == null) {
			lblNmeroDoCaixa = new JLabel("Número do Caixa:");
		}
		return lblNmeroDoCaixa;
	}
	private JSpinner getTxNumber() {
		if (txNumber == null) {
			// Starts at 1, can be stepped from 1 to 100, with a step of 1.
			txNumber = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
			txNumber.setPreferredSize(new Dimension(80, 40));
		}
		return txNumber;
	}
	private JPanel getPanel_3() {
		if (panel_3 == null) {
			panel_3 = new JPanel();
			panel_3.setPreferredSize(new Dimension(10, 40));
			panel_3.setLayout(new BorderLayout(0, 0));
			panel_3.add(getLblVersoLayoutXml(), BorderLayout.WEST);
			panel_3.add(getCbXMLVersion(), BorderLayout.EAST);
		}
		return panel_3;
	}
	private JLabel getLblVersoLayoutXml() {
		if (lblVersoLayoutXml == null) {
			lblVersoLayoutXml = new JLabel("Versão Layout XML:");
		}
		return lblVersoLayoutXml;
	}
	private JComboBox<String> getCbXMLVersion() {
		if (cbXMLVersion == null) {
			cbXMLVersion = new JComboBox<String>();
			// The first item added becomes the selection, so "0.07" is chosen until update sets a
			// known stored version.
			cbXMLVersion.addItem("0.07");
			cbXMLVersion.addItem("0.08");
		}
		return cbXMLVersion;
	}
}
