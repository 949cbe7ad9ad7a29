/*
 * A Swing view for the tables and tabs of a point of sale. The main area on the left shows either
 * the account list or the add-items panel, and a right-hand area holds at most one detail,
 * payment, transfer or item-removal panel. Most actions first check a user permission through the
 * login controller, then make an asynchronous call on the shared account controller, whose
 * listener callbacks swap panels or show messages. Several actions need exactly one order chosen
 * through selectOneOrder before their panel opens. A scheduled executor can refresh the list from
 * time to time, and opening a new order stops it.
 */
package com.selnolia.view2.tables;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.exception.AccountTransferException;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.WithoutPermitionException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderLog;
import com.selnolia.core.tables.Account;
import com.selnolia.core.tables.AccountController;
import com.selnolia.core.tables.AccountsTableNewOrder;
import com.selnolia.core.user.AccessController;
import com.selnolia.core.user.UserFeatureEnum;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JODialogOptions;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JONotificationFull;
import com.selnolia.view2.components.JOTextAreaDialog;
import com.selnolia.view2.customer.CustomerView;
import com.selnolia.view2.order.OrderLogPanel;
import com.selnolia.view2.tables.accounts.AccountSelectorPanel;
import com.selnolia.view2.tables.checkout.AccountPaymentPanel;
import com.selnolia.view2.tables.checkoutsplit.AccountPaymentSplitPanel;
import com.selnolia.view2.tables.detail.AccountDetailsPanel;
import com.selnolia.view2.tables.items.add.AccountAddItemsPanel;
import com.selnolia.view2.tables.items.remove.AccountRemoveItemsPanel;
import com.selnolia.view2.tables.items.transfer.AccountTransferItemsPanel;
import com.selnolia.view2.tables.list.AccountListPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class TablesAccountsView extends JPanel {

	/**
	 * Renders an order in a selection list as its account, or as its table when it has no account,
	 * with alternating row shading; showSelectOrder uses it for the order picker.
	 */
	public class RendererOrderAccount extends JLabel implements ListCellRenderer<Order> {
		/**
		 * Light grey for even-indexed rows; odd rows use the look-and-feel's list background, read
		 * once when the renderer is built.
		 */
		private Color background = new Color(242, 242, 242);
		private Color defaultBackground = (Color) UIManager.get("List.background");

		@Override
		public Component getListCellRendererComponent(JList<? extends Order> list, Order value, int index,
				boolean isSelected, boolean cellHasFocus) {
			if (value.getAccount() == null) {
				setText("<html> "+value.getTable()+"</html>");
			} else {
				setText("<html> "+value.getAccount()+"</html>");
			}
			// The label paints its background: selected rows get the list's selection colour.
			setOpaque(true);
			if (!isSelected) {
				// Rows 0, 2, 4 get the grey and rows 1, 3 get the default, so adjacent rows
				// differ.
				setBackground(index % 2 == 0 ? background : defaultBackground);
			} else {
				setBackground(list.getSelectionBackground());
			}
			// The same label is returned for every cell, and each call overwrites the text and
			// colour set for the previous cell.
			return this;
		}
	}

	private Logger log = Logger.getLogger(this.getClass().getName());
	private JPanel pnContext;
	private AccountListPanel pnTablesList;
	private AccountAddItemsPanel pnOrderTable;
	private JPanel pnContextRight;
	/**
	 * Drives the periodic list refresh; it is null until starAutoUpdate first runs and is replaced
	 * by a new scheduler after a shutdown.
	 */
	private ScheduledExecutorService schedulerAutoUpdateList;
	private String customerName;

	/**
	 * Builds the layout first, then gives the add-items panel the tables order controller;
	 * getPnOrderTable creates that panel lazily with this view as its owner.
	 */
	public TablesAccountsView() {
		initUI();
		getPnOrderTable().setController(
				Pdv.getInstance().getOrderControllerTables());
	}

	/**
	 * Returns to the account list: it hides the right area, clears the search text, shows the list
	 * and refreshes it before the work-shift check. With no open shift a message asks the user to
	 * open one; communication or operation errors during that check are only printed.
	 */
	public void showList() {
		changeContextRight(null);
		getPnTablesList().resetTextSearch();
		changeContext(getPnTablesList());
		getPnTablesList().update();

		try {
			if (Pdv.getInstance().getWorkShiftController().getWorkShift() == null) {
				JOMessageDialog.showMessage("Abra o turno para as mesas serem apresentadas.");
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		} catch (OperationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a print preview of the selected account and shows the returned message on success,
	 * or the exception text on failure.
	 */
	public void printPreview() {
		Pdv.getInstance().getTableAccountController().printPreview(new ActionClientListener<Void>() {

			@Override
			public void onSucess(String message, Void result) {
				JOMessageDialog.showMessage(message);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(e.getMessage());
			}
		});
	}

	/**
	 * Needs the ORDER_CANCEL permission, and a denial shows its message and stops here. The
	 * confirmation text depends on whether the selected account is a table, whose cancellation
	 * also covers all its linked tabs.
	 */
	public void showInCancel() {
		AccessController accessController = Pdv.getInstance().getLoginController();
		try {
			accessController.isAllow(UserFeatureEnum.ORDER_CANCEL);
		} catch (WithoutPermitionException e1) {
			JOMessageDialog.showMessage(e1.getMessage());
			e1.printStackTrace();
			return;
		}

		final AccountController tableAccountController = Pdv.getInstance().getTableAccountController();
		String message = "Deseja realmente cancelar a comanda? (Essa operação não pode ser desfeita) ";
		if (tableAccountController.getSelected().isTable()) {
			message = "Deseja realmente cancelar a mesa e todas as suas comandas associadas? (Essa operação não pode ser desfeita)";
		}
		if (!JOMessageDialog.showMessageQuestion(message)) {
			return;
		}
		JOTextAreaDialog dialog = new JOTextAreaDialog();
		// The dialog requires a reason of at least 15 characters, and cancelOrders runs only when
		// the dialog is confirmed, so dismissing it sends nothing.
		if (dialog.show("Informe o motivo de cancelamento: " + tableAccountController.getSelected()
				+ " (Mínimo 15 caracteres)", 15)) {
			tableAccountController.cancelOrders(dialog.getValue(), new ActionClientListener<Void>() {
				@Override
				public void onSucess(String message, Void result) {
					JONotificationFull notification = new JONotificationFull();
					// The notification appears on this view's root pane, and its callback reloads
					// the list through showList.
					notification.show(TablesAccountsView.this.getRootPane(), "Comanda/Mesa cancelada com sucesso!", 1000l,
							(e) -> showList());
				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onExceptionToUser(String message, Exception e) {
					JOMessageDialog.showMessage(e.getMessage());
				}
			});
		}
	}

	/**
	 * Closing is guarded by the CASH_OPEN permission and calls closingOrders without a
	 * confirmation question; on success a notification returns to the list.
	 */
	public void showInClosing() {
		AccessController accessController = Pdv.getInstance().getLoginController();
		try {
			accessController.isAllow(UserFeatureEnum.CASH_OPEN);
		} catch (WithoutPermitionException e1) {
			JOMessageDialog.showMessage(e1.getMessage());
			e1.printStackTrace();
			return;
		}

		final AccountController tableAccountController = Pdv.getInstance().getTableAccountController();
		tableAccountController.closingOrders(new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void result) {
				JONotificationFull notification = new JONotificationFull();
				notification.show(TablesAccountsView.this.getRootPane(), "Fechamento executado com sucesso!", 1000l,
						(e) -> showList());
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(e.getMessage());
			}
		});
	}

	/**
	 * Undoing a close uses the same permission as closing and also asks a yes/no question before
	 * canceClosingOrders runs.
	 */
	public void showCancelClosing() {
		AccessController accessController = Pdv.getInstance().getLoginController();
		try {
			accessController.isAllow(UserFeatureEnum.CASH_OPEN);
		} catch (WithoutPermitionException e1) {
			JOMessageDialog.showMessage(e1.getMessage());
			e1.printStackTrace();
			return;
		}

		if (!JOMessageDialog.showMessageQuestion("Deseja realmente desfazer o fechamento? ")) {
			return;
		}
		final AccountController tableAccountController = Pdv.getInstance().getTableAccountController();
		tableAccountController.canceClosingOrders(new ActionClientListener<Boolean>() {
			@Override
			public void onSucess(String message, Boolean result) {
				JONotificationFull notification = new JONotificationFull();
				notification.show(TablesAccountsView.this.getRootPane(), "Fechamento cancelado com sucesso!", 1000l,
						(e) -> showList());
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(e.getMessage());
			}
		});
	}

	public void showTransferAccount() {

		// This success listener is built up front and is only passed to the final
		// transferAccountConfirm call.
		final ActionClientListener<Boolean> actionClientSuccess = new ActionClientListener<Boolean>() {
			@Override
			public void onSucess(String message, Boolean result) {
				JONotificationFull notification = new JONotificationFull();
				notification.show(TablesAccountsView.this.getRootPane(), "Transferência realizada com sucesso!", 1000l,
						(e) -> showList());
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(e.getMessage());
			}
		};

		final AccountController tableAccountController = Pdv.getInstance().getTableAccountController();
		// The busy and available tables are loaded first, and the selector panel is built from
		// them only inside the success callback.
		tableAccountController.loadTablesBusyAndAvaliable(new ActionClientListener<AccountsTableNewOrder>() {
			@Override
			public void onSucess(String message, AccountsTableNewOrder result) {
				AccountSelectorPanel pn = new AccountSelectorPanel(result.getAccountsTable(),
						result.getAccountsClosed());
				pn.setTitleList1("Mesas em uso");
				pn.setTitleList2("Mesas disponíveis");
				pn.setTitle("Selecione a MESA que deseja para a comanda: " + tableAccountController.getSelected());
				// The add-to-table button is hidden because this flow only moves the selected tab
				// to the table picked here.
				pn.getBtnAdicionarNaMesa().setVisible(false);
				JODialog.getInstance().show(pn);
				// The confirm flag and the chosen account are read from the panel after show
				// returns. A dismissed dialog or a null choice leaves the tab where it is.
				if (!pn.isConfirm()) {
					return;
				}
				Account accountSelected = pn.getAccountSelect();
				if (accountSelected != null) {
					tableAccountController.transferAccountConfirm(accountSelected.getId(), actionClientSuccess);
				}
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(e.getMessage());
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * Payment needs CASH_OPEN; payAdd prepares the payment, and the payment panel opens in the
	 * right area only when that succeeds. The returned order list is not read here.
	 */
	public void showPay() {
		AccessController accessController = Pdv.getInstance().getLoginController();
		try {
			accessController.isAllow(UserFeatureEnum.CASH_OPEN);
		} catch (WithoutPermitionException e1) {
			JOMessageDialog.showMessage(e1.getMessage());
			e1.printStackTrace();
			return;
		}

		Pdv.getInstance().getTableAccountController().payAdd(new ActionClientListener<List<Order>>() {
			@Override
			public void onSucess(String message, List<Order> result) {
				changeContextRight(new AccountPaymentPanel(TablesAccountsView.this));
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(e.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Split payment loads the selected account's open orders, has one order chosen, runs
	 * paySplitInit and only then opens the split panel. An AccountTransferException from
	 * paySplitInit shows its message and leaves the right area unchanged.
	 */
	public void showSplitPay() {
		final AccountController accountController = Pdv.getInstance().getTableAccountController();
		accountController.loadOpenSelectedAccount(new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void result) {
				if (selectOneOrder()) {
					try {
						accountController.paySplitInit();
						changeContextRight(new AccountPaymentSplitPanel(TablesAccountsView.this));
					} catch (AccountTransferException e) {
						JOMessageDialog.showMessage(e.getMessage());
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(e.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	public void showTransfer() {
		AccessController accessController = Pdv.getInstance().getLoginController();

		// For this one merchant id the ORDER_TRANSFER_ITEMS permission is required; every other
		// store requires ORDER_EDIT. Either denial stops before anything is loaded.
		if (Pdv.getInstance().getSettingsController().getStore().getMerchantId() == 6) {
			try {
				accessController.isAllow(UserFeatureEnum.ORDER_TRANSFER_ITEMS);
			} catch (WithoutPermitionException e1) {
				JOMessageDialog.showMessage(e1.getMessage());
				e1.printStackTrace();
				return;
			}
		} else {
			try {
				accessController.isAllow(UserFeatureEnum.ORDER_EDIT);
			} catch (WithoutPermitionException e1) {
				JOMessageDialog.showMessage(e1.getMessage());
				e1.printStackTrace();
				return;
			}
		}

		final AccountController accountController = Pdv.getInstance().getTableAccountController();
		// This follows the same sequence as split payment: load the open orders, choose one order,
		// call transferAddOrder, then open the transfer panel.
		accountController.loadOpenSelectedAccount(new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void result) {
				if (selectOneOrder()) {
					try {
						accountController.transferAddOrder();
						changeContextRight(new AccountTransferItemsPanel(TablesAccountsView.this));
					} catch (AccountTransferException e) {
						JOMessageDialog.showMessage(e.getMessage());
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(e.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Opens the customer picker with order editing off. It returns the controller's current
	 * customer only when the picker is confirmed, otherwise null.
	 */
	public Customer showSelectCustomer() {
		CustomerView customerView = new CustomerView();
		customerView.setOrderEditing(false);
		customerView.requestFocus();
		JODialog.getInstance().show(customerView);

		if (customerView.isConfirm()) {
			return Pdv.getInstance().getCustomerController().getCustomer();
		}
		return null;
	}

	/**
	 * Picks the order the next action works on and stores it on the account controller. With [A]
	 * it stores A and returns true. With [A, B] it asks the user, and a dismissed picker shows a
	 * message and returns false. With an empty list it stores null and still returns true, so
	 * callers go on with no selected order.
	 */
	private boolean selectOneOrder() {
		List<Order> orders = Pdv.getInstance().getTableAccountController().getSelectedOrders();
		Order selectOrder = null;
		if (orders.size() == 1) {
			selectOrder = orders.get(0);
		} else if (orders.size() > 1) {
			selectOrder = showSelectOrder(orders);
			if (selectOrder == null) {
				JOMessageDialog.showMessage("A seleção de uma camanda é obrigatória.");
				return false;
			}
		}
		Pdv.getInstance().getTableAccountController().setSelectOrder(selectOrder);
		return true;
	}

	/**
	 * Filterable list dialog using the alternating renderer; selectOneOrder treats a null value as
	 * no choice.
	 */
	private Order showSelectOrder(List<Order> orders) {
		JODialogOptions<Order> options = new JODialogOptions<>("Selecione uma comanda", orders);
		options.setFilterable(true);
		options.setRenderer(new RendererOrderAccount());
		options.showList();
		return options.getValue();
	}

	/**
	 * Auto-refresh stops because the list leaves the main area, and any pending controller action
	 * is cancelled. An account that is closing refuses new items with a message. Otherwise the add
	 * panel is reset before the name and customer are set, so they are not cleared by newOrder.
	 */
	public void showNewOrder(String name, Customer customer) {
	    log.info("showNewOrder cutomerName: "+name+" customer: "+customer);
		stopAutoUpdate();
		AccountController tableAccountController = Pdv.getInstance().getTableAccountController();
		tableAccountController.cancelAction();
		if (tableAccountController.isClosingStatus()) {
			JOMessageDialog.showMessage(" A comanda / mesa está em fechamento não pode ser adicionado mais itens.");
			return;
		}
		changeContextRight(null);
		getPnOrderTable().newOrder();
		getPnOrderTable().setCustomerName(name);
		getPnOrderTable().setCustomer(customer);
		changeContext(getPnOrderTable());
	}

	/**
	 * The pending action is cancelled even if the ORDER_CANCEL check then fails. Editing is
	 * guarded by the cancel permission, since the panel it opens removes items.
	 */
	public void showEditOrder() {
		Pdv.getInstance().getTableAccountController().cancelAction();
		AccessController accessController = Pdv.getInstance().getLoginController();
		try {
			accessController.isAllow(UserFeatureEnum.ORDER_CANCEL);
		} catch (WithoutPermitionException e1) {
			JOMessageDialog.showMessage(e1.getMessage());
			e1.printStackTrace();
			return;
		}

		final AccountController accountController = Pdv.getInstance().getTableAccountController();
		accountController.loadOpenSelectedAccount(new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void result) {
				if (selectOneOrder()) {
					// The old right-hand panel is removed before the chosen order becomes the
					// edited order and the removal panel is built from it.
					changeContextRight(null);
					Pdv.getInstance().getOrderControllerTables().setEditedOrder(accountController.getSelectOrder());
					changeContextRight(new AccountRemoveItemsPanel(TablesAccountsView.this));
				}
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(e.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	public void showPreview() {
		Pdv.getInstance().getTableAccountController().cancelAction();

		ActionClientListener<Void> listener = new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void result) {
				// invokeLater puts the panel change on the Swing event thread, whatever thread
				// delivers the callback.
				SwingUtilities.invokeLater(() -> changeContextRight(new AccountDetailsPanel(TablesAccountsView.this)));
			}

			@Override
			public void onExceptionToUser(String message, Exception error) {
				// The listener's message is shown here, not the exception text as in the other
				// actions.
				JOMessageDialog.showMessage(message);
			}

			@Override
			public void onFinish() {
			}
		};
		Pdv.getInstance().getTableAccountController().loadOpenSelectedAccount(listener);
	}

	/**
	 * Loads the log entries for the given order's id and shows them in a dialog together with the
	 * order.
	 */
	public void showOrderLog(final Order order) {
		Pdv.getInstance().getTableAccountController().loadOrderLogs(order.getId(),
				new ActionClientListener<List<OrderLog>>() {
					@Override
					public void onSucess(String message, List<OrderLog> result) {
						OrderLogPanel pn = new OrderLogPanel(order, result);
						JODialog.getInstance().show(pn);
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onExceptionToUser(String message, Exception e) {
						JOMessageDialog.showMessage(e.getMessage());
					}
				});
	}

	/**
	 * All four close methods do the same thing: cancel the controller's pending action, then empty
	 * and hide the right area.
	 */
	public void closePayment() {
		Pdv.getInstance().getTableAccountController().cancelAction();
		changeContextRight(null);
	}

	public void closePreview() {
		Pdv.getInstance().getTableAccountController().cancelAction();
		changeContextRight(null);
	}

	public void closeTransfer() {
		Pdv.getInstance().getTableAccountController().cancelAction();
		changeContextRight(null);
	}

	public void closeDetail() {
		Pdv.getInstance().getTableAccountController().cancelAction();
		changeContextRight(null);
	}

	/**
	 * Swaps the main area's content. If the same panel instance is already shown it returns early,
	 * which keeps its state and skips the relayout. The first child is cast to JPanel, and pn must
	 * not be null because equals is called on it whenever a panel is present.
	 */
	private void changeContext(JPanel pn) {
		JPanel actualPanel = getPnContext().getComponentCount() > 0 ? (JPanel) getPnContext().getComponent(0) : null;
		if (actualPanel != null) {
			if (pn.equals(actualPanel)) {
				return;
			}
		}
		getPnContext().removeAll();
		getPnContext().add(pn, BorderLayout.CENTER);
		// updateUI refreshes the panel so that the new child is laid out and painted.
		getPnContext().updateUI();
	}

	/**
	 * Null empties and hides the right area; a panel replaces the content and makes the area
	 * visible.
	 */
	private void changeContextRight(JPanel pn) {
		getPnContextRight().removeAll();
		getPnContextRight().setVisible(pn != null);
		if (pn != null) {
			getPnContextRight().add(pn, BorderLayout.CENTER);
			getPnContextRight().updateUI();
		}
	}

	/**
	 * The main area fills the centre and the right area sits to the east, inside a 1024 by 800
	 * preferred size.
	 */
	private void initUI() {
		setLayout(new BorderLayout(0, 0));
		setPreferredSize(new Dimension(1024, 800));
		add(getPnContext(), BorderLayout.CENTER);
		add(getPnContextRight(), BorderLayout.EAST);
	}

	/**
	 * Created lazily; a one-pixel grey line on the left separates it from whatever sits to its
	 * left.
	 */
	private JPanel getPnContext() {
		if (pnContext == null) {
			pnContext = new JPanel();
			pnContext.setLayout(new BorderLayout(0, 0));
			pnContext.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
		}
		return pnContext;
	}

	private AccountAddItemsPanel getPnOrderTable() {
		if (pnOrderTable == null) {
			pnOrderTable = new AccountAddItemsPanel(this);
		}
		return pnOrderTable;
	}

	private AccountListPanel getPnTablesList() {
		if (pnTablesList == null) {
			pnTablesList = new AccountListPanel(this);
		}
		return pnTablesList;
	}

	/**
	 * Starts hidden with a preferred width of 500 and height 0, so BorderLayout sets its height.
	 */
	public JPanel getPnContextRight() {
		if (pnContextRight == null) {
			pnContextRight = new JPanel(new BorderLayout());
			pnContextRight.setVisible(false);
			pnContextRight.setPreferredSize(new Dimension(500, 0));
			pnContextRight.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
		}
		return pnContextRight;
	}

	/**
	 * Only replaces the field. The panel that initUI already added stays in this view's layout.
	 */
	public void setPnContextRight(JPanel pnContextRight) {
		this.pnContextRight = pnContextRight;
	}

	/**
	 * A new scheduler is created only when none exists or the previous one was shut down, so
	 * repeated calls do not stack refresh tasks. The first refresh comes after 10 seconds and each
	 * later one 20 seconds after the previous one finishes, on the scheduler's thread.
	 * pnTablesList is read directly, so the list panel must already exist by the first run.
	 */
	public void starAutoUpdate() {
		log.info("starAutoUpdate");
		if (schedulerAutoUpdateList == null || schedulerAutoUpdateList.isShutdown()) {
			schedulerAutoUpdateList = Executors.newSingleThreadScheduledExecutor();
			schedulerAutoUpdateList.scheduleWithFixedDelay(() -> pnTablesList.update(), 10, 20, TimeUnit.SECONDS);
		} else {
			return;
		}
	}

	/**
	 * shutdownNow interrupts a refresh that is running; a null or already shut down scheduler is
	 * left alone. After this, starAutoUpdate builds a fresh scheduler.
	 */
	public void stopAutoUpdate() {
		log.info("stopAutoUpdate");
		if (schedulerAutoUpdateList == null || !schedulerAutoUpdateList.isShutdown()) {
			if (schedulerAutoUpdateList != null) {
				schedulerAutoUpdateList.shutdownNow();
			}
		}
	}
}
