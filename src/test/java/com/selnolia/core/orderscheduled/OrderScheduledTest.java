/*
 * Saves a scheduled order through the new order screen's controller, then checks it against the
 * orders held by the cloud that PdvTestSupport.cloud() exposes and against this cash desk's
 * advance payments. One test lists the order and cancels it; the other moves it to the regular
 * order list and waits for it to arrive locally. Both find the order by the uuid that
 * scheduleOrder returns.
 */
package com.selnolia.core.orderscheduled;

import static com.selnolia.core.Jobs.call;
import static com.selnolia.core.Jobs.item;
import static com.selnolia.core.Jobs.payment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.Jobs;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.server.actions.ActionClientListener;

import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scheduled orders: saved from the new order screen to the cloud with an advance payment on this
 * cash desk, listed, cancelled and moved to the order list (OrderScheduledController, as
 * OrderListScheduledView calls it).
 */
public class OrderScheduledTest {

	private static Pdv pdv;
	private static OrderScheduledController scheduled;

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = Jobs.start();
		scheduled = pdv.getOrderScheduledController();
	}

	/** A phone order for tomorrow with an advance payment, saved from the new order screen. */
	private static String scheduleOrder(int product, int advance) throws Exception {
		Jobs.ensureOpen();
		OrderController controller = pdv.getOrderController();
		controller.setContext(OrderController.CONTEXT_ORDER_NEW);
		controller.createNewOrder();
		controller.setOrderSource(OrderSourceEnum.PHONE);
		controller.addItem(item(product, 1, OrderSourceEnum.PHONE));
		// Tomorrow: 24 x 3600 x 1000 = 86,400,000 ms after now.
		controller.setScheduled(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
		OrderPayment pix = payment("pix", advance);
		// Flagged as an advance, so the first test can find it among the desk's payment advances.
		pix.setAdvancePayment(true);
		controller.addPayment(pix);
		// Read before the save; this uuid is how both tests find the order in the cloud and in the
		// listings.
		String uuid = controller.getEditedOrder().getUuid();
		assertEquals("Pedido agendado salvo com sucesso.", call(controller::save).message);
		return uuid;
	}

	private static Order listed(String uuid) throws Exception {
		// Reloads the scheduled list on every call, so a cancelled or moved order stops appearing;
		// returns null when the uuid is absent.
		List<Order> list = call((ActionClientListener<List<Order>> l) -> scheduled.load(l)).ok();
		return list.stream().filter(o -> uuid.equals(o.getUuid())).findFirst().orElse(null);
	}

	@Test
	public void scheduledOrderIsSavedWithItsAdvanceListedAndCancelled() throws Exception {
		String uuid = scheduleOrder(122, 800);
		int desk = pdv.getCashDeskController().getCashDesk().getId();
		List<OrderPaymentAdvance> advances = pdv.getOrderController().getOrderActions().listPaymentAdvance(desk);
		JsonObject sent = PdvTestSupport.cloud().getOrders().get(uuid);
		// The advance is tied to the cloud-side id of the order, the "id" field of the sent JSON,
		// not to a local id.
		assertTrue(advances.stream().anyMatch(a -> a.getValue() == 800 && a.getOrderIds() == sent.get("id").getAsInt()));

		Order order = listed(uuid);
		assertNotNull(order);
		scheduled.setSelectedOrder(order);
		assertTrue(scheduled.getDetailText().contains("Suco Natural"));
		assertEquals("Pedido cancelado com sucesso.", call(scheduled::cancelOrder).message);
		// The cancel reaches the cloud's stored copy, checked through its status field.
		assertEquals(201, PdvTestSupport.cloud().getOrders().get(uuid).get("status").getAsInt());
		assertEquals(null, listed(uuid));
	}

	@Test
	public void scheduledOrderMovedToTheListArrivesInTheOrderList() throws Exception {
		String uuid = scheduleOrder(121, 600);
		scheduled.setSelectedOrder(listed(uuid));
		call(scheduled::manufacturedOrder).ok();
		assertFalse(listed(uuid) != null);

		// the backend's "order" event makes the receiver bring it in
		Order local = null;
		// Polls every 500 ms for up to 60 seconds, because the order arrives asynchronously after
		// the backend event.
		long end = System.currentTimeMillis() + 60000;
		while (local == null && System.currentTimeMillis() < end) {
			Thread.sleep(500);
			local = pdv.getOrderController().getOrderActions().findByUuid(uuid);
		}
		assertNotNull(local);
		assertEquals(121, local.getItems().get(0).getProductId());
	}
}
