/*
 * Callback that receives an order item after it has been edited.
 */
package com.selnolia.view2.order;

import com.selnolia.core.order.OrderItem;

@FunctionalInterface
public interface EditItemListener {	
	public void confirm(OrderItem itemEdited);
}
