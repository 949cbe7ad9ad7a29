/*
 * Holds a customer's contact data and a list of AddressDTO entries. toString gives the whole
 * record, nested addresses included, as JSON.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * Customer as the backend sends and receives it; mainPhone 0 when missing.
 */
public class CustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;
	private String name;
	private long mainPhone;
	/**
	 * secundaryPhone is a boxed Long, so it stays null when absent, unlike mainPhone. As numbers,
	 * both phones lose any leading zero.
	 */
	private Long secundaryPhone;
	private String email;
	private String cpf;
	/**
	 * addresses is null until set, so callers must check before iterating. The getter returns the
	 * stored list, so adding to it changes this customer.
	 */
	private List<AddressDTO> addresses;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getMainPhone() {
		return mainPhone;
	}

	public void setMainPhone(long mainPhone) {
		this.mainPhone = mainPhone;
	}

	public Long getSecundaryPhone() {
		return secundaryPhone;
	}

	public void setSecundaryPhone(Long secundaryPhone) {
		this.secundaryPhone = secundaryPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public List<AddressDTO> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<AddressDTO> addresses) {
		this.addresses = addresses;
	}

	@Override
	public String toString() {
		// Nested AddressDTO entries are written field by field by Gson, not through their own
		// toString.
		return new Gson().toJson(this);
	}
}
