/*
 * Converts an OrderDTO from sync into an Order graph: scalar fields and enum codes first, then the
 * address, a customer that also receives that address, payments and items with one level of
 * sub-items, and finally a call to the order's calculateTotals. Item prices and totals are copied
 * from the DTOs, but adding sub-items reruns OrderItem's pricing, so parents with sub-items end up
 * with computed values. Null address, customer or payments yield null, while a null item list or
 * missing product or payment method fails on dereference.
 */
package com.selnolia.core.order;

import com.selnolia.core.customer.Customer;
import com.selnolia.core.customer.CustomerAddress;
import com.selnolia.core.sync.dtos.AddressDTO;
import com.selnolia.core.sync.dtos.CustomerDTO;
import com.selnolia.core.sync.dtos.OrderAddressDTO;
import com.selnolia.core.sync.dtos.OrderDTO;
import com.selnolia.core.sync.dtos.OrderItemDTO;
import com.selnolia.core.sync.dtos.OrderPaymentDTO;
import com.selnolia.core.sync.dtos.OrderProductDTO;

import java.util.ArrayList;
import java.util.List;

public class OrderParserUtil {
	
	public static Order parseToOrder(OrderDTO dto) {
		
		// The address is parsed once and reused, so the order and the customer's principal address
		// share the same source data.
		Order orderNew = parseIdentifiers(dto);

		OrderAddress address = parseAddress(dto.getAddress());
		orderNew.setAddress(address); 
		
		orderNew.setCustomer(parseCustomer(dto.getCustomer(), address));
		orderNew.setPayments(parsePayments(dto.getPayments()));

		// Items must be set before calculateTotals so the recalculation sees them.
		orderNew.setItems(parseItems(dto.getItems()));
		orderNew.calculateTotals();

		return orderNew;
	}

	private static Order parseIdentifiers(OrderDTO dto) {
		Order orderNew = new Order();

		orderNew.setUuid(dto.getUuid());
		orderNew.setExternalId(dto.getExternalId());
		orderNew.setIds(dto.getId());
		orderNew.setMerchantId(dto.getMerchantId());
		orderNew.setStoreId(dto.getStoreId());

		orderNew.setCustomerId(dto.getCustomerId());


		orderNew.setTableId(dto.getTableId());
		orderNew.setAccountId(dto.getAccountId());

		orderNew.setLabel(dto.getLabel());
		orderNew.setCreatedDate(dto.getCreatedDate());
		orderNew.setStatusDate(dto.getStatusDate());
		orderNew.setScheduled(OrderSchedulerEnum.forValue(dto.getScheduled()));
		orderNew.setDeliveryForecastDate(dto.getDeliveryForecastDate());
		orderNew.setStatus(OrderStatusEnum.forValue(dto.getStatus()));
		orderNew.setSourceId(OrderSourceEnum.forValue(dto.getSourceId()));
		orderNew.setType(OrderDeliveryTypeEnum.forValue(dto.getOrderType()));
		orderNew.setPaymentStatus(OrderPaymentStatusEnum.forValue((dto.getPaymentStatus())));
		orderNew.setPaidOnLine(OrderPaymentStatusEnum.forValue(dto.getPaidOnline()));
		orderNew.setProductTotal(dto.getProductTotal());
		orderNew.setDeliveryFee(dto.getDeliveryFee());
		orderNew.setDeliveryCommission(dto.getDeliveryCommission());
		orderNew.setDeliveryManName(dto.getDeliveryManName());

		orderNew.setSubtotal(dto.getSubtotal());
		if(dto.getDiscountId() > 0 && dto.getDiscount() > 0){
			orderNew.setDiscountId(-1);
		}
		orderNew.setDiscountId(dto.getDiscountId());
		orderNew.setDiscount(dto.getDiscount());
		orderNew.setTotal(dto.getTotal());
		orderNew.setTotalPayment(dto.getTotalPayment());
		orderNew.setTotalService(dto.getTotalService());
		orderNew.setObservation(dto.getObservation());
		
		//Infos de Cupom Fiscal
		if(dto.getInvoiceId() != null){
			// Invoice fields are copied only when an invoice id exists, and the status only when
			// it is also present, leaving the Order defaults otherwise.
			orderNew.setInvoiceId(dto.getInvoiceId());
			orderNew.setInvoiceNumber(dto.getInvoiceNumber());
			if(dto.getInvoiceStatus()!= null){
				orderNew.setInvoiceStatus(OrderStatusInvoiceEnum.forValue(dto.getInvoiceStatus()));
			}
		}
		orderNew.setObservationCancel(dto.getStatusObservation());
		
		return orderNew;
	}
	
