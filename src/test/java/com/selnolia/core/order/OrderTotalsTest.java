/*
 * Checks the totals rules on one shared Pdv and OrderController. newOrder starts a fresh order in
 * the new-order context with one unit of each given product and returns the edited order. That
 * same object is read again after each controller call. The tests cover the delivery fee that
 * validateCoverageArea sets, the address that setDeliveryType and setCustomer swap, category and
 * manual discounts with their limits, change from payments and validateOrder's messages. Prices
 * differ by order source: product 101 costs 2000 on a phone order in the order list test but 1800
 * here at the service desk.
 */
package com.selnolia.core.order;

import static com.selnolia.core.Jobs.call;
import static com.selnolia.core.Jobs.item;
import static com.selnolia.core.Jobs.payment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnolia.application.Pdv;
import com.selnolia.core.Jobs;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.customer.CustomerAddress;
import com.selnolia.core.deliveryarea.DeliveryCoverage;
import com.selnolia.core.discount.Discount;
import com.selnolia.core.exception.InvalidDiscountValueException;
import com.selnolia.core.exception.OrderInvalidInfosException;
import com.selnolia.server.actions.ActionClientListener;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the new order screen rests on: delivery fee from the coverage check, category and
 * manual discounts, the change the payment panel allows and the order checks.
 */
public class OrderTotalsTest {

	private static Pdv pdv;
	private static OrderController controller;

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = Jobs.start();
		controller = pdv.getOrderController();
	}

	private static Order newOrder(OrderSourceEnum source, int... products) {
		controller.setContext(OrderController.CONTEXT_ORDER_NEW);
		controller.createNewOrder();
		controller.setOrderSource(source);
		for (int product : products) {
			controller.addItem(item(product, 1, source));
		}
		return controller.getEditedOrder();
	}

	@Test
	public void deliveryFeeComesFromTheCustomersAreaAndGoesWithTakeAway() throws Exception {
		Order order = newOrder(OrderSourceEnum.PHONE, 111);
		Customer ana = pdv.getCustomerController().listRemote("ana souza", 10).get(0);
		controller.setCustomer(ana);
		// setCustomer copies the customer's address onto the order, so the zip is Ana's 40010000.
		assertEquals(40010000, order.getAddress().getZip());
		// An address inside coverage sets a fee of 500, and the total becomes product 111's 4500
		// plus 500.
		DeliveryCoverage coverage = call((ActionClientListener<DeliveryCoverage> l) -> controller.validateCoverageArea(l)).ok();
		assertTrue(coverage.isCoverage());
		assertEquals(500, order.getDeliveryFee());
		assertEquals(4500 + 500, order.getTotal());

		// another customer, outside the area: no fee
		Customer far = new Customer();
		far.setName("Cliente de Lauro");
		CustomerAddress address = new CustomerAddress();
		address.setZip(42700000);
		address.setNumber("1");
		address.setPrincipal(true);
		far.getAddresses().add(address);
		// The observation is set before the customer changes, so the final check shows that
		// switching or clearing the customer leaves it.
		controller.setObservation("Troco para 50");
		controller.setCustomer(far);
		assertFalse(call((ActionClientListener<DeliveryCoverage> l) -> controller.validateCoverageArea(l)).<DeliveryCoverage>ok().isCoverage());
		// Outside coverage the fee drops to 0, and the total falls back to 4500.
		assertEquals(0, order.getDeliveryFee());
		assertEquals(4500, order.getTotal());

		// take-away has no address; delivery takes the customer's address again
		controller.setDeliveryType(OrderDeliveryTypeEnum.TAKE_AWAY);
		// Take-away clears the address; switching back to delivery copies in the current
		// customer's address, 42700000.
		assertNull(order.getAddress());
		controller.setDeliveryType(OrderDeliveryTypeEnum.DELIVERY);
		assertEquals(42700000, order.getAddress().getZip());
		// clearing the customer keeps the order's observation
		controller.setCustomer(null);
		assertEquals("Troco para 50", order.getObservation());
	}

	@Test
	public void categoryAndManualDiscounts() throws Exception {
		Order order = newOrder(OrderSourceEnum.SERVICEDESK, 101, 121);
		// Discount 1 from the cache takes 10% off the X-Burguer only: 10% of 1800 is 180, and the
		// 600 item is not discounted.
		Discount snacks = pdv.getDiscountCache().getById(1);
		controller.setDiscount(snacks, 0, null);
		// 10% of the X-Burguer only
		assertEquals(180, order.getDiscount());
		assertEquals(1800 + 600 - 180, order.getTotal());
		// a category discount that no item of the order falls in takes the old one away
		Discount desserts = new Discount();
		desserts.setId(2);
		controller.setDiscount(desserts, 0, null);
		// With the desserts discount set, no discount remains, so the total is 1800 + 600 = 2400.
		assertEquals(2400, order.getTotal());
		controller.setDiscount(snacks, 0, null);
		controller.addItem(item(102, 1, OrderSourceEnum.SERVICEDESK));
		// Product 102 also falls in the snacks category, and 10% of its 2000 price adds 200.
		assertEquals(180 + 200, order.getDiscount());
		controller.removeItem(order.getItems().get(2));
		// After the third item is removed, the order's discount reads 0, not 180.
		assertEquals(0, order.getDiscount());

		Discount manual = new Discount();
		manual.setId(-1);
		try {
			// A manual discount above the 2400 total is refused, while 400 brings the total to
			// 2000.
			controller.setDiscount(manual, 2401, "Cortesia");
			fail();
		} catch (InvalidDiscountValueException e) {
			assertEquals("O valor do desconto não pode ser maior que o valor da venda.", e.getMessage());
		}
		controller.setDiscount(manual, 400, "Cortesia");
		assertEquals(2000, order.getTotal());

		// Once the order is paid online, any discount is refused, even a category discount.
		order.setPaidOnLine(OrderPaymentStatusEnum.DONE);
		try {
			controller.setDiscount(snacks, 0, null);
			fail();
		} catch (InvalidDiscountValueException e) {
			assertEquals("Pedido com pagamento online já realizado não pode ser aplicado desconto.", e.getMessage());
		}
	}

	@Test
	public void changeIsAllowedOnlyFromCashAndTheOrderIsChecked() throws Exception {
		try {
			newOrder(OrderSourceEnum.SERVICEDESK);
			controller.validateOrder();
			fail();
		} catch (OrderInvalidInfosException e) {
			assertTrue(e.getMessage().startsWith("O pedido deve conter pelo menos um produto."));
		}
		Order order = newOrder(OrderSourceEnum.SERVICEDESK, 102);
		// A credit payment of 2500 on product 102's 2000 total gives 500 in change, which is not
		// permitted.
		controller.addPayment(payment("credito", 2500));
		assertEquals(500, order.getTotalChange());
		assertFalse(controller.isChangePermited());
		controller.clearPayments();
		controller.addPayment(payment("credito", 1000));
		// With 1000 in credit and 2000 in cash the change is 1000, and it is permitted because
		// part of the payment is cash.
		controller.addPayment(payment("dinheiro", 2000));
		assertEquals(1000, order.getTotalChange());
		assertTrue(controller.isChangePermited());

		// A quantity of 1001 fails validateOrder, and the message names the item and the limit of
		// 1000.
		OrderItem many = item(121, 1001, OrderSourceEnum.SERVICEDESK);
		controller.addItem(many);
		try {
			controller.validateOrder();
			fail();
		} catch (OrderInvalidInfosException e) {
			assertEquals("A quantidade do item Refrigerante Lata deve ser menor que 1000.", e.getMessage());
		}
	}
}
