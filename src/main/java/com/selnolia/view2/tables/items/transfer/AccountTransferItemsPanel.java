/*
 * Swing panel for moving order items from a source account to a destination account held by the
 * table account controller. The constructor gets the controller, lays out the source list on the
 * west, the destination area in the center and the confirm button at the bottom, then fills them
 * through update. The source ItemsPanel reports items to this panel's transferItem through the
 * ItemEditListener interface; each transfer goes to the controller and then both lists are
 * refreshed. The confirm button sends transferConfirm and returns to the list view on success. The
 * inTransfer flag makes close ask before throwing away a transfer already started.
 */
package com.selnolia.view2.tables.items.transfer;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.AccountTransferException;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.tables.AccountController;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JODialog;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class AccountTransferItemsPanel extends AccountBasicPanel implements ItemPanel.ItemEditListener{
    private ItemsPanel pnOrderOri;
	private TablesAccountsView mainView;
	private ItemsPanel pnOrderDest;
	private AccountController accountController;
	private JPanel pnConfirm;
	private JButton btTransf;
	private JPanel pnSource;
	private JPanel pnDest;

	/**
	 * Set to true as soon as a transfer reaches the controller, even if that call then throws;
	 * nothing in this class sets it back to false.
	 */
	private boolean inTransfer = false;

    public AccountTransferItemsPanel(final TablesAccountsView mainView) {

        super("Transferência de Itens");
    	
    	this.mainView = mainView;
        
		accountController = Pdv.getInstance().getTableAccountController();
		
        initUI();

        // Must run after initUI, because update uses the pnDest field directly and it is only
        // created through getPnDest.
        update();
    }
    
    public void update() {
    	
    	getPnOrderOri().update(accountController.getOrderTransfOri());
    	
    	// Without a destination account, a gray prompt label fills the center of pnDest instead of
    	// an item list.
    	if(accountController.getOrderTransfDest() != null){
    		pnDest.add(getPnOrderDest(),BorderLayout.CENTER);
    		getPnOrderDest().update(accountController.getOrderTransfDest());
    	}else{
        	JLabel lb =  createTitle("<html><center>Selecione na lista a comanda ou a mesa de destino</center></html>");
        	lb.setOpaque(false);
    		lb.setVerticalAlignment(SwingConstants.CENTER);
    		lb.setForeground(Color.DARK_GRAY);
        	pnDest.add(lb,BorderLayout.CENTER);

    	}
        
    }

	@Override
	public void close(){
		if(inTransfer){
	    	if (JOMessageDialog.showMessageQuestion("Deseja fechar e cancelar a transferência atual? ")) {
	    		mainView.closeTransfer();
			}
		}else{
			mainView.closeTransfer();			
		}

	}

	/**
	 * Quantities above 1 open a dialog; a cancelled dialog aborts the transfer and returns false.
	 */
	@Override
	public boolean transferItem(OrderItem orderItem) {
        // Defaults to the item's full quantity. Only quantities above 1 open the dialog, so a
        // quantity of 3 can become 2 if the user picks 2, while a quantity of 1 or 0.5 moves whole
        // without asking.
        double quantity = orderItem.getQuantity();
        
    	if(orderItem.getQuantity() > 1 ){
    		TransferQuantityPanel panel = new TransferQuantityPanel();
    		panel.setItem(orderItem);

    	    JODialog.getInstance().show(panel);
    	    
    	    if (panel.isConfirm()) {
				quantity = panel.getValue();
			} else {
				return false;
			}
    	}
    		
    	// Raised before the controller call, so close will also ask for confirmation after a
    	// failed attempt.
    	inTransfer = true;
    	
    	try {
			accountController.transferItem(orderItem, quantity);
		} catch (AccountTransferException e) {
			JOMessageDialog.showMessage(e.getMessage());
			e.printStackTrace();
			return false;
		}
    	
   		update();
		
		return true;
	}
	
	protected void confirm() {

		// Confirmation goes through the controller, with the button passed to the listener. Errors
		// are shown only as a message dialog, and the panel stays open.
		Pdv.getInstance().getTableAccountController().transferConfirm(new ActionClientListener<Boolean>(getBtConfirm()) {
			@Override
			public void onSucess(String message, Boolean result) {
		    	// The notification stays for 1000 ms, and its callback then switches the main view
		    	// back to the account list.
		    	new JONotificationFull().show(getRootPane(),"Transfêrencia realizado com sucesso!",1000L,(e)->{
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

    private void initUI() {
    	setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
    	add(getPnSource(),BorderLayout.WEST);
    	add(getPnDest(),BorderLayout.CENTER);
    	add(getPnConfirm(),BorderLayout.SOUTH);
    }


	private JPanel getPnSource() {
		if (pnSource == null) {
			pnSource = new JPanel(new BorderLayout());
			pnSource.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
			// Only the 250 width matters here, since the WEST region of a BorderLayout stretches
			// the height.
			pnSource.setPreferredSize(new Dimension(250, 0));
			pnSource.add(createTitle("Conta Origem"),BorderLayout.NORTH);
			pnSource.add(getPnOrderOri(),BorderLayout.CENTER);
		}
		return pnSource;
	}

	private JPanel getPnDest() {
		if (pnDest == null) {
			pnDest = new JPanel(new BorderLayout());
			pnDest.add(createTitle("Conta Destino"),BorderLayout.NORTH);
			pnDest.setPreferredSize(new Dimension(250, 0));
			pnDest.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.LIGHT_GRAY));
		}
		return pnDest;
	}
	
	private JLabel createTitle(String title){
		
		JLabel lb = new JLabel(title);
		lb.setFont(lb.getFont().deriveFont(18f));

		lb.setBackground(OpColor.GREEN);
		lb.setForeground(Color.WHITE);

		lb.setOpaque(true);
		lb.setHorizontalAlignment(SwingConstants.CENTER);
		
		return lb;
	}

	private ItemsPanel getPnOrderOri() {
		if (pnOrderOri == null) {
			pnOrderOri = new ItemsPanel();
			pnOrderOri.setScrollable(true);
			// Only the source list is set up for transfer and reports its items to this panel.
			pnOrderOri.configureTransfer();		
			pnOrderOri.setEditListener(this);
			
		}
		return pnOrderOri;
	}
	
	private ItemsPanel getPnOrderDest(){
		
		if (pnOrderDest == null) {
			// Unlike the source list, it gets no transfer setup and no edit listener.
			pnOrderDest = new ItemsPanel();
			pnOrderDest.setScrollable(true);
		}
		return pnOrderDest;
	}
	
    private JPanel getPnConfirm() {
        if (pnConfirm == null) {
            pnConfirm = new JPanel();
            pnConfirm.setBackground(Color.WHITE);
            pnConfirm.setLayout(new BorderLayout(0, 0));
            pnConfirm.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
            pnConfirm.add(getBtConfirm(), BorderLayout.EAST);
        }
        return pnConfirm;
    }

    private JButton getBtConfirm() {
        if (btTransf == null) {
            btTransf = new JButton("Confirmar Transferência");
            btTransf.setVerticalTextPosition(SwingConstants.CENTER);
            btTransf.setHorizontalTextPosition(SwingConstants.RIGHT);
            btTransf.setBackground(Color.GREEN.darker());
            btTransf.setForeground(Color.DARK_GRAY);
            btTransf.setPreferredSize(new Dimension(180, 40));
            btTransf.addActionListener(e -> confirm());
        }
        return btTransf;
    }

	@Override
	public boolean removeItem(OrderItem item) {
		return false;
	}
	
	@Override
	public boolean updateItem(OrderItem item) {
		return false;
	}

}
