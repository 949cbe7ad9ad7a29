/*
 * Builds the root point-of-sale panel: a button column on the west, a message bar on the north, a
 * status panel on the south and a center area whose single child is swapped between reusable
 * content views. Navigation methods stop the refresh timers of the order list and tables views,
 * then call changeContext, which replaces the center only when the requested view has a different
 * class. Cash-desk and work-shift flows chain confirmation dialogs with asynchronous controller
 * calls. Their ActionClientListener callbacks show notifications and refresh whichever view is
 * current. The panel registers itself with the message controller, so banners reach the north bar
 * through showMessage, optionally with an action button.
 */
package com.selnolia.view2;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.exception.AuthenticateException;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.messages.Message;
import com.selnolia.core.messages.MessageAction;
import com.selnolia.core.messages.MessageListener;
import com.selnolia.core.messages.MessageType;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.user.User;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.core.workshift.WorkShift;
import com.selnolia.integrations.tef.TefListener;
import com.selnolia.integrations.tef.TefResponse;
import com.selnolia.integrations.tef.sitef.TEFController;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.access.LoginListener;
import com.selnolia.view2.access.LoginPanel;
import com.selnolia.view2.cashdesk.CashDeskCloseView;
import com.selnolia.view2.cashdesk.CashDeskDepositView;
import com.selnolia.view2.cashdesk.CashDeskOpenView;
import com.selnolia.view2.cashdesk.CashDeskWithDrawalView;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JOFrame;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOMessageLongDialog;
import com.selnolia.view2.components.JONotificationFull;
import com.selnolia.view2.configs.ConfigsView;
import com.selnolia.view2.configs.printing.ConfigPrinterView;
import com.selnolia.view2.expense.ExpensesView;
import com.selnolia.view2.nfce.NFceAdmView;
import com.selnolia.view2.order.OrderEditView;
import com.selnolia.view2.orderlist.OrderListView;
import com.selnolia.view2.orderscheduled.OrderListScheduledView;
import com.selnolia.view2.tables.TablesAccountsView;
import com.selnolia.view2.voucher.VouchersView;
import com.selnolia.view2.whatsapp.WhatsAppView;
import com.selnolia.view2.workshift.WorkshiftForceClosePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Implements MessageListener so the message controller can push banners into the north bar; the
 * constructor registers the instance as that listener.
 */
public class MainView extends JPanel implements MessageListener {

	private Logger log = Logger.getLogger(getClass().getName());

	private ButtonsPanel buttonsPanel;
	private JPanel pnMessage;
	private StatusPanel statusPanel;
	private JPanel pnContext;
	/**
	 * The five content views are created once in the constructor and reused, so their state, such
	 * as timers and the edited order, survives switching between them.
	 */
	private OrderListView ordersView;
	private OrderEditView orderEditView;
	private TablesAccountsView tablesAccountsView;
	private OrderListScheduledView ordersScheduledView;
	private WhatsAppView whatsAppView;
	private JLabel lbMessage;
	/**
	 * Besides showing the action text, this button carries the current message's MessageAction in
	 * its "actionMessage" client property until pressed.
	 */
	private JOButtonHover btnUpdateRecords;

	/**
	 * Shared by showCashOpen: success shows a short full-screen notification with the controller's
	 * message, and failure shows the message in a dialog.
	 */
	private ActionClientListener<Void> listenerWorkShiftCash = new ActionClientListener<Void>() {

		@Override
		public void onSucess(String message, Void result) {
			new JONotificationFull().show(getRootPane(), message, Long.valueOf(1200));
		}

		@Override
		public void onExceptionToUser(String message, Exception e) {
			JOMessageDialog.showMessage(message);
		}

		@Override
		public void onFinish() {
		}
	};
	private JLabel lbMessageSpace;
	/**
	 * Holds only the most recent notification from showFullNotification, so hideFullNotification
	 * can close it; stays null until the first call.
	 */
	private JONotificationFull fullNotification;

	/**
	 * Views are built first, then the layout, then the message listener is registered and the
	 * status panel refreshed. The stale-shift check runs last because it may open dialogs over the
	 * finished panel.
	 */
	public MainView() {
		this.ordersView = new OrderListView();
		this.orderEditView = new OrderEditView();
		this.tablesAccountsView = new TablesAccountsView();
		this.ordersScheduledView = new OrderListScheduledView();
		this.whatsAppView = new WhatsAppView();
		initUI();
		Pdv.getInstance().getMessageController().setListener(this);
		update();
		verifyOpenWorkshift();
	}

