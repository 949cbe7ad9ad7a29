/*
 * Swing panel for splitting a table account's payment. Items chosen in the original order on the
 * left are moved, with a chosen quantity, into a separate split-payment order on the right. The
 * confirm button opens a payment dialog and sends that split order for payment. After each
 * transfer or service tax change, update reloads both lists from the AccountController. The
 * inTransfer flag, set once a transfer is attempted, makes closing ask the user first.
 */
package com.selnolia.view2.tables.checkoutsplit;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.AccountTransferException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.tables.AccountController;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JONotificationFull;
import com.selnolia.view2.payment.OrderPaymentListenerAccount;
import com.selnolia.view2.payment.OrderPaymentPanel3;
import com.selnolia.view2.tables.AccountBasicPanel;
import com.selnolia.view2.tables.TablesAccountsView;
import com.selnolia.view2.tables.items.ItemPanel;
import com.selnolia.view2.tables.items.ItemsPanel;
import com.selnolia.view2.tables.items.transfer.TransferQuantityPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AccountPaymentSplitPanel extends AccountBasicPanel implements ItemPanel.ItemEditListener, ItemsPanel.ServiceTaxListener {

	private ItemsPanel pnOrderOri;
	private TablesAccountsView mainView;
	private ItemsPanel pnOrderDest;
	private AccountController accountController;
	private JPanel pnConfirm;
	private JButton btConfirm;
	private JPanel pnSource;
	private JPanel pnDest;
	/**
	 * Nothing in this class sets this back to false; close reads it to decide whether to ask
	 * before leaving.
	 */
	private boolean inTransfer = false;

	public AccountPaymentSplitPanel(TablesAccountsView mainView) {
		super("Dividir Conta");
		this.mainView = mainView;
		this.accountController = Pdv.getInstance().getTableAccountController();
		initUI();
		// Must run after initUI, because update uses the item panels that initUI builds.
		update();
	}

	public void update() {
		pnOrderOri.update(accountController.getSelectOrder());
		// getPnDest builds pnDest without the items list, so the first update puts it in place.
		// Later calls add the same component again, which Swing handles by removing it from its
		// parent first, so it is never duplicated.
		this.pnDest.add(getPnOrderDest(), BorderLayout.CENTER);
		pnOrderDest.update(accountController.getOrderSplitPayment());
	}

	@Override
	public void close() {
		// Without an attempted transfer the detail view closes at once; otherwise it closes only
		// if the user answers yes.
		if (inTransfer) {
			if (JOMessageDialog.showMessageQuestion("Deseja fechar e cancelar a divisão de pagamento? ")) {
				mainView.closeDetail();
			}
		} else {
			mainView.closeDetail();
		}

	}

	@Override
	public boolean transferItem(OrderItem orderItem) {
		double quantity = orderItem.getQuantity();
		// Quantities of 1 or less move whole with no dialog. For an item with quantity 3 where the
		// user enters 2, 2 is passed to the controller.
		if (orderItem.getQuantity() > 1) {

			TransferQuantityPanel panel = new TransferQuantityPanel();
			panel.setItem(orderItem);
			JODialog.getInstance().show(panel);
			if (panel.isConfirm()) {
				quantity = panel.getValue();
			} else {
				// A cancelled dialog leaves inTransfer unchanged.
				return false;
			}
		}

		inTransfer = true;
		try {
			// On AccountTransferException the message is shown and no refresh is done.
			accountController.addPaymentSplitItem(orderItem, quantity);
		} catch (AccountTransferException e) {
			JOMessageDialog.showMessage(e.getMessage());
			e.printStackTrace();
			return false;
		}
		update();
		return true;
	}

	protected void confirm() {
		boolean isConfirm = false;
		String document = null;

		OrderPaymentPanel3 orderPaymentPanel = new OrderPaymentPanel3(new OrderPaymentListenerAccount());
		JODialog.getInstance().show(orderPaymentPanel, new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.out.println("OrderEditView.confirm().new WindowAdapter() {...}.windowClosing()");
				orderPaymentPanel.cancel();
			}
		});
		// These values are read straight after show returns, so they reflect what the user did in
		// the dialog. Closing the window calls cancel on the payment panel.
		isConfirm = orderPaymentPanel.isConfirm();
		document = orderPaymentPanel.getDocument();

		// Only a confirmed dialog reaches paySplitConfirm, which receives the document read from
		// the dialog. On success a notification is shown for 1000 ms, and its callback returns to
		// the list view. On failure the exception message is shown.
		if (isConfirm) {
			Pdv.getInstance().getTableAccountController().paySplitConfirm(document, new ActionClientListener<Boolean>() {
				@Override
				public void onSucess(String message, Boolean result) {
					new JONotificationFull().show(getRootPane(), "Pagamento realizado com sucesso!", 1000L, e->mainView.showList());
				}

				@Override
				public void onExceptionToUser(String message, Exception e) {
					JOMessageDialog.showMessage(e.getMessage());
				}

				@Override
				public void onFinish() {
				}
			});

		}

	}

	private void initUI() {
		setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
		add(getPnSource(), BorderLayout.WEST);
		add(getPnDest(), BorderLayout.CENTER);
		add(getPnConfirm(), BorderLayout.SOUTH);
	}

	private JPanel getPnSource() {
		if (pnSource == null) {
			pnSource = new JPanel(new BorderLayout());
			pnSource.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
			// Fixes only the width, at 250; the height comes from BorderLayout's WEST region,
			// which stretches it vertically.
			pnSource.setPreferredSize(new Dimension(250, 0));
			pnSource.add(createTitle("Conta Original"), BorderLayout.NORTH);
			pnSource.add(getPnOrderOri(), BorderLayout.CENTER);
		}
		return pnSource;
	}

	private JPanel getPnDest() {
		if (pnDest == null) {
			pnDest = new JPanel(new BorderLayout());
			pnDest.add(createTitle("Itens para pagamento"), BorderLayout.NORTH);
			pnDest.setPreferredSize(new Dimension(250, 0));
			pnDest.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.LIGHT_GRAY));
		}
		return pnDest;

	}

	private JLabel createTitle(String title) {
		JLabel lb = new JLabel(title);
		lb.setFont(lb.getFont().deriveFont(18.0f));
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
			// Only the source list gets transfer mode and the edit listener. The destination list
			// only reports service tax changes, through updateServiceTax.
			pnOrderOri.configureTransfer();
			pnOrderOri.setEditListener(this);
		}
		return pnOrderOri;
	}

	private ItemsPanel getPnOrderDest() {
		if (pnOrderDest == null) {
			pnOrderDest = new ItemsPanel();
			pnOrderDest.setScrollable(true);
			pnOrderDest.setServiceTaxListener(this);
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
		if (btConfirm == null) {
			btConfirm = new JButton("Confirmar Pagamento");
			btConfirm.setVerticalTextPosition(SwingConstants.CENTER);
			btConfirm.setHorizontalTextPosition(SwingConstants.RIGHT);
			btConfirm.setBackground(Color.GREEN.darker());
			btConfirm.setForeground(Color.DARK_GRAY);
			btConfirm.setPreferredSize(new Dimension(180, 40));
			btConfirm.addActionListener(e -> confirm());
		}
		return btConfirm;
	}

	@Override
	public boolean removeItem(OrderItem item) {
		// Returns false for every item, so this panel performs no removals.
		return false;
	}

	@Override
	public boolean updateItem(OrderItem item) {
		// Returns false for every item, so this panel performs no edits.
		return false;
	}

	@Override
	public Order updateServiceTax(Order order, boolean withTax) {
		AccountController accountController = Pdv.getInstance().getTableAccountController();
		Order orderUpdated = accountController.updateServiceTax(order, withTax);
		update();
		return orderUpdated;
	}

}
