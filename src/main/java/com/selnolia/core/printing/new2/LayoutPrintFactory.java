/*
 * Static entry point that hands out print layouts by subject type. Each getter builds a new layout
 * on every call, so layouts and their mutable date formatters are never shared between callers.
 * getLayoutOrder chooses an order layout from LayoutOrderPrintEnum and returns null for any
 * constant it does not map.
 */
package com.selnolia.core.printing.new2;

import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.expenses.Expense;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderPrintingAccount;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.core.workshift.WorkShift;

public class LayoutPrintFactory {

	public static LayoutPrint<WorkShift> getLayoutWorkShift() {
		return new LayoutPrintWorkShift();
	}

	public static LayoutPrint<CashDesk> getLayoutCashDesk() {
		return new LayoutPrintCashDesk();
	}

	public static LayoutPrint<CashDesk> getLayoutCashDeskOpen() {
		return new LayoutPrintCashDeskOpen();
	}

	public static LayoutPrint<VoucherDTO> getLayoutVoucher() {
		return new LayoutPrintVoucher();
	}

	public static LayoutPrint<Expense> getLayoutExpense() {
		return new LayoutPrintExpense();
	}

	public static LayoutPrint<String> getLayoutPrinterTest() {
		return new LayoutPrintTestPrinter();
	}

	public static LayoutPrint<OrderPrintingAccount> getLayouttAccountPreview() {
		return new LayoutPrintAccountPreview();
	}

	public static LayoutPrint<CashDeskEntry> getLayouttWithdrawal() {
		return new LayoutPrintWithdrawal();
	}

	public static LayoutPrint<OrderItemTicketPrint> getLayouttOrderItemTicket() {
		return new LayoutPrintOrderItemTicket();
	}

	public static LayoutPrint<Order> getLayoutOrder(LayoutOrderPrintEnum layout) {
		// Switching on a null layout throws NullPointerException before any case is checked.
		switch (layout) {
			case ORDER_PRODUCTION:
				return new LayoutPrintOrderProduction();
			// ORDER_CLIENT and ORDER_CLIENT_ONLY both yield the same client layout class.
			case ORDER_CLIENT:
				return new LayoutPrintOrderClient();
			case ORDER_CLIENT_ONLY:
				return new LayoutPrintOrderClient();
			// Any other constant gets null, so callers must check the result before use.
			default:
				return null;
		}
	}

}
