/*
 * Routes print jobs for a point-of-sale terminal to the printers configured for it. Most print
 * methods first call load, which fetches this terminal's printing entries from the server by its
 * UUID and clears the selection, and then selectAll, which copies every entry into
 * selectedPrintings. Entries whose layout fits the job get text rendered by a LayoutPrintFactory
 * layout, which sendToPrinter hands to a TextPrinter. On a CLIENT instance with no entries, the
 * job is forwarded to the server through the PrintingActionClient instead. NFCe and Pix prints
 * resolve a javax.print PrintService by name and pass it to their own printing classes.
 */
package com.selnolia.core.printing;

import com.selnolia.application.Pdv;
import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.expenses.Expense;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderPrintingAccount;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.core.printing.new2.LayoutPrint;
import com.selnolia.core.printing.new2.LayoutPrintFactory;
import com.selnolia.core.printing.new2.OrderItemTicketPrint;
import com.selnolia.core.product.ProductCache;
import com.selnolia.core.product.ProductCategory;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.math.MathObject;
import com.selnolia.core.utils.printer.PrintServices;
import com.selnolia.core.utils.printer.TextPrinter;
import com.selnolia.core.workshift.WorkShift;
import com.selnolia.integrations.pix.printing.PrintingPixImp;
import com.selnolia.nfce4.factory.NFCeFactory;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.server.printing.PrintingActionClient;

import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.log4j.Logger;

public class PrintingController {
	private Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Lazily creates the single shared controller on the first call; later calls return the same
	 * instance and its loaded lists.
	 */
	public static PrintingController getInstance() {
		if (instance == null) {
			instance = new PrintingController();
		}
		return instance;
	}
	
	/**
	 * Printing entries loaded for this terminal; save sends this whole list back, so local
	 * add/remove edits only persist through save.
	 */
	private List<Printing> printings = new ArrayList<>();
	/**
	 * Subset of printings that the print loops iterate and haveLocalPrinters checks; load empties
	 * it, so it stays empty until selectAll or a setter fills it.
	 */
	private List<Printing> selectedPrintings = new ArrayList<>();
	private PrintingActionClient printingActions;
	private static PrintingController instance;
	
	/**
	 * Replaces both lists with a fresh server copy for this terminal's UUID and returns the entry
	 * count, e.g. 3 when three printers are configured; any unsaved local edits are discarded.
	 */
	public int load() throws CommunicationException, OperationException{
		String terminalId = Pdv.getInstance().getPropertiesController().getUUID();
		this.printings = new ArrayList<>(this.getPrintingActions().list(terminalId));
		this.selectedPrintings = new ArrayList<>();
		
		return printings.size();
	}
	
	/**
	 * Reloads and selects everything, so callers get the server state with every entry selected.
	 */
	public List<Printing> getEntities() throws CommunicationException, OperationException {
		load();

		selectAll();

		return this.printings;
	}

	public void setPrintings(List<Printing> entities) {
		this.printings = entities;
	}

	public void setSelectedPrintings(List<Printing> selectedEntities) {
		this.selectedPrintings = selectedEntities;
	}

	public void setSelectedEntity(Printing entity) {
		List<Printing> selectedEntities = new ArrayList<>();
		selectedEntities.add(entity);

		this.setSelectedPrintings(selectedEntities);
	}

	/**
	 * Removes the selected entries from printings by equality; the server is unchanged until save
	 * is called.
	 */
	public void removeSelectedPrintings(){
		this.printings.removeAll(this.selectedPrintings);
	}

	/**
	 * Builds an entry with defaults (one copy, ORDER_CLIENT layout, this terminal) without adding
	 * it to printings; the caller must add it and call save.
	 */
	public Printing newPrinting(String printerName){
		Printing editedPrinting = new Printing();
		editedPrinting.setCopies(1);
		editedPrinting.setLayout(LayoutOrderPrintEnum.ORDER_CLIENT);
		editedPrinting.setPrinter(printerName);
		editedPrinting.setTerminalId(Pdv.getInstance().getPropertiesController().getUUID());

		return editedPrinting;
	}
	
