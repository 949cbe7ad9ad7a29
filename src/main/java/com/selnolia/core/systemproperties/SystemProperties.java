package com.selnolia.core.systemproperties;

import com.selnolia.core.exception.LicenseException;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Licence and instance record of this terminal. It comes from the backend as JSON on activation
 * (store/authenticate, store/reauthenticate) and is kept by PropertiesController as XML in
 * Properties.xml.
 *
 * The signature is a SHA-256 digest over every other field plus the MAC address of this
 * machine. There is no key: it only ties the stored record to its content and to the machine
 * that saved it, so a file edited by hand or copied from another computer is refused by
 * validateSignature().
 */
@XStreamAlias("systemProperties")
public class SystemProperties {

	private String uuid;
	private String port;
	private String serverUUID;
	private String serverIp;
	private String serverPort;
	private ApplicationStatus status;
	private InstanceType instanceType;
	private String storeState;
	private String token;
	private String message;
	private Date unBlock48hDate;
	private String signature;

	public SystemProperties() {
	}

	/**
	 * Called before every save, so the stored signature always matches the saved content.
	 */
	public void sign() {
		signature = digest(new LocalServerData().getMacAddress());
	}

	/**
	 * Refuses a record whose signature does not match its content on this machine. Any of this
	 * machine's network cards is accepted, so a card that is down does not block the start.
	 */
	public void validateSignature() throws Exception {
		if (signature == null || signature.isEmpty())
			throw new LicenseException("Propriedades do sistema sem assinatura.");

		LocalServerData data = new LocalServerData();
		List<String> macs = new ArrayList<>(data.getMacAddresses());
		if (!macs.contains(data.getMacAddress()))
			macs.add(data.getMacAddress());

		for (String mac : macs) {
			if (MessageDigest.isEqual(signature.getBytes(StandardCharsets.US_ASCII), digest(mac).getBytes(StandardCharsets.US_ASCII)))
				return;
		}
		throw new LicenseException("Assinatura das propriedades do sistema inválida para este computador.");
	}

	/**
	 * Hex SHA-256 of the fields in a fixed order. Each value is written with its length, so moving
	 * text from one field to the next changes the digest; null and empty differ.
	 */
	private String digest(String macAddress) {
		StringBuilder content = new StringBuilder("SystemProperties;");
		append(content, uuid);
		append(content, port);
		append(content, serverUUID);
		append(content, serverIp);
		append(content, serverPort);
		append(content, status == null ? null : status.name());
		append(content, instanceType == null ? null : instanceType.name());
		append(content, storeState);
		append(content, token);
		append(content, message);
		append(content, unBlock48hDate == null ? null : String.valueOf(unBlock48hDate.getTime()));
		append(content, macAddress);
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(content.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void append(StringBuilder content, String value) {
		if (value == null) {
			content.append("-1:;");
			return;
		}
		content.append(value.length()).append(':').append(value).append(';');
	}

	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getServerUUID() {
		return serverUUID;
	}

	public void setServerUUID(String serverUUID) {
		this.serverUUID = serverUUID;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public ApplicationStatus getStatus() {
		return status;
	}

	public void setStatus(ApplicationStatus status) {
		this.status = status;
	}

	public InstanceType getInstanceType() {
		return instanceType;
	}

	public void setInstanceType(InstanceType instanceType) {
		this.instanceType = instanceType;
	}

	public String getStoreState() {
		return storeState;
	}

	public void setStoreState(String storeState) {
		this.storeState = storeState;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getUnBlock48hDate() {
		return unBlock48hDate;
	}

	public void setUnBlock48hDate(Date unBlock48hDate) {
		this.unBlock48hDate = unBlock48hDate;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
