/*
 * Exercises both directions of order sync against the CloudServer test backend, with one started
 * program, its cloud and its order lookup shared by all tests. For sending, a counter order is
 * saved and the sender task runs before and after the work shift sync, so the record the cloud
 * receives carries the shift's server id. For receiving, orders built and pushed on the cloud are
 * awaited locally and then checked: their content, the acknowledgement the program sends back,
 * storage of a single row under concurrent receiver runs, and status changes, call-centre edits
 * and cancellations pushed later. await polls any lookup until it returns a non-null value, for at
 * most 40 seconds.
 */
package com.selnolia.core.sync;

import static com.selnolia.core.Jobs.call;
import static com.selnolia.core.Jobs.item;
import static com.selnolia.core.Jobs.payment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.Jobs;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.server.order.OrderActionClient;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;

import org.junit.BeforeClass;
import org.junit.Test;

import cloud.CloudServer;

/**
 * Orders between the program and the cloud: OrderSyncSenderTask sends what the program saved,
 * OrderSyncReceiverTask takes what the backend pushes (the "order" socket event runs it).
 */
public class OrderSyncTest {

	/**
	 * Set once in setUp and shared; each test pushes orders under fresh uuids, so the tests do not
	 * depend on one another's orders.
	 */
	private static Pdv pdv;
	private static CloudServer cloud;
	private static OrderActionClient orders;

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = Jobs.start();
		cloud = PdvTestSupport.cloud();
		orders = pdv.getOrderController().getOrderActions();
	}

	@Test
	public void aSavedOrderReachesTheCloudThroughTheSender() throws Exception {
		OrderController controller = pdv.getOrderController();
		// Builds the order as a new counter order is built: context first, then a fresh order, its
		// source, one product and a cash payment of 2000.
		controller.setContext(OrderController.CONTEXT_ORDER_NEW);
		controller.createNewOrder();
		controller.setOrderSource(OrderSourceEnum.SERVICEDESK);
		controller.addItem(item(102, 1, OrderSourceEnum.SERVICEDESK));
		controller.addPayment(payment("dinheiro", 2000));
		Order saved = call(controller::save).ok();

		// the order waits for its work shift to reach the cloud first
		pdv.getOrderSyncSender().execute();
		pdv.getWorkShiftSyncTask().execute();
		// The second sender run is the one expected to deliver, now that the shift sync has given
		// the shift its server id.
		pdv.getOrderSyncSender().execute();

		JsonObject sent = cloud.getOrders().get(saved.getUuid());
		assertNotNull("the order did not reach the cloud", sent);
		// getIds holds the server id; a non-zero value shows that the shift sync received one from
		// the cloud.
		int shiftIds = pdv.getWorkShiftController().getWorkShift().getIds();
		assertNotEquals(0, shiftIds);
		assertEquals(shiftIds, sent.get("workShiftId").getAsInt());
		assertEquals(2000, sent.get("total").getAsInt());
		assertEquals("X-Salada", sent.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonObject("product").get("name").getAsString());
		assertEquals("dinheiro", sent.getAsJsonArray("payments").get(0).getAsJsonObject().getAsJsonObject("paymentMethod").get("key").getAsString());
		Order row = orders.find(saved.getId());
		// After sending, the local row keeps the cloud's id and a sync date.
		assertEquals(sent.get("id").getAsInt(), row.getIds().intValue());
		assertNotNull(row.getSyncDate());
	}

	@Test
	public void anOnlineOrderArrivesThroughTheReceiverAndIsAcknowledged() throws Exception {
		// Two products priced 1800 and 600, matching the 2400 total and the 2400 cash payment
		// asserted below.
		JsonObject order = cloud.buildOrder(101, 121);
		order.addProperty("orderType", OrderDeliveryTypeEnum.DELIVERY.getValue());
		order.add("customer", new JsonParser().parse("{'name':'Ana Online','mainPhone':71977776666,'uuid':'" + UUID.randomUUID() + "'}"));
		order.add("address", new JsonParser().parse("{'cep':40010000,'street':'Rua do Teste','number':'12','neighborhood':'Centro','city':'Salvador','state':'BA'}"));
		order.add("payments", new JsonParser().parse("[{'paymentMethod':{'key':'dinheiro','name':'Dinheiro'},'value':2400}]"));
		order.addProperty("paymentStatus", OrderPaymentStatusEnum.DONE.getValue());
		order.addProperty("paidOnline", OrderPaymentStatusEnum.DONE.getValue());
		String uuid = cloud.pushOrder(order);

		Order row = await(() -> orders.findByUuid(uuid));
		assertEquals(OrderStatusEnum.IN_PRODUCTION, row.getStatus());
		assertEquals(OrderSourceEnum.ECOMMERCE, row.getSourceId());
		assertEquals(2, row.getItems().size());
		assertEquals(1800 + 600, row.getTotal());
		assertEquals("Ana Online", row.getCustomer().getName());
		assertEquals("Rua do Teste", row.getAddress().getStreet());
		assertEquals(2400, row.getPayments().get(0).getValue());
		assertEquals(OrderPaymentStatusEnum.DONE, row.getPaymentStatus());
		// The cloud record gains workShiftCount only when the program acknowledges the order;
		// until then the lambda returns null, so await keeps polling.
		JsonObject received = await(() -> cloud.getOrders().get(uuid).has("workShiftCount") ? cloud.getOrders().get(uuid) : null);
		assertEquals(row.getWorkShiftCount().intValue(), received.get("workShiftCount").getAsInt());
		assertEquals(OrderStatusEnum.IN_PRODUCTION.getValue(), received.get("status").getAsInt());
	}

	@Test
	public void anOrderFetchedByTwoRunsAtOnceIsStoredOnce() throws Exception {
		// the socket "order" event runs the receiver besides its timer
		for (int i = 0; i < 3; i++) {
			String uuid = cloud.pushOrder(cloud.buildOrder(121));
			// A two-party barrier releases the helper thread and this thread together, so both
			// receiver runs fetch the same pending order at the same time.
			CyclicBarrier together = new CyclicBarrier(2);
			Thread poll = new Thread(() -> {
				try {
					together.await();
				} catch (Exception e) {
					// Runnable cannot throw checked exceptions, so an interrupted or broken
					// barrier is wrapped.
					throw new IllegalStateException(e);
				}
				pdv.getOrderSyncReceiver().execute();
			});
			poll.start();
			together.await();
			pdv.getOrderSyncReceiver().execute();
			poll.join();
			// and the run the socket event started; two rows with this uuid make the lookup fail
			Thread.sleep(300);
			await(() -> orders.findByUuid(uuid));
		}
	}

	@Test
	public void statusChangesMadeOnTheBackendReachTheLocalOrder() throws Exception {
		String uuid = cloud.pushOrder(cloud.buildOrder(111));
		await(() -> orders.findByUuid(uuid));

		cloud.pushOrderStatus(uuid, OrderStatusEnum.IN_DELIVERY_SERVER.getValue());
		// The lambda returns null until the backend's IN_DELIVERY_SERVER value shows locally as
		// IN_DELIVERY, and the same pattern then waits for DELIVERED.
		await(() -> orders.findByUuid(uuid).getStatus() == OrderStatusEnum.IN_DELIVERY ? true : null);
		cloud.pushOrderStatus(uuid, OrderStatusEnum.DELIVERED_SERVER.getValue());
		await(() -> orders.findByUuid(uuid).getStatus() == OrderStatusEnum.DELIVERED ? true : null);

		// an order modified in the call centre replaces the local one in the same row and shift
		String modified = cloud.pushOrder(cloud.buildOrder(101));
		Order before = await(() -> orders.findByUuid(modified));
		JsonObject change = cloud.buildOrder(101, 123);
		// The change reuses the uuid of the order already received and carries the
		// MODIFIED_CALLCENTER status, with products 101 and 123.
		change.addProperty("uuid", modified);
		change.addProperty("status", OrderStatusEnum.MODIFIED_CALLCENTER.getValue());
		cloud.pushOrder(change);
		// Only the new item count of 2 shows that the replacement has arrived; before that the
		// first version, with one item, is returned as null.
		Order after = await(() -> {
			Order o = orders.findByUuid(modified);
			return o.getItems().size() == 2 ? o : null;
		});
		assertEquals(before.getId(), after.getId());
		assertEquals(before.getWorkShiftCount(), after.getWorkShiftCount());
		assertEquals(OrderStatusEnum.IN_PRODUCTION, after.getStatus());
		// 1800 for product 101 plus 900 for product 123.
		assertEquals(1800 + 900, after.getTotal());

		// a paid order cancelled on the backend has its payment undone
		JsonObject paid = cloud.buildOrder(122);
		paid.addProperty("paymentStatus", OrderPaymentStatusEnum.DONE.getValue());
		String cancelled = cloud.pushOrder(paid);
		Order received = await(() -> orders.findByUuid(cancelled));
		assertEquals(OrderPaymentStatusEnum.DONE, received.getPaymentStatus());
		cloud.pushOrderStatus(cancelled, OrderStatusEnum.CANCELED_CALLCENTER.getValue());
		Order row = await(() -> {
			Order o = orders.findByUuid(cancelled);
			return o.getStatus() == OrderStatusEnum.CANCELED ? o : null;
		});
		assertEquals(OrderPaymentStatusEnum.UNDONE, row.getPaymentStatus());
	}

	/** Polls until the value is not null, for at most 40 seconds (the receiver polls every 30). */
	static <T> T await(Callable<T> lookup) throws Exception {
		// The deadline is checked after each lookup, so the lookup runs at least once, and an
		// exception thrown by the lookup ends the wait at once instead of being retried.
		long end = System.currentTimeMillis() + 40000;
		while (true) {
			T value = lookup.call();
			if (value != null) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not reached in 40 s");
			}
			Thread.sleep(200);
		}
	}
}
