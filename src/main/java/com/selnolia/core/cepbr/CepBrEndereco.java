/*
 * JPA entity for rows of the cepbr_endereco table, keyed by a zip code string and holding street
 * name, street type, complement, and lazily fetched city and neighbourhood. The city and
 * neighbourhood are read from the id_cidade and id_bairro columns, but both join columns are
 * neither inserted nor updated from this entity. toString serialises the object with Gson.
 */
package com.selnolia.core.cepbr;

import com.google.gson.Gson;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "cepbr_endereco")
@Deprecated
public class CepBrEndereco implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key is the zip string; CepBrServiceImp.findAddress builds it from an int with
	 * StringsUtil.toStringZip.
	 */
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Id
	@Basic(optional = false)
	@Column(name = "cep")
	private String zip;
	
	@Column(name = "logradouro")
	private String street;
	
	@Column(name = "tipo_logradouro")
	private String type;
	
	@Column(name = "complemento")
	private String completent;
	
	/**
	 * Because insertable and updatable are false, setCity does not change id_cidade when this row
	 * is saved; the PERSIST cascade still persists a new city object when this entity is
	 * persisted.
	 */
	@JoinColumn(name = "id_cidade", referencedColumnName = "id_cidade",  insertable = false, updatable = false)
	@OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.PERSIST)
	private CepBrCidade city;
	
	/**
	 * This column is read-only in the same way as id_cidade, so setNeighborhood does not change
	 * id_bairro when the row is saved.
	 */
	@JoinColumn(name = "id_bairro", referencedColumnName = "id_bairro", insertable = false, updatable = false)
	@OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.PERSIST)
	private CepBrBairro neighborhood;

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCompletent() {
		return completent;
	}

	public void setCompletent(String completent) {
		this.completent = completent;
	}

	public CepBrCidade getCity() {
		return city;
	}

	public void setCity(CepBrCidade city) {
		this.city = city;
	}

	public CepBrBairro getNeighborhood() {
		return neighborhood;
	}

	public void setNeighborhood(CepBrBairro neighborhood) {
		this.neighborhood = neighborhood;
	}
	
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

}
