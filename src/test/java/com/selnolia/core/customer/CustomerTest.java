package com.selnolia.core.customer;

import static com.selnolia.core.Jobs.call;
import static com.selnolia.core.Jobs.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.Pdv;
import com.selnolia.core.Jobs;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.product.VariationType;
import com.selnolia.core.sync.dtos.AddressDTO;
import com.selnolia.core.sync.dtos.CustomerAnaliticsDTO;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.server.actions.ActionClientListener;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The customer screen's jobs from the order screen: search in the cloud, CEP lookup, save with a
 * new address (as CustomerView.confirm does) and the history panels.
 */
public class CustomerTest {

	private static Pdv pdv;
	private static CustomerController customers;

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = Jobs.start();
		customers = pdv.getCustomerController();
	}

	@Test
	public void cloudCustomerIsSavedWithANewAddressAndItsHistoryIsRead() throws Exception {
		Customer bruno = customers.listRemote("bruno", 10).get(0);
		assertEquals("Bruno Lima", bruno.getName());
		assertEquals("Avenida Oceânica", bruno.getMainAddresss().getStreet());

		// the CEP typed on the customer panel
		AddressDTO found = call((ActionClientListener<AddressDTO> l) -> customers.findAddress("41830000", l)).ok();
		assertEquals("Rua Amazonas", found.getStreet());
		assertEquals("Pituba", found.getNeighborhood());
		assertNull(call((ActionClientListener<AddressDTO> l) -> customers.findAddress("99999999", l)).ok());

		customers.setCustomer(bruno);
		CustomerAddress work = new CustomerAddress(found);
		work.setNumber("77");
		customers.addAddress(work);
		call(customers::save).ok();
		// confirmed again with the same address typed in: still one copy of it
		CustomerAddress again = new CustomerAddress(found);
		again.setNumber(Integer.toString(77));
		customers.addAddress(again);
		assertEquals(2, customers.getCustomer().getAddresses().size());
		List<Customer> local = ActionClientFactory.getCustomerActions().list("bruno", 20);
		assertEquals(1, local.size());
		assertEquals(bruno.getUuid(), local.get(0).getUuid());
		assertEquals(2, local.get(0).getAddresses().size());
		assertEquals("Rua Amazonas", local.get(0).getMainAddresss().getStreet());

		// a delivery order of the customer goes to the cloud; the history panels read it back
		OrderController orders = pdv.getOrderController();
		orders.setContext(OrderController.CONTEXT_ORDER_NEW);
		orders.createNewOrder();
		orders.setOrderSource(OrderSourceEnum.PHONE);
		orders.setCustomer(local.get(0));
		OrderItem burger = item(101, 1, OrderSourceEnum.PHONE);
		OrderItem bacon = item(211, 1, OrderSourceEnum.PHONE);
		bacon.setType(VariationType.NORMAL.getValue());
		burger.addSubItem(bacon);
		orders.addItem(burger);
		assertEquals("77", orders.getEditedOrder().getAddress().getNumber());
		// the delivery price of the burger and the bacon's own price
		assertEquals(2000 + 300, orders.getEditedOrder().getProductTotal());
		Order saved = call(orders::save).ok();
		// the shift goes up first, then its orders
		pdv.getWorkShiftSyncTask().execute();
		pdv.getOrderSyncSender().execute();

		customers.setCustomer(local.get(0));
		List<Order> last = call(customers::loadLastOrders).ok();
		Order previous = last.stream().filter(o -> o.getUuid().equals(saved.getUuid())).findFirst().get();
		CustomerAnaliticsDTO analytics = call((ActionClientListener<CustomerAnaliticsDTO> l) -> customers.loadAnalitics(l)).ok();
		assertTrue(analytics.getInfos().stream().anyMatch(i -> "Pedidos".equals(i.getDescription()) && Integer.parseInt(i.getValue()) >= 1));

		// "Repetir pedido": its items go into a new delivery order at today's prices
		orders.createNewOrder();
		orders.setOrderSource(OrderSourceEnum.PHONE);
		orders.copyItems(previous);
		assertEquals(2000 + 300, orders.getEditedOrder().getProductTotal());
	}
}