	/**
	 * Sends a copy of the whole printings list tagged with this terminal's UUID, then reloads,
	 * which leaves the selection empty.
	 */
	public void save() throws ServiceException, CommunicationException, OperationException {
		List<Printing> entitiesToSave = new ArrayList<>();
		
		for(Printing entity : this.printings){
			entitiesToSave.add(entity);
		}
		PrintingsSave printingSave = new PrintingsSave();
		printingSave.setTerminalId(Pdv.getInstance().getPropertiesController().getUUID());
		printingSave.setPrintings(entitiesToSave);
		this.getPrintingActions().save(printingSave);
		
		load();
	}

	/**
	 * Reads only the in-memory printings list without reloading, so it reflects the last load or
	 * setPrintings; a null list yields false.
	 */
	public boolean isPrinterTicketsConfigurated() {
		boolean printtickets = false;
		if (printings != null) {
			for (Printing printing : printings) {
				if (printing.getLayout() == LayoutOrderPrintEnum.ORDER_ITEM_TICKETS) {
					printtickets = true;
					break;
				}
			}
		}

		return printtickets;
	}

	public void selectAll(){
		setSelectedPrintings(new ArrayList<>(this.printings));
	}

	/**
	 * A null layout sends the order to every selected entry. ORDER_CLIENT_ONLY matches entries
	 * whose layout is ORDER_CLIENT, and any other layout matches only entries with that same
	 * layout.
	 */
	public void print(Order order, LayoutOrderPrintEnum printLayoutSelected) throws PrinterException, CommunicationException, OperationException {
		log.info("PrintingController.print() " + order + " printLayoutSelected:  " + printLayoutSelected);

		load();
		
		selectAll();
		
		String viaName = "do Cliente";
		if(printLayoutSelected == LayoutOrderPrintEnum.ORDER_PRODUCTION){
			viaName = "de Produção";
		}
		
		// haveLocalPrinters is only meaningful here because selectAll ran just before; after load
		// alone the selection is empty.
		if(!haveLocalPrinters() && Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT){
			//no client e sem a impressoras configuradas essa impressao vai para o servidor imprimir
			getPrintingActions().printOnServerOrder(order, printLayoutSelected);
			return;
		}
		
		boolean findedPrinter = false;

		List<OrderItem> originalItems = order.getItems();
		// Entries whose filter names the order's virtual store; when any exist, production entries
		// without a matching store filter receive no items (see printOrder).
		List<Printing> possiblePrinters = getPossiblePrinters(order.getVirtualStoreId());
		boolean onlyPrintWithFilteredStore = possiblePrinters.size() > 0;
		for(Printing printing : this.selectedPrintings){
			if(printLayoutSelected != null){
				if(printLayoutSelected == printing.getLayout()){
					findedPrinter = printOrder(order, originalItems, printing, onlyPrintWithFilteredStore);
				} else if(printing.getLayout() == LayoutOrderPrintEnum.ORDER_CLIENT
						&& printLayoutSelected == LayoutOrderPrintEnum.ORDER_CLIENT_ONLY){
					findedPrinter = printOrder(order, originalItems, printing, onlyPrintWithFilteredStore);
				}
			} else {
				findedPrinter = printOrder(order, originalItems, printing, onlyPrintWithFilteredStore);
			}
		}
		
		// printOrder returns true whenever it returns normally, so this message appears only when
		// no selected entry matched the requested layout.
		if(!findedPrinter){
			System.out.println("Sem impressora configurada para a impressão da via " + viaName);
		}
	}

