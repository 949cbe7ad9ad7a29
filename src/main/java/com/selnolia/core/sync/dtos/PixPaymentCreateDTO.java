package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Pix charge asked to the backend: value in cents and the payer document.
 */
public class PixPaymentCreateDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int value;
	private String cpfCnpj;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
