/*
 * Drives the main view through its navigation buttons and checks what each screen shows. The first
 * test pushes an order to the cloud, waits for it to reach the local order actions, finds and
 * double-clicks its row, then opens the new order and tables screens and compares them with the
 * product and table caches. It ends back on the order list and requires that no errors were
 * collected. The second test builds a JTableOrder directly with sorting on and checks that a
 * refresh keeps the selected order. press and pressOn send a mouse press to the button with a
 * given action command.
 */
package com.selnolia.view2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.product.ProductCategory;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.tables.Account;
import com.selnolia.core.tables.TableAccountCache;
import com.selnolia.view2.components.JOToggleButtonHover;
import com.selnolia.view2.orderlist.OrderDetailPanel;
import com.selnolia.view2.orderlist.table.JTableOrder;
import com.selnolia.view2.orderlist.table.TableModelOrder;
import com.selnolia.view2.product.CatalogItemPanel;
import com.selnolia.view2.tables.list.AccountItemPanel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The three working screens of the main view, opened from the navigation buttons on an order
 * received from the cloud and on the data start-up put in the caches (catalog, tables, accounts).
 */
public class MainViewScreensTest {

	private static Pdv pdv;

	@BeforeClass
	public static void start() throws Exception {
		pdv = ScreenSupport.start();
	}

	@Test
	public void orderListNewOrderAndTablesOpenOnTheCachedData() throws Exception {
		MainView main = pdv.getMainView();
		String uuid = PdvTestSupport.cloud().pushOrder(PdvTestSupport.cloud().buildOrder(102));
		long end = System.currentTimeMillis() + 60000;
		// Polls every 300 ms for up to 60 seconds until the pushed order is stored locally; after
		// that the order-list assertion decides the outcome.
		while (pdv.getOrderController().getOrderActions().findByUuid(uuid) == null && System.currentTimeMillis() < end) {
			Thread.sleep(300);
		}

		// Order list: the received order is a row; a double click on it shows its detail.
		press(main, "orders");
		JTableOrder table = ScreenSupport.showing(JTableOrder.class);
		assertTrue("order listed", ScreenSupport.until(() -> select(table, uuid)));
		int number = ScreenSupport.get(() -> {
			select(table, uuid);
			// Five pixels below the top of the selected row's first cell, so the event lands on
			// that row.
			int y = table.getCellRect(table.getSelectedRow(), 0, true).y + 5;
			// A click count of 2 on a single MOUSE_PRESSED event is how the double click reaches
			// the table.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, y, 2, false));
			// The shift count is returned so the detail panel can be checked for its "Pedido N"
			// label.
			return table.getSelectedOrder().getWorkShiftCount();
		});
		assertTrue("order detail shown", ScreenSupport.until(() -> ScreenSupport.find(OrderDetailPanel.class) != null
				&& PdvTestSupport.findAll(ScreenSupport.find(OrderDetailPanel.class), JLabel.class).stream().anyMatch(label -> ("Pedido " + number).equals(label.getText()))));

		// New order: the catalog's categories make the first level.
		press(main, "order");
		// The category list keeps its order, so the catalog items must appear in the same order as
		// the cache.
		List<String> categories = pdv.getProductCache().getCategories().stream().map(ProductCategory::getName).collect(Collectors.toList());
		assertTrue(ScreenSupport.until(() -> categories.equals(PdvTestSupport.findAll(main, CatalogItemPanel.class).stream()
				.map(item -> item.getOption().getName()).collect(Collectors.toList()))));

		// Tables: one card per table and account of the store records.
		press(main, "tables");
		TableAccountCache cache = pdv.getTablesAccountsCache();
		// Both lists are sorted by name, so only the set of cards is compared and not their order
		// on screen.
		List<String> accounts = Stream.concat(cache.getTables().stream(), cache.getAccounts().stream()).map(Account::getName).sorted().collect(Collectors.toList());
		assertTrue(ScreenSupport.until(() -> accounts.equals(PdvTestSupport.findAll(main, AccountItemPanel.class).stream()
				.map(card -> card.getAccount().getName()).sorted().collect(Collectors.toList()))));

		press(main, "orders");
		// Any error collected while the screens were switched makes this fail and shows its text.
		assertEquals("[]", ScreenSupport.errors().toString());
	}

	@Test
	public void sortedOrderListKeepsTheSelectedOrderOnRefresh() throws Exception {
		SettingsController settings = pdv.getSettingsController();
		String sorted = settings.getSetting("CONFIG_ORDER_TABLE", "false");
		// The old value is kept in sorted and put back in finally, so other tests see the setting
		// unchanged.
		settings.setSetting("CONFIG_ORDER_TABLE", "true");
		try {
			List<Order> orders = new ArrayList<>();
			for (int count = 1; count <= 3; count++) {
				Order order = new Order();
				order.setStatus(OrderStatusEnum.IN_PRODUCTION);
				order.setWorkShiftCount(count);
				orders.add(order);
			}
			ScreenSupport.now(() -> {
				JTableOrder table = new JTableOrder();
				table.setOrders(orders);
				table.getRowSorter().setSortKeys(Collections.singletonList(
						new RowSorter.SortKey(TableModelOrder.COLUMN_ORDER_COUNT, SortOrder.DESCENDING)));
				// With sorting by count descending, view row 0 is the order with count 3.
				table.setRowSelectionInterval(0, 0);
				// The second setOrders acts as a refresh; the order with count 3 must still be
				// selected afterwards.
				table.setOrders(orders);
				assertEquals(3, (int) table.getSelectedOrder().getWorkShiftCount());
			});
		} finally {
			settings.setSetting("CONFIG_ORDER_TABLE", sorted);
		}
	}

	private static boolean select(JTableOrder table, String uuid) {
		for (int i = 0; i < table.getRowCount(); i++) {
			// Selection is moved row by row over view rows; on a match it stays on that row,
			// otherwise the last row is left selected.
			table.setRowSelectionInterval(i, i);
			if (uuid.equals(table.getSelectedOrder().getUuid())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Presses the navigation button with the action command, as a click on it does.
	 */
	static void press(MainView main, String command) throws Exception {
		// The button is searched and pressed inside ScreenSupport.now; if no button has the
		// command, an AssertionError is thrown from it.
		ScreenSupport.now(() -> {
			for (JOToggleButtonHover button : PdvTestSupport.findAll(main, JOToggleButtonHover.class)) {
				if (command.equals(button.getActionCommand())) {
					pressOn(button);
					return;
				}
			}
			throw new AssertionError("no button " + command);
		});
	}

	static void pressOn(Component c) {
		// Only a MOUSE_PRESSED event with one click at (5, 5) is sent, with no release or click
		// event.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false));
	}
}
