/*
 * Mutable holder for a store's identifiers, registration numbers, contact data, address, open flag
 * and invoice-related settings, set and read through plain getters and setters. A few accessors
 * derive values instead of returning the field. getCnpj(boolean) returns either a formatted number
 * or the StringsUtil.getNumbers result, with null on bad input. isOpen and getTextOnLineStatus
 * read the int open flag, where only 1 means open. isPromotionalCode reads the promotional code
 * string as a yes flag. toString returns the name.
 */
package com.selnolia.core.store;

import com.selnolia.core.address.Address;
import com.selnolia.core.utils.Document;
import com.selnolia.core.utils.StringsUtil;

import java.util.Date;

public class Store {

	private int merchantId;
	private int id;
	private String corporateName;
	private String name;
	private String merchantName;
	private String cnpj;
	private String ie;
	private String im;
	private String cnae;
	private Address address;
	private String phone;
	private String email;
	private int deliveryForecast;
	/**
	 * Read as a flag: exactly 1 means open and any other value means closed.
	 */
	private int open;
	private Date lastPublishedAt;
	private int ibgeCityId;
	private int nfceTaxType;
	private String nfceToken;
	private int nfceTokenId;
	private String nfceCSC;
	private String nfcePassword;
	private int nfceRemoveDeliveryFee;
	private int nfceRemoveServiceTax;
	private int nfceHomolog;
	private String nfceValidityCertificate;
	/**
	 * Starts as the empty string rather than null, so it stays non-null until a setter passes
	 * null.
	 */
	private String additionalInfoMessage = "";
	/**
	 * Free text; isPromotionalCode treats it as on only when it equals "YES" in any letter case.
	 */
	private String promotionalCode;
	private String promotionalCodeMessage = "";
	private boolean pixPayment = false;
	private boolean ifoodEntregaFacil = false;

	public int getMerchantId() {
		return this.merchantId;
	}

	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIm() {
		return this.im;
	}

	public void setIm(String im) {
		this.im = im;
	}

	public String getCnae() {
		return this.cnae;
	}

