/*
 * JPA entity mapped to the contingency_nfce table, one column per field under the same name, with
 * plain getters and setters. It has two linked sets of fields: the contingency note's own number,
 * access key, authorised XML and protocol, and the origin note's key, number and series. The
 * setters only store what they are given and do no checks. The database supplies the id, and
 * toString renders the whole row as JSON.
 */
package com.selnolia.nfce4.contigency;

import com.google.gson.Gson;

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

/**
 * NFC-e issued in contingency (offline) and waiting to be sent to SEFAZ; solved becomes 1 once it
 * is authorised, originSolved once the note it replaced is dealt with.
 */
@Entity
@Table(name = "contingency_nfce")
public class ContingencyNFCe implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database identity column fills the id on insert, so a new instance reads 0 until the
	 * persistence provider writes the generated key back.
	 */
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Id
	@Basic(optional = false)
	@Column(name = "id")
	private int id;

	/**
	 * Status flag kept as an int column rather than a boolean; it is 0 until set.
	 */
	@Column(name = "solved")
	private int solved;

	@Column(name = "originSolved")
	private int originSolved;

	@Column(name = "number")
	private int number;

	/** access key of the contingency note */
	@Column(name = "nfeId")
	private String nfeId;

	/**
	 * The origin fields describe the note that this contingency note stands in for, and they are
	 * kept apart from number and nfeId.
	 */
	@Column(name = "originNfeId")
	private String originNfeId;

	@Column(name = "originNumber")
	private int originNumber;

	@Column(name = "originSerie")
	private int originSerie;

	/**
	 * TIMESTAMP keeps both date and time. The getter and setter pass the same mutable Date
	 * reference through.
	 */
	@Column(name = "createdAt")
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;

	/**
	 * Holds the full authorised XML text, or null until it is set; protocolNumber follows the same
	 * rule.
	 */
	@Column(name = "authorizedXml")
	private String authorizedXml;

	@Column(name = "protocolNumber")
	private String protocolNumber;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSolved() {
		return solved;
	}

	public void setSolved(int solved) {
		this.solved = solved;
	}

	public int getOriginSolved() {
		return originSolved;
	}

	public void setOriginSolved(int originSolved) {
		this.originSolved = originSolved;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getNfeId() {
		return nfeId;
	}

	public void setNfeId(String nfeId) {
		this.nfeId = nfeId;
	}

	public String getOriginNfeId() {
		return originNfeId;
	}

	public void setOriginNfeId(String originNfeId) {
		this.originNfeId = originNfeId;
	}

	public int getOriginNumber() {
		return originNumber;
	}

	public void setOriginNumber(int originNumber) {
		this.originNumber = originNumber;
	}

	public int getOriginSerie() {
		return originSerie;
	}

	public void setOriginSerie(int originSerie) {
		this.originSerie = originSerie;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getAuthorizedXml() {
		return authorizedXml;
	}

	public void setAuthorizedXml(String authorizedXml) {
		this.authorizedXml = authorizedXml;
	}

	public String getProtocolNumber() {
		return protocolNumber;
	}

	public void setProtocolNumber(String protocolNumber) {
		this.protocolNumber = protocolNumber;
	}

	@Override
	public String toString() {
		// Gson writes every non-static field, so the output includes the whole authorisedXml
		// string. serialVersionUID is static and is left out.
		return new Gson().toJson(this);
	}
}
