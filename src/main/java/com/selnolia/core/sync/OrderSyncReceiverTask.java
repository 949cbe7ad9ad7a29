/*
 * Polls the server on a timer for pending orders, turns each downloaded DTO into a local Order and
 * reconciles it by uuid with any copy already stored. receiveOrder picks a path from the server
 * status: cancel-denied rewrites the stored status and shows a dialog, unchanged known orders are
 * skipped, new orders are saved with a mapped local status, and known orders take in-delivery,
 * delivered, cancelled or modified updates. Follow-up work (status acknowledgement, printing,
 * invoicing, sound) is handed to one ActionQueue that the constructor starts and stop() stops. The
 * static parse methods build the Order graph: identifiers, address, customer, payments, items with
 * sub-items, then totals.
 */
package com.selnolia.core.sync;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.customer.CustomerAddress;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderAddress;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderProduct;
import com.selnolia.core.order.OrderSchedulerEnum;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.core.sound.AudioPlayer;
import com.selnolia.core.sync.dtos.CustomerDTO;
import com.selnolia.core.sync.dtos.OrderAddressDTO;
import com.selnolia.core.sync.dtos.OrderDTO;
import com.selnolia.core.sync.dtos.OrderItemDTO;
import com.selnolia.core.sync.dtos.OrderPaymentDTO;
import com.selnolia.core.sync.dtos.OrderProductDTO;
import com.selnolia.core.user.User;
import com.selnolia.core.utils.actions.ActionQueue;
import com.selnolia.core.utils.actions.ActionTimer;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.server.order.OrderActionClient;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.orderlist.cancel.IFoodCancellationResponsePanel;
import com.selnolia.webclient.PdvWebClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class OrderSyncReceiverTask extends ActionTimer {

	private Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Runs the follow-up work submitted by receiveOrder; the constructor creates and starts it and
	 * stop() stops it.
	 */
	private ActionQueue queue;

	/**
	 * Local order store, used to look up orders by uuid and to save or update them.
	 */
	private OrderActionClient orderActions;

	private static final int ATTEMPTS_TO_CONNECT = 5;
	/**
	 * Counts consecutive failed downloads in execute(); reset to zero after any successful
	 * download.
	 */
	private int attemptsToConnect = 0;


	/**
	 * Sets the polling delay to 30000, or to 13000 for the merchant ids listed below, and starts
	 * the worker queue.
	 */
	public OrderSyncReceiverTask() {
		this.orderActions = ActionClientFactory.getOrderActions();
		this.delay = 30000;
		// The store must be checked for null first; the shorter delay applies only when a store is
		// configured and its merchant id is one of the six listed.
		if (Pdv.getInstance().getSettingsController().getStore() != null
				&& (Pdv.getInstance().getSettingsController().getStore().getMerchantId() == 274
						|| Pdv.getInstance().getSettingsController().getStore().getMerchantId() == 294
						|| Pdv.getInstance().getSettingsController().getStore().getMerchantId() == 296
						|| Pdv.getInstance().getSettingsController().getStore().getMerchantId() == 333
						|| Pdv.getInstance().getSettingsController().getStore().getMerchantId() == 299
						|| Pdv.getInstance().getSettingsController().getStore().getMerchantId() == 298)) {
			log.info("Busca por pedidos em Loja Alfa, Loja Beta, Loja Gama, Loja Delta");
			this.delay = 13000;
		}
		this.queue = new ActionQueue();
		// Started here so that execute() can queue work from its first run.
		queue.start();
	}

	/**
	 * Synchronized because the socket "order" event runs it besides the timer; two runs at once
	 * would both store the same new order.
	 */
	@Override
	public synchronized void execute() {
		log.info("execute()... " + new Date());

		try {
			List<OrderDTO> dtos = Pdv.getInstance().getWebClient().downloadPendingOrders();
			for (OrderDTO dto : dtos) {
				// Each order has its own try, so one failing DTO does not stop the rest of the
				// batch.
				try {
					log.info("received DTO: " + dto);
					receiveOrder(dto);
				} catch (Throwable ex) {
					log.error(ex.getMessage(), ex);
				}
			}
			// Runs after every successful download, including an empty one.
			AudioPlayer.getInstance().stop();
			attemptsToConnect = 0;
		} catch (CommunicationException e) {
			// Only a failed download increments the counter; failures inside receiveOrder are
			// caught per order and never reach here.
			attemptsToConnect++;
			System.out.println("ERRO DE CONEXAO COM O SERVIDOR attemptsToConnect: " + attemptsToConnect);
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public void stop() {
		super.stop();
		queue.stop();
	}

	/**
	 * Applies one server order to the local store, then queues acknowledgement and printing or
	 * invoicing; any Throwable is logged, so a bad order is skipped without affecting the others.
	 */
	private void receiveOrder(OrderDTO dto) {
		try {

			User user = Pdv.getInstance().getLoginController().getLoggedUser();

			Order orderByServer = parseToOrder(dto);
			// A null logged user throws here and the order is skipped by the final catch.
			orderByServer.setStatusUserId(user.getId());

			// Null means the order has not been stored locally yet.
			Order orderBD = orderActions.findByUuid(orderByServer.getUuid());

			// All five flags compare the same status against different constants, so at most one
			// of them is true.
			final boolean isModifiedInServer = orderByServer.getStatus()
					.equals(OrderStatusEnum.MODIFIED_CALLCENTER);
			final boolean isCancelledViaServer = orderByServer.getStatus()
					.equals(OrderStatusEnum.CANCELED_CALLCENTER);
			final boolean isFinishedViaServer = orderByServer.getStatus()
					.equals(OrderStatusEnum.DELIVERED_SERVER);
			final boolean isInDeliveryViaServer = orderByServer.getStatus()
					.equals(OrderStatusEnum.IN_DELIVERY_SERVER);
			final boolean isCancelDenied = orderByServer.getStatus()
					.equals(OrderStatusEnum.CANCEL_DENIED);

			// Cancel-denied needs a local copy: the denial is recorded first and a second update
			// returns the order to IN_PRODUCTION. Nothing is queued and a new order with this
			// status is ignored.
			if (isCancelDenied) {
				if (orderBD != null) {
					orderBD.setStatus(OrderStatusEnum.CANCEL_DENIED);
					orderBD.setStatusDate(orderByServer.getStatusDate());
					orderBD.setStatusUserId(orderByServer.getStatusUserId());
					orderActions.updateStatus(orderBD);
					orderBD.setStatus(OrderStatusEnum.IN_PRODUCTION);
					orderBD.setStatusDate(orderByServer.getStatusDate());
					orderBD.setStatusUserId(orderByServer.getStatusUserId());
					orderActions.updateStatus(orderBD);

					warnCancelDenied(orderBD);
				}
				return;
			}

			// Any other status for an order already stored is skipped, so a pending order
			// downloaded again is not stored twice.
			if (!isModifiedInServer && !isCancelledViaServer && !isFinishedViaServer && !isInDeliveryViaServer
					&& orderBD != null) {
				log.info("pedido ja criado no PDV...sem alteracao de status... vai ignorar... IDS: "
						+ orderByServer.getId());
				return;
			}

			// Only the new-order and modified paths save orderByServer, so only they persist this
			// date; the other update paths persist orderBD instead.
			orderByServer.setSyncDate(new Date());

			Order orderPersist;

			orderPersist = null;
			// New order: CANCELED_CALLCENTER becomes CANCELED with payment UNDONE and no cash
			// desk, DELIVERED_SERVER becomes DELIVERED, IN_DELIVERY_SERVER becomes IN_DELIVERY,
			// and anything else becomes IN_PRODUCTION; the status date is the local time.
			if (orderBD == null) {
				if (isCancelledViaServer) {
					orderByServer.setStatus(OrderStatusEnum.CANCELED);
					orderByServer.setPaymentStatus(OrderPaymentStatusEnum.UNDONE);
					orderByServer.setCashDeskId(null);
				}else if (isFinishedViaServer) {
                    orderByServer.setStatus(OrderStatusEnum.DELIVERED);
                }else if (isInDeliveryViaServer) {
                    orderByServer.setStatus(OrderStatusEnum.IN_DELIVERY);
                } else {
					orderByServer.setStatus(OrderStatusEnum.IN_PRODUCTION);
				}
				orderByServer.setStatusDate(new Date());
				System.out.println(" " + orderByServer.getPaymentStatus());
				orderPersist = orderActions.saveSync(orderByServer);
			} else {

                // Existing order in delivery: status, date, user and delivery man are copied onto
                // the stored order, which is what updateStatus receives and what the queued work
                // uses.
                if(isInDeliveryViaServer) {
                	orderBD.setStatus(OrderStatusEnum.IN_DELIVERY);
                    orderBD.setStatusDate(orderByServer.getStatusDate());
                    orderBD.setStatusUserId(orderByServer.getStatusUserId());
                    
                    orderBD.setDeliveryManName(orderByServer.getDeliveryManName());
                    orderBD.setDeliveryManId(orderByServer.getDeliveryManId());
                    
                	orderActions.updateStatus(orderBD);
                	orderPersist = orderBD;
                }else

				if (isFinishedViaServer) {
					orderBD.setStatus(OrderStatusEnum.DELIVERED);
					orderBD.setStatusDate(orderByServer.getStatusDate());
					orderBD.setStatusUserId(orderByServer.getStatusUserId());

					orderBD.setDeliveryManName(orderByServer.getDeliveryManName());
                    orderBD.setDeliveryManId(orderByServer.getDeliveryManId());
					
					orderActions.updateStatus(orderBD);
					orderPersist = orderBD;
				} else {
					// Cancelled on the server: besides the status, payment becomes UNDONE and the
					// cash desk link is cleared.
					if (isCancelledViaServer) {
						orderBD.setStatus(OrderStatusEnum.CANCELED);
						orderBD.setStatusDate(orderByServer.getStatusDate());
						orderBD.setStatusUserId(orderByServer.getStatusUserId());
						orderBD.setPaymentStatus(OrderPaymentStatusEnum.UNDONE);
						orderBD.setCashDeskId(null);
						orderActions.updateStatus(orderBD);
						orderPersist = orderBD;
					} else {
						// Modified on the server: the server version replaces the stored one,
						// keeping its local id, work shift and cash desk, with status
						// IN_PRODUCTION and flagged as modified.
						if (isModifiedInServer) {
							orderByServer.setModified(true);
							orderByServer.setId(orderBD.getId());
							orderByServer.setWorkShiftCount(orderBD.getWorkShiftCount());
							orderByServer.setWorkShiftId(orderBD.getWorkShiftId());
							orderByServer.setCashDeskId(orderBD.getCashDeskId());
							orderByServer.setStatus(OrderStatusEnum.IN_PRODUCTION);
							orderPersist = orderActions.saveSync(orderByServer);
						}

					}

				}
			}

			// Copied to a final local so the queued lambdas can capture it.
			final Order orderFinal = orderPersist;

			if (orderByServer != null) {
				// Delivered or in-delivery orders are acknowledged and passed to
				// invoiceProcessByStatus, with no print and no sound.
				if (isFinishedViaServer || isInDeliveryViaServer) {
					queue.addProcess(() -> {
						sendStatusReceived(orderFinal);
						invoiceProcessByStatus(orderFinal, isInDeliveryViaServer);
					});
				} else {
					// New, cancelled and modified orders are acknowledged, then either
					// production-printed (GOOMER_FAST) or fully printed, invoiced and announced
					// with a sound.
					queue.addProcess(() -> {
						sendStatusReceived(orderFinal);

						if (orderFinal.getSourceId() == OrderSourceEnum.GOOMER_FAST) {
							log.info("Pedido do tipo Goomer Fast!!!!");
							// Only items whose uuid is missing from the stored copy are printed:
							// stored A, B and server A, B, C print only C. For a new order orderBD
							// is null, so every item prints. Items and the modified flag are
							// replaced on the in-memory order after it was saved.
							List<OrderItem> newItems = getNewItems(orderBD, orderByServer);
							log.info("Novos itens adicionados: " + newItems);
							orderFinal.setModified(false);
							orderFinal.setItems(newItems);
							printProduction(orderFinal);
						} else {
							print(orderFinal);
							invoiceProcess(orderFinal);
							warn();
						}
					});

				}
			}

		} catch (Throwable ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * The address is parsed once and shared by the order and the customer; calculateTotals runs
	 * last, after payments and items are attached.
	 */
	public static Order parseToOrder(final OrderDTO dto) {
		final Order orderNew = parseIdentifiers(dto);
		final OrderAddress address = parseAddress(dto.getAddress());
		orderNew.setAddress(address);
		orderNew.setCustomer(parseCustomer(dto.getCustomer(), address));
		orderNew.setPayments(parsePayments(dto.getPayments()));
		orderNew.setItems(parseItems(dto.getItems()));
		orderNew.calculateTotals();
		return orderNew;

	}

	/**
	 * Copies the scalar fields and maps the coded status, source, type, scheduling and payment
	 * values through each enum's forValue.
	 */
	private static Order parseIdentifiers(OrderDTO dto) {
		final Order orderNew = new Order();
		orderNew.setUuid(dto.getUuid());
		orderNew.setExternalId(dto.getExternalId());
		orderNew.setIds(dto.getId());
		orderNew.setMerchantId(dto.getMerchantId());
		orderNew.setStoreId(dto.getStoreId());
		orderNew.setCustomerId(dto.getCustomerId());
		orderNew.setTableId(dto.getTableId());
		orderNew.setAccountId(dto.getAccountId());
		orderNew.setCreatedUserId(dto.getCreatedUserId());
		orderNew.setLabel(dto.getLabel());
		orderNew.setDeliveryManId(dto.getDeliveryManId());
		orderNew.setCreatedDate(dto.getCreatedDate());
		orderNew.setStatusDate(dto.getStatusDate());
		orderNew.setScheduled(OrderSchedulerEnum.forValue(dto.getScheduled()));
		orderNew.setDeliveryForecastDate(dto.getDeliveryForecastDate());
		orderNew.setStatus(OrderStatusEnum.forValue(dto.getStatus()));
		orderNew.setSourceId(OrderSourceEnum.forValue(dto.getSourceId()));
		orderNew.setType(OrderDeliveryTypeEnum.forValue(dto.getOrderType()));

		orderNew.setPaymentStatus(OrderPaymentStatusEnum.forValue(dto.getPaymentStatus()));
		orderNew.setPaidOnLine(OrderPaymentStatusEnum.forValue(dto.getPaidOnline()));

		orderNew.setProductTotal(dto.getProductTotal());
		orderNew.setDeliveryFee(dto.getDeliveryFee());
		orderNew.setDeliveryCommission(dto.getDeliveryCommission());
		orderNew.setDeliveryManName(dto.getDeliveryManName());
		orderNew.setSubtotal(dto.getSubtotal());
		if (dto.getDiscountId() > 0 && dto.getDiscount() > 0) {
			orderNew.setDiscountId(-1);
		}
		orderNew.setDiscountId(dto.getDiscountId());
		orderNew.setDiscount(dto.getDiscount());
		orderNew.setDiscountObservation(dto.getDiscountObservation());
		orderNew.setPromocodeId(dto.getPromocodeId());
		orderNew.setTotal(dto.getTotal());
		orderNew.setTotalPayment(dto.getTotalPayment());
		orderNew.setTotalService(dto.getTotalService());
		orderNew.setObservation(dto.getObservation());
		// Invoice fields are copied only when an invoice id is present, and the invoice status
		// only when it is present too.
		if (dto.getInvoiceId() != null) {
			orderNew.setInvoiceId(dto.getInvoiceId());
			orderNew.setInvoiceNumber(dto.getInvoiceNumber());
			if (dto.getInvoiceStatus() != null) {
				orderNew.setInvoiceStatus(OrderStatusInvoiceEnum.forValue(dto.getInvoiceStatus()));
			}
		}

		// The server's status observation is stored as the cancellation observation.
		orderNew.setObservationCancel(dto.getStatusObservation());

		orderNew.setVirtualStoreId(dto.getVirtualStoreId());
		// The store name comes from the store cache only when a virtual store id is present and
		// the cache exists.
		if (dto.getVirtualStoreId() != null && Pdv.getInstance().getStoreCache() != null) {
			orderNew.setStoreName(Pdv.getInstance().getStoreCache().getStoreName(dto.getVirtualStoreId()));
		}

		return orderNew;
	}

	/**
	 * A null DTO gives a null address; cep maps to zip and pointReference to reference.
	 */
	private static OrderAddress parseAddress(OrderAddressDTO dto) {
		if (dto == null) {
			return null;
		}
		OrderAddress a = new OrderAddress();
		a.setZip(dto.getCep());
		a.setCity(dto.getCity());
		a.setComplement(dto.getComplement());
		a.setNeighborhood(dto.getNeighborhood());
		a.setNumber(dto.getNumber());
		a.setReference(dto.getPointReference());
		a.setState(dto.getState());
		a.setStreet(dto.getStreet());
		return a;
	}

	/**
	 * The customer always gets an address list; the order address, when present, is added to it as
	 * the principal address.
	 */
	private static Customer parseCustomer(CustomerDTO dto, OrderAddress address) {
		if (dto == null) {
			return null;
		}
		final Customer newCustomer = new Customer();
		newCustomer.setName(dto.getName());
		newCustomer.setCpf(dto.getCpf());
		newCustomer.setEmail(dto.getEmail());
		newCustomer.setSecundaryPhone(dto.getSecundaryPhone());
		newCustomer.setMainPhone(dto.getMainPhone());
		newCustomer.setUuid(dto.getUuid());
		newCustomer.setAddresses(new ArrayList<CustomerAddress>());
		if (address != null) {
			CustomerAddress addressCustomer = new CustomerAddress(address);
			addressCustomer.setPrincipal(true);
			newCustomer.getAddresses().add(addressCustomer);
		}
		return newCustomer;
	}

	/**
	 * A null list yields null rather than an empty list; each payment's method must be present,
	 * since its key and name are read.
	 */
	private static List<OrderPayment> parsePayments(List<OrderPaymentDTO> dtos) {
		if (dtos == null) {
			return null;
		}

		List<OrderPayment> items = new ArrayList<OrderPayment>();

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
	 * A null item list throws here, and receiveOrder then skips the order. Sub-items are read one
	 * level deep; sub-items of sub-items are not read.
	 */
	private static List<OrderItem> parseItems(List<OrderItemDTO> dtos) {
		List<OrderItem> items = new ArrayList<OrderItem>();

		for (OrderItemDTO dto : dtos) {

			OrderItem item = parseItem(dto);

			List<OrderItemDTO> subItemsDTO = dto.getSubItems();
			if (subItemsDTO != null) {
				for (OrderItemDTO orderItemSubDTO : subItemsDTO) {
					item.addSubItem(parseItem(orderItemSubDTO), false);
				}
			}

			items.add(item);
		}
		return items;
	}

	/**
	 * Builds the product from the DTO's product, which must be present; a null creating user id
	 * becomes 0.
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
		item.setPrice(dto.getPrice());
		item.setQuantity(dto.getQuantity());
		item.setSequence(dto.getSequence());
		item.setStatus(dto.getStatus());
		item.setSubTotal(dto.getSubTotal());
		item.setTotal(dto.getTotal());
		item.setUserCreatedId(dto.getUserCreatedId() != null ? dto.getUserCreatedId().intValue() : 0);
		item.setCategoryId(dto.getCategoryId());
		item.setCategoryName(dto.getCategoryName());
		return item;
	}

	/**
	 * Prints with no layout given; printing errors are only written to stderr, so the queued work
	 * still reaches invoiceProcess and warn.
	 */
	private void print(Order order) {
		try {
			PrintingController.getInstance().print(order, null);
		} catch (CommunicationException | OperationException | PrinterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as print, but with the production layout; used only for the new items of GOOMER_FAST
	 * orders.
	 */
	private void printProduction(Order order) {
		try {
			PrintingController.getInstance().print(order, LayoutOrderPrintEnum.ORDER_PRODUCTION);
		} catch (CommunicationException | OperationException | PrinterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when the received-order NFCe setting is on: a cancelled order gets its invoice
	 * cancelled and any other status gets one created.
	 */
	private void invoiceProcess(Order order) {
		boolean b = Pdv.getInstance().getSettingsController().isConfigNFCeWhenReceivedOrder();
		log.info("OrderSyncReceiverTask.createInvoice() order: " + order.getWorkShiftCount()
				+ " NFCeWhenReceivedOrder??  " + b + " orderStatus: " + order.getStatus());
		if (b) {
			if (order.getStatus() != OrderStatusEnum.CANCELED) {
				log.info("order NOVO, vai criar o invoice!!!!");
				Pdv.getInstance().getOrderController().invoiceCreate(order, true, true);
			} else {
				log.info("order CANCELADO vai cancelar a nota se tiver.....");
				Pdv.getInstance().getOrderController().invoiceCancel(order);
			}
		}
	}

	/**
	 * Acts only on in-delivery orders and skips them when the invoice is already AUTHORIZED or in
	 * CONTINGENCY; delivered orders do nothing here.
	 */
	private void invoiceProcessByStatus(Order order, boolean isInDeliveryViaServer) {
		if(isInDeliveryViaServer) {
            log.info("STATUS INDELIVERY_BY_SERVER, vai tentar criar o invoice");
            if (order.getInvoiceStatus() != OrderStatusInvoiceEnum.AUTHORIZED && order.getInvoiceStatus() != OrderStatusInvoiceEnum.CONTINGENCY) {
            	log.info("vai enviar para criar...");
            	Pdv.getInstance().getOrderController().invoiceCreate(order, true, false);
            }else {
            	log.info("ja existe para esse pedido...");
            }
        }
	}

	/**
	 * Plays the sound only when the setting is on, looping the configured number of times.
	 */
	private void warn() {
		Boolean isBeepSoundOnReceived = Pdv.getInstance().getSettingsController().isConfigOrderSoundOnReceived();

		if (isBeepSoundOnReceived) {
			AudioPlayer.getInstance().play(
					Pdv.getInstance().getSettingsController().getConfigOrderSoundOnReceivedNumberLoop());
		}

	}

	/**
	 * Shows the denial dialog through invokeLater, so it opens on the Swing event thread rather
	 * than the polling thread.
	 */
	private void warnCancelDenied(Order order) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JODialog.getInstance()
						.show(new IFoodCancellationResponsePanel(false, order.getWorkShiftCount()));
			}
		});
	}

	/**
	 * Items are matched by uuid, ignoring case, and server items with no match in the stored order
	 * are returned in server order.
	 */
	private List<OrderItem> getNewItems(Order orderBD, Order orderServer) {
		List<OrderItem> newItens = new ArrayList<>();
		// an order not yet stored locally has only new items
		if (orderBD == null) {
			newItens.addAll(orderServer.getItems());
			return newItens;
		}
		for (OrderItem serverOrderItem : orderServer.getItems()) {
			boolean finded = false;
			for (OrderItem bdOrderItem : orderBD.getItems()) {
				if (bdOrderItem.getUuid().equalsIgnoreCase(serverOrderItem.getUuid())) {
					finded = true;
					break;
				}
			}
			if (!finded) {
				newItens.add(serverOrderItem);
			}
		}
		return newItens;
	}
	/**
	 * Reports the local status back with the work-shift count, ids and opening date; any
	 * exception, including a missing work shift, is logged so the queued work goes on.
	 */
	private void sendStatusReceived(final Order order) {
        try {
            final PdvWebClient webClient = Pdv.getInstance().getWebClient();
            webClient.sendOrderStatus(order.getUuid(), order.getStatus(), order.getWorkShiftCount(),
                    order.getWorkShift().getIds(), order.getWorkShift().getOpeningDate());
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
    }
}
