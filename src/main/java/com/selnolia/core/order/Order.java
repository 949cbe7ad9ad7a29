/*
 * Holds one order as a JPA row plus the parts that live only in memory. The money fields, id
 * columns and int-coded enums are stored, while the delivery person, status user, table and
 * account are kept only in memory. calculateTotals drives the money: each item recomputes its
 * totals, the products and item discounts are summed, a remembered service tax is reapplied, and
 * then subtotal, total, payments and change follow. The work shift, cash desk and stored address
 * are loaded through protected property accessors whose join columns are read-only, so only the
 * plain id fields decide what is written. toJSON uses Gson, which skips the Java-transient fields.
 */
package com.selnolia.core.order;

import com.google.gson.Gson;
import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.deliveryman.DeliveryMan;
import com.selnolia.core.deliveryservices.LogisticSourceEnum;
import com.selnolia.core.tables.Account;
import com.selnolia.core.user.User;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.MathCalculate;
import com.selnolia.core.utils.math.MathObject;
import com.selnolia.core.workshift.WorkShift;

import java.io.Serializable;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * Pedido. Enum values are stored as their int codes, so JPQL compares numbers (o.status < 80); the
 * getters give the enums. Items and payments are loaded and written by OrderServiceImp through
 * their orderId; work shift, cash desk, customer and address are read with the order through the id
 * columns and never written from here (a row that is gone, e.g. removed by the cleanup of old data,
 * reads as null).
 */