	/*
	 * Turno aberto há mais de 24h: a partir do horário configurado, tenta o
	 * fechamento forçado, desde que não existam pedidos sem pagamento.
	 */
	private void verifyOpenWorkshift() {

		if (Pdv.getInstance().getSettingsController().isWorkshiftForceCloseAtHour()) {

			log.info("verifyOpenWorkshift...");
			try {

				WorkShift workShift = Pdv.getInstance().getWorkShiftController().getWorkShift();
				// Stays 0 when there is no shift, so the over-24h test below fails and nothing
				// happens.
				long openHours = 0;

				if (workShift != null) {
					// toHours truncates: a shift opened 26h40m ago gives 26 and passes the > 24
					// test, while one opened 24h59m ago gives 24 and does not.
					openHours = TimeUnit.MILLISECONDS.toHours(Calendar.getInstance().getTimeInMillis() - workShift.getOpeningDate().getTime());
				}

				log.info("workShift " + workShift);
				log.info("openHours " + openHours);

				if (workShift != null && workShift.getClosingDate() == null && openHours > 24) {

					log.info("aberto a mais de 24h, vai verificar horario obrigatório de fechamento...");

					int hour = Pdv.getInstance().getSettingsController().getWorkshiftForceCloseAtHourValue();
					int nowhour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

					log.info("nowhour: " + nowhour + " hour close: " + hour);

					// Compares whole hours only: with a configured hour of 6, the check is skipped
					// at 05:59 (nowhour 5) and proceeds from 06:00 until 23:59.
					if (nowhour >= hour) {

						List<Order> orders = Pdv.getInstance().getWorkShiftController().getNoPaidOrders(null);

						// A single unpaid order is enough to abort the forced close; the operator
						// is asked to close the old shift by hand instead.
						if (orders.size() > 0) {
							log.info("Turno aberto com pedidos não pagos, NAO faz o fechamento forçado!");
							JOMessageDialog.showMessage("Não conseguimos fechar automaticamente o turno. " + "Por favor, feche o seu turno anterior e abra um novo antes de começar o trabalho.");
							return;
						}

						log.info("nowHour >= hour ---> vai tentar o fechamento... ");

						WorkshiftForceClosePanel panel = new WorkshiftForceClosePanel();
						JODialog.getInstance().show(panel);

					}
				}

			} catch (Exception e) {
				log.info("ERRO ao verificar o turno em aberto");
				log.error(e);
			}
		}
	}

	private void update() {
		getStatusPanel().update();
	}

