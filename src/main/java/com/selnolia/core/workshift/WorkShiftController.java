/*
 * Keeps the store's current work shift and runs its lifecycle against remote action clients:
 * openShift creates and saves a new shift, and closeShift checks for open cash desks, totals the
 * shift's completed orders into a report, prints it and saves the closed shift. Most public
 * operations run on a new single-thread executor and report back through an ActionClientListener,
 * so their results arrive asynchronously. The workShift field is shared state: load, isOpen and
 * getWorkShift refresh it from the server, openShift replaces it, and closeShift sets it to null
 * after a close. Methods that read workShift.getId() need a shift loaded or opened first, because
 * the field starts as null.
 */
package com.selnolia.core.workshift;

import com.selnolia.application.Pdv;
import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.deliveryman.DeliveryManTotalDeliveries;
import com.selnolia.core.exception.CashDeskPendingOpenException;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderFilters;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderLog;
import com.selnolia.core.order.OrderLogTypeEnum;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.product.Product;
import com.selnolia.core.product.ProductCache;
import com.selnolia.core.store.Store;
import com.selnolia.core.user.User;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.server.cashdesk.CashDeskActionClient;
import com.selnolia.server.workshift.WorkShiftActionClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class WorkShiftController {

	private Logger log = Logger.getLogger(this.getClass().getName());
	
	/**
	 * Current shift, null before the first load and after a completed close; every query that
	 * needs the shift id reads it from here.
	 */
	private WorkShift workShift;

	/**
	 * Created on first use by getCashDeskActions; read it through that getter, not directly.
	 */
	private CashDeskActionClient cashDeskActions;

	/**
	 * Created on first use by getActionsWorkshift; read it through that getter, not directly.
	 */
	private WorkShiftActionClient actionsWorkshift;
	

	/**
	 * Overwrites the cached shift with whatever the server returns, which can be null when there
	 * is no shift, as forceCloseWorkShift checks.
	 */
	public void load() throws CommunicationException, OperationException {
		this.workShift = getActionsWorkshift().load();
	}

	/**
	 * The shift is built locally: a uuid from the store id and merchant id, the current time as
	 * opening date, and the user's id. It is assigned to the field at once, then saved on a
	 * background thread, where the field takes the saved copy that later calls use for its id.
	 */
	public void openShift(final User user, final ActionClientListener<Void> listener) {
		log.info("openShift");
		Store store = Pdv.getInstance().getSettingsController().getStore();
		this.workShift = new WorkShift();
		this.workShift.setUuid(WorkShiftUUID.gerenate(store.getId(), store.getMerchantId()));
		this.workShift.setOpeningDate(new Date());
		this.workShift.setOpeningUser(user.getId());
		// The new shift is held here: a load() from another thread may replace the field before
		// the save runs.
		final WorkShift newShift = this.workShift;
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					workShift = getActionsWorkshift().save(newShift);
					log.info("Novo turno aberto com sucesso!!!");
					listener.onSucessHandler("Novo turno aberto com sucesso.", null);
				} catch (Exception e) {
					listener.onExceptionHandler(e);
				}				
			}
		});
		
	}
	
	/**
	 * Blocking check: returns true when any cash desk listed for the current shift has no closing
	 * time.
	 */
	public boolean isCashDeskOpen() throws CommunicationException, OperationException {
		List<CashDesk> listCashDeskByWorkShift = getCashDeskActions().listCashDeskByWorkShift(workShift.getId());
		CashDesk openCashDesk = listCashDeskByWorkShift.stream().filter(c -> c.getClosedAt() == null).findFirst().orElse(null);
		if(openCashDesk != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Runs the same open-desk test as the blocking overload on a new thread and passes the boolean
	 * to onSucess; any failure, including no loaded shift, goes to onExceptionHandler.
	 */
	public void isCashDeskOpen(final ActionClientListener<Boolean> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					List<CashDesk> listCashDeskByWorkShift = getCashDeskActions().listCashDeskByWorkShift(workShift.getId());
					CashDesk openCashDesk = listCashDeskByWorkShift.stream().filter(c -> c.getClosedAt() == null).findFirst().orElse(null);
					listener.onSucess("", openCashDesk != null);
				} catch (Exception e) {
					listener.onExceptionHandler(e);
				}
			}
		});
	}
	
	/**
	 * The cash desk controller first force-closes any open desk, and only on its success is the
	 * shift reloaded and closed through closeShift with the same listener. A failed reload is only
	 * logged, so the null check then uses whatever the field still holds.
	 */
	public void forceCloseWorkShift(final User user, final ActionClientListener<Void> listener) {
		log.info("forceCloseWorkShift " + this.workShift);
		Pdv.getInstance().getCashDeskController().forceCloseOpenCashDesk(new ActionClientListener<Void>() {
			
			@Override
			public void onSucess(String message, Void result) {
				log.info("forceCloseOpenCashDesk Sucess, vai tentar fechar o turno: " + message);
				
				try {
					load();
				} catch (CommunicationException | OperationException e) {
					log.error(e);
					e.printStackTrace();
				}
				
				// When there is no shift after the reload, success is reported without closing.
				if(workShift != null) {
					closeShift(user, listener);
				} else {
					listener.onSucessHandler("Nenhum turno aberto.", null);
				}
				
			}
			
			@Override
			public void onFinish() {
				
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				System.out.println("WorkShiftController.forceCloseWorkShift(...).new ActionClientListener() {...}.onExceptionToUser() " + message);
				e.printStackTrace();
				listener.onExceptionHandler(e);
				
			}
		});
	}

	/**
	 * Fails with CashDeskPendingOpenException while a desk of the shift is still open. Otherwise
	 * it stamps the closing date and user, aggregates the completed orders, prints the report and
	 * saves the shift.
	 */
	public void closeShift(final User user, final ActionClientListener<Void> listener) {
		log.info("closeShift() " + this.workShift);
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				// The shift being closed, held here: a load() from another thread may replace the
				// field meanwhile.
				final WorkShift workShift = WorkShiftController.this.workShift;
				try {
					
					List<CashDesk> listCashDeskByWorkShift = getCashDeskActions().listCashDeskByWorkShift(workShift.getId());
					CashDesk openCashDesk = listCashDeskByWorkShift.stream().filter(c -> c.getClosedAt() == null).findFirst().orElse(null);
					if(openCashDesk != null) {
						listener.onExceptionHandler(new CashDeskPendingOpenException(buildMessageOpenPendingCashDesk(openCashDesk)));
						return;
					}
					
					workShift.setClosingDate(new Date());
					workShift.setUserClosedId(user.getId());
					workShift.setUserClosed(user);
					
					OrderFilters filters = new OrderFilters();
					filters.setWorkShiftId(workShift.getId());
					filters.setOrderComplete(true);
					List<Order> list = ActionClientFactory.getOrderActions().list(filters);

					// mapSources counts every order per source, canceled ones included;
					// mapProductSales sums item quantities per product id.
					Map<OrderSourceEnum, Integer> mapSources = new HashMap<>();
					Map<Integer, Double> mapProductSales = new HashMap<>();
					
					List<Order> orderCancels = new ArrayList<>();
					// countTotal includes canceled orders, and countFinished is later derived as
					// countTotal minus the cancel count.
					int countTotal = list.size();
					int totalFinished = 0;
					int totalProductFinished = 0;
					int totalDeliveryFinished = 0;
					int totalServiceFinished = 0;
					int totalDiscountFinished = 0;
					int countDeliveries = 0;
					int countInStore = 0;
					int totalOnLinePayments = 0;
					
					Map<Integer, DeliveryManTotalDeliveries> mapDeliveryManDeliveries = new HashMap<>();
					
					for (Order order : list) {
						Integer countBySource = mapSources.get(order.getSourceId());
						if(countBySource == null) {
							countBySource = 0;
						}
						mapSources.put(order.getSourceId(), ++countBySource);

						// Canceled orders only go to the cancel list. All money totals, type
						// counts, delivery-man totals and product quantities come from the other
						// orders, since the item loop also sits in this else branch.
						if(order.getStatus().equals(OrderStatusEnum.CANCELED)) {
							orderCancels.add(order);
						}else {
							totalFinished += order.getTotal();
							totalProductFinished += order.getProductTotal();
							totalDeliveryFinished += order.getDeliveryFee();
							totalServiceFinished += order.getTotalService();
							totalDiscountFinished += order.getDiscount();
							
							// Any type other than DELIVERY is counted as in store.
							if(order.getType() == OrderDeliveryTypeEnum.DELIVERY) {
								++countDeliveries;
							}else {
								++countInStore;
							}
							// The whole order total goes to the online total only when online
							// payment is DONE.
							if(order.getPaidOnline() == OrderPaymentStatusEnum.DONE) {
								totalOnLinePayments += order.getTotal();
							}
							// One accumulator per delivery-man id, created on that id's first
							// order with the order's delivery-man object, even when that object is
							// missing and only logged. For example, two orders for id 7 with fees
							// 5 and 3 give one entry whose countOrder is called with 5 and then 3.
							if(order.getDeliveryManId() != null) {
								if(order.getDeliveryMan() == null) {
									log.error("NAO ACHOU O entregador na hora de totalizar as entregas para o relatorio " + order.getDeliveryManId());
								}
								DeliveryManTotalDeliveries deliveryManTotalDeliveries = mapDeliveryManDeliveries.containsKey(order.getDeliveryManId()) ? 
										mapDeliveryManDeliveries.get(order.getDeliveryManId()) : new DeliveryManTotalDeliveries(order.getDeliveryMan());
								deliveryManTotalDeliveries.countOrder(order.getDeliveryFee());
								mapDeliveryManDeliveries.put(order.getDeliveryManId(), deliveryManTotalDeliveries);
							}
							
						for (OrderItem item : order.getItems()) {
							// Quantities add up per product id: product 12 sold as 2 and then 1.5
							// gives 3.5.
							Double qtdProducts = mapProductSales.get(item.getProductId());
							if(qtdProducts == null) {
								qtdProducts = 0.0;
							}
							qtdProducts = qtdProducts + item.getQuantity();
							mapProductSales.put(item.getProductId(), qtdProducts);
						}
						}
					}
					
					List<OrderItem> itemsSale = new ArrayList<>();
					// The sold-items list is built only when the setting is on. Products missing
					// from the cache are left out, each item carries the summed quantity with
					// source TABLE, and the list is sorted by product name.
					if(Pdv.getInstance().getSettingsController().isWorkShiftPrintSalesItems()) {
						ProductCache pCache = Pdv.getInstance().getProductCache();
						Product p;
						for (Integer key : mapProductSales.keySet()) {
							p = pCache.getProductById(key);
							if(p != null) {
								OrderItem item = new OrderItem(pCache.getProductById(key.intValue()), mapProductSales.get(key).doubleValue(), OrderSourceEnum.TABLE);
								itemsSale.add(item);
							}
						}
						itemsSale = itemsSale.stream().sorted((o1, o2) -> o1.getProductName().compareTo(o2.getProductName())).collect(Collectors.toList());
					}
						
					
					// Item-removal logs for this shift, attached to the report.
					List<OrderLog> listTableItemsRemoved = ActionClientFactory.getOrderActions().listOrderLogsByFilters(workShift.getId(), OrderLogTypeEnum.ITEM_REMOVE, false);
						
					workShift.setCountInStore(countInStore);
					workShift.setCountDeliveries(countDeliveries);
					workShift.setTotalOnlinePayments(totalOnLinePayments);
					
					workShift.setCountCancel(orderCancels.size());
					workShift.setCountFinished(countTotal - orderCancels.size());
					workShift.setCountTotal(countTotal);
					workShift.setTotalFinished(totalFinished);
					
					workShift.setTotalProductFinished(totalProductFinished);
					workShift.setTotalDeliveryfee(totalDeliveryFinished);
					workShift.setTotalDiscount(totalDiscountFinished);
					workShift.setTotalService(totalServiceFinished);
					workShift.setMapOrdersSourceCount(mapSources);
					workShift.setOrdersCancels(orderCancels);
					workShift.setLogTableItemsRemoved(listTableItemsRemoved);
					workShift.setItemsSale(itemsSale);
					
					ArrayList<DeliveryManTotalDeliveries> deliveryMen = new ArrayList<>(mapDeliveryManDeliveries.values());
					deliveryMen.stream().sorted((p1, p2) -> p1.getDeliveryMan().getName().compareTo(p2.getDeliveryMan().getName()));
					workShift.setDeliveryManDeliveries(deliveryMen);
					System.out.println("workShift DeliveryManDeliveries " + workShift.getDeliveryManDeliveries());
					
	                // The report text is rendered from the fully filled shift, before the
	                // report-only lists are cleared below.
	                String textToPrint = PrintingController.getInstance().preparePrint(workShift);

	                //salva só o inicio do texto
	                String textToPersist = textToPrint;
	                // Text longer than 2048 characters is stored as its first 2040 plus "...", so
	                // a 3000-character report is saved as 2043 characters while the full text is
	                // still printed.
	                if(textToPersist.length() > 2048){
	                	textToPersist = textToPersist.substring(0, 2040);
	                	textToPersist += "...";
	                }
					workShift.setTextPrinted(textToPersist);
					// The report-only collections are set to null before the save, so they are not
					// sent with the shift.
					workShift.setOrdersCancels(null);
					workShift.setMapOrdersSourceCount(null);
					workShift.setLogTableItemsRemoved(null);
					workShift.setItemsSale(null);
					
                    // The save comes before the order controller unload and before printing, so a
                    // print failure does not undo the close.
                    getActionsWorkshift().save(workShift);
					
                    Pdv.getInstance().getOrderController().unload();
                    
                    // A print failure is passed to onExceptionHandler, but the method goes on to
                    // clear the field and also call onSucessHandler, so the listener can receive
                    // both.
                    try {
                    	PrintingController.getInstance().print(textToPrint);
					} catch (Exception e) {
						e.printStackTrace();
						listener.onExceptionHandler(e);
					}
					
                	WorkShiftController.this.workShift = null;
                	listener.onSucessHandler("Turno encerrado com sucesso", null);
				} catch (Exception e) {
					log.error(e);
					listener.onExceptionHandler(e);
				}
			}
		});
	}

	/**
	 * Message with the desk id and its opening time, formatted with SimpleDateFormat's default
	 * pattern.
	 */
	private String buildMessageOpenPendingCashDesk(CashDesk cash) {
		StringBuilder st = new StringBuilder();
		st.append("O caixa ");
		st.append(cash.getId());
		st.append(" está aberto desde ");
		st.append(new SimpleDateFormat().format(cash.getOpenedAt()));
		st.append(" precisa ser fechado antes de fechar o turno.");
		return st.toString();
	}
	
	/**
	 * isOpen reloads the shift first; a closed shift or no shift gives an empty list to onSucess
	 * instead of an error.
	 */
	public void loadOrdersNotPaid(List<OrderSourceEnum> filteredSources, ActionClientListener<List<Order>> listener) {
		System.out.println("WorkShiftController.loadOrdersNotPaid() " + filteredSources);
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(!isOpen()) {
						listener.onSucess("", new ArrayList<>());
						return;
					}
					
					List<Order> ordersNotPaid = getNoPaidOrders(filteredSources);
					listener.onSucess("", ordersNotPaid);
				} catch (Exception e) {
					listener.onExceptionHandler(e);
				}
			}
		});
	}
	
	/**
	 * Selects the current shift's complete orders whose payment and online payment are both
	 * UNDONE, whose status is in production, in delivery, ready or delivered, and whose source is
	 * in the given list. A shift must already be loaded.
	 */
	public List<Order> getNoPaidOrders(List<OrderSourceEnum> filteredSources) throws CommunicationException, OperationException {
		OrderFilters filters = new OrderFilters();
		filters.setWorkShiftId(workShift.getId());
		filters.setPaymentStatus(OrderPaymentStatusEnum.UNDONE);
		
		List<OrderStatusEnum> statusOpenOrder = new ArrayList<>();
		statusOpenOrder.add(OrderStatusEnum.IN_PRODUCTION);
		statusOpenOrder.add(OrderStatusEnum.IN_DELIVERY);
		statusOpenOrder.add(OrderStatusEnum.READY);
		statusOpenOrder.add(OrderStatusEnum.DELIVERED);
		filters.setStatus(statusOpenOrder);
		
		filters.setSources(filteredSources);
		filters.setPaidOnline(OrderPaymentStatusEnum.UNDONE);
		filters.setOrderComplete(true);
		System.out.println("filters: " + filters);
		return ActionClientFactory.getOrderActions().list(filters);
	}

	/**
	 * Always asks the server through load; open means a shift exists and has no closing date.
	 */
	public boolean isOpen() throws CommunicationException, OperationException {
		load();
		if(workShift != null && workShift.getClosingDate() == null) {
			return true;
		}
		return false;
	}

	/**
	 * Reloads before returning, so the result reflects the server and may be null.
	 */
	public WorkShift getWorkShift() throws CommunicationException, OperationException {
		load();
		return workShift;
	}

	/**
	 * Taken from the factory on the first call and reused after that.
	 */
	public WorkShiftActionClient getActionsWorkshift() {
		if(actionsWorkshift == null) {
			actionsWorkshift = ActionClientFactory.getWorkshifActions();
		}
		return actionsWorkshift;
	}

	public CashDeskActionClient getCashDeskActions() {
		if(cashDeskActions == null) {
			cashDeskActions = ActionClientFactory.getCashDeskActions();
		}
		return cashDeskActions;
	}
}
