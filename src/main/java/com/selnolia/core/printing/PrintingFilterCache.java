/*
 * Indexes a list of print filters by id for direct lookup, and keeps the original list for
 * iteration.
 */
package com.selnolia.core.printing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrintingFilterCache {

	private HashMap<Integer, PrintingFilter> map;
	private List<PrintingFilter> filters;
	
	/**
	 * A null list leaves the map empty, so getFilterById returns null for any id and getFilters
	 * returns a new empty list.
	 */
	public PrintingFilterCache(List<PrintingFilter> filters) {
		this.filters = filters;
		map = new HashMap<>();
		if (filters == null) {
			return;
		}
		buildMap(filters);
	}
	
	/**
	 * Filters that share an id overwrite each other, so the last one in list order is the one
	 * kept.
	 */
	private void buildMap(List<PrintingFilter> filters) {
		for (PrintingFilter p : filters) {
			map.put(p.getId(), p);
		}
	}
	
	public PrintingFilter getFilterById(int filterId) {
		return map.get(filterId);
	}

	public List<PrintingFilter> getFilters() {
		if (filters == null) {
			return new ArrayList<>();
		}
		return filters;
	}

	/**
	 * Replaces only the list; the id map built in the constructor is not rebuilt, so getFilterById
	 * still answers from the earlier filters.
	 */
	public void setFilters(List<PrintingFilter> filters) {
		this.filters = filters;
	}
}
