package com.selnolia.core.deliveryarea;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivery area of the store (from the store records): the neighbourhoods and zip codes it serves.
 */
public class DeliveryArea implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Neighborhood> neighborhoods;
	private List<Zip> zips;

	public List<Neighborhood> getNeighborhoods() {
		if (neighborhoods == null) {
			neighborhoods = new ArrayList<>();
		}
		return neighborhoods;
	}

	public void setNeighborhoods(List<Neighborhood> neighborhoods) {
		this.neighborhoods = neighborhoods;
	}

	public List<Zip> getZips() {
		if (zips == null) {
			zips = new ArrayList<>();
		}
		return zips;
	}

	public void setZips(List<Zip> zips) {
		this.zips = zips;
	}
}
