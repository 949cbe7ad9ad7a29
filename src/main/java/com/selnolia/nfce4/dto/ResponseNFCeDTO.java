package com.selnolia.nfce4.dto;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Answer of the fiscal backend: status 0 refused (message says why), otherwise xml holds
 * the authorised note.
 */
public class ResponseNFCeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;
	private String message;
	private String xml;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
