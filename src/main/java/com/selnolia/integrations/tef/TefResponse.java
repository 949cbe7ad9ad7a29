package com.selnolia.integrations.tef;

import com.google.gson.Gson;

import java.util.Date;

/**
 * One message from a TEF (SiTef or PayGo) to its TefListener: progress text, an error, or the
 * result of an operation with its receipts.
 */
public class TefResponse {

	public enum Type {
		MESSAGE, ALERT, ERROR, OPERATION_APPROVED, OPERATION_APPROVED_REMOVE_CARD, OPERATION_REJECTED,
		OPERATION_CANCEL_BY_USER, CANCEL_APPROVED, TIMEOUT_CALL_CAPPTA
	}

	private Type type = Type.MESSAGE;
	private String message;
	/** Customer receipt. */
	private String messageClient;
	/** Store receipt. */
	private String messageStore;
	private String receiptShort;
	/** "credito", "debito" or "voucher", the key of the payment method. */
	private String methodPayment;
	/** Authorization number, kept as OrderPayment.authNumber. */
	private String controlNumber;
	private String nsu;
	/** Amount in cents, as the terminal reports it. */
	private String value;
	private Date dateTime;

	public TefResponse() {
	}

	public TefResponse(String message) {
		this(message, Type.MESSAGE);
	}

	public TefResponse(String message, Type type) {
		this.message = message;
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageClient() {
		return messageClient;
	}

	public void setMessageClient(String messageClient) {
		this.messageClient = messageClient;
	}

	public String getMessageStore() {
		return messageStore;
	}

	public void setMessageStore(String messageStore) {
		this.messageStore = messageStore;
	}

	public String getReceiptShort() {
		return receiptShort;
	}

	public void setReceiptShort(String receiptShort) {
		this.receiptShort = receiptShort;
	}

	public String getMethodPayment() {
		return methodPayment;
	}

	public void setMethodPayment(String methodPayment) {
		this.methodPayment = methodPayment;
	}

	public String getControlNumber() {
		return controlNumber;
	}

	public void setControlNumber(String controlNumber) {
		this.controlNumber = controlNumber;
	}

	public String getNsu() {
		return nsu;
	}

	public void setNsu(String nsu) {
		this.nsu = nsu;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
