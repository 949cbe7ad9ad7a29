/*
 * Shows a table of vouchers for a chosen store and lets the operator confirm one for printing. The
 * constructor builds the layout and records this terminal's store id from settings. It then fills
 * and preselects the store combo, wires the table click handler and loads the list once. Loads and
 * confirmations go through the voucher controller; its callbacks either fill the table or show a
 * message, and both paths hide the loading panel. Changing the selected store triggers a fresh
 * load.
 */
package com.selnolia.view2.voucher;

import com.selnolia.application.Pdv;
import com.selnolia.core.store.Store;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOLoadingPanel;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.voucher.table.JTableVoucher;
import com.selnolia.view2.voucher.table.TableModelVoucher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class VouchersView extends JPanel implements JOConfirmPanel.ConfirmBarListener {
	private JPanel pnNorth;
	private JOConfirmPanel pnConfirm;
	private JPanel pnTitle;
	private JPanel pnFilters;
	private JScrollPane scVouchers;
	private JTableVoucher tbVouchers;
	private JLabel lbLogo;
	private JCheckBox chckbxMostrarSomenteNovos;
	private JPanel pnCenter;
	private JOLoadingPanel pnLoadingPanel;
	/**
	 * Id of the store configured for this terminal; it is used to preselect the combo and as the
	 * fallback store for loads.
	 */
	private int myStoreId;
	private JComboBox<Store> cbStores;

	public VouchersView() {
		this.initUI();

		// This must be set before populate, which uses it to find the store to preselect.
		this.myStoreId = Pdv.getInstance().getSettingsController().getStore().getId();
		populate();
		this.initEvents();

		this.update();

	}

	private void populate() {

		List<Store> stores = Pdv.getInstance().getStoreCache().getStores();
		for (Store cat : stores) {
			getCbStores().addItem(cat);
		}
		// Preselect this terminal's own store
		int indexMyStore = 0;
		// Counts positions until the id matches; with no match the count ends equal to the list
		// size, for example 3 for 3 stores, and the guard below skips the selection.
		for (Store cat : stores) {
			if (cat.getId() == myStoreId) {
				break;
			}
			indexMyStore++;
		}
		if (indexMyStore < stores.size()) {
			getCbStores().setSelectedIndex(indexMyStore);
		}
		// The listener is attached only after filling and preselecting, so those steps start no
		// loads; the constructor calls update once on its own.
		getCbStores().addItemListener(e -> update());

	}

	private void update() {

		
		VoucherDTO.VoucherStatus filter =null;
		
		// Falls back to this terminal's store when the combo has no selection, as happens when the
		// store cache returns no stores.
		int storeId = myStoreId;
		if (this.getCbStores().getSelectedItem() != null) {
			storeId = ((Store) this.getCbStores().getSelectedItem()).getId();
		}
	
		// The loading state is shown before the request; the success and error callbacks both hide
		// it, while onFinish does nothing.
		this.getLoadingPanel().showLoading("Carregando vales...");
		Pdv.getInstance().getVoucherController().load(filter, storeId,
				new ActionClientListener<List<VoucherDTO>>() {

					@Override
					public void onSucess(String message, List<VoucherDTO> result) {
						getTbVouchers().setVouchers(result);
						getLoadingPanel().hideLoading();

					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onExceptionToUser(String message, Exception e) {
						// The controller's message is ignored here: every load failure is reported
						// to the user as having no Internet connection.
						JOMessageDialog.showMessage("Sem conexão com a Internet para listar os vales");
						getLoadingPanel().hideLoading();
					}
				});

	}

	private void initUI() {
		this.setPreferredSize(new Dimension(800, 600));
		this.setLayout(new BorderLayout(0, 0));
		this.add(this.getPnNorth(), BorderLayout.NORTH);
		this.add(this.getPnConfirm(), BorderLayout.SOUTH);
		// The center slot holds the loading panel, which wraps pnCenter with its filters and
		// table, so those are shown through it.
		this.add(this.getLoadingPanel(), BorderLayout.CENTER);
	}

	private void initEvents() {
		this.getTbVouchers().addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {

				int column = getTbVouchers().columnAtPoint(e.getPoint());
				// Only presses in the action column start a confirmation; presses in other columns
				// do nothing here.
				if (column == TableModelVoucher.COLUMN_ACTION) {
					VoucherDTO selected = getTbVouchers().getSelected();
					// When no voucher is selected, nothing is sent and no loading state is shown.
					if (selected != null) {
						getLoadingPanel().showLoading("Confirmando e enviando para impressora...");
						System.out.println("VouchersView.initEvents().new MouseAdapter() {...}.mousePressed() " + selected);
						Pdv.getInstance().getVoucherController().confirm(selected, new ActionClientListener<VoucherDTO>() {

							@Override
							public void onSucess(String message, VoucherDTO result) {
								// Success and failure both show the controller's message and hide
								// the loading state; failure also prints the stack trace.
								JOMessageDialog.showMessage(message);
								getLoadingPanel().hideLoading();

							}

							@Override
							public void onFinish() {
							}

							@Override
							public void onExceptionToUser(String message, Exception e) {
								JOMessageDialog.showMessage(message);
								e.printStackTrace();
								getLoadingPanel().hideLoading();

							}
						});

					}
				}

			}
		});
	}

	private JPanel getPnNorth() {
		if (pnNorth == null) {
			pnNorth = new JPanel();
			pnNorth.setLayout(new BorderLayout(0, 0));
			pnNorth.add(this.getPnTitle(), BorderLayout.NORTH);
		}
		return pnNorth;
	}

	private JPanel getPnTitle() {
		if (pnTitle == null) {
			pnTitle = new JPanel(new BorderLayout());
			pnTitle.setBackground(OpColor.BLUE);
			pnTitle.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, OpColor.GREEN));
			pnTitle.setPreferredSize(new Dimension(0, 30));
			pnTitle.add(getLbLogo(), BorderLayout.CENTER);
		}
		return pnTitle;
	}

	private JLabel getLbLogo() {
		if (lbLogo == null) {
			lbLogo = new JLabel();
			lbLogo.setHorizontalAlignment(SwingConstants.CENTER);
			lbLogo.setVerticalAlignment(SwingConstants.CENTER);
			lbLogo.setText("Vales");
			lbLogo.setForeground(Color.WHITE);
			lbLogo.setFont(lbLogo.getFont().deriveFont(Font.PLAIN, 20f));
		}
		return lbLogo;
	}

	private JPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			// Only the confirm button stays visible; confirm and cancel both just hide the
			// enclosing window.
			pnConfirm.getBtnCancel().setVisible(false);
		}
		return pnConfirm;
	}

	private JPanel getPnFilters() {
		if (pnFilters == null) {
			pnFilters = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
			pnFilters.add(getCbStores());
		}
		return pnFilters;
	}

	private JTableVoucher getTbVouchers() {
		if (tbVouchers == null) {
			tbVouchers = new JTableVoucher();
		}
		return tbVouchers;
	}

	private JScrollPane getScVouchers() {
		if (scVouchers == null) {
			scVouchers = new JScrollPane();
			scVouchers.setViewportView(getTbVouchers());
		}
		return scVouchers;
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel(new BorderLayout());
			pnCenter.add(getPnFilters(), BorderLayout.NORTH);
			pnCenter.add(getScVouchers(), BorderLayout.CENTER);
		}
		return pnCenter;
	}

	private JOLoadingPanel getLoadingPanel() {
		if (pnLoadingPanel == null) {

			// The first call here also builds getPnCenter and, through it, the filters, store
			// combo and table.
			pnLoadingPanel = new JOLoadingPanel(getPnCenter());

		}
		return pnLoadingPanel;
	}

	private JCheckBox getChckbxMostrarSomenteNovos() {
		if (chckbxMostrarSomenteNovos == null) {
			chckbxMostrarSomenteNovos = new JCheckBox("Mostrar somente novos");
			chckbxMostrarSomenteNovos.setSelected(true);
			chckbxMostrarSomenteNovos.addItemListener(e -> update());
		}
		return chckbxMostrarSomenteNovos;
	}

	@Override
	public void confirm() {
		this.getFocusCycleRootAncestor().setVisible(false);

	}

	@Override
	public void cancel() {
		this.getFocusCycleRootAncestor().setVisible(false);
	}

	private JComboBox<Store> getCbStores() {
		if (cbStores == null) {
			cbStores = new JComboBox<Store>();
			cbStores.setPreferredSize(new Dimension(200, 40));
		}
		return cbStores;
	}

}
