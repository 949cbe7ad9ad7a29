/*
 * Tests the order list's actions on one shared Pdv and OrderController, started once in setUp.
 * Each test begins with phoneOrderSelected, which saves a new phone order, switches to the
 * detail-edit context, reloads the list until the order appears and then selects it. The
 * controller's status, payment, discount and cancel actions then act on that selection. row reads
 * the stored order back, so the assertions check what was persisted. The last two tests go through
 * Swing. One calls OrderListView.actionStatus on the event thread while a DialogWatcher answers
 * the dialogs. The other drives OrderFiltersPanel and captures the filters it hands to a proxy
 * listener.
 */
package com.selnolia.core.order;

import static com.selnolia.core.Jobs.call;
import static com.selnolia.core.Jobs.item;
import static com.selnolia.core.Jobs.payment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.DialogWatcher;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.Jobs;
import com.selnolia.core.deliveryman.DeliveryMan;
import com.selnolia.core.discount.Discount;
import com.selnolia.core.exception.OrderAlreadyPaidException;
import com.selnolia.core.store.Store;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.orderlist.OrderFiltersPanel;
import com.selnolia.view2.orderlist.OrderListListener;
import com.selnolia.view2.orderlist.OrderListView;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The order list's jobs on a selected order, through OrderController in the list context as
 * OrderListView drives it.
 */
public class OrderListTest {

