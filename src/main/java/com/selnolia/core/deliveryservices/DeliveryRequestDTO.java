/*
 * Carries a delivery request as two plain fields: the chosen payment and the logistic source that
 * should handle it.
 */
package com.selnolia.core.deliveryservices;

public class DeliveryRequestDTO {

    private DeliveryPaymentDTO payment;
    private LogisticSourceEnum logistic;

    public DeliveryPaymentDTO getPayment() {
        return payment;
    }

    public void setPayment(DeliveryPaymentDTO payment) {
        this.payment = payment;
    }

    public LogisticSourceEnum getLogistic() {
        return logistic;
    }

    public void setLogistic(LogisticSourceEnum logistic) {
        this.logistic = logistic;
    }
}
