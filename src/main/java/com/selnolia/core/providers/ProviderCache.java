/*
 * Indexes a provider list by id for lookups and keeps the list as given; setProviders replaces
 * only the list, never the map.
 */
package com.selnolia.core.providers;

import java.util.HashMap;
import java.util.List;

public class ProviderCache {

	private HashMap<Integer, Provider> map;
	private List<Provider> providers;

	public ProviderCache(List<Provider> items) {
		this.buildMap(items);
		this.setProviders(items);
	}

	private void buildMap(List<Provider> items) {
		this.map = new HashMap<Integer, Provider>();
		for (Provider user : items) {
			// On duplicate ids the later provider replaces the earlier one in the map.
			this.map.put(user.getId(), user);
		}
	}

	public Provider getDeliveryManById(Integer id) {
		if (id == null) {
			return null;
		}
		return map.get(id);
	}

	public List<Provider> getProviders() {
		return providers;
	}

	public void setProviders(List<Provider> providers) {
		this.providers = providers;
	}

}
