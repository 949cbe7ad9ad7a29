/*
 * Shows the store's orders in a table, with a hideable detail panel on the right, a search field,
 * a filter popup, a summary panel and menu buttons for delivery forecast and online-store status.
 * Input on the table copies the selected order into the OrderController and loads it into
 * OrderDetailPanel. That panel's actions come back through the OrderListListener methods here,
 * which print, change status, cancel, pay, edit or change discount and payment through the
 * controller's asynchronous listeners. A scheduled task reloads the list every 20 seconds with the
 * controller's current filters. The public isUpdating flag is set while a user action or load is
 * running, and it makes that task skip its turn. setController must be called before showEntity,
 * the timer or any table event, since all of them use orderController.
 */
package com.selnolia.view2.orderlist;

import com.selnolia.application.Pdv;
import com.selnolia.core.deliveryman.DeliveryMan;
import com.selnolia.core.discount.Discount;
import com.selnolia.core.exception.CashDeskClosedException;
import com.selnolia.core.exception.InvalidDiscountValueException;
import com.selnolia.core.exception.OrderAlreadyPaidException;
import com.selnolia.core.exception.WithoutPermitionException;
import com.selnolia.core.messages.Message;
import com.selnolia.core.messages.MessageType;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderFilters;
import com.selnolia.core.order.OrderLog;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.core.store.Store;
import com.selnolia.core.user.AccessController;
import com.selnolia.core.user.UserFeatureEnum;
import com.selnolia.core.utils.BrowserUtil;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JOButtonMenu;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JODialogOptions;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JONotificationFull;
import com.selnolia.view2.components.JONotificationLoading;
import com.selnolia.view2.components.JOPopup;
import com.selnolia.view2.components.JOTextAreaDialog;
import com.selnolia.view2.components.JOTextFieldHintUI;
import com.selnolia.view2.components.JOTextFieldSearch;
import com.selnolia.view2.deliveryservices.DeliveryRequestBudgetPanel;
import com.selnolia.view2.order.OrderLogPanel;
import com.selnolia.view2.orderlist.cancel.Food99CancellationMotivePanel;
import com.selnolia.view2.orderlist.cancel.IFoodCancellationMotivePanel;
import com.selnolia.view2.orderlist.table.JTableOrder;
import com.selnolia.view2.payment.OrderPaymentListenerDefault;
import com.selnolia.view2.payment.OrderPaymentPanel3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class OrderListView extends JPanel  implements OrderListListener, JOTextFieldSearch.JOTextFiedSearchListener {
	
	Logger log = Logger.getLogger(getClass().getName());
	
	private OrderFiltersPanel pnOrderFilters;
	private JScrollPane scTable;
	private OrderDetailPanel pnOrderDetail;
	private JTableOrder tbOrders;
	private OrderController orderController;
	private JPanel pnNorth;
	private JOButtonHover btnSelectedAction;
	private JPanel pnCenter;
	private JOTextFieldSearch txSearch;
	private JPanel pnTable;
	private JPanel pnFiltros;
	private JPanel pnConfigs;
	private JOButtonMenu btnForecast;
	private JOButtonMenu btnStoreStatus;
	private JLabel lbFiltersSelected;
	private JLabel lbTitulo;
	private JPanel pnTitle;
	private JOButtonHover btnShowResume;
	private OrderResumePanel pnOrderResume;
	/**
	 * Created by starUpdateTableTimer and shut down by stopUpdateTableTimer; a shut-down executor
	 * is replaced by a new one on the next start.
	 */
	private ScheduledExecutorService schedulerUpdateOrders;
	/**
	 * Set true while a user action, filter load or order load is running, and cleared by that
	 * listener's onFinish or when the user declines; the polling runnable returns without loading
	 * while it is true.
	 */
	public boolean isUpdating;
	private JPanel pnFiltrosEast;
	
	/**
	 * initUI must run first because initEvents attaches listeners to tbOrders, btnSelectedAction
	 * and btnShowResume, which the lazy getters create during initUI. pnOrderFilters is built
	 * last; the filter button handler and showEntity that use it only run after construction.
	 */
	public OrderListView() {
		initUI();
		initEvents();
		initMenuOptions();
		pnOrderFilters = new OrderFiltersPanel(this);
	}


	

	/**
	 * Menu commands are parallel to their labels, and the forecast command is parsed as whole
	 * minutes, so choosing "45 min" sends 45. The settings request runs in a SwingWorker so it
	 * stays off the event thread.
	 */
	private void initMenuOptions() {
		
		String[] labels = {"15 min", "30 min", "45 min", "60 min", "75 min", "90 min", "120 min"  };
		String[] commands = {"15", "30", "45", "60", "75", "90", "120"};
		getBtnForecast().setMenuOptions(labels, commands, null , e ->{
			new SwingWorker<Boolean, Integer>() {
				@Override
				protected Boolean doInBackground() throws Exception {
					return Pdv.getInstance().getSettingsController().setStoreDeliveryForecast(Integer.parseInt(e.getActionCommand()));	
				}
				
				@Override
				protected void done() {
					try {
						get();
						// Copies the chosen menu item's label, for example "45 min", onto the
						// button; the Boolean returned by the settings call is not checked, so
						// only an exception counts as failure.
						getBtnForecast().setText(((JMenuItem)e.getSource()).getText());	
					} catch (InterruptedException | ExecutionException e) {
						JOMessageDialog.showMessage("Não foi possivel alterar a previsão de entrega para as loja virtual. Verifique sua conexão de internet e tente novamente.", JOptionPane.ERROR_MESSAGE);
					}		
				}
			}.execute();	
		});
		
	
		// Command "0" closes and "1" opens. Closing asks for confirmation first and passes
		// enableAutoOpenClose false, which the dialog text says turns off automatic opening and
		// closing until the store reopens; opening asks nothing and passes true.
		labels = new String[] {"FECHAR Loja Virtual", "ABRIR Loja Virtual"};
		commands = new String[] {"0", "1" };
		getBtnStoreStatus().setMenuOptions(labels, commands, null ,  e ->{
			if(e.getActionCommand().equalsIgnoreCase("0")) {
				boolean ret = JOMessageDialog.showMessageQuestion("<html>Essa ação irá desativar a abertura ou fechamento automático em seu site e app, caso esteja definido. <br> "
						+ "O modo automático volta novamente quando a loja for reaberta ou o turno for aberto ou fechado. <br> Deseja realmente fechar sua loja virtual?</html>");
				if(ret) {
					setOnlineStoreStatus(e.getActionCommand(), false);	
				}
			}else {
				setOnlineStoreStatus(e.getActionCommand(), true);
			}
		});
		// Sets the status button from the stored open flag during construction, so the settings
		// controller and its store must already exist when this view is built.
		updateStoreOpenStatus();
	}
	
	/**
	 * Red "Fechada" when the store reports closed, dark green "ABERTA" otherwise;
	 * setOnlineStoreStatus uses the same texts and colours after a change.
	 */
	public void updateStoreOpenStatus() {
		boolean open = Pdv.getInstance().getSettingsController().getStore().isOpen(); 
		if(!open) {
			getBtnStoreStatus().setText("Fechada");
			getBtnStoreStatus().setForeground(Color.RED.darker());
		}else {
			getBtnStoreStatus().setText("ABERTA");
			getBtnStoreStatus().setForeground(Color.GREEN.darker().darker());
		}
	}

	public void setController(OrderController controller) {
		orderController = controller;
	}


	/**
	 * Current arrow-key debounce thread, or null when none is running; the thread clears it itself
	 * just before loading the order.
	 */
	public TimerKeyReleased task;
	
	/**
	 * Each path that opens an order first copies the table's selected order into the controller,
	 * because showOrderDetails loads whatever the controller has selected.
	 */
	private void initEvents() {
		
		// Bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so Enter opens the selected order while
		// focus is on the table or on a component inside it.
		tbOrders.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "mykey");
		tbOrders.getActionMap().put("mykey", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				orderController.setSelectedEntity(tbOrders.getSelectedOrder());
				showOrderDetails();
			}
		});
		
		tbOrders.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A double click opens details; once the panel is already open a single click is
				// enough, so clicking through rows switches the shown order.
				boolean showDetails = e.getClickCount() == 2 || pnOrderDetail.isVisible();  
				if(showDetails) {
					orderController.setSelectedEntity(tbOrders.getSelectedOrder());
					showOrderDetails();
				}
			}
		});	
		
		tbOrders.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Each Up or Down press starts a TimerKeyReleased if none is running and then
				// marks a press, so tapping or holding the arrows loads only the row reached when
				// the keys stop. Other keys are ignored here.
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
					if(task == null) {
						task = new TimerKeyReleased();
						task.start(); 
					}
					task.keyReleased();
				}	
			}
		});
		
		btnSelectedAction.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The filter panel is refreshed before it is shown so the popup reflects the
				// current filters.
				pnOrderFilters.update();
				JOPopup.getInstance().show(pnOrderFilters, e.getComponent(), SwingConstants.LEFT);
			}
		});
		
		btnShowResume.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Only toggles visibility; the summary content is refreshed by updateTable, which
				// skips it while it is hidden.
				boolean isVisible = ! pnOrderResume.isVisible();
				pnOrderResume.setVisible(isVisible);
				if(isVisible) {
					btnShowResume.setText("Ocultar Resumo");
				}else {
					btnShowResume.setText("Mostrar Resumo");
				}
			}
		});
	}
	
	/**
	 * Clears isUpdating, shows the store's forecast and online status text, and clears the search
	 * both in the field and in the controller, then loads the saved filters. Applying them and
	 * loading the list is queued with invokeLater, so it runs after the current event finishes.
	 */
	public void showEntity() {
		isUpdating = false;
		Store store = Pdv.getInstance().getSettingsController().getStore();
		btnForecast.setText(store.getDeliveryForecast()+" min");	
		btnStoreStatus.setText(store.getTextOnLineStatus());
		getTxSearch().setText("");
		orderController.setTextFilter("");
		OrderFilters filters = orderController.loadFilters();
		SwingUtilities.invokeLater( ()->{
			pnOrderFilters.setFilters(filters);
			actionFilter(filters);
		});
	}
	
	/**
	 * Starts polling at most once: if an executor exists and is not shut down, the call returns.
	 * The first run comes after 1 second, and each later run starts 20 seconds after the previous
	 * one ends, since scheduleWithFixedDelay measures from the end of each run.
	 */
	public void starUpdateTableTimer() {	
		isUpdating = false; 
		if(schedulerUpdateOrders != null && ! schedulerUpdateOrders.isShutdown()) {
			return;
		}
		schedulerUpdateOrders = Executors.newSingleThreadScheduledExecutor();
		schedulerUpdateOrders.scheduleWithFixedDelay(new OrderListUpdateTableRunnable(), 1, 20, TimeUnit.SECONDS);
	}

	/**
	 * shutdownNow interrupts a run in progress; after this, starUpdateTableTimer sees a shut-down
	 * executor and creates a new one.
	 */
	public void stopUpdateTableTimer() {
		isUpdating = false;
		if(schedulerUpdateOrders != null && schedulerUpdateOrders.isShutdown()) {
			return;
		}
		if(schedulerUpdateOrders != null) {
			schedulerUpdateOrders.shutdownNow();	
		}
	}
		
	/**
	 * Loads the controller's selected order asynchronously, then shows the controller's edited
	 * order in the detail panel. isUpdating stays true until onFinish, so the polling task cannot
	 * reload the list while the order is loading.
	 */
	private void showOrderDetails() {
		isUpdating = true;
		ActionClientListener<Void> listener = new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void v) {
				// Swing components are updated on the event dispatch thread, so the panel change
				// is queued there.
				SwingUtilities.invokeLater( ()->{
					pnOrderDetail.setOrder(orderController.getEditedOrder());
					pnOrderDetail.setVisible(true);	
				});			
			}
			
			@Override
			public void onExceptionToUser(String message, Exception error) {
				JOMessageDialog.showMessage(message);
			}

			@Override
			public void onFinish() {
				isUpdating = false;
				
			}
		};
		orderController.loadSelectedOrder(listener);	
	}
	
	/**
	 * Can be called from the polling thread because the table and summary are changed inside
	 * invokeLater. The table takes the controller's current order list; the summary is recomputed
	 * only while it is visible.
	 */
	public void updateTable() { 
		SwingUtilities.invokeLater( ()->{
			tbOrders.setOrders(orderController.getOrders());
			if(pnOrderResume.isVisible()) {
				pnOrderResume.update();
			}
		});
	}

	@Override
	public void actionFilter(OrderFilters filters) {
		isUpdating = true; 
		pnOrderDetail.setVisible(false);
		lbFiltersSelected.setText(filters.toText());
		JONotificationLoading loading = new JONotificationLoading();
		loading.show("Carregando pedidos...", getPnCenter());		
		ActionClientListener<List<Order>> listener = new ActionClientListener<List<Order>>() {
			@Override
			public void onSucess(String message, List<Order> returnValue) {
				updateTable();
				loading.hide(600);
			}
			
			@Override
			public void onExceptionToUser(String message, Exception error) {
				// Even on error the table is refreshed from whatever list the controller holds,
				// and the message appears after the overlay is gone.
				loading.hide();
				updateTable();
				JOMessageDialog.showMessage(message);
			}

			@Override
			public void onFinish() {
				// Hides the overlay and clears isUpdating so the polling task can run again.
				loading.hide();
				isUpdating = false;
			}
		};
		orderController.loadAll(filters, listener);	
	}

	public void hideOrderDetail() {
		pnOrderDetail.setVisible(false);	
	}

	@Override
	public void textFieldSearch(String text) {
		pnOrderDetail.setVisible(false);	
		orderController.setTextFilter(text);
		actionFilter(orderController.getFilters());
	}
	
	@Override
	public void textFieldSearchEnterKeyPressed(String text) {
	}

	@Override
	public void actionPrint(LayoutOrderPrintEnum layoutPrint) {
		// Prints off the event thread: the controller's edited order is marked as reprinted and
		// sent to PrintingController with the chosen layout.
		SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() {
			@Override
			protected Boolean doInBackground() throws Exception {
				Order orderToPrint = orderController.getEditedOrder();
				orderToPrint.setReprinted(true);
				PrintingController.getInstance().print(orderToPrint, layoutPrint);
				return true;
			}			
			@Override
			protected void done() {
				try {
					boolean ret = get();
				} catch (Exception e) {
					// get() wraps an exception from doInBackground in an ExecutionException, so
					// the message shown is the cause's.
					JOMessageDialog.showMessage(e.getCause().getMessage());
				} 
			}
		};
		worker.execute();
		
	}
	
	@Override
	public void actionPrintNFCe() {
		// The overlay covers this panel while the edited order's NFC-e is fetched and reprinted;
		// success has no step of its own and leaves hiding the overlay to onFinish.
		JONotificationLoading loading = new JONotificationLoading();
        loading.show("Buscando NFCe e enviando para a impressora...", this);		
		ActionClientListener<Void> listener = new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void v) {
			}
			@Override
			public void onExceptionToUser(String message, Exception error) {
				JOMessageDialog.showMessage(message);
				loading.hide();
			}
			@Override
			public void onFinish() {
				loading.hide();
			}
		};
		Pdv.getInstance().getNfceController().reprint(orderController.getEditedOrder(), listener);	
	}
	
	@Override
	public void actionPrintTef() {
		Object result = JOMessageDialog.showMessageInputOptions(null, "Informe qual a via que deseja reimprimir", new Object[] {"Todas vias", "Via Cliente", "Via Loja" }, "Todas vias");
		// Closing the dialog returns null, and nothing is printed.
		if(result == null) {
			return;
		}
		// Maps the chosen copy to a number: "Todas vias" keeps 1, "Via Cliente" gives 2 and "Via
		// Loja" gives 3; any other answer also keeps 1.
		int via = 1;
		if(result.equals("Via Cliente")) {
			via = 2;
		}else if(result.equals("Via Loja")) {
			via = 3;
		}
		// The full-screen notice is hidden on both success and error.
		Pdv.getInstance().getMainView().showFullNotification("Buscando via e enviando para a impressora.");		
		Pdv.getInstance().getOrderController().tefReprint(via, new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void returnValue) {
				Pdv.getInstance().getMainView().hideFullNotification();
			}
			@Override
			public void onExceptionToUser(String message, Exception error) {
				Pdv.getInstance().getMainView().hideFullNotification();
				JOMessageDialog.showMessage(message);
			}

			@Override
			public void onFinish() {
				isUpdating = false;
			}
		});	
	}	
	
	/**
	 * Changes the edited order's status through the controller after the checks and dialogs that
	 * each status needs. One listener serves all branches: success updates the selected row and
	 * closes the detail panel, and both success and error hide the full-screen notice. isUpdating
	 * is set to the answer of each confirmation, so declining at any step clears it before
	 * returning.
	 */
	@Override
	public void actionStatus(OrderStatusEnum newStatus) {
		isUpdating = true;
		// Moving back to an earlier status needs an explicit confirmation that names the current
		// status.
		if(orderController.isRolbackStatus(newStatus)) {
			if(! JOMessageDialog.showMessageQuestion("O pedido está com o status de "+orderController.getEditedOrder().getStatus().getDescription()+". Deseja realmente voltar o status do pedido? ")) {
				isUpdating = false;
				return;
			}
		}
		ActionClientListener<Void> listener = new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void returnValue) {
				updateRowAfterStatus();
				Pdv.getInstance().getMainView().hideFullNotification();
			}
			@Override
			public void onExceptionToUser(String message, Exception error) {
				Pdv.getInstance().getMainView().hideFullNotification();
				JOMessageDialog.showMessage(message);
			}

			@Override
			public void onFinish() {
				isUpdating = false;
			}			
		};
		
		// Cancelling needs the ORDER_CANCEL permission, a confirmation, a second confirmation when
		// the order was paid by TEF, and then a reason whose form depends on where the order came
		// from.
		if(newStatus.equals(OrderStatusEnum.CANCELED)) {
			
			AccessController accessController = Pdv.getInstance().getLoginController();	
			try {
				accessController.isAllow(UserFeatureEnum.ORDER_CANCEL);
			}catch(WithoutPermitionException e1) {
				JOMessageDialog.showMessage(e1.getMessage());
				e1.printStackTrace();
				isUpdating = false;
				return;
			}
			
			int orderNumber = orderController.getEditedOrder().getWorkShiftCount();
			boolean toCancel = JOMessageDialog.showMessageQuestion("Deseja realmente cancelar o pedido número:  "+ orderNumber+" e seu cupom fiscal (se já emitido)?");
			isUpdating = toCancel;
			if(toCancel) {
				boolean tefPayment = orderController.isTefPayment();
				if(tefPayment) {
					toCancel = JOMessageDialog.showMessageQuestion("Esse pedido possui pagamento via TEF, esses pagamentos serão estornados. Deseja continuar?");
				}
				isUpdating = toCancel;
				if(toCancel) {
					// iFood orders with an external id use the iFood motive panel only when the
					// iFood cancellation request setting is on; otherwise they fall through to the
					// free-text reason below.
					if(orderController.getEditedOrder().getSourceId().equals(OrderSourceEnum.IFOOD) && StringsUtil.isValid(orderController.getEditedOrder().getExternalId()) && Pdv.getInstance().getSettingsController().isIfoodCancellationRequest()) {
						IFoodCancellationMotivePanel panel = new IFoodCancellationMotivePanel();
						JODialog.getInstance().show(panel);
						isUpdating = panel.isConfirm();
						if(panel.isConfirm()) {
							orderController.cancelRequestiFood(panel.getObs(), panel.getMotiveCode(), listener);
						}
					} else if(orderController.getEditedOrder().getSourceId().equals(OrderSourceEnum.FOOD99) && StringsUtil.isValid(orderController.getEditedOrder().getExternalId())) {
						Food99CancellationMotivePanel panel = new Food99CancellationMotivePanel();
						JODialog.getInstance().show(panel);
						isUpdating = panel.isConfirm();
						if(panel.isConfirm()) {
							// The motive code and observation are joined with a pipe, so code 7
							// with text "cliente desistiu" gives "7|cliente desistiu".
							orderController.cancel(panel.getMotiveCode()+ "|"+panel.getObs(), listener);
						}
					}else{
						JOTextAreaDialog dialog = new JOTextAreaDialog();	
						// The dialog requires at least 15 characters. Only this branch shows the
						// TEF reversal notice, and the shared listener hides it on success or
						// error.
						if(dialog.show("Informe o motivo de cancelamento do pedido "+orderNumber+" (Mínimo 15 caracteres)", 15)) {
							orderController.cancel(dialog.getValue(), listener);
							if(tefPayment) {
								Pdv.getInstance().getMainView().showFullNotification("Cancelamemto de TEF em andamento....");
							}
						}else {
							isUpdating = false;
						}
					}	
				}
			}
		}else if(newStatus.equals(OrderStatusEnum.IN_DELIVERY)) {
			log.info("is delivery ifood? "+orderController.isDeliveryManIfood());
			// When the controller reports an iFood delivery man, the order goes to delivery
			// through iFood and no courier is chosen here.
			if(orderController.isDeliveryManIfood()) {			
				orderController.inDeliveryiFood(listener);
				return;
			}	
			JODialogOptions<DeliveryMan> pn = new JODialogOptions<>("Selecione o entregador", Pdv.getInstance().getDeliveryManCache().getDeliveryManList());
			pn.showList();
			isUpdating = pn.isConfirm();
			if(pn.isConfirm()) {
				DeliveryMan value = pn.getValue();
				boolean changeStatus = true;
				// -1 -> Solicitando entregador terceiraizado. Exibe a tela para solicitar ou digitar o nome.
				if(value.getId() == -1) {
					// The third-party request panel takes over; isUpdating is cleared and the
					// status is not changed by this method.
					DeliveryRequestBudgetPanel panel = new DeliveryRequestBudgetPanel();
					panel.showEntity();
					isUpdating = false;
					JODialog.getInstance().show(panel);	
					return;
				}
				// 0 -> Exibe mensagem se deseja mesmo remover o entregador.
				if(value.getId() == 0) {
					changeStatus = JOMessageDialog.showMessageQuestion("Deseja realmente remover o entregador? Seu pedido voltará para o status em produção");
					isUpdating = changeStatus;
				}
				if(changeStatus) {
					// Any courier with an id other than -1 or 0 goes straight to inDelivery; id 0
					// only after the removal is confirmed.
					orderController.inDelivery(pn.getValue(), listener);
				}
			}		
		}else if(newStatus.equals(OrderStatusEnum.READY)) {
			if(JOMessageDialog.showMessageQuestion("Deseja marcar o pedido como pronto para retirada? ")) {
				orderController.readyToTakeAway(listener);
			}else {
				isUpdating = false;
			}
		}else if(newStatus.equals(OrderStatusEnum.DELIVERED)) {
			// iFood orders must wait one minute after their last status change. A change 45
			// seconds ago gives a diff of 45000 ms and is refused, while one exactly a minute ago
			// gives 60000 and goes on.
			if(orderController.getEditedOrder().getStatusDate() != null && orderController.getEditedOrder().getSourceId() == OrderSourceEnum.IFOOD) {
				long now = new Date().getTime();	
				Date statusDate = orderController.getEditedOrder().getStatusDate();
				long diff = now - statusDate.getTime();
				if(diff < 60000) {
					isUpdating = false;
					JOMessageDialog.showMessage("O status do pedido só pode ser alterado após 1 min da última alteração. Última alteração: "  
							+new SimpleDateFormat("HH:mm:ss dd/MM").format(statusDate));	
					return;
				}	
			}	
			// An order still below IN_DELIVERY that the controller says needs a courier must be
			// dispatched first, so delivered is never called here without a courier step.
			if(orderController.getEditedOrder().getStatus().getValue() < OrderStatusEnum.IN_DELIVERY.getValue() && orderController.isNeedDeliveryMan()) {
				JOMessageDialog.showMessage("Informe com qual entregador o pedido foi entregue através da opção \"Dispensar\" antes de finalizá-lo");
				isUpdating = false;
				return;
			}	
			if(JOMessageDialog.showMessageQuestion("Deseja realmente finalizar o pedido? ")) {
				orderController.delivered(listener);
			}else {
				isUpdating = false;
			}
		}	
	}

	/**
	 * Updates only the selected row with the edited order instead of reloading the whole list,
	 * then closes the detail panel, both on the event thread.
	 */
	private void updateRowAfterStatus() {
		SwingUtilities.invokeLater( ()->{
			tbOrders.updateSelectRow(orderController.getEditedOrder());
			pnOrderDetail.setVisible(false);
		});
	}

	@Override
	public void actionShowMap() {
		BrowserUtil.showMap(orderController.getEditedOrder().getAddress());	
	}

	@Override
	public void actionShowTrack(String url) {
		BrowserUtil.showUrl(url);
	}
		
	/**
	 * Requires ORDER_EDIT; a missing permission shows the exception's message and returns before
	 * the flag is set. isUpdating is cleared as soon as showOrderEditDialog returns.
	 */
	@Override
	public void actionEdit() {
		AccessController accessController = Pdv.getInstance().getLoginController();	
		try {
			accessController.isAllow(UserFeatureEnum.ORDER_EDIT);
		}catch(WithoutPermitionException e1) {
			JOMessageDialog.showMessage(e1.getMessage());
			e1.printStackTrace();
			return;
		}
		isUpdating = true;
		Pdv.getInstance().getMainView().showOrderEditDialog();
		isUpdating = false;
	}

	/**
	 * Only a confirmed payment panel sends changePayment. On success a short full-screen notice is
	 * shown, and its callback reloads the order into the detail panel through showOrderDetails.
	 */
	@Override
	public void actionChangePaymentMethod() {	
		isUpdating = true;
		OrderPaymentPanel3 orderPaymentPanel = new OrderPaymentPanel3(new OrderPaymentListenerDefault());
		JODialog.getInstance().show(orderPaymentPanel);	
		if(orderPaymentPanel.isConfirm()) {
			ActionClientListener<Order> listener = new ActionClientListener<Order>() {
				@Override
				public void onSucess(String message, Order order) {
					JONotificationFull full = new JONotificationFull();
					full.show(getRootPane(), "Pedido alterado com sucesso.", 1000l, (callback) -> {
						showOrderDetails();
					});				
				}	
				@Override
				public void onExceptionToUser(String message, Exception error) {
					JOMessageDialog.showMessage(message, JOptionPane.ERROR_MESSAGE);
				}
				@Override
				public void onFinish() {
					isUpdating = false;
				}	
			};
			orderController.changePayment(listener);
		}else {
			isUpdating = false;
		}
	}
	
	
	/**
	 * The discount is first set on the order, where an invalid value is rejected with
	 * InvalidDiscountValueException before anything is sent. changeDiscount then saves it, and on
	 * success the order is reloaded into the detail panel after a short notice.
	 */
	@Override
	public void actionChangeDiscount(Discount discount, int value, String obsDiscount) {
		isUpdating = true;
		JOTextAreaDialog dialog = new JOTextAreaDialog();
		// Because of the &&, the reason dialog is shown only when the settings require a reason,
		// with 10 and 128 passed as its limits. When no reason is required, dialog.getValue() is
		// read from a dialog that was never shown.
		if(Pdv.getInstance().getSettingsController().isOrderDiscountObsRequired() && !dialog.show("Informe o motivo de desconto do pedido (Mínimo 10 caracteres)", 10, 128) ) {
			JOMessageDialog.showMessage("O motivo é obrigatório para registrar esse desconto");
			isUpdating = false;
			return;	
		}
		try {
			Pdv.getInstance().getOrderController().setDiscount(discount, value, dialog.getValue());	
		}catch(InvalidDiscountValueException e) {
			JOMessageDialog.showMessage(e.getMessage());
			isUpdating = false;
			return;
		}	
		ActionClientListener<Order> listener = new ActionClientListener<Order>() {
			@Override
			public void onSucess(String message, Order order) {
				JONotificationFull full = new JONotificationFull();
				full.show(getRootPane(), "Pedido Alterado com sucesso.", 1000l, (callback) -> {
					showOrderDetails();
				});			
			}
			@Override
			public void onExceptionToUser(String message, Exception error) {
				JOMessageDialog.showMessage(message, JOptionPane.ERROR_MESSAGE);
			}
			@Override
			public void onFinish() {
				isUpdating = false;
			}		
		};
		orderController.changeDiscount(listener);	
	}
	
	/**
	 * Marks the edited order as paid after confirmation. If recorded payments fall short of the
	 * total, for example 30.00 paid on a 50.00 order, the payment panel comes first and the new
	 * payment is stored with saveOnly before payOrder; when payments already cover the total,
	 * payOrder runs at once.
	 */
	@Override
	public void actionPay() {
		isUpdating = true;
		// Declining returns early and clears isUpdating.
		if(! JOMessageDialog.showMessageQuestion("Deseja realmente marcar como pago o pedido "+orderController.getEditedOrder().getWorkShiftCount()+" ?")) {
			isUpdating = false;
			return;
		}
		ActionClientListener<Void> listener = new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void returnValue) {
				updateRowAfterStatus();	
			}
			@Override
			public void onExceptionToUser(String message, Exception error) {
				// An already-paid order offers to undo the payment, and a closed cash desk gets an
				// information message; errors of any other type show nothing from this listener.
				if(error instanceof OrderAlreadyPaidException) {
					String msg = "O pedido "+orderController.getEditedOrder().getWorkShiftCount()+" já está pago. Deseja desfazer o pagamento?";
					boolean undoPayment = JOMessageDialog.showMessageQuestion(msg);
					if(undoPayment) {
						ActionClientListener<Void> listenerUndoPayment = new ActionClientListener<Void>() {
							@Override
							public void onSucess(String message, Void returnValue) {
								updateRowAfterStatus();	
							}
							@Override
							public void onExceptionToUser(String message, Exception error) {
								JOMessageDialog.showMessage(message);
							}
							@Override
							public void onFinish() {

							}
						};
						orderController.undoPayOrder(listenerUndoPayment);
					}
				}else if(error instanceof CashDeskClosedException) {
					String msg = "O caixa atual está fechado. Abra o caixa para depois efetuar o pagamento do pedido";
					JOMessageDialog.showMessage(msg, JOptionPane.INFORMATION_MESSAGE);
				}
			}
			@Override
			public void onFinish() {
				isUpdating = false;	
			}
		};
	
		if(orderController.getEditedOrder().getTotalPayment() < orderController.getEditedOrder().getTotal()) {
			boolean ret = showPaymentDialog();
			isUpdating = ret;
			if(ret) {
				// payOrder starts from saveOnly's success, so the order is paid only after the new
				// payment is stored.
				orderController.saveOnly(new ActionClientListener<Order>() {
					@Override
					public void onSucess(String message, Order returValue) {
						log.info("OrderListView.actionPay().new ActionClientListener() {...}.onSucess() "+returValue);
						orderController.payOrder(listener);	
					}
					@Override
					public void onExceptionToUser(String message, Exception e) {
						JOMessageDialog.showMessage("Não foi possivel inserir o novo pagamento no pedido.. Por favor, tente novamente");
					}
					@Override
					public void onFinish() {
						isUpdating = false;
					}
				});	
			}
		}else {
			orderController.payOrder(listener);
		}	
	}

	/**
	 * Shows the payment panel with the extra true flag, and closing its window cancels the panel.
	 * After show returns, a confirmed panel's document is stored on the controller as the NFC-e
	 * CPF/CNPJ, and the confirmation is returned.
	 */
	private boolean showPaymentDialog() {
		boolean isConfirm = false;
		String document = null;
		OrderPaymentPanel3 orderPaymentPanel  = new OrderPaymentPanel3(new OrderPaymentListenerDefault(), true);
		JODialog.getInstance().show(orderPaymentPanel, new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.out.println("OrderEditView.confirm().new WindowAdapter() {...}.windowClosing()");
				orderPaymentPanel.cancel();
			};
		});
		isConfirm = orderPaymentPanel.isConfirm();
		document = orderPaymentPanel.getDocument();
		if(isConfirm) {
			orderController.setNFCeCpfCnpj(document);
		}
		return isConfirm;
	}
			
	@Override
	public void actionNFCeEmit() {
		 // The overlay stays up while the controller retries issuing the NFC-e; both outcomes
		 // close the detail panel and hide the overlay.
		 final JONotificationLoading loading = new JONotificationLoading();
		 loading.show("Tentando emitir a NFC-e dessa venda. Aguarde...", this);
		 orderController.invoiceCreateRetry(new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void returnValue) {
				JOMessageDialog.showMessage(message);
				pnOrderDetail.setVisible(false);
				loading.hide();
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onExceptionToUser(String message, Exception e) {
				pnOrderDetail.setVisible(false);
				loading.hide();
				// invoiceCreateRetry shows the message of a thrown exception itself.
				if(e == null) {
					JOMessageDialog.showMessage(message);
				}
			}	
		 });
	}
	
	@Override
	public void actionShowOrderLog() {
		// Loads the edited order's log entries and shows them together with the order in a dialog.
		Pdv.getInstance().getOrderController().loadOrderLogs(new ActionClientListener<List<OrderLog>>() {
			@Override
			public void onSucess(String message, List<OrderLog> returnValue) {
				OrderLogPanel pn = new OrderLogPanel(orderController.getEditedOrder(), returnValue);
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
	
	@Override
	public void actionShowWhats() {
		Pdv.getInstance().getMainView().showWhatsAppAndSelectCustomer();
	}
	
	/**
	 * Passes enableAutoOpenClose true, as does actionCloseOnLineStore, unlike closing from the
	 * status menu, which passes false after its confirmation.
	 */
	public void actionOpenOnLineStore() {
		setOnlineStoreStatus("1", true);
	}
	
	public void actionCloseOnLineStore() {
		setOnlineStoreStatus("0", true);
	}
	
	/**
	 * Sends the status, parsed from "0" or "1", in a SwingWorker. The button follows the requested
	 * status string rather than the returned Boolean, so it changes only when get() throws
	 * nothing.
	 */
	private void setOnlineStoreStatus(String status , boolean enableAutoOpenClose) {
		log.info("setOnlineStoreStatus status: "+status+" enableAutoOpenClose: "+enableAutoOpenClose);
		new SwingWorker<Boolean, Integer>() {
			@Override
			protected Boolean doInBackground() throws Exception {
				return Pdv.getInstance().getSettingsController().setStoreStatusOnline(Integer.parseInt(status), enableAutoOpenClose);				
			}
			
			@Override
			protected void done() {
				try {
					get();
					if(status.equalsIgnoreCase("0")) {
						getBtnStoreStatus().setText("Fechada");
						getBtnStoreStatus().setForeground(Color.RED.darker());
					}else {
						getBtnStoreStatus().setText("ABERTA");
						getBtnStoreStatus().setForeground(Color.GREEN.darker().darker());
					}
				} catch (InterruptedException | ExecutionException e) {
					JOMessageDialog.showMessage("Não foi possivel abrir/fechar a loja virtual. Verifique sua conexão de internet e tente novamente.", JOptionPane.ERROR_MESSAGE);
				}		
			}
		}.execute();
	}

/**
 * Runs on the scheduler thread for each poll; as an inner class it reads isUpdating and
 * orderController from the view. It returns at once while an action or load is in progress;
 * otherwise it reloads with the controller's current filters, so the poll uses the same search and
 * filters as the last user load.
 */
class OrderListUpdateTableRunnable implements Runnable{

	@Override
	public void run() {
		if(isUpdating ) {
			return;
		}
		ActionClientListener<List<Order>> listener = new ActionClientListener<List<Order>>() {
			@Override
			public void onSucess(String message, List<Order> returnValue) {
				// Success hides the local-server connection message by its type, so a message left
				// by an earlier failed poll disappears once the server answers again.
				Pdv.getInstance().getMainView().hideMessage(MessageType.CONNECT_SERVER_LOCAL_ERROR); 
				updateTable();
			}
			@Override
			public void onExceptionToUser(String message, Exception error) {
				log.info("onExceptionToUser: "+message);
				updateTable();
				// The table is refreshed in either case, but the connection message is shown only
				// when an exception came with the error.
				if(error != null) {
					Message m = new Message("Erro ao conectar ao computador servidor local. Verifique se o sistema está aberto e o antivirus ou firewal desligado no computador servidor. ", MessageType.CONNECT_SERVER_LOCAL_ERROR, "OK");
					Pdv.getInstance().getMessageController().showMessage(m);
				}
			}
			@Override
			public void onFinish() {
			}
		};
		orderController.loadAll(orderController.getFilters(), listener);	
	}
}

	/**
	 * Only the east and center regions are filled here; the getters build every other component
	 * lazily on their first call.
	 */
	private void initUI() {
		setLayout(new BorderLayout(0, 0));
		add(getPnOrderDetail(), BorderLayout.EAST);
		add(getPnCenter(), BorderLayout.CENTER);
	}
	/**
	 * Table in the center, the title, search and settings bar above it, and the summary, hidden at
	 * first, below.
	 */
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel(new BorderLayout());
			pnCenter.add(getPnTable(), BorderLayout.CENTER);
			pnCenter.add(getPnNorth(), BorderLayout.NORTH);
			pnCenter.add(getPnOrderResume(), BorderLayout.SOUTH);
		}
		return pnCenter;
	}
	private JPanel getPnTable() {
		if (pnTable == null) {
			pnTable = new JPanel(new BorderLayout());
			pnTable.add(getScTable(), BorderLayout.CENTER);	
		}
		return pnTable;
	}
	private JScrollPane getScTable() {
		if (scTable == null) {
			scTable = new JScrollPane();
			scTable.setViewportView(getTbOrders());
			scTable.setBorder(null);

		}
		return scTable;
	}
	/**
	 * Built with this view as its listener, so the detail panel's actions arrive in the action
	 * methods above; it starts hidden and without the discount button.
	 */
	private OrderDetailPanel getPnOrderDetail() {
		if (pnOrderDetail == null) {
			pnOrderDetail = new OrderDetailPanel(this);
			pnOrderDetail.setShowDiscountButton(false);
			pnOrderDetail.setVisible(false);
		}
		return pnOrderDetail;
	}
	private JTableOrder getTbOrders() {
		if (tbOrders == null) {
			tbOrders = new JTableOrder();
		}
		return tbOrders;
	}
	/**
	 * Title on top; below it, search and filter buttons on the left, the selected-filter text in
	 * the middle, and forecast and store status on the right.
	 */
	private JPanel getPnNorth() {
		if (pnNorth == null) {
			pnNorth = new JPanel();
			pnNorth.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
			pnNorth.setLayout(new BorderLayout(0, 0));
			pnNorth.add(getPnConfigs(), BorderLayout.EAST);
			pnNorth.add(getLbFiltersSelected(), BorderLayout.CENTER);
			pnNorth.add(getPnFiltros(), BorderLayout.WEST);
			pnNorth.add(getPnTitle(), BorderLayout.NORTH);
		}
		return pnNorth;
	}
	private OrderResumePanel getPnOrderResume() {
		if (pnOrderResume == null) {
			pnOrderResume = new OrderResumePanel();
			pnOrderResume.setVisible(false);
		}
		return pnOrderResume;
	}
	private JLabel getLbFiltersSelected() {
		if (lbFiltersSelected == null) {
			lbFiltersSelected = new JLabel();
			lbFiltersSelected.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return lbFiltersSelected;
	}
	private JOTextFieldSearch getTxSearch() {
		if (txSearch == null) {
			txSearch = new JOTextFieldSearch(this);
			txSearch.setUI(new JOTextFieldHintUI("Pesquise aqui..."));
		}
		return txSearch;
	}
	private JOButtonHover getBtnSelectedAction() {
		if (btnSelectedAction == null) {
			btnSelectedAction = new JOButtonHover("Filtros");
			btnSelectedAction.setIcon(OpImage.getInstance().getImageResource("/images/filter-18.png"));
			btnSelectedAction.setPreferredSize(new Dimension(80, 1));		 
		}
		return btnSelectedAction;
	}
	private JPanel getPnFiltros() {
		if (pnFiltros == null) {
			pnFiltros = new JPanel(new BorderLayout());
			pnFiltros.setPreferredSize(new Dimension(300, 40));
			pnFiltros.add(getPnFiltrosEast(), BorderLayout.EAST);
			pnFiltros.add(getTxSearch(), BorderLayout.CENTER);
		}
		return pnFiltros;
	}
	
	
	private JPanel getPnFiltrosEast() {
		if (pnFiltrosEast == null) {
			pnFiltrosEast = new JPanel(new BorderLayout());
			pnFiltrosEast.add(getBtnSelectedAction(), BorderLayout.CENTER);
			// btnShowResume is also added in getPnConfigs. A Swing component has only one parent,
			// and getPnNorth builds pnConfigs before pnFiltros, so this later add moves the button
			// here.
			pnFiltrosEast.add(getBtShowResume(), BorderLayout.EAST);		
		}
		return pnFiltrosEast;
	}
	private JPanel getPnConfigs() {
		if (pnConfigs == null) {
			pnConfigs = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			pnConfigs.setBackground(Color.WHITE);
			pnConfigs.add(getBtShowResume());
			pnConfigs.add(new JLabel("Previsão de entrega: "));	
			pnConfigs.add(getBtnForecast());
			pnConfigs.add(new JLabel("  Status da loja: "));	
			pnConfigs.add(getBtnStoreStatus());
		}
		return pnConfigs;
	}
	private JOButtonMenu getBtnForecast() {
		if (btnForecast == null) {
			// Shows "60 min" until showEntity writes the store's forecast.
			btnForecast = new JOButtonMenu("60 min");
			btnForecast.setFont(btnForecast.getFont().deriveFont(Font.PLAIN, 14F));
			btnForecast.setIcon(OpImage.getInstance().getImageResource("/images/arrows-40.png"));
			btnForecast.setHorizontalTextPosition(SwingConstants.LEFT);
			btnForecast.setPreferredSize(new Dimension(110, 40));
		}
		return btnForecast;
	}
	private JOButtonMenu getBtnStoreStatus() {
		if (btnStoreStatus == null) {
			// Shows "Aberta" only until the constructor's updateStoreOpenStatus sets the real
			// state.
			btnStoreStatus = new JOButtonMenu("Aberta");
			btnStoreStatus.setFont(btnStoreStatus.getFont().deriveFont(Font.BOLD, 18f));
			btnStoreStatus.setIcon(OpImage.getInstance().getImageResource("/images/arrows-40.png"));
			btnStoreStatus.setHorizontalTextPosition(SwingConstants.LEFT);
			btnStoreStatus.setPreferredSize(new Dimension(130, 40));
		}
		return btnStoreStatus;
	}
	private JPanel getPnTitle() {
		if (pnTitle == null) {
			pnTitle = new JPanel();
			pnTitle.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			pnTitle.setLayout(new BorderLayout(0, 0));
			pnTitle.setPreferredSize(new Dimension(10, 35));
			pnTitle.add(getLbTitulo(), BorderLayout.EAST);
		}
		return pnTitle;
	}
	private JLabel getLbTitulo() {
		if (lbTitulo == null) {
			lbTitulo = new JLabel("Pedidos  ");
			lbTitulo.setFont(lbTitulo.getFont().deriveFont(Font.PLAIN, 20F));
			lbTitulo.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return lbTitulo;
	}
	private JOButtonHover getBtShowResume() {
		if (btnShowResume == null) {
			btnShowResume = new JOButtonHover("Mostrar Resumo");
			btnShowResume.setPreferredSize(new Dimension(100, 40));
		}
		return btnShowResume;
	}
	
	// Waits until the arrow keys stop being pressed before loading the selected order
	class TimerKeyReleased extends Thread{
		/**
		 * Raised by each arrow press and lowered by the loop; one full sleep with no new press
		 * ends the wait.
		 */
		private boolean keyReleased = true;
		public TimerKeyReleased() {
		}
		@Override
		public void run() {
			// Each pass lowers the flag and sleeps 220 ms, and a press during the sleep raises it
			// and forces another pass. With presses at 0, 100 and 300 ms, the passes end at 220,
			// 440 and 660 ms, so the order loads 360 ms after the last press.
			while (keyReleased) {
				keyReleased = false;
				try {	
					Thread.sleep(220);				
				} catch (InterruptedException e) {
				}	
			}	
			System.out.println("vai executar......");
			// Cleared before loading so the next arrow press starts a new thread instead of
			// marking this finished one.
			task = null;
			// Runs on this thread rather than the event thread; showOrderDetails moves its panel
			// update onto the event thread itself.
			orderController.setSelectedEntity(tbOrders.getSelectedOrder());
			showOrderDetails();
		}
		public void keyReleased() {
			keyReleased = true;
		}
	}


	

}
