/*
 * Declares the persistence contract for orders on top of the generic PersistenceService keyed by
 * Integer. It covers saving, listing and lookup, status and payment updates, order logs, table and
 * account queries, and explicit transaction calls. Only signatures exist here, so behaviour comes
 * from the implementations, including what each Boolean result means.
 */
package com.selnolia.core.order;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.exception.persistence.SaveException;
import com.selnolia.core.orderscheduled.OrderPaymentAdvance;
import com.selnolia.core.tables.Account;
import com.selnolia.core.utils.persistence.PersistenceService;

import java.util.Date;
import java.util.List;

public interface OrderService extends PersistenceService<Order, Integer> {

	/**
	 * Overload that takes an extra boolean, callByServerPDV; what the flag changes is left to the
	 * implementation.
	 */
	Order save(Order order, boolean callByServerPDV) throws ServiceException;

	Order save(Order order) throws ServiceException;

	List<Order> list(OrderFilters filter);

	List<Order> listPendingToSend();

	Order findByUuid(String uuid);

	Boolean updateStatus(Order order) throws ServiceException;

	Boolean updateSyncDate(Order order) throws ServiceException;

	/**
	 * Transaction control is exposed on the interface, so callers drive begin and commit
	 * themselves. rollback receives the exception that triggered it.
	 */
	void transactionInit() throws ServiceException;

	void transactionCommit() throws ServiceException;

	void rollback(Exception e) throws ServiceException;

	Boolean updateStatusPayment(Order order) throws ServiceException;

	Boolean updateStatusInvoice(Order order) throws ServiceException;

	List<Order> listOpen(Integer accountId, Integer tableId, Integer workshiftId);

	List<Account> listOpenTables2(Integer workshiftId);

	List<Account> listOpenAccounts2(Integer workshiftId);

	List<Account> listPendingAccountsFromAnotherWorkshift(Date startDate, Date endDate);

	List<Account> listPendingTablesFromAnotherWorkshift(Date startDate, Date endDate);

	Boolean updatePayments(Order order) throws SaveException;

	Boolean finishOrder(Order order) throws ServiceException;

	// Order - logs
	Boolean createLog(OrderLog log) throws ServiceException;

	Boolean createLogs(List<OrderLog> logs) throws ServiceException;

	List<OrderLog> listOrderLogs(int orderId);

	Boolean updateTableIdByAccount(int accountId, int workshiftId, int tableId) throws ServiceException;

	Boolean updateTableId(int orderId, int workshiftId, int tableId) throws ServiceException;

	/**
	 * Two overloads share this name. This one takes an int named uuid, while the other takes an
	 * origin code and an observation text.
	 */
	Boolean updateStatusOnlyTrx(int orderId, int status, int uuid) throws ServiceException;

	Boolean updateStatusOnlyTrx(int orderId, int status, int origin, String obs) throws ServiceException;

	List<OrderLog> listOrderLogsByFilters(Integer orderId, OrderLogTypeEnum type, boolean inicialStatus);

	List<OrderPayment> listPayments(Integer orderId);

	/**
	 * The paid argument is an OrderPaymentStatusEnum, so it may be ALL as well as DONE or UNDONE;
	 * findByTableId below takes the same type.
	 */
	Order findByAccountId(int accountId, int workshiftId, OrderPaymentStatusEnum paid);

	Order findByTableId(int tableId, int workshiftId, OrderPaymentStatusEnum paid);

	void removeOrdersBeforeAt(Date firstCashback) throws ServiceException;

	Boolean createPaymentAdvance(OrderPaymentAdvance paymentAdvance) throws ServiceException;

	List<OrderPaymentAdvance> listPaymentAdvance(int id);

	Boolean isInvoiceCreated(int orderId);

	Boolean updateLogistic(Order orderParam) throws ServiceException;
}
