/*
 * Keeps the working state behind the tables and accounts screens of a point-of-sale and drives it
 * through OrderActionClient. List loaders and every server-bound action run on a freshly created
 * single-thread executor and report back through ActionClientListener callbacks, so results arrive
 * off the caller's thread. Item transfers are two-phase: transferAddOrder picks a source and then
 * a destination, transferItem moves items between them, and transferConfirm sends the pair.
 * Payment gathers open orders into ordersToPay (payAdd, or paySplitInit for a split order). It
 * then collects payments and a discount, each change recomputing totals through calculateTotals,
 * and payConfirm or paySplitConfirm spreads the payments over the orders, finishes them and may
 * issue an invoice.
 */
package com.selnolia.core.tables;

import com.selnolia.application.Pdv;
import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.discount.Discount;
import com.selnolia.core.exception.AccountTransferException;
import com.selnolia.core.exception.CashDeskClosedException;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.loyalty.LoyaltyPromocode;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderItemStatusEnum;
import com.selnolia.core.order.OrderLog;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderPrintingAccount;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderSplitPayment;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.order.OrderTransfer;
import com.selnolia.core.order.OrderUUID;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.product.Product;
import com.selnolia.core.product.ProductCache;
import com.selnolia.core.product.ProductCategory;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.store.Store;
import com.selnolia.core.user.User;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.MathCalculate;
import com.selnolia.core.utils.math.MathObject;
import com.selnolia.core.workshift.WorkShift;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.server.order.OrderActionClient;
import com.selnolia.view2.components.JOMessageDialog;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class AccountController {

	Logger log = Logger.getLogger(getClass().getName());
	/**
	 * Account or table that most actions act on, set through setSelected. Actions that pass
	 * selected.getId() fail when it is null, and the listener receives the exception.
	 * loadTableAccountsAndAvaliableAccounts is the one loader that checks for null.
	 */
	private Account selected;
	/**
	 * Open orders of the selected account, refilled by closingOrders, loadOpenSelectedAccount and
	 * cancelOrders. calculateTotals sums them into total and totalServiceTax.
	 */
	private List<Order> selectOrders = new ArrayList<Order>();
	/**
	 * Orders being paid together. A non-empty list is what isInPay reports. The list is replaced
	 * by a new empty list after a confirmed payment or cancelAction.
	 */
	private List<Order> ordersToPay;

	/**
	 * A non-null source is what isInTransfer reports. The first transferAddOrder call sets it, and
	 * clearTransfers nulls it together with the destination.
	 */
	private Order transfOrderSource; // transferencia de itens da comanda ou
										// mesa
	private Order transfOrderDest; // destino de itens

	/**
	 * Order the user picked. During a transfer it becomes the source on the first transferAddOrder
	 * call and the destination on later calls. During a split payment its items are moved into
	 * orderSplitPayment.
	 */
	private Order selectOrder;
	/**
	 * Starts as an empty Order, is replaced in paySplitInit and becomes null after a confirmed
	 * payment or cancelAction, so getOrderSplitPayment can return null.
	 */
	private Order orderSplitPayment;

	private OrderActionClient orderActionClient;
	/**
	 * Payments entered by the user. preparePayments allocates clones, so these keep their entered
	 * values for the invoice group and the logs.
	 */
	private List<OrderPayment> payments = new ArrayList<OrderPayment>();


	/**
	 * All int totals below are recomputed from scratch by calculateTotals; totalChange is
	 * totalPayment minus totalToPay and goes negative while underpaid.
	 */
	private int totalPayment;
	private int total;
	private int totalServiceTax;

	private boolean serviceTaxEnabled;
	private int totalToPay;
	private int totalServiceTaxtoPay;
	private int totalDiscount;

	/**
	 * Null means no discount, id 0 clears itself, id -1 is a manual amount held in discountValue,
	 * and any other id applies discount.getPercent() to items in the discount's categories.
	 */
	private Discount discount;
	private int discountValue;
	/**
	 * Loaded from settings by enableServiceTax and passed to Order.calculateTotalService.
	 */
	private double serviceTaxValue;

	private int totalChange;
	private String obsDiscount;

	/**
	 * ordersToPay must never be null because isInPay and the payment code call methods on it
	 * directly.
	 */
	public AccountController() {
		this.ordersToPay = new ArrayList<Order>();
		orderSplitPayment = new Order();
	}

	/**
	 * Listar todas mesas e comandas
	 * 
	 * @param listener
	 */
	public void loadAll(ActionClientListener<List<Account>> listener) {
		// No work shift yields an empty list through the success path rather than an error.
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {

					WorkShift workShiftActual = Pdv.getInstance().getWorkShiftController().getWorkShift();
					if (workShiftActual == null) {
						listener.onSucessHandler("", new ArrayList<Account>());
						return;
					}
					List<Account> listAccounts = getOrderActionClient().listAccounts();
					List<Account> listTables = getOrderActionClient().listTables();
					
					ArrayList<Account> list = new ArrayList<Account>();
					// Accounts come first, followed by tables, in one combined list.
					list.addAll(listAccounts);
					list.addAll(listTables);
					
					listener.onSucessHandler("", list);
				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionHandler(e);
				}

			}
		});
	}
	
	
	/**
	 * Listar somente as mesas
	 * 
	 * @param listener
	 */
	public void loadTables(ActionClientListener<List<Account>> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {					
					List<Account> listAccounts = getOrderActionClient().listTables();
					listener.onSucessHandler("", listAccounts);
				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionHandler(e);
				}

			}
		});
	}

	/**
	 * Carregar comandas
	 * 
	 * @param listener
	 */
	public void loadAccounts(ActionClientListener<List<Account>> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<Account> listAccounts = getOrderActionClient().listAccounts();
					listener.onSucessHandler("", listAccounts);
				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionHandler(e);
				}

			}
		});
	}

	/**
	 * Carregar todas as contas disponiveis, fechadas e sem mesas
	 * 
	 * @param listener
	 */
	public void loadAccountsAvaliable(ActionClientListener<List<Account>> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<Account> listAccounts = getOrderActionClient().listAccounts();
					// Keeps only accounts that are not open and are not tables. This loader
					// reports failures without logging them.
					listAccounts = listAccounts.stream().filter(a -> !a.isOpen() && !a.isTable()).collect(Collectors.toList());
					listener.onSucessHandler("", listAccounts);
				} catch (Exception e) {
					listener.onExceptionHandler(e);
				}

			}
		});
	}

	/**
	 * Carregar contas da mesa selecionada
	 * 
	 * @param listener
	 */
	public void loadAccountsSelectedTable(ActionClientListener<List<Account>> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Uses the current selection's id, so a table or account must be selected
					// before calling.
					List<Account> list = getOrderActionClient().listAccountsByTable(selected.getId());
					listener.onSucessHandler("", list);
				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionHandler(e);
				}

			}
		});
	}

	/**
	 * Carregar contas da mesa selecionada e contas disponiveis
	 * 
	 * @param listener
	 */
	public void loadTableAccountsAndAvaliableAccounts(ActionClientListener<AccountsTableNewOrder> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<Account> listAccounts = getOrderActionClient().listAccounts();
					// Available accounts use the same filter as loadAccountsAvaliable; the table's
					// accounts are added only when something is selected, otherwise an empty list
					// is sent.
					List<Account> listAccountsClosed = listAccounts.stream().filter(a -> !a.isOpen() && !a.isTable()).collect(Collectors.toList());
					List<Account> listAccountsTable = new ArrayList<Account>();
					if (selected != null)
						listAccountsTable = getOrderActionClient().listAccountsByTable(selected.getId());
					listener.onSucessHandler("", new AccountsTableNewOrder(listAccountsTable, listAccountsClosed));
				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionHandler(e);
				}

			}
		});
	}

	/**
	 * Carregar mesas livres e ocupadas
	 * 
	 * @param listener
	 */
	public void loadTablesBusyAndAvaliable(ActionClientListener<AccountsTableNewOrder> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<Account> listTables = getOrderActionClient().listTables();
					// Both lists come from one listTables result split by isOpen: closed tables
					// are available, open ones busy.
					List<Account> listTablesAvaliable = listTables.stream().filter(a -> !a.isOpen()).collect(Collectors.toList());
					List<Account> listTablesBusy = listTables.stream().filter(a -> a.isOpen()).collect(Collectors.toList());
					
					listener.onSucessHandler("", new AccountsTableNewOrder(listTablesBusy, listTablesAvaliable));
				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionHandler(e);
				}

			}
		});
	}

	/**
	 * Carregar logs da comanda
	 * 
	 * @param listener
	 */
	public void loadOrderLogs(int orderId, ActionClientListener<List<OrderLog>> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {

					WorkShift workShiftActual = Pdv.getInstance().getWorkShiftController().getWorkShift();
					// Unlike loadAll, a closed shift is reported to the user as a message instead
					// of an empty result.
					if (workShiftActual == null) {
						listener.onExceptionToUser("Turno fechado, abra o turno para ver as mesas", null);
						return;
					}

					List<OrderLog> list = getOrderActionClient().listOrderLogs(orderId);
					listener.onSucessHandler("", list);
				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionHandler(e);
				}

			}
		});
	}

	/**
	 * Needs transferAddOrder to have set both source and destination first. A whole-quantity move
	 * transfers the item object itself. A partial move sends a copy: with quantity 3 and
	 * newQuantity 1, the destination gets a copy of 1 and the source keeps 2. The quantities are
	 * compared with exact double equality.
	 */
	public void transferItem(OrderItem item, double newQuantity) throws AccountTransferException {

		log.info("transferItem() "+item+" quantity: "+newQuantity);

		// Valida se a comanda de destino foi selecionada
		if (transfOrderDest == null)
			throw new AccountTransferException("Por favor, selecione a comanda ou a mesa de destino.");

		/**
		 * Caso a quantidade seja a mesma, o item sai da origem e vai inteiro
		 * para o destino; caso contrario, uma copia com a nova quantidade vai
		 * para o destino.
		 */
		if (item.getQuantity() == newQuantity) {
			// remove da lista de origem
			transfOrderSource.getItems().removeIf(i -> i.getId() == item.getId());
			// adiciona no destino
			item.setStatus(OrderItemStatusEnum.TRANSFER_IN.getValue());
			// The same object now belongs to the destination, marked TRANSFER_IN, after being
			// removed from the source by id.
			transfOrderDest.addItem(item);
		} else {
			// copia os items para o transfOrderDest e atualiza quantidade
			transfOrderDest.addItem(copyItem(transfOrderSource, item, newQuantity));
			// atualiza a quantidade do item de origem
			item.setQuantity(item.getQuantity() - newQuantity);
		}

		// Both orders are renumbered and re-totalled so the screen shows the move before anything
		// is sent to the server.
		transfOrderSource.updateSequenceItems();
		transfOrderDest.updateSequenceItems();

		transfOrderSource.calculateTotals();
		transfOrderDest.calculateTotals();

	}

	public boolean isInTransfer() {
		if (transfOrderSource != null)
			return true;
		return false;
	}
	
	public boolean isInPay() {
		return !ordersToPay.isEmpty();
	}

	/**
	 * Selecionar a comanda ou a mesa de origem ou destino dos items
	 */
	public void transferAddOrder() throws AccountTransferException {

		log.info("transferAddOrder() "+selectOrder+"  selected: "+selected);
		// a comanda é a de origem, selectOrder
		if (transfOrderSource == null) {
			// valida se tem items disponiveis para transferencia
			if (selectOrder.getItems().isEmpty())
				throw new AccountTransferException("A comanda / mesa de origem deve conter itens para a transferência.");
			transfOrderSource = selectOrder;
		} else {
			/**
			 * Sem pedido selecionado: cria um novo pedido, vinculado a mesa da
			 * origem (comanda) ou a mesa selecionada.
			 */
			if (selectOrder == null) {
				Pdv.getInstance().getOrderControllerTables().createNewOrder();
				this.selectOrder = Pdv.getInstance().getOrderControllerTables().getEditedOrder();

				if (!selected.isTable()) {
					selectOrder.setTableId(transfOrderSource.getTableId());
					selectOrder.setTable(transfOrderSource.getTable());
				} else {
					selectOrder.setTableId(selected.getId());
					selectOrder.setTable(selected);
				}
			}

			// Orders are compared by id, so picking the source again as destination is rejected
			// and the destination stays unchanged.
			if (selectOrder.getId() == transfOrderSource.getId())
				throw new AccountTransferException("A comanda / mesa de destino tem que ser diferente da origem.");
			transfOrderDest = selectOrder;
		}
	}

	public void transferConfirm(ActionClientListener<Boolean> listener)  {

		log.info("transferConfirm()");
		// Transfer state is cleared only after the server accepts the transfer, so a failed
		// confirm leaves the same source and destination ready for a retry.
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {

				try {
					if (transfOrderDest == null) {
						listener.onExceptionHandler(new AccountTransferException("A mesa ou camanda de destino deve ser informada. "
								+ " Por favor, selecione na listagem de comandas e mesas"));
						return;
					}
					if (transfOrderDest.getItems().isEmpty()) {
						listener.onExceptionHandler(new AccountTransferException("Pelo menos um item deve ser transferido para a conta de destino"));
						return;
					}
					getOrderActionClient().confirmTransfer(new OrderTransfer(transfOrderSource, transfOrderDest));
					listener.onSucessHandler("Itens transferidos com sucesso", null);

					clearTransfers();

				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionHandler(e);
				}

			}
		});

	}

	/**
	 * Confirma a transferencia da comanda (conta) para outra mesa
	 * @param tableDestId
	 * @param listener
	 */
	public void transferAccountConfirm(int tableDestId, ActionClientListener<Boolean> listener)  {

		log.info("transferAccountConfirm () tableDestId: "+tableDestId+" account: "+this.selected);
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {

				try {
					
					// Sends the selected account's id and the target table id. On success the
					// item-transfer state is cleared as well.
					getOrderActionClient().confirmTransferAccount(selected.getId(),tableDestId);
					listener.onSucessHandler("Comanda transferida com sucesso!", null);

					clearTransfers();

				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionHandler(e);
				}

			}
		});

	}

	/**
	 * carrega pedidos para o pagamento
	 * 
	 * @param listener
	 */
	public void payAdd( ActionClientListener<List<Order>> listener)  {

		log.info("payAdd() selected: "+selected);
		// Can be called for several accounts in turn to pay them together. Orders already in
		// ordersToPay are skipped by id, so a repeated call does not count an order twice.
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {
				// Limpar desconto quando estiver pagando o primeiro pedido
				if (ordersToPay.isEmpty())
					clearDiscounts();
				
				try {
					
					
					
					List<Order> listOpen = getOrderActionClient().listOpen(selected);
					// Settings are reread so each newly added order's service value uses the
					// current tax value.
					enableServiceTax();
					
					for (Order order: listOpen) {
						// ja existe na lista de pagamento
						if (ordersToPay.stream().filter( u -> order.getId() == u.getId()).findFirst().orElse(null) != null)
							continue;
						
						// Each order gets its service value set and its totals recomputed before
						// it joins the list. calculateTotals then refreshes the controller's sums.
						order.calculateTotalService(serviceTaxValue);
						order.calculateTotals();
						ordersToPay.add(order);
					}
					calculateTotals();				
					listener.onSucessHandler("", null);

				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionHandler(e);
				}

			}
		});

	}

	/**
	 * Refreshes both the on/off flag and the rate from settings, undoing any earlier
	 * setServiceTaxEnabled override.
	 */
	private void enableServiceTax() {
		
		SettingsController settings = Pdv.getInstance().getSettingsController();
		this.serviceTaxEnabled = settings.isTableServicetax();
		this.serviceTaxValue=settings.getTableServiceTaxValue();
		
	}

	public void printPreview(ActionClientListener<Void> listener) {

		log.info("printPreview() ");
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {

				// With nothing loaded the task ends silently; the listener is not called.
				if (selectOrders.isEmpty())
					return;
				
				enableServiceTax();
				OrderPrintingAccount o = new OrderPrintingAccount();
				o.setOrders(selectOrders,serviceTaxValue);
				try {
					PrintingController.getInstance().printAccountPreview(o);
					listener.onSucessHandler("Itens impressos com sucesso.", null);
				} catch (PrinterException | CommunicationException | OperationException e) {
					log.error(e.getMessage(),e);
					listener.onExceptionHandler(e);
				}

			}
		});

	}

	
	/**
	 * Uses the first 18 characters of each order UUID. A single order gives just its code. Several
	 * orders are each followed by ", ", including the last, so two orders give "A, B, ". The
	 * store's template replaces "[code]" with the codes. The result is null when the store has
	 * promotional codes off.
	 */
	private String getPromotionalMessage(List<Order> orders) {
		String codes = "";
		if (orders.size() != 1) {
			for (Order order : orders) {
				codes += order.getUuid().substring(0, 18) + ", ";
			}
		} else {
			codes = orders.get(0).getUuid().substring(0, 18);
		}
		
		Store store = Pdv.getInstance().getSettingsController().getStore();
		if (store.isPromotionalCode()) {
			String promotionalMessage = "Código para participar da promoção: " + codes;
			if (StringsUtil.isValid(store.getPromotionalCodeMessage()))
				promotionalMessage = store.getPromotionalCodeMessage().replace("[code]", codes);
			return promotionalMessage;
		}
		return null;
	}
	
	
	/**
	 * Two passes over the same list put every TEF client message before every other TEF message.
	 * With TEF payments P1 and P2 the text reads client1, client2, msg1, msg2, each on its own
	 * line.
	 */
	private String getTefMessage(List<OrderPayment> payments) {
		
		StringBuilder st = new StringBuilder();
		
		for (OrderPayment orderPayment : payments) {
		    if(orderPayment.isTef()) {
		        
		        st.append("\n");
		        st.append(orderPayment.getTefMessageClient());
		        st.append("\n");
		    }
        }
		
		for (OrderPayment orderPayment : payments) {
            if(orderPayment.isTef()) {
                
                st.append("\n");
                st.append(orderPayment.getTefMessage());
                st.append("\n");
            }
        }
		
		return st.toString();
	}
	/**
	 * Confirma pagamento dos pedidos. Este metodo reparte o valor do pagamento
	 * para os pedidos de acordo com a lista informada. Existe dois cenarios
	 * 
	 * 1. O valor sobra, ira ocorrer troco aqueles. 2. O valor eh o mesmo
	 * informado.
	 * 
	 * @param cpfCnpj
	 */
	private void payConfirm(String cpfCnpj) throws CashDeskClosedException, CommunicationException, OperationException {
		
		int totalChange = preparePayments();		
		for(Order order: ordersToPay) {
			order.setNfceCpfCnpj(cpfCnpj);
		}		
		getOrderActionClient().finishOrders(ordersToPay);

		// Gerar a nota dos itens pagos.
		AccountOrderNfce group = new AccountOrderNfce();
		group.setOrders(ordersToPay);
		group.setPayments(payments);
		group.setTotalChange(totalChange);
		group.setTotalService(totalServiceTaxtoPay);
		group.setTotalDiscount(totalDiscount);
		group.setCpfCnpj(cpfCnpj);
		group.setTefMessage(getTefMessage(payments));
		group.setPromotionMessage(getPromotionalMessage(ordersToPay));

		// totalPayment is the sum of entered payments from the last calculateTotals. No invoice is
		// requested when nothing was paid.
		if(totalPayment>0) {
			createInvoiceGroup(group);
		}

		// limpa todos os itens
		this.ordersToPay = new ArrayList<Order>();
		this.orderSplitPayment = null;
		clearPayments();
		clearDiscounts();

	}
	
	/**
	 * Payments are cloned and handed out greedily, in list order, over the orders in ordersToPay.
	 * Example: orders of 60 and 50, paid with cash 100 and card 20. Order 1 takes 60 cash, leaving
	 * 40. Order 2 takes the remaining 40 cash and 10 card. The 10 card left over is returned as
	 * change.
	 */
	private int preparePayments() throws CashDeskClosedException {
		
		User loggedUser = Pdv.getInstance().getLoginController().getLoggedUser();
		CashDesk cashDesk = Pdv.getInstance().getCashDeskController().getCashDesk();
		if (cashDesk == null) {
			throw new CashDeskClosedException(
					"O caixa está fechado. Por favor, abra o caixa para efetuar o pagamento/fechamento do pedido");
		}

		// Discounts are written onto the orders first, so each order's remaining amount already
		// reflects them.
		updateDiscountOrdersPay();		
		List<OrderPayment> paymentsToOrder = new ArrayList<OrderPayment>();
		// montagem da copia dos objetos de pagamento para arrumar o valor total repartido aos pedidos
		for (OrderPayment payment : payments) {
			paymentsToOrder.add(payment.clone());
		}

		// Aplicar pagamentos nos pedidos em aberto
		
        for (Order order : ordersToPay) {
			order.setStatusUserId(loggedUser.getId());
			
			for (OrderPayment payment : paymentsToOrder) {
				// Pagamento restante para quitar o pedido
				int totalToPay = order.getTotal() - order.getTotalPayment();
				
				// Se restar valor a pagar, aplica o pagamento
				if (totalToPay > 0) {
					
					// Valor do pagamento
					int valuePay = payment.getValue() - totalToPay;
					// cria uma copia para ajustar os valores						
					OrderPayment payNew = payment.clone();							
					
					// pagamento eh maior que o saldo a pagar, o valor do pedido eh o valor do pagamento atual e sobrar saldo para os demais pedidos 
					
					if (valuePay >= 0) {
						payNew.setValue(totalToPay);
						order.getPayments().add(payNew);
						order.calculatePayments();
						// o saldo restante fica disponivel para os proximos pedidos			
						payment.setValue(valuePay);
					} else {
						// Otherwise the whole remaining value of the payment goes to this order
						// and the clone drops to zero; an already empty payment adds nothing.
						if (payNew.getValue()>0) {
							order.getPayments().add(payNew);
							order.calculatePayments();
							payment.setValue(0);
						}
					}
				}
			}
			// Every order in the list is stamped with the cash desk, date, DELIVERED and DONE once
			// the payment loop ends.
			order.setCashDeskId(cashDesk.getId());
			order.setStatusDate(new Date());
			order.setStatus(OrderStatusEnum.DELIVERED);
			order.setPaymentStatus(OrderPaymentStatusEnum.DONE);
			// calculo do total dos pagamentos considerando a troca de valor repartido entre os pedidos
			order.calculatePayments();
		}

		for (OrderPayment orderPayment : payments) {
			log.info("payment value "+orderPayment.getMethodKey()+" value "+orderPayment.getValue());
		}
		int totalChange = 0;
		// Whatever value the clones still hold after all orders are served is the change.
		for (OrderPayment orderPayment : paymentsToOrder) {
			totalChange+=orderPayment.getValue();
		}
		log.info("discount total "+this.totalDiscount);
		for (Order o : ordersToPay) {
			log.info("order "+o.getId()+" discount: "+o.getDiscount()+" discountId: "+o.getDiscountId()+" total: "+o.getTotal()+" totalPay: "+o.getTotalPayment()+" service: "+o.getTotalService());
			for (OrderPayment pay : o.getPayments()) {
				log.info("   pay "+pay.getMethodKey()+" value: "+pay.getValue());	
			}
			
		}
		return totalChange;
	}

	/**
	 * Confirma pagamento dos pedidos. Este metodo reparte o valor do pagamento
	 * para os pedidos de acordo com a lista informada. Existe dois cenarios
	 * 
	 * 1. O valor sobra, ira ocorrer troco aqueles. 2. O valor eh o mesmo
	 * informado.
	 * 
	 * @param listener
	 */
	public void payConfirm(String cpfCnpj, ActionClientListener<Boolean> listener)  {

		log.info("payConfirm() selected: "+selected);
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {

					payConfirm(cpfCnpj);
					listener.onSucessHandler("", null);

				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionHandler(e);
				}

			}
		});

	}

	/**
	 * Returns without doing anything when NFC-e is in use and its store configuration is
	 * incomplete; SAT, local or server, skips that check. Manual emission also returns early.
	 * Otherwise issuance and NFC-e printing run on another thread, so the caller's success
	 * callback does not wait for them, and their errors are shown in a dialog.
	 */
	private void createInvoiceGroup(AccountOrderNfce orderGroup)  {
        
		log.info("createInvoiceGroup() ");
		SettingsController settings = Pdv.getInstance().getSettingsController();
		
		boolean isSat = Pdv.getInstance().getSettingsLocalController().isSatLocalEnabled() ||  Pdv.getInstance().getSettingsLocalController().isSatServerEnabled();
		
		if (!isSat) {
			if (!settings.isNFCeValidConfiguration()){
				log.info("ERRO NFCE: sem configuracoes da loja completas para emissao");
				return;
			}
		}
		
		log.info(">>> isConfigNFCeManualEmit()   "+Pdv.getInstance().getSettingsController().isConfigNFCeManualEmit());
		if (Pdv.getInstance().getSettingsController().isConfigNFCeManualEmit()) {
		    log.info("NFCe manual, VAI RETORNAR ...");
		    return;
		}
			
		
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					
					NFCeResponse orderInvoice = ActionClientFactory.getNFCeActionClient().createInvoiceGroup(orderGroup);
					PrintingController.getInstance().printNFCe(orderInvoice);

				} catch (Exception e) {
					log.error(e.getMessage(),e);
					JOMessageDialog.showMessage(e.getMessage());
				}

			}
		});
	

	}

	/**
	 * Drops payment, transfer and discount state; the selection and selectOrder are kept.
	 */
	public void cancelAction() {
		this.ordersToPay = new ArrayList<Order>();
		this.orderSplitPayment = null;
		clearPayments();
		clearTransfers();
		clearDiscounts();
	}

	/**
	 * True only while the selected account is IN_CLOSING; false with no selection.
	 */
	public boolean isClosingStatus() {
		if (selected == null)
			return false;
		return selected.getStatus().equals(TableAccountStatusEnum.IN_CLOSING);
	}

	/**
	 * Efetua o processo de fechamento: Lista as orddens abertas, muda o status
	 * para fechamento, imprime o resumo da comanda e mesa (se for o caso)
	 * 
	 * @param listener
	 */
	public void closingOrders(ActionClientListener<Void> listener) {

		log.info("closingOrders() ");
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {

				// Errors in listing or closing are reported, and the steps that follow do not run.
				try {
					// The open orders are stored in selectOrders, so later totals and printing use
					// this list.
					selectOrders = getOrderActionClient().listOpen(selected);
				} catch (CommunicationException | OperationException e1) {
					log.error(e1.getMessage(),e1);
					listener.onExceptionHandler(e1);
					return;
				}
				
				
				
				enableServiceTax();
				OrderPrintingAccount printAccount  = new  OrderPrintingAccount();
				// The print snapshot is built from the list read before the server marks the
				// orders as closing.
				printAccount.setOrders(selectOrders, serviceTaxValue);
				try {
					getOrderActionClient().closingOrders(selectOrders);
				} catch (CommunicationException | OperationException e1) {
					log.error(e1.getMessage(),e1);
					listener.onExceptionHandler(e1);
					return;
				}

				try {
					PrintingController.getInstance().printAccountPreview(printAccount);
					listener.onSucessHandler("Marcada como em fechamento com sucesso.", null);
				} catch (PrinterException | CommunicationException | OperationException e) {
					log.error(e.getMessage(),e);
					listener.onExceptionHandler(e);
				}

			}
		});

	}

	/**
	 * Refreshes selectOrders with service and totals recomputed per order. A null listener is
	 * checked only on the error path.
	 */
	public void loadOpenSelectedAccount(ActionClientListener<Void> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {

				try {
					enableServiceTax();
					selectOrders = getOrderActionClient().listOpen(selected);
					for(Order order: selectOrders) {
						order.calculateTotalService(serviceTaxValue);
						order.calculateTotals();
						log.info("total "+order.getTotal());
					}
					listener.onSucess("Tudo certo!", null);
				}  catch (Exception e) {
					log.error(e.getMessage(),e);
					if (listener != null) {
						listener.onExceptionHandler(e);
					}
				}

			}
		});

	}

	/**
	 * Asks the server to undo closing for the selected account; the listener is called through
	 * onSucess on success.
	 */
	public void canceClosingOrders(ActionClientListener<Boolean> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {

				try {
					getOrderActionClient().cancelClosingOrders(selected);
					listener.onSucess("Tudo certo!", null);
				}catch (Exception e) {
					log.error(e.getMessage(),e);
					if (listener != null) {
						listener.onExceptionHandler(e);
					}
				}

			}
		});
	}

	/**
	 * Selecionar a comanda ou mesa na lista. Guarda a selecao, eh o foco das
	 * acoes.
	 * 
	 * @param selected
	 */
	public void setSelected(Account selected) {
		this.selected = selected;
	}

	public Account getSelected() {
		return selected;
	}

	public List<Order> getSelectedOrders() {
		return selectOrders;
	}

	public List<Order> getOrdersPay() {
		return ordersToPay;
	}

	/**
	 * A new list replaces the old one, so a list obtained earlier from getPayments no longer
	 * reflects the controller.
	 */
	public void clearPayments() {
		this.payments = new ArrayList<OrderPayment>();
		calculateTotals();
	}

	private void clearDiscounts() {
		this.discount = null;
		this.discountValue = 0;
	}

	private void clearTransfers() {
		this.transfOrderSource = null;
		this.transfOrderDest = null;
	}

	public void addPayment(OrderPayment orderPayment) {
		this.payments.add(orderPayment);
		calculateTotals();
	}

	/**
	 * The predicate removes every entry it matches, not only the first one.
	 */
	public void removePayment(OrderPayment orderPayment) {
		this.payments.removeIf(itemList -> itemList.getMethodKey() == orderPayment.getMethodKey()
				&& itemList.getValue() == orderPayment.getValue());
		calculateTotals();
	}

	public List<OrderPayment> getPayments() {
		return this.payments;
	}

	public int getTotalToPay() {
		System.out.println("AccountController.getTotalToPay() "+totalToPay);
		return totalToPay;
	}

	/**
	 * Valor total dos pagamentos
	 * 
	 * 
	 */
	public int getTotalPayment() {
		System.out.println("AccountController.getTotalPayment() "+totalPayment);
		return totalPayment;
	}
	

	/**
	 * Order matters: calculateDiscount runs first so totalDiscount is current before being taken
	 * off both total, from selectOrders, and totalToPay, from ordersToPay. Example: orders of 50
	 * and 30 to pay with a discount of 10 give totalToPay 70; payments of 100 then give
	 * totalChange 30.
	 */
	private void calculateTotals() {
		this.totalServiceTax = 0;
		this.totalServiceTaxtoPay = 0;
		this.totalChange = 0;
		this.totalPayment = 0;
		this.total = 0;
		this.totalChange = 0;

		System.out.println(" totalService: "+this.selectOrders);
		
		
		calculateDiscount();
		
		// Sums go through a MathObject with RoundingMode.DOWN and scale 2 and are read back with
		// getIntValue.
		MathObject math = new MathObject(0.0, RoundingMode.DOWN, 2);

		// Calcular qual eh o valor ate esse ponto foi pago
		for (OrderPayment payment : payments) {
			math = MathCalculate.add(math, payment.getValue());
		}
		totalPayment = math.getIntValue();

		math = new MathObject(0.0, RoundingMode.DOWN, 2);
		// Calcular quanto eh o ttoal da conta e items total foi adicionado ao
		// pedido
		for (Order order : selectOrders) {
			math = MathCalculate.add(math, order.getTotal());
			totalServiceTax += order.getTotalService();
		}
		total = math.getIntValue() - totalDiscount;

		math = new MathObject(0.0, RoundingMode.DOWN, 2);
		// Calcular o total dos pedidos a pagar
		for (Order order : ordersToPay) {
		    System.out.println("AccountController.calculateTotals()  "+order.getTotal());
			math = MathCalculate.add(math, order.getTotal());
			// Service is accumulated for payment only while serviceTaxEnabled is true; the orders'
			// own totals are untouched by the flag.
			if (this.serviceTaxEnabled)
				totalServiceTaxtoPay += order.getTotalService();
		}
		totalToPay = math.getIntValue() - totalDiscount;

		totalChange = totalPayment - totalToPay;

		log.info("calculateTotals() ");
		log.info("totalToPay "+totalToPay);
		log.info("totalChange "+totalChange);
		log.info("totalPayment "+totalPayment);
		log.info("total "+total);
		log.info("calculateTotals() fim ");
	}

	/**
	 * Soma do desconto de todos os pedidos ou desconto manual na conta como um todo
	 */
	private void calculateDiscount() {

		// sem desconto
		if (discount == null) {
			this.totalDiscount = 0;
			return;
		}

		if (this.discount.getId()==0) {
			this.totalDiscount=0;
			this.discount = null;
			return;
		}

		// desconto manual
		if (this.discount.getId()==-1) {
			totalDiscount=discountValue;
			return;
		}


		// desconto percentual nos itens das categorias do desconto
		ProductCache productCache  =  Pdv.getInstance().getProductCache();
		MathObject mathTotalDiscount = new MathObject(0.0, RoundingMode.DOWN, 2);
		for (Order order: ordersToPay) {

			for (OrderItem orderItem : order.getItems()) {
				List<ProductCategory> categoriesByProductId = productCache.getCategoriesByProductId(orderItem.getProductId());

				boolean isCategoryWithDiscount = false;
				// The break only ends the inner loop. The outer loop keeps checking categories,
				// but the flag, once true, stays true.
				for (ProductCategory productCategory : categoriesByProductId) {
					for (ProductCategory discountCategory : this.discount.getCategories()) {
						if (productCategory.getId() == discountCategory.getId()) {
							isCategoryWithDiscount = true;
							break;
						}
					}
				}

				if (isCategoryWithDiscount) {
					// The item's total times getPercent() is added as a double; the sum is read
					// back as an int only after all items.
					double totalDesconto = orderItem.getTotal() * discount.getPercent();
					mathTotalDiscount = MathCalculate.add(mathTotalDiscount,totalDesconto);
				}
			}

		}

		totalDiscount = mathTotalDiscount.getIntValue();
	}

	/**
	 * Writes the discount computed for the screen onto the orders before payments are allocated. A
	 * manual amount is consumed in list order and never exceeds an order's total. Example: a
	 * discount of 80 over orders of 50 and 60 puts 50 on the first and 30 on the second.
	 */
	private void updateDiscountOrdersPay() {
		log.info(">>>>>>>>>>>>>>>>>>> updateDiscountOrdersPay<<<<<<<<<<<<<<<<<<<<<<<<");
		if (this.discount==null) {
			log.info("sem desconto....");
			return;
		}
		if (this.discount.getId()==-1) {
			int totalDiscountLocal = totalDiscount; 
			log.info("desconto manual.... "+this.totalDiscount+" obs discount: "+obsDiscount);
			// desconto manual
			for (Order order: ordersToPay) {
				order.setDiscountId(-1);
				order.setDiscountObservation(obsDiscount);
				for (OrderItem orderItem : order.getItems()) {
					orderItem.setDiscountId(-1);
					orderItem.setDiscount(0);
				}
				if (totalDiscountLocal>0) {
					int dif = order.getTotal()-totalDiscountLocal;
					// Strictly greater: an order whose total equals the remaining discount takes
					// the else branch, which gives the same result and leaves nothing over.
					if (dif>0) {
						// desconto inteiro em cima deste pedido
						order.setDiscount(totalDiscountLocal);
						totalDiscountLocal =0;
					} else {
						// sobrou o desconto, replicar a sobra em outro pedido
						order.setDiscount(order.getTotal());
						totalDiscountLocal-=order.getTotal();
					}
				}
				order.calculateTotals();
				log.info("order discount: "+order.getDiscount()+" orderTotal "+order.getTotal()+" service: "+order.getTotalService());
			}
			return;
		}
		
		// desconto percentual nos itens das categorias do desconto
		ProductCache productCache  =  Pdv.getInstance().getProductCache();
		
		for (Order order: ordersToPay) {
			
			for (OrderItem orderItem : order.getItems()) {
				List<ProductCategory> categoriesByProductId = productCache.getCategoriesByProductId(orderItem.getProductId());
				
				boolean isCategoryWithDiscount = false;
				for (ProductCategory productCategory : categoriesByProductId) {
					for (ProductCategory discountCategory : this.discount.getCategories()) {
						if (productCategory.getId() == discountCategory.getId()) {
							isCategoryWithDiscount = true;
							break;
						}								
					}						
				}
				
				if (isCategoryWithDiscount) {
					double totalDesconto = orderItem.getTotal() * discount.getPercent();
					// Each item's discount is cut to an int separately, while calculateDiscount
					// rounds only the summed total. The per-item sum can therefore fall below the
					// displayed totalDiscount.
					orderItem.setDiscount((int)totalDesconto);
					orderItem.setDiscountId(this.discount.getId());
					orderItem.calculateTotals();		
					order.setDiscountId(this.discount.getId());
				}
			}
			// Order totals are recomputed once all of its items have their discounts.
			order.calculateTotals();
			
			for (OrderItem orderItem : order.getItems()) {
				log.info("order item: "+orderItem.getDiscount()+" item: "+orderItem.getProductName()+" total: "+orderItem.getTotal()+" discountId: "+orderItem.getDiscountId());
			}
		}
		
	}
	

	public Order getOrderTransfOri() {
		return transfOrderSource;
	}

	public void setOrderTransfOri(Order orderTransfOri) {
		this.transfOrderSource = orderTransfOri;
	}

	public Order getOrderTransfDest() {
		return transfOrderDest;
	}

	public Order getOrderSplitPayment() {
		return orderSplitPayment;
	}

	public void setOrderTransfDest(Order orderTransfDest) {
		this.transfOrderDest = orderTransfDest;
	}

	class PaymentProportion {
		public OrderPayment payment;
		public double proportion;
	}

	public Order getSelectOrder() {
		return selectOrder;
	}

	public void setSelectOrder(Order selectOrder) {
		this.selectOrder = selectOrder;
	}

	/**
	 * The value is used only when the discount id is -1; totals refresh at once.
	 */
	public void setDiscount(Discount discount, int value, String obsDiscount) {
		log.info("setDiscount (value: "+value+" obs: "+obsDiscount+")");
		this.discount = discount;
		this.discountValue = value;
		this.obsDiscount = obsDiscount;
		calculateTotals();
	}

	/**
	 * Any promo code becomes a manual discount (id -1). The first calculateTotals runs with the
	 * previous discount still set, so a percentage code is applied to a totalToPay already reduced
	 * by that discount. The amount goes through a MathObject with RoundingMode.DOWN; a money code
	 * is used as is.
	 */
	public void setPromocode(LoyaltyPromocode p) {
		calculateTotals();
		this.discount = new Discount();
		this.discount.setId(-1);
		if (p.getPercentValue() > 0) {
			log.info("getPercentValue "+p.getPercentValue());
			MathObject math = new MathObject(totalToPay, RoundingMode.DOWN, 2);
			math = MathCalculate.multiply(math, p.getPercentValue());			
			log.info("desconto percent calculate: "+math.getIntValue());
			this.discountValue = math.getIntValue();
		} else {
			log.info("getMoneyValue "+p.getMoneyValue());
			this.discountValue = p.getMoneyValue();
		}
		
		calculateTotals();
	}

	/**
	 * Works on the controller's own instance found by id, which it returns; null when the order is
	 * not being paid. Without tax the service is recalculated with a rate of 0.
	 */
	public Order updateServiceTax(Order order, boolean withTax) {
		
		Order orderFinded = ordersToPay.stream().filter( u -> order.getId() == u.getId()).findFirst().orElse(null);	
		if (orderFinded == null)
			return null;
		if (withTax) {			
			orderFinded.calculateTotalService(serviceTaxValue);			
		} else {
			orderFinded.calculateTotalService(0);				
		}
		orderFinded.calculateTotals();
		calculateTotals();
		return orderFinded;
	}
	
	/**
	 * Only changes whether service is summed into totalServiceTaxtoPay; setServiceTaxEnabled is
	 * undone by the next enableServiceTax call.
	 */
	public void setServiceTaxEnabled(boolean b) {
		this.serviceTaxEnabled = b;
		calculateTotals();
	}

	public int getTotalServiceTaxToPay() {
		return totalServiceTaxtoPay;
	}
	

	/**
	 * Created on first use and reused afterwards.
	 */
	public OrderActionClient getOrderActionClient() {
		if (this.orderActionClient == null) {
			orderActionClient = ActionClientFactory.getOrderActions();
		}
		return orderActionClient;
	}

	public int getTotalDiscount() {
		return totalDiscount;
	}

	public void cancelOrders(String obs, ActionClientListener<Void> listener) {

		log.info("cancelOrders() obs: "+obs);
		// Re-lists the open orders instead of using the current selectOrders. Each order is marked
		// UNDONE with no cash desk before the cancel is sent.
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {

				try {
					selectOrders = getOrderActionClient().listOpen(selected);
					for (Order order: selectOrders) {
						order.setObservationCancel(obs);
						order.setPaymentStatus(OrderPaymentStatusEnum.UNDONE);
						order.setCashDeskId(null);
					}					
					getOrderActionClient().cancelOrders(selectOrders);
					listener.onSucessHandler("Cancelamento efetuado com sucesso!", null);
				} catch (CommunicationException | OperationException e1) {
					log.error(e1.getMessage(),e1);
					listener.onExceptionHandler(e1);
				}

			}
		});

	}

	/**
	 * Compares the cash total, with the method key "dinheiro" matched case-insensitively, with
	 * totalChange from the last calculateTotals. Example: cash 50 with change 20 is allowed; cash
	 * 10 with change 20 is not.
	 */
	public boolean isChangePermited() {
		// somente libera a tenda dinheiro
		
		int totalMoney=0;
		// Calcular qual eh o valor ate esse ponto foi pago
		for (OrderPayment orderPayment: payments) {
			if (orderPayment.getMethodKey().equalsIgnoreCase("dinheiro")) {
				totalMoney+=orderPayment.getValue();
			}
		}		
		// valor inserido menos valor a pagar é o troco, somente se o dinheiro foi mais que oq deve receber
		if (totalMoney> totalChange) {
			return true;
		}
		return false;
	}

	
	public void paySplitInit() throws AccountTransferException {
		log.info("paySplitInit()");
		
		enableServiceTax();
		
		// A split payment always starts from an order the user selected.
		if (this.selectOrder == null) {
			throw new AccountTransferException("Por favor, selecione um pedido para pagamento.");
		}
		log.info("paySplitInit() selectOrder: "+selectOrder);
		// The new order uses the TABLE source and the logged user, copies table and account links
		// from the selected order, and joins ordersToPay so totals and allocation include it.
		orderSplitPayment = Pdv.getInstance().getOrderController().createNewOrderInstance(OrderSourceEnum.TABLE, Pdv.getInstance().getLoginController().getLoggedUser().getId());
		
		orderSplitPayment.setTable(this.selectOrder.getTable());
		orderSplitPayment.setTableId(this.selectOrder.getTableId());
		
		orderSplitPayment.setAccount(this.selectOrder.getTable());
		orderSplitPayment.setAccountId(this.selectOrder.getAccountId());
		
		ordersToPay.add(orderSplitPayment);
	}
	
	/**
	 * Same whole-or-partial rule as transferItem, with selectOrder as source and orderSplitPayment
	 * as destination. paySplitInit must have run first.
	 */
	public void addPaymentSplitItem(OrderItem item, double newQuantity) throws AccountTransferException {

		log.info("addPaymentSplitItem() "+item+" quantity: "+newQuantity);
		
		
		/**
		 * Caso a quantidade seja a mesma, o item sai do pedido selecionado e
		 * vai inteiro para o pedido do pagamento dividido; caso contrario, uma
		 * copia com a nova quantidade vai para o pedido do pagamento dividido.
		 */
		
		
		if (item.getQuantity() == newQuantity) {
			// remove da lista de origem
			this.selectOrder.getItems().removeIf(i -> i.getId() == item.getId());
			// adiciona no destino
			item.setStatus(OrderItemStatusEnum.TRANSFER_IN.getValue());
			orderSplitPayment.addItem(item);
		} else {
			// copia os items para o orderSplitPayment e atualiza quantidade
			orderSplitPayment.addItem(copyItem(this.selectOrder, item, newQuantity));
			// atualiza a quantidade do item de origem
			item.setQuantity(item.getQuantity() - newQuantity);
		}

		
		System.out.println("this.serviceTaxValue "+this.serviceTaxValue);
			
		
		// On both orders, totals are computed, then service is recalculated with the current rate,
		// then totals are computed again. This is the service-then-totals sequence payAdd uses.
		// The controller totals are refreshed last.
		this.selectOrder.calculateTotals();
		this.orderSplitPayment.calculateTotals();

		this.selectOrder.calculateTotalService(this.serviceTaxValue);
		this.selectOrder.calculateTotals();
		System.out.println("selected total Service: "+this.selectOrder.getTotalService());
		
		this.orderSplitPayment.calculateTotalService(this.serviceTaxValue);
		this.orderSplitPayment.calculateTotals();
		System.out.println("split total Service: "+this.orderSplitPayment.getTotalService());
		
		calculateTotals();

	}

	
	public void paySplitConfirm(String cpfCnpj, ActionClientListener<Boolean> listener) {
		log.info("paySplitConfirm()");		
		
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
				
					// The same allocation as payConfirm, but the server receives the selected
					// order and the split order together. Only the split order gets the document
					// number, and no promotional message is added. State is cleared only after the
					// server call succeeds.
					int totalChange = preparePayments();
					orderSplitPayment.setNfceCpfCnpj(cpfCnpj);
					
					OrderSplitPayment split = new OrderSplitPayment(selectOrder, orderSplitPayment);
					getOrderActionClient().finishSplitOrder(split);
					
					AccountOrderNfce group = new AccountOrderNfce();
					group.setOrders(ordersToPay);
					group.setPayments(payments);			
					group.setTotalChange(totalChange);
					group.setTotalService(totalServiceTaxtoPay);
					group.setTotalDiscount(totalDiscount);
					group.setCpfCnpj(cpfCnpj);					
					group.setTefMessage(getTefMessage(payments));	
					
					if(totalPayment>0) {
						createInvoiceGroup(group);
					}

					// limpa todos os itens
					ordersToPay = new ArrayList<Order>();
					orderSplitPayment = null;
					clearPayments();
					clearDiscounts();
					listener.onSucessHandler("", null);
					
				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionHandler(e);
				}

			}
		});

	}

	

	/**
	 * The copied product carries only id, name, price and SKU. The new item and each sub-item get
	 * fresh UUIDs from the source order's store and source ids and are marked TRANSFER_IN.
	 * Sub-items keep their own quantities: copying 2 of an item whose sub-item has quantity 1
	 * still gives that sub-item quantity 1.
	 */
	private OrderItem copyItem(Order source, OrderItem item, double newQuantity) {

		Product p = new Product();
		p.setId(item.getProduct().getId());
		p.setName(item.getProduct().getName());
		p.setPrice(item.getProduct().getPrice());
		p.setSku(item.getProduct().getSku());

		OrderItem newItem = new OrderItem(p, newQuantity, source.getSourceId());
		newItem.setUuid(OrderUUID.generateItemUuid(source.getStoreId(), source.getSourceId()));
		newItem.setStatus(OrderItemStatusEnum.TRANSFER_IN.getValue());

		for (OrderItem subItem : item.getSubItems()) {
			Product pSub = new Product();
			pSub.setId(subItem.getProduct().getId());
			pSub.setName(subItem.getProduct().getName());
			pSub.setPrice(subItem.getProduct().getPrice());
			pSub.setSku(subItem.getProduct().getSku());

			OrderItem newSubItem = new OrderItem(pSub, subItem.getQuantity(), source.getSourceId());
			newSubItem.setType(subItem.getType());
			newSubItem.setUuid(OrderUUID.generateItemUuid(source.getStoreId(), source.getSourceId()));

			newItem.addSubItem(newSubItem);
		}
		return newItem;
	}

}
