/*
 * Shows the orders being paid for a table account and lets the operator adjust discount and
 * service tax, split the total among people, and pay. All figures come from the shared
 * table-account controller reached through Pdv.getInstance(). Each action that changes the
 * controller, such as a discount, a service-tax toggle or a per-order tax change reported by an
 * ItemsPanel, is followed by updateTotals, so the footer re-reads every value. Paying opens an
 * OrderPaymentPanel3 dialog and, if it is confirmed, sends payConfirm with the entered document;
 * on success a notification is shown and the main view returns to its list.
 */
package com.selnolia.view2.tables.checkout;

import com.selnolia.application.Pdv;
import com.selnolia.core.discount.Discount;
import com.selnolia.core.exception.WithoutPermitionException;
import com.selnolia.core.order.Order;
import com.selnolia.core.tables.AccountController;
import com.selnolia.core.user.AccessController;
import com.selnolia.core.user.UserFeatureEnum;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JODialogOptions;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JONotificationFull;
import com.selnolia.view2.components.JOTextAreaDialog;
import com.selnolia.view2.components.JOTextFieldNumber;
import com.selnolia.view2.loyalty.PromoCodeView;
import com.selnolia.view2.order.DiscountManualView;
import com.selnolia.view2.order.TotalPanel;
import com.selnolia.view2.payment.OrderPaymentListenerAccount;
import com.selnolia.view2.payment.OrderPaymentPanel3;
import com.selnolia.view2.tables.AccountBasicPanel;
import com.selnolia.view2.tables.TablesAccountsView;
import com.selnolia.view2.tables.items.ItemsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class AccountPaymentPanel extends AccountBasicPanel implements ItemsPanel.ShowOrderLogListener,
		ItemsPanel.ServiceTaxListener {
	private TotalPanel pnTotal;
	private JButton btPay;
	private JPanel pnPayment;
	private JPanel pnConfirm;
	/**
	 * Owning view; receives close, order-log and post-payment navigation requests.
	 */
	private TablesAccountsView mainView;
	private JScrollPane scOrders;
	private JPanel pnOrders;
	private JPanel pnPerson;
	private JLabel lblNmPessoas;
	private JOTextFieldNumber txNumberPersons;
	private JLabel lbTotalPerson;
	private TotalDiscountPanel pnDiscount;
	private TotalPanel pnTotalService;
	private TotalPanel pnSubTotal;

	public AccountPaymentPanel(TablesAccountsView mainView) {
		super("Pagamento");
		this.mainView = mainView;
		// Both adds must come before update(): the getters they call create pnOrders,
		// txNumberPersons and the total panels that update reaches through their fields.
		add(getScOrders(), BorderLayout.CENTER);
		add(getPnPayment(), BorderLayout.SOUTH);
		update();
		
		// The service line is shown only when table service tax is enabled in settings.
		getPnTotalServiceTax().setVisible(Pdv.getInstance().getSettingsController().isTableServicetax());
	}

	@Override
	public void close() {
		mainView.closePayment();
	}

	private void updatePersonValue() {
		// Splits the amount due evenly: a total of 150.00 over 3 persons shows 50.00, formatted as
		// currency. It reads the person field at each call, so edits take effect on the next key
		// release.
		double valuePerson = DoubleUtil.toDouble(Pdv.getInstance().getTableAccountController().getTotalToPay())
				/ txNumberPersons.getValueInt();
		getLbTotalPerson().setText(DoubleUtil.toCurrency(valuePerson));
	}
	
	/**
	 * Forwards the toggle to the controller, then re-reads every total.
	 */
	public void setServiceTaxEnabled(boolean b) {
		Pdv.getInstance().getTableAccountController().setServiceTaxEnabled(b);
		updateTotals();
	}

	public void update() {
		// Clears the order panels before building one ItemsPanel per order, each reporting log and
		// service-tax events back to this panel.
		pnOrders.removeAll();
		List<Order> ordersPay = Pdv.getInstance().getTableAccountController().getOrdersPay();
		for (Order order : ordersPay) {
			ItemsPanel itemsPanel = new ItemsPanel(order);
			itemsPanel.setOrderLogListener(this);
			itemsPanel.setServiceTaxListener(this);
			pnOrders.add(itemsPanel);
		}
		// Resets the split to one person per order, so 4 orders set the field to 4 and replace any
		// count typed before.
		txNumberPersons.setValue(ordersPay.size());
		updateTotals();
		// Refreshes the container after its children were replaced.
		pnOrders.updateUI();
		// Scroll to the most recent orders at the bottom
		getScOrders().getViewport().setViewPosition(new Point(0, 2000));

	}

	private void updateTotals() {
		AccountController accountController = Pdv.getInstance().getTableAccountController();
		// The per-person value is computed first and reads the total on its own; each remaining
		// line queries the controller again.
		updatePersonValue();
		pnDiscount.setValue(accountController.getTotalDiscount());
		// The subtotal removes the service tax from the amount due: 110.00 due with 10.00 of tax
		// shows 100.00.
		pnSubTotal.setValue(accountController.getTotalToPay() - accountController.getTotalServiceTaxToPay());
		pnTotal.setValue(accountController.getTotalToPay());
		pnTotalService.setValue(accountController.getTotalServiceTaxToPay());
	}

	@Override
	public void showOrderLog(Order order) {
		mainView.showOrderLog(order);

	}

	@Override
	public Order updateServiceTax(Order order, boolean withTax) {
		AccountController accountController = Pdv.getInstance().getTableAccountController();		
		// The controller returns the order with its tax changed; the totals are refreshed and that
		// order is handed back to the calling ItemsPanel.
		Order orderUpdated = accountController.updateServiceTax(order, withTax);
		updateTotals();
		
		return orderUpdated;
	}

	public void confirm() {
		boolean isConfirm = false;
		String document = null;
		OrderPaymentPanel3 orderPaymentPanel = new OrderPaymentPanel3(new OrderPaymentListenerAccount());
		// The result is read right after show returns, so this relies on the dialog blocking until
		// it closes; closing the window calls orderPaymentPanel.cancel before the result is read.
		JODialog.getInstance().show(orderPaymentPanel, new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				orderPaymentPanel.cancel();
			}
		});
		isConfirm = orderPaymentPanel.isConfirm();
		document = orderPaymentPanel.getDocument();

		if (isConfirm) {
			// Payment is sent with the document entered in the dialog, and the outcome arrives
			// through the listener callbacks rather than as a return value.
			Pdv.getInstance().getTableAccountController().payConfirm(document, new ActionClientListener<Boolean>() {
				@Override
				public void onSucess(String message, Boolean result) {
					// After the success notification, its callback returns the main view to the
					// list.
					new JONotificationFull().show(getRootPane(), "Pagamento realizado com sucesso!", 1000L,
							e -> mainView.showList());
				}

				@Override
				public void onExceptionToUser(String message, Exception e) {
					// Controller failures are shown with the exception's own message; no state is
					// reset here.
					JOMessageDialog.showMessage(e.getMessage());
				}

				@Override
				public void onFinish() {
				}
			});		

		}
	}

	public void discountEdit() {
		// isAllow signals refusal by throwing, so passing the check means no exception was raised;
		// without permission nothing else happens.
		AccessController access = Pdv.getInstance().getLoginController();
		try {
			access.isAllow(UserFeatureEnum.ORDER_DISCOUNT);
		} catch (WithoutPermitionException e1) {
			JOMessageDialog.showMessage(e1.getMessage());
			e1.printStackTrace();
			return;
		}
		List<Discount> discounts = Pdv.getInstance().getDiscountCache().getDiscounts();
		// Offers every cached discount; the id of the chosen entry decides the path below.
		JODialogOptions<Discount> list = new JODialogOptions<>("Selecione o desconto para aplicar", discounts);
		list.setRowHeight(44);
		list.showList();
		if (list.isConfirm()) {
			AccountController accountController = Pdv.getInstance().getTableAccountController();
			Discount d = list.getValue();

			// -1: manual discount, -2: promo code
			if (d.getId() == -1) {

				// When settings require a reason, a manual discount cannot be applied until the
				// text dialog is confirmed; the prompt asks for at least 10 characters, and 10 and
				// 128 are passed to show.
				boolean obsRequired = Pdv.getInstance().getSettingsController().isOrderDiscountObsRequired();

				if (obsRequired) {

					JOTextAreaDialog dialog = new JOTextAreaDialog();
					boolean confirmedObs = dialog
							.show("Informe o motivo do desconto do pedido (Mínimo 10 caracteres)", 10, 128);
					if (!confirmedObs) {

						// Returning here skips updateTotals, and the controller is left unchanged.
						JOMessageDialog.showMessage("A observação é obrigatória para o desconto manual");
						return;
					}

					// The manual view gets the amount before the current discount: 90.00 due with
					// 10.00 already discounted gives 100.00.
					DiscountManualView manual = new DiscountManualView(accountController.getTotalToPay()
							+ accountController.getTotalDiscount());
					JODialog.getInstance().show(manual);
					if (manual.isConfirm()) {

						// The reason typed in the text dialog is stored with the discount.
						Pdv.getInstance().getTableAccountController().setDiscount(d, manual.getValue(),
								dialog.getValue());
					}
				} else {

					DiscountManualView manual = new DiscountManualView(accountController.getTotalToPay()
							+ accountController.getTotalDiscount());
					JODialog.getInstance().show(manual);
					if (manual.isConfirm()) {

						Pdv.getInstance().getTableAccountController().setDiscount(d, manual.getValue(), null);
					}

				}

			} else if (d.getId() == -2) {

				// The promo view receives the same pre-discount amount as the manual view.
				PromoCodeView promocodeView = new PromoCodeView(accountController.getTotalToPay()
						+ accountController.getTotalDiscount());
				JODialog.getInstance().show(promocodeView);
				if (promocodeView.isConfirm()) {
					Pdv.getInstance().getTableAccountController().setPromocode(promocodeView.getValue());
				}

			} else {

				// Predefined discounts pass 0 as the manual value and no reason.
				Pdv.getInstance().getTableAccountController().setDiscount(d, 0, null);
			}

			// Runs after every branch, including those where the user cancelled the inner dialog.
			updateTotals();

		}
		
	}

	private JPanel getPnPayment() {
		if (pnPayment == null) {
			// Footer rows stack top to bottom: discount, subtotal, service, total, then the pay
			// row.
			pnPayment = new JPanel(new VerticalLayout());
			pnPayment.setBackground(Color.WHITE);
			pnPayment.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, OpColor.GREEN));
			pnPayment.add(getPnDiscount());
			pnPayment.add(getPnSubtotal());
			pnPayment.add(getPnTotalServiceTax());
			pnPayment.add(getPnTotal());
			pnPayment.add(getPnConfirm());

		}
		return pnPayment;
	}

	private JPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JPanel();
			pnConfirm.setBackground(Color.WHITE);
			pnConfirm.setLayout(new BorderLayout(0, 0));
			pnConfirm.add(getBtPay(), BorderLayout.EAST);
			pnConfirm.add(getPnPerson(), BorderLayout.CENTER);

		}

		return pnConfirm;
	}

	private JButton getBtPay() {
		if (btPay == null) {

			btPay = new JButton("Fazer Pagamento");

			btPay.setVerticalTextPosition(SwingConstants.CENTER);
			btPay.setHorizontalTextPosition(SwingConstants.RIGHT);
			btPay.setBackground(Color.GREEN.darker());

			btPay.setForeground(Color.DARK_GRAY);
			btPay.setPreferredSize(new Dimension(180, 40));
			btPay.addActionListener(e -> confirm());
		}
		return btPay;
	}

	private JPanel getPnOrders() {
		if (pnOrders == null) {
			pnOrders = new JPanel(new VerticalLayout());
			pnOrders.setOpaque(false);
		}
		return pnOrders;
	}

	private JScrollPane getScOrders() {
		if (scOrders == null) {
			scOrders = new JScrollPane();
			scOrders.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scOrders.setBorder(null);
			scOrders.setOpaque(false);
			scOrders.setViewportView(getPnOrders());
		}
		return scOrders;
	}

	private TotalPanel getPnSubtotal() {
		if (pnSubTotal == null) {
			pnSubTotal = new TotalPanel();
			pnSubTotal.setDescription("Subtotal produtos ");
		}
		return pnSubTotal;
	}

	private TotalPanel getPnTotal() {
		if (pnTotal == null) {
			pnTotal = new TotalPanel();
			pnTotal.setForeground(Color.WHITE);
			pnTotal.setDescription("Total a PAGAR ");
			pnTotal.setBackground(OpColor.BLUE);
		}
		return pnTotal;
	}

	private TotalPanel getPnTotalServiceTax() {
		if (pnTotalService == null) {
			pnTotalService = new TotalPanel();
			pnTotalService.setDescription("Serviço ");
			pnTotalService.setSymbol("(+) ");
		}
		return pnTotalService;
	}

	private TotalDiscountPanel getPnDiscount() {
		if (pnDiscount == null) {
			pnDiscount = new TotalDiscountPanel(this);
		}
		return pnDiscount;
	}

	private JPanel getPnPerson() {
		if (pnPerson == null) {
			pnPerson = new JPanel();
			pnPerson.setBackground(Color.WHITE);
			// JPanel's default layout is FlowLayout, so the cast holds for a panel created without
			// one.
			FlowLayout flowLayout = (FlowLayout) pnPerson.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setVgap(1);
			pnPerson.add(getLblNmPessoas());
			pnPerson.add(getTxNumberPersons());
			pnPerson.add(getLbTotalPerson());
		}
		return pnPerson;
	}

	private JLabel getLblNmPessoas() {
		if (lblNmPessoas == null) {
			lblNmPessoas = new JLabel("Núm. de Pessoas");

		}
		return lblNmPessoas;
	}

	private JOTextFieldNumber getTxNumberPersons() {
		if (txNumberPersons == null) {
			txNumberPersons = new JOTextFieldNumber();
			txNumberPersons.setPreferredSize(new Dimension(40, 35));
			// Integer-only input keeps the divisor in updatePersonValue a whole number of persons.
			txNumberPersons.setAcceptOnlyIntegers(true);
			txNumberPersons.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Recalculates the per-person share after each typed character.
					updatePersonValue();
				}
			});

		}
		return txNumberPersons;
	}

	private JLabel getLbTotalPerson() {
		if (lbTotalPerson == null) {
			lbTotalPerson = new JLabel("New label");

		}
		return lbTotalPerson;
	}

}
