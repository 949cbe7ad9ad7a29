/*
 * Handles scheduled orders for the UI by calling the web client and reporting results through an
 * ActionClientListener. The load method fetches scheduled orders and converts each DTO into an
 * Order. The UI then sets a selected order, which detail text, printing, advancing to production
 * and cancelling all work on. The saveOrder method sends a new order and then records any advance
 * payments in the open cash desk. Each remote or printing call runs on its own single-thread
 * executor, and the listener is called back on that worker thread.
 */
package com.selnolia.core.orderscheduled;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CashDeskClosedException;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderParserUtil;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.core.printing.new2.LayoutPrintFactory;
import com.selnolia.core.sync.OrderSyncSenderTask;
import com.selnolia.core.sync.dtos.OrderDTO;
import com.selnolia.core.sync.dtos.OrderResultDTO;
import com.selnolia.server.actions.ActionClientListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class OrderScheduledController {
	
	Logger log = Logger.getLogger(getClass().getName());

	
	/**
	 * Holds the result of the most recent load; each load replaces it rather than adding to it.
	 */
	private List<Order> list;
	/**
	 * Set through setSelectedOrder and read by the worker tasks when they run, not when they are
	 * submitted, so changing the selection before a task starts changes which order that task acts
	 * on.
	 */
	private Order selectedOrder;

	public void load(ActionClientListener<List<Order>> listener){
		
		
		// A new single-thread executor per call, shut down once its task ends; the listener is called
		// from that worker thread, not the caller's.
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {	
					// Any exception here, including one thrown while converting the DTOs, reaches
					// the user as a connection problem.
					List<OrderDTO> dtos = Pdv.getInstance().getWebClient().listOrderScheduled();
					// Maps the DTOs one to one, so an empty server list gives an empty order list.
					list=dtos.stream().map(dto->OrderParserUtil.parseToOrder(dto)).collect(Collectors.toList());
					listener.onSucessHandler("Pedidos carregados com sucesso", list);
				}catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionToUser("Problema de conexão com a Internet para listar pedidos. Por favor, verifique sua conexão e tente novamente.", e);
				}
				
			}
		});
		// Shutdown still lets the submitted task finish, then the worker thread ends.
		service.shutdown();
		
		
	}

	public void print(ActionClientListener<Order> listener) {
		
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.execute(new Runnable() {
			
			@Override
			public void run() {		
				
				try {
					System.out.println("SCHEDULER "+selectedOrder.getScheduled());
					// On failure the exception's own message is shown to the user, unlike the
					// fixed messages used by the other actions.
					PrintingController.getInstance().print(selectedOrder, null);
					listener.onSucess("Enviado para a impressora.", null);
				}catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionToUser(e.getMessage(), e);
				}
				
				
				
				
			}
		});
		service.shutdown();
		
	}

	public String getDetailText() {
		
		// Runs on the caller's thread and formats the selected order with the customer order
		// layout.
		return LayoutPrintFactory.getLayoutOrder(LayoutOrderPrintEnum.ORDER_CLIENT).getTextToPrint(selectedOrder);

	}

	public void loadSelectedOrder(ActionClientListener<Order> listener) {
		
		// Calls back synchronously on the caller's thread; if nothing has been selected, the
		// listener receives null.
		listener.onSucess("Carregado com sucesso", selectedOrder);
		
	}
	
	public Order getEditedOrder() {
		
		return null;
		
	}

	public Order getSelectedOrder() {
		return selectedOrder;
	}

	public void setSelectedOrder(Order selectedOrder) {
		this.selectedOrder = selectedOrder;
	}
	
	public void manufacturedOrder(ActionClientListener<Void> listener){
		
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					// A false reply and a CommunicationException both produce the same user
					// message, with no exception passed along.
					boolean confirm = Pdv.getInstance().getWebClient().sendOrderScheduledAdvance(selectedOrder.getUuid());
					if (!confirm) {
						listener.onExceptionToUser("Não foi possivel colocar o pedido para produção. Por favor, tente novamente", null);
					}else {
						listener.onSucess("Dentro de alguns minutos o pedido entrará na lista de pedidos atuais da loja", null);
					}
				} catch (CommunicationException e) {
					listener.onExceptionToUser("Não foi possivel colocar o pedido para produção. Por favor, tente novamente", null);
					e.printStackTrace();
				}
				
				
			}
		});
		service.shutdown();
		
		
		
		
	}
	
	public void cancelOrder(ActionClientListener<Void> listener){
		
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					// Uses the same boolean-reply handling as manufacturedOrder, but for
					// cancelling the order.
					boolean confirm = Pdv.getInstance().getWebClient().sendOrderScheduledCancel(selectedOrder.getUuid());
					if (!confirm) {
						listener.onExceptionToUser("Não foi possivel cancelar o pedido. Por favor, tente novamente", null);
					}else {
						listener.onSucess("Pedido cancelado com sucesso.", null);
					}
				} catch (CommunicationException e) {
					listener.onExceptionToUser("Não foi possivel cancelar o pedido. Por favor, tente novamente", null);
					e.printStackTrace();
				}
				
				
			}
		});
		service.shutdown();
		
		
		
		
	}
	
	public void saveOrder(Order order,ActionClientListener<Order> listener) {

        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new Runnable() {

            @Override
            public void run() {


                try {
                	
                	log.info("OrderScheduledController.saveOrder(...)");
                	
                	order.getPayments().forEach(p->{
                		log.info("name: "+p.getMethodKey()+" Pagamento adiantado?: "+p.isAdvancePayment());
                	});
                	
                	// Only the presence of an advance payment matters here, so any match is
                	// enough.
                	OrderPayment orderPayment = order.getPayments().stream().filter(p->p.isAdvancePayment()).findAny().orElse(null);
                	if (orderPayment != null) {
                		// This check runs before anything is sent, so a closed cash desk means no
                		// order is created on the server.
                		if (!Pdv.getInstance().getCashDeskController().isOpen()) {
                        	listener.onExceptionToUser("<html>Não será possivel salvar um pedido com pagamento adiantado com o caixa fechado.<br/> "
                        			+ "Por favor, abra o caixa e tente novamente ou remova o pagamento adiantado.</html>", null);
                        	return;
                		}
                	}
                	
                	
                	// The customer id is cleared before conversion, so the DTO sent to the server
                	// carries no customer id.
                	order.setCustomerId(null);
					
					OrderDTO dto = OrderSyncSenderTask.parseToDTO(order, new ArrayList<>());
					
					OrderResultDTO orderResultDTO = Pdv.getInstance().getWebClient().sendOrder(dto);
					
					// A null reply means nothing was saved, so no advance payments are recorded.
					if (orderResultDTO == null) {
						log.info("Nao obteve retorno do save order scheduled");
						listener.onExceptionToUser("Problema ao salvar o pedido agendado. Por favor, tente novamente", null);
						
						return;
					}
					
					/*
					 * lança os pagamentos adiantados
					 */
					
					for (OrderPayment payment : order.getPayments()) {
						
						// Each advance payment becomes one OrderPaymentAdvance tied to the order
						// id the server returned. For example, advance payments of 10 and 20
						// produce two separate records.
						if (payment.isAdvancePayment()) {
							
							OrderPaymentAdvance paymentAdvance = new OrderPaymentAdvance();
							paymentAdvance.setValue(payment.getValue());
							paymentAdvance.setOrderIds(orderResultDTO.getOrderId());
							paymentAdvance.setMethodId(payment.getMethodId());
							paymentAdvance.setMethodKey(payment.getMethodKey());
							
							log.info("payment advance: "+paymentAdvance);

							try {
								Pdv.getInstance().getCashDeskController().saveOrderPaymentAdvance(paymentAdvance);
							} catch (CashDeskClosedException | OperationException e) {
								log.error(e.getMessage(), e);
								listener.onExceptionToUser("Não foi possivel registrar nesse caixa o adiantamento do pagamento do pedido agendado.", null);
								// Stops at the first payment that fails. Payments recorded earlier
								// and the order on the server stay in place, and success is not
								// reported.
								return;
							}
							
						}
						
						
					}

					
					
					// Reached only when the server returned a result and every advance payment was
					// recorded.
					listener.onSucess("Pedido agendado salvo com sucesso.", null);

				} catch (CommunicationException e) {
					listener.onExceptionToUser("Problema ao salvar o pedido agendado. Por favor, tente novamente", null);
					
					log.error(e);
					

					
				}
                
                
            }
        });
        service.shutdown();
	}

	
	

}
