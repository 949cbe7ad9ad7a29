package com.selnolia.core.order;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class OrderGroupItemsUtil {

	/**
	 * Um item é agrupado quando tem o mesmo produto, mesma obs e os mesmos subitens.
	 * Entao um pedido que tenha um item "Duplo bacon" e outro "Duplo sem bacon", iremos printar eles separados.
	 * O "Açai 1" e o "Açai 2" serao mostrados separados pois os subitens serao validados    
	 * @param items
	 * @return itens agrupados, ordenados pela sequencia
	 */
	public static List<OrderItem> toGroupItems(List<OrderItem> items){
		System.out.println("OrderGroupItemsUtil.toGroupItems() ");
		System.out.println("ORIGINAL ITEMS");
		for (OrderItem i: items ) {
			System.out.println(i.getProductName() + " qtd " + i.getQuantity() + " seq: " + i.getSequence());
		}
		Map<String, OrderItem> mapGroup = new HashMap<>() ; 
		for (OrderItem item : items) {
			StringBuilder st = new StringBuilder();
			// Products with an id above zero are keyed by id, otherwise by name. A null
			// observation becomes the text "null".
			st.append(item.getProduct().getId() > 0 ? item.getProduct().getId() : item.getProductName() );
			st.append("|");
			st.append(item.getObservation());
			st.append("|");
			addKeySubItems(item, st );
			String key = st.toString();
			System.out.println("key: " +key);

			OrderItem itemMap = mapGroup.get(key);
			System.out.println("itemMap "+itemMap);
			if ( itemMap == null ) {
				// The first item for a key is deep-copied through JSON, so adding quantities never
				// changes the caller's items.
				itemMap = clone(item); 
			} else {
				itemMap.setQuantity(itemMap.getQuantity() + item.getQuantity() );				
			} 
			mapGroup.put(key, itemMap);
		}
		List<OrderItem> groupItems = new ArrayList<>(mapGroup.values()); 
		// Groups come out in the sequence order of the first item of each group. Totals are
		// recalculated after quantities are added.
		List<OrderItem> collect = groupItems.stream()
				.sorted((a,b) -> a.getSequence() - b.getSequence())
				.collect(Collectors.toList());
		
		System.out.println(new Gson().toJson(mapGroup));
		System.out.println("GROUP ITEMS");
		for (OrderItem i: collect ) {
			i.calculateTotals();
			System.out.println(i.getProductName() + " qtd " + i.getQuantity() + " seq: " + i.getSequence());
		}
		return collect;
	}	
	
	/**
	 * Appends "[id x qty-...]" in sub-item order. For example sub-items 7 x1 and 9 x2 give
	 * "[7x1-9x2-]", so the same sub-items in a different order form a separate group.
	 */
	private static void addKeySubItems(OrderItem item, StringBuilder st) {
		if ( item.getSubItems().size() == 0 )
			return;
		st.append("[");
		for (OrderItem i: item.getSubItems()) {
			st.append(i.getProductId()).append("x").append(i.getQuantity());
			st.append("-");
		}
		st.append("]");
	}

	/**
	 * Deep copy through JSON. Fields Gson skips, such as transient ones, are not copied.
	 */
	private static OrderItem clone(OrderItem item) {
		Gson gson = new Gson();
		String stClone = gson.toJson(item);
		return gson.fromJson(stClone, OrderItem.class);
	}
	
	
	
}
