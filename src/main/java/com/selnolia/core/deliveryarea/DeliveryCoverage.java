/*
 * Serializable result of a delivery area check. It is either built empty and filled with setters,
 * or copied from the server's DeliveryCoverageDTO. The copying constructor converts the DTO's
 * address into the application's Address field by field; the address stays null when the DTO has
 * none.
 */
package com.selnolia.core.deliveryarea;

import com.selnolia.core.address.Address;
import com.selnolia.core.sync.dtos.AddressDTO;
import com.selnolia.core.sync.dtos.DeliveryCoverageDTO;

import java.io.Serializable;

/**
 * Answer of the delivery area check of an address: inside or not, the message to show and, when
 * inside, the delivery fee, commission and store.
 */
public class DeliveryCoverage implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean coverage;
	private String message;
	private int deliveryFee;
	private int deliveryCommission;
	private Integer storeId;
	private Address address;

	/**
	 * Empty result, to be filled through the setters; coverage starts false, fee and commission 0,
	 * and storeId and address null.
	 */
	public DeliveryCoverage() {
	}

	/**
	 * From the server's answer.
	 */
	public DeliveryCoverage(DeliveryCoverageDTO dto) {
		// The scalar fields are copied as given, with no check between coverage and the fee
		// values.
		this.coverage = dto.isCoverage();
		this.message = dto.getMessage();
		this.deliveryFee = dto.getDeliveryFee();
		this.deliveryCommission = dto.getDeliveryCommission();
		this.storeId = dto.getStoreId();
		// Only an address that is present gets converted; otherwise the address field stays null.
		AddressDTO dtoAddress = dto.getAddress();
		if (dtoAddress != null) {
			this.address = new Address();
			this.address.setZip(dtoAddress.getZip());
			this.address.setStreet(dtoAddress.getStreet());
			this.address.setNumber(dtoAddress.getNumber());
			this.address.setComplement(dtoAddress.getComplement());
			this.address.setNeighborhood(dtoAddress.getNeighborhood());
			this.address.setCity(dtoAddress.getCity());
			this.address.setState(dtoAddress.getState());
			// The DTO's pointReference becomes the Address reference; every other field maps to
			// the one with the same name.
			this.address.setReference(dtoAddress.getPointReference());
		}
	}

	public boolean isCoverage() {
		return coverage;
	}

	public void setCoverage(boolean coverage) {
		this.coverage = coverage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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

	public Integer getStoreId() {
		return storeId;
	}

	public void setStoreId(Integer storeId) {
		this.storeId = storeId;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}
}
