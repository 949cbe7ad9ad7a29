/*
 * Forwards every payment operation to the table account controller taken from the Pdv singleton.
 * The total comes from the controller's amount to pay and the payment total from its amount paid.
 * The TEF and scheduled-order checks always report false here.
 */
package com.selnolia.view2.payment;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.tables.AccountController;

import java.util.List;

public class OrderPaymentListenerAccount implements OrderPaymentListener {

    /**
     * Looked up once when the listener is created, so this Pdv instance must already hold its
     * account controller. A controller set on Pdv later would not be seen.
     */
    private AccountController controller = Pdv.getInstance().getTableAccountController();

    @Override
    public void removePayment(OrderPayment orderPayment) {
        controller.removePayment(orderPayment);
    }

    @Override
    public void addPayment(OrderPayment orderPayment) {
        controller.addPayment(orderPayment);
    }

    @Override
    public List<OrderPayment> getPayments() {
        return controller.getPayments();
    }

    @Override
    public void clearPayments() {
        controller.clearPayments();
    }

    @Override
    public int getTotal() {
        return controller.getTotalToPay();
    }

    @Override
    public int getTotalPayment() {
        return controller.getTotalPayment();
    }

    @Override
    public boolean isTefPayment() {
        return false;
    }

    @Override
    public boolean isChangePermited() {
        return controller.isChangePermited();
    }

    @Override
    public boolean isScheduledOrder() {
        return false;
    }
}
