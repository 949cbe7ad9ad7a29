/*
 * Tallies the deliveries of one delivery man. Each countOrder adds the fee to a running total and
 * increments a counter for that fee, so getDeliveries returns one entry per distinct fee, ordered
 * by fee value. toString serializes the whole object, map included, with Gson.
 */
package com.selnolia.core.deliveryman;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveryManTotalDeliveries {
	private Map<Integer, Delivery> mapDeliveries = new HashMap<>();
	private int total;
	private DeliveryMan deliveryMan;
	
	public DeliveryManTotalDeliveries(DeliveryMan deliveryMan) {
		this.deliveryMan = deliveryMan ;
	}
	
	/**
	 * Example: fees 5, 5 and 8 give a total of 18 and two entries, fee 5 with count 2 and fee 8
	 * with count 1.
	 */
	public void countOrder(int deliveryTax) {
		total = total + deliveryTax;
		Delivery deliveryTotal;
		if(mapDeliveries.containsKey(deliveryTax))
			deliveryTotal = mapDeliveries.get(deliveryTax);
		else
			deliveryTotal = new Delivery(deliveryTax);
		
		deliveryTotal.add();
		mapDeliveries.put(deliveryTax, deliveryTotal);
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	public List<Delivery> getDeliveries(){
		List<Delivery> deliveries = new ArrayList<>(mapDeliveries.values());
		deliveries.sort(Comparator.comparingInt(Delivery::getValue));
		return deliveries;
	}

	/**
	 * This is an inner, non-static class, so each Delivery keeps a reference to the tally that
	 * created it.
	 */
	public class Delivery{
		private int value = 0;
		private int count = 0;
		
		public Delivery(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		public int getCount() {
			return count;
		}
		public void add() {
			this.count = this.count + 1; 
		}
	}
	
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	public DeliveryMan getDeliveryMan() {
		return deliveryMan;
	}

	public void setDeliveryMan(DeliveryMan deliveryMan) {
		this.deliveryMan = deliveryMan;
	}
	
}