	private static OrderAddress parseAddress(OrderAddressDTO dto) {
		if (dto == null) {
			return null;
		}
		OrderAddress address =  new OrderAddress();
		address.setZip(dto.getCep());
		address.setCity(dto.getCity());
		address.setComplement(dto.getComplement());
		address.setNeighborhood(dto.getNeighborhood());
		address.setNumber(dto.getNumber());
		address.setReference(dto.getPointReference());
		address.setState(dto.getState());
		address.setStreet(dto.getStreet());
		
		return address;
	}

	/**
	 * Address entries from the DTO are added first and the order address last, marked principal,
	 * because an order may go to an address the customer has not used before.
	 */
	public static Customer parseCustomer(CustomerDTO dto, OrderAddress orderAddress) {
		if (dto == null) {
			return null;
		}
		Customer newCustomer = new Customer();
		newCustomer.setName(dto.getName());
		newCustomer.setCpf(dto.getCpf());
		newCustomer.setEmail(dto.getEmail());
		newCustomer.setSecundaryPhone(dto.getSecundaryPhone());
		newCustomer.setMainPhone(dto.getMainPhone());
		newCustomer.setUuid(dto.getUuid());
		
		newCustomer.setAddresses(new ArrayList<CustomerAddress>());
		if (dto.getAddresses() != null) {
			// A failure while converting addresses is printed and swallowed; addresses added
			// before the failure stay, and the customer is still returned.
			try {
				for (AddressDTO dtoAddress : dto.getAddresses()) {	
					newCustomer.getAddresses().add(new CustomerAddress(dtoAddress));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//Adiciona o endereco do pedido, pois pode fazer um pedido para um endereço novo.
		if(orderAddress != null){
			CustomerAddress addressCustomer = new CustomerAddress(orderAddress);
			addressCustomer.setPrincipal(true);
			newCustomer.getAddresses().add(addressCustomer);
		}
		return newCustomer;
	}
	
	/**
	 * A null list stays null rather than becoming empty; each payment's method must be non-null,
	 * since its key and name are read directly.
	 */
	private static List<OrderPayment> parsePayments(List<OrderPaymentDTO> dtos) {
		if (dtos == null) {
			return null;
		}
		
		List<OrderPayment> items = new ArrayList<>();
		for (OrderPaymentDTO dto : dtos) {
			OrderPayment item = new OrderPayment();
			item.setAuthNumber(dto.getAuthNumber());
			
			item.setMethodKey(dto.getPaymentMethod().getKey());
			item.setMethodName(dto.getPaymentMethod().getName());
			item.setValue(dto.getValue());
			item.setAdvancePayment(dto.isAdvancePayment());
			items.add(item);
		}
		
		return items;
	}

	/**
	 * Only one level is read: sub-items of sub-items in the DTO are ignored, because parseItem
	 * does not look at them.
	 */
	private static List<OrderItem> parseItems(List<OrderItemDTO> dtos) {
		
		List<OrderItem> items = new ArrayList<>();
		for (OrderItemDTO dto : dtos) {
			OrderItem item = parseItem(dto);
			
			List<OrderItemDTO> subItemsDTO = dto.getSubItems();
			if(subItemsDTO != null){
				for(OrderItemDTO orderItemSubDTO : subItemsDTO){
					// Uses the one-argument addSubItem, so flavor quantities from the DTO are
					// replaced by equal shares and the parent's price, subtotal and total are
					// recomputed on each addition.
					item.addSubItem(parseItem(orderItemSubDTO));
				} 
			}
			items.add(item);
		}
		
		return items;
	}

	/**
	 * The DTO product must be non-null; its price becomes the product price that getPrice returns
	 * for items without sub-items.
	 */
	private static OrderItem parseItem(OrderItemDTO dto) {
		OrderProductDTO dtoProd = dto.getProduct();
		OrderProduct product = new OrderProduct();
		product.setId(dtoProd.getId());
		product.setPrice(dtoProd.getPrice());
		product.setName(dtoProd.getName());
		product.setSku(dtoProd.getSku());
		
		OrderItem item = new OrderItem();
		item.setType(dto.getType());
		item.setProduct(product);
		
		item.setUuid(dto.getUuid());
		item.setDiscount(dto.getDiscount());
		item.setObservation(dto.getObservation());
		// For an item without sub-items this stored price is overwritten by the product price the
		// next time getPrice is called.
		item.setPrice(dto.getPrice());
		item.setQuantity(dto.getQuantity());
		item.setSequence(dto.getSequence());
		item.setStatus(dto.getStatus());
		item.setSubTotal(dto.getSubTotal());
		item.setTotal(dto.getTotal());
		item.setParentId(dto.getParentId());
		
		return item;
	}
}
