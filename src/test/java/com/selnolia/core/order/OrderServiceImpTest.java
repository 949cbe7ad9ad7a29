/*
 * Writes orders through the persistence layer's OrderService after TestDataBase.fresh runs once
 * for the class, then reads them back to check that the header, nested items, payments, address,
 * customer and logs survive the round trip. Every order hangs off one static work shift chosen in
 * setUp. Each step opens its own service in try-with-resources, so saves, updates and reads run on
 * separate services. newDeliveryOrder builds the shared fixture: a half-and-half pizza with two
 * flavour sub-items, two sodas, two payments and an address, with totals computed last.
 */
package com.selnolia.core.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.core.customer.Customer;
import com.selnolia.core.customer.CustomerService;
import com.selnolia.core.product.Product;
import com.selnolia.core.product.VariationType;
import com.selnolia.core.tables.Account;
import com.selnolia.core.tables.TableAccountStatusEnum;
import com.selnolia.core.workshift.WorkShift;
import com.selnolia.core.workshift.WorkShiftService;
import com.selnolia.persistence.ServicePersistenceFactory;
import com.selnolia.persistence.TestDataBase;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Orders written and read back through OrderServiceImp on the local database.
 */
public class OrderServiceImpTest {

	/**
	 * Shared by every test and set once in setUp; saved orders take their per-shift count from it,
	 * and the open-table listings are queried by its id.
	 */
	private static WorkShift shift;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDataBase.fresh();
		// the shift the running program has open, if any: a new one would become its current shift
		try (WorkShiftService service = ServicePersistenceFactory.openWorkShiftService()) {
			shift = service.findOpenWorkShift();
			// A shift is created only when none is open; save returns the stored shift, which
			// carries the id that loaded orders are compared with.
			if (shift == null) {
				shift = new WorkShift();
				shift.setUuid("shift-orders");
				shift.setOpeningDate(new Date());
				shift.setOpeningUser(3);
				shift = service.save(shift);
			}
		}
	}

	/**
	 * Builds an item from an unsaved product with the given id, name and price and an sku of "sku"
	 * plus the id; the read-back test checks that price and sku come back on the loaded item's
	 * product.
	 */
	private static OrderItem item(int productId, String name, int price, double quantity) {
		Product product = new Product();
		product.setId(productId);
		product.setName(name);
		product.setSku("sku" + productId);
		product.setPrice(price);
		return new OrderItem(product, quantity, OrderSourceEnum.PHONE);
	}

	/**
	 * Key and display name are both set to the key, so the payments of an order differ only by key
	 * and value.
	 */
	private static OrderPayment payment(String key, int value) {
		OrderPayment payment = new OrderPayment();
		payment.setMethodKey(key);
		payment.setMethodName(key);
		payment.setValue(value);
		return payment;
	}

	/**
	 * Each call takes a new uuid from System.nanoTime, so several orders can be saved in one run.
	 * The pizza is priced 0 and its flavours 4000 and 3000; the read-back asserts a parent total
	 * of 3500 and a second-flavour quantity of 0.5, so the flavours are averaged.
	 */
	private static Order newDeliveryOrder() {
		Order order = new Order();
		order.setUuid("order-" + System.nanoTime());
		order.setStoreId(10);
		order.setMerchantId(20);
		order.setStatusUserId(3);
		order.setStatus(OrderStatusEnum.IN_PRODUCTION);
		order.setSourceId(OrderSourceEnum.PHONE);
		order.setType(OrderDeliveryTypeEnum.DELIVERY);
		order.setDeliveryFee(500);
		order.setWorkShift(shift);

		OrderItem pizza = item(1, "Pizza meio a meio", 0, 1);
		OrderItem flavor1 = item(2, "Calabresa", 4000, 1);
		flavor1.setType(VariationType.FLAVOR.getValue());
		OrderItem flavor2 = item(3, "Mussarela", 3000, 1);
		flavor2.setType(VariationType.FLAVOR.getValue());
		pizza.addSubItem(flavor1);
		pizza.addSubItem(flavor2);
		order.addItem(pizza);
		order.addItem(item(4, "Refrigerante", 700, 2));
		// Numbers the top-level items; the soda, added second, is read back with sequence 2.
		order.updateSequenceItems();

		order.getPayments().add(payment("dinheiro", 5000));
		order.getPayments().add(payment("credito", 1000));

		OrderAddress address = new OrderAddress();
		address.setZip(40000000);
		address.setStreet("Rua A");
		address.setNumber("10");
		address.setNeighborhood("Centro");
		address.setCity("Salvador");
		address.setState("BA");
		order.setAddress(address);
		// Runs after items, payments, fee and address are all set, because the totals the tests
		// assert depend on each of them.
		order.calculateTotals();
		return order;
	}

	@Test
	public void orderWithItemsPaymentsAddressAndLogIsReadBack() throws Exception {
		Customer customer = new Customer();
		customer.setName("Ana Souza");
		customer.setMainPhone(71999990000L);
		try (CustomerService service = ServicePersistenceFactory.openCustomerService()) {
			customer = service.save(customer);
		}
		Order order = newDeliveryOrder();
		order.setCustomer(customer);
		order.setCustomerId(customer.getId());
		// pizza 3500 (average of the flavours) + 2 x 700 + fee 500
		assertEquals(4900, order.getProductTotal());
		assertEquals(5400, order.getTotal());
		// 5000 cash plus 1000 credit gives 6000 paid, so the change is 6000 - 5400 = 600.
		assertEquals(6000, order.getTotalPayment());
		assertEquals(600, order.getTotalChange());

		Order next = newDeliveryOrder();
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			// save fills in the id and the work shift count on the order it is given, and the next
			// two asserts read them from it.
			assertNotNull(service.save(order));
			assertNotNull(service.save(next));
		}
		assertTrue(order.getId() > 0);
		// each order of the shift gets the next number
		assertEquals(order.getWorkShiftCount() + 1, next.getWorkShiftCount().intValue());
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			// A pay log written after the save; together with the creation log that save writes,
			// the order ends with exactly two logs, in that order.
			OrderLog paid = new OrderLog(order.getId(), 3, OrderLogTypeEnum.ORDER_PAY);
			paid.setOrderStatus(OrderStatusEnum.DELIVERED);
			assertTrue(service.createLog(paid));
		}

		Order loaded;
		List<OrderLog> logs;
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			loaded = service.find(order.getId());
			logs = service.listOrderLogs(order.getId());
		}
		assertEquals(order.getUuid(), loaded.getUuid());
		assertEquals(OrderStatusEnum.IN_PRODUCTION, loaded.getStatus());
		assertEquals(OrderSourceEnum.PHONE, loaded.getSourceId());
		assertEquals(OrderDeliveryTypeEnum.DELIVERY, loaded.getType());
		// Neither value is set in the fixture, so these are the defaults that come back without
		// being set.
		assertEquals(OrderPaymentStatusEnum.UNDONE, loaded.getPaymentStatus());
		assertEquals(OrderSyncTypeEnum.FULL, loaded.getSyncType());
		assertEquals(5400, loaded.getTotal());
		assertEquals(Integer.valueOf(shift.getId()), loaded.getWorkShiftId());
		assertEquals(shift.getUuid(), loaded.getWorkShift().getUuid());
		assertEquals(order.getWorkShiftCount(), loaded.getWorkShiftCount());

		assertEquals(2, loaded.getItems().size());
		OrderItem pizza = loaded.getItems().get(0);
		assertEquals("Pizza meio a meio", pizza.getProductName());
		assertEquals(2, pizza.getSubItems().size());
		assertEquals("Calabresa", pizza.getSubItems().get(0).getProductName());
		// Sub-items come back nested under their parent, linked by the parent's id.
		assertEquals(Integer.valueOf(pizza.getId()), pizza.getSubItems().get(0).getParentId());
		assertEquals(0.5, pizza.getSubItems().get(1).getQuantity(), 0.0001);
		OrderItem soda = loaded.getItems().get(1);
		assertEquals(2, soda.getSequence());
		assertEquals(700, soda.getProduct().getPrice());
		assertEquals("sku4", soda.getProduct().getSku());
		assertEquals(1400, soda.getTotal());
		// Never set on the item itself; it matches the status user id 3 of the order.
		assertEquals(3, soda.getUserCreatedId());

		assertEquals(2, loaded.getPayments().size());
		// Only the sum is checked, so the order of the loaded payments does not matter.
		assertEquals(6000, loaded.getPayments().get(0).getValue() + loaded.getPayments().get(1).getValue());

		assertEquals("Ana Souza", loaded.getCustomer().getName());

		assertNotNull(loaded.getAddress());
		assertEquals("Rua A", loaded.getAddress().getStreet());
		assertEquals(40000000, loaded.getAddress().getZip());
		assertEquals(order.getId(), loaded.getAddress().getOrderId());

		assertEquals(2, logs.size());
		assertEquals(OrderLogTypeEnum.ORDER_CREATED, logs.get(0).getType());
		assertEquals(OrderStatusEnum.IN_PRODUCTION, logs.get(0).getOrderStatus());
		assertEquals(OrderLogTypeEnum.ORDER_PAY, logs.get(1).getType());
		assertEquals(Integer.valueOf(3), logs.get(1).getUserId());

		// the loaded order goes to the other terminals and to the logs as JSON
		assertTrue(loaded.toJSON().contains(order.getUuid()));

		// found by uuid too, and listed as pending to send
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			assertEquals(order.getId(), service.findByUuid(order.getUuid()).getId());
			// get() throws if the saved order is not among the pending ones, which fails the test;
			// nothing in this test marks the order as sent.
			Order pending = service.listPendingToSend().stream().filter(o -> o.getId() == order.getId()).findFirst().get();
			// the sync reads the shift and the items of the pending orders
			assertEquals(shift.getUuid(), pending.getWorkShift().getUuid());
			assertEquals(2, pending.getItems().size());
		}
	}

	@Test
	public void editedOrderKeepsOneCopyOfItsChildren() throws Exception {
		Order order = newDeliveryOrder();
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			service.save(order);
		}
		Order loaded;
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			loaded = service.find(order.getId());
		}
		loaded.getItems().remove(1);
		loaded.addItem(item(5, "Suco", 900, 1));
		loaded.updateSequenceItems();
		loaded.getAddress().setNumber("20");
		loaded.calculateTotals();
		loaded.setWorkShift(shift);
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			assertNotNull(service.save(loaded));
		}
		Order again;
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			again = service.find(order.getId());
		}
		assertEquals(2, again.getItems().size());
		assertEquals(2, again.getItems().get(0).getSubItems().size());
		assertEquals("Suco", again.getItems().get(1).getProductName());
		assertEquals(2, again.getPayments().size());
		assertEquals("20", again.getAddress().getNumber());
		// 3500 pizza + 900 juice + 500 fee = 4900.
		assertEquals(3500 + 900 + 500, again.getTotal());
	}

	@Test
	public void statusPaymentAndInvoiceUpdates() throws Exception {
		Order order = newDeliveryOrder();
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			service.save(order);
			// Gives the order a sync date, so the null sync date asserted at the end shows that
			// the updates cleared it.
			service.updateSyncDate(order);
		}
		order.setStatus(OrderStatusEnum.DELIVERED);
		order.setDeliveryManId(7);
		order.setDeliveryManName("Joao");
		order.setPaymentStatus(OrderPaymentStatusEnum.DONE);
		order.setCashDeskId(4);
		order.setInvoiceStatus(OrderStatusInvoiceEnum.AUTHORIZED);
		order.setInvoiceNumber(123);
		order.setInvoiceId(99L);
		// The loaded order splits this observation at its hyphen into the key and protocol
		// asserted below.
		order.setInvoiceObservation("35200000000000000000650010000001231000001230-135200000012345");
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			assertTrue(service.updateStatus(order));
			assertTrue(service.updateStatusPayment(order));
			assertTrue(service.updateStatusInvoice(order));
			assertTrue(service.isInvoiceCreated(order.getId()));
		}
		Order loaded;
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			loaded = service.find(order.getId());
		}
		assertEquals(OrderStatusEnum.DELIVERED, loaded.getStatus());
		assertEquals(Integer.valueOf(7), loaded.getDeliveryManId());
		assertEquals("Joao", loaded.getDeliveryManName());
		assertEquals(OrderPaymentStatusEnum.DONE, loaded.getPaymentStatus());
		assertEquals(Integer.valueOf(4), loaded.getCashDeskId());
		assertEquals(OrderStatusInvoiceEnum.AUTHORIZED, loaded.getInvoiceStatus());
		assertEquals(Long.valueOf(99), loaded.getInvoiceId());
		assertEquals("35200000000000000000650010000001231000001230", loaded.getNFCeKey());
		assertEquals("135200000012345", loaded.getNFCeProtocol());
		// updates queue the order to be sent again
		assertNull(loaded.getSyncDate());
		assertEquals(OrderSyncTypeEnum.HEADER, loaded.getSyncType());
	}

	@Test
	public void openTableOrdersAreListedAsOpenTables() throws Exception {
		Order table = new Order();
		table.setUuid("table-" + System.nanoTime());
		table.setStatusUserId(3);
		table.setStatus(OrderStatusEnum.IN_PRODUCTION);
		table.setSourceId(OrderSourceEnum.TABLE);
		table.setType(OrderDeliveryTypeEnum.TAKE_AWAY);
		table.setTableId(12);
		table.setAccountId(40);
		table.setAccountCustomerName("Maria");
		table.setWorkShift(shift);
		table.addItem(item(4, "Refrigerante", 700, 1));
		table.calculateTotals();
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			service.save(table);
		}
		List<Account> tables;
		List<Account> accounts;
		List<Order> open;
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			tables = service.listOpenTables2(shift.getId());
			accounts = service.listOpenAccounts2(shift.getId());
			// Filters by shift and account 40; exactly one order is expected because no other test
			// uses that account.
			open = service.listOpen(shift.getId(), 40, null);
		}
		Account found = tables.stream().filter(a -> a.getId() == 12).findFirst().orElse(null);
		assertNotNull(found);
		assertEquals(TableAccountStatusEnum.OPENED, found.getStatus());
		assertEquals("Maria", found.getCustomerName());
		assertTrue(accounts.stream().anyMatch(a -> a.getId() == 40));
		assertEquals(1, open.size());
		assertEquals(1, open.get(0).getItems().size());

		// closing the account moves it to IN_CLOSING, paying it takes it out of the open lists
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			// The status change and the finish each run in their own transaction on the same
			// service, and each listing after a commit sees the change.
			service.transactionInit();
			// Setting IN_DELIVERY is what puts the table in IN_CLOSING in the table listing.
			service.updateStatusOnlyTrx(table.getId(), OrderStatusEnum.IN_DELIVERY.getValue(), 3);
			service.transactionCommit();
			Account closing = service.listOpenTables2(shift.getId()).stream().filter(a -> a.getId() == 12).findFirst().get();
			assertEquals(TableAccountStatusEnum.IN_CLOSING, closing.getStatus());
			service.transactionInit();
			// 700 pays the single soda in full, on cash desk 1, before finishOrder.
			table.setTotalPayment(700);
			table.setCashDeskId(1);
			service.finishOrder(table);
			service.transactionCommit();
			assertFalse(service.listOpenTables2(shift.getId()).stream().anyMatch(a -> a.getId() == 12));
		}
	}

	@Test
	public void paymentsAdvanceOfACashDesk() throws Exception {
		com.selnolia.core.orderscheduled.OrderPaymentAdvance advance = new com.selnolia.core.orderscheduled.OrderPaymentAdvance();
		advance.setCashDeskId(77);
		advance.setMethodKey("pix");
		advance.setMethodId(5);
		advance.setValue(2500);
		advance.setOrderIds(1234);
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			assertTrue(service.createPaymentAdvance(advance));
			List<com.selnolia.core.orderscheduled.OrderPaymentAdvance> list = service.listPaymentAdvance(77);
			assertEquals(1, list.size());
			assertEquals(2500, list.get(0).getValue());
			assertEquals(Arrays.asList("pix"), Arrays.asList(list.get(0).getMethodKey()));
		}
	}

	@Test
	public void ordersBeforeADateAreRemovedWithTheirChildren() throws Exception {
		Order old = newDeliveryOrder();
		// The L makes the product long: 40 x 24 x 3600 x 1000 = 3,456,000,000 ms, which is above
		// the int maximum of 2,147,483,647.
		old.setCreatedDate(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			service.save(old);
		}
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			service.removeOrdersBeforeAt(new Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000));
		}
		try (OrderService service = ServicePersistenceFactory.openOrderService()) {
			// find returns null for a removed id rather than throwing.
			assertNull(service.find(old.getId()));
			assertTrue(service.listPayments(old.getId()).isEmpty());
			assertTrue(service.listOrderLogs(old.getId()).isEmpty());
		}
	}
}