	/**
	 * Static, so all four tests share one Pdv and controller, and each test's orders stay in the
	 * list for the tests that follow.
	 */
	private static Pdv pdv;
	private static OrderController controller;

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = Jobs.start();
		controller = pdv.getOrderController();
	}

	/** A phone order of one X-Burguer saved from the new order screen, then selected in the list. */
	private static Order phoneOrderSelected() throws Exception {
		// The order is built and saved in the new-order context, and the context moves to detail
		// edit only after the save, as it does when the list takes over.
		controller.setContext(OrderController.CONTEXT_ORDER_NEW);
		controller.createNewOrder();
		controller.setOrderSource(OrderSourceEnum.PHONE);
		controller.addItem(item(101, 1, OrderSourceEnum.PHONE));
		Order saved = call(controller::save).ok();
		controller.setContext(OrderController.CONTEXT_ORDER_DETAIL_EDIT);
		Order listed = null;
		// the list view's own refresh may set a list it read before the save: load again
		for (int tries = 0; listed == null && tries < 3; tries++) {
			// If three loads in a row miss the order, listed stays null and the uuid check below
			// fails.
			call((ActionClientListener<List<Order>> l) -> controller.loadAll(controller.loadFilters(), l)).ok();
			listed = controller.getOrders().stream().filter(o -> o.getId() == saved.getId()).findFirst().orElse(null);
		}
		controller.setSelectedEntity(listed);
		call(controller::loadSelectedOrder).ok();
		assertEquals(saved.getUuid(), controller.getEditedOrder().getUuid());
		return saved;
	}

	private static Order row(Order order) throws Exception {
		// Reads the order through the order actions instead of the controller's edited copy, so
		// each check sees the stored row.
		return controller.getOrderActions().find(order.getId());
	}

	@Test
	public void deliveryOrderGoesReadyInDeliveryAndDelivered() throws Exception {
		Order order = phoneOrderSelected();
		// A phone order needs a delivery man before it can be delivered.
		assertTrue(controller.isNeedDeliveryMan());

		call(controller::readyToTakeAway).ok();
		assertEquals(OrderStatusEnum.READY, row(order).getStatus());

		// The delivery man with id 2 from the cache, whose name is stored on the order along with
		// his id.
		DeliveryMan man = pdv.getDeliveryManCache().getDeliveryManList().stream().filter(m -> m.getId() == 2).findFirst().get();
		call((ActionClientListener<Void> l) -> controller.inDelivery(man, l)).ok();
		Order inDelivery = row(order);
		assertEquals(OrderStatusEnum.IN_DELIVERY, inDelivery.getStatus());
		assertEquals(Integer.valueOf(2), inDelivery.getDeliveryManId());
		assertEquals("Pedro Moto", inDelivery.getDeliveryManName());

		call(controller::delivered).ok();
		Order delivered = row(order);
		assertEquals(OrderStatusEnum.DELIVERED, delivered.getStatus());
		// After delivery the stored row has sync type HEADER and no sync date yet.
		assertEquals(OrderSyncTypeEnum.HEADER, delivered.getSyncType());
		assertNull(delivered.getSyncDate());
	}

	@Test
	public void paymentUndoDiscountAndCancel() throws Exception {
		Order order = phoneOrderSelected();
		// X-Burguer at its delivery price
		assertEquals(2000, controller.getEditedOrder().getTotal());
		// A single credit payment that covers the 2000 total; calculateTotals runs before payOrder
		// so the order's totals include it.
		controller.getEditedOrder().getPayments().add(payment("credito", 2000));
		controller.getEditedOrder().calculateTotals();
		call(controller::payOrder).ok();
		Order paid = row(order);
		assertEquals(OrderPaymentStatusEnum.DONE, paid.getPaymentStatus());
		assertEquals(Integer.valueOf(pdv.getCashDeskController().getCashDesk().getId()), paid.getCashDeskId());
		// Paying a second time fails, and the failure reaches the listener as an
		// OrderAlreadyPaidException.
		assertTrue(call(controller::payOrder).exceptions.get(0) instanceof OrderAlreadyPaidException);

		call(controller::undoPayOrder).ok();
		Order undone = row(order);
		assertEquals(OrderPaymentStatusEnum.UNDONE, undone.getPaymentStatus());
		assertNull(undone.getCashDeskId());

		Discount manual = new Discount();
		// Id -1 marks the discount as manual, so the 300 is taken as given: 2000 - 300 = 1700.
		manual.setId(-1);
		controller.setDiscount(manual, 300, "Cliente antigo");
		call(controller::changeDiscount).ok();
		Order discounted = row(order);
		assertEquals(300, discounted.getDiscount());
		assertEquals(1700, discounted.getTotal());
		assertEquals("Cliente antigo", discounted.getDiscountObservation());

		call((ActionClientListener<Void> l) -> controller.cancel("Cliente desistiu do pedido", l)).ok();
		Order canceled = row(order);
		assertEquals(OrderStatusEnum.CANCELED, canceled.getStatus());
		assertEquals("Cliente desistiu do pedido", canceled.getObservationCancel());
	}

	@Test
	public void aDeliveryOrderIsNotFinishedBeforeItsDeliveryManIsSet() throws Exception {
		// The order screen is shown on the event thread first, so the OrderListView exists for
		// find.
		SwingUtilities.invokeAndWait(() -> pdv.getMainView().showOrders());
		Order order = phoneOrderSelected();
		OrderListView view = PdvTestSupport.find(pdv.getMainView(), OrderListView.class);
		// The watcher answers "Sim" to every dialog and records each message; closing it ends the
		// watch.
		try (DialogWatcher watcher = new DialogWatcher("Sim")) {
			SwingUtilities.invokeAndWait(() -> view.actionStatus(OrderStatusEnum.DELIVERED));
			assertTrue(watcher.messages().toString(), watcher.messages().stream()
					.anyMatch(m -> m.startsWith("Informe com qual entregador o pedido foi entregue")));
		}
		// The refused action leaves the order in IN_PRODUCTION, the status a newly saved phone
		// order has.
		assertEquals(OrderStatusEnum.IN_PRODUCTION, row(order).getStatus());
	}

	@Test
	public void theVirtualStoreFilterListsOnlyThatStoresOrders() throws Exception {
		Order other = phoneOrderSelected();
		controller.setContext(OrderController.CONTEXT_ORDER_NEW);
		controller.createNewOrder();
		controller.setOrderSource(OrderSourceEnum.PHONE);
		controller.addItem(item(101, 1, OrderSourceEnum.PHONE));
		// This second order belongs to virtual store 7, while other has no virtual store.
		controller.getEditedOrder().setVirtualStoreId(7);
		Order ofStore = call(controller::save).ok();
		controller.setContext(OrderController.CONTEXT_ORDER_DETAIL_EDIT);

		Store store = new Store();
		store.setId(7);
		store.setName("Loja Virtual");
		// Store 7 is added to the cache so the panel's store combo offers it; the finally block
		// removes it.
		pdv.getStoreCache().getVirtualStores().add(store);
		OrderFilters[] applied = new OrderFilters[1];
		// Every call on the proxy stores its first argument as the applied filters and returns
		// that value.
		OrderListListener listener = (OrderListListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { OrderListListener.class }, (proxy, method, args) -> applied[0] = (OrderFilters) args[0]);
		JFrame frame = new JFrame();
		try {
			OrderFiltersPanel panel = new OrderFiltersPanel(listener);
			panel.setFilters(controller.loadFilters());
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
			// In the combo whose selected item is a Store, index 1 is taken to be the store added
			// above.
			PdvTestSupport.findAll(panel, JComboBox.class).stream().filter(c -> c.getSelectedItem() instanceof Store).findFirst().get().setSelectedIndex(1);
			panel.filtersChanged();
			call((ActionClientListener<List<Order>> l) -> controller.loadAll(applied[0], l)).ok();
			assertTrue(controller.getOrders().stream().anyMatch(o -> o.getId() == ofStore.getId()));
			assertTrue(controller.getOrders().stream().noneMatch(o -> o.getId() == other.getId()));
		} finally {
			frame.dispose();
			pdv.getStoreCache().getVirtualStores().remove(store);
			// The filters are reloaded after the store is removed, so later loads no longer offer
			// it.
			controller.reloadFilters();
		}
	}
}
