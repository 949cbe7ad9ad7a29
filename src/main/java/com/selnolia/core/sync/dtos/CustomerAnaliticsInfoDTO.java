package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * One figure of the customer analytics: value is shown as is, as cents when type is
 * "CURRENCY" or as a date when type is "DATE"; color is hex without "#".
 */
public class CustomerAnaliticsInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private String value;
	private String type;
	private String color;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
