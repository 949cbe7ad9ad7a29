/*
 * Key and value pair of a setting, built empty for Gson or copied from a local Settings record
 * before being sent.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;
import com.selnolia.core.settings.Settings;

import java.io.Serializable;

/**
 * A CONFIG_ setting of the store as kept in the backend.
 */
public class SettingDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String value;

	/**
	 * Needed so Gson and other reflective readers can build an empty instance.
	 */
	public SettingDTO() {
	}

	/**
	 * Copies id and value at call time; later changes to settings are not seen. A null settings
	 * throws NullPointerException.
	 */
	public SettingDTO(Settings settings) {
		this.key = settings.getIdSetting();
		this.value = settings.getValue();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
