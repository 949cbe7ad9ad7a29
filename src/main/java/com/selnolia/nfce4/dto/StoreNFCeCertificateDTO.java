package com.selnolia.nfce4.dto;

import java.io.Serializable;

/**
 * Digital certificate of the store: the .pfx in base64.
 */
public class StoreNFCeCertificateDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String certificate;

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
}
