/*
 * Runs every PrintingActionClient call in the same process. Each method builds a new
 * PrintingActionHandler and calls its method of the same name, skipping HTTP and JSON entirely.
 * Errors follow one pattern: any Throwable, checked or not, is rethrown as OperationException with
 * only its message, so the original type and stack trace are not passed on. No state is shared
 * between calls.
 */
package com.selnolia.server.printing;

import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.expenses.Expense;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderPrinting;
import com.selnolia.core.order.OrderPrintingAccount;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.printing.PrintingsSave;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.server.actions.StandardActionClient;

import java.util.List;

public class PrintingActionClientLocalImp extends StandardActionClient implements PrintingActionClient {

	@Override
	public Boolean save(PrintingsSave source) throws CommunicationException, OperationException {
		try {
			return new PrintingActionHandler().save(source);
		} catch (Throwable e) {
			// Catching Throwable also catches the checked exceptions the handler throws undeclared
			// through @SneakyThrows.
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public List<Printing> list(String terminalId) throws CommunicationException, OperationException {
		try {
			// In the returned list, the handler has filled each printing's filter from the Pdv
			// filter cache.
			return new PrintingActionHandler().list(terminalId);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean printOnServerOrder(Order order, LayoutOrderPrintEnum printLayout) throws CommunicationException, OperationException {
		try {
			// Builds the same OrderPrinting the remote client posts, so both paths reach the
			// handler with identical input.
			OrderPrinting orderPrinting = new OrderPrinting();
			orderPrinting.setOrder(order);
			orderPrinting.setPrintLayout(printLayout);
			return new PrintingActionHandler().printOnServerOrder(orderPrinting);
		} catch (Throwable e) {
			// If the OrderPrinting holds no order, the handler's log line fails on
			// getOrder().getId(). That surfaces here as OperationException with the
			// NullPointerException's message.
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean printOnServerOrderAccountPreview(OrderPrintingAccount orderAccountPrinting) throws CommunicationException, OperationException {
		try {
			return new PrintingActionHandler().printOnServerOrderAccountPreview(orderAccountPrinting);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean printOnServer(String textoToPrint) throws CommunicationException, OperationException {
		try {
			return new PrintingActionHandler().printOnServer(textoToPrint);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean printOnServerNFCe(Object printObj) throws CommunicationException, OperationException {
		try {
			// printObj is passed on unchanged. The handler parses its toString as JSON, so an
			// object whose text is not JSON fails here as OperationException.
			return new PrintingActionHandler().printOnServerNFCe(printObj);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean printOnServerWithdrawal(CashDeskEntry entry) throws CommunicationException, OperationException {
		try {
			return new PrintingActionHandler().printOnServerWithdrawal(entry);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean printOnServerVoucher(VoucherDTO entry) throws CommunicationException, OperationException {
		try {
			return new PrintingActionHandler().printOnServerVoucher(entry);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public Boolean printOnServerExpense(Expense entry) throws CommunicationException, OperationException {
		try {
			return new PrintingActionHandler().printOnServerExpense(entry);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

}
