/*
 * Displays one order as a header with the table/account label and an optional log button, then a
 * vertical list of ItemPanel rows, then three totals: products, service tax and overall.
 * update(Order) rebuilds the rows and totals from the order and passes each row the current edit
 * listener and the edit or transfer mode, so those must be set before update runs to affect the
 * rows. The service-tax row can toggle the tax through ServiceTaxListener after a permission
 * check; the held order is replaced with the one the listener returns and the totals are
 * refreshed.
 */
package com.selnolia.view2.tables.items;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.WithoutPermitionException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.user.AccessController;
import com.selnolia.core.user.UserFeatureEnum;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.order.TotalPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class ItemsPanel extends JPanel {
	protected JPanel pnItems;
	protected TotalPanel pnTotal;
	/**
	 * The edit listener, mode flags and order are read when rows are built. The constructor
	 * already builds rows, so values set afterwards reach rows only on the next update call.
	 */
	private ItemPanel.ItemEditListener listener;
	private ShowOrderLogListener orderLogListener;
	private boolean transferConfig = false;
	private boolean editConfig = false;
	private JPanel pnNorth;
	private JLabel lbTable;
	private JLabel lbAccount;
	private JScrollPane scItems;
	private JOButtonHover btShowLog;
	private Order order;
	private String title;
	private JPanel pnSouth;
	private TotalServicePanel pnTotalService;
	private ServiceTaxListener listenerTax;
	private TotalPanel pnTotalItems;

	/**Listener responsible get log order.*/
	public interface ShowOrderLogListener {
		void showOrderLog(Order order);
	}
	public interface ServiceTaxListener {
		Order updateServiceTax(Order order, boolean tax);
	}
	/**
	 * initUI must come first because update works on pnItems directly and expects the totals
	 * panels to exist.
	 */
	public ItemsPanel(Order order) {
		initUI();
		update(order);
	}
	public ItemsPanel() {
		this(null);
	}
	/**
	 * Sets only the overall total. The next update or tax change sets it again from the order.
	 */
	public void setTotal(int total) {
		getPnTotal().setValue(total);
	}
	public void setEditListener(ItemPanel.ItemEditListener listener) {
		this.listener = listener;
	}
	public void setServiceTaxListener(ServiceTaxListener listener) {
		this.listenerTax = listener;
		getPnTotalService().setEditableTax(listener!=null);
	}
	public void setOrderLogListener(ShowOrderLogListener listener) {
		this.orderLogListener = listener;
		getBtShowLog().setVisible(listener!=null);
	}
	/**
	 * The two modes exclude each other, so each row shows at most one of the minus and transfer
	 * buttons.
	 */
	public void configureTransfer() {
		this.transferConfig = true;
		this.editConfig = false;
	}
	public void configureEdit() {
		this.editConfig = true;
		this.transferConfig = false;
	}
	public void update(Order order){
		// Rows are cleared before the null check, so update(null) empties the list but keeps the
		// header label, totals and held order from the previous call.
		this.pnItems.removeAll();
		if(order==null){
			return;
		}
		this.order = order;
		// Builds the header from whichever parts exist. The table name and account name are joined
		// by ' - ' only when both are present, then the customer name follows in '( … )', then a
		// source tag. For example, table 5, account 2 and customer C give '5 - 2( C )'.
		String textAccount = "";
		if(order.getTable()!=null){
			textAccount = order.getTable().getName();
		}
		if(order.getAccount()!=null){
			if(!textAccount.isEmpty()){
				textAccount += " - ";
			}
			textAccount += order.getAccount().getName();
		}
		if(StringsUtil.isValid(order.getAccountCustomerName())) {
			textAccount += "( "+order.getAccountCustomerName()+" )";
		}
		if(order.getSourceId()==OrderSourceEnum.GOOMER_FAST) {
			textAccount += " [ Goomer ]";
		}
		getLbAccount().setText(textAccount);
		order.getItems().forEach(item->{
			ItemPanel itemPanel = new ItemPanel(item);
			itemPanel.setEditListener(listener);
			itemPanel.setVisibleEdit(editConfig);
			itemPanel.setVisibleTransfer(transferConfig);
			pnItems.add(itemPanel);
		});
		pnItems.updateUI();
		updatePnTotals(order);
	}

	private void updatePnTotals(Order order) {
		pnTotalItems.setValue(order.getProductTotal());
		pnTotalService.setValue(order.getTotalService());
		pnTotal.setValue(order.getTotal());
	}

	private void initUI() {
		setLayout(new BorderLayout(0, 0));
		add(getPnItems(), BorderLayout.CENTER);
		add(getPnSouth(), BorderLayout.SOUTH);
		add(getPnNorth(), BorderLayout.NORTH);
	}
	/**
	 * BorderLayout keeps one component per region, so each call replaces the centre. Adding
	 * pnItems directly also takes it out of the scroll pane's viewport, since a Swing component
	 * has a single parent.
	 */
	public void setScrollable(boolean b){
		if(b){
			this.add(getScItems(), BorderLayout.CENTER);
		}else{
			this.add(getPnItems(), BorderLayout.CENTER);
		}
	}
	private JPanel getPnSouth() {
		if (pnSouth == null) {
			pnSouth = new JPanel();
			VerticalLayout v = new VerticalLayout();
			v.setHgap(0);
			v.setVgap(0);
			pnSouth.setLayout(v);
			pnSouth.setOpaque(false);
			pnSouth.add(getPnTotalItems());
			pnSouth.add(getPnTotalService());
			pnSouth.add(getPnTotal());
		}
		return pnSouth;
	}
	private TotalServicePanel getPnTotalService() {
		if (pnTotalService == null) {
			pnTotalService = new TotalServicePanel();
			pnTotalService.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 1));
			pnTotalService.setDescription("Taxa Servi\u00e7o");
			pnTotalService.setPreferredSize(new Dimension(1, 20));
			pnTotalService.setBackground(Color.WHITE);
			pnTotalService.getCkServiceTax().addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// the tax is not editable without a listener
					if(listenerTax==null){
						return;
					}
					AccessController accessController = Pdv.getInstance().getLoginController();
					// If permission is denied, consumeEvent is called on the check label, the
					// message is shown and the handler stops, so neither the order nor the totals
					// change.
					try {
						accessController.isAllow(UserFeatureEnum.ORDER_DISCOUNT,"Seu login n\u00e3o tem permiss\u00e3o para remover ou adicionar taxa de servi\u00e7o");
					} catch (WithoutPermitionException e1) {
						pnTotalService.getCkServiceTax().consumeEvent();
						JOMessageDialog.showMessage(e1.getMessage());
						e1.printStackTrace();
						return;
					}
					// The listener gets the check state at the moment of the press and returns the
					// order to keep. That order replaces the held one, so later log requests and
					// tax changes use it.
					order = listenerTax.updateServiceTax(order,pnTotalService.getCkServiceTax().isChecked());
					updatePnTotals(order);
				}
			});
		}
		return pnTotalService;
	}
	private TotalPanel getPnTotal() {
		if (pnTotal == null) {
			pnTotal = new TotalPanel();
			pnTotal.setDescription(" Total");
			pnTotal.setPreferredSize(new Dimension(1, 20));
			pnTotal.setBackground(Color.WHITE);
		}
		return pnTotal;
	}
	private TotalPanel getPnTotalItems() {
		if (pnTotalItems == null) {
			pnTotalItems = new TotalPanel();
			pnTotalItems.setDescription(" Total produtos");
			pnTotalItems.setPreferredSize(new Dimension(1, 20));
			pnTotalItems.setBackground(Color.WHITE);
		}
		return pnTotalItems;
	}
	private JScrollPane getScItems() {
		if (scItems == null) {
			scItems = new JScrollPane();
			scItems.setViewportView(getPnItems());
			scItems.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scItems.setBackground(Color.WHITE);
			scItems.setBorder(null);
		}
		return scItems;
	}
	private JPanel getPnItems() {
		if (pnItems == null) {
			VerticalLayout v = new VerticalLayout();
			v.setVgap(1);
			v.setHgap(1);
			pnItems = new JPanel(v);
			pnItems.setBackground(Color.WHITE);
		}
		return pnItems;
	}
	private JPanel getPnNorth() {
		if (pnNorth == null) {
			pnNorth = new JPanel(new BorderLayout());
			pnNorth.setBackground(OpColor.GREEN);
			pnNorth.add(getLbAccount(), BorderLayout.CENTER);
			pnNorth.add(getBtShowLog(), BorderLayout.EAST);
		}
		return pnNorth;
	}
	private JOButtonHover getBtShowLog() {
		if (btShowLog == null) {
			btShowLog = new JOButtonHover("");
			btShowLog.setPreferredSize(new Dimension(32, 32));
			btShowLog.setIcon(OpImage.getInstance().getImageResource("/images/search-20.png"));
			// Hidden until setOrderLogListener gets a non-null listener. The press handler also
			// checks for null and sends the order last passed to update or returned by the tax
			// listener.
			btShowLog.setVisible(false);
			btShowLog.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if(orderLogListener!=null){
						orderLogListener.showOrderLog(order);
					}
				}
			});
		}
		return btShowLog;
	}
	private JLabel getLbAccount() {
		if (lbAccount == null) {
			lbAccount = new JLabel("001");
			lbAccount.setForeground(Color.WHITE);
			lbAccount.setHorizontalAlignment(SwingConstants.CENTER);
			lbAccount.setVerticalAlignment(SwingConstants.CENTER);
			lbAccount.setFont(lbAccount.getFont().deriveFont(18f));
		}
		return lbAccount;
	}
}
