/*
 * Holds order search criteria and renders them three ways: a GET query string in
 * toStringGetParameters, a Gson JSON dump in toString, and a short readable summary in toText. The
 * status and source lists are created empty on their first read through the getters.
 * getStatusString and getSourcesString produce their parts of the query string. The invoice range,
 * invoice status, pending-from-another-workshift flag, workshift start date and virtual store id
 * are carried and appear in the JSON, but neither the query string nor toText uses them.
 */
package com.selnolia.core.order;

import com.google.gson.Gson;
import com.selnolia.core.deliveryman.DeliveryMan;
import com.selnolia.core.utils.StringsUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OrderFilters implements Serializable {
	
	private Date initDate;
	private Date endDate;
	private List<OrderStatusEnum> status;
	private List<OrderSourceEnum> sources;
	private OrderPaymentStatusEnum paymentStatus;
	private OrderPaymentStatusEnum paidOnline;
	private OrderDeliveryTypeEnum typeDelivered;
	private DeliveryMan deliveryMan;
	/**
	 * Primitive ids default to 0. The query string only sends values above zero, so 0 means no
	 * filter.
	 */
	private int workShiftId;
	private int cashDeskId;
	private boolean orderComplete;
	private boolean withPayments;
	private String textSearch;
	/**
	 * Defaults to true, and the query string always includes it.
	 */
	private boolean inverse = true;
	
	private Integer invoiceNumberInitial;
	private Integer invoiceNumberFinal;
	private Integer invoiceStatus;

	private boolean pendingOrdersFromAnotherWorkshift = false;

	private Date workshiftIniDate;

	// filtrar pedidos de determinada loja virtual
	private Integer virtualStoreId;

	public Date getInitDate() {
		return initDate;
	}

	public void setInitDate(Date initDate) {
		this.initDate = initDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	/**
	 * The list is created lazily and returned by reference, so callers can add statuses to it
	 * directly and the additions stay in this object.
	 */
	public List<OrderStatusEnum> getStatus() {
		if ( status == null ) {
			status = new ArrayList<>();
		}
		return status;
	}

	public void setStatus(List<OrderStatusEnum> status) {
		this.status = status;
	}

	public List<OrderSourceEnum> getSources() {
		if ( sources == null ) {
			sources = new ArrayList<>();
		}
		return sources;
	}
	
	/**
	 * Joins the source values with commas after a single "&sources=" prefix, then deletes the
	 * trailing comma. Example: two sources with values a and b give "&sources=a,b", and an empty
	 * list gives "".
	 */
	public String getSourcesString() {
		if ( this.getSources().isEmpty() ) {
			return "";
		}
		StringBuilder st = new StringBuilder("&sources=");
		for ( OrderSourceEnum s : this.getSources() ) {
			st.append(s.getValue()).append(",");	
		}
		return st.delete(st.length()-1, st.length()).toString();
	}
	
	/**
	 * Same shape as getSourcesString, with an "&status=" prefix; the final append("") adds
	 * nothing.
	 */
	public String getStatusString() {
		if ( this.getStatus().isEmpty() ) {
			return "";
		}
		StringBuilder st = new StringBuilder("&status=");
		for ( OrderStatusEnum s : this.getStatus() ) {
			st.append(s.getValue()).append(",");	
		}
		return st.delete(st.length()-1, st.length()).append("").toString();
	}

	public void setSources(List<OrderSourceEnum> sources) {
		this.sources = sources;
	}

	public OrderPaymentStatusEnum getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(OrderPaymentStatusEnum paymentStatus) {
		this.paymentStatus = paymentStatus;
	}
	
	public OrderDeliveryTypeEnum getTypeDelivered() {
		return typeDelivered;
	}

	public void setTypeDelivered(OrderDeliveryTypeEnum typeDelivered) {
		this.typeDelivered = typeDelivered;
	}

	public DeliveryMan getDeliveryMan() {
		return deliveryMan;
	}

	public void setDeliveryMan(DeliveryMan deliveryMan) {
		this.deliveryMan = deliveryMan;
	}
	
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
	
	/**
	 * Reads the sources and status fields directly, not through the getters. Both lists must
	 * therefore be set, or created by an earlier getter call, before this runs; otherwise a
	 * NullPointerException is thrown.
	 */
	public String toText() {
		StringBuilder st = new StringBuilder();
		
		boolean isComandaMesa = sources.stream().filter(s -> s.equals(OrderSourceEnum.TABLE)).findFirst().isPresent();
		// Sources are listed only when the selection is non-empty, does not include TABLE, and has
		// a different size from valuesFiltersList. Only the sizes are compared, not the contents.
		if ( sources.size() != OrderSourceEnum.valuesFiltersList().size() && !isComandaMesa && sources.size() != 0 ) {
			st.append(" [");
			Iterator<OrderSourceEnum> iterator = getSources().iterator();
			while (iterator.hasNext()) {
				OrderSourceEnum orderSourceEnum = iterator.next();
				st.append(orderSourceEnum.getDescription());
				// A comma goes between entries, and "] " closes the list after the last entry.
				if (iterator.hasNext()) {
					st.append(",");	
				} else {
					st.append("] ");	
				}
			}	
		}
		// Statuses follow the same rule, compared with the size of valuesPDV and prefixed with " :
		// [".
		if ( this.status.size() != OrderStatusEnum.valuesPDV().size() && this.status.size() != 0 ) {
			st.append(" : [");
			Iterator<OrderStatusEnum> iterator = getStatus().iterator();
			while (iterator.hasNext()) {
				OrderStatusEnum status = iterator.next();
				st.append(status.getDescription());
				if (iterator.hasNext()) {
					st.append(",");	
				} else {
					st.append("] ");	
				}
			}	
		}
		// Each remaining filter is added as a Portuguese label, its description and a trailing
		// space, and only when it is non-null.
		if ( paymentStatus != null ) {
			st.append("Pagamento: ");
			st.append(paymentStatus.getDescription());
			st.append(" ");	
		}
		if ( paidOnline != null ) {
			st.append("Pago online: ");
			st.append(paidOnline.getDescription());
			st.append(" ");	
		}
		if ( typeDelivered != null ) {
			st.append("Entrega: ");
			st.append(typeDelivered.getDescription());
			st.append(" ");	
		}
		if ( deliveryMan != null ) {
			st.append("Entregador: ");
			st.append(deliveryMan.getName());
			st.append(" ");	
		}
		
		
		return st.toString();
	}

	public int getWorkShiftId() {
		return workShiftId;
	}

	public void setWorkShiftId(int workShiftId) {
		this.workShiftId = workShiftId;
	}

	public int getCashDeskId() {
		return cashDeskId;
	}

	public void setCashDeskId(int cashDeskId) {
		this.cashDeskId = cashDeskId;
	}

	public boolean isOrderComplete() {
		return orderComplete;
	}

	public void setOrderComplete(boolean orderComplete) {
		this.orderComplete = orderComplete;
	}

	public String getTextSearch() {
		return textSearch;
	}

	public void setTextSearch(String textSearch) {
		this.textSearch = textSearch;
	}

	public boolean isInverse() {
		return inverse;
	}

	public void setInverse(boolean inverse) {
		this.inverse = inverse;
	}

	public boolean isWithPayments() {
		return withPayments;
	}

	public void setWithPayments(boolean withPayments) {
		this.withPayments = withPayments;
	}

	public OrderPaymentStatusEnum getPaidOnline() {
		return paidOnline;
	}

	public void setPaidOnline(OrderPaymentStatusEnum paidOnline) {
		this.paidOnline = paidOnline;
	}

	/**
	 * Always starts with "?" and always sends inverse, orderComplete and withPayments. Ids are
	 * sent only when above zero and other fields only when non-null. Only textSearch is URL-encoded,
	 * so the dates, which contain a space, go out as is.
	 */
	public String toStringGetParameters() {
		// A new formatter is created on each call, so calls share no formatter state.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder builder = new StringBuilder("?");
		builder.append("inverse=").append(isInverse());
		builder.append("&orderComplete=").append(isOrderComplete());
		// Each helper supplies its own leading "&", or nothing when its list is empty.
		builder.append(getStatusString());
		builder.append(getSourcesString());
		if ( workShiftId > 0 )
			builder.append("&workShiftId=").append(workShiftId);
		if ( cashDeskId > 0 )
			builder.append("&cashDeskId=").append(cashDeskId);
		builder.append("&withPayments=").append(isWithPayments());
		if ( paymentStatus != null ) {
			builder.append("&paymentStatus=").append(paymentStatus.getValue());			
		}
		if ( textSearch != null ) {
			builder.append("&textSearch=").append(StringsUtil.encodeQuery(getTextSearch()));
		}
		if ( paidOnline != null ) {
			builder.append("&paidOnline=").append(paidOnline.getValue());		
		}
		if ( initDate != null ) {
			builder.append("&initDate=").append(sd.format(initDate));		
		}
		if ( endDate != null ) {
			builder.append("&endDate=").append(sd.format(endDate));		
		}
		if ( deliveryMan != null ) {
			// Only the delivery man's id is sent, not the whole object.
			builder.append("&deliveryManId=").append(deliveryMan.getId());
		}
		if ( typeDelivered != null ) {
			builder.append("&typeDelivered=").append(typeDelivered.getValue());
		}
		return builder.toString();
	}

	public Integer getInvoiceNumberInitial() {
		return invoiceNumberInitial;
	}

	public void setInvoiceNumberInitial(Integer invoiceNumberInitial) {
		this.invoiceNumberInitial = invoiceNumberInitial;
	}

	public Integer getInvoiceNumberFinal() {
		return invoiceNumberFinal;
	}

	public void setInvoiceNumberFinal(Integer invoiceNumberFinal) {
		this.invoiceNumberFinal = invoiceNumberFinal;
	}

	public Integer getInvoiceStatus() {
		return invoiceStatus;
	}

	public void setInvoiceStatus(Integer invoiceStatus) {
		this.invoiceStatus = invoiceStatus;
	}

	public boolean isPendingOrdersFromAnotherWorkshift() {
		return pendingOrdersFromAnotherWorkshift;
	}

	public void setPendingOrdersFromAnotherWorkshift(boolean pendingOrdersFromAnotherWorkshift) {
		this.pendingOrdersFromAnotherWorkshift = pendingOrdersFromAnotherWorkshift;
	}

	public Date getWorkshiftIniDate() {
		return workshiftIniDate;
	}

	public void setWorkshiftIniDate(Date workshiftIniDate) {
		this.workshiftIniDate = workshiftIniDate;
	}

	public Integer getVirtualStoreId() {
		return virtualStoreId;
	}

	public void setVirtualStoreId(Integer virtualStoreId) {
		this.virtualStoreId = virtualStoreId;
	}

	
}
