/*
 * Checks the automatic finishing of orders. Three online orders are pushed with back-dated
 * creation times, the setting is turned on with a 60-minute limit, and the task is run once. Only
 * the 90-minute ecommerce order qualifies: the 90-minute table order is skipped for being a table
 * order, and the 10-minute one for being too new. The test polls the order store until the old
 * order is delivered, then checks that the other two are unchanged and that the controller's order
 * list object was not replaced. The settings and the view's update flag are put back in a finally
 * block.
 */
package com.selnolia.core.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.JsonObject;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.Jobs;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.server.order.OrderActionClient;
import com.selnolia.view2.orderlist.OrderListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

/**
 * AutoFinishOrdersTask, when the setting is on: orders of the open shift older than the set
 * minutes are paid and finished; table orders and newer orders stay as they are.
 */
public class AutoFinishOrdersTaskTest {

	@Test
	public void onlyNonTableOrdersOlderThanTheSetTimeAreFinished() throws Exception {
		Pdv pdv = Jobs.start();
		OrderActionClient orders = pdv.getOrderController().getOrderActions();
		// Each push waits until the program holds the order, so all three exist before the task
		// runs.
		String old = push(OrderSourceEnum.ECOMMERCE, 90);
		String table = push(OrderSourceEnum.TABLE, 90);
		String recent = push(OrderSourceEnum.ECOMMERCE, 10);
		SettingsController settings = pdv.getSettingsController();
		// The current values are kept so the finally block can restore them.
		boolean enabled = settings.isConfigFinishAutoOrders();
		int minutes = settings.getConfigFinishAutoOrdersTime();
		settings.setConfigFinishAutoOrders(true);
		settings.setConfigFinishAutoOrdersTime(60);
		// the order list screen's own refresh holds off, so the list it shows stays as loaded
		OrderListView view = PdvTestSupport.find(pdv.getMainView(), OrderListView.class);
		if (view != null) {
			view.isUpdating = true;
		}
		// The list object held before the task runs; assertSame below checks that the task does
		// not swap in a new list.
		List<Order> listed = pdv.getOrderController().getOrdersAll();
		try {
			pdv.getAutoFinishOrdersTask().execute();

			// Polls every 200 ms for up to 20 seconds until the old order is delivered; on
			// timeout, the assertion below fails.
			long end = System.currentTimeMillis() + 20000;
			while (orders.findByUuid(old).getStatus() != OrderStatusEnum.DELIVERED && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			// One more second, so that a wrong finish of the table or recent order has time to
			// show before those orders are checked.
			Thread.sleep(1000);
			assertEquals(OrderStatusEnum.DELIVERED, orders.findByUuid(old).getStatus());
			assertEquals(OrderPaymentStatusEnum.DONE, orders.findByUuid(old).getPaymentStatus());
			assertEquals(OrderStatusEnum.IN_PRODUCTION, orders.findByUuid(table).getStatus());
			assertEquals(OrderStatusEnum.IN_PRODUCTION, orders.findByUuid(recent).getStatus());
			assertSame(listed, pdv.getOrderController().getOrdersAll());
		} finally {
			if (view != null) {
				view.isUpdating = false;
			}
			settings.setConfigFinishAutoOrders(enabled);
			settings.setConfigFinishAutoOrdersTime(minutes);
		}
	}

	/** An online order created the given minutes ago, once the program has received it. */
	private static String push(OrderSourceEnum source, int minutesAgo) throws Exception {
		JsonObject order = PdvTestSupport.cloud().buildOrder(121);
		// ISO-8601 in UTC with milliseconds; the X pattern writes the UTC zone as Z.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The long literal keeps the product in long arithmetic; 90 minutes gives 5,400,000 ms
		// before now.
		order.addProperty("createdDate", utc.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)));
		// The source decides whether the task treats the order as a table order.
		order.addProperty("sourceId", source.getValue());
		String uuid = PdvTestSupport.cloud().pushOrder(order);
		// Waits up to 40 seconds, polling every 200 ms, for the order to reach the program's order
		// store.
		long end = System.currentTimeMillis() + 40000;
		Order row;
		while ((row = Pdv.getInstance().getOrderController().getOrderActions().findByUuid(uuid)) == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		// A newly received online order starts in production, which is the state the task changes
		// from.
		assertEquals(OrderStatusEnum.IN_PRODUCTION, row.getStatus());
		return uuid;
	}
}
