/*
 * Does the server-side work behind printing actions. It saves and lists printing setups through a
 * PrintingService opened per call, and hands print jobs to the PrintingController singleton.
 * PrintingActions uses it as an injected Spring bean, while the local client creates one per call,
 * and it keeps no state besides its logger. Each print method logs, delegates and returns true, so
 * a failed print shows only as an exception.
 */
package com.selnolia.server.printing;

import com.selnolia.application.Pdv;
import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.expenses.Expense;
import com.selnolia.core.order.OrderPrinting;
import com.selnolia.core.order.OrderPrintingAccount;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.printing.PrintingFilterCache;
import com.selnolia.core.printing.PrintingService;
import com.selnolia.core.printing.PrintingsSave;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.integrations.pix.PixPrintReport;
import com.selnolia.persistence.ServicePersistenceFactory;

import java.util.List;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class PrintingActionHandler {
	
	/**
	 * Named after the runtime class, so a subclass logs under its own name.
	 */
	Logger log = Logger.getLogger(getClass().getName());

	@SneakyThrows
	public Boolean save(PrintingsSave printings) throws ServiceException {
		// The toDelete part always logs null.
		log.info(new StringBuilder("save() ").append(printings).append(" toDelete ").append((Object) null).toString());
		// try-with-resources closes the service after save returns, whether it succeeds or throws.
		try (PrintingService service = ServicePersistenceFactory.openPrintingService()) {
			return service.save(printings);
		}
	}

	@SneakyThrows
	public List<Printing> list(String terminalId) {
		log.info(new StringBuilder("list() ").append(terminalId).toString());
		try (PrintingService service = ServicePersistenceFactory.openPrintingService()) {
			final List<Printing> list = service.list(terminalId);
			// Each printing gets its filter object looked up by filter id, so callers receive it
			// filled; the list is changed in place.
			for (Printing printing : list) {
				populateFilters(printing);
			}
			return list;
		}
	}

	public Boolean printOnServerOrder(OrderPrinting orderPrinting) throws PrinterException, CommunicationException, OperationException {
		// Reads getOrder().getId() for the log line, so a missing order throws
		// NullPointerException before anything is printed.
		log.info(new StringBuilder("printOnServerOrder() ORDER: ").append(orderPrinting.getOrder().getId())
				.append(" printLayout: ").append(orderPrinting.getPrintLayout()).toString());
		PrintingController.getInstance().print(orderPrinting.getOrder(), orderPrinting.getPrintLayout());
		return true;
	}

	public Boolean printOnServer(String text) throws PrinterException, CommunicationException, OperationException {
		log.info(new StringBuilder("printOnServer() ").append(text).toString());
		PrintingController.getInstance().print(text);
		return true;
	}

	public Boolean printOnServerNFCe(Object printObj) throws PrinterException, CommunicationException, OperationException {
		log.info("printOnServerNFCe() ");
		// A CLIENT with no printer relays its Pix QR receipt here too (PrintingController.printPix).
		if (GsonFactory.createGson().fromJson(printObj.toString(), PixPrintReport.class).getPayload() != null) {
			// The original object, not the parsed report, goes to the controller for both Pix and
			// NFC-e printing.
			PrintingController.getInstance().printPix(printObj);
			return true;
		}
		PrintingController.getInstance().printNFCe(printObj);
		return true;
	}

	private void populateFilters(Printing printing) {
		// Null entries in the list are left as they are.
		if (printing == null) {
			return;
		}
		final PrintingFilterCache cache = Pdv.getInstance().getPrintingFilterCache();
		printing.setFilter(cache.getFilterById(printing.getFilterId()));
	}

	public Boolean printOnServerOrderAccountPreview(OrderPrintingAccount orderPrinting) throws PrinterException, CommunicationException, OperationException {
		log.info("printOnServerOrderAccountPreview() ");
		PrintingController.getInstance().printAccountPreview(orderPrinting);
		return true;
	}

	public Boolean printOnServerWithdrawal(CashDeskEntry entry) throws PrinterException, CommunicationException, OperationException {
		log.info("printOnServerWithdrawal() ");
		PrintingController.getInstance().printWithdrawal(entry);
		return true;
	}

	public Boolean printOnServerVoucher(VoucherDTO entry) throws PrinterException, CommunicationException, OperationException {
		log.info("printOnServerVoucher() ");
		PrintingController.getInstance().printVoucher(entry);
		return true;
	}

	public Boolean printOnServerExpense(Expense entry) throws PrinterException, CommunicationException, OperationException {
		log.info("printOnServerExpense() ");
		PrintingController.getInstance().printExpense(entry);
		return true;
	}

}
