/*
 * Exposes the printing actions as JAX-RS endpoints under printing. Each reads the raw request
 * body, or the terminalId query parameter for list, and parses it into the expected type with
 * parseParam where needed. It then calls the injected PrintingActionHandler and wraps the result
 * with getResponse. Every endpoint catches Throwable and answers with getError, so no failure
 * leaves the resource as an exception; most print endpoints also write the stack trace to standard
 * error.
 */
package com.selnolia.server.printing;

import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.expenses.Expense;
import com.selnolia.core.order.OrderPrinting;
import com.selnolia.core.order.OrderPrintingAccount;
import com.selnolia.core.printing.PrintingsSave;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.server.actions.StandardActionServer;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("printing")
public class PrintingActions extends StandardActionServer {

	@Autowired
	private PrintingActionHandler handler;

	@POST
	@Path("save")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces(MediaType.APPLICATION_JSON)
	public Response save(String param) {
		try {
			final PrintingsSave p = parseParam(PrintingsSave.class, param);
			return getResponse(handler.save(p));
		} catch (Throwable e) {
			return getError(e);
		}
	}

	@GET
	@Path("list")
	@Produces(MediaType.APPLICATION_JSON)
	public Response find(@QueryParam("terminalId") String terminalId) {
		try {
			return getResponse(handler.list(terminalId));
		} catch (Throwable e) {
			return getError(e);
		}
	}

	@POST
	@Path("printOnServerOrder")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces(MediaType.APPLICATION_JSON)
	public Response printOnServerOrder(String param) {
		try {
			final OrderPrinting orderPrinting = parseParam(OrderPrinting.class, param);
			return getResponse(handler.printOnServerOrder(orderPrinting));
		} catch (Throwable e) {
			e.printStackTrace();
			return getError(e);
		}
	}
	@POST
	@Path("printOnServerOrderAccountPreview")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces(MediaType.APPLICATION_JSON)
	public Response printOnServerOrderAccountPreview(String param) {
		try {
			final OrderPrintingAccount orderPrinting = parseParam(OrderPrintingAccount.class, param);
			return getResponse(handler.printOnServerOrderAccountPreview(orderPrinting));
		} catch (Throwable e) {
			e.printStackTrace();
			return getError(e);
		}
	}

	@POST
	@Path("printOnServer")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces(MediaType.APPLICATION_JSON)
	public Response printOnServer(String param) {
		try {
			// The body is used as the text to print without parsing, so any JSON quoting the
			// sender adds is printed too.
			return getResponse(handler.printOnServer(param));
		} catch (Throwable e) {
			return getError(e);
		}
	}

	@POST
	@Path("printOnServerNFCe")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces(MediaType.APPLICATION_JSON)
	public Response printOnServerNFCe(String param) {
		try {
			// Writes the whole body to standard output before printing.
			System.out.println(new StringBuilder("PrintingActions.printOnServerNFCe() ").append(param).toString());
			// The raw body is passed as a String, so the handler's toString-then-parse check sees
			// the JSON text exactly as sent.
			return getResponse(handler.printOnServerNFCe(param));
		} catch (Throwable e) {
			e.printStackTrace();
			return getError(e);
		}
	}

	/**
	 * The body is the NFC-e XML as it is (PrintingActionClientImp.printOnServerNFCe40); it prints
	 * as the authorized XML of an NFC-e response.
	 */
	@POST
	@Path("printNFCe40")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces(MediaType.APPLICATION_JSON)
	public Response printNFCe40(String param) {
		try {
			NFCeResponse response = new NFCeResponse();
			response.setAuthorizedXml(param);
			// The handler first parses this NFCeResponse's toString as a Pix report, so its
			// payload check decides whether it prints as Pix or NFC-e.
			return getResponse(handler.printOnServerNFCe(response));
		} catch (Throwable e) {
			e.printStackTrace();
			return getError(e);
		}
	}

	@POST
	@Path("printOnServerVoucher")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces(MediaType.APPLICATION_JSON)
	public Response printOnServerVoucher(String param) {
		try {
			// Parsing and printing happen in one expression, so a body that fails to parse never
			// reaches the handler.
			return getResponse(handler.printOnServerVoucher(parseParam(VoucherDTO.class, param)));
		} catch (Throwable e) {
			e.printStackTrace();
			return getError(e);
		}
	}

	@POST
	@Path("printOnServerExpense")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces(MediaType.APPLICATION_JSON)
	public Response printOnServerExpense(String param) {
		try {
			return getResponse(handler.printOnServerExpense(parseParam(Expense.class, param)));
		} catch (Throwable e) {
			e.printStackTrace();
			return getError(e);
		}
	}

	@POST
	@Path("printOnServerWithdrawal")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces(MediaType.APPLICATION_JSON)
	public Response printOnServerWithdrawal(String param) {
		try {
			final CashDeskEntry entry = parseParam(CashDeskEntry.class, param);
			return getResponse(handler.printOnServerWithdrawal(entry));
		} catch (Throwable e) {
			e.printStackTrace();
			return getError(e);
		}
	}

}
