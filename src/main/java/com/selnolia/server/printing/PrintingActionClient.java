/*
 * Lists the calls a terminal makes for printing setups and print jobs: saving and listing setups,
 * and asking the server to print orders, account previews, plain text, NFC-e or Pix receipts,
 * cash-desk withdrawals, vouchers and expenses. Each print call returns a Boolean. The shown
 * implementations either post to the printing endpoints or call PrintingActionHandler in process.
 */
package com.selnolia.server.printing;

import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.expenses.Expense;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderPrintingAccount;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.printing.PrintingsSave;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.core.sync.dtos.VoucherDTO;

import java.util.List;

public interface PrintingActionClient {

	Boolean save(PrintingsSave source) throws CommunicationException, OperationException;

	List<Printing> list(String terminalId) throws CommunicationException, OperationException;

	Boolean printOnServerOrder(Order order, LayoutOrderPrintEnum printLayout) throws CommunicationException, OperationException;

	Boolean printOnServerOrderAccountPreview(OrderPrintingAccount orderAccountPrinting) throws CommunicationException, OperationException;

	Boolean printOnServer(String textoToPrint) throws CommunicationException, OperationException;

	/**
	 * printObj travels as text: the handler reads its toString as JSON to choose between Pix and
	 * NFC-e printing.
	 */
	Boolean printOnServerNFCe(Object printObj) throws CommunicationException, OperationException;

	Boolean printOnServerWithdrawal(CashDeskEntry order) throws CommunicationException, OperationException;

	Boolean printOnServerVoucher(VoucherDTO order) throws CommunicationException, OperationException;

	Boolean printOnServerExpense(Expense order) throws CommunicationException, OperationException;
}
