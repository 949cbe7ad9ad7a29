package com.selnolia.core.cepbr;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * City of the local CEP database (table cepbr_cidade, loaded per state by CepBrServiceImp). Never
 * proxied, so an address read with it can be turned into JSON (Gson) for the other terminals.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "cepbr_cidade")
public class CepBrCidade implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Basic(optional = false)
	@Column(name = "id_cidade")
	private int cityId;

	@Column(name = "cidade")
	private String name;

	@Column(name = "uf")
	private String state;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * The name, as the city search box shows it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
