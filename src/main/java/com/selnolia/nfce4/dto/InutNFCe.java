/*
 * Serializable holder for a series, a first and last note number and a justification text. The
 * numbers default to 0 and the text to null, and toString renders the object as JSON through Gson.
 * No checks are made on the range or the text.
 */
package com.selnolia.nfce4.dto;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Range of fiscal note numbers to void (inutilizar) with its reason.
 */
public class InutNFCe implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The setters accept any ints, so nothing here enforces that iniNumber is no greater than
	 * endNumber.
	 */
	private int serie;
	private int iniNumber;
	private int endNumber;
	private String just;

	public int getSerie() {
		return serie;
	}

	public void setSerie(int serie) {
		this.serie = serie;
	}

	public int getIniNumber() {
		return iniNumber;
	}

	public void setIniNumber(int iniNumber) {
		this.iniNumber = iniNumber;
	}

	public int getEndNumber() {
		return endNumber;
	}

	public void setEndNumber(int endNumber) {
		this.endNumber = endNumber;
	}

	public String getJust() {
		return just;
	}

	public void setJust(String just) {
		this.just = just;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
