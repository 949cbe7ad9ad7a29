/*
 * Offers three support actions: force-closing cash desks left open in the current shift, restoring
 * store settings from the server, and voiding (inutilizar) a range of NFC-e numbers. The content
 * panel sits inside a loading panel. Each action shows a loading message, calls a controller with
 * an ActionClientListener, and hides the message in that listener's callbacks. The voiding action
 * first validates the form and asks for confirmation, and clears the form only after success. No
 * settings are kept, so confirm() does nothing.
 */
package com.selnolia.view2.configs;

import com.selnolia.application.Pdv;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.nfce4.dto.InutNFCe;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOLoadingPanel;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

/**
 * Support tools page in the configuration views; it owns its widgets through lazy getters.
 */
public class ConfigSuport extends AbstractConfigPanel {
	
	private JPanel pnCenter;
	private JLabel lblRestaurarClientes;
	private JLabel lblBuscaNoServidor;
	private JPanel panel;
	private JButton btForceCloseCashdesks;
	private ConfigsView configsView;
	private JOLoadingPanel pnLoadingPanel;
	private JPanel panel_1;
	private JLabel lblbuscarConfiguraesDo;
	private JButton btnBuscarConfiguraesPreviamente;
	private JPanel panel_2;
	private JLabel lblinutilizarNotas;
	private JPanel panel_3;
	private JLabel lblNumincio;
	private JOTextFieldNumber txIni;
	private JLabel lblNumfim;
	private JOTextFieldNumber txFim;
	private JLabel lblSrie;
	private JOTextFieldNumber txSerie;
	private JPanel panel_4;
	private JLabel lblJustificativa;
	private JTextField txJust;
	private JButton btInutilizar;
	
	/**
	 * No editable settings live on this page, so there is nothing to persist.
	 */
	@Override
	public void confirm() {
	}

	public ConfigSuport(ConfigsView configsView) {
		this.configsView = configsView;
		initUI();
	}
	
	/**
	 * Checks run in order and stop at the first failure with a message: justification text, then
	 * start number, then end number, then range order, then a confirmation that cannot be undone.
	 * Only after all of these is the request sent.
	 */
	private void inutNFCe() {
		// A justification of 14 characters is rejected and one of 15 passes, because the test is
		// length < 15.
		if(!StringsUtil.isValid(txJust.getText()) || txJust.getText().length() < 15) {
			JOMessageDialog.showMessage("A justificativa tem que ter um texto maior que 15 caracteres, esse texto será enviado ao SEFAZ.");
			return;
		}
		if(txIni.getValueInt() < 1) {
			JOMessageDialog.showMessage("O valor inicial de número da nota deve ser maior que zero");
			return;
		}
		if(txFim.getValueInt() < 1) {
			JOMessageDialog.showMessage("O valor final de número da nota deve ser maior que zero");
			return;
		}
		// An equal start and end is allowed, which voids a single number. For example, start 10
		// and end 5 is rejected here.
		if(txFim.getValueInt() < txIni.getValueInt()) {
			JOMessageDialog.showMessage("O valor final deve ser maior ou igual que o inicio");
			return;
		}
		if(!JOMessageDialog.showMessageQuestion("As notas dessa faixa não poderão serem mais emitidas. Essa ação não tem como ser revertida. Deseja continuar?")) {
			return;
		}
		// The loading overlay blocks the form until one of the listener callbacks hides it.
		getLoadingPanel().showLoading("Enviando a faixa de notas para serem inutilizadas. Aguarde...");
		InutNFCe inut = new InutNFCe();
		inut.setIniNumber(txIni.getValueInt());
		inut.setEndNumber(txFim.getValueInt());
		inut.setSerie(txSerie.getValueInt());
		inut.setJust(txJust.getText().trim());
		// The request is asynchronous. The form fields are read before this call, so later edits
		// don't change what is sent.
		Pdv.getInstance().getNfceController().inutNFCe(inut, new ActionClientListener<Void>() {
			@Override
			public void onFinish() {
				getLoadingPanel().hideLoading();
			}
			
			@Override
			public void onExceptionToUser(String message, Exception exception) {
				JOMessageDialog.showMessage(message);
				getLoadingPanel().hideLoading();
			}
			
			@Override
			public void onExceptionHandler(Exception exception) {
				JOMessageDialog.showMessage(exception.getMessage());
				getLoadingPanel().hideLoading();
			}
			
			// Inputs are cleared only on success, so after an error the user can correct the
			// values and retry.
			@Override
			public void onSucess(String message, Void dto) {
				JOMessageDialog.showMessage(message);
				getLoadingPanel().hideLoading();
				txIni.setText("");
				txFim.setText("");
				txSerie.setText("");
				txJust.setText("");
			}
		});
	}