	/**
	 * Prints one entry's copy of the order. Ticket layouts print one ticket per item; other
	 * layouts print the whole order, with production layouts first narrowing the order's items by
	 * store and category filter.
	 */
	private boolean printOrder(Order order, List<OrderItem> originalItems, Printing printing,
							   boolean onlyPrintWithFilteredStore) throws PrinterException {
		log.info("printOrder: " + order);

		boolean printed = true;
		if(printing.getLayout().equals(LayoutOrderPrintEnum.ORDER_ITEM_TICKETS)){
			LayoutPrint<OrderItemTicketPrint> orderLayout = LayoutPrintFactory.getLayouttOrderItemTicket();

			// Numbers the tickets in the job name, e.g. Pedido_42_prod_1, Pedido_42_prod_2 for a
			// two-item order 42.
			int i = 1;
			for(OrderItem orderItem : originalItems){
				OrderItemTicketPrint orderPrintTicket = new OrderItemTicketPrint();
				orderPrintTicket.setOrder(order);
				orderPrintTicket.setOrderItem(orderItem);;

				String s = orderLayout.getTextToPrint(orderPrintTicket);
				// Copies equal the item's quantity as an int, so an item of quantity 3 prints
				// three identical tickets; no store or category filter applies here.
				sendToPrinter(s, "Pedido_" + order.getId() + "_prod_" + (i++), printing.getPrinter(), new MathObject(orderItem.getQuantity()).getIntValue());
			}
		}else{
			log.info(">>>>>>>>>>>>>>>>>>>>> AQUI");
			try {
			if(printing.getLayout().equals(LayoutOrderPrintEnum.ORDER_PRODUCTION)){
				PrintingFilter filter = printing.getFilter();
				log.info(">>>>>>>>>>>>>>>>>>>>> DEPOIS " + filter);
				// Worked case, order store 5, entries A (filter store 5), B (filter store 0), C
				// (no filter): possiblePrinters is [A], so canPrint starts false; A matches its
				// store and prints, B stays false and prints nothing, C is reset to true by the
				// null filter check.
				boolean canPrint = true;

				if(onlyPrintWithFilteredStore){
					canPrint = false;
				}

				if (printing.getFilter() == null) {
					canPrint = true;
				}

				// When the order has no virtual store or the filter's store id is 0, this check is
				// skipped and canPrint keeps the value set above.
				if(filter != null && filter.getFilterStoreId() != 0  && order.getVirtualStoreId() != null){
					canPrint = order.getVirtualStoreId() == filter.getFilterStoreId();
					log.info("order.getVirtualStoreId() == filter.getFilterStoreId() " + (order.getVirtualStoreId() == filter.getFilterStoreId()));
				}

				log.info(">>>>>>>>>>>>>>>>>>>>isCanPrint " + canPrint);
				if(!canPrint){
					// The shared order's item list is swapped out temporarily so the layout
					// renders only what this entry may print; the finally block restores it.
					order.setItems(new ArrayList<>());
				}else{
					order.setItems(filterItems(order, originalItems, printing));
				}
			}

			// For non-production layouts the item list is untouched, so this only skips orders
			// that had no items to begin with.
			if(!order.getItems().isEmpty()){
				LayoutPrint<Order> orderLayout = LayoutPrintFactory.getLayoutOrder(printing.getLayout());
				System.out.println("LAYOUT: " + orderLayout);
				if(orderLayout != null){
					String s = orderLayout.getTextToPrint(order);
					printed = sendToPrinter(s, "Pedido_" + order.getId() + "_type_"+ printing.getLayout().getValue(), printing.getPrinter(), printing.getCopies());
				}
			}else{
				log.info("sem itens para imprimir a via de Producao apos filtro: " + printing.getFilter());
			}
			} finally {
			// Restores the full item list even if rendering or sending throws, since the same
			// order object is passed to the next entry in the caller's loop and would otherwise
			// carry this entry's filtered items.
			order.setItems(originalItems);
			}
		}
		return printed;
	}

