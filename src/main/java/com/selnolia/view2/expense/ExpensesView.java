/*
 * Shows one store's expenses in a table inside a loading overlay, with a store picker and a button
 * that opens the new-expense form. The constructor builds the components, reads the current store
 * id from settings, attaches the table mouse handler, fills the store combo and then loads.
 * update() asks the expense controller for the selected store's expenses and fills the table from
 * the callback. A press in the table's action column sends the selected expense to the
 * controller's print call. Confirming the bottom bar hides the enclosing window.
 */
package com.selnolia.view2.expense;

import com.selnolia.application.Pdv;
import com.selnolia.core.expenses.Expense;
import com.selnolia.core.store.Store;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JOLoadingPanel;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.expense.table.JTableExpense;
import com.selnolia.view2.expense.table.TableModelExpense;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class ExpensesView extends JPanel implements JOConfirmPanel.ConfirmBarListener {

	private JPanel pnNorth;
	private JOConfirmPanel pnConfirm;
	private JPanel pnTitle;
	private JPanel pnFilters;
	private JScrollPane scVouchers;
	private JTableExpense tbVouchers;
	private JLabel lbLogo;
	private JCheckBox chckbxMostrarSomenteNovos;
	private JPanel pnCenter;
	private JOLoadingPanel pnLoadingPanel;
	private JPanel pnActions;
	private JButton btnNovaDespesa;
	private JComboBox<Store> cbStores;

	/**
	 * Current store id from settings: it picks the combo's initial selection and is the fallback
	 * id when the combo has nothing selected.
	 */
	private int myStoreId;

	public ExpensesView() {
		// initUI must run first, since it creates cbStores through the lazy getters and populate
		// and update then use the field directly.
		initUI();
		myStoreId = Pdv.getInstance().getSettingsController().getStore().getId();
		initEvents();
		populate();
		// Runs the first load itself, because the combo listener is not attached while populate
		// sets the initial selection.
		update();
	}

	private void populate() {
		List<Store> stores = Pdv.getInstance().getStoreCache().getStores();
		for (Store cat : stores) {
			cbStores.addItem(cat);
		}
		// If no store has myStoreId, the index ends up equal to the list size. For 3 stores and no
		// match it is 3, and the box then keeps whatever selection it already has.
		int indexMyStore = 0;
		for (Store cat : stores) {
			if (cat.getId() == myStoreId) {
				break;
			} else {
				indexMyStore++;
			}
		}
		if (indexMyStore < stores.size()) {
			cbStores.setSelectedIndex(indexMyStore);
		}
		// Attached only after the items are added and the initial index is set, so filling the
		// combo fires no load; each later selection change reloads the table.
		cbStores.addItemListener(e -> {
			update();
		});
	}

	private void update() {
		getLoadingPanel().showLoading("Carregando despesas...");
		// With an empty store cache the combo has no selection, so the settings store id is used
		// instead.
		int storeId = myStoreId;
		if (((Store) cbStores.getSelectedItem()) != null) {
			storeId = ((Store) cbStores.getSelectedItem()).getId();
		}
		// Each load shows the overlay first, and both the success and the error callbacks hide it
		// again; onFinish does nothing.
		Pdv.getInstance().getExpenseController().load(storeId, new ActionClientListener<List<Expense>>() {

			@Override
			public void onSucess(String message, List<Expense> result) {
				getTbExpense().setExpenses(result);
				getLoadingPanel().hideLoading();
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				// Shows this fixed text for every failure and ignores the message passed in, then
				// leaves the table as it was.
				JOMessageDialog.showMessage("Sem conexão com a Internet para listar as despesas");
				getLoadingPanel().hideLoading();
			}
		});

	}

	private void initUI() {
		setPreferredSize(new Dimension(920, 600));
		setLayout(new BorderLayout(0, 0));
		add(getPnNorth(), BorderLayout.NORTH);
		add(getPnConfirm(), BorderLayout.SOUTH);
		// The loading panel wraps pnCenter, which holds the scrolling table, so the overlay covers
		// the table area only.
		add(getLoadingPanel(), BorderLayout.CENTER);
	}

	private void initEvents() {
		// Only a press in the action column acts, and only when the table has a selected row.
		getTbExpense().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The column is taken from the press point, but the expense comes from the table's
				// current selection, not from the pressed row.
				int column = getTbExpense().columnAtPoint(e.getPoint());
				if (column == TableModelExpense.COLUMN_ACTION) {
					Expense selected = getTbExpense().getSelected();
					if (selected != null) {
						getLoadingPanel().showLoading("Confirmando e enviando para impressora...");

						System.out.println("ExpensesView.initEvents().new MouseAdapter() {...}.mousePressed() " + selected);
						Pdv.getInstance().getExpenseController().print(selected, new ActionClientListener<VoucherDTO>() {
							@Override
							public void onSucess(String message, VoucherDTO result) {
								// Success only removes the overlay; the table is not reloaded.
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
			pnNorth.add(getPnTitle(), BorderLayout.NORTH);
			pnNorth.add(getPnActions(), BorderLayout.SOUTH);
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
			lbLogo.setText("Despesas Operacionais");
			lbLogo.setForeground(Color.WHITE);
			lbLogo.setFont(lbLogo.getFont().deriveFont(Font.PLAIN, 20f));
		}
		return lbLogo;
	}

	private JPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			// With Cancel hidden, the bar's confirm is the only way out, and both confirm and
			// cancel just hide the window.
			pnConfirm.getBtnCancel().setVisible(false);
		}
		return pnConfirm;
	}

	private JTableExpense getTbExpense() {
		if (tbVouchers == null) {
			tbVouchers = new JTableExpense();
		}
		return tbVouchers;
	}

	private JScrollPane getScVouchers() {
		if (scVouchers == null) {
			scVouchers = new JScrollPane();
			scVouchers.setViewportView(getTbExpense());
		}
		return scVouchers;
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel(new BorderLayout());
			pnCenter.add(getScVouchers(), BorderLayout.CENTER);
		}
		return pnCenter;
	}

	private JOLoadingPanel getLoadingPanel() {
		if (pnLoadingPanel == null) {
			pnLoadingPanel = new JOLoadingPanel(getPnCenter());
		}
		return pnLoadingPanel;
	}

	@Override
	public void confirm() {
		// Hides the focus cycle root ancestor, which is the window or dialog that holds this
		// panel.
		getFocusCycleRootAncestor().setVisible(false);
	}

	@Override
	public void cancel() {
		getFocusCycleRootAncestor().setVisible(false);
	}

	private JPanel getPnActions() {
		if (pnActions == null) {
			pnActions = new JPanel();
			FlowLayout flowLayout = (FlowLayout) pnActions.getLayout();
			flowLayout.setVgap(1);
			flowLayout.setHgap(1);
			flowLayout.setAlignment(FlowLayout.RIGHT);
			pnActions.add(getCbStores());
			pnActions.add(getBtnNovaDespesa());
		}
		return pnActions;
	}

	private JButton getBtnNovaDespesa() {
		if (btnNovaDespesa == null) {
			btnNovaDespesa = new JButton("Nova Despesa");
			btnNovaDespesa.setPreferredSize(new Dimension(120, 40));
			btnNovaDespesa.addActionListener(e -> {
				showNewExpense();
			});
		}
		return btnNovaDespesa;
	}

	private void showNewExpense() {
		NewExpenseView view = new NewExpenseView();
		JODialog.getInstance().show(view);
		// Reads the form's flag once show returns and reloads only when it reports confirmed.
		if (view.isConfirmed()) {
			update();
		}
	}

	private JComboBox<Store> getCbStores() {
		if (cbStores == null) {
			cbStores = new JComboBox<>();
			cbStores.setPreferredSize(new Dimension(200, 40));
		}
		return cbStores;
	}
}
