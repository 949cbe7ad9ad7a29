/*
 * Shows scheduled orders in a table and lets the user open one order's details by double-clicking
 * or pressing Enter. showEntity shows a loading notice over the centre panel, asks the controller
 * for the orders and fills the table from the result. showOrderDetails stores the chosen row on
 * the controller, opens the detail dialog with the controller's text, then starts print, produce
 * or cancel as the dialog reports. A list reload follows only a successful produce or cancel. The
 * layout is built by lazy getters, so each component is created once and shared.
 */
package com.selnolia.view2.orderscheduled;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.Order;
import com.selnolia.core.orderscheduled.OrderScheduledController;
import com.selnolia.core.utils.OpImage;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JONotificationLoading;
import com.selnolia.view2.orderscheduled.table.JTableOrderScheduled;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class OrderListScheduledView extends JPanel {

	Logger log = Logger.getLogger(this.getClass().getName());
	private JScrollPane scTable;
	private JTableOrderScheduled tbOrders;
	/**
	 * The print, produce and cancel calls pass no order, so they act on whatever setSelectedOrder
	 * stored on this controller just before.
	 */
	private OrderScheduledController orderController;
	private JPanel pnNorth;
	private JOButtonHover btnSelectedAction;
	private JPanel pnCenter;
	private JPanel pnTable;
	private JPanel pnFiltros;
	private JLabel lbFiltersSelected;
	private JLabel lbTitulo;
	private JPanel pnTitle;
	public boolean isUpdating;
	private JLabel lblNessaListagemSo;

	/**
	 * initUI must run first: initEvents uses the tbOrders field directly, and that field is only
	 * set once getTbOrders runs during layout building. The controller is assigned last, which
	 * still works because the listeners read the field only when an event fires.
	 */
	public OrderListScheduledView() {

		initUI();
		initEvents();
		this.orderController = Pdv.getInstance().getOrderScheduledController();
	}

	private void initEvents() {

		// Enter opens the details of the order
		tbOrders.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "mykey");
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the binding fire while focus is in the table or
		// in one of its children, such as a cell editor.
		tbOrders.getActionMap().put("mykey", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {

				orderController.setSelectedOrder(tbOrders.getSelectedOrder());
				showOrderDetails();
			}
		});

		
		tbOrders.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {

				// The check is for exactly 2, so only the second press of a double-click opens
				// details; a third quick press has count 3 and is ignored.
				boolean showDetails = e.getClickCount() == 2;
				if (showDetails) {
					// The Enter path also sets the selected order from the table before showing
					// details.
					orderController.setSelectedOrder(tbOrders.getSelectedOrder());
					showOrderDetails();
				}
			}
		});

	}
	public void showEntity() {
		// Queued on the event thread so the loading notice is created and shown from Swing's
		// thread.
		SwingUtilities.invokeLater(()->{
			JONotificationLoading loading = new JONotificationLoading();
			loading.show("Carregando pedidos...", this.getPnCenter());
			// Each of the three callbacks hides the loading notice, so it is closed after both
			// success and error.
			orderController.load(new ActionClientListener<List<Order>>() {

				@Override
				public void onSucess(String message, List<Order> result) {

					tbOrders.setOrders(result);
					loading.hide(600);
				}

				@Override
				public void onExceptionToUser(String message, Exception e) {

					loading.hide();
					JOMessageDialog.showMessage(message);
				}

				@Override
				public void onFinish() {
					loading.hide();
				}
			});
		});

	}

	private void showOrderDetails() {

		System.out.println("OrderListScheduledView.showOrderDetails()");
		// The dialog's flags are read right after show returns, so the user's choice must already
		// be set by then.
		OrderScheduledDetail detail = new OrderScheduledDetail();
		detail.show(orderController.getDetailText());

		// These are separate ifs, not else-ifs, so if the dialog sets several flags, each matching
		// action is started in turn.
		if (detail.isPrint()) {

			orderController.print(new ActionClientListener<Order>() {

				@Override
				public void onSucess(String message, Order result) {

					JOMessageDialog.showMessage(message);
				}

				@Override
				public void onExceptionToUser(String message, Exception e) {

					JOMessageDialog.showMessage(message);
				}

				@Override
				public void onFinish() {

				}
			});
		}
		
		if(detail.isProduceNow()) {
			orderController.manufacturedOrder(new ActionClientListener<Void>() {

				@Override
				public void onSucess(String message, Void result) {
					
					JOMessageDialog.showMessage(message);
					// Reloading refreshes the table after a successful produce; printing does not
					// change the list, so it has no reload.
					showEntity();
					
				}

				@Override
				public void onExceptionToUser(String message, Exception e) {

					JOMessageDialog.showMessage(message);
					
				}

				@Override
				public void onFinish() {
					
				}
			});
		}
		
		if (detail.isCancel()) {
			
			orderController.cancelOrder(new ActionClientListener<Void>() {

				@Override
				public void onSucess(String message, Void result) {
					JOMessageDialog.showMessage(message);
					showEntity();
					
				}

				@Override
				public void onExceptionToUser(String message, Exception e) {
					JOMessageDialog.showMessage(message);
					
				}

				@Override
				public void onFinish() {
					
				}});
		}

	}

	private void initUI() {

		setLayout(new BorderLayout(0, 0));
		add(getPnCenter(), BorderLayout.CENTER);
	}

	private JPanel getPnCenter() {

		// showEntity also calls this getter to place the loading notice, and it gets the same
		// panel that initUI added.
		if (pnCenter == null) {

			pnCenter = new JPanel(new BorderLayout());
			pnCenter.add(getPnTable(), BorderLayout.CENTER);
			pnCenter.add(getPnNorth(), BorderLayout.NORTH);

		}

		return pnCenter;
	}

	private JPanel getPnTable() {

		if (pnTable == null) {
			pnTable = new JPanel(new BorderLayout());
			pnTable.add(getScTable(), BorderLayout.CENTER);
		}
		return pnTable;
	}

	private JScrollPane getScTable() {

		if (scTable == null) {
			scTable = new JScrollPane();
			scTable.setViewportView(getTbOrders());
			// A null border removes the scroll pane's frame so the table sits flush in its panel.
			scTable.setBorder(null);

		}
		return scTable;
	}

	private JTableOrderScheduled getTbOrders() {

		if (tbOrders == null) {
			tbOrders = new JTableOrderScheduled();
		}
		return tbOrders;
	}

	private JPanel getPnNorth() {

		if (pnNorth == null) {

			pnNorth = new JPanel();
			pnNorth.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			pnNorth.setLayout(new BorderLayout(0, 0));
			pnNorth.add(getLbFiltersSelected(), BorderLayout.CENTER);
			pnNorth.add(getPnFiltros(), BorderLayout.CENTER);
			pnNorth.add(getPnTitle(), BorderLayout.NORTH);

		}

		return pnNorth;
	}

	private JLabel getLbFiltersSelected() {

		if (lbFiltersSelected == null) {
			lbFiltersSelected = new JLabel();
			lbFiltersSelected.setHorizontalAlignment(SwingConstants.CENTER);

		}

		return lbFiltersSelected;
	}

	private JOButtonHover getBtnSelectedAction() {

		if (btnSelectedAction == null) {

			btnSelectedAction = new JOButtonHover("Filtros");
			btnSelectedAction.setIcon(OpImage.getInstance().getImageResource("/images/filter-18.png"));
			btnSelectedAction.setPreferredSize(new Dimension(80, 1));
		}

		return btnSelectedAction;
	}

	private JPanel getPnFiltros() {

		if (pnFiltros == null) {

			pnFiltros = new JPanel(new BorderLayout());
			pnFiltros.setBackground(Color.WHITE);
			// The 40 height fixes the band's height, because pnNorth sits in pnCenter's NORTH
			// slot, which uses preferred height and stretches the width.
			pnFiltros.setPreferredSize(new Dimension(300, 40));
			pnFiltros.add(getLblNessaListagemSo(), BorderLayout.CENTER);

		}

		return pnFiltros;
	}

	private JPanel getPnTitle() {

		if (pnTitle == null) {
			pnTitle = new JPanel();
			pnTitle.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			pnTitle.setLayout(new BorderLayout(0, 0));
			// In the NORTH slot only the height of 35 counts; the 10 width is stretched to fill.
			pnTitle.setPreferredSize(new Dimension(10, 35));
			// The EAST slot keeps the title on the right edge at its preferred width.
			pnTitle.add(getLbTitulo(), BorderLayout.EAST);
		}

		return pnTitle;
	}

	private JLabel getLbTitulo() {

		if (lbTitulo == null) {

			lbTitulo = new JLabel("Pedidos Agendados  ");
			lbTitulo.setFont(lbTitulo.getFont().deriveFont(Font.PLAIN, 20.0f));
			lbTitulo.setHorizontalAlignment(SwingConstants.RIGHT);
			// setOpaque(true) is needed for the yellow background to be painted, since a JLabel is
			// not opaque by default.
			lbTitulo.setBackground(Color.yellow);
			lbTitulo.setOpaque(true);

		}
		return lbTitulo;
	}
	private JLabel getLblNessaListagemSo() {
		if (lblNessaListagemSo == null) {
			// The time window stated in this text is not applied here; the rows shown are whatever
			// orderController.load returns.
			lblNessaListagemSo = new JLabel("Nessa listagem são exibidos os pedidos agendados para os próximos 60 dias. Os pedidos agendados para hoje encontram-se na aba de pedidos atuais");
			lblNessaListagemSo.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return lblNessaListagemSo;
	}
}
