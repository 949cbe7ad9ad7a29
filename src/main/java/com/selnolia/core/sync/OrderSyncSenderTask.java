/*
 * Runs as a timed task that finds orders pending upload, converts each one with its logs into an
 * OrderDTO and posts it through the application's web client. The server's order id from the reply
 * is written back onto the order before its sync date is updated. Orders whose work shift has no
 * server id are held back. Without the syncNew setting every order goes through sendOrder; with
 * it, FULL orders use sendOrderFull and all others use sendOrderHeader. Errors on one order are
 * logged, and the loop moves on to the next.
 */
package com.selnolia.core.sync;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderAddress;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderLog;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderProduct;
import com.selnolia.core.order.OrderSyncTypeEnum;
import com.selnolia.core.sync.dtos.CustomerDTO;
import com.selnolia.core.sync.dtos.OrderAddressDTO;
import com.selnolia.core.sync.dtos.OrderDTO;
import com.selnolia.core.sync.dtos.OrderItemDTO;
import com.selnolia.core.sync.dtos.OrderLogDTO;
import com.selnolia.core.sync.dtos.OrderPaymentDTO;
import com.selnolia.core.sync.dtos.OrderProductDTO;
import com.selnolia.core.sync.dtos.OrderResultDTO;
import com.selnolia.core.sync.dtos.PaymentMethodDTO;
import com.selnolia.core.utils.actions.ActionQueue;
import com.selnolia.core.utils.actions.ActionTimer;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.server.order.OrderActionClient;
import com.selnolia.webclient.PdvWebClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class OrderSyncSenderTask extends ActionTimer{

	private Logger log = Logger.getLogger(getClass().getName());
	
	private ActionQueue queue;
	
	/**
	 * Order storage access, taken from ActionClientFactory once at construction; it supplies
	 * pending orders and logs and records sync dates.
	 */
	private OrderActionClient orderActions;
	
	/**
	 * Read from the settings only in the constructor, so a later change to the setting does not
	 * affect a running instance.
	 */
	private boolean syncNew = false;
	
	/**
	 * Needs Pdv.getInstance() to be ready already, because the settings controller is read here.
	 * The queue is started here and stopped only in stop().
	 */
	public OrderSyncSenderTask(){
		orderActions = ActionClientFactory.getOrderActions();
		delay = 26000;
		queue = new ActionQueue();
		queue.start();
		syncNew = Pdv.getInstance().getSettingsController().isSyncNew();
	}
	
	@Override
	public void execute() {
		log.info("execute()2...");
		try{
			// If listing fails, the outer catch logs the error and this whole execute() run ends
			// with nothing sent.
			List<Order> orders = orderActions.listPendingToSend();
			for (Order order : orders) {
				try{
				// An order whose work shift has no server id yet stays pending until the shift is
				// synced. A null work shift throws here and skips only this order.
				if(order.getWorkShift().getIds() == 0){
					log.info("Pedido sem TURNO sincronizado, não vai enviar até o turno subir");
					continue;
				}
				
				log.info("order: "+order.getId() + " syncType "+order.getSyncType());
				// Logs are loaded separately for each order by its local id and sent as the DTO's
				// history.
				OrderDTO dto = OrderSyncSenderTask.parseToDTO(order, orderActions.listOrderLogs(order.getId()));
				log.info("order DTO to SEND: " + dto);
				OrderResultDTO syncResult = null;
				// Chooses the endpoint. For example, with syncNew true and a syncType other than
				// FULL, the header endpoint is used. With syncNew false, sendOrder is used
				// whatever the syncType.
				if(!syncNew){
					log.info("enviando por Sync Atual... ");
					syncResult = sendOrder(dto);
				}else{
					log.info("enviando por Sync Nova... ");
					if(order.getSyncType() == OrderSyncTypeEnum.FULL){
						log.info(">>> Sync FULL... ");
						syncResult = sendOrderFull(dto);
					}else 
					{
						syncResult = sendOrderHeader(dto);
						log.info(">>> Sync Header... ");
					}
				}
				log.info("result  "+syncResult);
				// A null result throws here and is caught below, so the sync date is not updated
				// for that order. On success the server id is set first so that updateSyncDate
				// stores it.
				order.setIds(syncResult.getOrderId());
				orderActions.updateSyncDate(order);
				}catch (Exception ex){
					log.error("order: " + order.getId() + " " + ex.getMessage(), ex);
				}
			}
		}catch (Throwable ex){
			log.info("ex: " + ex.getMessage());
			log.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Convenience overload for callers outside the timer. It always uses the sendOrder path,
	 * whatever syncNew is.
	 */
	public OrderResultDTO sendOrder(Order order , List<OrderLog> logs) throws CommunicationException {
		OrderDTO dto = OrderSyncSenderTask.parseToDTO(order, logs);
		log.info("order DTO to SEND: " + dto);
		return sendOrder(dto);
	}
	
	/**
	 * Null address, customer, payments or history give null DTO fields, but a null item list
	 * throws in parseItems. Without a work shift, the shift id and competence date stay unset.
	 * Without a cash desk, the cash desk id stays unset.
	 */
	public static OrderDTO parseToDTO(Order order , List<OrderLog> history){
		
		OrderDTO dto = parseIdentifiers(order);
		dto.setAddress(parseAddress(order.getAddress()));
		dto.setCustomer(parseCustomer(order.getCustomer(), order.getAddress()));
		dto.setPayments(parsePayments(order.getPayments()));
		dto.setHistory(parseLogs(history));
		dto.setItems(OrderSyncSenderTask.parseItems(order.getItems()));
		
		if(order.getWorkShift()!=null){
			dto.setWorkShiftId(order.getWorkShift().getIds());
			dto.setCompetenceDate(order.getWorkShift().getOpeningDate());
		}
		dto.setWorkShiftCount(order.getWorkShiftCount());
		if(order.getCashDesk()!=null){
			dto.setCashDeskId(order.getCashDesk().getIds());
		}
		dto.setInvoiceId(order.getInvoiceId());
		dto.setInvoiceNumber(order.getInvoiceNumber());
		dto.setInvoiceKey(order.getNFCeKey());
		if(order.getInvoiceStatus() != null){
			dto.setInvoiceStatus(order.getInvoiceStatus().getValue());	
		}
		
		return dto;
	}
	
	@Override
	public void stop() {
		super.stop();
		queue.stop();
	}
	
	
	/**
	 * The web client is fetched from Pdv on each call, so it is never held by this task. The same
	 * holds for the header and full variants below.
	 */
	public OrderResultDTO sendOrder(OrderDTO dto) throws CommunicationException {
		PdvWebClient webClient = Pdv.getInstance().getWebClient();
		return webClient.sendOrder(dto);
	}
	
	public OrderResultDTO sendOrderHeader(OrderDTO dto) throws CommunicationException {
		PdvWebClient webClient = Pdv.getInstance().getWebClient();
		return webClient.sendOrderHeader(dto);
	}
	
	public OrderResultDTO sendOrderFull(OrderDTO dto) throws CommunicationException {
		PdvWebClient webClient = Pdv.getInstance().getWebClient();
		return webClient.sendOrderFull(dto);
	}
	
	/**
	 * Copies ids, dates, totals and enum codes. A null status, source, scheduled flag, type,
	 * payment status or paid-online value throws a NullPointerException. Table and account ids are
	 * copied only when non-null. The delivery man id is copied only when above zero, so 0 leaves
	 * the DTO's default.
	 */
	private static OrderDTO parseIdentifiers(Order order){
		OrderDTO dto = new OrderDTO();
		dto.setUuid(order.getUuid());
		dto.setExternalId(order.getExternalId());
		dto.setMerchantId(order.getMerchantId());
		dto.setStoreId(order.getStoreId());
		dto.setCustomerId(order.getCustomerId());
		if(order.getTableId() != null){
			dto.setTableId(order.getTableId());
		}
		if(order.getAccountId() != null){
			dto.setAccountId(order.getAccountId());
		}
		if(order.getDeliveryManId() != null && order.getDeliveryManId() > 0){
			dto.setDeliveryManId(order.getDeliveryManId());
		}

		dto.setLabel(order.getLabel());
		dto.setCreatedDate(order.getCreatedDate());
		System.out.println("order.getCreatedUserId() "+order.getCreatedUserId());
		dto.setCreatedUserId(order.getCreatedUserId());
		dto.setStatusDate(order.getStatusDate());
		dto.setDeliveryForecastDate(order.getDeliveryForecastDate());
		dto.setStatus(order.getStatus().getValue());
		dto.setStatusUserId(order.getStatusUserId());
		dto.setSourceId(order.getSourceId().getValue());
		dto.setScheduled(order.getScheduled().getValue());
		dto.setOrderType(order.getType().getValue());
		dto.setPaymentStatus(order.getPaymentStatus().getValue());
		dto.setPaidOnline(order.getPaidOnline().getValue());
		
		dto.setProductTotal(order.getProductTotal());
		dto.setDeliveryFee(order.getDeliveryFee());
		dto.setDeliveryCommission(order.getDeliveryCommission());
		dto.setDeliveryManName(order.getDeliveryManName());
		dto.setSubtotal(order.getSubtotal());
		
		dto.setDiscountId(order.getDiscountId());
		dto.setDiscount(order.getDiscount());
		dto.setDiscountObservation(order.getDiscountObservation());
		
		dto.setPromocodeId(order.getPromocodeId());
		dto.setRedeemOptionId(order.getRedeemOptionId());
		
		dto.setTotal(order.getTotal());
		dto.setTotalPayment(order.getTotalPayment());
		dto.setTotalService(order.getTotalService());
		dto.setChange(order.getTotalChange());
		
		dto.setObservation(order.getObservation());
		dto.setDiscount(order.getDiscount());
		// The cancel observation is sent as the status observation.
		dto.setStatusObservation(order.getObservationCancel());
		return dto;
	}
	
	/**
	 * Field names differ between the two types. Zip becomes cep and reference becomes
	 * pointReference.
	 */
	private static OrderAddressDTO parseAddress(OrderAddress address){
		if(address == null) 
			return null;
		
		OrderAddressDTO dto = new OrderAddressDTO();
		dto.setCep(address.getZip());
		dto.setCity(address.getCity());
		dto.setComplement(address.getComplement());
		dto.setNeighborhood(address.getNeighborhood());
		dto.setNumber(address.getNumber());
		dto.setPointReference(address.getReference());
		dto.setState(address.getState());
		dto.setStreet(address.getStreet());
		
		return dto;
	}
	
	/**
	 * Copies only the customer's identity and contact fields; no address data is placed on the
	 * CustomerDTO.
	 */
	private static CustomerDTO parseCustomer(Customer customer , OrderAddress address){
		if(customer == null)
			return null;
		
		CustomerDTO dto = new CustomerDTO();
		dto.setName(customer.getName());
		dto.setCpf(customer.getCpf());
		dto.setEmail(customer.getEmail());
		dto.setSecundaryPhone(customer.getSecundaryPhone());
		dto.setMainPhone(customer.getMainPhone());
		dto.setUuid(customer.getUuid());
	
		return dto;
	}
	
	/**
	 * Each payment gets its own PaymentMethodDTO built from the method key and name. The
	 * advance-payment flag is sent as 1 for true and 0 for false.
	 */
	private static List<OrderPaymentDTO> parsePayments(List<OrderPayment> items){
		if(items == null)
			return null;
		
		List<OrderPaymentDTO> dtos = new ArrayList<OrderPaymentDTO>();
		for (OrderPayment item : items)
		{
			OrderPaymentDTO dto = new OrderPaymentDTO();
			dto.setAuthNumber(item.getAuthNumber());
			PaymentMethodDTO method = new PaymentMethodDTO();
			method.setKey(item.getMethodKey());
			method.setName(item.getMethodName());
			dto.setPaymentMethod(method);
			dto.setValue(item.getValue());
			dto.setTef(item.isTef());
			dto.setAdvancePayment(item.isAdvancePayment() ? 1 : 0);
			dtos.add(dto);
		}
		return dtos;
	}
	
	/**
	 * A log with no order status leaves that field unset, and product id 0 is treated as no
	 * product. The log type is required; a null type throws.
	 */
	private static List<OrderLogDTO> parseLogs(List<OrderLog> items){
		if(items == null) 
			return null;
		
		List<OrderLogDTO> dtos = new ArrayList<OrderLogDTO>();
		for (OrderLog item : items){
			System.out.println("  item " + item);
			OrderLogDTO dto = new OrderLogDTO();
			dto.setDate(item.getCreatedAt());
			dto.setObservation(item.getObservation());
			if(item.getOrderStatus() != null){
				dto.setOrderStatus(item.getOrderStatus().getValue());
			}
			if(item.getProductId() != 0){
				dto.setProductId (item.getProductId());
			}
			dto.setType(item.getType().getValue());
			dto.setUserId(item.getUserId());
			dtos.add(dto);
		}
		return dtos;
	}
	
	/**
	 * Only one level of nesting is copied, because parseItem does not read sub-items. A null
	 * sub-item list leaves the DTO's list unset, while an empty list gives an empty one.
	 */
	private static List<OrderItemDTO> parseItems(List<OrderItem> items){
		List<OrderItemDTO> dtos = new ArrayList<OrderItemDTO>();
		for (OrderItem item : items) {
			OrderItemDTO dto = parseItem(item);
			
			List<OrderItem> subItems = item.getSubItems();
			
			if(subItems != null){
				dto.setSubItems(new ArrayList<OrderItemDTO>());
				for (OrderItem subOrderItem : subItems) {
					dto.getSubItems().add(parseItem(subOrderItem));
				}
				
			}
			dtos.add(dto);
		}
		return dtos;
	}
	
	/**
	 * The product DTO's type comes from the item's getType, not from the product. A null product
	 * throws.
	 */
	private static OrderItemDTO parseItem(OrderItem item){
		OrderProduct prod = item.getProduct();
		OrderProductDTO dtoProd = new OrderProductDTO();
		dtoProd.setId(prod.getId());
		dtoProd.setPrice(prod.getPrice());
		dtoProd.setName(prod.getName());
		dtoProd.setSku(prod.getSku());
		dtoProd.setType(item.getType());
		
		OrderItemDTO dto = new OrderItemDTO();
		dto.setProduct(dtoProd);
		dto.setUuid(item.getUuid());
		dto.setDiscount(item.getDiscount());
		dto.setObservation(item.getObservation());
		dto.setPrice(item.getPrice());
		dto.setQuantity(item.getQuantity());
		dto.setSequence(item.getSequence());
		dto.setStatus(item.getStatus());
		dto.setSubTotal(item.getSubTotal());
		dto.setTotal(item.getTotal());
		dto.setUserCreatedId(item.getUserCreatedId());
		dto.setCategoryId(item.getCategoryId());
		dto.setCategoryName(item.getCategoryName());
		
		
		return dto;
	}
}