	/**
	 * When the cash desk is open, a confirmation is required first, because an operator who later
	 * closes the cash becomes responsible for it.
	 */
	public void showReLogin() {
		boolean reLogin = true;

		boolean isOpen = Pdv.getInstance().getCashDeskController().isOpen();

		if (isOpen) {
			reLogin = JOMessageDialog.showMessageQuestion("O caixa atual está aberto. Se o caixa for fechado pelo novo operador, esse será o responsavél pelo caixa atual. \n" + " Deseja realmente trocar de operador?");
		}

		if (!reLogin) {
			return;
		}

		// On success the dialog is hidden and the user shown in the status panel is refreshed. An
		// AuthenticateException shows its message and leaves the login dialog open for another
		// try. Other exceptions are only printed.
		LoginListener listener = new LoginListener() {
			@Override
			public void checkLogin(String login, String password) {

				try {
					Pdv.getInstance().getLoginController().login(login, password);
					JODialog.getInstance().setVisible(false);
					statusPanel.updateUser();
				} catch (AuthenticateException e) {
					JOMessageDialog.showMessage(e.getMessage(), JOptionPane.YES_OPTION);
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void cancelLogin() {
				JODialog.getInstance().setVisible(false);
			}
		};
		JODialog.getInstance().show(new LoginPanel(listener));
	}

	/**
	 * Pending messages are flushed to the bar first. showEntity and the timer restart run even
	 * when changeContext returns false, so choosing Orders again while already on it reloads the
	 * list.
	 */
	public void showOrders() {
		Pdv.getInstance().getMessageController().showPendingMessage();

		tablesAccountsView.stopAutoUpdate();
		OrderController controller = Pdv.getInstance().getOrderController();
		// Sets the shared order controller's context to detail editing before the list view gets
		// it; showOrderNew switches the same controller to new-order context.
		controller.setContext(OrderController.CONTEXT_ORDER_DETAIL_EDIT);
		ordersView.setController(controller);
		changeContext(ordersView);
		ordersView.showEntity();

		ordersView.starUpdateTableTimer();

	}

	public void updateCart() {
		this.orderEditView.updateCart();
	}

	/**
	 * Starts a fresh order only when the center currently holds the order edit view, checked by
	 * class name. Other views are left untouched.
	 */
	public void updateCatalogView() {

		if (getPnContext().getComponent(0).getClass().getName().equalsIgnoreCase(OrderEditView.class.getName())) {
			System.out.println("ORDER EDIT VIEW.....");
			this.orderEditView.newOrder();
		}

	}

	/**
	 * The list is loaded before the swap so the view appears filled, and its auto-update starts
	 * only after it is visible.
	 */
	public void showTablesAccounts() {
		ordersView.stopUpdateTableTimer();
		tablesAccountsView.showList();
		changeContext(tablesAccountsView);

		tablesAccountsView.starAutoUpdate();
	}

	/**
	 * Both background refreshes are stopped, because neither the order list nor the tables view is
	 * visible after this switch.
	 */
	public void showOrdersScheduled() {
		tablesAccountsView.stopAutoUpdate();

		ordersView.stopUpdateTableTimer();
		changeContext(ordersScheduledView);
		ordersScheduledView.showEntity();

	}

	public void showWhatsApp() {
		tablesAccountsView.stopAutoUpdate();

		ordersView.stopUpdateTableTimer();
		changeContext(whatsAppView);
		whatsAppView.showEntity(null, null);

	}

	/**
	 * Selects the side panel's "whats" button so the menu reflects the switch. If the edited order
	 * has a customer, opens WhatsApp with that customer's main phone and name; otherwise opens it
	 * empty.
	 */
	public void showWhatsAppAndSelectCustomer() {
		tablesAccountsView.stopAutoUpdate();

		ordersView.stopUpdateTableTimer();
		buttonsPanel.setSelectButtonByAction("whats");
		changeContext(whatsAppView);
		Customer customer = Pdv.getInstance().getOrderController().getEditedOrder().getCustomer();
		if (customer == null) {
			whatsAppView.showEntity(null, null);
		} else {
			whatsAppView.showEntity(customer.getMainPhone(), customer.getName());
		}

	}

	/**
	 * Opens the WhatsApp view on the given number with no contact name, after stopping the other
	 * views' timers and selecting the "whats" button.
	 */
	public void showWhatsAppAndChat(Long phoneNumber) {
		tablesAccountsView.stopAutoUpdate();

		ordersView.stopUpdateTableTimer();
		buttonsPanel.setSelectButtonByAction("whats");
		changeContext(whatsAppView);
		whatsAppView.showEntity(phoneNumber, null);

	}

	/**
	 * Returns the single child of the center area; callers use instanceof on it to decide which
	 * view to refresh.
	 */
	private JPanel getActualContext() {
		return (JPanel) getPnContext().getComponent(0);
	}

	/**
	 * Each call creates a new notification, with no duration argument unlike the other uses, and
	 * overwrites the field. Only the latest one can later be hidden.
	 */
	public void showFullNotification(String message) {
		getRootPane().updateUI();
		this.fullNotification = new JONotificationFull();
		this.fullNotification.show(getRootPane(), message);
	}

	public void hideFullNotification() {
		if (this.fullNotification != null) {
			this.fullNotification.hideNotification();
		}
	}

	/**
	 * The controller is reset and a new order started only when changeContext actually swapped in
	 * the edit view. If the edit view is already shown, the order in progress is kept. The null
	 * listener means saving here triggers none of the dialog-closing steps used by
	 * showOrderEditDialog.
	 */
	public void showOrderNew() {
		ordersView.stopUpdateTableTimer();
		tablesAccountsView.stopAutoUpdate();

		if (changeContext(orderEditView)) {
			OrderController controller = Pdv.getInstance().getOrderController();
			controller.setContext(OrderController.CONTEXT_ORDER_NEW);
			orderEditView.setController(controller);
			orderEditView.setListenerOrderSaved(null);
			orderEditView.newOrder();
		}

	}

	/**
	 * Reuses the same OrderEditView instance inside a dialog. The controller's context is not
	 * changed here, so it keeps whatever the caller set, for example detail editing from
	 * showOrders.
	 */
	public void showOrderEditDialog() {
		OrderController controller = Pdv.getInstance().getOrderController();
		orderEditView.setController(controller);
		orderEditView.setListenerOrderSaved(getListenerOrderEditedSave());
		orderEditView.editOrder();
		JODialog.getInstance().show(orderEditView);
	}

	/**
	 * On a successful save, closes the dialog, hides the order detail in the list view and shows a
	 * short notification. Failures show the message in a dialog.
	 */
	private ActionClientListener<Order> getListenerOrderEditedSave() {
		ActionClientListener<Order> listener = new ActionClientListener<Order>() {

			@Override
			public void onSucess(String message, Order order) {
				JODialog.getInstance().setVisible(false);
				ordersView.hideOrderDetail();
				new JONotificationFull().show(getRootPane(), message, Long.valueOf(1000));
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(message, JOptionPane.YES_OPTION);
			}

			@Override
			public void onFinish() {
			}
		};
		return listener;
	}

	/**
	 * Unpaid orders are loaded with the order controller's source filter. If any exist, they are
	 * listed and the operator must press "Continue" to reach the close dialog. An empty list goes
	 * straight to it.
	 */
	public void showCashClose() {
		Pdv.getInstance().getWorkShiftController().loadOrdersNotPaid(Pdv.getInstance().getOrderController().getSourcesFilter(), new ActionClientListener<List<Order>>() {
			@Override
			public void onSucess(String message, List<Order> result) {

				SimpleDateFormat sd = new SimpleDateFormat("HH:mm dd/MM");

				if (!result.isEmpty()) {
					StringBuilder st = new StringBuilder();
					st.append("Os seguintes pedidos NÃO foram marcados como PAGO. " + "\nDeseja prosseguir mesmo assim para o fechamento de caixa?\n");
					st.append("\n");

					// Each order gets one label in priority order: account, then table, then the
					// shift's order count. An order with account 12 and table 3 is listed as
					// "Comanda: 12".
					result.stream().forEach(order -> {
						if (order.getAccount() != null) {
							st.append("Comanda: " + order.getAccount() + " ( " + sd.format(order.getCreatedDate()) + ") Total: " + DoubleUtil.toCurrency(order.getTotal())).append("\n");
						} else if (order.getTable() != null) {
							st.append("Mesa: " + order.getTable() + " ( " + sd.format(order.getCreatedDate()) + ") Total: " + DoubleUtil.toCurrency(order.getTotal())).append("\n");
						} else {
							st.append("Pedido: " + order.getWorkShiftCount() + "( " + sd.format(order.getCreatedDate()) + ") Total: " + DoubleUtil.toCurrency(order.getTotal())).append("\n");
						}
					});

					if (JOMessageLongDialog.showMessage(st.toString(), "Pedidos pendentes de pagamento", "Continuar")) {
						showCashDeskClose();
					}

				} else {
					showCashDeskClose();
				}

			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(message);
			}

			@Override
			public void onFinish() {
			}
		});

	}

	/**
	 * Printer, communication and operation failures are printed and their message shown to the
	 * operator; nothing else is retried.
	 */
	public void openCashdrawer() {

		try {
			PrintingController.getInstance().openCashDrawer();
		} catch (PrinterException | CommunicationException | OperationException e) {
			e.printStackTrace();
			JOMessageDialog.showMessage(e.getMessage());
		}
	}

	/**
	 * isConfirm is read right after show returns, and the entered value is sent to closeCash only
	 * when the dialog reports confirmation.
	 */
	private void showCashDeskClose() {
		CashDeskCloseView closeView = new CashDeskCloseView();
		JODialog.getInstance().show(closeView);

		if (closeView.isConfirm()) {
			Pdv.getInstance().getCashDeskController().closeCash(closeView.getValue(), new ActionClientListener<Void>() {
				@Override
				public void onSucess(String message, Void result) {
					// offerCloseWorkshift is passed as the notification's callback, so the shift
					// question comes after the success notification rather than together with it.
					new JONotificationFull().show(getRootPane(), message, Long.valueOf(1000), a -> {
						offerCloseWorkshift();
					});
				}

				@Override
				public void onExceptionToUser(String message, Exception e) {
					JOMessageDialog.showMessage(message);
				}

				@Override
				public void onFinish() {
				}
			});
		}
	}

	public void showVoucherView() {

		JODialog.getInstance().show(new VouchersView());

	}

	public void showNewExpenseView() {
		ExpensesView view = new ExpensesView();
		JODialog.getInstance().show(view);
	}

	/**
	 * On a client instance with shift opening and closing limited to the server, the question is
	 * skipped silently. Otherwise it is asked only when the controller reports false for an open
	 * cash desk.
	 */
	private void offerCloseWorkshift() {
		if (Pdv.getInstance().getSettingsController().isWorkshiftOpenCloseOnlyServer() && Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT) {
			System.out.println("é PDV cliente com e com a config de fechar turno somente no server, não vai exibir a pergunta....");
			return;
		}

		Pdv.getInstance().getWorkShiftController().isCashDeskOpen(new ActionClientListener<Boolean>() {
			@Override
			public void onSucess(String message, Boolean result) {
				if (!result) {
					if (JOMessageDialog.showMessageQuestion("Deseja fechar o turno  de hoje? (Isso é necessário para o número do pedido novamente começar em 1)")) {
						showCloseWorkShift();
					}
				}
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(message);
			}

			@Override
			public void onFinish() {
			}
		});

	}

	/**
	 * The entered value is converted with DoubleUtil.toInt before openCash; the result goes to the
	 * shared listenerWorkShiftCash.
	 */
	public void showCashOpen() {
		CashDeskOpenView openView = new CashDeskOpenView();
		JODialog.getInstance().show(openView);
		if (openView.isConfirm()) {
			Pdv.getInstance().getCashDeskController().openCash(DoubleUtil.toInt(openView.getValue()), listenerWorkShiftCash);
		}
	}

	/**
	 * Client instances are refused with a message when shift opening and closing are limited to
	 * the server, before any question is asked.
	 */
	public void showOpenWorkShift() {
		if (Pdv.getInstance().getSettingsController().isWorkshiftOpenCloseOnlyServer() && Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT) {
			JOMessageDialog.showMessage("A abertura do turno só é permitida no PDV servidor. Vá no computador servidor para abrir o turno");
			return;
		}

		ActionClientListener<Void> listenerOpenShift = new ActionClientListener<Void>() {

			@Override
			public void onSucess(String message, Void result) {
				new JONotificationFull().show(getRootPane(), message, Long.valueOf(1200));

				// After the shift opens, the online store is opened through the order list view,
				// and the tables list is reloaded if it is on screen.
				ordersView.actionOpenOnLineStore();

				if (getActualContext() instanceof TablesAccountsView) {
					tablesAccountsView.showList();
				}

				// The cash open dialog follows automatically only when that setting is on, this
				// instance is the server, and the cash desk is still closed.
				if (Pdv.getInstance().getSettingsController().isCashdeskOpenWhenOpenWorkshift() && Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER
						&& !Pdv.getInstance().getCashDeskController().isOpen()) {
					showCashOpen();
				}

			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(message);
			}

			@Override
			public void onFinish() {
			}
		};
		// The logged user is read before the confirmation, and the shift is opened in that user's
		// name.
		User user = Pdv.getInstance().getLoginController().getLoggedUser();

		if (JOMessageDialog.showMessageQuestion("Deseja abrir um novo turno?")) {
			Pdv.getInstance().getWorkShiftController().openShift(user, listenerOpenShift);
		}

	}

	/**
	 * Unpaid orders are loaded here with a null filter, unlike the source filter used by
	 * showCashClose.
	 */
	public void showCloseWorkShift() {

		if (Pdv.getInstance().getSettingsController().isWorkshiftOpenCloseOnlyServer() && Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT) {
			JOMessageDialog.showMessage("O fechamento do turno só é permitido no PDV servidor. Vá no computador servidor para fechamento o turno");
			return;
		}

		Pdv.getInstance().getWorkShiftController().loadOrdersNotPaid(null, new ActionClientListener<List<Order>>() {
			@Override
			public void onSucess(String message, List<Order> result) {

				SimpleDateFormat sd = new SimpleDateFormat("HH:mm dd/MM");

				if (!result.isEmpty()) {

					StringBuilder st = new StringBuilder();

					st.append("Os seguintes pedidos NÃO foram marcados como PAGO:");
					st.append("\n");

					for (Order order : result) {
						if (order.getAccount() != null) {
							st.append("Comanda: " + order.getAccount() + " ( " + sd.format(order.getCreatedDate()) + ") Total: " + DoubleUtil.toCurrency(order.getTotal())).append("\n");
						} else if (order.getTable() != null) {
							st.append("Mesa: " + order.getTable() + " ( " + sd.format(order.getCreatedDate()) + ") Total: " + DoubleUtil.toCurrency(order.getTotal())).append("\n");
						} else {
							st.append("Pedido: " + order.getWorkShiftCount() + "( " + sd.format(order.getCreatedDate()) + ") Total: " + DoubleUtil.toCurrency(order.getTotal())).append("\n");
						}
					}

					// With the blocking setting on, the list is shown with instructions and the
					// close stops. With it off, the close goes on to executeWorkShiftClose's own
					// confirmation.
					if (Pdv.getInstance().getSettingsController().isConfigWorkshiftClosedBlockedPendingOrders()) {
						st.append("\nPara fechar o turno pague ou cancele os pedidos pendentes.");
						JOMessageDialog.showMessage(st.toString());
					} else {
						executeWorkShiftClose();
					}

				} else {
					executeWorkShiftClose();
				}

			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(message);
			}

			@Override
			public void onFinish() {
			}
		});

	}

	/**
	 * Asks a final confirmation, because the close cannot be undone. On success it closes the
	 * online store and refreshes whichever of the two list views is on screen.
	 */
	private void executeWorkShiftClose() {
		ActionClientListener<Void> listenerWorkShiftClose = new ActionClientListener<Void>() {

			@Override
			public void onSucess(String message, Void result) {
				new JONotificationFull().show(getRootPane(), message, Long.valueOf(1200));

				ordersView.actionCloseOnLineStore();

				if (getActualContext() instanceof OrderListView) {
					ordersView.showEntity();
				}

				if (getActualContext() instanceof TablesAccountsView) {
					tablesAccountsView.showList();
				}
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(message);
			}

			@Override
			public void onFinish() {
			}
		};
		User user = Pdv.getInstance().getLoginController().getLoggedUser();

		if (JOMessageDialog.showMessageQuestion("Deseja realmente fechar o turno atual (Essa operação não pode ser revertida)?")) {
			Pdv.getInstance().getWorkShiftController().closeShift(user, listenerWorkShiftClose);
		}

	}

	public void showCashLogin() {
	}

	public void showCashDeposit() {
		JODialog.getInstance().show(new CashDeskDepositView());
	}

	public void showCashWithDrawal() {
		JODialog.getInstance().show(new CashDeskWithDrawalView());
	}

	/**
	 * Replaces the TEF controller's listener before starting the administrative operation, so its
	 * responses reach this handler.
	 */
	public void showTefAdm() {
		TEFController.getInstance().setListener(new TefListener() {

			@Override
			public void onMessage(TefResponse response) {

				System.out.println("MainView.showTefAdm().new TefListener() {...}.onMessage() " + response);
				// Only approved responses are handled. The client receipt and then the store
				// receipt are each printed and written to client.txt or store.txt under the
				// application home. Both share one try block, so a failure on the client receipt
				// also skips the store receipt.
				if (response.getType().equals(TefResponse.Type.OPERATION_APPROVED)) {
					try {
						if (response.getMessageClient() != null) {
							PrintingController.getInstance().print(response.getMessageClient());
							FilesUtil fileUtilClient = new FilesUtil(PdvFiles.getApplicationHome() + "/client.txt");
							fileUtilClient.write(response.getMessageClient());
						}

						if (response.getMessageStore() != null) {
							PrintingController.getInstance().print(response.getMessageStore());
							FilesUtil fileUtilStore = new FilesUtil(PdvFiles.getApplicationHome() + "/store.txt");
							fileUtilStore.write(response.getMessageStore());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		TEFController.getInstance().adm();
	}

	public void showNFCeAdm() {
		NFceAdmView nFceAdmView = new NFceAdmView();
		JODialog.getInstance().show(nFceAdmView, nFceAdmView);
	}

	/**
	 * The option dialog uses custom buttons, so index 0 is OK and index 1 is Cancel. The typed
	 * password is compared case-insensitively with fixed text.
	 */
	public void showConfigs() {

		JPanel panel = new JPanel();
		JPasswordField pass = new JPasswordField(20);
		panel.add(pass);
		String[] options = new String[] { "OK", "Cancel" };
		int option = JOptionPane.showOptionDialog(JOFrame.getInstance(), panel, "Informe a senha para acessar as configurações", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);

		// Cancel returns silently. Every other result, including closing the window, which returns
		// -1, falls through to the wrong-password message unless OK came with the right password.
		if (option == 1) {
			return;
		} else if (option == 0 && pass.getText().equalsIgnoreCase("CONFIG_PASSWORD_PLACEHOLDER")) {
			ConfigsView configs = new ConfigsView();
			JODialog.getInstance().show(configs);
			// Button states are refreshed after the configuration dialog, since the saved settings
			// can change which buttons apply.
			getButtonsPanel().updateButtonsState();
		} else {
			JOMessageDialog.showMessage("Senha incorreta. Por favor, tente novamente.");
		}

	}

	/**
	 * The success notification is shown only when the printer dialog reports its changes as
	 * confirmed.
	 */
	public void showConfigPrint() {
		ConfigPrinterView configs = new ConfigPrinterView();

		JODialog.getInstance().show(configs);

		if (configs.isConfirmed()) {
			new JONotificationFull().show(getRootPane(), "Configurações salvas com sucesso.", Long.valueOf(1000));
		}
	}

	/**
	 * Compares class names case-insensitively instead of instances. Each view class has one
	 * instance here, so this amounts to checking whether the view is already shown. Returns true
	 * only when the center was changed, and callers use that to skip resetting the view.
	 */
	private boolean changeContext(JPanel newContext) {

		if (getPnContext().getComponentCount() == 0) {
			getPnContext().add(newContext, BorderLayout.CENTER);
			getPnContext().updateUI();
			return true;
		} else if (!getPnContext().getComponent(0).getClass().getName().equalsIgnoreCase(newContext.getClass().getName())) {
			getPnContext().removeAll();
			getPnContext().add(newContext, BorderLayout.CENTER);
			getPnContext().updateUI();
			return true;
		}

		return false; // não precisou atualizar a tela.
	}

	/**
	 * Hides the bar only when the banner on screen has the same type code, so a hide request for
	 * another type leaves a newer banner visible.
	 */
	public void hideMessage(MessageType messageType) {
		Object messageTypeOnView = getLbMessage().getClientProperty("messageType");

		if (messageTypeOnView != null && ((MessageType) messageTypeOnView).getType() == messageType.getType()) {
			getPnMessage().setVisible(false);
		}
	}

	/**
	 * The action is stored on the button after the text call, even when the banner text is blank
	 * and the bar stays hidden.
	 */
	@Override
	public void showMessage(Message message) {
		this.showMessage(message.getMessage(), message.getType(), message.getMessageAction(), message.getBackgroundColor());
		this.getBtnUpdateRecords().putClientProperty("actionMessage", message.getAction());
	}

	public void updateStoreOpenStatus() {
		if (ordersView != null) {
			ordersView.updateStoreOpenStatus();
		}
	}

	/**
	 * Blank or null text hides the bar and returns before removeMessage is called. The action
	 * button and its 140-pixel west spacer are shown together, which keeps the centered text
	 * balanced.
	 */
	public void showMessage(String message, MessageType messageType, String messageAction, Color backgroundColor) {

		if (message == null || message.trim().length() == 0) {
			getPnMessage().setVisible(false);
			return;
		}

		getBtnUpdateRecords().setText(messageAction);
		getBtnUpdateRecords().setVisible(messageAction != null);
		getLbMessageSpace().setVisible(messageAction != null);

		getLbMessage().setText(message);
		getLbMessage().putClientProperty("messageType", messageType);

		// An explicit color always wins. Otherwise the default is translucent yellow (alpha 100),
		// and it becomes translucent red (alpha 150) for the BEFORE_BLOQUED,
		// CONNECT_SERVER_LOCAL_ERROR and CRITICAL types.
		if (backgroundColor == null) {
			backgroundColor = new Color(255, 255, 0, 100);

			if (messageType.equals(MessageType.BEFORE_BLOQUED) || messageType.equals(MessageType.CONNECT_SERVER_LOCAL_ERROR) || messageType.equals(MessageType.CRITICAL)) {
				backgroundColor = new Color(255, 175, 175, 150);
			}

		}

		getLbMessage().setBackground(backgroundColor);
		getLbMessageSpace().setBackground(backgroundColor);

		getPnMessage().setVisible(true);

		// The message controller is told to remove the message only after it is on screen.
		Pdv.getInstance().getMessageController().removeMessage();
	}

	/**
	 * The lazy getters create each region on first use, so these four calls also build the panels.
	 */
	private void initUI() {
		setPreferredSize(new Dimension(1280, 768));
		setLayout(new BorderLayout(0, 0));
		add(getButtonsPanel(), BorderLayout.WEST);
		add(getPnMessage(), BorderLayout.NORTH);
		add(getStatusPanel(), BorderLayout.SOUTH);
		add(getPnContext(), BorderLayout.CENTER);
	}

	private ButtonsPanel getButtonsPanel() {
		if (buttonsPanel == null) {
			buttonsPanel = new ButtonsPanel(MainView.this);
		}
		return buttonsPanel;
	}

	/**
	 * The bar starts hidden and is 40 pixels tall. The action button on the east and the spacer on
	 * the west are both 140 pixels wide.
	 */
	private JPanel getPnMessage() {
		if (pnMessage == null) {
			pnMessage = new JPanel();
			pnMessage.setBackground(Color.WHITE);
			pnMessage.setLayout(new BorderLayout(0, 0));
			pnMessage.setPreferredSize(new Dimension(10, 40));
			pnMessage.add(getBtnUpdateRecords(), BorderLayout.EAST);
			pnMessage.add(getLbMessage(), BorderLayout.CENTER);
			pnMessage.add(getLbMessageSpace(), BorderLayout.WEST);
			pnMessage.setVisible(false);
		}
		return pnMessage;
	}

	private StatusPanel getStatusPanel() {
		if (statusPanel == null) {
			statusPanel = new StatusPanel(MainView.this);
		}
		return statusPanel;
	}

	private JPanel getPnContext() {
		if (pnContext == null) {
			pnContext = new JPanel();
			pnContext.setLayout(new BorderLayout(0, 0));
		}
		return pnContext;
	}

	private JOButtonHover getBtnUpdateRecords() {
		if (btnUpdateRecords == null) {
			btnUpdateRecords = new JOButtonHover("");
			btnUpdateRecords.setPreferredSize(new Dimension(140, 0));
			btnUpdateRecords.setForeground(Color.RED.darker());
			btnUpdateRecords.setFont(btnUpdateRecords.getFont().deriveFont(Font.BOLD, 14f));
			btnUpdateRecords.setVisible(false);
			// Reacts on mouse press. The press hides the bar, runs the stored action once and
			// clears it, so a second press before a new message does nothing.
			btnUpdateRecords.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					getPnMessage().setVisible(false);

					Object clientProperty = btnUpdateRecords.getClientProperty("actionMessage");
					System.out.println("actionMessage " + clientProperty);

					if (clientProperty != null) {
						MessageAction messageAction = (MessageAction) clientProperty;
						messageAction.execute();
						btnUpdateRecords.putClientProperty("actionMessage", null);
					}
					System.out.println("DEPOIS actionMessage " + clientProperty);

				}
			});
		}
		return btnUpdateRecords;
	}

	private JLabel getLbMessage() {
		if (lbMessage == null) {
			lbMessage = new JLabel("");
			lbMessage.setHorizontalAlignment(SwingConstants.CENTER);
			lbMessage.setFont(lbMessage.getFont().deriveFont(Font.PLAIN, 18f));
			// JLabel is transparent by default, so it must be opaque for the banner's background
			// color to be painted.
			lbMessage.setOpaque(true);
		}
		return lbMessage;
	}

	private JLabel getLbMessageSpace() {
		if (lbMessageSpace == null) {
			lbMessageSpace = new JLabel("");
			lbMessageSpace.setPreferredSize(new Dimension(140, 0));
			lbMessageSpace.setOpaque(true);
		}
		return lbMessageSpace;
	}

}
