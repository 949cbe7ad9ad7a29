/*
 * Shows checkboxes for options that apply only to this computer, each tied to a local setting key
 * held in its "value" client property. The constructor builds the panel, then update loads each
 * box from the settings, with false as the default. confirm writes every keyed box back as "true"
 * or "false", saves, and then asks the order controller to reload its filters.
 */
package com.selnolia.view2.configs;

import com.selnolia.application.Pdv;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfigLocalPanel extends AbstractConfigPanel {

	private JPanel pnCenter;
	private SettingsLocalController settingsLocalController;
	private JLabel lbTitleLocalConfigs;

	public ConfigLocalPanel() {
		setPreferredSize(new Dimension(550, 480));
		setTitle("Configurações desse computador");
		this.settingsLocalController = Pdv.getInstance().getSettingsLocalController();
		add(getPnCenter(), BorderLayout.CENTER);
		update();
	}

	private void update() {
		// Every child added in getPnCenter is a JLabel or JCheckBox, so the cast to JComponent
		// holds. Each box comes from createCheck, so its "value" property is set.
		for (int i = 0; i < this.getPnCenter().getComponentCount(); i++) {
			JComponent comp = (JComponent) pnCenter.getComponent(i);

			//checkbox
			if (comp instanceof JCheckBox) {
				((JCheckBox)comp).setSelected(Boolean.valueOf(settingsLocalController.getSetting(comp.getClientProperty("value").toString(), "false")));
			}

		}
	}

	/**
	 * config is the setting key, and confirm writes the box state under it as "true" or "false".
	 * A second box on the same key shares the first one's state.
	 */
	private JCheckBox createCheck(String text, String config) {
		JCheckBox ckScreenItemExit = new JCheckBox(text);
		ckScreenItemExit.putClientProperty("value", config);
		// pnCenter is assigned before the first createCheck call, so this loop sees every box
		// added so far.
		for (Component c : pnCenter.getComponents())
			if (c instanceof JCheckBox && config.equals(((JCheckBox) c).getClientProperty("value")))
				ckScreenItemExit.setModel(((JCheckBox) c).getModel());
		return ckScreenItemExit;
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setLayout(new VerticalLayout());
			pnCenter.add(getLbTitleLocalConfigs());
			pnCenter.add(createCheck("Mostrar botão para operações financeiras.",    "LOCAL_CONFIG_SHOW_SCREEN_FINANCIAL_BUTTON"));
			pnCenter.add(createCheck("Mostrar tela de criação de pedido", "LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER"));
			pnCenter.add(createCheck("Mostrar tela de gerenciamento de pedidos", "LOCAL_CONFIG_SHOW_SCREEN_ORDERS"));
			pnCenter.add(createCheck("Mostrar tela de gerenciamento de mesas e comandas", "LOCAL_CONFIG_SHOW_SCREEN_TABLES"));
			pnCenter.add(createCheck("Mostrar tela de gerenciamento de pedidos agendados", "LOCAL_CONFIG_SHOW_SCREEN_ORDERS_SCHEDULED"));
			
			// Empty labels act as vertical spacers between groups.
			pnCenter.add(new JLabel(""));
			pnCenter.add(new JLabel("<html><b>Tela de Venda</b></html>"));
			pnCenter.add(new JLabel(""));
			pnCenter.add(new JLabel("<html>Ao marcar ou desmarcar algumas das opções abaixo, o PDV deve ser <b>fechado</b> e <b>reaberto</b></html>"));
			
			pnCenter.add(createCheck("Mostrar na tela de pedido a opção pedido na loja.", 	"LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER_DESK"));
			pnCenter.add(createCheck("Mostrar na tela de pedido a opção pedido de telentrega", 	"LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER_DELIVERY"));
			// Same key as the third box in the list, so this box shares that box's model and
			// checking one checks both.
			pnCenter.add(createCheck("Mostrar tela de venda", 	"LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER"));
			pnCenter.add(createCheck("Mostrar tela de mensagens via WhatsApp", 	"LOCAL_CONFIG_SHOW_SCREEN_WHATS"));
		}
		return pnCenter;
	}

	private JLabel getLbTitleLocalConfigs() {
		if (lbTitleLocalConfigs == null) {
			lbTitleLocalConfigs = new JLabel("<html><center>Todas as opções abaixo são referentes a apenas esse computador</center></html>");
			lbTitleLocalConfigs.setBackground(Color.WHITE);
			lbTitleLocalConfigs.setOpaque(true);
			lbTitleLocalConfigs.setPreferredSize(new Dimension(0, 80));
		}
		return lbTitleLocalConfigs;
	}



	@Override
	public void confirm() {
		// Entries are written in component order; boxes on one key share their state.
		int count = this.getPnCenter().getComponentCount();
		for (int i = 0; i < count; i++) {

			Component c = this.pnCenter.getComponent(i);
			if (c instanceof JCheckBox) {
				Object oSetting = ((JCheckBox)c).getClientProperty("value");
				// Components without a key are skipped. Boxes that share a key write the same
				// value, because their models are shared.
				if (oSetting != null)
					settingsLocalController.setSetting(oSetting.toString(), String.valueOf(((JCheckBox) c).isSelected()));
			}
			
			if (c instanceof JTextField) {
				Object oSetting = ((JTextField)c).getClientProperty("value");
				if (oSetting != null)
					settingsLocalController.setSetting(oSetting.toString(), String.valueOf(((JTextField) c).getText()));
			}
		}
		
		// A failed save is shown and printed but not rethrown, and reloadFilters below still runs.
		try {
			settingsLocalController.save();
		} catch (IOException e) {
			JOMessageDialog.showMessage(e.getMessage());
			e.printStackTrace();
		}
		
		Pdv.getInstance().getOrderController().reloadFilters();
	}

}
