/*
 * Shows a panel with a heading, a short explanation and a button that, once the user confirms,
 * asks the customer controller to import the store's customers from the server. Each control is
 * built on the first call to its getter, stored in a field and returned from then on. initUI
 * places the center panel into the inherited container. The click handler starts a new thread, so
 * the confirmation and import run off the Swing event thread. A listener passed to the import
 * updates the loading dialog's text, reports errors in a message dialog and hides the loading
 * dialog when the import finishes.
 */
package com.selnolia.view2.configs;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JODialogLoading;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfigRestorePanel extends AbstractConfigPanel {
	private JPanel pnCenter;
	private JLabel lblRestaurarClientes;
	private JLabel lblBuscaNoServidor;
	private JPanel panel;
	private JButton btLoadCustomers;
	
	private ConfigsView configsView;


	public ConfigRestorePanel(ConfigsView configsView) {

		this.configsView=configsView;
		initUI();

	}



	private void initEvents() {}
	public void confirm(){
	
	}

	private void initUI() {
		// Goes into the CENTER region of the inherited container's layout.
		add(getPnCenter(), BorderLayout.CENTER);
	}
	/**
	 * The first call creates the panel and adds its children in top-to-bottom order: heading, then
	 * the description-and-button panel.
	 */
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setLayout(new VerticalLayout());
			pnCenter.add(getLblRestaurarClientes());
			pnCenter.add(getPanel());
		}
		return pnCenter;
	}
	private JLabel getLblRestaurarClientes() {
		if (lblRestaurarClientes == null) {
			lblRestaurarClientes = new JLabel("Restaurar Clientes");
		}
		return lblRestaurarClientes;
	}
	private JLabel getLblBuscaNoServidor() {
		if (lblBuscaNoServidor == null) {
			lblBuscaNoServidor = new JLabel("<html><i>Busca no servidor e carrega no PDV todos os clientes cadastrados da loja. (Se algum cliente estiver no PDV e não no servidor esse será excluído). </br> Essa ação pode demorar alguns minutos.</i></html>");
			lblBuscaNoServidor.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		}
		return lblBuscaNoServidor;
	}
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setLayout(new BorderLayout(0, 0));
			panel.add(getLblBuscaNoServidor(), BorderLayout.NORTH);
			// The description sits in NORTH and the button in WEST, so the button keeps its
			// preferred width instead of spanning the row.
			panel.add(getBtnNewButton(), BorderLayout.WEST);
		}
		return panel;
	}
	private JButton getBtnNewButton() {
		if (btLoadCustomers == null) {
			btLoadCustomers = new JButton("Carregar Clientes");
			btLoadCustomers.addActionListener(e->{
				importCustomers();
			});
			// A click does not take keyboard focus away from other components, and no focus
			// outline is painted.
			btLoadCustomers.setFocusable(false);
			btLoadCustomers.setFocusPainted(false);
		}
		return btLoadCustomers;
	}
	private void importCustomers() {
		// The question dialog and the import both run on this new thread, so the click handler
		// returns at once.
		new Thread(){
			public void run() {
				// If the user declines, the method returns before any loading dialog or import is
				// created.
				if(!JOMessageDialog.showMessageQuestion("<html>Deseja contiuar com a importação de clientes do servidor? <br/> Essa ação apagará todos os clientes que estão em sua base nesse computador e serão importados do servidor.</html>"))return;
				JODialogLoading l = new JODialogLoading("Importando clientes, esse processo pode demorar alguns minutos.... Aguarde.");
				l.setPreferredSize(new Dimension(800, 600));
				// Each success message replaces the loading text, each error shown to the user
				// opens a message dialog, and onFinish hides the loading dialog.
				ActionClientListener<Customer> listener = new ActionClientListener<Customer>() {
						public void onSucess(String message, Customer result) {
								l.setText(message);
						};
						public void onExceptionToUser(String message, Exception error) {
							JOMessageDialog.showMessage(message);
						};
						public void onFinish() {
						
							l.setVisible(false);
						};
					};
					// The import is started with the listener before showLoading is called.
					Pdv.getInstance().getCustomerController().importCustomers(listener);
					l.showLoading();
			}
		}.start();
	}
	
	
}
