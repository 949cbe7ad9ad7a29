/*
 * Summary strip for the order list that, on each update, empties its four content panels and
 * refills them from the OrderController's figures: order count per source, totals per payment
 * method, delivery count per fee, and the shift total with its average ticket. The constructor
 * builds every panel through the lazy getters, and update depends on that because it uses the
 * fields directly. The payment list and the shift line appear only when the logged-in user is
 * allowed ORDER_LIST_RESUME.
 */
package com.selnolia.view2.orderlist;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.WithoutPermitionException;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.user.AccessController;
import com.selnolia.core.user.UserFeatureEnum;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.basic.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class OrderResumePanel extends JPanel {
	private JPanel pnOrderTypesSum;
	private JPanel pnOrderPayments;
	private JPanel pnDelivery;
	private JPanel pnInfos;
	private JPanel pnInfosWorkshift;
	private JPanel pnCenter;
	private JScrollPane scPayments;
	
	public OrderResumePanel() {
		this.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
		setLayout(new BorderLayout(0, 0));
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(10, 150));
		add(getPnOrderTypesSum(), BorderLayout.NORTH);
		add(getPnCenter(), BorderLayout.CENTER);
	}
	public void update() {
		pnOrderTypesSum.removeAll();
		pnOrderPayments.removeAll();
		pnDelivery.removeAll();
		pnInfosWorkshift.removeAll();
		OrderController controller = Pdv.getInstance().getOrderController();
		Map<OrderSourceEnum, Integer> mapSources =  controller.getMapOrderBySources();
		Map<String, Integer> mapPayments = controller.getMapOrderByPayments();
		Map<Integer,Integer> mapDeliveryFee = controller.getMapOrderByDeliveryFee();
		JLabel lbLast = null;
		Entry<OrderSourceEnum, Integer> lastSourceEntry = null;
		// Each source gets a label with its icon and count followed by " +"; e.g. counts 3 and 2
		// give "3 +" and "2 +", and the step after the loop turns the last one into "2" before the
		// " = " total label.
		for (Entry<OrderSourceEnum, Integer> sourceEntry : mapSources.entrySet()) {
			lastSourceEntry = sourceEntry;
			lbLast = new JLabel(sourceEntry.getValue()+ " +");
			lbLast.setIcon(OpImage.getInstance().getImageByOrderSource(sourceEntry.getKey()));
			pnOrderTypesSum.add(lbLast);
		}
		
		// the last source label has no trailing "+"
		if(lastSourceEntry != null) {
			// lbLast still points at the last source label here because it is only reused further
			// down.
			lbLast.setText(""+lastSourceEntry.getValue());
		}
		
		// This total is the controller's count of orders without cancellations, not the sum of the
		// source counts above.
		JLabel lbTotal = new JLabel(" = " + controller .getOrdersWithoutCancelsNumber() + " pedidos(Total entregas = "+ DoubleUtil.toCurrency(controller.getDeliveryTotal()) + " )" );
		lbTotal.setMinimumSize(new Dimension(10,28));
		
		pnOrderTypesSum.add(lbTotal);

		int totalPayments = 0;
		Entry<String, Integer> lastpaymentEntry = null;
		for (Entry<String, Integer> paymentEntry : mapPayments.entrySet()) {
			lastpaymentEntry = paymentEntry;
			totalPayments +=paymentEntry.getValue();
			lbLast = new JLabel(paymentEntry.getKey() + ": " + DoubleUtil.toCurrency(paymentEntry.getValue()));
			lbLast.setHorizontalAlignment(SwingConstants.LEFT);			
			pnOrderPayments.add(lbLast);
		}
		
		AccessController accessController= 	Pdv.getInstance().getLoginController();
		boolean resumeIS= false;
		
		try {
			// If isAllow throws WithoutPermitionException it is ignored and resumeIS stays false,
			// which hides the payment list and skips the shift line.
			resumeIS = accessController.isAllow(UserFeatureEnum.ORDER_LIST_RESUME);
		} catch (WithoutPermitionException e) {

		}
		pnOrderPayments.setVisible(resumeIS);
		
		pnDelivery.add(new JLabel("Entregas: "));
		// Fee keys are listed in ascending order, e.g. keys 500 and 300 put the 300 entry first;
		// each label reads count x formatted fee.
		List<Integer> keys= mapDeliveryFee.keySet().stream().sorted((o1, o2) -> (o1-o2)).collect(Collectors.toList());
		for (Integer entry : keys) {
			lbLast = new JLabel(mapDeliveryFee.get(entry)+" x "+DoubleUtil.toCurrency(entry)+ " | ");
			pnDelivery.add(lbLast);
		}
		if(resumeIS) {
			int totalWorkshift = controller.getTotalWorkshift();
			int count = controller.getOrdersWithoutCancelsNumber();
			// With no orders the divisor becomes 1, so the average equals the total instead of
			// dividing by zero. The division is integer, e.g. 1000 over 3 orders gives 333.
			int countOrders = count > 0 ? count: 1;
			JLabel lbWorkshift = new JLabel(" Total do turno: " + DoubleUtil.toCurrency(totalWorkshift) + " Ticket M\u00e9dio: "+ DoubleUtil.toCurrency(totalWorkshift/countOrders));		
			pnInfosWorkshift.add(lbWorkshift);
		}
	}
	
	private JPanel getPnOrderTypesSum() {
		if (pnOrderTypesSum == null) {
			pnOrderTypesSum = new JPanel(new FlowLayout(FlowLayout.CENTER));
			pnOrderTypesSum.setOpaque(false);
		}
		return pnOrderTypesSum;
	}
	private JScrollPane getScPayments() {
		if (scPayments == null) {
			scPayments = new JScrollPane();
			scPayments.setPreferredSize(new Dimension(230, 10));
			scPayments.setBorder(BorderFactory.createEmptyBorder());
			scPayments.setOpaque(false);
			scPayments.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scPayments.getViewport().add(getPnOrderPayments());
			 scPayments.getViewport().setOpaque(false);
		}
		return scPayments;
	}
	private JPanel getPnOrderPayments() {
		if (pnOrderPayments == null) {
			pnOrderPayments = new JPanel(new VerticalLayout(2));
			pnOrderPayments.setOpaque(false);
		}
		return pnOrderPayments;
	}
	private JPanel getPnInfosWorkshift() {
		if (pnInfosWorkshift == null) {
			pnInfosWorkshift = new JPanel(new FlowLayout(FlowLayout.LEFT));
			pnInfosWorkshift.setOpaque(false);
		}
		return pnInfosWorkshift;
	}
	private JPanel getPnDelivery() {
		if (pnDelivery == null) {
			pnDelivery = new JPanel(new FlowLayout(FlowLayout.LEFT));
			pnDelivery.setOpaque(false);
		}
		return pnDelivery;
	}
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel(new BorderLayout());
			pnCenter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
			pnCenter.setOpaque(false);
			pnCenter.add(getPnInfos(), BorderLayout.CENTER);
			pnCenter.add(getScPayments(), BorderLayout.EAST);
		}
		return pnCenter;
	}
	private JPanel getPnInfos() {
		if (pnInfos == null) {
			pnInfos = new JPanel(new VerticalLayout());
			pnInfos.setOpaque(false);
			pnInfos.add(getPnDelivery());
			pnInfos.add(getPnInfosWorkshift());
		}
		return pnInfos;
	}
}