	/**
	 * A null store id returns an empty list, which turns off store-exclusive filtering for the
	 * order.
	 */
	private List<Printing> getPossiblePrinters(Integer virtualStoreId) {
		if (virtualStoreId == null) {
			return new ArrayList<>();
		}

		List<Printing> filters = new ArrayList<>();

		for(Printing printing : selectedPrintings){
			if (printing.getFilter() != null && printing.getFilter().getFilterStoreId() == virtualStoreId) {
				filters.add(printing);
			}
		}

		return filters;
	}

	/**
	 * An item is kept if any of its product's categories is in the filter, or if its product has
	 * no categories at all, since isCanPrint starts true. Otherwise its sub-items are checked the
	 * same way, and each matching sub-item is added on its own to the flat result.
	 */
	private List<OrderItem> filterItems(Order order, List<OrderItem> items, Printing printing) {
		PrintingFilter filter = printing.getFilter();
		// Without a filter, the caller's original list is returned as is rather than a copy.
		if(filter == null) return items;

		List<OrderItem> itemsFiltered = new ArrayList<>();

		ProductCache cache = Pdv.getInstance().getProductCache();
		for(OrderItem orderItem : items){
			log.info("orderItem:  " + orderItem);
			log.info("filter.getFilterStoreId() " + filter.getFilterStoreId() + " order.getVirtualStoreId() " + order.getVirtualStoreId());

			boolean isCanPrint = true;
			List<ProductCategory> categories = cache.getCategoriesByProductId(orderItem.getProductId());
			for (ProductCategory category : categories) {
				isCanPrint = filter.getCategoryId(category.getId()) != null ? true : false;
				if (isCanPrint) {
					break;
				}
			}

			if(isCanPrint){
				log.info("imprime o item principal");
				itemsFiltered.add(orderItem);
			}else{
				log.info("nao imprime o item principal, vai verificar os subitens...");
				for(OrderItem subItem : orderItem.getSubItems()){
					categories = cache.getCategoriesByProductId(subItem.getProductId());

					for (ProductCategory category : categories) {
						isCanPrint = filter.getCategoryId(category.getId()) != null ? true : false;
						if (isCanPrint) {
							break;
						}
					}
					if(isCanPrint){
						itemsFiltered.add(subItem);
					}
				}
			}
		}
		return itemsFiltered;
	}

	/**
	 * Only entries with the ACCOUNT_PREVIEW layout print; the job name joins "Resumo_Conta_" with
	 * the main order's id.
	 */
	public void printAccountPreview(OrderPrintingAccount orderPrintAccount) throws PrinterException, CommunicationException, OperationException {
		log.info("printAccountPreview222() " + orderPrintAccount);
		
		load();
		
		selectAll();
		
		String viaName = "Resumo_Conta_";
		
		if(!haveLocalPrinters() && Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT){
			//no client e sem a impressoras configuradas essa impressao vai para o servidor imprimir
			getPrintingActions().printOnServerOrderAccountPreview(orderPrintAccount);
			return;
		}
		
		boolean findedPrinter = false;
		for(Printing printing : this.selectedPrintings){
			if(LayoutOrderPrintEnum.ACCOUNT_PREVIEW == printing.getLayout()){
				// The preview text is rendered again for each matching entry, and each entry uses
				// its own copy count.
				findedPrinter = sendToPrinter(LayoutPrintFactory.getLayouttAccountPreview().getTextToPrint(orderPrintAccount), viaName + orderPrintAccount.getOrderMain().getId(), printing.getPrinter(), printing.getCopies());
			}
		}
		
		if(!findedPrinter){
			System.out.println("Sem impressora configurada para a impressão da via " + viaName);
		}
	}

	
	/**
	 * Withdrawal, voucher and expense slips share one pattern: reload, forward to the server on a
	 * CLIENT with no entries, otherwise print on every ORDER_CLIENT or CASHDESK entry.
	 */
	public void printWithdrawal(CashDeskEntry entry) throws PrinterException, CommunicationException, OperationException {
		log.info("printWithdrawal() " + entry);
		
		load();
		
		selectAll();
		
		String viaName = "Comprovante retirada";
		
		if(!haveLocalPrinters() && Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT){
			//no client e sem a impressoras configuradas essa impressao vai para o servidor imprimir
			getPrintingActions().printOnServerWithdrawal(entry);
			return;
		}
		
		boolean findedPrinter = false;
		for(Printing printing : this.selectedPrintings){
			if(LayoutOrderPrintEnum.ORDER_CLIENT == printing.getLayout()
					|| LayoutOrderPrintEnum.CASHDESK == printing.getLayout()){
				findedPrinter = sendToPrinter(LayoutPrintFactory.getLayouttWithdrawal().getTextToPrint(entry), viaName, printing.getPrinter(), printing.getCopies());
			}
		}
		
		if(!findedPrinter){
			System.out.println("Sem impressora configurada para a impressão da via " + viaName);
		}
	}
	
