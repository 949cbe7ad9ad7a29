/*
 * Extends the base cart panel with a totals block: products, a delivery row, discount and the
 * order total. updateCart passes the order on to the base class and then fills the totals. The
 * delivery row's checkbox and fee field report changes through the cart listener, and the discount
 * panel's callbacks go to the same listener. isPopulating lets the delivery-type handler ignore
 * presses while updateTotals is writing values into the controls.
 */
package com.selnolia.view2.order;

import com.selnolia.core.discount.Discount;
import com.selnolia.core.loyalty.LoyaltyPromocode;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOCheckLabel;
import com.selnolia.view2.components.JOTextFieldNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CartPanel2 extends CartPanelBasic implements DiscountPanel.DiscountListener {

	private JPanel pnTotals;
	private JOTextFieldNumber txTotalFrete;
	private TotalPanel pnTotalProducts;
	private JPanel pnFrete;
	private JLabel lblNewLabel_1;
	private DiscountPanel pnDiscount;
	private TotalPanel pnTotal;
	/**
	 * True while updateTotals fills the controls. updateCart clears it again, which also covers
	 * the early return for a null order.
	 */
	private boolean isPopulating;
	private JOCheckLabel cbDeliveryType;
	private MouseAdapter mouseDeliveryTypeListener;

	public CartPanel2() {
		this(null);
	}

	/**
	 * The base class is built first; the totals block is then placed at the bottom.
	 */
	public CartPanel2(CartPanelBasic.CartPanelListener listener) {
		super(listener);

		add(getPnTotals(), BorderLayout.SOUTH);
		initEvents();
	}

	private void initEvents() {

		// Reports the current fee and delivery type to the listener on each press of the "Retirar
		// na loja" toggle, unless totals are being populated.
		mouseDeliveryTypeListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (isPopulating)
					return;
				getListener().cartUpdateDeliveryFee(DoubleUtil.toInt(txTotalFrete.getValue()), getDeliveryType());
			}

		};
		getCbDeliveryType().addMouseListener(mouseDeliveryTypeListener);

		// The type is always DELIVERY here, because the fee field is only visible when the order's
		// type is DELIVERY. The typed value is converted with DoubleUtil.toInt.
		getTxTotalFrete().addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				getListener().cartUpdateDeliveryFee(DoubleUtil.toInt(txTotalFrete.getValue()), OrderDeliveryTypeEnum.DELIVERY);

			}

		});
	}

	/**
	 * Always overwrites the fee field with the order's stored fee.
	 */
	@Override
	public void updateCart(Order order) {
		super.updateCart(order);
		updateTotals(order, true);
		isPopulating = false;
	}

	/**
	 * A checked toggle means take-away; unchecked means delivery.
	 */
	private OrderDeliveryTypeEnum getDeliveryType() {
		return cbDeliveryType.isChecked() ? OrderDeliveryTypeEnum.TAKE_AWAY : OrderDeliveryTypeEnum.DELIVERY;
	}

	private void setDeliveryType(OrderDeliveryTypeEnum type) {
		cbDeliveryType.setChecked(type.equals(OrderDeliveryTypeEnum.TAKE_AWAY));
	}

	/**
	 * A null order zeroes every total and the fee field. Passing false for updateTxDeliveryFee
	 * keeps whatever text is currently in the fee field. The discount panel gets total plus
	 * discount as its base, e.g. total 90 and discount 10 give 100.
	 */
	public void updateTotals(Order order, boolean updateTxDeliveryFee) {
		isPopulating = true;

		if (order == null) {
			pnTotalProducts.setValue(0);
			pnDiscount.setValue(null, 0, 0, null);
			pnTotal.setValue(0);
			txTotalFrete.setText(DoubleUtil.toString(0));
			return;
		}
		updatePnDeliveryFee(order, updateTxDeliveryFee);

		pnTotalProducts.setValue(order.getProductTotal());
		pnDiscount.setValue(order.getDiscountId(), order.getDiscount(), order.getTotal() + order.getDiscount(), order.getDiscountObservation());
		pnTotal.setValue(order.getTotal());
		isPopulating = false;
	}

	/**
	 * The delivery row shows when the order's source charges a fee; the fee field shows only for
	 * DELIVERY orders. For example, a fee-charging source with a TAKE_AWAY order shows the row
	 * with the toggle checked and the field hidden.
	 */
	private void updatePnDeliveryFee(Order order, boolean updateTxDeliveryFee) {
		boolean isDeliveryFee = order.getSourceId().isDeliveryFee();
		boolean showTxDeliveryFee = isDeliveryFee && order.getType().equals(OrderDeliveryTypeEnum.DELIVERY);

		setDeliveryType(order.getType());

		txTotalFrete.setVisible(showTxDeliveryFee);
		pnFrete.setVisible(isDeliveryFee);

		if (updateTxDeliveryFee) {
			txTotalFrete.setText(DoubleUtil.toString(order.getDeliveryFee()));
		}

	}

	/**
	 * Rows stack vertically with a 1-pixel gap, in the order products, delivery, discount, total.
	 */
	private JPanel getPnTotals() {
		if (pnTotals == null) {
			VerticalLayout vl_pnTotals = new VerticalLayout();
			vl_pnTotals.setVgap(1);
			pnTotals = new JPanel(vl_pnTotals);
			pnTotals.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			pnTotals.setOpaque(false);
			pnTotals.add(getPnTotalProducts());
			pnTotals.add(getPnFrete());
			pnTotals.add(getPnDiscount());
			pnTotals.add(getPnTotal());
		}
		return pnTotals;
	}

	private JPanel getPnTotalProducts() {
		if (pnTotalProducts == null) {
			pnTotalProducts = new TotalPanel();
			pnTotalProducts.setSymbol("(+) ");
			pnTotalProducts.setDescription("Produtos");
		}
		return pnTotalProducts;
	}

	private JPanel getPnFrete() {
		if (pnFrete == null) {
			pnFrete = new JPanel();
			pnFrete.setOpaque(false);
			pnFrete.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
			pnFrete.setPreferredSize(new Dimension(10, 30));
			pnFrete.setLayout(new BorderLayout(0, 0));
			pnFrete.add(getLblNewLabel_1(), BorderLayout.WEST);
			pnFrete.add(getCbDeliveryType(), BorderLayout.CENTER);
			pnFrete.add(getTxTotalFrete(), BorderLayout.EAST);
		}
		return pnFrete;
	}

	private JOCheckLabel getCbDeliveryType() {
		if (cbDeliveryType == null) {
			cbDeliveryType = new JOCheckLabel("Retirar na loja");
		}
		return cbDeliveryType;
	}

	private JLabel getLblNewLabel_1() {
		if (lblNewLabel_1 == null) {
			lblNewLabel_1 = new JLabel("Entrega");
			lblNewLabel_1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			lblNewLabel_1.setFont(getFont().deriveFont(Font.PLAIN, 14f));
		}
		return lblNewLabel_1;
	}

	private DiscountPanel getPnDiscount() {
		if (pnDiscount == null) {
			pnDiscount = new DiscountPanel(this);
		}
		return pnDiscount;
	}

	private JPanel getPnTotal() {
		if (pnTotal == null) {
			pnTotal = new TotalPanel();
			pnTotal.setDescription("Total Pedido");
			pnTotal.setBackground(OpColor.BLUE);
			pnTotal.setForeground(Color.WHITE);
		}
		return pnTotal;
	}

	private JOTextFieldNumber getTxTotalFrete() {
		if (txTotalFrete == null) {
			txTotalFrete = new JOTextFieldNumber();
			txTotalFrete.setPreferredSize(new Dimension(100, 1));
		}
		return txTotalFrete;
	}

	/**
	 * Discount choices from the discount panel are passed straight to the cart listener.
	 */
	@Override
	public void setDiscount(Discount discount, int value, String obsDiscount) {
		getListener().setDiscount(discount, value, obsDiscount);
	}

	/**
	 * A chosen promocode is likewise passed straight to the cart listener.
	 */
	@Override
	public void setPromocode(LoyaltyPromocode p) {
		getListener().setPromocode(p);
	}

}
