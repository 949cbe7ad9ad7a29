package com.selnolia.core.systemproperties;

/**
 * Role of this terminal in the store. The SERVER owns the database and the local HTTP and UDP
 * servers; a CLIENT reaches the server's data over HTTP.
 */
public enum InstanceType {
	SERVER("Servidor"),
	CLIENT("Cliente");

	private String description;

	private InstanceType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
