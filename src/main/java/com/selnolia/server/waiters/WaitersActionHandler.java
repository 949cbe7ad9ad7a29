/*
 * Carries out the waiters requests against the Pdv instance: catalog and table reads, accounts
 * filtered by table, login through UserActionHandler, orders rebuilt from the product cache then
 * saved and optionally printed, account preview or print-and-close, and customer search by
 * document or phone. Helpers such as OrderActionHandler are created with new on each call, and the
 * logger is the only field, so nothing is kept between calls. Preview and print share their steps:
 * list the open orders, then hand them with the settings service tax to OrderPrintingAccount.
 */
package com.selnolia.server.waiters;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.exception.AuthenticateException;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.exception.WorkShiftClosedException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderPrintingAccount;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderUUID;
import com.selnolia.core.order.OrderWaiterDTO;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.core.printing.new2.LayoutPrintAccountPreview;
import com.selnolia.core.product.Product;
import com.selnolia.core.product.ProductCache;
import com.selnolia.core.product.ProductCategory;
import com.selnolia.core.product.ProductsSeacher;
import com.selnolia.core.product.VariationType;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.tables.Account;
import com.selnolia.core.tables.AccountResumeDTO;
import com.selnolia.core.user.User;
import com.selnolia.core.utils.Document;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.server.order.OrderActionHandler;
import com.selnolia.server.user.UserActionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class WaitersActionHandler {

	Logger log = Logger.getLogger(getClass().getName());

	public List<ProductCategory> listCatalog() {
		return new ProductsSeacher().listCatalogPDVWaiters();
	}

	public List<Account> listTables() throws WorkShiftClosedException {
		return new OrderActionHandler().listTables();
	}

	public List<Account> listAccounts(Integer tableId) throws WorkShiftClosedException {
		OrderActionHandler orderHandler = new OrderActionHandler();
		List<Account> allAccounts = orderHandler.listAccounts();		
		// filtrando as contas de acordo com a mesa selecionada
		List<Account> accounts = new ArrayList<>();
		// Without a tableId the full list comes back as is. With one, the table's accounts come
		// first, then every account that is neither open nor a table.
		if (tableId != null) {
			accounts.addAll(orderHandler.listAccountsByTableId(tableId));
			//removendo todas as contas que pertencem a mesas, inclusive as mesas
			accounts.addAll(allAccounts.stream().filter(a -> !a.isOpen() && !a.isTable()).collect(Collectors.toList()));
			return accounts;
		}else {
			return allAccounts;
		}
	}

	public User login(String login, String password) throws AuthenticateException {
		// Nulls are rejected here, before UserActionHandler hashes the password.
		if (login==null || password==null) throw new AuthenticateException("Login e Password são obrigatorios.");
		return new UserActionHandler().login(login, password);
	}

	public Order addItems(OrderWaiterDTO orderComanda) throws WorkShiftClosedException, Exception {
		log.info("addItems() print: " + orderComanda.isPrint()
		+ " account " + orderComanda.getAccount()
		+ " mesa: " + orderComanda.getTable());

		int storeId = Pdv.getInstance().getSettingsController().getStore().getId();
		ProductCache cache = Pdv.getInstance().getProductCache();

		// Creates a TABLE-source order for the submitted status user, then takes the account,
		// table and observation from the request.
		Order newOrder = Pdv.getInstance().getOrderController().createNewOrderInstance(OrderSourceEnum.TABLE, orderComanda.getStatusUserId());
		newOrder.setAccountId(orderComanda.getAccountId());
		newOrder.setTableId(orderComanda.getTableId());
		newOrder.setObservation(orderComanda.getObservation());

		// os itens são recriados a partir do cache de produtos, com o preço do cache
		for (OrderItem item : orderComanda.getItems()) {
			// From each requested item only the product id, quantity and observation are used.
			Product p = cache.getProductWithHierarchyById(item.getProductId(), null);
			log.info("product " + p.getName() + " price: " + p.getPrice());
			OrderItem newItem = new OrderItem(p, item.getQuantity(), OrderSourceEnum.TABLE);
			newItem.setObservation(item.getObservation());
			newItem.setUuid(OrderUUID.generateItemUuid(storeId, OrderSourceEnum.TABLE));
			// itens filhos p/ montar árvore de itens
			for (OrderItem subItem : item.getSubItems()) {
				// The parent's product id is passed together with the child's, so the sub product
				// is resolved inside its parent's hierarchy.
				Product subProduct = cache.getProductWithHierarchyById(item.getProductId(), subItem.getProductId());
				log.info("subProduct " + subProduct.getName() + " price: " + subProduct.getPrice());
				OrderItem newSubItem = new OrderItem(subProduct, subItem.getQuantity(), OrderSourceEnum.TABLE);
				// A quantity below 1 marks the sub item FLAVOR, otherwise NORMAL; for example 0
				// gives FLAVOR and 2 gives NORMAL.
				newSubItem.setType(subItem.getQuantity()<1 ? VariationType.FLAVOR.getValue() : VariationType.NORMAL.getValue());
				newSubItem.setUuid(OrderUUID.generateItemUuid(storeId, OrderSourceEnum.TABLE));
				newItem.addSubItem(newSubItem);
			}

			newOrder.getItems().add(newItem);
		}
		// Sequencing runs before totals, and both run after all items are attached, so the saved
		// order carries the final values.
		newOrder.updateSequenceItems();
		newOrder.calculateTotals();
		// persistindo order.
		Order orderNewSaved = new OrderActionHandler().addItems(newOrder);
		// Printing uses the saved order. A print failure is only written to stderr and does not
		// fail the call.
		if (orderComanda.isPrint()) {
			try {
				PrintingController.getInstance().print(orderNewSaved, LayoutOrderPrintEnum.ORDER_PRODUCTION);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return orderNewSaved;
	}

	public AccountResumeDTO getAccountResume(Integer tableId, Integer accountId) throws WorkShiftClosedException {
		log.info("accountResume()");
		AccountResumeDTO resumeDto = new AccountResumeDTO();

		// obter os items lançados nessa conta....
		List<Order> orders = null;
		orders = new OrderActionHandler().listOpen(accountId, tableId);

		// With no open orders, the text reads Mesa VAZIA if a tableId was given and Comanda VAZIA
		// otherwise, with a total of 0.
		if (orders.isEmpty()) {
			String txReturn = " Mesa VAZIA." ;
			if (tableId == null) txReturn = " Comanda VAZIA.";
			resumeDto.setResumeAccount(txReturn);
			resumeDto.setTotal(0);

			return resumeDto;
		}
		SettingsController settings = Pdv.getInstance().getSettingsController();
		double taxValue = settings.getTableServiceTaxValue();

		OrderPrintingAccount o = new OrderPrintingAccount();
		// The service tax from settings goes in with the orders; the reported total is the one
		// OrderPrintingAccount computes.
		o.setOrders(orders, taxValue);
		String text = new LayoutPrintAccountPreview().getTextToPrint(o, false);
		resumeDto.setResumeAccount(text);
		resumeDto.setTotal(o.getTotal());
		return resumeDto;
	}

	public Boolean accountPrint(Integer tableId, Integer accountId) throws WorkShiftClosedException, PrinterException, CommunicationException, OperationException {
		log.info("accountPrint()");
		OrderActionHandler orderActionHandler = new OrderActionHandler();
		List<Order> orders = orderActionHandler.listOpen(accountId, tableId);

		// An empty account is neither closed nor printed; returning false tells the caller no
		// receipt was produced.
		if (orders.isEmpty()) {
			log.info("account ou table vazios....");
			return false;
		}
		SettingsController settings = Pdv.getInstance().getSettingsController();
		double taxValue = settings.getTableServiceTaxValue();

		// The printing account is built from the listed orders before closingOrders runs, so the
		// receipt reflects the orders as listed.
		OrderPrintingAccount o = new OrderPrintingAccount();
		o.setOrders(orders, taxValue);

		try {
			// A ServiceException while closing is only logged and the preview still prints;
			// printer errors propagate to the caller.
			orderActionHandler.closingOrders(orders);
		} catch (ServiceException e) {
			log.error(e.getMessage(), e);
		}
		PrintingController.getInstance().printAccountPreview(o);

		return true;
	}

	public List<Customer> getCostumers(String cpf, String phone) throws OperationException, ServiceException {
		String textToSearch = null;
		// cpf is searched only if it is a valid CPF or CNPJ. Otherwise phone is used, even when it
		// is null, so an invalid cpf sent with a phone falls back to the phone.
		if (StringsUtil.isValid(cpf) && (Document.isValidCPF(cpf) || Document.isValidCNPJ(cpf))) {textToSearch = cpf;}
		else {
			textToSearch = phone;
		}
		return Pdv.getInstance().getCustomerController().listRemote(textToSearch, 3);
	}

}