	/**
	 * Only the loading panel is added; it already wraps the content panel built by getPnCenter().
	 */
	private void initUI() {
		setPreferredSize(new Dimension(600, 500));
		add(getLoadingPanel(), BorderLayout.CENTER);
		
	}
	/**
	 * Wraps the center panel so showLoading/hideLoading can cover all three tools at once.
	 */
	private JOLoadingPanel getLoadingPanel() {
		if(pnLoadingPanel == null) {
			pnLoadingPanel = new JOLoadingPanel(getPnCenter());
		}
		return pnLoadingPanel;
	}
	/**
	 * The vertical gap of 15 separates the three tool sections; the second and third sections draw
	 * their own top divider line.
	 */
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			
			VerticalLayout vl_pnCenter = new VerticalLayout();
			vl_pnCenter.setVgap(15);
			pnCenter.setLayout(vl_pnCenter);
			pnCenter.add(getLblRestaurarClientes());
			pnCenter.add(getPanel());
			pnCenter.add(getPanel_1());
			pnCenter.add(getPanel_2());
		}
		return pnCenter;
	}
	private JLabel getLblRestaurarClientes() {
		if (lblRestaurarClientes == null) {
			lblRestaurarClientes = new JLabel("Ferramentas de suporte");
		}
		return lblRestaurarClientes;
	}
	private JLabel getLblBuscaNoServidor() {
		if (lblBuscaNoServidor == null) {
			lblBuscaNoServidor = new JLabel("<html><i>Fecha os caixas pendentes do turno atual. Deve ser usado quando algum algum computador cliente estragou e o caixa ficou aberto.</i></html>");
			lblBuscaNoServidor.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		}
		return lblBuscaNoServidor;
	}
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setLayout(new BorderLayout(0, 0));
			panel.add(getLblBuscaNoServidor(), BorderLayout.NORTH);
			panel.add(getBtnNewButton(), BorderLayout.WEST);
		}
		return panel;
	}
	/**
	 * Not focusable, so clicking it does not move keyboard focus away from the other fields.
	 */
	private JButton getBtnNewButton() {
		if (btForceCloseCashdesks == null) {
			btForceCloseCashdesks = new JButton("Forçar fechamento de caixas abertos do turno atual");
			btForceCloseCashdesks.addActionListener(e-> forceCloseCashdesk());
			btForceCloseCashdesks.setFocusable(false);
			btForceCloseCashdesks.setFocusPainted(false);
		}
		return btForceCloseCashdesks;
	}

	/**
	 * Shows the loading message and hides it again in the success or user-error callbacks;
	 * onFinish does nothing.
	 */
	private void forceCloseCashdesk() {
		getLoadingPanel().showLoading("Fechando caixas pendentes. Aguarde...");
		Pdv.getInstance().getCashDeskController().forceCloseOpenCashDesk(new ActionClientListener<Void>() {
			@Override
			public void onFinish() {
			}	
			@Override
			public void onExceptionToUser(String message, Exception exception) {
				JOMessageDialog.showMessage(message);
				getLoadingPanel().hideLoading();
			}
			@Override
			public void onSucess(String message, Void dto) {
				JOMessageDialog.showMessage(message);
				getLoadingPanel().hideLoading();
			}
		});
	}

	/**
	 * Same loading and callback pattern as forceCloseCashdesk, but asks the settings controller to
	 * reload the store's saved settings from the server.
	 */
	private void restoreConfigsFromServer() {
		getLoadingPanel().showLoading("Restaurando configurações da loja do servidor OPDV. Aguarde....");
		Pdv.getInstance().getSettingsController().restoreConfigsFromServer(new ActionClientListener<Void>() {
			@Override
			public void onFinish() {
			}	
			@Override
			public void onExceptionToUser(String message, Exception exception) {
				JOMessageDialog.showMessage(message);
				getLoadingPanel().hideLoading();
			}
			@Override
			public void onSucess(String message, Void dto) {
				JOMessageDialog.showMessage(message);
				getLoadingPanel().hideLoading();
			}
		});	
	}
	private JPanel getPanel_1() {
		if (panel_1 == null) {
			panel_1 = new JPanel();
			panel_1.setBorder(new MatteBorder(1, 0, 0, 0, Color.GRAY));
			panel_1.setLayout(new BorderLayout(0, 0));
			panel_1.add(getLblbuscarConfiguraesDo(), BorderLayout.NORTH);
			panel_1.add(getBtnBuscarConfiguraesPreviamente(), BorderLayout.WEST);
		}
		return panel_1;
	}
	private JLabel getLblbuscarConfiguraesDo() {
		if (lblbuscarConfiguraesDo == null) {
			lblbuscarConfiguraesDo = new JLabel("<html><i>Buscar configurações do servidor da loja no gerencial OPDV</i></html>");
			lblbuscarConfiguraesDo.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		}
		return lblbuscarConfiguraesDo;
	}
	private JButton getBtnBuscarConfiguraesPreviamente() {
		if (btnBuscarConfiguraesPreviamente == null) {
			btnBuscarConfiguraesPreviamente = new JButton("Restaurar configurações previamente salvas");
			btnBuscarConfiguraesPreviamente.setFocusable(false);
			btnBuscarConfiguraesPreviamente.setFocusPainted(false);
			btnBuscarConfiguraesPreviamente.addActionListener(e-> restoreConfigsFromServer());
		}
		return btnBuscarConfiguraesPreviamente;
	}
	private JPanel getPanel_2() {
		if (panel_2 == null) {
			panel_2 = new JPanel();
			panel_2.setBorder(new MatteBorder(1, 0, 0, 0, Color.GRAY));
			panel_2.setLayout(new BorderLayout(0, 0));
			panel_2.add(getLblinutilizarNotas(), BorderLayout.NORTH);
			panel_2.add(getPanel_3(), BorderLayout.CENTER);
			panel_2.add(getPanel_4(), BorderLayout.SOUTH);
		}
		return panel_2;
	}
	private JLabel getLblinutilizarNotas() {
		if (lblinutilizarNotas == null) {
			lblinutilizarNotas = new JLabel("<html><i>Inutilizar notas</i></html>");
			lblinutilizarNotas.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		}
		return lblinutilizarNotas;
	}
	/**
	 * Holds the start, end and series inputs on one left-aligned row.
	 */
	private JPanel getPanel_3() {
		if (panel_3 == null) {
			panel_3 = new JPanel();
			// A new JPanel uses FlowLayout by default, which is why this cast holds.
			FlowLayout flowLayout = (FlowLayout) panel_3.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			panel_3.add(getLblNumincio());
			panel_3.add(getTxIni());
			panel_3.add(getLblNumfim());
			panel_3.add(getTxFim());
			panel_3.add(getLblSrie());
			panel_3.add(getTxSerie());
		}
		return panel_3;
	}
	private JLabel getLblNumincio() {
		if (lblNumincio == null) {
			lblNumincio = new JLabel("Num.Início:");
			lblNumincio.setPreferredSize(new Dimension(100, 20));
			lblNumincio.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return lblNumincio;
	}
	/**
	 * The numeric fields are read with getValueInt() in inutNFCe.
	 */
	private JOTextFieldNumber getTxIni() {
		if (txIni == null) {
			txIni = new JOTextFieldNumber();
			txIni.setColumns(3);
		}
		return txIni;
	}
	private JLabel getLblNumfim() {
		if (lblNumfim == null) {
			lblNumfim = new JLabel("Num.Fim:");
		}
		return lblNumfim;
	}
	private JOTextFieldNumber getTxFim() {
		if (txFim == null) {
			txFim = new JOTextFieldNumber();
			txFim.setColumns(3);
		}
		return txFim;
	}
	private JLabel getLblSrie() {
		if (lblSrie == null) {
			lblSrie = new JLabel("Série:");
		}
		return lblSrie;
	}
	private JOTextFieldNumber getTxSerie() {
		if (txSerie == null) {
			txSerie = new JOTextFieldNumber();
			txSerie.setColumns(3);
		}
		return txSerie;
	}
	private JPanel getPanel_4() {
		if (panel_4 == null) {
			panel_4 = new JPanel();
			FlowLayout flowLayout = (FlowLayout) panel_4.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			panel_4.add(getLblJustificativa());
			panel_4.add(getTxJust());
			panel_4.add(getBtInutilizar());
		}
		return panel_4;
	}
	private JLabel getLblJustificativa() {
		if (lblJustificativa == null) {
			lblJustificativa = new JLabel("Justificativa:");
			lblJustificativa.setPreferredSize(new Dimension(100, 20));
			lblJustificativa.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return lblJustificativa;
	}
	/**
	 * Plain text field. The value is checked for length untrimmed but sent trimmed.
	 */
	private JTextField getTxJust() {
		if (txJust == null) {
			txJust = new JTextField();
			txJust.setColumns(40);
		}
		return txJust;
	}
	/**
	 * Starts the validation and request flow in inutNFCe().
	 */
	private JButton getBtInutilizar() {
		if (btInutilizar == null) {
			btInutilizar = new JButton("Inutilizar");
			btInutilizar.addActionListener(e-> inutNFCe());
		}
		return btInutilizar;
	}
	
}
