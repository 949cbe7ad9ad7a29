/*
 * A JPA entity mapped to the order_log table, where each row records one event in an order's
 * history. The type and orderStatus enums are stored as their Integer codes: the constructor and
 * setters convert with getValue, the getters convert back with forValue, and a null enum is stored
 * as null. User and product are marked @Transient, so JPA does not persist them; only userId and
 * productId are stored. toString renders the entity as JSON.
 */
package com.selnolia.core.order;

import com.google.gson.Gson;
import com.selnolia.core.product.Product;
import com.selnolia.core.user.User;

import java.io.Serializable;
import java.util.Date;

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

/**
 * One entry of an order's history (created, paid, item added or removed, status changes...).
 */
@Entity
@Table(name = "order_log")
public class OrderLog implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database identity column, so it stays 0 on a new object until it is
	 * persisted.
	 */
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Id
	@Basic(optional = false)
	@Column(name = "id")
	private int id;

	@Column(name = "orderId")
	private Integer orderId;

	@Column(name = "userId")
	private Integer userId;

	/** OrderLogTypeEnum */
	@Column(name = "type")
	private Integer type;

	/** OrderStatusEnum */
	@Column(name = "orderStatus")
	private Integer orderStatus;

	/** 0 when the entry is not about a product */
	@Column(name = "productId")
	private int productId;

	@Column(name = "observation")
	private String observation;

	@Column(name = "createdAt")
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;

	@Transient
	private User user;

	@Transient
	private Product product;

	public OrderLog() {
	}

	/**
	 * Stamps createdAt with the current time. orderStatus is left null and productId is left 0,
	 * meaning the entry is not about a product.
	 */
	public OrderLog(Integer orderId, Integer userId, OrderLogTypeEnum type) {
		this.orderId = orderId;
		this.userId = userId;
		// A null type is stored as a null column rather than failing on getValue.
		this.type = type == null ? null : type.getValue();
		this.createdAt = new Date();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/**
	 * Decodes the stored integer code through OrderLogTypeEnum.forValue. setType is the inverse
	 * conversion.
	 */
	public OrderLogTypeEnum getType() {
		return OrderLogTypeEnum.forValue(type);
	}

	public void setType(OrderLogTypeEnum type) {
		this.type = type == null ? null : type.getValue();
	}

	public OrderStatusEnum getOrderStatus() {
		return OrderStatusEnum.forValue(orderStatus);
	}

	public void setOrderStatus(OrderStatusEnum orderStatus) {
		this.orderStatus = orderStatus == null ? null : orderStatus.getValue();
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	@Override
	public String toString() {
		// A new Gson is built on each call, and the loaded user and product are included in the
		// output.
		return new Gson().toJson(this);
	}
}