	public void printVoucher(VoucherDTO entry) throws PrinterException, CommunicationException, OperationException {
		log.info("printVoucher() " + entry);
		
		load();
		
		selectAll();
		
		String viaName = "Vale";
		
		if(!haveLocalPrinters() && Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT){
			//no client e sem a impressoras configuradas essa impressao vai para o servidor imprimir
			getPrintingActions().printOnServerVoucher(entry);
			return;
		}
		
		boolean findedPrinter = false;
		for(Printing printing : this.selectedPrintings){
			if(LayoutOrderPrintEnum.ORDER_CLIENT == printing.getLayout()
					|| LayoutOrderPrintEnum.CASHDESK == printing.getLayout()){
				findedPrinter = sendToPrinter(LayoutPrintFactory.getLayoutVoucher().getTextToPrint(entry), viaName, printing.getPrinter(), printing.getCopies());
			}
		}
		
		if(!findedPrinter){
			System.out.println("Sem impressora configurada para a impressão da via " + viaName);
		}
	}
	
	public void printExpense(Expense entry) throws PrinterException, CommunicationException, OperationException{
		log.info("printExpense() " + entry);
		
		load();
		
		selectAll();
		
		String viaName = "Despesa";
		
		if(!haveLocalPrinters() && Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT){
			//no client e sem a impressoras configuradas essa impressao vai para o servidor imprimir
			getPrintingActions().printOnServerExpense(entry);
			return;
		}
		
		boolean findedPrinter = false;
		for(Printing printing : this.selectedPrintings){
			if(LayoutOrderPrintEnum.ORDER_CLIENT == printing.getLayout()
					|| LayoutOrderPrintEnum.CASHDESK == printing.getLayout()){
				findedPrinter = sendToPrinter(LayoutPrintFactory.getLayoutExpense().getTextToPrint(entry), viaName, printing.getPrinter(), printing.getCopies());
			}
		}
		
		if(!findedPrinter){
			System.out.println("Sem impressora configurada para a impressão da via " + viaName);
		}
	}
	
	/**
	 * The preparePrint methods only render text and send nothing; callers pass the result to
	 * print(String) to send it.
	 */
	public String preparePrint(WorkShift workShift){
		LayoutPrint<WorkShift> layout = LayoutPrintFactory.getLayoutWorkShift();
		return layout.getTextToPrint(workShift);
	}
	
	public String preparePrint(CashDesk cash){
		LayoutPrint<CashDesk> layout = LayoutPrintFactory.getLayoutCashDesk();
		return layout.getTextToPrint(cash);
	}
	
	public String preparePrintOpenCash(CashDesk cash){
		LayoutPrint<CashDesk> layout = LayoutPrintFactory.getLayoutCashDeskOpen();
		return layout.getTextToPrint(cash);
	}
	
	public String preparePrintTestoPrinter(String printerName){
		LayoutPrint<String> layout = LayoutPrintFactory.getLayoutPrinterTest();
		return layout.getTextToPrint(printerName);
	}
	
