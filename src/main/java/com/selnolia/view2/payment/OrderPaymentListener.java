/*
 * Contract a payment screen uses to add, remove, list and clear payments, and to read totals and
 * payment flags, whatever controller backs it.
 */
package com.selnolia.view2.payment;

import com.selnolia.core.order.OrderPayment;

import java.util.List;

public interface OrderPaymentListener {
    void removePayment(OrderPayment orderPayment);
    void addPayment(OrderPayment orderPayment);
    List<OrderPayment> getPayments();
    int getTotal();
    int getTotalPayment();
    void clearPayments();
    boolean isTefPayment();
    boolean isChangePermited();
    boolean isScheduledOrder();
}
