/*
 * Drives table and account work the way the screen's panels do. select picks an account from
 * loadAll, addItems posts a round, selectOrder loads the open orders, and payAll pays them in
 * cash. The controllers keep the current selection between calls, so select must come before the
 * order, transfer and payment calls that act on it. Before each test, a shift is made sure to be
 * open and any leftover action is cancelled. Amounts are in cents with a 10% service charge, as
 * the bill's "25.30" for 2530 shows. Printers are swapped in once for the class so that bills and
 * kitchen tickets can be read.
 */
package com.selnolia.core.tables;

import static com.selnolia.core.Jobs.call;
import static com.selnolia.core.Jobs.item;
import static com.selnolia.core.Jobs.payment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.Pdv;
import com.selnolia.core.Jobs;
import com.selnolia.core.discount.Discount;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderControllerTables;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderLog;
import com.selnolia.core.order.OrderLogTypeEnum;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.product.Product;
import com.selnolia.core.product.VariationType;
import com.selnolia.server.actions.ActionClientListener;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tables and accounts screen's jobs, through AccountController and OrderControllerTables as
 * TablesAccountsView and its panels call them. Each test leaves its tables paid.
 */
public class TablesTest {

	private static Pdv pdv;
	private static AccountController accounts;
	private static OrderControllerTables tables;
	private static List<Printing> printers;

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = Jobs.start();
		accounts = pdv.getTableAccountController();
		tables = pdv.getOrderControllerTables();
		// Kept for tearDown to hand back to restorePrinters.
		printers = Jobs.usePrinters();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Jobs.restorePrinters(printers);
	}

	@Before
	public void open() throws Exception {
		// Orders need an open shift; cancelAction is called so that no action begun by an earlier
		// test carries over.
		Jobs.ensureOpen();
		accounts.cancelAction();
	}

	/** Picks the table or account on the list, as AccountListPanel does. */
	private static Account select(int id) throws Exception {
		List<Account> all = call((ActionClientListener<List<Account>> l) -> accounts.loadAll(l)).ok();
		// get throws NoSuchElementException when no loaded account has that id; the selection is
		// stored on the controller for the calls that follow.
		Account account = all.stream().filter(a -> a.getId() == id).findFirst().get();
		accounts.setSelected(account);
		return account;
	}

	/** AccountAddItemsPanel: a new order of the selected table or account with the products. */
	private static Order addItems(int... products) throws Exception {
		// Order of steps: create the order, add the items, validate, then post through the
		// listener; call(...).ok() waits and returns the saved order.
		tables.createNewOrder();
		for (int product : products) {
			tables.addItem(item(product, 1, OrderSourceEnum.TABLE));
		}
		tables.validateOrder();
		return call((ActionClientListener<Order> l) -> tables.addItems(true, l)).ok();
	}

	/** The open orders of the selected table or account, one selected as selectOneOrder does. */
	private static Order selectOrder() throws Exception {
		call((ActionClientListener<Void> l) -> accounts.loadOpenSelectedAccount(l)).ok();
		List<Order> open = accounts.getSelectedOrders();
		// With no open orders the selection is null, which the transfer test relies on for account
		// 102.
		accounts.setSelectOrder(open.isEmpty() ? null : open.get(0));
		return accounts.getSelectOrder();
	}

	/** AccountPaymentPanel: pays everything open on the selected table or account in cash. */
	private static void payAll(int cash) throws Exception {
		call((ActionClientListener<List<Order>> l) -> accounts.payAdd(l)).ok();
		accounts.addPayment(payment("dinheiro", cash));
		// Paying more cash than is due needs change to be allowed; exact cash passes either way.
		assertTrue(accounts.isChangePermited() || cash == accounts.getTotalToPay());
		call((ActionClientListener<Boolean> l) -> accounts.payConfirm(null, l)).ok();
	}

	@Test
	public void tableItemsAreSentPrintedClosedReopenedAndPaid() throws Exception {
		Account table = select(3);
		assertFalse(table.isOpen());
		// Count of kitchen jobs so far; printedAfter reads only the jobs after it.
		int kitchen = Jobs.printed("Cozinha").size();
		addItems(121, 122);
		addItems(123);
		assertTrue(Jobs.printedAfter("Cozinha", kitchen, "CERVEJA LONG NECK").contains("CERVEJA LONG NECK"));

		table = select(3);
		assertEquals(TableAccountStatusEnum.OPENED, table.getStatus());
		Order open = selectOrder();
		// the second round went into the table's open order; 10% service on 2300
		assertEquals(1, accounts.getSelectedOrders().size());
		assertEquals(3, open.getItems().size());
		assertEquals(230, open.getTotalService());
		assertEquals(2530, open.getTotal());

		int client = Jobs.printed("Caixa").size();
		call((ActionClientListener<Void> l) -> accounts.closingOrders(l)).ok();
		String bill = Jobs.printedAfter("Caixa", client);
		// 25.30 is the 2530-cent total, service included.
		assertTrue(bill, bill.contains("Cerveja Long Neck") && bill.contains("TOTAL DA CONTA                     25.30"));
		// closingOrders printed the bill and moved the table to IN_CLOSING; cancelling the closing
		// brings it back to OPENED.
		assertEquals(TableAccountStatusEnum.IN_CLOSING, select(3).getStatus());
		assertTrue(accounts.isClosingStatus());
		call((ActionClientListener<Boolean> l) -> accounts.canceClosingOrders(l)).ok();
		assertEquals(TableAccountStatusEnum.OPENED, select(3).getStatus());

		// 3000 in cash against 2530 leaves 470 in change.
		payAll(3000);
		assertFalse(select(3).isOpen());
		Order paid = tables.getOrderActions().find(open.getId());
		assertEquals(OrderStatusEnum.DELIVERED, paid.getStatus());
		assertEquals(OrderPaymentStatusEnum.DONE, paid.getPaymentStatus());
		assertEquals(2530, paid.getTotal());
		assertEquals(2530, paid.getTotalPayment());
		// The paid order is tied to the cash desk that is open.
		assertEquals(Integer.valueOf(pdv.getCashDeskController().getCashDesk().getId()), paid.getCashDeskId());
	}

	@Test
	public void itemsAreTransferredFromATableToAnAccount() throws Exception {
		select(4);
		// Three units in one line, so that one unit can be moved and two left behind.
		OrderItem beer = item(123, 3, OrderSourceEnum.TABLE);
		tables.createNewOrder();
		tables.addItem(beer);
		call((ActionClientListener<Order> l) -> tables.addItems(false, l)).ok();
		Order source = selectOrder();
		// Marks this open order as the transfer source before the destination is picked.
		accounts.transferAddOrder();

		select(102);
		// Account 102 has no open order yet, so the transfer creates one for it.
		assertEquals(null, selectOrder());
		accounts.transferAddOrder();
		// Moves 1 of the 3 units of the first item.
		accounts.transferItem(source.getItems().get(0), 1);
		call((ActionClientListener<Boolean> l) -> accounts.transferConfirm(l)).ok();

		// the account's new order stays on the source's table
		select(102);
		Order dest = selectOrder();
		assertEquals(1, dest.getItems().get(0).getQuantity(), 0.001);
		assertEquals(Integer.valueOf(4), dest.getTableId());
		select(4);
		assertEquals(2, selectOrder().getItems().get(0).getQuantity(), 0.001);
		// the source is saved with the 10% service of the beers left on it
		Order left = tables.getOrderActions().find(source.getId());
		// Two beers are left: with 180 service and a 1980 total they come to 1800, or 900 each.
		assertEquals(180, left.getTotalService());
		assertEquals(1980, left.getTotal());
		List<OrderLog> logs = call((ActionClientListener<List<OrderLog>> l) -> accounts.loadOrderLogs(source.getId(), l)).ok();
		// The move is logged on the source order.
		assertTrue(logs.stream().anyMatch(log -> log.getType() == OrderLogTypeEnum.ITEM_TRANSF_OUT));
		// paying the table pays its accounts too
		payAll(10000);
		assertFalse(select(102).isOpen());
	}

	@Test
	public void splitPaymentPaysTheChosenItemsOnly() throws Exception {
		select(101);
		addItems(101, 121);
		Order order = selectOrder();
		// Starts a split payment, in which only the items added to it are charged.
		accounts.paySplitInit();
		OrderItem soda = order.getItems().stream().filter(i -> i.getProductId() == 121).findFirst().get();
		accounts.addPaymentSplitItem(soda, 1);
		// the soda and its 10% service
		assertEquals(660, accounts.getTotalToPay());
		accounts.addPayment(payment("credito", 660));
		call((ActionClientListener<Boolean> l) -> accounts.paySplitConfirm(null, l)).ok();

		Order rest = selectOrder();
		// Only the paid soda leaves the order; product 101 remains.
		assertEquals(1, rest.getItems().size());
		assertEquals(101, rest.getItems().get(0).getProductId());
		// 1980 is product 101 with its service: 1800 plus 180.
		payAll(1980);
		assertFalse(select(101).isOpen());
	}

	@Test
	public void aPizzaSplitBetweenOrdersKeepsItsFlavours() throws Exception {
		select(2);
		OrderItem pizza = item(111, 2, OrderSourceEnum.TABLE);
		pizza.addSubItem(flavour(221, "Calabresa", 4400));
		pizza.addSubItem(flavour(222, "Mussarela", 5000));
		pizza.addSubItem(flavour(223, "Marguerita", 4400));
		tables.createNewOrder();
		tables.addItem(pizza);
		call((ActionClientListener<Order> l) -> tables.addItems(false, l)).ok();
		// the base price and the average of the flavours
		assertEquals(2 * (4500 + 4600), selectOrder().getItems().get(0).getTotal());
		accounts.transferAddOrder();

		select(101);
		selectOrder();
		accounts.transferAddOrder();
		// The source was marked on table 2; one of its two pizzas moves to account 101.
		accounts.transferItem(accounts.getOrderTransfOri().getItems().get(0), 1);
		call((ActionClientListener<Boolean> l) -> accounts.transferConfirm(l)).ok();

		select(101);
		OrderItem moved = selectOrder().getItems().get(0);
		// The moved unit keeps the one-pizza price of 9100.
		assertEquals(4500 + 4600, moved.getTotal());
		assertTrue(moved.getSubItems().stream().allMatch(f -> f.getType() == VariationType.FLAVOR.getValue()));
		select(2);
		// 30000 covers table 2, which includes the order moved to account 101, since that order
		// stays on table 2.
		payAll(30000);
	}

	private static OrderItem flavour(int id, String name, int price) {
		// A product built in memory only, enough for a sub-item to carry an id, name and price.
		Product product = new Product();
		product.setId(id);
		product.setName(name);
		product.setPrice(price);
		OrderItem flavour = new OrderItem(product, 1, OrderSourceEnum.TABLE);
		// Marked FLAVOR, the type the test expects moved sub-items to keep.
		flavour.setType(VariationType.FLAVOR.getValue());
		return flavour;
	}

	@Test
	public void aBillDiscountIsSharedByTheOrdersPaid() throws Exception {
		select(2);
		// Pizza 111 alone: 4500 plus 450 service, which is 4950.
		addItems(111);
		// the second round goes to account 102 seated at table 2
		tables.createNewOrder();
		tables.addItem(item(121, 1, OrderSourceEnum.TABLE));
		tables.setAccount(pdv.getTablesAccountsCache().getById(102));
		call((ActionClientListener<Order> l) -> tables.addItems(false, l)).ok();

		call((ActionClientListener<List<Order>> l) -> accounts.payAdd(l)).ok();
		// payAdd collects both orders on table 2: the table's own and account 102's.
		assertEquals(2, accounts.getOrdersPay().size());
		// 4950 for the pizza plus 660 for the soda gives 5610.
		assertEquals(4950 + 660, accounts.getTotalToPay());
		Discount manual = new Discount();
		manual.setId(-1);
		accounts.setDiscount(manual, 1000, "Aniversario do cliente");
		// 5610 less the 1000 discount gives 4610.
		assertEquals(4610, accounts.getTotalToPay());
		accounts.addPayment(payment("dinheiro", 4610));
		// Copied before payConfirm, so the orders that were paid can still be read afterwards.
		List<Order> paid = new java.util.ArrayList<>(accounts.getOrdersPay());
		call((ActionClientListener<Boolean> l) -> accounts.payConfirm(null, l)).ok();

		int discount = 0;
		int total = 0;
		for (Order order : paid) {
			Order row = tables.getOrderActions().find(order.getId());
			assertEquals(OrderPaymentStatusEnum.DONE, row.getPaymentStatus());
			discount += row.getDiscount();
			total += row.getTotal();
		}
		// The 1000 discount is spread over the two orders, and their saved totals add up to the
		// 4610 paid.
		assertEquals(1000, discount);
		assertEquals(4610, total);
		assertFalse(select(2).isOpen());
	}
}
