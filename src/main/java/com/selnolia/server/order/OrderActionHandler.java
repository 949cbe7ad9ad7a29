/*
 * Runs the point-of-sale order operations: each public method opens a short-lived persistence
 * service from ServicePersistenceFactory in try-with-resources, does its read or write, and closes
 * it. Loaded orders and logs are then filled in from the in-memory caches held by the Pdv
 * singleton: users, delivery men, tables and accounts, store names and products. Writes that touch
 * several orders share one transactionInit/transactionCommit on a single service, and their
 * OrderLog rows are written afterwards through createLogs on a separate service, so those logs
 * exist only after the commit succeeds. Table, account and split operations need an open work
 * shift, while save opens one when none exists.
 */
package com.selnolia.server.order;

import com.selnolia.application.Pdv;
import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.cashdesk.CashDeskService;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.customer.CustomerService;
import com.selnolia.core.deliveryman.DeliveryMan;
import com.selnolia.core.deliveryman.DeliveryManCache;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.exception.WorkShiftClosedException;
import com.selnolia.core.exception.persistence.SaveException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderFilters;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderItemStatusEnum;
import com.selnolia.core.order.OrderLog;
import com.selnolia.core.order.OrderLogTypeEnum;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderService;
import com.selnolia.core.order.OrderSplitPayment;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.order.OrderTransfer;
import com.selnolia.core.orderscheduled.OrderPaymentAdvance;
import com.selnolia.core.product.ProductCache;
import com.selnolia.core.store.StoreCache;
import com.selnolia.core.tables.Account;
import com.selnolia.core.tables.TableAccountCache;
import com.selnolia.core.tables.TableAccountStatusEnum;
import com.selnolia.core.tables.TableAccountTypeEnum;
import com.selnolia.core.user.UserCache;
import com.selnolia.core.workshift.WorkShift;
import com.selnolia.core.workshift.WorkShiftService;
import com.selnolia.core.workshift.WorkShiftUUID;
import com.selnolia.persistence.ServicePersistenceFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * The only field is the logger, so each call reads the caches and opens its services anew.
 */
