/*
 * Tracks this terminal's cash desk (the till session) from opening to closing. It loads the open
 * desk by terminal UUID, opens a new desk, records manual deposits and withdrawals, and builds the
 * sales summary before closing. The cashDesk field holds the current desk and is read and replaced
 * from background threads. loadSalesEntries also fills cashOrders and totalService, which
 * closeCash and getCashDeskOrderResumeByPayment read later, so it has to run before them. Open,
 * close, user-entry and force-close work runs on a new single-thread executor per call and reports
 * through an ActionClientListener; persistence goes through a lazily created CashDeskActionClient.
 */
package com.selnolia.core.cashdesk;

import com.selnolia.application.Pdv;
import com.selnolia.core.deliveryman.DeliveryManTotalDeliveries;
import com.selnolia.core.exception.CashDeskClosedException;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.MessageException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.exception.WorkShiftClosedException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderFilters;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.orderscheduled.OrderPaymentAdvance;
import com.selnolia.core.payment.PaymentCache;
import com.selnolia.core.payment.PaymentMethod;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.store.Store;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.user.AccessController;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.core.withdrawal.Withdrawal;
import com.selnolia.core.workshift.WorkShift;
import com.selnolia.core.workshift.WorkShiftUUID;
import com.selnolia.integrations.tef.sitef.TEFController;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.server.cashdesk.CashDeskActionClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class CashDeskController {

	private Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * Current desk for this terminal. It is null until load or openCash sets it, and again after a
	 * successful close or unload.
	 */
	private CashDesk cashDesk;
	/**
	 * Only createEntryTotalService writes this entry, using the current desk's id.
	 */
	private CashDeskEntry entryTotalServices;
	/**
	 * Reset to zero and summed again from every listed order on each loadSalesEntries call; the
	 * private closeCash copies it onto the desk it closes.
	 */
	private int totalService; // total em taxa de serviço das vendas

	private CashDeskActionClient cashDeskActions;

	/**
	 * Orders gathered by the last loadSalesEntries call, including the online-paid ones when those
	 * are added; getCashDeskOrderResumeByPayment iterates this list, so a sales load must come
	 * first.
	 */
	private List<Order> cashOrders;

	private String terminalId;

	public CashDeskController() {
	}

	/**
	 * Reads this terminal's UUID and asks the cash desk action client for the open desk of that
	 * terminal. The returned desk replaces cashDesk.
	 */
	public void load()
			throws CommunicationException, OperationException {
		log.info("load");
		terminalId = Pdv.getInstance().getPropertiesController().getUUID();
		log.info("terminalId: " + terminalId);
		cashDesk = getCashDeskActions().loadOpen(terminalId);
		log.info("cashDesk: " + cashDesk);
	}

	public CashDesk getCashDesk() {
		// The desk is reloaded on every call. A communication or operation failure is only logged,
		// and the desk held before the call is returned.
		try{
			load();
		}catch(CommunicationException | OperationException e){
			log.error(e);
		}
		if (cashDesk != null) {
			cashDesk.calculateEntriesUser();
		}
		return cashDesk;
	}

	public void setEntity(final CashDesk entity) {
		this.cashDesk = entity;
	}

	/**
	 * Verifica se o caixa atual está aberto
	 */
	public boolean isOpen() {
		// A desk counts as open only when one is loaded and it has no closing timestamp.
		if (cashDesk != null && cashDesk.getClosedAt() == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Recupera a lista de entradas relativas ao caixa atual
	 */
	public List<CashDeskEntry> getEntries() {
		// Needs a loaded desk; with cashDesk null this call throws a NullPointerException.
		return cashDesk.getEntries();
	}

	public void setEntries(final List<CashDeskEntry> entries) {
		this.cashDesk.setEntries(entries);
	}

	/**
	 * Abre um novo caixa
	 * 
	 * @param startBalance
	 *            saldo em caixa no momento da abertura
	 */
	public void openCash(final int startBalance, final ActionClientListener<Void> listener) {

		// Runs on its own executor, so the method returns before the desk exists and the listener
		// carries the outcome. Any exception, including the missing-shift case below, goes to
		// onExceptionHandler.
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// atualizar entidade
				try {
					final Store aStore = Pdv.getInstance().getSettingsController().getStore();
					final AccessController loginController = Pdv.getInstance().getLoginController();
					final WorkShift workShift = Pdv.getInstance().getWorkShiftController().getWorkShift();
					// A desk can only be opened inside an open work shift, because its UUID and
					// workShiftId come from that shift.
					if (workShift == null) {
						throw new WorkShiftClosedException("Para abrir o caixa o TURNO deve estar aberto.");
					}
					CashDesk entity = new CashDesk();
					entity.setStartBalance(startBalance);
					entity.setUserId(loginController.getLoggedUser().getId());
					entity.setUser(Pdv.getInstance().getUserCache().getUserById(entity.getUserId()));
					entity.setOpenedAt(new Date());
					// The desk UUID is derived from the shift id, the store id and the store's
					// merchant id.
					entity.setUuid(
							WorkShiftUUID.gerenateCashDesk(workShift.getId(), aStore.getId(), aStore.getMerchantId()));
					entity.setWorkShiftId(workShift.getId());
					entity.setTerminalId(Pdv.getInstance().getPropertiesController().getUUID());

					// The server's saved copy replaces the local entity and becomes the current
					// desk.
					cashDesk = getCashDeskActions().save(entity);

					// Success is reported before the optional opening receipt is printed. A print
					// failure afterwards reaches the same listener through onExceptionHandler,
					// while the desk stays open.
					listener.onSucessHandler("Novo caixa aberto com sucesso.", null);
					if (Pdv.getInstance().getSettingsController().isCashdeskPrintOnOpen()) {
						try {
							String textToPrint = PrintingController.getInstance().preparePrintOpenCash(cashDesk);
							PrintingController.getInstance().print(textToPrint);
						} catch (Exception e) {
							e.printStackTrace();
							listener.onExceptionHandler(e);
						}
					}
				} catch (Exception e) {
					listener.onExceptionHandler(e);
				}
			}
		});

	}

	public void closeCash(final List<CashDeskEntry> entriesUserSalesValues, ActionClientListener<Void> listener) {
		// Always closes the controller's current desk; callers pass the sales entries, normally
		// the list built by loadSalesEntries.
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				closeCash(cashDesk, entriesUserSalesValues, listener);
			}
		});
	}

	/**
	 * Fecha o caixa atual
	 */
	private void closeCash(CashDesk cashDesk, List<CashDeskEntry> entriesUserSalesValues,
			ActionClientListener<Void> listener) {
		// Steps run in order: append the sales entries, optionally add the opening-float
		// withdrawal, total everything, stamp the close, render and store the summary, save,
		// print, then confirm pending TEF transactions. calculateTotals must come after all
		// entries are added, or the saved totals miss them.
		log.info(">>>>> closeCash <<<<<<");
		try {

			// Preenche a lista de entradas
			cashDesk.getEntries().addAll(entriesUserSalesValues);

			// Considerar the cashdeskFundoCaixa
			Boolean cashdeskFundoCaixa = Pdv.getInstance().getSettingsController().isCashdeskFundoCaixa();
			log.info("cashdeskFundoCaixa? " + cashdeskFundoCaixa);
			// With the float setting on and a positive start balance, the opening float is
			// recorded as a debit withdrawal of the same value, so the closing report shows it
			// leaving the drawer.
			if (Pdv.getInstance().getSettingsController().isCashdeskFundoCaixa() && cashDesk.getStartBalance() > 0) {
				log.info("vai criar sangria de fundo de caixa....");
				cashDesk.getEntries().add(createEntryFundoCaixa(cashDesk, cashDesk.getStartBalance()));
			}

			// Totalizar entradas
			cashDesk.calculateTotals();

			// Totalizar os servicos
			cashDesk.setTotalService(totalService);

			// atualizar endidade
			cashDesk.setClosedAt(new Date());
			cashDesk.setSyncAt(null);
			String textToPrint = PrintingController.getInstance().preparePrint(cashDesk);
			// gravar resumo
			String textToPersist = textToPrint;
			// Only the stored copy is shortened. Text over 2048 characters is cut to 2040 and
			// "..." is appended, giving 2043 characters, while the printer still receives the full
			// text.
			if (textToPersist.length() > 2048) {
				textToPersist = textToPersist.substring(0, 2040);
				textToPersist += "...";
			}
			cashDesk.setTextPrinted(textToPersist);

			// fechar caixa no cloud ou servidor
			this.cashDesk = getCashDeskActions().save(cashDesk);
			// After the save the controller drops its desk, so isOpen returns false until another
			// load or open.
			this.cashDesk = null;

			// imprimir
			try {
				// A printing error is reported to the listener, but the close has already been
				// saved and the flow continues to the TEF check and the success message.
				PrintingController.getInstance().print(textToPrint);
			} catch (Exception e) {
				e.printStackTrace();
				listener.onExceptionHandler(e);
			}

			TEFController.getInstance().verifyAndConfirmPendingTransactions();

			listener.onSucessHandler("Caixa fechado com sucesso.", null);
		} catch (Exception e) {
			listener.onExceptionHandler(e);
		}

	}

	/**
	 * Recupera o resumo das vendas para o caixa aberto
	 */
	public List<CashDeskEntry> loadSalesEntries()
			throws CommunicationException, OperationException {
		// Summarises the controller's current desk, which must be loaded.
		return loadSalesEntries(this.cashDesk);
	}

	/**
	 * Recupera o resumo das vendas para o caixa especificado
	 */
	private List<CashDeskEntry> loadSalesEntries(CashDesk cashDesk)
			throws CommunicationException, OperationException {
		// Builds one CREDIT entry per payment group from the desk's orders and advance payments.
		// The cash entry is then adjusted to the expected drawer amount. Along the way it sets
		// totalSales, totalMoneySales and the optional delivery-man and order-source totals on the
		// desk, and refreshes cashOrders and totalService.
		log.info("getSalesEntries() cashDesk.getId() " + cashDesk.getId());

		// Recuperar vendas para esse caixa
		OrderFilters filters = new OrderFilters();
		// First query: completed orders of this desk and shift whose payment is done and that were
		// not paid online.
		filters.setCashDeskId(cashDesk.getId());
		filters.setWorkShiftId(cashDesk.getWorkShiftId());
		filters.setPaymentStatus(OrderPaymentStatusEnum.DONE);
		filters.setOrderComplete(true);
		filters.setPaidOnline(OrderPaymentStatusEnum.UNDONE);

		Map<Integer, DeliveryManTotalDeliveries> mapDeliveryManDeliveries = new HashMap<>();
		Map<String, CashDeskEntry> entriesSales = new HashMap<>();
		List<CashDeskEntry> entries = new ArrayList<>();

		cashOrders = ActionClientFactory.getOrderActions().list(filters);
		// Somente no servidor e quando configurado: incluir as vendas pagas online
		// desde o último fechamento de caixa do terminal
		log.info("loadSalesEntries: isConfigCashDeskWithOnliPayments "
				+ Pdv.getInstance().getSettingsController().isConfigCashDeskWithOnliPayments());
		// Online-paid orders are added only when the setting is on and this instance runs as the
		// server. They are matched by time window and shift, not by desk id.
		if (Pdv.getInstance().getSettingsController().isConfigCashDeskWithOnliPayments()){
			if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER) {
				Date iniDate = ActionClientFactory.getCashDeskActions()
						.loadLastClosedCashDate(cashDesk.getTerminalId(), cashDesk.getWorkShiftId());
				log.info("lastClosedCashDate: "+iniDate);
				// With no earlier close for this terminal and shift, the window starts five
				// minutes before this desk opened; a desk opened at 10:00 gives 09:55.
				if (iniDate == null) {
					// buscar a hora de abertura do caixa atual e diminuir em 5 minutos para trás
					Calendar cal = Calendar.getInstance();
					cal.setTime(cashDesk.getOpenedAt());
					cal.add(Calendar.MINUTE, -5);
					iniDate = cal.getTime();
				}
				filters = new OrderFilters();
				filters.setInitDate(iniDate);
				Calendar cal = Calendar.getInstance();
				// The window ends five minutes after the current time, so orders stamped slightly
				// ahead of this clock are still included.
				cal.add(Calendar.MINUTE, 5); // vamos pegar até vendas que estão "no futuro", 5 minutos a frente
				filters.setEndDate(cal.getTime());
				filters.setWorkShiftId(cashDesk.getWorkShiftId());
				List<OrderStatusEnum> validStatus = new ArrayList<>();
				validStatus.add(OrderStatusEnum.IN_PRODUCTION);
				validStatus.add(OrderStatusEnum.READY);
				validStatus.add(OrderStatusEnum.IN_DELIVERY);
				validStatus.add(OrderStatusEnum.DELIVERED);
				filters.setStatus(validStatus);
				filters.setPaymentStatus(OrderPaymentStatusEnum.DONE);
				filters.setOrderComplete(true);
				filters.setPaidOnline(OrderPaymentStatusEnum.DONE);
				List<Order> cashOrdersOnline = ActionClientFactory.getOrderActions().list(filters);
				// Online orders join cashOrders, so they also count toward change, service, sales
				// and the later per-payment resume.
				cashOrders.addAll(cashOrdersOnline);
			}
		}
		
		log.info("cashOrders " + cashOrders);

		// Running totals in the same integer units as the order values. Only totalService lives in
		// a field; the others are local to this call.
		int totalChange = 0;
		int totalSales = 0;
		OrderSourceTotals orderSourceTotals = new OrderSourceTotals();
		totalService = 0;

		// Iterar pelos pedidos
		for (Order order : cashOrders) {
			log.info("-------- ");
			log.info(" order: " + order.getId() + " total: " + order.getTotal() + " change: " + order.getTotalChange()
					+ " ids: " + order.getIds() + " createdAt: " + order.getCreatedDate());

			totalChange += order.getTotalChange();
			totalService += order.getTotalService();
			totalSales += order.getTotal();

			// Iterar nos pagamentos
			List<OrderPayment> payments = order.getPayments();
			for (OrderPayment payment : payments) {
				log.info("      payment: " + payment.getValue() + " method: " + payment.getMethodKey()
						+ " isAdvancePayment " + payment.isAdvancePayment());
				// Advance-flagged payments are not grouped here. Advances enter the entries
				// through the listPaymentAdvance loop further down.
				if (!payment.isAdvancePayment()) {
					createSaleEntry(cashDesk, entriesSales, payment, OperationType.SALE,
							order.getPaidOnline() == OrderPaymentStatusEnum.DONE);
				}
			}

			// entregador
			if (order.getDeliveryManId() != null) {
				if (order.getDeliveryMan() == null) {
					log.error("NAO ACHOU O entregador na hora de totalizar as entregas para o relatorio "
							+ order.getDeliveryManId());
				}
				// One accumulator per delivery-man id. A new one is built from the order's
				// deliveryMan object, which can be null, as the log line above records.
				DeliveryManTotalDeliveries deliveryManTotalDeliveries = mapDeliveryManDeliveries
						.containsKey(order.getDeliveryManId()) ? mapDeliveryManDeliveries.get(order.getDeliveryManId())
								: new DeliveryManTotalDeliveries(order.getDeliveryMan());
				deliveryManTotalDeliveries.countOrder(order.getDeliveryFee());
				mapDeliveryManDeliveries.put(order.getDeliveryManId(), deliveryManTotalDeliveries);
			}
			// totaliza por origem do pedido
			orderSourceTotals.sumOrder(order.getSourceId(), order.getTotal());
		}

		if (Pdv.getInstance().getSettingsController().isCashdeskPrintDeliveryManAndResumeOrders()) {
			// prepare response data lists
			ArrayList<DeliveryManTotalDeliveries> deliveryMen = new ArrayList<>(mapDeliveryManDeliveries.values());
			// Sorted by delivery-man name; accumulators with no delivery man or a null name sort
			// first.
			deliveryMen.sort(Comparator.comparing(
					(DeliveryManTotalDeliveries p) -> p.getDeliveryMan() == null ? null : p.getDeliveryMan().getName(),
					Comparator.nullsFirst(Comparator.naturalOrder())));
			cashDesk.setDeliveryManDeliveries(deliveryMen);

			cashDesk.setOrderSourceTotals(orderSourceTotals.getTotals());
		}

		System.out.println("entriesSales " + entriesSales);

		// ler os pagamentos adiantados desse caixa.
		// pode ocorrer erro se não encontrar aparelho online
		try {
			// Each advance is turned into a plain cash-desk payment, added to totalSales and
			// grouped with the ordinary payments. If the listing fails, the error is logged and
			// the summary goes on without advances.
			List<OrderPaymentAdvance> paymentsAdvance = ActionClientFactory.getOrderActions()
					.listPaymentAdvance(cashDesk.getId());
			log.info("payments advance: " + paymentsAdvance);
			for (OrderPaymentAdvance orderPaymentAdvance : paymentsAdvance) {
				OrderPayment payment = new OrderPayment();
				payment.setMethodId(orderPaymentAdvance.getMethodId());
				payment.setMethodKey(orderPaymentAdvance.getMethodKey());
				payment.setValue(orderPaymentAdvance.getValue());
				totalSales += orderPaymentAdvance.getValue();
				createSaleEntry(cashDesk, entriesSales, payment, OperationType.SALE, false);
			}
		} catch (Exception e) {
			log.error("Erro ao recuperar lista de pagamentos adiantados desse caixa", e);
		}
		cashDesk.setTotalSales(totalSales);

		// Considerar com o mimimo dinheiro <dinehrio , 0>
		if (entriesSales.get("dinheiro") == null) {
			entriesSales.put("dinheiro", createMoneyDefaultEntry(cashDesk));
		}

		// loop for da lista de entradas de users
		List<CashDeskEntry> userEntries = getUserEntries(cashDesk);

		int totalUserDebit = 0;
		// Deposits start from the opening balance, so the float counts as money put into the
		// drawer. Only DEBIT and CREDIT entries are summed.
		int totalUserCredit = cashDesk.getStartBalance();
		for (CashDeskEntry userEntry : userEntries) {
			log.info("entry: " + userEntry.getValue() + " tpe: " + userEntry.getType());
			if (userEntry.getType() == EntryType.DEBIT)
				totalUserDebit += userEntry.getValue();
			else if (userEntry.getType() == EntryType.CREDIT)
				totalUserCredit += userEntry.getValue();
		}

		CashDeskEntry cashEntryMoney = entriesSales.get("dinheiro");
		if (cashEntryMoney != null)
			cashEntryMoney.setDescription("Dinheiro na gaveta");

		if (cashEntryMoney != null)
			log.info("totalCash " + cashEntryMoney.getValue());
		log.info("totalUserCredit " + totalUserCredit);
		log.info("totalUserDebit " + totalUserDebit);
		log.info("totalChange "+totalChange);

		// Se tiver configurado o fundo de caixa
		// considerar o fundo do caixa como débido
		if (Pdv.getInstance().getSettingsController().isCashdeskFundoCaixa()) {
			totalUserDebit += cashDesk.getStartBalance();
		}

		// calcula o dinheiro na gaveta
		cashEntryMoney = entriesSales.get("dinheiro");
		if (cashEntryMoney != null) {
			// subtrair troco
			cashEntryMoney.setValueSystem(Math.subtractExact(cashEntryMoney.getValueSystem(), totalChange));
			cashEntryMoney.setValue(Math.subtractExact(cashEntryMoney.getValue(), totalChange));
			// informar no carimbo o total em vendas em dinheiro
			cashDesk.setTotalMoneySales(cashEntryMoney.getValueSystem());
			// subtrair sangrias
			cashEntryMoney.setValueSystem(Math.subtractExact(cashEntryMoney.getValueSystem(), totalUserDebit));
			cashEntryMoney.setValue(Math.subtractExact(cashEntryMoney.getValue(), totalUserDebit));
			// adicionar suprimentos
			cashEntryMoney.setValueSystem(Math.addExact(cashEntryMoney.getValueSystem(), totalUserCredit));
			cashEntryMoney.setValue(Math.addExact(cashEntryMoney.getValue(), totalUserCredit));
			// atualizar entrada de dinheiro na lista
			entriesSales.put("dinheiro", cashEntryMoney);
		}

		// Transformar em lista e Considerar a descricao do metodo de pagamento
		PaymentCache paymentCache = Pdv.getInstance().getPaymentCache();
		// Each entry gets the name of its registered payment method. Unknown keys are named "Não
		// cadastrado (key)." or "Online", while the cash entry keeps its drawer description. The
		// list order follows HashMap iteration, so it is not fixed.
		for (CashDeskEntry entry : entriesSales.values()) {
			log.info("entry: " + entry.getPaymentKey() 
					+ " tef: " + entry.isTef() 
					+ " total: " + entry.getValue()
					);
			PaymentMethod method = paymentCache.getMethodByKey(entry.getPaymentKey());
			if (method == null) { // Quer dizer que não está cadastrado.
				method = new PaymentMethod();
				method.setName("Não cadastrado (" + entry.getPaymentKey() + ").");
				if (entry.getPaymentKey().equalsIgnoreCase("online")) {
					method.setName("Online");
				}
			}
			if(!entry.getPaymentKey().equals("dinheiro"))
				entry.setDescription(method.getName());
			entries.add(entry);
		}

		System.out.println("entries " + entries);
		return entries;

	}

	/**
	 * Builds a cash CREDIT entry of type SERVICE_TAX with method id -1 for the given amount and
	 * keeps it in entryTotalServices. It needs a loaded current desk.
	 */
	private void createEntryTotalService(int totalService) {
		entryTotalServices = new CashDeskEntry();

		entryTotalServices.setPaymentKey("dinheiro");
		entryTotalServices.setPaymentMethodId(-1);
		entryTotalServices.setCreatedAt(new Date());
		entryTotalServices.setCashDeskId(cashDesk.getId());
		entryTotalServices.setOperationType(OperationType.SERVICE_TAX);
		entryTotalServices.setType(EntryType.CREDIT);

		entryTotalServices.setValue(totalService);
		entryTotalServices.setValueSystem(totalService);
	}

	/**
	 * Zero-valued cash SALE credit with payment method id 0, used when no cash payment was
	 * grouped.
	 */
	private CashDeskEntry createMoneyDefaultEntry(CashDesk cashDesk) {
		CashDeskEntry entryMoney;
		entryMoney = new CashDeskEntry();

		entryMoney.setPaymentKey("dinheiro");
		entryMoney.setPaymentMethodId(0);
		entryMoney.setCreatedAt(new Date());
		entryMoney.setCashDeskId(cashDesk.getId());
		entryMoney.setOperationType(OperationType.SALE);
		entryMoney.setType(EntryType.CREDIT);

		entryMoney.setValue(0);
		entryMoney.setValueSystem(0);
		return entryMoney;
	}

	/**
	 * Adds a payment's value to its group entry, creating the entry on first sight. The operation
	 * type, online flag, TEF and PIX flags of a group come from its first payment.
	 */
	private void createSaleEntry(CashDesk cashDesk, Map<String, CashDeskEntry> entriesSales, OrderPayment payment,
			OperationType type, boolean isOnline) {

		// Inicializar o objeto que vai representar a entrada
		// (pagamentos que não são em dinheiro são agrupados por método e TEF)
		String paymentMethodkey = payment.getMethodKey();
		// Cash payments share one group. Other methods are split by TEF flag, so a key such as
		// "credito" yields separate groups "credito:true" and "credito:false".
		if (!paymentMethodkey.equals("dinheiro")) {
			paymentMethodkey = payment.getMethodKey() + ":" + payment.isTef();
		}
		CashDeskEntry entry = entriesSales.get(paymentMethodkey);

		if (entry == null) {
			entry = new CashDeskEntry();

			entry.setPaymentKey(payment.getMethodKey());
			entry.setPaymentMethodId(payment.getMethodId());
			entry.setCreatedAt(new Date());
			entry.setCashDeskId(cashDesk.getId());
			entry.setOperationType(type);
			entry.setType(EntryType.CREDIT);

			entry.setTef(payment.isTef());
			entry.setPixPdv(payment.isPixPdv());
			
			entry.setOnline(isOnline);

			entriesSales.put(paymentMethodkey, entry);
		}

		// Both the counted value and the system value grow by the payment value; exact addition
		// throws on int overflow.
		entry.setValue(Math.addExact(entry.getValue(), payment.getValue()));
		entry.setValueSystem(Math.addExact(entry.getValueSystem(), payment.getValue()));
	}

	/**
	 * Limpa todos os dados de caixa
	 */
	public void unload() {
		// Only forgets the desk locally; nothing is sent to the server.
		cashDesk = null;
	}

	public boolean isLoaded() {
		if (cashDesk != null)
			return true;
		else
			return false;
	}

	/**
	 * Recupera a partir dos pedidos (order) o somatório do caixa por tipo de
	 * pagamento
	 * 
	 * @param methodKey
	 * @return
	 */
	public List<CashDeskOrderResume> getCashDeskOrderResumeByPayment(String methodKey) {
		// Lists every payment in cashOrders whose method key matches case-insensitively, as
		// formatted "+ amount" lines of type 0. For cash, the query also adds the opening balance
		// and the user entries; withdrawals are typed 1 with a minus sign, the rest typed 2 with a
		// plus sign.
		List<CashDeskOrderResume> items = new ArrayList<CashDeskOrderResume>();
		for (Order order : cashOrders) {
			for (OrderPayment orderPayment : order.getPayments()) {
				if (orderPayment.getMethodKey().equalsIgnoreCase(methodKey)) {
					CashDeskOrderResume resume = new CashDeskOrderResume();
					resume.setCreatedAt(order.getCreatedDate());
					resume.setWorkShiftCount(order.getWorkShiftCount());
					resume.setOrderTotal(order.getTotal());
					resume.setDescription(orderPayment.getMethodName());
					if (methodKey.equalsIgnoreCase("dinheiro")) {
						// A cash line shows the payment value minus the whole order's change, for
						// example a payment of 50 on an order with 8 change shows 42.
						resume.setValue(
								"+ " + DoubleUtil.toCurrency(orderPayment.getValue() - order.getTotalChange()));
					} else {
						resume.setValue("+ " + DoubleUtil.toCurrency(orderPayment.getValue()));
					}
					resume.setType(0);
					items.add(resume);
				}
			}
		}

		if (methodKey.equalsIgnoreCase("dinheiro")) {
			try {
				// find users entries for CASH
				CashDeskOrderResume resume = new CashDeskOrderResume();
				resume.setCreatedAt(cashDesk.getOpenedAt());
				resume.setDescription("Abertura");
				resume.setType(2);
				resume.setValue("+ " + DoubleUtil.toCurrency(cashDesk.getStartBalance()));
				items.add(resume);

				// consolidar entries
				List<CashDeskEntry> listUserEntries = getCashDeskActions().listUserEntries(cashDesk.getId());
				for (CashDeskEntry cashDeskEntry : listUserEntries) {

					resume = new CashDeskOrderResume();
					resume.setCreatedAt(cashDeskEntry.getCreatedAt());
					resume.setDescription(cashDeskEntry.getDescription());
					String signal = "+";
					int type = 2;
					if (cashDeskEntry.getOperationType().equals(OperationType.WITHDRAWAL)) {
						signal = "-";
						type = 1;
					}
					resume.setType(type);
					resume.setValue(signal + " " + DoubleUtil.toCurrency(cashDeskEntry.getValue()));
					items.add(resume);
				}
				return items;

			} catch (Exception e) {
				e.printStackTrace();
				return items;
			}
		}
		return items;
	}

	public List<CashDeskEntry> getUserEntries()
			throws CommunicationException, OperationException {
		return getUserEntries(this.cashDesk);
	}

	/**
	 * Manual entries of the given desk, each tagged with that desk's user.
	 */
	private List<CashDeskEntry> getUserEntries(CashDesk cashDesk)
			throws CommunicationException, OperationException {
		log.info("getUserEntries");
		List<CashDeskEntry> listUserEntries = getCashDeskActions().listUserEntries(cashDesk.getId());
		for (CashDeskEntry cashDeskEntry : listUserEntries) {
			cashDeskEntry.setUser(cashDesk.getUser());
		}
		log.info("listUserEntries:  "+listUserEntries);
		return listUserEntries;
	}

	public int getTotalServiceTax() {
		return totalService;
	}

	private void validate(CashDeskEntry entry) throws MessageException {
		// Zero and negative values are rejected with a message meant for the user.
		if (entry.getValue() <= 0) {
			throw new MessageException("O valor informado deve ser maior do que R$0,00");
		}
	}

	/**
	 * Cria uma nova entrada de usuario (manual)
	 * 
	 * @param type
	 * @param value
	 * @param observation
	 * @param withdrawal
	 * @param listener
	 */
	public void createUserEntry(EntryType type, int value, String observation, Withdrawal withdrawal,
			ActionClientListener<Void> listener) {
		// Order of steps: reject when no desk is open, build the entry, validate it, add it and
		// retotal, save, roll back on failure, print the slip, report success. Validation and
		// closed-desk errors go to onExceptionToUser; save errors go to onExceptionHandler.
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (!isOpen()) {
					Exception e = new CashDeskClosedException(
							"Por favor faça a abertura do caixa antes de fazer qualquer lançamento");
					listener.onExceptionToUser(e.getMessage(), e);
					return;
				}

				CashDeskEntry entry = new CashDeskEntry();
				entry.setCreatedAt(new Date());
				entry.setType(type);
				entry.setValue(value);
				entry.setCashDeskId(cashDesk.getId());
				// CREDIT becomes a deposit and anything else a withdrawal. A withdrawal takes its
				// description from the Withdrawal argument, which must then be non-null.
				entry.setOperationType(type == EntryType.CREDIT ? OperationType.DEPOSIT : OperationType.WITHDRAWAL);
				entry.setDescription(type == EntryType.CREDIT ? "Depósito" : withdrawal.getDescription());
				entry.setPaymentKey("dinheiro");
				entry.setPaymentMethodId(1);
				entry.setObservation(observation);

				try {
					validate(entry);
				} catch (MessageException e1) {
					log.error(e1.getCause());
					listener.onExceptionToUser(e1.getMessage(), e1);
					return;
				}

				// Totals are recalculated before saving so the stored desk includes the new entry.
				// On save failure the entry is taken back out of the local list.
				cashDesk.getEntries().add(entry);
				cashDesk.calculateTotals();

				try {
					// atualizar o caixa no servidor
					cashDesk = getCashDeskActions().save(cashDesk);
				} catch (CommunicationException | OperationException e1) {
					log.error(e1.getMessage(), e1);
					cashDesk.getEntries().remove(entry);
					cashDesk.calculateTotals();
					listener.onExceptionHandler(e1);
					return;
				}

				String textResult = "Suprimento de caixa salvo com sucesso.";
				if (entry.getOperationType().equals(OperationType.WITHDRAWAL)) {
					textResult = "Retirada de caixa salva com sucesso.";
				}
				// The operation type above is always DEPOSIT or WITHDRAWAL, so every saved entry
				// prints a slip. A print error is reported to the listener, and success is still
				// reported after it.
				if (entry.getOperationType().equals(OperationType.WITHDRAWAL)
						|| entry.getOperationType().equals(OperationType.DEPOSIT)) {
					try {
						PrintingController.getInstance().printWithdrawal(entry);
					} catch (PrinterException | CommunicationException | OperationException e) {
						log.error(e.getMessage(), e);
						listener.onExceptionHandler(e);
					}
				}
				listener.onSucessHandler(textResult, null);
			}
		});
	}

	/**
	 * Closes every desk of the current work shift that has no closing time. For each one it builds
	 * the sales entries and runs the private closeCash in turn on this single background thread,
	 * so the listener receives one outcome per desk.
	 */
	public void forceCloseOpenCashDesk(ActionClientListener<Void> listener) {
		log.info("forceCloseOpenCashDesk");
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					WorkShift workShift = Pdv.getInstance().getWorkShiftController().getWorkShift();
					if (workShift == null) {
						listener.onSucess("Sem turno aberto para forçar o fechamento dos caixas", null);
						return;
					}
					List<CashDesk> list = getCashDeskActions().listCashDeskByWorkShift(workShift.getId());
					boolean allCashClosed = true;
					for (CashDesk cashDesk : list) {
						log.info("cashDesk OPEN: " + cashDesk);
						if (cashDesk.getClosedAt() == null) {
							allCashClosed = false;

							log.info("vai fechar.......");
							List<CashDeskEntry> loadSalesEntries = loadSalesEntries(cashDesk);

							closeCash(cashDesk, loadSalesEntries, listener);
						}
					}
					// The "already closed" message is sent only when the shift has no open desk at
					// all.
					if (allCashClosed) {
						listener.onSucess("Todos os caixas já estavam fechados", null);
					}
				} catch (Exception e) {
					listener.onExceptionHandler(e);
				}
			}
		});
	}

	/**
	 * Cash DEBIT withdrawal for the opening float, with payment method id 1, like manual entries.
	 */
	private CashDeskEntry createEntryFundoCaixa(CashDesk cashDesk, int value) {
		CashDeskEntry entry = new CashDeskEntry();
		entry.setCreatedAt(new Date());
		entry.setType(EntryType.DEBIT);
		entry.setValue(value);
		entry.setCashDeskId(cashDesk.getId());
		entry.setOperationType(OperationType.WITHDRAWAL);
		entry.setDescription("Fundo de caixa");
		entry.setPaymentKey("dinheiro");
		entry.setPaymentMethodId(1);
		entry.setObservation("Fundo de caixa");
		return entry;
	}

	/**
	 * Salva um pagamento de adiantamento dessa conta
	 * 
	 * @param payment
	 * @return
	 * @throws CommunicationException
	 * @throws OperationException
	 * @throws CashDeskClosedException
	 */
	public Boolean saveOrderPaymentAdvance(OrderPaymentAdvance payment)
			throws CommunicationException, OperationException, CashDeskClosedException {
		// Ties the advance to the current desk id, the same id that loadSalesEntries uses to list
		// advances back into the summary.
		if (!isOpen()) {
			throw new CashDeskClosedException(
					"Por favor faça a abertura do caixa antes de fazer qualquer lançamento");
		}
		payment.setCashDeskId(cashDesk.getId());
		return ActionClientFactory.getOrderActions().createPaymentAdvance(payment);
	}
	
	public CashDeskActionClient getCashDeskActions() {
		// Created on first use and reused by every later call.
		if(cashDeskActions == null){
			cashDeskActions = ActionClientFactory.getCashDeskActions();
		}
		return cashDeskActions;
	}
}
