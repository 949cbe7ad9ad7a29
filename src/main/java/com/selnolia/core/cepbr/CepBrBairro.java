/*
 * JPA entity for one neighbourhood row of cepbr_bairro. It is linked to its city only by the plain
 * cityId value, with no mapped relation.
 */
package com.selnolia.core.cepbr;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * Neighbourhood of the local CEP database (table cepbr_bairro). Never proxied, like CepBrCidade.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "cepbr_bairro")
public class CepBrBairro implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No generated-value strategy: the id comes from the table data and must be set before a row
	 * is persisted.
	 */
	@Id
	@Basic(optional = false)
	@Column(name = "id_bairro")
	private int id;

	@Column(name = "bairro")
	private String name;

	/**
	 * Integer, so a neighbourhood row without a city reads as null.
	 */
	@Column(name = "id_cidade")
	private Integer cityId;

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

	public Integer getCityId() {
		return cityId;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}

	@Override
	public String toString() {
		// Gives just the name, as CepBrCidade does.
		return name;
	}
}