	/**
	 * Goes straight to the named printer with one copy, without loading the configuration, so a
	 * printer can be tested before any entry uses it.
	 */
	public void printTestPrinter(String printerName) throws PrinterException, CommunicationException, OperationException{
		sendToPrinter(preparePrintTestoPrinter(printerName), "Teste Impressao ", printerName, 1);
	}
	
	
	/**
	 * Sends caller-rendered text unchanged to every ORDER_CLIENT or CASHDESK entry; a CLIENT with
	 * no entries forwards the raw text to the server.
	 */
	public void print(String text) throws PrinterException, CommunicationException, OperationException{
		load();
		
		selectAll();
		
		if(!haveLocalPrinters() && Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT){
			getPrintingActions().printOnServer(text);
			return;
		}
		
		boolean findedPrinter = false;
		for(Printing printing : this.selectedPrintings){
			if(printing.getLayout().equals(LayoutOrderPrintEnum.ORDER_CLIENT) 
					|| printing.getLayout().equals(LayoutOrderPrintEnum.CASHDESK)){
				findedPrinter = true;
				sendToPrinter(text, "Impressao Turno ", printing.getPrinter(), printing.getCopies());
			}
		}
		
		if(!findedPrinter){
			System.out.println("Sem impressora configurada para a impressão da via do cliente");
		}
	}

	/**
	 * True when the current selection is non-empty, so it depends on load followed by selectAll
	 * having just run.
	 */
	public boolean haveLocalPrinters() {
		return !selectedPrintings.isEmpty();
	}


	public String getDefaultPrinter() {
		return PrintServices.findDefaultPrintServiceName();
	}

	public List<String> getAvailablePrinters() {
		return PrintServices.findPrintServiceNames();
	}

	/**
	 * Returns true or throws: any PrinterException from TextPrinter is logged and replaced by one
	 * whose message names the printer and tells the user to check power, paper and pending jobs.
	 */
	public Boolean sendToPrinter(String text, String printingName, String printerName, int copies) throws PrinterException { 
		log.info("!!!!!sendToPrinter() printerName " + printerName + " printingName: " + printingName + " copies: " + copies);
		log.info( " text: "+ text);
		try {
			TextPrinter printer = new TextPrinter(printerName);
			printer.setPrintingName(printingName);
			printer.setText(text);	
			printer.setCopies(copies);
			printer.print();
		} catch (PrinterException e) {
			log.error(e.getMessage(), e);			
			throw new PrinterException("Erro ao imprimir na impressora: " + printerName + ".\nVerifique se ela está ligada, com papel ou com nenhuma impressão em andamento e tente novamente.");
		}
		
		return true;
	}	

	/**
	 * Unlike the print methods, it has no server fallback: with no local entries it returns
	 * silently. Otherwise it sends the ELGIN_I9 open code to every ORDER_CLIENT or CASHDESK entry.
	 */
	public void openCashDrawer() throws PrinterException, CommunicationException, OperationException{
		log.info("openCashDrawer2()  " + PrinterManufactoryEnum.ELGIN_I9 + "  code: " + PrinterManufactoryEnum.ELGIN_I9.getOpenCashrdrawerCode());
		load();
		selectAll();
		if(!haveLocalPrinters()){
			return;
		}
		
		boolean findedPrinter = false;
		for(Printing printing : this.selectedPrintings){
			if(printing.getLayout().equals(LayoutOrderPrintEnum.ORDER_CLIENT) 
					|| printing.getLayout().equals(LayoutOrderPrintEnum.CASHDESK)){
				findedPrinter = true;
				sendCommandToPrinter(PrinterManufactoryEnum.ELGIN_I9, " ", printing.getPrinter(), printing.getCopies());
			}
		}
		
		if(!findedPrinter){
			System.out.println("Sem impressora configurada para a impressão da via do cliente");
		}
	}

