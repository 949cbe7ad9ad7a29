/*
 * Turns external integration requests into point-of-sale orders, using the shared Pdv singleton
 * for settings, caches, the logged user and controllers. Listing and account-resume calls delegate
 * to the product searcher and OrderActionHandler. addItems builds a table or account order from
 * the request, resolving each item and sub-item SKU through the product cache with the request's
 * prices, saves it through OrderActionHandler and prints a production ticket. newOrder builds a
 * paid take-away order, checks that the payments match the total, saves, prints, tries to issue an
 * NFC-e and returns JSON carrying the base64 invoice XML. In both, validation runs before any
 * order is built, and printing or invoice failures are logged or reported without undoing the
 * saved order.
 */
package com.selnolia.server.integration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.IntegrationException;
import com.selnolia.core.exception.ParsingException;
import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.exception.WorkShiftClosedException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderPrintingAccount;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.order.OrderUUID;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.core.printing.new2.LayoutPrintAccountPreview;
import com.selnolia.core.product.Product;
import com.selnolia.core.product.ProductCache;
import com.selnolia.core.product.ProductCategory;
import com.selnolia.core.product.ProductsSeacher;
import com.selnolia.core.product.VariationType;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.store.Store;
import com.selnolia.core.tables.Account;
import com.selnolia.core.tables.AccountResumeDTO;
import com.selnolia.core.utils.Document;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.integrations.order.OrderIntegrationDTO;
import com.selnolia.integrations.order.OrderIntegrationResultDTO;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.server.nfce4.NFCeActionClientLocalImp;
import com.selnolia.server.order.OrderActionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class IntegrationActionHandlerV1 {

	Logger log = Logger.getLogger(getClass().getName());

	public List<ProductCategory> listCatalog() {
		return new ProductsSeacher().listCatalogPDVWaiters();
	}

	public List<Account> listTables() throws WorkShiftClosedException {
		return new OrderActionHandler().listTables();
	}

	/**
	 * With a tableId, returns that table's accounts followed by every account that is neither open
	 * nor a table, concatenated as is. Without one, returns the full list unchanged.
	 */
	public List<Account> listAccounts(Integer tableId) throws WorkShiftClosedException {
		OrderActionHandler orderHandler = new OrderActionHandler();
		List<Account> allAccounts = orderHandler.listAccounts();
		List<Account> accounts = new ArrayList<>();
		if (tableId != null) {
			accounts.addAll(orderHandler.listAccountsByTableId(tableId));
			accounts.addAll(allAccounts.stream().filter(a -> !a.isOpen() && !a.isTable()).collect(Collectors.toList()));
			return accounts;
		} else {
			return allAccounts;
		}
	}

	/**
	 * Returns a JSON result holding only the work-shift order number. An unknown SKU or a failed
	 * save throws IntegrationException, so nothing after that point runs.
	 */
	public String addItems(OrderIntegrationDTO orderDto)
			throws WorkShiftClosedException, IntegrationException, ServiceException {
		log.info(new StringBuilder(">>>> addItems() ").append(orderDto).toString());
		// Runs first so the table and account lookups below are checked against the
		// tables-accounts cache before any order object is created.
		validateAddItens(orderDto);
		int storeId = Pdv.getInstance().getSettingsController().getStore().getId();
		ProductCache cache = Pdv.getInstance().getProductCache();
		// The source is fixed to TABLE here, unlike newOrder, which takes it from the request; the
		// creating user is whoever is logged in on this device.
		Order newOrder = Pdv.getInstance().getOrderController().createNewOrderInstance(OrderSourceEnum.TABLE,
				Pdv.getInstance().getLoginController().getLoggedUser().getId());
		newOrder.setObservation(orderDto.getObservation());
		newOrder.setTableId(orderDto.getTableId());
		if (orderDto.getTableId() != null) {
			Account table = Pdv.getInstance().getTablesAccountsCache().getById(orderDto.getTableId());
			newOrder.setTable(table);
		}
		newOrder.setAccountId(orderDto.getAccountId());
		if (orderDto.getAccountId() != null) {
			Account account = Pdv.getInstance().getTablesAccountsCache().getById(orderDto.getAccountId());
			newOrder.setAccount(account);
		}

		if (orderDto.getCustomer() != null) {
			newOrder.setAccountCustomerName(orderDto.getCustomer().getName());
			if (orderDto.getCustomer().getCpf() != null) {
				newOrder.setNfceCpfCnpj(orderDto.getCustomer().getCpf());
			}
		}

		log.info(new StringBuilder("Customer? ").append(newOrder.getCustomer()).toString());
		log.info(new StringBuilder("CPF NA NOTA? ").append(newOrder.getNfceCpfCnpj()).toString());
		log.info(new StringBuilder("CUSTOMER NAME? ").append(newOrder.getAccountCustomerName()).toString());
		// Table orders are still typed TAKE_AWAY.
		newOrder.setType(OrderDeliveryTypeEnum.TAKE_AWAY);
		for (OrderItem item : orderDto.getItems()) {
			// A null second argument asks for the top-level product itself; a null result aborts
			// the whole request.
			Product p = cache.getProductWithHierarchyBySku(item.getProduct().getSku(), null);
			if (p == null) {
				log.info(new StringBuilder("Produto de SKU ").append(item.getProduct().getSku())
						.append(" nao encontrado, verifique seus cadastros.").toString());
				throw new IntegrationException(new StringBuilder("Produto de SKU ").append(item.getProduct().getSku())
						.append(" nao encontrado, verifique seus cadastros.").toString());
			}
			log.info(new StringBuilder("product ").append(p.getName()).append(" price: ").append(p.getPrice())
					.toString());
			OrderItem newItem = new OrderItem(p, item.getQuantity(), OrderSourceEnum.TABLE);
			// The item keeps the catalog product but carries the price sent in the request, not
			// the catalog price.
			newItem.getProduct().setPrice(item.getProduct().getPrice());
			newItem.setObservation(item.getObservation());
			newItem.setUuid(OrderUUID.generateItemUuid(storeId, OrderSourceEnum.TABLE));
			for (OrderItem subItem : item.getSubItems()) {
				// Sub-products are resolved within the parent's hierarchy by passing the parent
				// SKU together with the sub-item SKU.
				Product subProduct = cache.getProductWithHierarchyBySku(item.getProduct().getSku(),
						subItem.getProduct().getSku());
				if (subProduct == null) {
					log.info(new StringBuilder("subProduct de SKU ").append(subItem.getProduct().getSku())
							.append(" nao encontrado, verifique seus cadastros.").toString());
					throw new IntegrationException(new StringBuilder("Produto de SKU ")
							.append(subItem.getProduct().getSku()).append(" nao encontrado, verifique seus cadastros.")
							.toString());
				}
				log.info(new StringBuilder("subProduct ").append(subProduct.getName()).append(" price: ")
						.append(subProduct.getPrice()).toString());
				OrderItem newSubItem = new OrderItem(subProduct, subItem.getQuantity(), OrderSourceEnum.TABLE);
				newSubItem.getProduct().setPrice(subItem.getProduct().getPrice());
				// Quantity decides the variation type: below 1 gives FLAVOR, 1 or more gives
				// NORMAL.
				newSubItem.setType(subItem.getQuantity() < 1 ? VariationType.FLAVOR.getValue()
						: VariationType.NORMAL.getValue());
				newSubItem.setUuid(OrderUUID.generateItemUuid(storeId, OrderSourceEnum.TABLE));
				newItem.addSubItem(newSubItem);
			}
			newOrder.getItems().add(newItem);
		}
		// Sequence numbers and totals are computed only after every item and sub-item has been
		// added, so both reflect the complete order.
		newOrder.updateSequenceItems();
		newOrder.calculateTotals();

		Order orderNewSaved = null;
		try {
			// Any failure while saving is logged and replaced by an IntegrationException with a
			// generic message; the original exception is not passed on to the caller.
			orderNewSaved = new OrderActionHandler().addItems(newOrder);
		} catch (Exception e1) {
			e1.printStackTrace();
			log.error(e1);
			throw new IntegrationException("Erro interno na gravacao do pedido");
		}

		try {
			// The order is already saved, so a printing failure is only logged and the caller
			// still gets the order number.
			PrintingController.getInstance().print(orderNewSaved, LayoutOrderPrintEnum.ORDER_PRODUCTION);
		} catch (Exception e) {
			log.error("Erro interno na impressão de produção.", e);
		}

		OrderIntegrationResultDTO result = new OrderIntegrationResultDTO();
		result.setOrderNumber(orderNewSaved.getWorkShiftCount());
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String stReturn = gson.toJson(result);
		// Gson writes each backslash as two characters; this collapses every such pair back to one
		// in the returned text.
		stReturn = stReturn.replace("\\\\", "\\");
		return stReturn;
	}

	/**
	 * Builds a printable preview and total for the open orders of an account or table.
	 */
	public AccountResumeDTO getAccountResume(Integer tableId, Integer accountId) throws WorkShiftClosedException {
		log.info("accountResume()");
		AccountResumeDTO resumeDto = new AccountResumeDTO();

		List<Order> orders = null;
		orders = new OrderActionHandler().listOpen(accountId, tableId);

		// With no open orders the text depends only on tableId: null gives the account wording,
		// otherwise the table wording, and the total is 0.
		if (orders.isEmpty()) {
			String txReturn = " Mesa VAZIA.";
			if (tableId == null) {
				txReturn = " Comanda VAZIA.";
			}
			resumeDto.setResumeAccount(txReturn);
			resumeDto.setTotal(0);
		} else {
			SettingsController settings = Pdv.getInstance().getSettingsController();
			double taxValue = settings.getTableServiceTaxValue();
			OrderPrintingAccount o = new OrderPrintingAccount();
			// The table service tax from settings is handed to OrderPrintingAccount, whose total
			// is then used as the resume total.
			o.setOrders(orders, taxValue);
			String text = new LayoutPrintAccountPreview().getTextToPrint(o, false);
			resumeDto.setResumeAccount(text);
			resumeDto.setTotal(o.getTotal());
		}
		return resumeDto;
	}

	/**
	 * Creates an already-paid order from the request and returns JSON with the order number and,
	 * when one is authorized, the invoice XML in base64 plus any invoice error message.
	 */
	public String newOrder(OrderIntegrationDTO orderDto)
			throws WorkShiftClosedException, IntegrationException, ServiceException {
		log.info(new StringBuilder(">>>> newOrder() ").append(orderDto).toString());
		// Rejects requests with no payments or with an invalid CPF/CNPJ before anything is built;
		// getPayments() must not be null here.
		validateOrderDTO(orderDto);
		int storeId = Pdv.getInstance().getSettingsController().getStore().getId();
		ProductCache cache = Pdv.getInstance().getProductCache();
		Order newOrder = Pdv.getInstance().getOrderController().createNewOrderInstance(orderDto.getSourceId(),
				Pdv.getInstance().getLoginController().getLoggedUser().getId());
		newOrder.setObservation(orderDto.getObservation());
		if (orderDto.getCustomer() != null) {
			newOrder.setAccountCustomerName(orderDto.getCustomer().getName());
			if (orderDto.getCustomer().getCpf() != null) {
				newOrder.setNfceCpfCnpj(orderDto.getCustomer().getCpf());
			}
		}

		for (OrderPayment payment : orderDto.getPayments()) {
			// The method name comes from a fixed key table; a key not in the table leaves the name
			// null.
			payment.setMethodName(getPaymentDescription(payment.getMethodKey()));
			newOrder.getPayments().add(payment);
		}

		log.info(new StringBuilder("Customer? ").append(newOrder.getCustomer()).toString());
		log.info(new StringBuilder("CPF NA NOTA? ").append(newOrder.getNfceCpfCnpj()).toString());
		log.info(new StringBuilder("CUSTOMER NAME? ").append(newOrder.getAccountCustomerName()).toString());
		// Orders from this path are stored as paid both in status and in the paid-online flag.
		newOrder.setPaymentStatus(OrderPaymentStatusEnum.DONE);
		newOrder.setPaidOnLine(OrderPaymentStatusEnum.DONE);
		newOrder.setType(OrderDeliveryTypeEnum.TAKE_AWAY);
		// Only GOTOTEM orders start as DELIVERED; other sources keep the status set by
		// createNewOrderInstance.
		if (newOrder.getSourceId() == OrderSourceEnum.GOTOTEM) {
			log.info("Pedido gototem, entra com status finalizado ");
			newOrder.setStatus(OrderStatusEnum.DELIVERED);
		}
		for (OrderItem item : orderDto.getItems()) {
			Product p = cache.getProductWithHierarchyBySku(item.getProduct().getSku(), null);
			if (p == null) {
				log.info(new StringBuilder("Produto de SKU ").append(item.getProduct().getSku())
						.append(" nao encontrado, verifique seus cadastros.").toString());
				throw new IntegrationException(new StringBuilder("Produto de SKU ").append(item.getProduct().getSku())
						.append(" nao encontrado, verifique seus cadastros.").toString());
			}
			log.info(new StringBuilder("product ").append(p.getName()).append(" price: ").append(p.getPrice())
					.toString());
			OrderItem newItem = new OrderItem(p, item.getQuantity(), orderDto.getSourceId());
			newItem.getProduct().setPrice(item.getProduct().getPrice());
			newItem.setObservation(item.getObservation());
			newItem.setUuid(OrderUUID.generateItemUuid(storeId, orderDto.getSourceId()));
			for (OrderItem subItem : item.getSubItems()) {
				Product subProduct = cache.getProductWithHierarchyBySku(item.getProduct().getSku(),
						subItem.getProduct().getSku());
				if (subProduct == null) {
					log.info(new StringBuilder("subProduct de SKU ").append(subItem.getProduct().getSku())
							.append(" nao encontrado, verifique seus cadastros.").toString());
					throw new IntegrationException(new StringBuilder("Produto de SKU ")
							.append(subItem.getProduct().getSku()).append(" nao encontrado, verifique seus cadastros.")
							.toString());
				}
				log.info(new StringBuilder("subProduct ").append(subProduct.getName()).append(" price: ")
						.append(subProduct.getPrice()).toString());
				OrderItem newSubItem = new OrderItem(subProduct, subItem.getQuantity(), orderDto.getSourceId());
				newSubItem.getProduct().setPrice(subItem.getProduct().getPrice());
				newSubItem.setType(subItem.getQuantity() < 1 ? VariationType.FLAVOR.getValue()
						: VariationType.NORMAL.getValue());
				newSubItem.setUuid(OrderUUID.generateItemUuid(storeId, orderDto.getSourceId()));
				newItem.addSubItem(newSubItem);
			}
			newOrder.getItems().add(newItem);
		}
		newOrder.updateSequenceItems();
		newOrder.calculateTotals();
		// Must follow calculateTotals, since it compares the computed total with the payments; a
		// mismatch throws before the order is saved.
		validateOrder(newOrder);
		// Unlike addItems, save errors are not wrapped here and propagate as thrown.
		Order orderNewSaved = new OrderActionHandler().save(newOrder);
		log.info(new StringBuilder("orderNewSaved CPF: ").append(orderNewSaved.getNfceCpfCnpj()).toString());

		try {
			PrintingController.getInstance().print(orderNewSaved, LayoutOrderPrintEnum.ORDER_PRODUCTION);
		} catch (Exception e) {
			log.error("Erro interno na impressão de produção.");
		}

		// Production and client copies are printed separately, so one failing does not prevent the
		// other.
		try {
			PrintingController.getInstance().print(orderNewSaved, LayoutOrderPrintEnum.ORDER_CLIENT_ONLY);
		} catch (Exception e) {
			log.error("Erro interno na impressão de via do cliente.");
		}

		String xmlNFCe = null;
		String errorNFCe = null;
		// Invoice failures do not fail the request: the message is returned as
		// invoiceErrorMessage. A null XML with no error means the invoice was skipped or not
		// authorized.
		try {
			xmlNFCe = invoiceCreate(orderNewSaved);
		} catch (Exception e) {
			log.error(e);
			errorNFCe = e.getMessage();
		}

		try {
			if (xmlNFCe != null) {
				String promotionalMessage = getPromotionalMessage(orderNewSaved);
				if (StringsUtil.isValid(promotionalMessage)) {
					log.info("tem mensagem promocional... vai adicionar nas obs das notas..");
					// The promotional text, prefixed with ";;;; ", is spliced in just before the
					// closing infCpl tag. If the tag is absent, indexOf returns -1, substring
					// throws, and the catch below leaves the XML unchanged.
					int indexEndInfosNfce = xmlNFCe.indexOf("</infCpl>");
					StringBuilder st = new StringBuilder();
					st.append(xmlNFCe.substring(0, indexEndInfosNfce));
					st.append(new StringBuilder(";;;; ").append(promotionalMessage).toString());
					st.append(xmlNFCe.substring(indexEndInfosNfce, xmlNFCe.length()));
					xmlNFCe = st.toString();
				}
			}
		} catch (Exception e) {
			log.error(e);
		}

		OrderIntegrationResultDTO result = new OrderIntegrationResultDTO();
		// The XML is base64-encoded only when present; the invoice type label is fixed regardless
		// of how the invoice was issued.
		result.setInvoiceXml(xmlNFCe != null ? StringsUtil.toBase64(xmlNFCe) : null);
		result.setInvoiceType("NFCE");
		result.setInvoiceErrorMessage(errorNFCe);
		result.setOrderNumber(orderNewSaved.getWorkShiftCount());
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String stReturn = gson.toJson(result);
		stReturn = stReturn.replace("\\\\", "\\");

		log.info(new StringBuilder(">>>> orderCreated:  ").append(stReturn).toString());

		return stReturn;
	}

	/**
	 * Returns null when the store has promotions off. Otherwise the code is the first 18
	 * characters of the order UUID, used in a default sentence or substituted for every "[code]"
	 * in the store's own template when that is valid. A UUID shorter than 18 characters throws,
	 * which newOrder catches and logs.
	 */
	private String getPromotionalMessage(Order order) {
		String code = order.getUuid().substring(0, 18);
		Store store = Pdv.getInstance().getSettingsController().getStore();
		if (store.isPromotionalCode()) {
			String promotionalMessage = new StringBuilder("Código para participar da promoção: ").append(code)
					.toString();
			if (StringsUtil.isValid(store.getPromotionalCodeMessage())) {
				promotionalMessage = store.getPromotionalCodeMessage().replace("[code]", code);
			}
			return promotionalMessage;
		} else {
			return null;
		}
	}

	/**
	 * The table is rebuilt on each call; unknown or null keys return null.
	 */
	private String getPaymentDescription(String paymentKey) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("debito", "Débito TEF");
		map.put("credito", "Crédito TEF");
		map.put("voucher", "Voucher TEF");
		map.put("dinheiro", "Dinheiro");
		return map.get(paymentKey);
	}

	/**
	 * Uses exact double inequality, so payments must equal the total exactly; for example a total
	 * of 25.00 with payments of 20.00 fails, and the message shows both values formatted as
	 * currency.
	 */
	private void validateOrder(Order order) throws IntegrationException {
		if (order.getTotal() != order.getTotalPayment()) {
			throw new IntegrationException(
					new StringBuilder("Total de pagamentos diferente do total do pedido: total pagamentos ")
							.append(DoubleUtil.toCurrency(order.getTotalPayment())).append(" total pedido: ")
							.append(DoubleUtil.toCurrency(order.getTotal())).toString());
		}
	}

	/**
	 * A null table or account id skips its check; each non-null id must exist in the
	 * tables-accounts cache. The message for an unknown account id uses the same table wording.
	 */
	private void validateAddItens(OrderIntegrationDTO orderDto) throws IntegrationException {
		if (orderDto.getTableId() != null) {
			if (Pdv.getInstance().getTablesAccountsCache().getById(orderDto.getTableId()) == null) {
				throw new IntegrationException(
						new StringBuilder("A mesa com id ").append(orderDto.getTableId()).append(" não foi encontrada.")
								.toString());
			}
		}
		if (orderDto.getAccountId() != null) {
			if (Pdv.getInstance().getTablesAccountsCache().getById(orderDto.getAccountId()) == null) {
				throw new IntegrationException(new StringBuilder("A mesa com id ").append(orderDto.getAccountId())
						.append(" não foi encontrada.").toString());
			}
		}
	}

	/**
	 * The CPF field is accepted when it is valid as either a CPF or a CNPJ; a missing customer or
	 * document skips the check.
	 */
	private void validateOrderDTO(OrderIntegrationDTO orderDto) throws IntegrationException {
		if (orderDto.getPayments().size() == 0) {
			throw new IntegrationException("Nenhuma forma de pagamento informada");
		}
		if (orderDto.getCustomer() != null) {
			if (orderDto.getCustomer().getCpf() != null) {
				if (!Document.isValidCPF(orderDto.getCustomer().getCpf())
						&& !Document.isValidCNPJ(orderDto.getCustomer().getCpf())) {
					throw new IntegrationException("CPF ou CNPJ informado inválido");
				}
			}
		}
	}

	/**
	 * Returns the authorized invoice XML, or null when it is not configured, the total is zero or
	 * the status is not AUTHORIZED. Exceptions from invoice creation propagate to the caller.
	 */
	public String invoiceCreate(Order order) throws CommunicationException, ParsingException, Exception {
		log.info(new StringBuilder("invoiceCreate() ").append(order.getId()).append(" total: ").append(order.getTotal())
				.toString());
		SettingsController settings = Pdv.getInstance().getSettingsController();
		// SAT counts as enabled when either the local or the server SAT setting is on; only when
		// both are off must the NFC-e configuration be valid.
		boolean isSat = Pdv.getInstance().getSettingsLocalController().isSatLocalEnabled() ? true
				: Pdv.getInstance().getSettingsLocalController().isSatServerEnabled() ? true : false;
		if (!isSat) {
			if (!settings.isNFCeValidConfiguration()) {
				log.info(new StringBuilder("ERRO NFCE: ").append(settings.getNFCeConfigurationMessage()).toString());

				return null;
			}
		}

		// A zero-total order skips invoicing entirely and returns null without an error.
		if (order.getTotal() == 0) {
			log.info("Pedido com valor zerado, não vai emitit NFCe....");
			return null;
		}

		NFCeResponse orderInvoice = new NFCeActionClientLocalImp().createInvoice(order);

		if (orderInvoice.getStatus().equals(OrderStatusInvoiceEnum.AUTHORIZED)) {
			return orderInvoice.getAuthorizedXml();
		}

		return null;
	}

}
