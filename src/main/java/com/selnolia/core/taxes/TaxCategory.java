package com.selnolia.core.taxes;

import java.io.Serializable;
import java.util.Map;

/**
 * Tax category of the products, from the store records; its fiscal parameters (cfop, ncm, csosn,
 * cst_icms, aliquota_icms ...) are read by key.
 */
public class TaxCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private Map<String, String> parameters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	/**
	 * The parameter, null when the category does not have it.
	 */
	public String getValue(String key) {
		return parameters == null ? null : parameters.get(key);
	}

	/**
	 * The name, as the combo boxes show it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
