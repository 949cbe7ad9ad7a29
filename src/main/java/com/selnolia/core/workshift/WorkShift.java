/*
 * JPA entity for one row of the work_shift table: when the shift opened and closed, by which user
 * ids, when it was last synced, its persisted order counters and its printed text. The @Transient
 * fields hold report data (cancelled orders, removed-item logs, sold items, per-source counts,
 * delivery and payment totals). That data is filled in memory by callers and never written to the
 * table. User ids are stored as nullable Integer but exposed as int, with 0 standing for "no
 * user".
 */
package com.selnolia.core.workshift;

import com.google.gson.Gson;
import com.selnolia.core.deliveryman.DeliveryManTotalDeliveries;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderLog;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
@Table(name = "work_shift")
public class WorkShift  implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The database assigns the id on insert through an identity column, so a new instance reports
	 * 0 until it has been persisted.
	 */
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Id
	@Basic(optional = false)
	@Column(name = "id")
	private int id;
	
	@Column(name = "uuid")
	private String uuid;
	
	@Column(name = "ids")
	private int ids;
	
	@Column(name = "opening_date")
	@Temporal(TemporalType.TIMESTAMP)
	private Date openingDate;
	
	/**
	 * This is a boxed Integer so the column can hold NULL. The accessors translate NULL to and
	 * from 0 rather than exposing null to callers.
	 */
	@Column(name = "opening_user")
	private Integer openingUser;
	
	@Column(name = "closing_date")
	@Temporal(TemporalType.TIMESTAMP)
	private Date closingDate;
	
	@Column(name = "closing_user")
	private Integer closingUser;
	
	@Column(name = "syncAt")
	@Temporal(TemporalType.TIMESTAMP)
	private Date syncAt;
	
	/**
	 * The persisted counters start at 0, so a new shift that no caller has filled in is saved with
	 * zero counts rather than failing on primitive defaults.
	 */
	@Column(name = "countTotal")
	private int countTotal = 0;
	
	@Column(name = "countCancel")
	private int countCancel = 0;
	
	@Column(name = "countFinished")
	private int countFinished = 0;
	
	@Column(name = "totalFinished")
	private int totalFinished = 0;
	
	@Column(name = "textPrinted")
	private String textPrinted = null;
	
	/**
	 * Per-source order counts kept only in memory; the field stays null until
	 * getMapOrdersSourceCount or the setter runs.
	 */
	@Transient
	private Map<OrderSourceEnum, Integer> mapSourceOrdersCount;
	
	@Transient
	private List<Order> ordersCancels;
	
	@Transient
	private List<OrderLog> logTableItemsRemoved;
	
	@Transient
	private List<OrderItem> itemsSale;
	
	@Transient
	private User userOpened;
	
	@Transient
	private User userClosed;
	
	/**
	 * These report totals are plain ints defaulting to 0 and are not persisted. They must be set
	 * again each time a shift is loaded from the database.
	 */
	@Transient
	private int totalProductFinished = 0;
	
	@Transient
	private int totalDeliveryfee = 0;
	
	@Transient
	private int totalDiscount = 0;
	
	@Transient
	private int totalService = 0;
	
	@Transient
	private List<DeliveryManTotalDeliveries> deliveryManDeliveries;
	
	@Transient
	private int countDeliveries = 0;
	
	@Transient
	private int countInStore = 0;
	
	@Transient
	private int totalOnlinePayments = 0;
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Date getOpeningDate() {
		return openingDate;
	}

	public void setOpeningDate(Date openingDate) {
		this.openingDate = openingDate;
	}

	/**
	 * Unboxing a NULL column value directly would throw, so null is returned as 0. For example, a
	 * shift never opened by a recorded user yields 0.
	 */
	public int getOpeningUser() {
		return openingUser == null? 0 : openingUser;
	}
	
	/**
	 * The inverse mapping stores 0 as NULL, so a user id of 0 can never be persisted as a real
	 * value.
	 */
	public void setOpeningUser(int openingUser) {
		this.openingUser = openingUser == 0? null : openingUser;
	}
	
	public Date getClosingDate() {
		return closingDate;
	}

	public void setClosingDate(Date closingDate) {
		this.closingDate = closingDate;
	}
	
	public int getClosingUser() {
		return closingUser == null? 0 : closingUser;
	}
	
	/**
	 * Applies the same 0-to-NULL mapping as setOpeningUser; the matching getter is getClosingUser.
	 */
	public void setUserClosedId(int closingUser) {
		this.closingUser = closingUser == 0? null : closingUser;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIds() {
		return ids;
	}

	public void setIds(int ids) {
		this.ids = ids;
	}
	
	public Date getSyncAt() {
		return syncAt;
	}

	public void setSyncAt(Date syncAt) {
		this.syncAt = syncAt;
	}

	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public int getCountTotal() {
		return countTotal;
	}

	public void setCountTotal(int countTotal) {
		this.countTotal = countTotal;
	}

	public int getCountCancel() {
		return countCancel;
	}

	public void setCountCancel(int countCancel) {
		this.countCancel = countCancel;
	}

	public int getCountFinished() {
		return countFinished;
	}

	public void setCountFinished(int countFinished) {
		this.countFinished = countFinished;
	}

	public int getTotalFinished() {
		return totalFinished;
	}

	public void setTotalFinished(int totalFinished) {
		this.totalFinished = totalFinished;
	}
	
	public String getTextPrinted() {
		return textPrinted;
	}

	public void setTextPrinted(String textPrinted) {
		this.textPrinted = textPrinted;
	}

	/**
	 * The map is created lazily and the live instance is returned, so callers can add counts
	 * directly. Passing null to the setter makes the next call create a fresh empty map.
	 */
	public Map<OrderSourceEnum, Integer> getMapOrdersSourceCount() {
		if (mapSourceOrdersCount == null) {
			mapSourceOrdersCount = new HashMap<>();
		}
		return mapSourceOrdersCount;
	}

	public void setMapOrdersSourceCount(Map<OrderSourceEnum, Integer> mapSourceOrdersCount) {
		this.mapSourceOrdersCount = mapSourceOrdersCount;
	}

	public User getUserOpened() {
		return userOpened;
	}

	public void setUserOpened(User userOpened) {
		this.userOpened = userOpened;
	}

	public User getUserClosed() {
		return userClosed;
	}

	public void setUserClosed(User userClosed) {
		this.userClosed = userClosed;
	}

	/**
	 * Unlike the lazily created collections, this list is returned as-is and is null until
	 * setOrdersCancels is called.
	 */
	public List<Order> getOrdersCancels() {
		return ordersCancels;
	}

	public void setOrdersCancels(List<Order> ordersCancels) {
		this.ordersCancels = ordersCancels;
	}
	
	/**
	 * Creates and keeps an empty ArrayList on first access, so callers can append log entries
	 * without a null check.
	 */
	public List<OrderLog> getLogTableItemsRemoved() {
		if (logTableItemsRemoved == null) {
			logTableItemsRemoved = new ArrayList<>();
		}
		return logTableItemsRemoved;
	}

	public void setLogTableItemsRemoved(List<OrderLog> logTableItemsRemoved) {
		this.logTableItemsRemoved = logTableItemsRemoved;
	}

	public int getTotalProductFinished() {
		return totalProductFinished;
	}

	public void setTotalProductFinished(int totalProductFinished) {
		this.totalProductFinished = totalProductFinished;
	}

	public int getTotalDeliveryfee() {
		return totalDeliveryfee;
	}

	public void setTotalDeliveryfee(int totalDeliveryfee) {
		this.totalDeliveryfee = totalDeliveryfee;
	}

	public int getTotalDiscount() {
		return totalDiscount;
	}

	public void setTotalDiscount(int totalDiscount) {
		this.totalDiscount = totalDiscount;
	}

	public int getTotalService() {
		return totalService;
	}

	public void setTotalService(int totalService) {
		this.totalService = totalService;
	}

	/**
	 * Returns null until setItemsSale has been called; there is no lazy creation here.
	 */
	public List<OrderItem> getItemsSale() {
		return itemsSale;
	}

	public void setItemsSale(List<OrderItem> itemsSale) {
		this.itemsSale = itemsSale;
	}

	/**
	 * Like getItemsSale, this may return null if no caller has supplied the delivery totals.
	 */
	public List<DeliveryManTotalDeliveries> getDeliveryManDeliveries() {
		return deliveryManDeliveries;
	}

	public void setDeliveryManDeliveries(List<DeliveryManTotalDeliveries> deliveryManDeliveries) {
		this.deliveryManDeliveries = deliveryManDeliveries;
	}

	public int getCountDeliveries() {
		return countDeliveries;
	}

	public void setCountDeliveries(int countDeliveries) {
		this.countDeliveries = countDeliveries;
	}

	public int getCountInStore() {
		return countInStore;
	}

	public void setCountInStore(int countInStore) {
		this.countInStore = countInStore;
	}

	public int getTotalOnlinePayments() {
		return this.totalOnlinePayments;
	}

	public void setTotalOnlinePayments(int totalOnlinePayments) {
		this.totalOnlinePayments = totalOnlinePayments;
	}

}
