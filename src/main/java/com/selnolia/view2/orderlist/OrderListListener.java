/*
 * Callbacks from the order list panels to the screen that owns them: OrderFiltersPanel calls
 * actionFilter with its edited filters, and each other method is an action hook taking only what
 * it needs, such as a status, print layout or tracking code.
 */
package com.selnolia.view2.orderlist;

import com.selnolia.core.discount.Discount;
import com.selnolia.core.order.OrderFilters;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;

public interface OrderListListener  {
	
	public void actionFilter(OrderFilters orderfilters);
	public void actionStatus(OrderStatusEnum status);
	public void actionShowMap();
	public void actionEdit();
	public void actionPay();
	public void actionChangeDiscount(Discount discount, int id, String orderInfo);
	public void actionChangePaymentMethod();
	public void actionPrint(LayoutOrderPrintEnum layoutEnum);
	public void actionPrintNFCe();
	public void actionShowOrderLog();
	public void actionPrintTef();
	public void actionNFCeEmit();
	public void actionShowWhats();
	public void actionShowTrack(String code);
}
