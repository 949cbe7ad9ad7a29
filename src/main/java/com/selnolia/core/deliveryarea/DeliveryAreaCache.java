/*
 * Holds one DeliveryArea and hands out its neighborhood and zip lists by delegating to it, so
 * setArea changes what both getters return.
 */
package com.selnolia.core.deliveryarea;

import java.util.List;

public class DeliveryAreaCache {
	
	private DeliveryArea area;
	
	public DeliveryAreaCache(DeliveryArea area) {
		setArea(area);
	}

	public DeliveryArea getArea() {
		return area;
	}
	
	public List<Neighborhood> getNeighborhoods(){
		return area.getNeighborhoods();
	}

	public List<Zip> getZips(){
		return area.getZips();
	}
	
	public void setArea(DeliveryArea area) {
		this.area = area;
	}
	
	

}
