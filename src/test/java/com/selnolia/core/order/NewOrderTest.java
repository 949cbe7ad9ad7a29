/*
 * Drives a counter sale through OrderController in the order the new order screen does: the
 * customer is saved, items and an observation are added, the order is validated, paid in cash and
 * saved. The stored row is then checked for payment, cash desk, totals, change and sync state. The
 * printouts on "Caixa" and "Cozinha" are compared with counts taken before saving; printers are
 * redirected for the class and restored after it.
 */
package com.selnolia.core.order;

import static com.selnolia.core.Jobs.call;
import static com.selnolia.core.Jobs.item;
import static com.selnolia.core.Jobs.payment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.Pdv;
import com.selnolia.core.Jobs;
import com.selnolia.core.customer.CustomerController;
import com.selnolia.core.printing.Printing;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The new order screen's job: OrderController as OrderEditView and the payment panel drive it.
 */
public class NewOrderTest {

	private static Pdv pdv;
	private static List<Printing> printers;

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = Jobs.start();
		printers = Jobs.usePrinters();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Jobs.restorePrinters(printers);
	}

	@Test
	public void counterSaleIsSavedPaidPrintedAndQueuedForSync() throws Exception {
		OrderController controller = pdv.getOrderController();
		controller.setContext(OrderController.CONTEXT_ORDER_NEW);
		controller.createNewOrder();
		controller.setOrderSource(OrderSourceEnum.SERVICEDESK);
		// the customer picked on the customer screen, which saves it here first
		CustomerController customers = pdv.getCustomerController();
		customers.setCustomer(customers.listRemote("ana souza", 10).get(0));
		// Saves the cloud customer locally before the order refers to it.
		call(customers::save).ok();
		controller.setCustomer(customers.getCustomer());
		controller.setDeliveryType(OrderDeliveryTypeEnum.TAKE_AWAY);
		controller.addItem(item(101, 2, OrderSourceEnum.SERVICEDESK));
		controller.addItem(item(121, 1, OrderSourceEnum.SERVICEDESK));
		controller.setObservation("Sem cebola");
		controller.validateOrder();
		// 2 × 1800 + 600 = 4200 at counter prices.
		assertEquals(2 * 1800 + 600, controller.getEditedOrder().getTotal());
		controller.addPayment(payment("dinheiro", 5000));
		// Cash over the total allows change.
		assertTrue(controller.isChangePermited());
		// Printout counts before saving, so only this order's tickets are read.
		int client = Jobs.printed("Caixa").size();
		int kitchen = Jobs.printed("Cozinha").size();

		Order saved = call(controller::save).ok();

		Order row = controller.getOrderActions().find(saved.getId());
		assertEquals(OrderPaymentStatusEnum.DONE, row.getPaymentStatus());
		assertEquals(Integer.valueOf(pdv.getCashDeskController().getCashDesk().getId()), row.getCashDeskId());
		assertEquals(4200, row.getTotal());
		// 5000 - 4200 = 800 of change.
		assertEquals(800, row.getTotalChange());
		assertEquals(2, row.getItems().size());
		assertEquals("Sem cebola", row.getObservation());
		assertEquals("Ana Souza", row.getCustomer().getName());
		// A take-away order stores no address.
		assertNull(row.getAddress());
		// Not sent yet: no sync date, and the whole order is queued.
		assertNull(row.getSyncDate());
		assertEquals(OrderSyncTypeEnum.FULL, row.getSyncType());
		String ticket = Jobs.printedAfter("Caixa", client);
		// The 800 of change is printed as 8.00.
		assertTrue(ticket, ticket.contains("PEDIDO " + row.getWorkShiftCount()) && ticket.contains("Valor do Troco:                     8.00"));
		assertTrue(Jobs.printedAfter("Cozinha", kitchen).contains("2)  X-BURGUER"));
	}
}
