/*
 * Shows the current customer's previous orders in a table next to a detail view, and lets the user
 * copy an order's items into the order being built. update asks the customer controller to load
 * the orders through a listener. On success, setValue rebuilds pnCenter with the table in the east
 * and the detail panel in the center, then selects the first row and shows it. Enter, a single
 * click and any key release on the table all lead to showOrderDetails. A press in the repeat
 * column copies items through the order controller instead. The getters build each component
 * lazily, once, and later updates reuse it.
 */
package com.selnolia.view2.customer.analitics;

import com.google.gson.Gson;
import com.selnolia.application.Pdv;
import com.selnolia.core.exception.ItemsNotCopyException;
import com.selnolia.core.order.Order;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.customer.analitics.table.JTableLastOrders;
import com.selnolia.view2.customer.analitics.table.TableModelLastOrders;
import com.selnolia.view2.orderlist.OrderDetailPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class AnaliticsLastOrdersPanel extends AnaliticsAbstractPanel {

	private JScrollPane scPane;
	private JTableLastOrders tbOrders;
	private OrderDetailPanel pnDetail;
	private JPanel pnItems;

	/**
	 * The constructor wires the listeners through getTable, which builds the table on first call,
	 * so they attach to the same instance the scroll pane later shows.
	 */
	public AnaliticsLastOrdersPanel() {

		initEvents();
	}

	@Override
	public void clear() {
		// Only the table and the detail panel are reset; pnCenter keeps its children, so the table
		// layout stays in place for the next update.
		this.getPnDetail().setVisible(false);
		this.getTable().setOrders(new ArrayList<Order>());
	}

	@Override
	public void update() {
		this.showMessage("Carregando pedidos anteriores. Aguarde....");

		// The controller reports back only through these callbacks; onFinish does nothing, and
		// errors are shown with the message the controller supplies.
		ActionClientListener<List<Order>> listener = new ActionClientListener<List<Order>>() {

			@Override
			public void onSucess(String message, List<Order> orders) {
				System.out.println("orders... " + orders);
				setValue(orders);
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onExceptionToUser(String message, Exception error) {
				showMessage(message);
			}
		};

		Pdv.getInstance().getCustomerController().loadLastOrders(listener);

	}

	private void initEvents() {

		// JTable's own Enter binding lives in this same input map, so this replaces it: Enter
		// opens the details instead of moving to the next row.
		getTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "mykey");
		getTable().getActionMap().put("mykey", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				showOrderDetails();
			}
		});

		getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {

				// The repeat column is the copy-items cell: a press there asks to copy the selected order's
				// items into the current order instead of opening its details.
				int column = tbOrders.columnAtPoint(e.getPoint());
				if (column == TableModelLastOrders.COLUMN_REPEAT) {
					Order selectedOrder = getTable().getSelectedOrder();

					if (selectedOrder != null) {
						if (JOMessageDialog.showMessageQuestion(
								"Deseja copiar os itens desse pedido e adicionar no novo? ")) {
							// A failed copy only shows the exception's message, but the cart is
							// refreshed either way, and the return keeps the press from reaching
							// the detail view.
							try {
								Pdv.getInstance().getOrderController().copyItems(selectedOrder);
							} catch (ItemsNotCopyException e1) {
								JOMessageDialog.showMessage(e1.getMessage());
							}
							Pdv.getInstance().getMainView().updateCart();
							return;
						}
					}
					// With no selection or a declined question the press still ends here, so the
					// repeat column never opens the details.
					return;
				}

				// The repeat column has already returned above, so this check only filters on a single
				// click.
				boolean showDetails = e.getClickCount() == 1 && column != TableModelLastOrders.COLUMN_REPEAT;

				if (showDetails) {
					showOrderDetails();
				}

			}
		});

		// Any key release re-shows details, so arrow navigation keeps the detail panel in step with
		// the selection, which the table's own binding has moved by then.
		getTable().addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				showOrderDetails();
			}
		});

	}

	/**
	 * pnCenter is emptied before the null check, so a null result leaves the center blank. With
	 * three orders, row 0 is selected and its details are shown; with an empty list no row is
	 * selected and the detail panel keeps its current visibility.
	 */
	private void setValue(List<Order> orders) {
		this.pnCenter.removeAll();
		this.pnCenter.updateUI();

		if (orders == null)
			return;

		this.pnCenter.add(getPnItems());
		getTable().setOrders(orders);
		if (orders.size() > 0) {
			// The row must be selected first, because showOrderDetails reads the table's
			// selection.
			tbOrders.setRowSelectionInterval(0, 0);
			showOrderDetails();
		}
	}

	protected void showOrderDetails() {
		Order selectedOrder = getTable().getSelectedOrder();

		// Gson serialises the selection only for the console log; the panel receives the same
		// object.
		Gson g = new Gson();
		System.out.println(" select: " + g.toJson(selectedOrder));
		getPnDetail().setOrder(selectedOrder);
		getPnDetail().setVisible(true);

	}

	private JScrollPane getScrollPane() {
		if (scPane == null) {
			scPane = new JScrollPane();
			scPane.setViewportView(getTable());
			// In BorderLayout's east region only the preferred width of 220 counts, and the height
			// is stretched to fill the region.
			scPane.setPreferredSize(new Dimension(220, 1));
			scPane.setBorder(null);
		}
		return scPane;
	}

	private JTableLastOrders getTable() {
		if (tbOrders == null) {
			tbOrders = new JTableLastOrders();
		}
		return tbOrders;
	}

	private OrderDetailPanel getPnDetail() {
		if (pnDetail == null) {
			// The detail panel is shown here without its action bar, discount and history buttons,
			// and stays hidden until an order is first shown.
			pnDetail = new OrderDetailPanel(null);
			pnDetail.setShowActionBar(false);
			pnDetail.setShowDiscountButton(false);
			pnDetail.setShowHistoryButton(false);
			pnDetail.setVisible(false);
		}
		return pnDetail;
	}

	private JPanel getPnItems() {
		if (pnItems == null) {
			pnItems = new JPanel(new BorderLayout());
			;
			pnItems.setBackground(Color.WHITE);
			pnItems.add(getScrollPane(), BorderLayout.EAST);
			pnItems.add(getPnDetail(), BorderLayout.CENTER);
		}
		return pnItems;
	}

}
