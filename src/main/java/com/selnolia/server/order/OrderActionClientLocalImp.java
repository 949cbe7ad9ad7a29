/*
 * Serves order, table-account and payment-advance requests inside the same process by handing each
 * call to a new OrderActionHandler and returning its result unchanged. No state is shared between
 * calls except the logger, since every method builds its own handler instance. Any Throwable
 * raised while delegating, including declared checked exceptions and Errors, is rethrown as an
 * OperationException that carries only the original message, so callers lose the original type and
 * stack trace. Two methods, listOpen and cancelClosingOrders, first pick which handler argument
 * receives the account id from the account's type.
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
import com.selnolia.core.tables.TableAccountTypeEnum;
import com.selnolia.server.actions.StandardActionClient;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class OrderActionClientLocalImp extends StandardActionClient implements OrderActionClient{

	/**
	 * Per-instance logger named after the runtime class, so a subclass logs under its own name.
	 */
	private  Logger log = Logger.getLogger(getClass().getName());
	
	/**
	 * Holds no setup because each call creates its own handler.
	 */
	public OrderActionClientLocalImp() {

	}

	@Override
	public Order save(Order order) throws CommunicationException, OperationException {
		log.info("save()");
		try {
			// The wrapped message may be null when the throwable had none, and the caller then
			// receives an OperationException with a null message.
			return new OrderActionHandler().save(order);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Order saveSync(Order order) throws CommunicationException,
			OperationException {
		log.info("saveSync()");
		try {
			return new OrderActionHandler().saveSync(order);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public List<Order> list(OrderFilters filters) throws CommunicationException, OperationException {
		log.info("list()");
		try {
			return new OrderActionHandler().list(filters);
		} catch (Throwable e) {
			// Only list prints the stack trace to standard error before the trace is dropped by
			// wrapping.
			e.printStackTrace();
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public List<Order> listPendingToSend() throws CommunicationException, OperationException {
		log.info("listPendingToSend()");
		try {
			return new OrderActionHandler().listPendingToSend();
		} catch (Throwable e) {
			// Logs the throwable and then its cause at both info and error level; getCause() can
			// be null, in which case the logger is handed null.
			log.error(e);
			log.info(e.getCause());
			log.error(e.getCause());
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean updateStatus(Order order) throws CommunicationException, OperationException {
		log.info("updateStatus()");
		try {
			return new OrderActionHandler().updateStatus(order);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean updateSyncDate(Order order) throws CommunicationException, OperationException {
		log.info("updateSyncDate()");
		try {
			return new OrderActionHandler().updateSyncDate(order);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Order find(Integer orderId) throws CommunicationException, OperationException {
		log.info("find()");
		try {
			// Passes null as the handler's second find argument, so lookup here is by order id
			// alone.
			return new OrderActionHandler().find(orderId, null);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		} 
	}

	@Override
	public Order findByUuid(String uuid) throws CommunicationException, OperationException {
		log.info("findByUuid()");
		try {
			// The handler method is findUuid, not findByUuid.
			return new OrderActionHandler().findUuid(uuid);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		} 
	}
	@Override
	public Boolean updatePayment(Order order) throws CommunicationException,
			OperationException {
		log.info("updatePayment()");
		try {
			return new OrderActionHandler().updatePayment(order);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean updateStatusPayment(Order order)
			throws CommunicationException, OperationException {
		log.info("updateStatusPayment()");
		try {
			return new OrderActionHandler().updateStatusPayment(order);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean confirmTransfer(OrderTransfer transf) throws CommunicationException, OperationException {
		try {
			// This method and the next several log nothing before delegating, so failures are
			// visible only through the thrown OperationException.
			return new OrderActionHandler().confirmTransfer(transf);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Order confirmRemoveItems(Order order) throws CommunicationException, OperationException {
		try {
			return new OrderActionHandler().confirmRemoveItems(order);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean finishOrders(List<Order> listToPay )
			throws CommunicationException, OperationException {
		try {
			return new OrderActionHandler().finishOrders(listToPay); 
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public List<Order> listOpen(Account account)
			throws CommunicationException, OperationException {
		try {
			// An account of type ACCOUNT sends its id as the first handler argument and any other
			// type sends it as the second; for example, ACCOUNT with id 7 calls listOpen(7, null),
			// and another type with id 3 calls listOpen(null, 3). A null account or null type
			// raises a NullPointerException inside the try, which arrives as OperationException.
			if(account.getType().equals(TableAccountTypeEnum.ACCOUNT))
				return new OrderActionHandler().listOpen(account.getId(), null);
			else 
				return new OrderActionHandler().listOpen(null, account.getId());
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Order addItems(Order order) throws CommunicationException, OperationException {
		try {
			return new OrderActionHandler().addItems(order);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}

	}

	@Override
	public List<Account> listTables() throws WorkShiftClosedException, CommunicationException,
			OperationException {
		try {
			// Although WorkShiftClosedException is declared, one thrown by the handler is caught
			// by the Throwable clause and arrives as OperationException.
			return new OrderActionHandler().listTables();
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public List<Account> listAccounts() throws WorkShiftClosedException,
			CommunicationException, OperationException {
		try {
			return new OrderActionHandler().listAccounts();
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public List<Account> listAccountsByTable(Integer tableId) throws WorkShiftClosedException,
			CommunicationException, OperationException {
		try {
			// Delegates to listAccountsByTableId; a null tableId is forwarded as is.
			return new OrderActionHandler().listAccountsByTableId(tableId);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public List<OrderLog> listOrderLogs(Integer orderId) throws CommunicationException, OperationException {
		try {
			return new OrderActionHandler().listOrderLogs(orderId);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean confirmTransferAccount(int accountId, int tableDestId) throws CommunicationException, OperationException {
		try {
			// Both ids are primitive ints, so neither can be null here.
			return new OrderActionHandler().confirmTransferAccount(accountId, tableDestId);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean cancelClosingOrders(Account account) throws CommunicationException, OperationException {
		// The account is logged through string concatenation before the try, so a null account
		// logs "null" and then fails inside the try.
		log.info("cancelClosingOrders() "+account);
		try {
			// Uses the same ACCOUNT-versus-other routing as listOpen, placing the id in the first
			// or second handler argument.
			if(account.getType().equals(TableAccountTypeEnum.ACCOUNT))
				return new OrderActionHandler().cancelClosingOrders(account.getId(), null);
			else 
				return new OrderActionHandler().cancelClosingOrders(null, account.getId());
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
		
	}

	@Override
	public Boolean closingOrders(List<Order> list) throws CommunicationException, OperationException {
		log.info("closingOrders() ");
		try {
			return new OrderActionHandler().closingOrders(list);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public List<OrderLog> listOrderLogsByFilters(Integer workShiftId, OrderLogTypeEnum type, boolean isInverse) throws CommunicationException, OperationException {
		// All three filter values are logged before delegating, with the boolean printed as true
		// or false.
		log.info("listOrderLogsByFilters() workShiftId: "+workShiftId+" type "+type+" inverse? "+isInverse);
		try {
			return new OrderActionHandler().listOrderLogsByFilters(workShiftId, type, isInverse);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean cancelOrders(List<Order> orders) throws CommunicationException, OperationException {
		log.info("cancelOrders() ");
		try {
			return new OrderActionHandler().cancelOrders(orders);
		} catch (Throwable e) {
			 throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Order finishSplitOrder(OrderSplitPayment split) throws CommunicationException, OperationException {
		// This log line runs outside the try, so a null split raises a NullPointerException
		// directly rather than an OperationException.
		log.info("finishSplitOrder() orderSource: "+split.getOrderSource()+" newOrderSplit: "+split.getOrderSplitPayment());
		try {
			return new OrderActionHandler().finishSplitOrder(split);
		} catch (Throwable e) {
			 throw new OperationException(e.getMessage());
		}
	}

	@Override
	public void removeOrdersBeforeAt(Date date) throws CommunicationException, OperationException {
		log.info("removeOrdersBeforeAt() date: "+date);
		try {
			// Returns nothing, so a completed call signals success only by not throwing.
			new OrderActionHandler().removeOrdersBeforeAt(date);
		} catch (Throwable e) {
			 throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean createPaymentAdvance(OrderPaymentAdvance paymentAdvance) throws CommunicationException, OperationException {
		log.info("createPaymentAdvance() paymentAdvance: "+paymentAdvance);
		try {
			// The advance is logged through its toString before delegating.
			return new OrderActionHandler().createPaymentAdvance(paymentAdvance);
		} catch (Throwable e) {
			 throw new OperationException(e.getMessage());
		}
	}

	@Override
	public List<OrderPaymentAdvance> listPaymentAdvance(int cashDeskId) throws CommunicationException, OperationException {
		log.info("listPaymentAdvance() cashDeskId: "+cashDeskId);
		try {
			// cashDeskId is a primitive int and is passed to the handler unchanged.
			return new OrderActionHandler().listPaymentAdvance(cashDeskId);
		} catch (Throwable e) {
			 throw new OperationException(e.getMessage());
		}
	}
	
	@Override
	public Boolean updateLogistic(Order order) throws CommunicationException, OperationException {
		// order.getId() is read outside the try, so a null order throws NullPointerException
		// unwrapped, while failures inside the handler are wrapped.
		log.info("updateLogistic() order: "+order.getId());
		try {
			return new OrderActionHandler().updateLogistic(order);
		} catch (Throwable e) {
			 throw new OperationException(e.getMessage());
		}
	}	
}
