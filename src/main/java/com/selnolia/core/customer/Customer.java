/*
 * JPA entity for a customer row, with its addresses loaded eagerly alongside it through their
 * customerId column. That list is mapped read-only, so saving a customer never inserts or updates
 * address rows. getAddresses and getMainAddresss both cope with a list that was never set.
 */
package com.selnolia.core.customer;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "customer")
public class Customer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns the id on insert (identity column); it stays 0 until then.
	 */
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Id
	@Basic(optional = false)
	@Column(name = "id")
	private int id;

	@Column(name = "name")
	private String name;

	/**
	 * Long, so a customer without a phone stores null. getMainPhone maps that null to 0, while
	 * getSecundaryPhone returns it as is.
	 */
	@Column(name = "mainPhone")
	private Long mainPhone;

	@Column(name = "secundaryPhone")
	private Long secundaryPhone;

	@Column(name = "email")
	private String email;

	@Column(name = "cpf")
	private String cpf;

	@Column(name = "uuid")
	private String uuid;

	@Column(name = "observation")
	private String observation;

	/** phone + name + cpf, searched by CustomerServiceImp.list */
	@Column(name = "textSearch")
	private String textSearch;

	/**
	 * Read-only: the rows are written by CustomerServiceImp through each address's customerId.
	 */
	@JoinColumn(name = "customerId", referencedColumnName = "id", insertable = false, updatable = false)
	@OneToMany(fetch = FetchType.EAGER)
	private List<CustomerAddress> addresses;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 0 when there is no phone.
	 */
	public long getMainPhone() {
		// The null check is needed because unboxing a null Long would throw NullPointerException.
		return mainPhone == null ? 0 : mainPhone;
	}

	public void setMainPhone(Long mainPhone) {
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

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public String getTextSearch() {
		return textSearch;
	}

	public void setTextSearch(String textSearch) {
		this.textSearch = textSearch;
	}

	public List<CustomerAddress> getAddresses() {
		// Creates the empty list on the first call and keeps it, so callers can add to it. Items
		// added here are not written by JPA through this read-only mapping.
		if (addresses == null) {
			addresses = new ArrayList<>();
		}
		return addresses;
	}

	public void setAddresses(List<CustomerAddress> addresses) {
		this.addresses = addresses;
	}

	/**
	 * The principal address, else the first one, else null.
	 */
	public CustomerAddress getMainAddresss() {
		// Reads the field instead of calling getAddresses, so a missing list gives null without
		// creating one.
		if (addresses == null || addresses.isEmpty()) {
			return null;
		}
		for (CustomerAddress address : addresses) {
			// If several addresses are marked principal, the first one in list order is returned.
			if (address.isPrincipal()) {
				return address;
			}
		}
		// Example: for addresses [A, B] with neither marked principal, this returns A.
		return addresses.get(0);
	}

	@Override
	public String toString() {
		// Gson includes the eagerly loaded addresses list, so the JSON also carries each address.
		return new Gson().toJson(this);
	}
}
