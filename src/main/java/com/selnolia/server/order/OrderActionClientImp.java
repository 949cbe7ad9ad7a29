/*
 * Client for an order service that turns each call into a request under the "orders" path, using
 * buildPath, get and post inherited from StandardActionClient. Write calls post one body object
 * and read back an Order or a Boolean. Read calls build a query string by hand, fetch JSON text
 * with get, and parse it with a new Gson from GsonFactory into an array. A null parse result
 * becomes an empty list; the class adds no state of its own beyond its logger, so its methods need
 * no call order.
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
import com.selnolia.core.order.OrderTransferAccountDTO;
import com.selnolia.core.orderscheduled.OrderPaymentAdvance;
import com.selnolia.core.tables.Account;
import com.selnolia.core.tables.TableAccountTypeEnum;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.server.actions.StandardActionClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class OrderActionClientImp extends StandardActionClient implements OrderActionClient {

	/**
	 * The logger is named after the runtime class, so a subclass logs under its own name.
	 */
	Logger log = Logger.getLogger(this.getClass().getName());
	
	@Override
	public Order save(Order o) throws CommunicationException, OperationException {
		log.info("save()");
		// save and saveSync differ only in the path segment they post to; both expect the saved
		// Order back.
		String path =buildPath("orders","save");
		return post(path, o,Order.class);
	}
	
	@Override
	public Order saveSync(Order o) throws CommunicationException, OperationException {
		log.info("saveSync()");
		String path =buildPath("orders","saveSync");
		return post(path, o,Order.class);
	}

	@Override
	public List<Order> list(OrderFilters filters) throws CommunicationException, OperationException{
		log.info("list() com JSON "+filters);
		// The filters supply their own query string through toStringGetParameters, passed as the
		// third buildPath argument to the "list2" endpoint.
		String path =buildPath("orders","list2",filters.toStringGetParameters());
		log.info(" path()  "+path);
		String  json = get(path);
		// Gson returns null for an empty or literal null body, which the next lines turn into an
		// empty list.
		Order[]  orders  = GsonFactory.createGson().fromJson(json, Order[].class );
		log.info("orders size()  "+(orders == null ? 0 : orders.length));
		// Arrays.asList gives a fixed-size view backed by the array: set works, but add or remove
		// throws UnsupportedOperationException.
		return  orders == null ? new ArrayList<Order>(): Arrays.asList(orders);
	}

	@Override
	public List<Order> listPendingToSend() throws CommunicationException, OperationException {
		log.info("listPendingToSend()");
		String path =buildPath("orders","listPendingToSend");
		String  json = get(path);  
		Order[]  orders  = GsonFactory.createGson().fromJson(json, Order[].class );
		// Same parsing as list, so the result is also fixed-size unless empty.
		return  orders == null ? new ArrayList<Order>(): Arrays.asList(orders);
	}

	@Override
	public Boolean updateStatus(Order order) throws CommunicationException, OperationException {
		// The order's id is read for the log, so a null order fails here before any request is
		// sent.
		log.info("updateStatus() "+order.getId());
		String path =buildPath("orders","updateStatus");
		return post(path,order, Boolean.class);
	}

	@Override
	public Boolean updateSyncDate(Order order) throws CommunicationException, OperationException {
		log.info("updateSyncDate()");
		log.info(".updateSyncDate() "+order);
		String path =buildPath("orders","updateSyncDate");
		return post(path,order, Boolean.class);
	}
	
	@Override
	public Order find(Integer orderId) throws CommunicationException, OperationException {
		log.info("find");
		// For orderId 5 this builds "?orderId=5"; a null id is appended as the text "null".
		StringBuilder sb = new StringBuilder("?");
		sb.append("orderId=").append(orderId);
		// Lookup by id goes to "find2", while lookup by uuid goes to "find".
		String path= buildPath("orders", "find2",sb.toString());
		String json = get(path);
		// Gson returns null on an empty body, so callers can receive null instead of an Order.
		return GsonFactory.createGson().fromJson(json,Order.class);
	}
	
	@Override
	public Order findByUuid(String uuid) throws CommunicationException, OperationException{
		log.info("findByUuid()");
		StringBuilder sb = new StringBuilder("?");
		// The uuid is appended exactly as given, with no encoding step in this method.
		sb.append("uuid=").append(uuid);
		String path= buildPath("orders", "find",sb.toString());
		String json = get(path);
		return GsonFactory.createGson().fromJson(json,Order.class);
	}

	@Override
	public Boolean updatePayment(Order order) throws CommunicationException, OperationException {
		log.info("updatePayment() "+order);
		String path =buildPath("orders","updatePayment");
		return post(path, order,Boolean.class);
	}

	@Override
	public Boolean updateStatusPayment(Order order) throws CommunicationException, OperationException {
		log.info("updateStatusPayment() "+order);
		String path =buildPath("orders","updateStatusPayment");
		return post(path, order,Boolean.class);
	}

	@Override
	public Boolean confirmTransfer(OrderTransfer transf) throws CommunicationException, OperationException {
		log.info("confirmTransf() "+transf);
		String path =buildPath("orders","confirmTransfer");
		return post(path, transf,Boolean.class);
	}

	@Override
	public Order confirmRemoveItems(Order order) throws CommunicationException, OperationException {
		log.info("confirmRemoveItems() "+order);
		String path =buildPath("orders","confirmRemoveItems");
		return post(path, order,Order.class);
	}

	@Override
	public Boolean finishOrders(List<Order> listToPay) throws CommunicationException,OperationException {
		log.info("finishOrders() "+listToPay);
		String path =buildPath("orders","finishOrders");
		return post(path, listToPay,Boolean.class);
	}

	@Override
	public List<Order> listOpen(Account account) throws CommunicationException, OperationException {
		// account.getType() is read in the log, so both the account and its type must be non-null.
		log.info("listOpen() account: "+account+" type: "+account.getType() );
		StringBuilder sb = new StringBuilder("?");
		// accounts are queried by account id, anything else by table id
		if(account.getType().equals(TableAccountTypeEnum.ACCOUNT))
			sb.append("accountId=");
		else
			sb.append("tableId=");
		
		// For an ACCOUNT with id 12 the query is "?accountId=12"; for any other type with id 3 it
		// is "?tableId=3".
		sb.append(account.getId());
		String path =buildPath("orders","listOpen" ,sb.toString());
		
		String json = get(path);
		
		Order[]  orders  = GsonFactory.createGson().fromJson(json, Order[].class );
		// Copying into a new ArrayList lets callers add to or remove from the result, unlike the
		// fixed-size lists returned by list or listPendingToSend.
		return  orders == null ? new ArrayList<Order>(): new ArrayList<Order>(Arrays.asList(orders));
	}

	@Override
	public Order addItems(Order order) throws CommunicationException, OperationException {
		log.info("addItems() "+order);
		String path =buildPath("orders","addItems");
		return post(path, order,Order.class);
	}
	
	@Override 
	public List<Account> listTables() throws WorkShiftClosedException,CommunicationException, OperationException {
		log.info("listTables() " );
		String path =buildPath("orders","listTables");
		String json = get(path);
		
		Account[] list= GsonFactory.createGson().fromJson(json, Account[].class);
		// As in listOpen, the result is a modifiable copy.
		return list == null ? new ArrayList<Account>(): new ArrayList<Account>(Arrays.asList(list));
	}
	
	@Override
	public List<Account> listAccounts() throws WorkShiftClosedException, CommunicationException, OperationException {
		log.info("listAccounts()");
		String path =buildPath("orders","listAccounts");
		String json =get(path);
		Account[] list = GsonFactory.createGson().fromJson(json, Account[].class);
		return  list  == null ? new ArrayList<Account>(): new ArrayList<Account>(Arrays.asList(list));
	}
	
	@Override
	public List<Account> listAccountsByTable(Integer tableId) throws WorkShiftClosedException, CommunicationException, OperationException {
		log.info("listAccountsByTable()");
		StringBuilder sb = new StringBuilder("?");
		// A null tableId is sent as "tableId=null".
		sb.append("tableId=").append(tableId);
		String path =buildPath("orders","listAccountsByTable" ,sb.toString());
		String json =get(path);
		Account[] list = GsonFactory.createGson().fromJson(json, Account[].class);
		// Unlike listTables and listAccounts, a non-empty result here is the fixed-size
		// Arrays.asList view.
		return  list  == null ? new ArrayList<Account>(): Arrays.asList(list);
	}

	@Override
	public List<OrderLog> listOrderLogs(Integer orderId) throws CommunicationException, OperationException {
		// Builds "?orderId=N" like find, but expects an array of logs rather than one order.
		StringBuilder sb = new StringBuilder("?");
		sb.append("orderId=").append(orderId);
		String path =buildPath("orders","listOrderLogs" ,sb.toString());
		String json = get(path);
		
		OrderLog[] list =  GsonFactory.createGson().fromJson(json, OrderLog[].class);
		return  list == null ? new ArrayList<OrderLog>(): Arrays.asList(list);
	}
	
	@Override
	public Boolean confirmTransferAccount(int accountId, int tableDestId) throws CommunicationException, OperationException {
		log.info("confirmTransferAccount() accountId: "+accountId+" tableDestId: "+tableDestId);
		// The two ids are wrapped in one DTO because post sends a single body object.
		OrderTransferAccountDTO transf = new OrderTransferAccountDTO();
		transf.setAccountId(accountId);
		transf.setTableDestId(tableDestId);
		String path = buildPath("orders", "confirmTransferAccount");
		return post(path,transf,Boolean.class);
	}
	
	@Override
	public Boolean cancelClosingOrders(Account account) throws CommunicationException, OperationException {
		log.info("cancelClosingOrders() "+account);
		String path = buildPath("orders", "cancelClosingOrders");
		return post(path,account,Boolean.class);
	}

	@Override
	public Boolean closingOrders(List<Order> list) throws CommunicationException, OperationException {
		log.info("closingOrders() ");
		String path = buildPath("orders", "closingOrders");
		return post(path,list,Boolean.class);
	}

	@Override
	public Boolean cancelOrders(List<Order> orders) throws CommunicationException, OperationException {
		log.info("cancelOrders() ");
		String path = buildPath("orders", "cancelOrders");
		return post(path,orders,Boolean.class);
	}

	@Override
	public List<OrderLog> listOrderLogsByFilters(Integer workShiftId, OrderLogTypeEnum type, boolean isInverse)
			throws CommunicationException, OperationException {
		StringBuilder sb = new StringBuilder("?");
		sb.append("workShiftId=").append(workShiftId);
		// type.getValue() requires a non-null type; for workShiftId 7 and inverse true the query
		// is "?workShiftId=7&type=" plus that value plus "&inverse=true".
		sb.append("&type=").append(type.getValue());
		sb.append("&inverse=").append(isInverse);
		String path = buildPath("orders", "listOrderLogsByFilters",sb.toString());
		String json = get(path);
		OrderLog[] list =  GsonFactory.createGson().fromJson(json, OrderLog[].class);
		// Returns a fixed-size view when the server sends any logs.
		return  list == null ? new ArrayList<OrderLog>(): Arrays.asList(list);
	}
	
	@Override
	public Order finishSplitOrder(OrderSplitPayment split) throws CommunicationException,OperationException {
		String path = buildPath("orders","finishSplitOrder");
		// Posts the split payment and expects the resulting Order back.
		return post(path,split,Order.class);
	}
	
	@Override
	public void removeOrdersBeforeAt(Date to) throws CommunicationException, OperationException {
		// Always throws without sending a request; the message says the operation is meant to run
		// only on the PDV server, so callers of this client must handle the exception.
		throw new CommunicationException("Servico para ser executtado somente no PDV server...");	
	}
	@Override
	public Boolean createPaymentAdvance(OrderPaymentAdvance paymentAdvance) throws CommunicationException, OperationException {
		// Logs the advance through its toString before posting it.
		log.info("createPaymentAdvance() paymentAdvance: "+paymentAdvance);
		String path = buildPath("orders", "createPaymentAdvance");
		return post(path,paymentAdvance,Boolean.class);
	}
	
	@Override
	public List<OrderPaymentAdvance> listPaymentAdvance(int cashDeskId) throws CommunicationException, OperationException {
		log.info("listPaymentAdvance() cashDeskId: "+cashDeskId );
		StringBuilder sb = new StringBuilder("?");
		// cashDeskId is a primitive int, so the query always carries a number, e.g.
		// "?cashDeskId=2".
		sb.append("cashDeskId=").append(cashDeskId);
		
		String path = buildPath("orders", "listPaymentAdvance",sb.toString());
		String json = get(path);
		OrderPaymentAdvance[]  list  = GsonFactory.createGson().fromJson(json, OrderPaymentAdvance[].class );
		// A non-empty result is fixed-size, so callers must copy it before adding entries.
		return  list == null ? new ArrayList<OrderPaymentAdvance>(): Arrays.asList(list);
	}
	
	@Override
	public Boolean updateLogistic(Order order) throws CommunicationException, OperationException {
		log.info("updateLogistic() "+order);
		String path =buildPath("orders","updateLogistic");
		// Same posting pattern as updatePayment, only the endpoint differs.
		return post(path, order,Boolean.class);
	}

}