@Component
public class OrderActionHandler {
	Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * Lombok's SneakyThrows lets checked exceptions from service calls or from closing the service
	 * propagate even where they are not declared. The filters go straight to the service, and each
	 * returned order then gets its status user, delivery man, table, account and store name
	 * resolved from the caches.
	 */
	@SneakyThrows
	public List<Order> list(OrderFilters filters) throws ServiceException {
		log.info("list NEW() filters: " + filters);

		UserCache userCache = Pdv.getInstance().getUserCache();
		DeliveryManCache deliveryManCache = Pdv.getInstance().getDeliveryManCache();
		TableAccountCache tableCache = Pdv.getInstance().getTablesAccountsCache();
		StoreCache storeCache = Pdv.getInstance().getStoreCache();

		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			List<Order> list = service.list(filters);
			for (Order order : list) {
				populateUsers(userCache, order);
				populateDeliveryMan(deliveryManCache, order);
				populateTableAccount(tableCache, order);
				populateStoreName(storeCache, order);
			}
			return list;
		}
	}

	/**
	 * Only the status user and delivery man are resolved here; table, account and store name stay
	 * unset on these orders.
	 */
	@SneakyThrows
	public List<Order> listPendingToSend() throws ServiceException {
		log.info("listPendingToSend()");

		UserCache userCache = Pdv.getInstance().getUserCache();
		DeliveryManCache deliveryManCache = Pdv.getInstance().getDeliveryManCache();

		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			List<Order> list = service.listPendingToSend();
			for (Order order : list) {
				populateUsers(userCache, order);
				populateDeliveryMan(deliveryManCache, order);
			}
			return list;
		}
	}

	/**
	 * Public entry point for locally originated saves: passing false makes the private save clear
	 * the sync date.
	 */
	public Order save(Order order) throws ServiceException {
		return save(order, false);
	}

	/**
	 * orderByServerSync is true only when the order arrived through saveSync. That keeps the
	 * incoming sync date and is one of the three conditions for auto-creating a cash desk. The
	 * steps run in order: work shift, optional cash desk, customer CPF/CNPJ, then the order
	 * itself.
	 */
	@SneakyThrows
	private Order save(Order order, boolean orderByServerSync) throws ServiceException {
		log.info("save " + order);
		if (!orderByServerSync) {
			// A local save drops any sync date, so the stored row carries none until
			// updateSyncDate sets it.
			order.setSyncDate(null);
		}

		/**
		 * Workshift controller
		 */
		WorkShift lastShift = null;
		boolean newWorkshiftCreated = false;
		// When no shift is open, a new one is built with a UUID from store and merchant ids, the
		// current time and the order's status user as opener. It is saved, and the saved instance
		// replaces the local one so that its id can be used for the cash desk below.
		try (WorkShiftService serviceWork = ServicePersistenceFactory.openWorkShiftService()) {
			lastShift = serviceWork.findOpenWorkShift();
			if (lastShift == null) {
				newWorkshiftCreated = true;
				lastShift = new WorkShift();
				lastShift.setUuid(
						WorkShiftUUID.gerenate(order.getStoreId(), order.getMerchantId()));
				lastShift.setOpeningDate(new Date());
				lastShift.setOpeningUser(order.getStatusUserId());
				lastShift = serviceWork.save(lastShift);
			}
		}
		// The order is tied to the shift before it is persisted, so every saved order belongs to a
		// shift.
		order.setWorkShift(lastShift);

		boolean autoCreateCashDesk = Pdv.getInstance().getSettingsController().isConfigCashDeskAutocreateOnReceiveOrder();
		log.info("newWorkshiftCreated? " + newWorkshiftCreated + " autocreateCashdesk? "+autoCreateCashDesk+" orderByServerSync? "+orderByServerSync);
		// All three flags must hold. For example, a local save that has to open a new shift still
		// creates no cash desk, because orderByServerSync is false.
		if (newWorkshiftCreated && autoCreateCashDesk && orderByServerSync) {
			log.info("vai criar um caixa automaticamente.....");
			autoCreateCashDesk(order.getMerchantId(), order.getStoreId(), lastShift.getId(), order.getStatusUserId(), order.getCreatedDate());
		}

		// Copying the NFC-e CPF/CNPJ onto the customer is best effort: any exception is printed
		// and logged, and the order save still goes on. It needs both the document and a customer
		// id.
		try {
			if (order.getNfceCpfCnpj() != null && order.getCustomerId() != null) {
				log.info("cpf/cnpj informado na nota... atualiza no cadastro do consumidor");
				try (CustomerService customerService = ServicePersistenceFactory.openCustomerService()) {
					customerService.updateCpf(order.getCustomerId(), order.getNfceCpfCnpj());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e);
		}
		// The order is persisted last, so the shift and customer updates above are already in
		// place when it is written.
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			return service.save(order);
		}
	}

	/**
	 * The embedded customer is saved first so the order can reference its stored id. A null result
	 * aborts with ServiceException before the order is written. The order is then saved as a sync
	 * save.
	 */
	@SneakyThrows
	public Order saveSync(Order order) throws ServiceException {
		log.info("saveSync sem marcar como sincronizado()");

		/**
		 * Salva o cliente primeiro
		 */
		if (order.getCustomer() != null) {
			Customer customerBD = null;
			try (CustomerService customerService = ServicePersistenceFactory.openCustomerService()) {
				customerBD = customerService.save(order.getCustomer());
			}
			if (customerBD == null)
				throw new ServiceException("Nao foi possivel salvar o cliente.....", new Exception());

			order.setCustomer(customerBD);
			order.setCustomerId(customerBD.getId());
		}

		return save(order, true);
	}

	/**
	 * orderId takes precedence over uuid. If both are null, or nothing is found, findOrder stays
	 * null, each populate helper returns early, and null is returned.
	 */
	@SneakyThrows
	public Order find(Integer orderId, String uuid) {
		log.info("find() " + orderId);

		UserCache userCache = Pdv.getInstance().getUserCache();
		DeliveryManCache deliveryManCache = Pdv.getInstance().getDeliveryManCache();
		TableAccountCache tablesCache = Pdv.getInstance().getTablesAccountsCache();
		StoreCache storeCache = Pdv.getInstance().getStoreCache();

		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			Order findOrder = null;
			if (orderId != null) {
				findOrder = service.find(orderId);
			} else if (uuid != null) {
				findOrder = service.findByUuid(uuid);
			}

			populateUsers(userCache, findOrder);
			populateDeliveryMan(deliveryManCache, findOrder);
			populateTableAccount(tablesCache, findOrder);
			populateStoreName(storeCache, findOrder);
			return findOrder;
		}
	}

	/**
	 * Same lookup and cache enrichment as find, keyed only by uuid; a missing order comes back as
	 * null.
	 */
	@SneakyThrows
	public Order findUuid(String uuid) {
		log.info("findUuid() " + uuid);

		UserCache userCache = Pdv.getInstance().getUserCache();
		DeliveryManCache deliveryManCache = Pdv.getInstance().getDeliveryManCache();
		TableAccountCache tableCache = Pdv.getInstance().getTablesAccountsCache();
		StoreCache storeCache = Pdv.getInstance().getStoreCache();

		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			Order findByUuid = service.findByUuid(uuid);

			populateUsers(userCache, findByUuid);
			populateDeliveryMan(deliveryManCache, findByUuid);
			populateTableAccount(tableCache, findByUuid);
			populateStoreName(storeCache, findByUuid);
			return findByUuid;
		}
	}

	/**
	 * Uses two separate services. The first changes the payment status and writes an ORDER_PAY log
	 * only if that update reports success. The second always updates the order status, whatever
	 * the first result was. The return value reflects only the payment update.
	 */
	@SneakyThrows
	public Boolean updateStatusPayment(Order order) throws ServiceException {
		log.info("updateStatusPayment");

		boolean updatedStatus = false;
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			if (service.updateStatusPayment(order)) {
				service.createLog(new OrderLog(order.getId(), order.getStatusUserId(), OrderLogTypeEnum.ORDER_PAY));
				updatedStatus = true;
			}
		}

		boolean deliveredWhenPay = Pdv.getInstance().getSettingsController().getConfigDeliveredWhenPay();
		log.info(" deliveredWhenPay???  " + deliveredWhenPay);
		// When the setting is on, the caller's order object itself is changed to DELIVERED before
		// its status is written.
		if (deliveredWhenPay) {
			order.setStatus(OrderStatusEnum.DELIVERED);
		}
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			service.updateStatus(order);
		}
		return updatedStatus;
	}

	/**
	 * The payment methods stored before the change are listed first, outside the transaction. The
	 * new methods from the passed order are appended after " --> ". For example, old Cash and new
	 * Card gives " Cash, --> Card,". The ORDER_PAYMENT_CHANGE log is written after the service
	 * closes, whatever updatePayments returned.
	 */
	@SneakyThrows
	public Boolean updatePayment(Order order) throws ServiceException, SaveException {
		boolean ok = false;
		StringBuilder stObs = new StringBuilder(" ");
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			List<OrderPayment> listPayments = service.listPayments(order.getId());
			listPayments.forEach(pay -> stObs.append(pay.getMethodName()).append(","));

			service.transactionInit();

			ok = service.updatePayments(order);
			order.getPayments().forEach(pay -> stObs.append(" --> ").append(pay.getMethodName()).append(","));

			service.transactionCommit();
		}
		OrderLog o = new OrderLog(order.getId(), order.getStatusUserId(), OrderLogTypeEnum.ORDER_PAYMENT_CHANGE);
		o.setObservation(stObs.toString());
		// The observation is cut to its first 32 characters, so long payment lists keep only their
		// start.
		if (o.getObservation().length() > 32)
			o.setObservation(o.getObservation().substring(0, 32));
		this.createLog(o);

		return ok;
	}

	/**
	 * Both orders go through the public save, so each gets its sync date cleared and is attached
	 * to the open shift. The values save returns are discarded, and log ids are read from the
	 * objects passed in. Each destination item with status TRANSFER_IN yields a pair of logs for
	 * the same product: ITEM_TRANSFER_IN on the destination and ITEM_TRANSF_OUT on the source.
	 * Failures surface as exceptions, so the result is always true.
	 */
	public Boolean confirmTransfer(OrderTransfer transf) throws ServiceException {
		log.info(
				"confirmTransf() orderSourceId: " + transf.getOrderSource().getId() + " orderDestId: " + transf.getOrderDest().getId());
		this.save(transf.getOrderSource());
		this.save(transf.getOrderDest());

		Order orderSource = transf.getOrderSource();
		Order orderDest = transf.getOrderDest();

		List<OrderLog> logs = new ArrayList<OrderLog>();
		for (OrderItem item : orderDest.getItems()) {
			if (item.getStatus() == OrderItemStatusEnum.TRANSFER_IN.getValue()) {

				OrderLog dest = new OrderLog(orderDest.getId(), orderDest.getStatusUserId(), OrderLogTypeEnum.ITEM_TRANSFER_IN);
				dest.setProductId(item.getProductId());
				logs.add(dest);

				OrderLog logSource = new OrderLog(orderSource.getId(), orderSource.getStatusUserId(), OrderLogTypeEnum.ITEM_TRANSF_OUT);
				logSource.setProductId(item.getProductId());
				logs.add(logSource);
			}
		}
		this.createLogs(logs);

		return true;
	}

	/**
	 * Salva a ORDER e os logs dos itens removidos....
	 * 
	 * @param order
	 * @throws ServiceException
	 */
	@SneakyThrows
	public Order confirmRemoveItems(Order order) throws OperationException, ServiceException {

		List<OrderLog> logOrders = new ArrayList<OrderLog>();
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			// The stored version is read before saving because the removed items can only be found
			// by comparing old and new item lists.
			Order orderBD = service.find(order.getId());
			// If the order is not stored yet, no removal logs are produced, but the save below
			// still runs.
			if (orderBD != null) {
				for (OrderItem itemBD : orderBD.getItems()) {
					// A stored item counts as removed when no incoming item has its id. Each such
					// item gets one ITEM_REMOVE log carrying its product id.
					if (!order.getItems().stream().anyMatch(itemNew -> itemNew.getId() == itemBD.getId())) {
						OrderLog orderLog = new OrderLog(order.getId(), order.getStatusUserId(), OrderLogTypeEnum.ITEM_REMOVE);
						orderLog.setProductId(itemBD.getProductId());
						logOrders.add(orderLog);
					}
				}
			}
			service.save(order);
		}
		this.createLogs(logOrders);
		return order;
	}

	/**
	 * Every order is paid and finished in one transaction. Any exception rolls back the whole
	 * batch and is rethrown wrapped, so either all orders finish or none do, and no logs are
	 * written on failure.
	 */
	@SneakyThrows
	public Boolean finishOrders(List<Order> listToPay) throws ServiceException {
		log.info("finishOrders()");

		List<OrderLog> logOrders = new ArrayList<OrderLog>();
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			service.transactionInit();
			for (Order order : listToPay) {
				try {
					service.updatePayments(order);
					service.finishOrder(order);

					// The ORDER_PAY log records the status the order holds after finishOrder.
					OrderLog log = new OrderLog(order.getId(), order.getStatusUserId(), OrderLogTypeEnum.ORDER_PAY);
					log.setOrderStatus(order.getStatus());
					logOrders.add(log);
				} catch (Exception e) {
					service.rollback(e);
					e.printStackTrace();
					throw new ServiceException(e.getMessage(), e);
				}
			}
			service.transactionCommit();
		}
		this.createLogs(logOrders);

		/**
		 * Integração henry: reconecta o socket
		 */
		if (Pdv.getInstance().getSettingsController().isIntegrationHenryEnabled()) {
			// After a successful batch, the Henry integration socket is reconnected only when that
			// integration is enabled.
			Pdv.getInstance().getIntegrationHenrySocket().reconnect();
		}

		return true;

	}

	/**
	 * Unlike save, this never opens a shift. With no open shift it throws a ServiceException
	 * wrapping WorkShiftClosedException, before anything is written.
	 */
	@SneakyThrows
	public Order finishSplitOrder(OrderSplitPayment split) throws ServiceException {
		log.info("finishSplitOrder() ");
		log.info("finishSplitOrder() orderSource: " + split.getOrderSource());
		log.info("finishSplitOrder() orderSplit: " + split.getOrderSplitPayment());

		List<OrderLog> logOrders = new ArrayList<OrderLog>();
		Order orderNew = split.getOrderSplitPayment();

		/**
		 * Workshift controller - busca o turno aberto
		 */
		WorkShift lastShift = null;
		try (WorkShiftService serviceWork = ServicePersistenceFactory.openWorkShiftService()) {
			lastShift = serviceWork.findOpenWorkShift();
		}
		if (lastShift == null) {
			log.info("ERRO: O turno ja esta fechado ao pagar os itens divididos.....");
			throw new ServiceException("Problema ao efetuar a divisão de itens. O turno já foi fechado.",
					new WorkShiftClosedException("Problema ao efetuar a divisão de itens. O turno já foi fechado."));
		}
		orderNew.setWorkShift(lastShift);
		System.out.println("OrderActionHandler.lastShift()  " + lastShift);
		System.out.println("orderNEW: " + orderNew.toJSON());

		// The source order and the split order are saved and the split order finished in one
		// transaction. orderNew is replaced by the saved instance so that finishOrder and the log
		// use its persisted id.
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			service.transactionInit();
			service.save(split.getOrderSource(), false);
			orderNew = service.save(orderNew, false);
			service.finishOrder(orderNew);

			OrderLog log = new OrderLog(orderNew.getId(), orderNew.getStatusUserId(), OrderLogTypeEnum.ORDER_PAY);
			log.setOrderStatus(orderNew.getStatus());
			logOrders.add(log);

			service.transactionCommit();
		}
		this.createLogs(logOrders);

		/**
		 * Integração henry: reconecta o socket
		 */
		if (Pdv.getInstance().getSettingsController().isIntegrationHenryEnabled()) {
			Pdv.getInstance().getIntegrationHenrySocket().reconnect();
		}

		return orderNew;
	}

	/**
	 * A log is written, through the same service, only when the status update reports a change.
	 * CANCELED maps to ORDER_CANCEL and every other status to ORDER_STATUS.
	 */
	@SneakyThrows
	public Boolean updateStatus(Order order) throws ServiceException {
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			if (service.updateStatus(order)) {

				OrderLogTypeEnum logType = OrderLogTypeEnum.ORDER_STATUS;
				if (order.getStatus() == OrderStatusEnum.CANCELED) {
					logType = OrderLogTypeEnum.ORDER_CANCEL;
				}
				OrderLog orderLog = new OrderLog(order.getId(), order.getStatusUserId(), logType);
				// For IN_DELIVERY with a delivery man attached, the log observation holds that
				// delivery man's name.
				if (order.getStatus().equals(OrderStatusEnum.IN_DELIVERY) && order.getDeliveryMan() != null) {
					orderLog.setObservation(order.getDeliveryMan().getName());
				}
				orderLog.setOrderStatus(order.getStatus());
				service.createLog(orderLog);

				return true;
			}
			return false;
		}
	}

	/**
	 * Passes straight to the service and returns its result.
	 */
	@SneakyThrows
	public Boolean updateSyncDate(Order order) throws ServiceException {
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			return service.updateSyncDate(order);
		}
	}

	/**
	 * Null orders are ignored, so lookups that found nothing can be passed in directly.
	 */
	private void populateUsers(UserCache userCache, Order order) {
		if (order == null)
			return;

		order.setStatusUser(userCache.getUserById(order.getStatusUserId()));
	}

	/**
	 * OrderLog overload: resolves the log's user from its userId, ignoring null logs.
	 */
	private void populateUsers(UserCache userCache, OrderLog orderLog) {
		if (orderLog == null)
			return;

		orderLog.setUser(userCache.getUserById(orderLog.getUserId()));
	}

	/**
	 * Resolves the log's product from its productId through the product cache; null logs are
	 * ignored.
	 */
	private void populateProduct(ProductCache pCache, OrderLog orderLog) {
		if (orderLog == null)
			return;

		orderLog.setProduct(pCache.getProductById(orderLog.getProductId()));
	}

	/**
	 * When the order has a delivery man id the cache does not know, a placeholder is built from
	 * the id and the name stored on the order. Such an order therefore always ends up with a
	 * DeliveryMan object. Orders without an id are left untouched.
	 */
	private void populateDeliveryMan(DeliveryManCache cache, Order order) {
		if (order == null)
			return;

		if (order.getDeliveryManId() != null) {
			DeliveryMan deliveryMan = cache.getDeliveryManById(order.getDeliveryManId());
			if (deliveryMan == null) {
				deliveryMan = new DeliveryMan();
				deliveryMan.setId(order.getDeliveryManId());
				deliveryMan.setName(order.getDeliveryManName());
			}

			order.setDeliveryMan(deliveryMan);
		}
	}

	/**
	 * Tables and accounts are both Account entries in the same cache, so both ids resolve through
	 * getById.
	 */
	private void populateTableAccount(TableAccountCache tablesCache, Order order) {
		if (order == null)
			return;

		order.setTable(tablesCache.getById(order.getTableId()));
		order.setAccount(tablesCache.getById(order.getAccountId()));
	}

	/**
	 * The virtual store id wins when present. For example, virtualStoreId 7 with storeId 3 gives
	 * the name of store 7.
	 */
	private void populateStoreName(StoreCache storeCache, Order order) {
		if (order == null)
			return;

		order.setStoreName(
				storeCache.getStoreName(order.getVirtualStoreId() != null ? order.getVirtualStoreId() : order.getStoreId()));
	}

	/**
	 * Throws WorkShiftClosedException when no shift is open. Otherwise it lists the current
	 * shift's open orders for the given account and table, filled with users and table/account
	 * only.
	 */
	@SneakyThrows
	public List<Order> listOpen(Integer accountId, Integer tableId) throws WorkShiftClosedException {
		log.info("listOpen()  tableId: " + tableId + " accountId: " + accountId);
		WorkShift lastShift = getLastWorkShift();
		if (lastShift == null) {
			throw new WorkShiftClosedException("Turno fechado, abra o turno para ver as comandas e mesas");
		}

		UserCache userCache = Pdv.getInstance().getUserCache();
		TableAccountCache tableCache = Pdv.getInstance().getTablesAccountsCache();

		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			List<Order> orders = service.listOpen(lastShift.getId(), accountId, tableId);
			for (Order order : orders) {
				populateUsers(userCache, order);
				populateTableAccount(tableCache, order);
			}
			return orders;
		}
	}

	/**
	 * Merges the new items into an open order for the same table or account if one exists;
	 * otherwise the new order is saved as is. The caller gets back its own order object, carrying
	 * the persisted id but only its own items.
	 */
	public Order addItems(Order newOrder) throws WorkShiftClosedException, Exception {
		log.info("addItems() " + newOrder.getAccountCustomerName());

		UserCache userCache = Pdv.getInstance().getUserCache();
		TableAccountCache tableCache = Pdv.getInstance().getTablesAccountsCache();

		newOrder.setCreatedDate(new Date());
		Order orderToSave = newOrder;

		List<Order> listOpen = listOpen(newOrder.getAccountId(), newOrder.getTableId());
		// By default the first open order returned for this account and table receives the items.
		Order previousOrder = listOpen.isEmpty() ? null : listOpen.get(0);

		/**
		 * Sem comanda: usa a primeira order aberta sem comanda.....
		 */
		if (newOrder.getAccountId() == null) {
			previousOrder = null;
			for (Order order : listOpen) {
				if (order.getAccountId() == null) {
					previousOrder = order;
					break;
				}
			}
		}

		// The items are appended, then the status user is updated, item sequences renumbered and
		// totals recalculated before saving, so the stored totals include the new items.
		if (previousOrder != null) {
			for (OrderItem item : newOrder.getItems()) {
				previousOrder.addItem(item);
			}
			previousOrder.setStatusUserId(newOrder.getStatusUserId());
			previousOrder.updateSequenceItems();
			previousOrder.calculateTotals();
			orderToSave = previousOrder;
		}

		// Goes through the public save, which clears the sync date and opens a shift if needed.
		orderToSave = this.save(orderToSave);
		// Persisted identity fields are copied back onto newOrder so the caller sees the id, shift
		// counter, account name and customer of the order that was actually stored.
		newOrder.setWorkShiftCount(orderToSave.getWorkShiftCount());
		/**
		 * Order id
		 */
		newOrder.setId(orderToSave.getId());
		newOrder.setAccountCustomerName(orderToSave.getAccountCustomerName());
		newOrder.setCustomer(orderToSave.getCustomer());

		populateTableAccount(tableCache, newOrder);
		populateUsers(userCache, newOrder);

		// Salva os LOGS dos itens adicionados
		List<OrderLog> logs = new ArrayList<OrderLog>();
		// ITEM_ADD logs cover only the items just added, tagged with the stored order's id.
		for (OrderItem newOrderItem : newOrder.getItems()) {
			OrderLog orderLog = new OrderLog(newOrder.getId(), newOrder.getStatusUserId(), OrderLogTypeEnum.ITEM_ADD);
			orderLog.setProductId(newOrderItem.getProductId());
			logs.add(orderLog);
		}
		this.createLogs(logs);

		return newOrder;
	}

	/**
	 * Every cached table gets its status and customer name from the current shift's open table
	 * rows; tables with no open row are marked CLOSED.
	 */
	@SneakyThrows
	public List<Account> listTables() throws WorkShiftClosedException {
		log.info("listTables()");
		WorkShift lastShift = getLastWorkShift();
		if (lastShift == null) {
			throw new WorkShiftClosedException("Turno fechado, abra o turno para ver as mesas");
		}

		List<Account> tables = Pdv.getInstance().getTablesAccountsCache().getTables();
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			return updateStatusTablesAccounts(service.listOpenTables2(lastShift.getId()), tables);
		}
	}

	/**
	 * Same as listTables, applied to the cached accounts and the open account rows.
	 */
	@SneakyThrows
	public List<Account> listAccounts() throws WorkShiftClosedException {
		log.info("listAccounts()");
		WorkShift lastShift = getLastWorkShift();
		if (lastShift == null) {
			throw new WorkShiftClosedException("Turno fechado, abra o turno para ver as comandas");
		}
		List<Account> accounts = Pdv.getInstance().getTablesAccountsCache().getAccounts();
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			return updateStatusTablesAccounts(service.listOpenAccounts2(lastShift.getId()), accounts);
		}
	}

	/**
	 * Builds one entry per open order of the table that has an account. An account with two open
	 * orders on that table therefore appears twice, in the order the service returns them.
	 */
	@SneakyThrows
	public List<Account> listAccountsByTableId(int tableId) throws WorkShiftClosedException {
		log.info("listAccountsByTableId() " + tableId);
		WorkShift lastShift = getLastWorkShift();
		if (lastShift == null) {
			throw new WorkShiftClosedException("Turno fechado, abra o turno para ver as comandas");
		}

		TableAccountCache cache = Pdv.getInstance().getTablesAccountsCache();
		List<Account> accounts = new ArrayList<Account>();

		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			List<Order> orders = service.listOpen(lastShift.getId(), null, tableId);
			for (Order order : orders) {
				if (order.getAccountId() != null) {
					Account account = cache.getById(order.getAccountId());
					accounts.add(account);
				}
			}
		}
		return accounts;
	}

	/**
	 * Returns the open shift or null; it never creates one.
	 */
	@SneakyThrows
	private WorkShift getLastWorkShift() {
		/**
		 * Workshift controller
		 */

		try (WorkShiftService serviceWork = ServicePersistenceFactory.openWorkShiftService()) {
			return serviceWork.findOpenWorkShift();
		}
	}

	/**
	 * Atualiza o status das entidades com base na lista de status enviados
	 * (fica o menor status encontrado)
	 * 
	 * @param opens          - accounts do status
	 * @param tablesAccounts - lista entidades para atualizar o status
	 */
	private List<Account> updateStatusTablesAccounts(List<Account> opens, List<Account> tablesAccounts) {
		for (Account tableAccount : tablesAccounts) {
			List<Account> accountsFiltered = opens.stream().filter(item -> item.getId() == tableAccount.getId())
					.collect(Collectors.toList());

			Integer actualStatus = null;
			String customerName = null;
			for (Account account : accountsFiltered) {
				if (actualStatus == null || actualStatus > account.getStatus().getValue()) {
					actualStatus = account.getStatus().getValue();
					customerName = account.getCustomerName();
				}
			}
			if (actualStatus != null) {
				tableAccount.setStatus(actualStatus);
				tableAccount.setCustomerName(customerName);
			} else {
				// No matching open row means nothing is open there, so the entity is CLOSED and
				// its customer name cleared.
				tableAccount.setStatus(TableAccountStatusEnum.CLOSED);
				tableAccount.setCustomerName(null);
			}
		}
		return tablesAccounts;
	}

	/**
	 * Writes a single log through its own service and returns the service's result.
	 */
	@SneakyThrows
	public Boolean createLog(OrderLog log) throws ServiceException {
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			return service.createLog(log);
		}
	}

	/**
	 * An empty list returns true without opening a service, so callers may always call this after
	 * a batch.
	 */
	@SneakyThrows
	public Boolean createLogs(List<OrderLog> logs) throws ServiceException {
		if (logs.isEmpty())
			return true;

		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			return service.createLogs(logs);
		}
	}

	/**
	 * Returns every log of the order with its user and product resolved from the caches.
	 */
	@SneakyThrows
	public List<OrderLog> listOrderLogs(int orderId) throws ServiceException {

		UserCache userCache = Pdv.getInstance().getUserCache();
		ProductCache pCache = Pdv.getInstance().getProductCache();

		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			List<OrderLog> list = service.listOrderLogs(orderId);
			for (OrderLog orderLog : list) {
				populateUsers(userCache, orderLog);
				populateProduct(pCache, orderLog);
			}
			return list;
		}

	}

	/**
	 * The filter arguments are passed to the service unchanged, and the results are enriched like
	 * listOrderLogs.
	 */
	@SneakyThrows
	public List<OrderLog> listOrderLogsByFilters(Integer workShiftId, OrderLogTypeEnum type, boolean isInverse)
			throws ServiceException {

		UserCache userCache = Pdv.getInstance().getUserCache();
		ProductCache pCache = Pdv.getInstance().getProductCache();

		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			List<OrderLog> list = service.listOrderLogsByFilters(workShiftId, type, isInverse);
			for (OrderLog orderLog : list) {
				populateUsers(userCache, orderLog);
				populateProduct(pCache, orderLog);
			}
			return list;
		}
	}

	/**
	 * Returns false when no shift is open. The id is looked up in the cache: for a TABLE, the
	 * orders on that table are moved to the destination table; otherwise the orders of that
	 * account are moved. Both updates are limited to the current shift.
	 */
	@SneakyThrows
	public Boolean confirmTransferAccount(int id, int tableDestId) throws ServiceException {
		WorkShift lastShift = getLastWorkShift();
		if (lastShift == null) {
			return false;
		}

		Account account = Pdv.getInstance().getTablesAccountsCache().getById(id);

		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			if (account.getType().equals(TableAccountTypeEnum.TABLE)) {
				service.updateTableId(id, tableDestId, lastShift.getId());
			} else {
				service.updateTableIdByAccount(id, tableDestId, lastShift.getId());
			}
		}
		return true;
	}

	/**
	 * Closing means moving every given order to IN_DELIVERY with an ORDER_CLOSING log. Errors
	 * surface as exceptions, so the result is always true.
	 */
	public Boolean closingOrders(List<Order> orders) throws ServiceException {
		log.info("closingOrders()");

		executeClosing(orders, OrderStatusEnum.IN_DELIVERY);
		return true;
	}

	/**
	 * Reloads the open orders for the account or table and moves them back to IN_PRODUCTION. A
	 * closed shift is only printed, which leaves the list empty, so nothing is updated and no logs
	 * are written.
	 */
	public Boolean cancelClosingOrders(Integer accountId, Integer tableId) throws ServiceException {
		log.info("cancelClosingOrders()");

		List<Order> listOpen = new ArrayList<Order>();
		try {
			listOpen = listOpen(accountId, tableId);
		} catch (WorkShiftClosedException e) {
			e.printStackTrace();
		}
		executeClosing(listOpen, OrderStatusEnum.IN_PRODUCTION);
		return true;
	}

	/**
	 * Every status change runs in one transaction. A ServiceException rolls back the batch and is
	 * rethrown wrapped. The log type follows the target status: ORDER_CLOSING for IN_DELIVERY,
	 * ORDER_CLOSING_CANCEL otherwise.
	 */
	@SneakyThrows
	private void executeClosing(List<Order> orders, OrderStatusEnum status) throws ServiceException {
		List<OrderLog> logs = new ArrayList<OrderLog>();
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			service.transactionInit();
			for (Order order : orders) {
				try {
					service.updateStatusOnlyTrx(order.getId(), status.getValue(), order.getStatusUserId());

					OrderLog orderLog = new OrderLog(order.getId(), order.getStatusUserId(),
							status.equals(OrderStatusEnum.IN_DELIVERY)
									? OrderLogTypeEnum.ORDER_CLOSING
									: OrderLogTypeEnum.ORDER_CLOSING_CANCEL);
					orderLog.setOrderStatus(status);
					logs.add(orderLog);

				} catch (ServiceException e) {
					service.rollback(e);
					e.printStackTrace();
					throw new ServiceException(e.getMessage(), e);
				}
			}
			service.transactionCommit();
		}
		this.createLogs(logs);
	}

	/**
	 * Cancels every given order in one transaction, storing each one's cancel observation. A
	 * ServiceException rolls back all of them, and the ORDER_CANCEL logs are written only after
	 * the commit.
	 */
	@SneakyThrows
	public Boolean cancelOrders(List<Order> orders) throws ServiceException {
		List<OrderLog> logs = new ArrayList<OrderLog>();
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			service.transactionInit();

			for (Order order : orders) {
				try {
					service.updateStatusOnlyTrx(order.getId(), OrderStatusEnum.CANCELED.getValue(), order.getStatusUserId(),
							order.getObservationCancel());

					OrderLog orderLog = new OrderLog(order.getId(), order.getStatusUserId(), OrderLogTypeEnum.ORDER_CANCEL);
					orderLog.setOrderStatus(OrderStatusEnum.CANCELED);
					logs.add(orderLog);
				} catch (ServiceException e) {
					service.rollback(e);
					e.printStackTrace();
					throw new ServiceException(e.getMessage(), e);
				}
			}
			service.transactionCommit();
		}
		this.createLogs(logs);
		return true;
	}

	/**
	 * With no open shift, the account is reported as paid (true). Otherwise accounts are searched
	 * before tables, so an account wins over a table with the same barcode.
	 */
	@SneakyThrows
	public Boolean isAccountPaid(String nameInteger) {
		log.info("isAccountPaid " + nameInteger);

		WorkShift lastWorkshift = getLastWorkShift();
		if (lastWorkshift == null) {
			log.error("O turno está fechado vaio retornar como paga a comanda....");
			return true;
		}

		List<Account> accounts = new ArrayList<Account>(Pdv.getInstance().getTablesAccountsCache().getAccounts());
		accounts.addAll(Pdv.getInstance().getTablesAccountsCache().getTables());

		Account accountFound = null;
		for (Account account : accounts) {
			if (account.getBarCode() != null
					&& (Integer.parseInt(account.getBarCode()) == Integer.parseInt(nameInteger))) {
				accountFound = account;
				break;
			}
		}

		// An unknown barcode counts as not paid.
		if (accountFound == null) {
			log.error("Nao achou a comanda de nome: " + nameInteger);
			return false;
		}

		// The account is paid when the current shift holds no order for it whose payment status is
		// UNDONE; tables and accounts are looked up by their own ids.
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			Order order = null;
			if (accountFound.isTable()) {
				order = service.findByTableId(lastWorkshift.getId(), accountFound.getId(), OrderPaymentStatusEnum.UNDONE);
			} else {
				order = service.findByAccountId(lastWorkshift.getId(), accountFound.getId(), OrderPaymentStatusEnum.UNDONE);
			}

			if (order == null) {
				log.info("Nao achou a order para a comanda: " + nameInteger + " vai liberar.....");
			} else {
				log.info("ACHOU ORDER EM ABERTO para a comanda: " + nameInteger + " NAO LIBERA.....");
			}
			return order == null;
		}
	}

	/**
	 * Passes the cutoff date straight to the service.
	 */
	@SneakyThrows
	public void removeOrdersBeforeAt(Date date) throws ServiceException {
		log.info("removeOrdersBeforeAt " + date);
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			service.removeOrdersBeforeAt(date);
		}
	}

	/**
	 * Stores the advance payment and returns the service's result.
	 */
	@SneakyThrows
	public Boolean createPaymentAdvance(OrderPaymentAdvance paymentAdvance) throws ServiceException {
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			return service.createPaymentAdvance(paymentAdvance);
		}

	}

	/**
	 * Lists the advance payments recorded for the given cash desk id.
	 */
	@SneakyThrows
	public List<OrderPaymentAdvance> listPaymentAdvance(int cashDeskId) {
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			return service.listPaymentAdvance(cashDeskId);
		}
	}

	/**
	 * Cria um caixa automaticamente ao receber uma venda quando um turno novo foi aberto.
	 * A data de abertura é a data da venda, ou a data atual se a venda estiver no futuro.
	 * 
	 * @param merchantId
	 * @param storeId
	 * @param workshiftId
	 * @param userId
	 * @param orderCreatedDate
	 * @throws ServiceException
	 */
	@SneakyThrows
	private void autoCreateCashDesk(int merchantId, int storeId,int workshiftId, int userId, Date orderCreatedDate) throws ServiceException {
		log.info("autoCreateCashDesk....");
		CashDesk entity = new CashDesk();
		entity.setStartBalance(0);
		entity.setUserId(userId);
		entity.setUser(Pdv.getInstance().getUserCache().getUserById(userId));
		if (orderCreatedDate.after(new Date())) {
			entity.setOpenedAt(new Date());	
		} else {
			entity.setOpenedAt(orderCreatedDate);
		}
		
		entity.setUuid(WorkShiftUUID.gerenateCashDesk(workshiftId, storeId, merchantId));
		entity.setWorkShiftId(workshiftId);

		entity.setTerminalId(Pdv.getInstance().getPropertiesController().getUUID());

		try (CashDeskService service = ServicePersistenceFactory.openCashDeskService()) {
			entity = service.save(entity);
		}
		log.info("cashdesk created: " + entity);
	}

	/**
	 * Returns whatever the service's logistic update reports; no log is written here.
	 */
	@SneakyThrows
	public Boolean updateLogistic(Order order) throws ServiceException {
		log.info("updateLogistic");

		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			if (service.updateLogistic(order)) {
				return true;
			}
			return false;
		}

	}

}
