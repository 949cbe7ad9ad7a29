/*
 * Shows the selected table order as an editable item list where items can be removed, then sends
 * the removals to the tables order controller when the user confirms. The panel registers itself
 * as the list's edit listener, so each removal or edit in the list calls back into removeItem or
 * updateItem. Those methods forward the change to Pdv's tables order controller and then refresh
 * the view. The inRemoveItem flag records that a removal happened, which makes close ask before
 * discarding pending changes.
 */
package com.selnolia.view2.tables.items.remove;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderItem;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JONotificationFull;
import com.selnolia.view2.tables.AccountBasicPanel;
import com.selnolia.view2.tables.TablesAccountsView;
import com.selnolia.view2.tables.items.ItemPanel;
import com.selnolia.view2.tables.items.ItemsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class AccountRemoveItemsPanel extends AccountBasicPanel implements ItemPanel.ItemEditListener{
    private JScrollPane scOrders;
    private TablesAccountsView mainView;
    private ItemsPanel pnItems;
	private JPanel pnConfirm;
	private JButton btConfirm;

	/**
	 * Set by the first removeItem call and not reset anywhere in this class; while true, close
	 * asks for confirmation before leaving.
	 */
	private boolean inRemoveItem = false;



    public AccountRemoveItemsPanel(final TablesAccountsView mainView) {

        super("Remoção de Itens");

        this.mainView = mainView;

        initUI();

        // Registered after initUI, so the lazily built items panel already sits inside the scroll
        // pane; the following update then fills it.
        getPnItems().setEditListener(this);
        
        update();

    }

    public void update() {
        // Reloads the list from the table account controller's selected order, which is a
        // different controller from the tables order controller that removeItem and updateItem
        // change.
        getPnItems().update(Pdv.getInstance().getTableAccountController().getSelectOrder());
    }

    @Override
	public void close() {
		if(inRemoveItem){
	    	if (JOMessageDialog.showMessageQuestion("Deseja cancelar a remoção dos itens? ")) {
	    		mainView.closePreview();
			}
		}else{
			mainView.closePreview();			
		}
	}

	@Override
	public boolean removeItem(OrderItem item) {
		// Marks the removal, forwards it, reloads the whole list and returns true.
		inRemoveItem = true;
		
		Pdv.getInstance().getOrderControllerTables().removeItem(item);
		update();
		return true;
	}
	
	@Override
	public boolean updateItem(OrderItem item) {
		Pdv.getInstance().getOrderControllerTables().updateItem(item);
		// Only the total is refreshed here, taken from the edited order, and false is returned;
		// removeItem rebuilds the whole list instead.
		getPnItems().setTotal(Pdv.getInstance().getOrderControllerTables().getEditedOrder().getTotal());
		return false;
	}

    private void initUI() {
        add(getScOrders(), BorderLayout.CENTER);
        add(getPnConfirm(), BorderLayout.SOUTH);
    }

    private JScrollPane getScOrders() {
        if (scOrders == null) {
            scOrders = new JScrollPane();
            scOrders.setHorizontalScrollBarPolicy(
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scOrders.setBorder(null);
            scOrders.setOpaque(false);
            // The items panel becomes the viewport's view, and with the horizontal bar disabled
            // the list scrolls only vertically.
            scOrders.getViewport().add(getPnItems());
        }
        return scOrders;
    }
    
	private ItemsPanel getPnItems() {
		if (pnItems == null) {
			pnItems = new ItemsPanel();
			pnItems.configureEdit();
			pnItems.setOpaque(false);
		}
		return pnItems;
	}
	

	   private JPanel getPnConfirm() {
	        if (pnConfirm == null) {
	            pnConfirm = new JPanel();
	            pnConfirm.setBackground(Color.WHITE);
	            pnConfirm.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, OpColor.GREEN));
	            pnConfirm.setLayout(new BorderLayout(0, 0));
	            pnConfirm.add(getBtConfirm(), BorderLayout.EAST);
	        }
	        return pnConfirm;
	    }

	    private JButton getBtConfirm() {
	        if (btConfirm == null) {
	            btConfirm = new JButton("Confirmar");
	            btConfirm.setVerticalTextPosition(SwingConstants.CENTER);
	            btConfirm.setHorizontalTextPosition(SwingConstants.RIGHT);
	            btConfirm.setBackground(Color.GREEN.darker());
	            pnConfirm.setPreferredSize(new Dimension(180, 40));
	            btConfirm.setForeground(Color.DARK_GRAY);
	            btConfirm.addActionListener(e -> confirm());
	        }
	        return btConfirm;
	    }
	

	protected void confirm() {
		// The confirm button is passed to the ActionClientListener. On success the server's
		// message is shown for 1000 ms, and its callback then returns the main view to the list.
		// Errors show only the exception's message, and onFinish does nothing.
		Pdv.getInstance().getOrderControllerTables().confirmRemoveItems(new ActionClientListener<Order>(getBtConfirm()) {
			@Override
			public void onSucess(String message, Order result) {
				new JONotificationFull().show(getRootPane(), message, 1000L, e -> {
					mainView.showList();
				});
			}

			@Override
			public void onFinish() {

			}
			
			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(e.getMessage());
			}
        });
		
	}

	@Override
	public boolean transferItem(OrderItem item) {
		return false;
	}
}
