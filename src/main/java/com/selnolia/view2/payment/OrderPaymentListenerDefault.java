/*
 * Forwards payment operations and the TEF, change and scheduled flags to the order controller
 * taken from the Pdv singleton when the listener is created. Totals are read from the controller's
 * currently edited order on each call, so they follow edits made after this listener was built.
 */
package com.selnolia.view2.payment;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderPayment;

import java.util.List;

public class OrderPaymentListenerDefault implements OrderPaymentListener {

    private OrderController orderController = Pdv.getInstance().getOrderController();

    @Override
    public void removePayment(OrderPayment orderPayment) {
        orderController.removePayment(orderPayment);
    }

    @Override
    public void addPayment(OrderPayment orderPayment) {
        orderController.addPayment(orderPayment);
    }

    @Override
    public void clearPayments() {
        orderController.clearPayments();
    }

    @Override
    public List<OrderPayment> getPayments() {
        return orderController.getPayments();
    }

    @Override
    public int getTotal() {
        // Requires the controller to have an edited order at the time of the call.
        return orderController.getEditedOrder().getTotal();
    }

    @Override
    public int getTotalPayment() {
        return orderController.getEditedOrder().getTotalPayment();
    }

    @Override
    public boolean isTefPayment() {
        return orderController.isTefPayment();
    }

    @Override
    public boolean isChangePermited() {
        return orderController.isChangePermited();
    }

    @Override
    public boolean isScheduledOrder() {
        return orderController.isScheduledOrder();
    }
}
