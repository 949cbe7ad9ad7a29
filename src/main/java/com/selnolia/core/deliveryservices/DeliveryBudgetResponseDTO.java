/*
 * Holds a delivery budget answer: status flag, message, amounts, delivery time bounds, distance
 * and offered payment methods. Amounts are stored as doubles but their getters return them scaled
 * to hundredths as ints. toString renders the object as JSON through Gson.
 */
package com.selnolia.core.deliveryservices;

import com.google.gson.Gson;

import java.util.List;

public class DeliveryBudgetResponseDTO {

    private boolean status;
	private String message;
    private double grossValue;
    private double discount;
    private double netValue;
    private int deliveryTimeMax;
    private int deliveryTimeMin;
    private int distance;
    private List<DeliveryPaymentDTO> paymentMethods;

    /**
     * Multiplies by 100 and truncates toward zero with the int cast rather than rounding, so
     * 12.345 gives 1234 and 0.29 gives 28, because 0.29*100 is 28.999999999999996 as a double.
     */
    public int getGrossValue() { return (int) (grossValue * 100); }

    public void setGrossValue(double grossValue) {this.grossValue = grossValue; }

	public int getDiscount() { return (int) (discount*100); }

    public void setDiscount(double discount) { this.discount = discount; }

    /**
     * Same hundredths truncation as getGrossValue and getDiscount.
     */
    public int getNetValue() {
    	return (int) (this.netValue*100);
	}

    public void setNetValue(double netValue) {
        this.netValue = netValue;
    }

    public int getDeliveryTimeMax() { return deliveryTimeMax; }

    public void setDeliveryTimeMax(int deliveryTimeMax) { this.deliveryTimeMax = deliveryTimeMax; }

    public int getDeliveryTimeMin() { return deliveryTimeMin; }

    public void setDeliveryTimeMin(int deliveryTimeMin) { this.deliveryTimeMin = deliveryTimeMin; }

    public int getDistance() {
    	return this.distance;
	}

    public void setDistance(int distanceM) { this.distance= distanceM; }

    public List<DeliveryPaymentDTO> getPaymentMethods() {
	return paymentMethods;
    }

    public void setPaymentMethods(List<DeliveryPaymentDTO> paymentMethods) {
	this.paymentMethods = paymentMethods;
    }

    public boolean isStatus() {
	return status;
    }

    public void setStatus(boolean status) {
	this.status = status;
    }

    public String getMessage() {
	return message;
    }

    public void setMessage(String message) {
	this.message = message;
    }

    @Override
    public String toString() {
        // Gson serializes the fields themselves, so the JSON carries the raw double amounts, not
        // the scaled ints the getters return.
        return new Gson().toJson(this);
    }
}
