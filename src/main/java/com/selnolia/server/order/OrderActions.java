/*
 * Exposes order operations as JSON web endpoints under the "orders" path, each one turning a
 * request body or query parameters into core order objects and handing them to the injected
 * OrderActionHandler. Results go back through the inherited getResponse, and parsing of bodies
 * goes through the inherited parseParam. The class keeps no per-request state; its only fields are
 * the logger and the handler. Failures are handled in two ways: most endpoints catch any Throwable
 * and return getError(e), while the transfer-account, closing, cancelling and payment-advance
 * endpoints rethrow it as an OperationException carrying only the message.
 */
package com.selnolia.server.order;

import com.selnolia.core.deliveryman.DeliveryMan;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderFilters;
import com.selnolia.core.order.OrderLogTypeEnum;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderSplitPayment;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.order.OrderTransfer;
import com.selnolia.core.order.OrderTransferAccountDTO;
import com.selnolia.core.orderscheduled.OrderPaymentAdvance;
import com.selnolia.core.tables.Account;
import com.selnolia.core.tables.TableAccountTypeEnum;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.server.actions.StandardActionServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Path("orders")
public class OrderActions extends StandardActionServer{

	/**
	 * The logger is named from getClass() at runtime, so a subclass would log under its own name
	 * rather than this class's.
	 */
	private Logger log  = Logger.getLogger(getClass().getName());
	
	/**
	 * Spring injects this handler into the field, and every endpoint delegates to it. Nothing here
	 * checks it for null.
	 */
	@Autowired
	private OrderActionHandler handler;
	
	/**
	 * The body is parsed as one Order. Because the catch is on Throwable, a malformed body and a
	 * handler failure both end up in getError.
	 */
	@POST
	@Path("save")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response save(String param){
		log.info("save()");
		try {
			Order order = parseParam(Order.class, param);	
			return getResponse(handler.save(order));
		} catch (Throwable e) {			
			return getError(e);
		}
	}
	
	@POST
	@Path("updatePayment")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updatePayment(String param){
		log.info("updatePayment()");
		try {
			Order order = parseParam(Order.class, param);	
			return getResponse(handler.updatePayment(order));
		} catch (Throwable e) {			
			return getError(e);
		}
	}

	@POST
	@Path("updateStatusPayment")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateStatusPayment(String param){
		log.info("updateStatusPayment()");
		try {
			Order order = parseParam(Order.class, param);	
			return getResponse(handler.updateStatusPayment(order));
		} catch (Throwable e) {			
			return getError(e);
		}
	}
	
	/**
	 * The JSON array is parsed to Order[] and copied into a new ArrayList. Arrays.asList alone is
	 * fixed-size, so the copy gives the handler a list it can add to or remove from.
	 */
	@POST
	@Path("finishOrders")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response finishOrders(String param){
		log.info("finishOrders()");
		try {
			Order[] list = parseParam(Order[].class, param);	
			return getResponse(handler.finishOrders(new ArrayList<Order>(Arrays.asList(list))));
		} catch (Throwable e) {			
			return getError(e);
		}
	}
	
	@POST
	@Path("confirmTransfer")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response confirmTransfer(String param){
		log.info("confirmTransfer()");
		try {
			OrderTransfer transf = parseParam(OrderTransfer.class, param);	
			return getResponse(handler.confirmTransfer(transf));
		} catch (Throwable e) {			
			return getError(e);
		}
	}	
	
	@POST
	@Path("confirmRemoveItems")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response confirmRemoveItems(String param){
		log.info("confirmRemoveItems()");
		try {
			Order order = parseParam(Order.class, param);	
			return getResponse(handler.confirmRemoveItems(order));
		} catch (Throwable e) {			
			return getError(e);
		}
	}	
	
	@POST
	@Path("updateStatus")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateStatus(String param){
		log.info("updateStatus()");
		try {
			Order order = parseParam(Order.class, param);	
			return getResponse(handler.updateStatus(order));
		} catch (Throwable e) {			
			return getError(e);
		}
	}

	@POST
	@Path("updateSyncDate")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateSyncDate(String param){
		log.info("updateSyncDate()");
		try {
			Order order = parseParam(Order.class, param);	
			return getResponse(handler.updateSyncDate(order));
		} catch (Throwable e) {			
			return getError(e);
		}
	}

