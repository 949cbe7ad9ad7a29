/*
 * Indexes delivery men by id and prepares the list shown for choosing one. The map is built before
 * the extra entries are added, so getDeliveryManById never returns them. The list gains a removal
 * entry with id 0 at the front and, when the store setting is on, an entry with id -1 in second
 * place.
 */
package com.selnolia.core.deliveryman;

import com.selnolia.application.Pdv;

import java.util.HashMap;
import java.util.List;

public class DeliveryManCache {
	
	private List<DeliveryMan> deliveryManList;
	private HashMap<Integer, DeliveryMan> map;
	
	public DeliveryManCache(List<DeliveryMan> deliveryManList) {
		buildMap(deliveryManList);
		DeliveryMan remove = new DeliveryMan();
		remove.setId(0);
		remove.setName("REMOVER Entregador");
		// The caller's list is changed in place, so it must accept add.
		deliveryManList.add(0, remove);
		
		if(Pdv.getInstance().getSettingsController().getStore().isIfoodEntregaFacil()){
			DeliveryMan ifoodEntregaFacil = new DeliveryMan();
			ifoodEntregaFacil.setId(-1);
			ifoodEntregaFacil.setName("Solicitar entregador do iFood Entrega Fácil");
			deliveryManList.add(1, ifoodEntregaFacil);
		}
		
		setDeliveryManList(deliveryManList);
	}

	private void buildMap(List<DeliveryMan> items) {
		map =  new HashMap<>(); 
		for(DeliveryMan user : items) {
			map.put(user.getId(), user);
		}
	}
	
	public DeliveryMan getDeliveryManById(Integer id) { 
		if(id == null)
			return null;
		return map.get(id);
	}

	public List<DeliveryMan> getDeliveryManList() {
		return deliveryManList;
	}

	public void setDeliveryManList(List<DeliveryMan> deliveryManList) {
		this.deliveryManList = deliveryManList;
	}

}