	public void setCnae(String cnae) {
		this.cnae = cnae;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCorporateName() {
		return this.corporateName;
	}

	public void setCorporateName(String corporateName) {
		this.corporateName = corporateName;
	}

	public String getCnpj() {
		return this.cnpj;
	}

	/**
	 * Returns null when StringsUtil.isValid rejects the stored value. With formated true, the
	 * value goes through Document.getCnpj(true), and any exception thrown there also gives null.
	 * With formated false, the stored value is passed through StringsUtil.getNumbers.
	 */
	public String getCnpj(boolean formated) {
		if (!StringsUtil.isValid(this.cnpj)) {
			return null;
		}

		if (formated) {
			try {
				return new Document(this.cnpj).getCnpj(true);
			} catch (Exception ex) {
				return null;
			}
		}

		return StringsUtil.getNumbers(this.cnpj);
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getIe() {
		return this.ie;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public Address getAddress() {
		return this.address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	/**
	 * The formated argument is not read, so true and false both return StringsUtil.getNumbers
	 * applied to the stored phone.
	 */
	public String getPhone(boolean formated) {
		return StringsUtil.getNumbers(phone);
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getDeliveryForecast() {
		return this.deliveryForecast;
	}

	public void setDeliveryForecast(int deliveryForecast) {
		this.deliveryForecast = deliveryForecast;
	}

	/**
	 * True only for open == 1; values such as 0, 2 or -1 all give false.
	 */
	public boolean isOpen() {
		if (this.open == 1) {
			return true;
		}
		
		return false;
	}
	
	public int getOpen() {
		return this.open;
	}

	public void setOpen(int open) {
		this.open = open;
	}
	
	/**
	 * Uses the same rule as isOpen: "Aberta" when open is 1, "Fechada" for every other value.
	 */
	public String getTextOnLineStatus() {
		return open == 1 ? "Aberta" : "Fechada";
	}
	
	public String getMerchantName() {
		return merchantName;
	}
	
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	
	/**
	 * Returns the stored Date object itself, so a caller that changes it changes this store's
	 * value too.
	 */
	public Date getLastPublishedAt() {
		return lastPublishedAt;
	}

	public void setLastPublishedAt(Date lastPublishedAt) {
		this.lastPublishedAt = lastPublishedAt;
	}

	public int getIbgeCityId() {
		return ibgeCityId;
	}

	public void setIbgeCityId(int ibgeCityId) {
		this.ibgeCityId = ibgeCityId;
	}

	/**
	 * Gives only the name, which is null until setName is called.
	 */
	@Override
	public String toString() {
		return name;
	}

	public String getNfceToken() {
		return nfceToken;
	}

	public void setNfceToken(String nfceToken) {
		this.nfceToken = nfceToken;
	}

	public int getNfceTokenId() {
		return nfceTokenId;
	}

	public void setNfceTokenId(int nfceTokenId) {
		this.nfceTokenId = nfceTokenId;
	}

	public String getNfceCSC() {
		return nfceCSC;
	}

	public void setNfceCSC(String nfceCSC) {
		this.nfceCSC = nfceCSC;
	}

	public String getNfcePassword() {
		return nfcePassword;
	}

	public void setNfcePassword(String nfcePassword) {
		this.nfcePassword = nfcePassword;
	}

	public int getNfceTaxType() {
		return nfceTaxType;
	}

	public void setNfceTaxType(int nfceTaxType) {
		this.nfceTaxType = nfceTaxType;
	}

	public int getNfceRemoveDeliveryFee() {
		return nfceRemoveDeliveryFee;
	}
	
	public void setNfceRemoveDeliveryFee(int nfceRemoveDeliveryFee) {
		this.nfceRemoveDeliveryFee = nfceRemoveDeliveryFee;
	}

	public int getNfceHomolog() {
		return nfceHomolog;
	}

	public void setNfceHomolog(int nfceHomolog) {
		this.nfceHomolog = nfceHomolog;
	}

	public String getNfceValidityCertificate() {
		return nfceValidityCertificate;
	}

	public void setNfceValidityCertificate(String nfceValidityCertificate) {
		this.nfceValidityCertificate = nfceValidityCertificate;
	}

	public int getNfceRemoveServiceTax() {
		return nfceRemoveServiceTax;
	}

	public void setNfceRemoveServiceTax(int nfceRemoveServiceTax) {
		this.nfceRemoveServiceTax = nfceRemoveServiceTax;
	}

	/**
	 * Reads the additionalInfoMessage field, so it returns "" until a message is set.
	 */
	public String getNfceAdditionalInfoMessage() {
		return additionalInfoMessage;
	}

	public void setNfceAdditionalInfoMessage(String additionalInfoMessage) {
		this.additionalInfoMessage = additionalInfoMessage;
	}

	public void setPromotionalCode(String promotionalCode) {
		this.promotionalCode = promotionalCode;
	}
	
	public String getPromotionalCodeMessage() {
		return promotionalCodeMessage;
	}
	
	public void setPromotionalCodeMessage(String promotionalCodeMessage) {
		this.promotionalCodeMessage = promotionalCodeMessage;
	}

	/**
	 * isValid is checked first, so a value it rejects gives false before any comparison. Otherwise
	 * the match ignores case: "yes" or "Yes" give true, while "Y" or "YES " give false.
	 */
	public boolean isPromotionalCode(){
		if (StringsUtil.isValid(promotionalCode) && promotionalCode.equalsIgnoreCase("YES")) {
			return true;
		}

		return false;
	}

	public String getPromotionalCode(){
		return this.promotionalCode;
	}

	/**
	 * False unless set, as the field starts false.
	 */
	public boolean isPixPayment() {
		return pixPayment;
	}

	public void setPixPayment(boolean pixPayment) {
		this.pixPayment = pixPayment;
	}

	public boolean isIfoodEntregaFacil() {
		return ifoodEntregaFacil;
	}

	public void setIfoodEntregaFacil(boolean ifoodEntregaFacil) {
		this.ifoodEntregaFacil = ifoodEntregaFacil;
	}
}