	@POST
	@Path("saveSync")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response saveSync(String param){
		log.info("saveSync()");
		try {
			Order order = parseParam(Order.class, param);	
			return getResponse(handler.saveSync(order));
		} catch (Throwable e) {			
			return getError(e);
		}
	}

	
	/**
	 * Every query parameter is optional. A filter is set only when its parameter is present, so
	 * absent ones leave the OrderFilters defaults untouched. Any unparsable number or date throws,
	 * which the catch turns into getError for the whole request.
	 */
	@GET
	@Path("list2")
	@Produces(MediaType.APPLICATION_JSON)
	public Response list2(@QueryParam("status") String status, 
			@QueryParam("sources") String sources, 
			@QueryParam("withPayments") String withPayments, 
			@QueryParam("orderComplete") String orderComplete,
			@QueryParam("paymentStatus") String paymentStatus,
			@QueryParam("paidOnline") String paidOnline,
			@QueryParam("workShiftId") String workShiftId,
			@QueryParam("cashDeskId") String cashDeskId,
			@QueryParam("textSearch") String textSearch,
            @QueryParam("initDate") String initDate,
            @QueryParam("endDate") String endDate,
            @QueryParam("inverse") String inverse,
            @QueryParam("deliveryManId") String deliveryManId,
            @QueryParam("typeDelivered") String typeDelivered){
		log.info("list2()  CASHDESK "+cashDeskId);
		try {
		    // Created per call, so no request shares it. Dates must carry the time part in this
		    // pattern; a date-only value fails sd.parse with a ParseException.
		    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			OrderFilters filters = new OrderFilters();
			if (withPayments!=null) {
				// Boolean.valueOf yields true only for "true" in any letter case. A value such as
				// "yes" or "1" silently becomes false rather than failing.
				filters.setWithPayments(Boolean.valueOf(withPayments));
			}
			if (orderComplete!=null) {
				filters.setOrderComplete(Boolean.valueOf(orderComplete));
			}
            if (paymentStatus!=null) {
				// The parameter is an integer code mapped by forValue. A non-numeric value throws
				// NumberFormatException.
				filters.setPaymentStatus(OrderPaymentStatusEnum.forValue(Integer.valueOf(paymentStatus)));
			}
			if (paidOnline!=null) {
				// paidOnline is decoded with the same payment-status enum as paymentStatus, not as
				// a boolean.
				filters.setPaidOnline(OrderPaymentStatusEnum.forValue(Integer.valueOf(paidOnline)));
			}
			if (textSearch!=null){
				filters.setTextSearch(textSearch);
			}
			if (workShiftId!=null){
				filters.setWorkShiftId(Integer.valueOf(workShiftId));
			}
            if(cashDeskId!=null){
                filters.setCashDeskId(Integer.valueOf(cashDeskId));
            }
            if(initDate!=null){
                filters.setInitDate(sd.parse(initDate));
            }
            if(endDate!=null){
                filters.setEndDate(sd.parse(endDate));
            }
            if(inverse!=null){
                filters.setInverse(Boolean.valueOf(inverse));
            }
            if(deliveryManId!=null){
            	// Only the id is set on this DeliveryMan; it serves as a key for the filter and
            	// carries no other data.
            	DeliveryMan man = new DeliveryMan();
            	man.setId(Integer.valueOf(deliveryManId));
                filters.setDeliveryMan(man);
            }
            if(typeDelivered!=null){
            	filters.setTypeDelivered(OrderDeliveryTypeEnum.forValue(Integer.parseInt(typeDelivered)));
            }
			
			// sources is a comma-separated list of integer codes. For "1,3" two lookups run, and a
			// code that forValue maps to null is skipped. An empty piece as in "1,,3", or a padded
			// one as in "1, 3", makes Integer.valueOf throw, so the whole request fails instead of
			// skipping that piece.
			if( (StringsUtil.isValid(sources)) ){
				String[] stSources = sources.split(",");
				for (int i = 0; i < stSources.length; i++) {
					OrderSourceEnum sourceEnum = OrderSourceEnum.forValue(Integer.valueOf(stSources[i]));
					if (sourceEnum!=null){
						// The code relies on OrderFilters already holding a list here and only
						// appends to it.
						filters.getSources().add(sourceEnum);
					}
				}
			}
			// status follows the same comma-separated rules as sources: unknown codes are dropped,
			// while non-numeric or empty pieces fail the request.
			if( (StringsUtil.isValid(status)) ){
				String[] stStatus = status.split(",");
				for (int i = 0; i < stStatus.length; i++) {
					OrderStatusEnum statusEnum = OrderStatusEnum.forValue(Integer.valueOf(stStatus[i]));
					if (statusEnum!=null){
						filters.getStatus().add(statusEnum);
					}
				}
			}
			return getResponse(handler.list(filters));
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
	@GET
	@Path("listPendingToSend")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listPendingToSend(){
		log.info("listPendingToSend");
		try {			
			return getResponse(handler.listPendingToSend());
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
	@GET
	@Path("find")
	@Produces(MediaType.APPLICATION_JSON)
	public Response find(@QueryParam("orderId")String stOrderId, @QueryParam("uuid")String uuid){
		// Both parameters are optional. orderId stays null when absent, so the handler may receive
		// null for either or both.
		log.info("find() orderId "+stOrderId+" uuid: "+uuid);
		try {
			Integer orderId = null;
			if (stOrderId!=null){
				orderId = Integer.valueOf(stOrderId);
			}			
			return getResponse(handler.find(orderId, uuid));
		} catch (Throwable e) {
			return getError(e);
		}
	}

	@GET
	@Path("find2")
	@Produces(MediaType.APPLICATION_JSON)
	public Response find2(@QueryParam("orderId")String stOrderId, @QueryParam("uuid")String uuid){
		// Behaves exactly like find and calls the same handler method; only the log text differs.
		log.info(">>>> find2() COM JSON orderId "+stOrderId+" uuid: "+uuid);
		try {
			Integer orderId = null;
			if (stOrderId!=null){
				orderId = Integer.valueOf(stOrderId);
			}			
			return getResponse(handler.find(orderId, uuid));
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
	@GET	
	@Path("listOpen")
	@Produces(MediaType.APPLICATION_JSON)
	public Response findOpen(@QueryParam("accountId")String stAccountId, @QueryParam("tableId")String stTableId){
		log.info("findOpen()");
		try {
			// accountId takes precedence: when both are given, tableId is ignored. When neither is
			// given, no handler call is made and getResponse receives null.
			if (stAccountId!=null){
				return getResponse(handler.listOpen(Integer.parseInt(stAccountId), null));
			} else if (stTableId!=null) {
				return getResponse(handler.listOpen(null, Integer.parseInt(stTableId)));
			} else {
				return getResponse(null);
			}			
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
	@GET	
	@Path("listTables")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listTables(){
		log.info("listTables()");
		try {			
			return getResponse(handler.listTables());
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
	@GET
	@Path("listAccounts")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listAccounts(){
		log.info("listAccounts()");
		try {			
			return getResponse(handler.listAccounts());
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
	@GET
	@Path("listAccountsByTable")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listAccountsByTable(@QueryParam("tableId")String stTableId){
		log.info("listAccountsByTable()");
		try {			
			// tableId is required. Integer.parseInt(null) throws NumberFormatException, which is
			// returned through getError.
			return getResponse(handler.listAccountsByTableId(Integer.parseInt(stTableId)));
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
	
	@POST
	@Path("addItems")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response addItems(String param){
		log.info("addItems()");
		try {
			Order order = parseParam(Order.class, param);	
			return getResponse(handler.addItems(order));
		} catch (Throwable e) {			
			return getError(e);
		}
	}

	@GET
	@Path("listOrderLogs")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listOrderLogs(@QueryParam("orderId")String stOrderId) {
		log.info("listOrderLogs()");
		try {
			// orderId is required in the same way; a missing or non-numeric value ends in
			// getError.
			return getResponse(handler.listOrderLogs(Integer.parseInt(stOrderId)));
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
	@POST
	@Path("confirmTransferAccount")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response confirmTransferAccount(String param
			) throws CommunicationException, OperationException {
		try {
			OrderTransferAccountDTO dto = parseParam(OrderTransferAccountDTO.class, param);	
			// Unlike most endpoints, this one writes no log line. Only the account id and
			// destination table id from the DTO reach the handler.
			return getResponse(handler.confirmTransferAccount(dto.getAccountId(), dto.getTableDestId()));
		} catch (Throwable e) {
			// Only the message is kept. The original exception's type, stack trace and cause are
			// not attached to the OperationException.
			throw new OperationException(e.getMessage());
		}
	}

	@POST
	@Path("cancelClosingOrders")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response cancelClosingOrders(String param
			) throws CommunicationException, OperationException {
		log.info("cancelClosingOrders ");
		try {
			Account account = parseParam(Account.class, param);	
			// An account of type ACCOUNT sends its id as the first handler argument; every other
			// type sends it as the second, with null in the first. A missing type makes equals
			// throw NullPointerException, which is rethrown like any other failure.
			if (account.getType().equals(TableAccountTypeEnum.ACCOUNT)){
				return getResponse(handler.cancelClosingOrders(account.getId(), null));
			} else {
				return getResponse(handler.cancelClosingOrders(null, account.getId()));
			}			
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}
	
	@POST
	@Path("closingOrders")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response closingOrders(String param
			) throws CommunicationException, OperationException {
		log.info("closingOrders()");
		try {
			// Same array-to-mutable-list copy as finishOrders, but a failure here is rethrown
			// instead of being passed to getError.
			Order[] list = parseParam(Order[].class, param);	
			return getResponse(handler.closingOrders(new ArrayList<Order>(Arrays.asList(list))));
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@POST
	@Path("cancelOrders")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response cancelOrders(String param
			) throws CommunicationException, OperationException {
		log.info("cancelOrders()");
		try {
			// The list is copied the same way, and errors are rethrown as OperationException.
			Order[] list = parseParam(Order[].class, param);
			return getResponse(handler.cancelOrders(new ArrayList<Order>(Arrays.asList(list)))); 
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@GET
	@Path("listOrderLogsByFilters")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listOrderLogsByFilters(
			@QueryParam("workShiftId")String stWorkShiftId, 
			@QueryParam("type")String stType, 
			@QueryParam("inverse")String stInverse) {
		log.info("listOrderLogsByFilters()");
		try {
			// workShiftId and type are required, since parseInt rejects null or non-numeric text.
			// inverse is optional: Boolean.parseBoolean(null) gives false, and so does any text
			// other than "true".
			return getResponse(handler.listOrderLogsByFilters(Integer.parseInt(stWorkShiftId), OrderLogTypeEnum.forValue(Integer.parseInt(stType)), Boolean.parseBoolean(stInverse)));
		} catch (Throwable e) {
			return getError(e);
		}
	}
	
	@POST
	@Path("finishSplitOrder")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response finishSplitOrder(String param){
		log.info("finishSplitOrder()");
		try {
			// The parsed split-payment object goes to the handler unchanged, and failures go
			// through getError.
			OrderSplitPayment transf = parseParam(OrderSplitPayment.class, param);	
			return getResponse(handler.finishSplitOrder(transf));
		} catch (Throwable e) {			
			return getError(e);
		}
	}	
	
	@POST
	@Path("createPaymentAdvance")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response createPaymentAdvance(String param
			) throws CommunicationException, OperationException {
		// The full raw request body is written to the log, not only the method name.
		log.info("createPaymentAdvance() param: "+param);
		try {
			OrderPaymentAdvance pay = parseParam(OrderPaymentAdvance.class, param);	
			return getResponse(handler.createPaymentAdvance(pay)); 
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@GET
	@Path("listPaymentAdvance")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listPaymentAdvance(@QueryParam("cashDeskId")String cashDeskId
			) throws CommunicationException, OperationException {
		log.info("listPaymentAdvance() cashDeskId: "+cashDeskId);
		try {
			// cashDeskId is required. A missing value makes parseInt throw, and that is rethrown
			// as OperationException.
			return getResponse(handler.listPaymentAdvance(Integer.parseInt(cashDeskId))); 
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}	
	
	@POST
	@Path("updateLogistic")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateLogistic(String param){
		log.info("updateLogistic()");
		try {
			// Same parse-and-delegate pattern as save, handing the order to the logistics update
			// instead.
			Order order = parseParam(Order.class, param);	
			return getResponse(handler.updateLogistic(order));
		} catch (Throwable e) {			
			return getError(e);
		}
	}			
}