	/**
	 * Sends the manufacturer's drawer-open code as the print text with cutting disabled. The outer
	 * catch wraps every exception, including the one thrown by the inner catch, in a
	 * PrinterException with the same user message.
	 */
	public Boolean sendCommandToPrinter(PrinterManufactoryEnum comando, String printingName, String printerName, int copies) throws PrinterException {
		log.info("!!!!!sendToPrinter2222() printerName " + printerName + " printingName: " + printingName + " copies: " + copies);
		log.info( " text: "+ comando + "  "+ comando.getOpenCashrdrawerCode());
		try {
			try {
				TextPrinter printer = new TextPrinter(printerName);
				printer.setCutAfterPrinting(false);
				printer.setPrintingName(printingName);
				printer.setText(comando.getOpenCashrdrawerCode());	
				printer.setCopies(copies);
				printer.print();
			} catch (PrinterException e) {
				log.error(e.getMessage(), e);			
				throw new PrinterException("Erro ao imprimir na impressora: " + printerName + ".\nVerifique se ela está ligada, com papel ou com nenhuma impressão em andamento e tente novamente.");
			}
		}catch (Exception e2) {
			log.error(e2.getMessage(), e2);
			throw new PrinterException("Erro ao imprimir na impressora: " + printerName + ".\nVerifique se ela está ligada, com papel ou com nenhuma impressão em andamento e tente novamente.");
		}
		
		return true;
	}	
	
	/**
	 * A null service from getPrinterNFCe means either a CLIENT without entries, which is forwarded
	 * to the server, or no matching system printer, which throws.
	 */
	public void printNFCe(Object printObj) throws PrinterException, CommunicationException, OperationException {
		PrintService printer = getPrinterNFCe();

		if(printer == null){
			if(!haveLocalPrinters() && Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT){
				//no client e sem a impressoras configuradas essa impressao vai para o servidor imprimir
				getPrintingActions().printOnServerNFCe(printObj);
				return;
			}else{
				throw new PrinterException("Sem impressora configurada para a impressão do cupom fiscal.");
			}
		}
		NFCeFactory.getPrinting().print(printObj, printer);
	}

	/**
	 * Resolves its printer the same way as printNFCe, and its server fallback also goes through
	 * printOnServerNFCe.
	 */
	public void printPix(Object printObj) throws PrinterException, CommunicationException, OperationException {
		PrintService printer = getPrinterNFCe();

		if(printer == null){
			if(!haveLocalPrinters() && Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT){
				//no client e sem a impressoras configuradas essa impressao vai para o servidor imprimir
				getPrintingActions().printOnServerNFCe(printObj);
				return;
			}else{
				throw new PrinterException("Sem impressora configurada para a impressão do Pix QR.");
			}
		}
		new PrintingPixImp().print(printObj, printer);
	}

	/**
	 * Returns the first system print service whose name exactly equals the printer of a selected
	 * NFCE or ORDER_CLIENT entry, checked in selection order; null if none matches or on a CLIENT
	 * with no entries.
	 */
	private PrintService getPrinterNFCe() throws PrinterException, CommunicationException, OperationException {
		load();
		
		selectAll();

		// Null flavor and attributes ask javax.print for every installed print service, so any of
		// them can be matched by name.
		PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, null);

		if(!haveLocalPrinters() && Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT){
			return null;
		}
								
		for(Printing printing : this.selectedPrintings){
			if(printing.getLayout().equals(LayoutOrderPrintEnum.NFCE) 
					|| printing.getLayout().equals(LayoutOrderPrintEnum.ORDER_CLIENT)){				

				for (PrintService service : printers) {
					boolean equals = service.getName().equals(printing.getPrinter());
					if(equals){
						return service;
					}
				}
			}
		}				

		return null;
	}
	
	/**
	 * inicializa sob demanda o client de acoes de impressao
	 */
	public PrintingActionClient getPrintingActions(){	    	
		if(printingActions == null){			
			printingActions = ActionClientFactory.getPrintingActions();
		}		
		return printingActions;
	}
}
