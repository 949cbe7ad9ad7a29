/*
 * Holds one order as a flat record. It carries ids, dates, status codes, money amounts, invoice
 * and shift data, plus a nested address, customer, payments, history and items. Fields mix
 * primitive ints, which read 0 when unset, with boxed Integers, Longs and Dates, which read null,
 * so code mapping to or from this class must keep that split in mind. No field is computed from
 * another here, and toString serializes the whole tree through a new Gson.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Order as the cloud backend sends and receives it (UTC dates); enum fields carry the int
 * codes of the Order enums, money is in cents.
 */
public class OrderDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is a nullable Integer held apart from uuid, so an order can carry a uuid with no id yet.
	 */
	private Integer id;
	private String uuid;
	/**
	 * externalId is free text, separate from both id and uuid.
	 */
	private String externalId;
	/**
	 * merchantId and storeId are primitives, so an order built without them carries 0, while
	 * virtualStoreId stays null when absent.
	 */
	private int merchantId;
	private int storeId;
	private Integer virtualStoreId;
	/**
	 * customerId and the nested customer are set independently, and nothing in this class keeps
	 * them consistent.
	 */
	private Integer customerId;
	/**
	 * tableId and accountId are both nullable, so none, one or both may be present.
	 */
	private Integer tableId;
	private Integer accountId;
	private Integer deliveryManId;
	/**
	 * deliveryManName is stored alongside deliveryManId and is not looked up from it here.
	 */
	private String deliveryManName;
	private String label;
	/**
	 * Each Date field is a mutable java.util.Date returned as the stored object, so a caller that
	 * changes a returned date changes this order.
	 */
	private Date createdDate;
	private Integer createdUserId;
	private Date statusDate;
	private Integer statusUserId;
	private Date deliveryForecastDate;
	/**
	 * status, sourceId, orderType, paymentStatus and paidOnline are boxed and may be null, so
	 * unboxing them without a check throws NullPointerException.
	 */
	private Integer status;
	private Integer sourceId;
	/**
	 * scheduled is a primitive int, unlike the boxed codes around it, so it reads 0 when unset.
	 */
	private int scheduled;
	private Integer orderType;
	private Integer paymentStatus;
	private Integer paidOnline;
	/**
	 * The money fields from productTotal through change are primitive ints that read 0 when unset.
	 * Nothing here derives subtotal or total from the others, so a caller that changes one amount
	 * must set the dependent ones itself.
	 */
	private int productTotal;
	private int deliveryFee;
	private int deliveryCommission;
	private int subtotal;
	/**
	 * discountId is an int, unlike the nullable promocodeId and redeemOptionId, so an order
	 * without a discount carries 0 instead of null.
	 */
	private int discountId;
	private int discount;
	private String discountObservation;
	private Integer promocodeId;
	private Integer redeemOptionId;
	private int total;
	private int totalPayment;
	private int totalService;
	private int change;
	private String observation;
	private String statusObservation;
	/**
	 * invoiceId is a Long, while invoiceNumber and invoiceStatus are Integers. All three, along
	 * with invoiceKey, stay null until set.
	 */
	private Long invoiceId;
	private Integer invoiceNumber;
	private String invoiceKey;
	private Integer invoiceStatus;
	/**
	 * workShiftId, workShiftCount and cashDeskId are nullable. competenceDate is its own Date and
	 * is not taken from createdDate here.
	 */
	private Integer workShiftId;
	private Date competenceDate;
	private Integer workShiftCount;
	private Integer cashDeskId;
	/**
	 * address holds an OrderAddressDTO, not an AddressDTO, so the postal code travels as cep.
	 */
	private OrderAddressDTO address;
	/**
	 * customer nests a full CustomerDTO with its own address list, separate from the order's
	 * delivery address.
	 */
	private CustomerDTO customer;
	/**
	 * payments, history and items are null until set, not empty lists. Their getters return the
	 * stored lists, so adding to them changes this order.
	 */
	private List<OrderPaymentDTO> payments;
	private List<OrderLogDTO> history;
	private List<OrderItemDTO> items;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public int getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public Integer getVirtualStoreId() {
		return virtualStoreId;
	}

	public void setVirtualStoreId(Integer virtualStoreId) {
		this.virtualStoreId = virtualStoreId;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getTableId() {
		return tableId;
	}

	public void setTableId(Integer tableId) {
		this.tableId = tableId;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public Integer getDeliveryManId() {
		return deliveryManId;
	}

	public void setDeliveryManId(Integer deliveryManId) {
		this.deliveryManId = deliveryManId;
	}

	public String getDeliveryManName() {
		return deliveryManName;
	}

	public void setDeliveryManName(String deliveryManName) {
		this.deliveryManName = deliveryManName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Integer getCreatedUserId() {
		return createdUserId;
	}

	public void setCreatedUserId(Integer createdUserId) {
		this.createdUserId = createdUserId;
	}

	public Date getStatusDate() {
		return statusDate;
	}

	public void setStatusDate(Date statusDate) {
		this.statusDate = statusDate;
	}

	public Integer getStatusUserId() {
		return statusUserId;
	}

	public void setStatusUserId(Integer statusUserId) {
		this.statusUserId = statusUserId;
	}

	public Date getDeliveryForecastDate() {
		return deliveryForecastDate;
	}

	public void setDeliveryForecastDate(Date deliveryForecastDate) {
		this.deliveryForecastDate = deliveryForecastDate;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getSourceId() {
		return sourceId;
	}

	public void setSourceId(Integer sourceId) {
		this.sourceId = sourceId;
	}

	public int getScheduled() {
		return scheduled;
	}

	public void setScheduled(int scheduled) {
		this.scheduled = scheduled;
	}

	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	public Integer getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(Integer paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public Integer getPaidOnline() {
		return paidOnline;
	}

	public void setPaidOnline(Integer paidOnline) {
		this.paidOnline = paidOnline;
	}

	public int getProductTotal() {
		return productTotal;
	}

	public void setProductTotal(int productTotal) {
		this.productTotal = productTotal;
	}

	public int getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(int deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public int getDeliveryCommission() {
		return deliveryCommission;
	}

	public void setDeliveryCommission(int deliveryCommission) {
		this.deliveryCommission = deliveryCommission;
	}

	public int getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(int subtotal) {
		this.subtotal = subtotal;
	}

	public int getDiscountId() {
		return discountId;
	}

	public void setDiscountId(int discountId) {
		this.discountId = discountId;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public String getDiscountObservation() {
		return discountObservation;
	}

	public void setDiscountObservation(String discountObservation) {
		this.discountObservation = discountObservation;
	}

	public Integer getPromocodeId() {
		return promocodeId;
	}

	public void setPromocodeId(Integer promocodeId) {
		this.promocodeId = promocodeId;
	}

	public Integer getRedeemOptionId() {
		return redeemOptionId;
	}

	public void setRedeemOptionId(Integer redeemOptionId) {
		this.redeemOptionId = redeemOptionId;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotalPayment() {
		return totalPayment;
	}

	public void setTotalPayment(int totalPayment) {
		this.totalPayment = totalPayment;
	}

	public int getTotalService() {
		return totalService;
	}

	public void setTotalService(int totalService) {
		this.totalService = totalService;
	}

	public int getChange() {
		return change;
	}

	public void setChange(int change) {
		this.change = change;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public String getStatusObservation() {
		return statusObservation;
	}

	public void setStatusObservation(String statusObservation) {
		this.statusObservation = statusObservation;
	}

	public Long getInvoiceId() {
		return invoiceId;
	}

	public void setInvoiceId(Long invoiceId) {
		this.invoiceId = invoiceId;
	}

	public Integer getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(Integer invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getInvoiceKey() {
		return invoiceKey;
	}

	public void setInvoiceKey(String invoiceKey) {
		this.invoiceKey = invoiceKey;
	}

	public Integer getInvoiceStatus() {
		return invoiceStatus;
	}

	public void setInvoiceStatus(Integer invoiceStatus) {
		this.invoiceStatus = invoiceStatus;
	}

	public Integer getWorkShiftId() {
		return workShiftId;
	}

	public void setWorkShiftId(Integer workShiftId) {
		this.workShiftId = workShiftId;
	}

	public Date getCompetenceDate() {
		return competenceDate;
	}

	public void setCompetenceDate(Date competenceDate) {
		this.competenceDate = competenceDate;
	}

	public Integer getWorkShiftCount() {
		return workShiftCount;
	}

	public void setWorkShiftCount(Integer workShiftCount) {
		this.workShiftCount = workShiftCount;
	}

	public Integer getCashDeskId() {
		return cashDeskId;
	}

	public void setCashDeskId(Integer cashDeskId) {
		this.cashDeskId = cashDeskId;
	}

	public OrderAddressDTO getAddress() {
		return address;
	}

	public void setAddress(OrderAddressDTO address) {
		this.address = address;
	}

	public CustomerDTO getCustomer() {
		return customer;
	}

	public void setCustomer(CustomerDTO customer) {
		this.customer = customer;
	}

	public List<OrderPaymentDTO> getPayments() {
		return payments;
	}

	public void setPayments(List<OrderPaymentDTO> payments) {
		this.payments = payments;
	}

	public List<OrderLogDTO> getHistory() {
		return history;
	}

	public void setHistory(List<OrderLogDTO> history) {
		this.history = history;
	}

	public List<OrderItemDTO> getItems() {
		return items;
	}

	public void setItems(List<OrderItemDTO> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		// Gson walks every nested DTO and list, so a large order yields a long string. Null fields
		// are left out by default, while zero ints are written.
		return new Gson().toJson(this);
	}
}
