/*
 * Keeps the regular and virtual store lists given to the constructor, plus an id-to-store map
 * built once from both lists for name lookups. Virtual stores are added after regular ones, so a
 * virtual store with the same id replaces the regular one in the map. The setters swap the lists
 * but leave the map as it was built.
 */
package com.selnolia.core.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreCache {

	private List<Store> stores;
	private List<Store> virtualStores;
	/**
	 * Filled only in the constructor; later list changes are not reflected here.
	 */
	private Map<Integer, Store> mapStores = new HashMap<>();
	
	public StoreCache(List<Store> stores, List<Store> virtualStores) {
		setStores(stores);
		setVirtualStores(virtualStores);
	
		if (stores != null) {
			for (Store store : stores) {
				mapStores.put(store.getId(), store);
			}
		}
		
		if (virtualStores != null) {
			for (Store store : virtualStores) {
				mapStores.put(store.getId(), store);
			}
		}
	}
	
	public List<Store> getStores() {
		return stores;
	}

	public void setStores(List<Store> stores) {
		this.stores = stores;
	}
	
	/**
	 * Replaces a null list with a new empty one on first read; stores added to it later are not in
	 * the map.
	 */
	public List<Store> getVirtualStores() {
		if (this.virtualStores == null) {
			this.virtualStores = new ArrayList<Store>();
		}
		return this.virtualStores;
	}
	
	/**
	 * Returns "" when no store has that id, including a null id, which a HashMap lookup simply
	 * misses.
	 */
	public String getStoreName(Integer id) {
		Store store = mapStores.get(id);
		return store != null ? store.getName() : "";
	}

	public void setVirtualStores(List<Store> virtualStores) {
		this.virtualStores = virtualStores;
	}
	
	
}
