package com.selnolia.core.user;

import java.io.Serializable;
import java.util.List;

/**
 * User of the store, from the store records (password is the HMAC hex the login compares).
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String login;
	private String password;
	/** what the user may do; checked by AccessController */
	private List<UserFeatureEnum> features;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	/**
	 * With firstNameOnly, only the first word of the name (for narrow print columns and the status
	 * bar).
	 */
	public String getName(boolean firstNameOnly) {
		if (!firstNameOnly || name == null) {
			return name;
		}
		String trimmed = name.trim();
		int space = trimmed.indexOf(' ');
		return space < 0 ? trimmed : trimmed.substring(0, space);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public List<UserFeatureEnum> getFeatures() {
		return features;
	}

	public void setFeatures(List<UserFeatureEnum> features) {
		this.features = features;
	}

	public boolean hasFeature(UserFeatureEnum feature) {
		return features != null && features.contains(feature);
	}

	@Override
	public String toString() {
		return name;
	}
}