@Entity(name = "Order")
@Table(name = "order_entity")
@Access(AccessType.FIELD)
public class Order implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns the id on insert; until then the int stays 0.
	 */
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Id
	@Basic(optional = false)
	@Column(name = "id")
	private int id;

	@Column(name = "uuid")
	private String uuid;

	/** id of the order in the server, 0 or null while not synced */
	@Column(name = "ids")
	private Integer ids;

	@Column(name = "externalId")
	private String externalId;

	@Column(name = "label")
	private String label;

	@Column(name = "merchantId")
	private int merchantId;

	@Column(name = "storeId")
	private int storeId;

	@Column(name = "virtualStoreId")
	private Integer virtualStoreId;

	/**
	 * The column actually written for the customer; the customer field below reads the same column
	 * read-only, so changing the customer means setting this id too.
	 */
	@Column(name = "customerId")
	private Integer customerId;

	@Column(name = "tableId")
	private Integer tableId;

	@Column(name = "accountId")
	private Integer accountId;

	@Column(name = "accountCustomerName")
	private String accountCustomerName;

	@Column(name = "deliveryManId")
	private Integer deliveryManId;

	/**
	 * Kept on the row beside the id; toTextSearch searches this name, not the DeliveryMan object.
	 */
	@Column(name = "deliveryManName")
	private String deliveryManName;

	@Column(name = "createdDate")
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdDate;

	@Column(name = "createdUserId")
	private Integer createdUserId;

	@Column(name = "statusDate")
	@Temporal(TemporalType.TIMESTAMP)
	private Date statusDate;

	@Column(name = "statusUserId")
	private Integer statusUserId;

	/** OrderStatusEnum */
	@Column(name = "status")
	private Integer status;

	/** OrderSourceEnum */
	@Column(name = "sourceId")
	private Integer sourceId;

	/** OrderDeliveryTypeEnum */
	@Column(name = "type")
	private Integer type;

	/** OrderSchedulerEnum */
	@Column(name = "scheduled")
	private int scheduled = OrderSchedulerEnum.NOW.getValue();

	/** OrderPaymentStatusEnum */
	@Column(name = "paymentStatus")
	private Integer paymentStatus = OrderPaymentStatusEnum.UNDONE.getValue();

	/** OrderPaymentStatusEnum, DONE when paid in the ordering channel */
	@Column(name = "paidOnline")
	private Integer paidOnline = OrderPaymentStatusEnum.UNDONE.getValue();

	@Column(name = "deliveryForecastDate")
	@Temporal(TemporalType.TIMESTAMP)
	private Date deliveryForecastDate;

	/**
	 * Sum of the item subtotals, written by calculateTotals; calculateTotalService takes its
	 * fraction of this value.
	 */
	@Column(name = "productTotal")
	private int productTotal;

	/**
	 * Set by the caller; calculateTotals only reads it, adding it into subtotal.
	 */
	@Column(name = "deliveryFee")
	private int deliveryFee;

	/**
	 * Not used by calculateTotals, so it never reaches subtotal or total.
	 */
	@Column(name = "deliveryCommission")
	private int deliveryCommission;

	/**
	 * productTotal plus deliveryFee, e.g. 4500 + 500 = 5000; service and discount are applied
	 * after it.
	 */
	@Column(name = "subtotal")
	private int subtotal;

	/**
	 * Subtracted from subtotal plus service; calculateTotals may replace it with the item discount
	 * sum, otherwise it keeps what setDiscount gave.
	 */
	@Column(name = "discount")
	private int discount;

	/** 0 no discount, -1 manual or order-level discount, otherwise the Discount id */
	@Column(name = "discountId")
	private int discountId;

	@Column(name = "discountObservation")
	private String discountObservation;

	@Column(name = "promocodeId")
	private Integer promocodeId;

	@Column(name = "redeemOptionId")
	private Integer redeemOptionId;

	/**
	 * Written by calculateTotals; calculatePayments measures change against it.
	 */
	@Column(name = "total")
	private int total;

	/**
	 * Sum of the payment values, refreshed by calculatePayments.
	 */
	@Column(name = "totalPayment")
	private int totalPayment;

	/**
	 * The rounded service amount from calculateTotalService, or 0 when the tax is zero or less.
	 */
	@Column(name = "totalService")
	private int totalService;

	/**
	 * Never below 0: payments short of the total leave 0 rather than a negative change.
	 */
	@Column(name = "totalChange")
	private int totalChange;

	@Column(name = "observation")
	private String observation;

	@Column(name = "observationCancel")
	private String observationCancel;

	@Column(name = "nfceCpfCnpj")
	private String nfceCpfCnpj;

	@Column(name = "invoiceId")
	private Long invoiceId;

	@Column(name = "invoiceNumber")
	private Integer invoiceNumber;

	/** OrderStatusInvoiceEnum */
	@Column(name = "invoiceStatus")
	private Integer invoiceStatus;

	/** "key-protocol" of the fiscal note */
	@Column(name = "invoiceObservation")
	private String invoiceObservation;

	@Column(name = "invoiceContigencyId")
	private Integer invoiceContigencyId;

	@Column(name = "invoiceDate")
	@Temporal(TemporalType.TIMESTAMP)
	private Date invoiceDate;

	/**
	 * The column written for the shift; the shift row reads the same column read-only, so
	 * setWorkShift alone does not change what is stored.
	 */
	@Column(name = "workShiftId")
	private Integer workShiftId;

	/**
	 * The order's number within its shift; toString prints it as the number and it leads the
	 * search text.
	 */
	@Column(name = "workShiftCount")
	private Integer workShiftCount;

	/**
	 * Written column for the cash desk; the cash desk row is read through it and never written
	 * from it.
	 */
	@Column(name = "cashDeskId")
	private Integer cashDeskId;

	@Column(name = "syncDate")
	@Temporal(TemporalType.TIMESTAMP)
	private Date syncDate;

	/** OrderSyncTypeEnum, null when nothing is pending */
	@Column(name = "syncType")
	private Integer syncType;

	/** LogisticSourceEnum */
	@Column(name = "logisticId")
	private Integer logisticId;

	@Column(name = "logisticExternalId")
	private String logisticExternalId;

	/** Gson leaves the work shift and the cash desk out: only their ids travel. */
	private transient WorkShift workShift;

	/**
	 * Java-transient like workShift, so Gson leaves it out; in this class only setCashDeskRow
	 * assigns it.
	 */
	private transient CashDesk cashDesk;

	/** the service tax last applied by calculateTotalService */
	private transient double serviceTax;

	/** the item discount sum calculateTotals last took as the order discount */
	private transient int itemsDiscount;

	/**
	 * Not Java-transient, so toJSON writes the whole customer; the join is neither insertable nor
	 * updatable, so customerId is what gets stored.
	 */
	@JoinColumn(name = "customerId", referencedColumnName = "id", insertable = false, updatable = false)
	@ManyToOne(fetch = FetchType.EAGER)
	@NotFound(action = NotFoundAction.IGNORE)
	private Customer customer;

	/**
	 * The address row points to the order (order_address.orderId) and OrderServiceImp writes it
	 * after the order; it is read through storedAddress and is not part of the order's own row.
	 */
	@Transient
	private OrderAddress address;

	/** the address row read with the order */
	private transient OrderAddress storedAddress;

	/**
	 * JPA ignores this list but Gson does not, so toJSON writes the items; getItems creates it on
	 * first access.
	 */
	@Transient
	private List<OrderItem> items;

	/**
	 * Like items: left out by JPA, written by Gson, created empty by getPayments.
	 */
	@Transient
	private List<OrderPayment> payments;

	/**
	 * Only in memory; deliveryManId and deliveryManName are the stored side.
	 */
	@Transient
	private DeliveryMan deliveryMan;

	@Transient
	private User statusUser;

	/**
	 * Both table and account are Account objects held only in memory; tableId and accountId are
	 * what is stored.
	 */
	@Transient
	private Account table;

	@Transient
	private Account account;

	@Transient
	private String storeName;

	/** the order was changed after its first print */
	@Transient
	private boolean modified;

	@Transient
	private boolean reprinted;

	/** selection flag of the list views */
	@Transient
	private boolean selected;

	/**
	 * No-argument constructor for JPA; scheduled, paymentStatus and paidOnline still start from
	 * their field defaults.
	 */
	public Order() {
	}

	public void addItem(OrderItem item) {
		// Goes through getItems, so it works on a fresh order; it does not renumber or
		// recalculate, so updateSequenceItems and calculateTotals are needed afterwards.
		getItems().add(item);
	}

	/**
	 * Numbers the items from 1 in list order; sub-items take their parent's number, so they are
	 * read back right after it (ORDER BY sequence, parentId).
	 */
	public void updateSequenceItems() {
		// E.g. items A (sub-items a1, a2) and B give A=1, a1=1, a2=1, B=2; only top-level items
		// advance the counter.
		int sequence = 1;
		for (OrderItem item : getItems()) {
			item.setSequence(sequence);
			for (OrderItem subItem : item.getSubItems()) {
				subItem.setSequence(sequence);
			}
			sequence++;
		}
	}

	/**
	 * Products = sum of the item subtotals; when the items carry discounts (category discounts),
	 * or carried them under the category discount still set, the order discount is their sum,
	 * otherwise the order-level discount stays as set. A service
	 * tax applied before follows the products. Total = products + delivery fee + service -
	 * discount. Payments and change are recalculated too.
	 */
	public void calculateTotals() {
		// The sums use addExact, so an overflow throws ArithmeticException before any order field
		// is written, leaving this order's totals as they were.
		int products = 0;
		int itemsDiscount = 0;
		for (OrderItem item : getItems()) {
			// Each item recomputes its own totals first, so the sums below read fresh values.
			item.calculateTotals();
			products = Math.addExact(products, item.getSubTotal());
			itemsDiscount = Math.addExact(itemsDiscount, item.getDiscount());
		}
		this.productTotal = products;
		// productTotal must already be set, since the service is a fraction of it; serviceTax is
		// Java-transient and starts at 0 on a loaded order, so the stored totalService is then
		// kept as is.
		if (this.serviceTax > 0) {
			calculateTotalService(this.serviceTax);
		}
		// && binds tighter than ||: the item sum replaces discount when it is positive, or when
		// the previous call saw item discounts and discountId is a Discount id. E.g. last call
		// 200, discountId 7, items now 0 gives discount 0; a manual 300 with discountId -1 and no
		// item discounts stays 300.
		if (itemsDiscount > 0 || this.itemsDiscount > 0 && this.discountId > 0) {
			this.discount = itemsDiscount;
		}
		// Remembered for the next call, so removing every item discount later brings a category
		// discount back to 0.
		this.itemsDiscount = itemsDiscount;
		this.subtotal = Math.addExact(this.productTotal, this.deliveryFee);
		// E.g. items 3000 and 1500, delivery 500, no service, discount 200: productTotal 4500,
		// subtotal 5000, total 5000 + 0 - 200 = 4800.
		this.total = Math.subtractExact(Math.addExact(this.subtotal, this.totalService), this.discount);
		// Runs last because the change is measured against the total just written.
		calculatePayments();
	}

	/**
	 * Sum of the payments; what passes the total is the change.
	 */
	public void calculatePayments() {
		int paid = 0;
		for (OrderPayment payment : getPayments()) {
			paid = Math.addExact(paid, payment.getValue());
		}
		this.totalPayment = paid;
		// E.g. total 4800: a payment of 5000 gives change 200, a payment of 4000 gives 0.
		this.totalChange = Math.max(0, paid - this.total);
	}

	/**
	 * Service tax as a fraction of the products (0.1 = 10%), rounded to the cent; zero or less
	 * removes it. Call calculateTotals afterwards to update the total.
	 */
	public void calculateTotalService(double tax) {
		// Stored even when zero or negative, so calculateTotals stops reapplying the service.
		this.serviceTax = tax;
		if (tax <= 0) {
			this.totalService = 0;
			return;
		}
		// Rounding uses HALF_EVEN, where a half goes to the even neighbour: productTotal 2345 with
		// tax 0.1 gives 234.5, rounded to 234.
		MathObject math = new MathObject(this.productTotal, RoundingMode.HALF_EVEN, 0);
		this.totalService = MathCalculate.multiply(math, tax).getIntValue();
	}

	/**
	 * Text matched by the order list search: number, label, customer, phone, address and
	 * observation.
	 */
	public String toTextSearch() {
		// Parts are joined by single spaces; customer fields are added only when a customer is
		// loaded, and the address searched is the address field, so one given by setAddress counts
		// too.
		StringBuilder st = new StringBuilder();
		st.append(StringsUtil.toString(workShiftCount)).append(" ");
		st.append(StringsUtil.toString(label)).append(" ");
		st.append(StringsUtil.toString(accountCustomerName)).append(" ");
		if (customer != null) {
			st.append(StringsUtil.toString(customer.getName())).append(" ");
			st.append(StringsUtil.toString(customer.getMainPhone())).append(" ");
			st.append(StringsUtil.toString(customer.getCpf())).append(" ");
		}
		if (address != null) {
			st.append(address.getStreetNumberNeighborhood()).append(" ");
		}
		st.append(StringsUtil.toString(deliveryManName)).append(" ");
		st.append(StringsUtil.toString(observation));
		return st.toString();
	}

	public String toJSON() {
		// Gson skips the Java-transient fields (workShift, cashDesk, serviceTax, itemsDiscount,
		// storedAddress) but writes the JPA @Transient ones such as items, payments and address,
		// plus the customer.
		return new Gson().toJson(this);
	}

	@Override
	public String toString() {
		// Prints the raw int codes of status and source, not enum names.
		return new StringBuilder("Order[id=").append(id).append(", uuid=").append(uuid).append(", ids=").append(ids)
				.append(", number=").append(workShiftCount).append(", status=").append(status).append(", source=")
				.append(sourceId).append(", total=").append(total).append("]").toString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getIds() {
		return ids;
	}

	public void setIds(Integer ids) {
		this.ids = ids;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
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

	public String getAccountCustomerName() {
		return accountCustomerName;
	}

	public void setAccountCustomerName(String accountCustomerName) {
		this.accountCustomerName = accountCustomerName;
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

	public OrderStatusEnum getStatus() {
		// Each enum getter maps the stored int back through forValue; each setter stores
		// getValue(), and a null enum as null.
		return OrderStatusEnum.forValue(status);
	}

	public void setStatus(OrderStatusEnum status) {
		this.status = status == null ? null : status.getValue();
	}

	public OrderSourceEnum getSourceId() {
		return OrderSourceEnum.forValue(sourceId);
	}

	public void setSourceId(OrderSourceEnum sourceId) {
		this.sourceId = sourceId == null ? null : sourceId.getValue();
	}

	public OrderDeliveryTypeEnum getType() {
		return OrderDeliveryTypeEnum.forValue(type);
	}

	public void setType(OrderDeliveryTypeEnum type) {
		this.type = type == null ? null : type.getValue();
	}

	public OrderSchedulerEnum getScheduled() {
		return OrderSchedulerEnum.forValue(scheduled);
	}

	public void setScheduled(OrderSchedulerEnum scheduled) {
		// Unlike the other enum setters, null falls back to NOW, so the int column always holds a
		// scheduler code.
		this.scheduled = scheduled == null ? OrderSchedulerEnum.NOW.getValue() : scheduled.getValue();
	}

	public OrderPaymentStatusEnum getPaymentStatus() {
		return OrderPaymentStatusEnum.forValue(paymentStatus);
	}

	public void setPaymentStatus(OrderPaymentStatusEnum paymentStatus) {
		this.paymentStatus = paymentStatus == null ? null : paymentStatus.getValue();
	}

	public OrderPaymentStatusEnum getPaidOnline() {
		return OrderPaymentStatusEnum.forValue(paidOnline);
	}

	public void setPaidOnLine(OrderPaymentStatusEnum paidOnline) {
		this.paidOnline = paidOnline == null ? null : paidOnline.getValue();
	}

	public Date getDeliveryForecastDate() {
		return deliveryForecastDate;
	}

	public void setDeliveryForecastDate(Date deliveryForecastDate) {
		this.deliveryForecastDate = deliveryForecastDate;
	}

	public int getProductTotal() {
		return productTotal;
	}

	/**
	 * The next calculateTotals replaces it with the item sum.
	 */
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

	/**
	 * The next calculateTotals replaces it with productTotal plus deliveryFee.
	 */
	public void setSubtotal(int subtotal) {
		this.subtotal = subtotal;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		// calculateTotals keeps this value unless its item-discount condition holds.
		this.discount = discount;
	}

	public int getDiscountId() {
		return discountId;
	}

	public void setDiscountId(int discountId) {
		// A positive id together with earlier item discounts makes calculateTotals take the item
		// sum even when that sum is 0.
		this.discountId = discountId;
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
		// The next calculateTotals replaces it.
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
		// calculateTotals recomputes this only while a positive service tax is remembered;
		// otherwise the value set here stays in the total.
		this.totalService = totalService;
	}

	public int getTotalChange() {
		return totalChange;
	}

	public void setTotalChange(int totalChange) {
		// The next calculatePayments replaces it.
		this.totalChange = totalChange;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public String getObservationCancel() {
		return observationCancel;
	}

	public void setObservationCancel(String observationCancel) {
		this.observationCancel = observationCancel;
	}

	public String getNfceCpfCnpj() {
		return nfceCpfCnpj;
	}

	public void setNfceCpfCnpj(String nfceCpfCnpj) {
		this.nfceCpfCnpj = nfceCpfCnpj;
	}

	public Long getInvoiceId() {
		return invoiceId;
	}

	public void setInvoiceId(Long invoiceId) {
		this.invoiceId = invoiceId;
	}

	/** 0 while the order has no fiscal note (the note builder compares it with 0). */
	public Integer getInvoiceNumber() {
		return invoiceNumber == null ? 0 : invoiceNumber;
	}

	public void setInvoiceNumber(Integer invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public OrderStatusInvoiceEnum getInvoiceStatus() {
		return OrderStatusInvoiceEnum.forValue(invoiceStatus);
	}

	public void setInvoiceStatus(OrderStatusInvoiceEnum invoiceStatus) {
		this.invoiceStatus = invoiceStatus == null ? null : invoiceStatus.getValue();
	}

	public String getInvoiceObservation() {
		return invoiceObservation;
	}

	public void setInvoiceObservation(String invoiceObservation) {
		this.invoiceObservation = invoiceObservation;
	}

	/**
	 * Access key of the fiscal note: the part of invoiceObservation before the "-".
	 */
	public String getNFCeKey() {
		// E.g. "K-P" gives the key "K"; with no "-" the whole text is the key.
		if (invoiceObservation == null) {
			return null;
		}
		int index = invoiceObservation.indexOf('-');
		return index < 0 ? invoiceObservation : invoiceObservation.substring(0, index);
	}

	/**
	 * Authorization protocol of the fiscal note: the part of invoiceObservation after the "-".
	 */
	public String getNFCeProtocol() {
		if (invoiceObservation == null) {
			return null;
		}
		// Splits at the first "-", so "K-P-Q" gives the protocol "P-Q"; with no "-" there is no
		// protocol.
		int index = invoiceObservation.indexOf('-');
		return index < 0 ? null : invoiceObservation.substring(index + 1);
	}

	public Integer getInvoiceContigencyId() {
		return invoiceContigencyId;
	}

	public void setInvoiceContigencyId(Integer invoiceContigencyId) {
		this.invoiceContigencyId = invoiceContigencyId;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public Integer getWorkShiftId() {
		return workShiftId;
	}

	public void setWorkShiftId(Integer workShiftId) {
		this.workShiftId = workShiftId;
	}

	/** 0 while the order has no number in a shift, e.g. the one note of several paid orders. */
	public Integer getWorkShiftCount() {
		return workShiftCount == null ? 0 : workShiftCount;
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

	public Date getSyncDate() {
		return syncDate;
	}

	public void setSyncDate(Date syncDate) {
		this.syncDate = syncDate;
	}

	public OrderSyncTypeEnum getSyncType() {
		return OrderSyncTypeEnum.forValue(syncType);
	}

	public void setSyncType(OrderSyncTypeEnum syncType) {
		this.syncType = syncType == null ? null : syncType.getValue();
	}

	public LogisticSourceEnum getLogistic() {
		return LogisticSourceEnum.forValue(logisticId);
	}

	public void setLogistic(LogisticSourceEnum logistic) {
		this.logisticId = logistic == null ? null : logistic.getValue();
	}

	public String getLogisticExternalId() {
		return logisticExternalId;
	}

	public void setLogisticExternalId(String logisticExternalId) {
		this.logisticExternalId = logisticExternalId;
	}

	/**
	 * Property access lets Hibernate load the shift row through this protected pair into the
	 * Java-transient workShift field; the read-only join leaves workShiftId as the only written
	 * column.
	 */
	@Access(AccessType.PROPERTY)
	@JoinColumn(name = "workShiftId", referencedColumnName = "id", insertable = false, updatable = false)
	@ManyToOne(fetch = FetchType.EAGER)
	@NotFound(action = NotFoundAction.IGNORE)
	protected WorkShift getWorkShiftRow() {
		return workShift;
	}

	protected void setWorkShiftRow(WorkShift workShift) {
		this.workShift = workShift;
	}

	/**
	 * Same pattern as the shift row: cashDeskId is written, and the cash desk row is only read
	 * through it.
	 */
	@Access(AccessType.PROPERTY)
	@JoinColumn(name = "cashDeskId", referencedColumnName = "id", insertable = false, updatable = false)
	@ManyToOne(fetch = FetchType.EAGER)
	@NotFound(action = NotFoundAction.IGNORE)
	protected CashDesk getCashDeskRow() {
		return cashDesk;
	}

	protected void setCashDeskRow(CashDesk cashDesk) {
		this.cashDesk = cashDesk;
	}

	/**
	 * Only an address read from the database, never one the order was given, so persisting or
	 * merging the order does not touch address rows.
	 */
	@Access(AccessType.PROPERTY)
	@JoinColumn(name = "id", referencedColumnName = "orderId", insertable = false, updatable = false)
	@ManyToOne(fetch = FetchType.EAGER)
	@NotFound(action = NotFoundAction.IGNORE)
	protected OrderAddress getStoredAddress() {
		return storedAddress;
	}

	protected void setStoredAddress(OrderAddress storedAddress) {
		// Also sets address, so getAddress returns the loaded row; a later setAddress replaces
		// address but leaves storedAddress unchanged.
		this.storedAddress = storedAddress;
		this.address = storedAddress;
	}

	public WorkShift getWorkShift() {
		return workShift;
	}

	public void setWorkShift(WorkShift workShift) {
		// Does not change workShiftId; that id must be set as well for the change to be stored.
		this.workShift = workShift;
	}

	public CashDesk getCashDesk() {
		return cashDesk;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		// Does not change customerId, which is the column actually written.
		this.customer = customer;
	}

	public OrderAddress getAddress() {
		return address;
	}

	public void setAddress(OrderAddress address) {
		// Only in memory: toTextSearch and toJSON see it, persistence does not.
		this.address = address;
	}

	public List<OrderItem> getItems() {
		// Created on first use, so callers can add without a null check; setItems(null) brings
		// back an empty list on the next call.
		if (items == null) {
			items = new ArrayList<>();
		}
		return items;
	}

	public void setItems(List<OrderItem> items) {
		this.items = items;
	}

	public List<OrderPayment> getPayments() {
		// Same lazy creation as getItems, so calculatePayments works on an order with no payments.
		if (payments == null) {
			payments = new ArrayList<>();
		}
		return payments;
	}

	public void setPayments(List<OrderPayment> payments) {
		this.payments = payments;
	}

	public DeliveryMan getDeliveryMan() {
		return deliveryMan;
	}

	public void setDeliveryMan(DeliveryMan deliveryMan) {
		this.deliveryMan = deliveryMan;
	}

	public User getStatusUser() {
		return statusUser;
	}

	public void setStatusUser(User statusUser) {
		this.statusUser = statusUser;
	}

	public Account getTable() {
		return table;
	}

	public void setTable(Account table) {
		this.table = table;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isReprinted() {
		return reprinted;
	}

	public void setReprinted(boolean reprinted) {
		this.reprinted = reprinted;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
