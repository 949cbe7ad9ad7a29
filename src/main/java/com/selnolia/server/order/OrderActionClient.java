/*
 * Declares the order operations that callers use without depending on how they are carried out.
 * These cover saving, finding and listing orders, changing their status, payment, logistics and
 * sync date, transferring and removing items, and closing, finishing, cancelling and splitting
 * orders, along with payment advances and order logs. Every method declares CommunicationException
 * and OperationException, so callers must handle both. Every method except removeOrdersBeforeAt
 * returns an Order, a Boolean or a list.
 */
package com.selnolia.server.order;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.WorkShiftClosedException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderFilters;
import com.selnolia.core.order.OrderLog;
import com.selnolia.core.order.OrderLogTypeEnum;
import com.selnolia.core.order.OrderSplitPayment;
import com.selnolia.core.order.OrderTransfer;
import com.selnolia.core.orderscheduled.OrderPaymentAdvance;
import com.selnolia.core.tables.Account;

import java.util.Date;
import java.util.List;

public interface OrderActionClient {

	Order save(Order o) throws CommunicationException, OperationException;
	Order saveSync(Order o) throws CommunicationException, OperationException;
	List<Order> list(OrderFilters filters) throws CommunicationException, OperationException;
	List<Order> listPendingToSend() throws CommunicationException, OperationException;
	Boolean updateStatus(Order o) throws CommunicationException, OperationException;
	Boolean updateSyncDate(Order o) throws CommunicationException, OperationException;
	Order find(Integer id) throws CommunicationException, OperationException;
	Order findByUuid(String uuid) throws CommunicationException, OperationException;
	Boolean updateStatusPayment(Order order) throws CommunicationException, OperationException;
	Boolean updatePayment(Order order) throws CommunicationException, OperationException;
	Boolean confirmTransfer(OrderTransfer transf) throws CommunicationException, OperationException;
	Order confirmRemoveItems(Order order) throws CommunicationException, OperationException;
	/**
	 * Takes the whole list in one call, so an implementation receives every order to pay together
	 * rather than one at a time.
	 */
	Boolean finishOrders(List<Order> listToPay) throws CommunicationException, OperationException;
	List<Order> listOpen(Account account) throws CommunicationException, OperationException;
	Order addItems(Order order) throws CommunicationException, OperationException;
	/**
	 * Only the three table and account listings declare WorkShiftClosedException, so their callers
	 * must handle it as well as the two common exceptions.
	 */
	List<Account> listTables() throws WorkShiftClosedException, CommunicationException, OperationException;
	List<Account> listAccounts() throws WorkShiftClosedException, CommunicationException, OperationException;
	List<Account> listAccountsByTable(Integer tableId) throws WorkShiftClosedException, CommunicationException, OperationException;
	List<OrderLog> listOrderLogs(Integer orderId) throws CommunicationException, OperationException;
	/**
	 * Both ids are primitives, so neither can be null, unlike the Integer ids taken by find,
	 * listOrderLogs and listAccountsByTable.
	 */
	Boolean confirmTransferAccount(int accountId, int tableDestId) throws CommunicationException, OperationException;
	Boolean cancelClosingOrders(Account account) throws CommunicationException, OperationException;
	List<OrderLog> listOrderLogsByFilters(Integer workShiftId, OrderLogTypeEnum type, boolean isInverse) throws CommunicationException, OperationException;
	Boolean closingOrders(List<Order> listToPay) throws CommunicationException, OperationException;
	Boolean cancelOrders(List<Order> orders) throws CommunicationException, OperationException;
	Order finishSplitOrder(OrderSplitPayment split)  throws CommunicationException, OperationException;
	/**
	 * This is the only method with no return value, so an implementation can report failure only
	 * through its declared exceptions.
	 */
	void removeOrdersBeforeAt(Date to) throws CommunicationException, OperationException;
	Boolean createPaymentAdvance(OrderPaymentAdvance paymentAdvance) throws CommunicationException, OperationException;
	List<OrderPaymentAdvance> listPaymentAdvance(int cashDeskId) throws CommunicationException, OperationException;
	Boolean updateLogistic(Order order) throws CommunicationException, OperationException;
	
}
