/*
 * Shows a summary of the orders currently selected in the table-account controller as a vertical,
 * scrollable stack of ItemsPanel views, with a print button passed to the base panel's context
 * area. The panel registers itself as each ItemsPanel's log listener and forwards log, print and
 * close requests to the owning TablesAccountsView, so that view handles all navigation.
 */
package com.selnolia.view2.tables.detail;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.Order;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOButtonMenu;
import com.selnolia.view2.tables.AccountBasicPanel;
import com.selnolia.view2.tables.TablesAccountsView;
import com.selnolia.view2.tables.items.ItemsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class AccountDetailsPanel extends AccountBasicPanel implements ItemsPanel.ShowOrderLogListener{
	private JPanel pnOrders;
	private JOButtonMenu btnPrint;
	private JScrollPane scOrders;
	private TablesAccountsView mainView;
	private JPanel pnPrint;

	/**
	 * Create the panel.
	 */
	public AccountDetailsPanel(TablesAccountsView mainView) {
		super("Resumo");
		this.mainView = mainView;
		// The orders panel sits inside the scroll pane's viewport, so only the scroll pane is
		// added here. The horizontal bar is disabled, so rows must fit the visible width.
		this.add(getScOrders(), BorderLayout.CENTER);
		this.changeContextAction(getPnPrint());
		update();
	}

	@Override
	public void close() {
		mainView.closePreview();
	}

	/**
	 * Rebuilds the list from scratch on each call. Old ItemsPanels are removed, then one is
	 * created for each selected order with this panel as its log listener, so a log request from
	 * any of them reaches mainView.showOrderLog.
	 */
	public void update(){
		getPnOrders().removeAll();
		List<Order> orders = Pdv.getInstance().getTableAccountController().getSelectedOrders();
		for (Order order : orders) {
			ItemsPanel pnItems = new ItemsPanel(order);
			pnItems.setOrderLogListener(this);
			getPnOrders().add(pnItems);
		}
		getPnOrders().updateUI();
	}

	@Override
	public void showOrderLog(Order order) {
		mainView.showOrderLog(order);
	}

	private JPanel getPnPrint() {
		if (pnPrint == null) {
			pnPrint = new JPanel(new BorderLayout());
			pnPrint.add(getBtnPrint(), BorderLayout.EAST);
			pnPrint.setOpaque(false);
		}
		return pnPrint;
	}
	private JOButtonMenu getBtnPrint() {
		if (btnPrint == null) {
			btnPrint = new JOButtonMenu("Imprimir");
			btnPrint.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnPrint.setHorizontalTextPosition(SwingConstants.CENTER);
			btnPrint.setPreferredSize(new Dimension(70, 54));
			btnPrint.setIcons("/images/Printer.png", "/images/PrinterHover.png");
			// Reacts on press rather than click, so the preview starts as soon as the button goes
			// down.
			btnPrint.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					mainView.printPreview();
				}
			});
		}
		return btnPrint;
	}
	private JScrollPane getScOrders() {
		if (scOrders == null) {
			scOrders = new JScrollPane();
			scOrders.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scOrders.setBorder(null);
			scOrders.setOpaque(false);
			scOrders.getViewport().add(getPnOrders());
		}
		return scOrders;
	}
	private JPanel getPnOrders() {
		if (pnOrders == null) {
			VerticalLayout v = new VerticalLayout();
			v.setHgap(0);
			v.setVgap(1);
			pnOrders = new JPanel(v);
			pnOrders.setOpaque(false);
		}
		return pnOrders;
	}
}
