/*
 * Accumulates order amounts and counts per order source, keyed by the source's integer value.
 * sumOrder reuses or creates the Total for a source and adds one order to it. getTotals copies the
 * map values into a new list sorted by summed amount. Both classes serialise themselves with Gson
 * in toString.
 */
package com.selnolia.core.cashdesk;

import com.google.gson.Gson;
import com.selnolia.core.order.OrderSourceEnum;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderSourceTotals {

	
	private Map<Integer, Total> mapTotals = new HashMap<>();
	
	
	/**
	 * For example, three APP orders of 1000 leave that source's Total with value 3000 and count 3.
	 */
	public void sumOrder(OrderSourceEnum orderSource, int total) {
		Total totalSource = mapTotals.containsKey(orderSource.getValue()) ? mapTotals.get(orderSource.getValue()) : new Total(orderSource);
		totalSource.addTotal(total);
		mapTotals.put(orderSource.getValue(), totalSource);
	}
	
	public List<Total> getTotals(){
		List<Total> deliveries = new ArrayList<>(mapTotals.values());
		// The sort is ascending by summed value, not by source or count.
		deliveries.sort(Comparator.comparingInt(Total::getValue));
		return deliveries;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	/**
	 * This is an inner, non-static class, so each Total belongs to an enclosing OrderSourceTotals
	 * instance.
	 */
	public class Total{
		
		private int value = 0;
		private int count = 0;
		private OrderSourceEnum source;
		
		public Total(OrderSourceEnum source) {
			this.source = source;
		}

		public void addTotal(int total) {
			this.value += total;
			this.count++;
		}
		
		public int getValue() {
			return value;
		}

		public int getCount() {
			return count;
		}

		/**
		 * Raises count without changing value, unlike addTotal.
		 */
		public void plus(){
			count++;
		} 
		
		public OrderSourceEnum getSource() {
			return source;
		}
		
		public void setSource(OrderSourceEnum source) {
			this.source = source;
		}
		
		@Override
		public String toString() {
			return new Gson().toJson(this);
		}
	}
	
	/**
	 * Prints the raw map, so the output is keyed by each source's integer value.
	 */
	public static void main(String[] args) {
		
		OrderSourceTotals totals = new OrderSourceTotals();
		totals.sumOrder(OrderSourceEnum.APP, 1000);
		totals.sumOrder(OrderSourceEnum.APP, 1000);
		totals.sumOrder(OrderSourceEnum.APP, 1000);
		totals.sumOrder(OrderSourceEnum.PHONE, 1000);
		
		System.out.println("TOATASLS "+totals.mapTotals);
		
	}
	
}
