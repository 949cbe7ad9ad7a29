/*
 * Runs the point-of-sale fiscal invoice (NFCe) tasks: loading orders, zipping a month's invoice
 * folder to the desktop, reprinting, cancelling, retrying issue, exporting a CSV report and
 * voiding a number range. Most public methods start a new single-thread executor per call and
 * report back through an ActionClientListener, so callers get results asynchronously. Reprint,
 * cancel, retry and void first pass the same gate: SAT (local or server) enabled, or a valid NFCe
 * configuration. Server calls go through action clients that the getters create on first use, and
 * invoiceNew attaches TEF and promotional texts to the response before printing.
 */
package com.selnolia.core.nfce;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.OrderWithoutNFCeException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderFilters;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.core.utils.files.WindowsDesktopFolder;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.core.utils.zip.ZipUtil;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.nfce4.dto.InutNFCe;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.server.nfce4.NFCeActionClient;
import com.selnolia.server.order.OrderActionClient;
import com.selnolia.view2.components.JOMessageDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class NFCeController {
	Logger log=Logger.getLogger(getClass().getName() );
	/**
	 * Holds the last list fetched by load; it is assigned on the worker thread that load starts.
	 */
	private List<Order> orders;
	/**
	 * Created on demand by getOrderActions; code here reads it through that getter, not directly.
	 */
	private OrderActionClient orderActions;
	/**
	 * Created on demand by getNfceActions; code here reads it through that getter, not directly.
	 */
	private NFCeActionClient nfceActions;

	/**
	 * Fetches the filtered orders off the caller's thread. Success goes to onSucessHandler with
	 * the list; any failure is logged and reported with a fixed retry message instead of the
	 * exception text.
	 */
	public void load(OrderFilters filters, ActionClientListener<List<Order>> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable(){
			public void run() {
				try {
					orders =getOrderActions().list(filters);
					listener.onSucessHandler("Pedidos carregados com sucesso.", orders);
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
					listener.onExceptionToUser("Nao conseguiu carregar as notas, tente novamente", e1);
				}
				
			}
		});
	}

	public void exportNFce(Date month, ActionClientListener<Void> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable(){
			public void run() {
				try {
					// The yyyy-MM name is used both as the month folder under the NFCe directory
					// and in the zip name, so a month's folder is exported as
					// NOTAS-FISCAIS-yyyy-MM.zip.
					String monthFile=new SimpleDateFormat("yyyy-MM").format(month);
					File source = new File(PdvFiles.getNFCeDirectory(), monthFile);
					
					// Creates the month folder if absent, so zipping has a source directory even
					// for a month with no stored invoices.
					source.mkdirs();
					// December 2020 also takes the files stored in the 2021-12 folder
					if(monthFile.equalsIgnoreCase("2020-12")) {
						File source2021 = new File(PdvFiles.getNFCeDirectory(), "2021-12");
						for (String f : source2021.list()) {
							System.out.println("f: "+f);
							System.out.println("source: "+source.getAbsolutePath());
							// Each file keeps its name and is copied into the month folder, so the
							// zip built below includes it.
							File newFileInDir=new File(source.getAbsolutePath()+"/"+f);
							FilesUtil.copyFile(new File(source2021.getAbsolutePath()+"/"+f), newFileInDir);
						}
					}
					
					System.out.println(" nfceMonth.getAbsolutePath() "+source.getAbsolutePath());
					String exportFilePath = getExportDir()+"/NOTAS-FISCAIS-"+monthFile+".zip";
					// The archive goes to the desktop folder chosen by getExportDir.
					ZipUtil.zipFile(source.getAbsolutePath(),exportFilePath );
					// The month is written in full with the default locale and upper-cased for the
					// user message; no result value is passed.
					listener.onSucess("Notas gravadas do mês " + new SimpleDateFormat("MMMM").format(month).toUpperCase() + " no arquivo : NOTAS-FISCAIS-"+monthFile+".zip na área de trabalho no seu computador.", null);
				}catch (Exception e) {
					log.error(e.getMessage(), e);
					listener.onExceptionToUser(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Uses the home directory's Desktop folder when it exists, otherwise asks WindowsDesktopFolder
	 * for the user's desktop path.
	 */
	private String getExportDir() {
		String exportPath = System.getProperty("user.home")+"/Desktop";
		if(!new File(exportPath ).exists()) {
			exportPath = WindowsDesktopFolder.getCurrentUserDesktopPath();
		}
		return exportPath;
	}

	/**
	 * Both checks before the executor fail on the calling thread with OrderWithoutNFCeException,
	 * so the listener can be called before this method returns. The lookup and printing run in the
	 * background.
	 */
	public void reprint(Order order, ActionClientListener<Void> listener) {
		log.info("invoiceRePrint()");
		SettingsController settings = Pdv.getInstance().getSettingsController();
		boolean isSat= Pdv.getInstance().getSettingsLocalController().isSatLocalEnabled() || Pdv.getInstance().getSettingsLocalController().isSatServerEnabled();
		// Shared gate: stops when neither SAT mode is enabled nor the NFCe settings are valid.
		if(!isSat && !settings.isNFCeValidConfiguration()) {
			listener.onExceptionHandler(new OrderWithoutNFCeException("Pedido sem NFCe emitida por isso não pode ser impressa."));
			return;
		}
		// An order with no NFCe key has never had an invoice issued, so there is nothing to fetch
		// or print.
		if(!StringsUtil.isValid(order.getNFCeKey())) {
			listener.onExceptionHandler(new OrderWithoutNFCeException("Pedido sem NFCe emitida por isso não pode ser impressa."));
			return;
		}
		Executors.newSingleThreadExecutor().execute(new Runnable(){
			public void run() {
				try {
					NFCeResponse orderInvoice = getNfceActions().findInvoice(order);
					if(orderInvoice==null) {
						listener.onExceptionHandler(new OrderWithoutNFCeException("Não foi possivel localizar a NFCe:: "+order.getNFCeKey()));
						return;
					}
					if(orderInvoice!=null) {
						// The promotional text is attached again because the printout is rebuilt
						// from the fetched response.
						orderInvoice.setExtraMessage(getPromotionalMessage(order));
						PrintingController.getInstance().printNFCe(orderInvoice);
					}
					listener.onSucessHandler("Nota enviada para a impressora com sucesso", null);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					listener.onExceptionHandler(e);
				}
			}
		});
	}

	/**
	 * Returns silently, with no feedback, when the gate fails or the order's invoice is not
	 * AUTHORIZED. Errors from the background cancel are shown in a dialog because there is no
	 * listener.
	 */
	public void invoiceCancel(Order order) {
		log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> invoiceCancel() id: "+order.getId());

		SettingsController settings = Pdv.getInstance().getSettingsController();
		boolean isSat= Pdv.getInstance().getSettingsLocalController().isSatLocalEnabled() || Pdv.getInstance().getSettingsLocalController().isSatServerEnabled();
		if(!isSat && !settings.isNFCeValidConfiguration()) {
			return;
		}
		if(order.getInvoiceStatus()!= OrderStatusInvoiceEnum.AUTHORIZED ) {
			log.info("SEM NOTA EMITIDA!!!!!");
			return;
		}
		Executors.newSingleThreadExecutor().execute(new Runnable(){
			public void run() {
				try {
					NFCeResponse cancelInvoice = getNfceActions().cancelInvoice(order);
					// The cancellation response is printed only in SAT mode; with plain NFCe it is
					// sent to the server but not printed.
					if(cancelInvoice!=null  && isSat) { 
						PrintingController.getInstance().printNFCe(cancelInvoice);
					}
				}catch (Exception e) {
					e.printStackTrace();
					log.error(e.getMessage(), e);
					JOMessageDialog.showMessage(e.getMessage());
				}
			}
		});
	}

	/**
	 * A missing configuration and an already authorized invoice are both reported through
	 * onSucess, not as errors, so the caller treats them as nothing to do.
	 */
	public void invoiceCreateRetry(Order order, ActionClientListener<Void> listener) {
		SettingsController settings = Pdv.getInstance().getSettingsController();
		boolean isSat= Pdv.getInstance().getSettingsLocalController().isSatLocalEnabled() || Pdv.getInstance().getSettingsLocalController().isSatServerEnabled();
		if(!isSat && !settings.isNFCeValidConfiguration()) {
			listener.onSucess("Sem configuracaoes validas para tentar emitir a NFCe.", null);
			log.info("Sem configuracaoes validas para tentar emitir a NFCe");
			return;
		}
		if(order.getInvoiceStatus()== OrderStatusInvoiceEnum.AUTHORIZED ) {
			listener.onSucess("NFCe ja emitida para o pedido.", null);
			log.info("NFCe ja emitida para o pedido "+order.getWorkShiftCount());
			return;
		}
		Executors.newSingleThreadExecutor().execute(new Runnable(){
			public void run() {
				try {
					if(invoiceNew(order, true)) {
						listener.onSucess("Nota emitida com sucesso.", null);
					}else {
						// invoiceNew returned false, meaning the status is not AUTHORIZED, for
						// example CONTINGENCY; the exception argument is null here.
						listener.onExceptionToUser("Problema ao tentar emitir a nota.", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					log.error(e.getMessage(), e);
					listener.onExceptionToUser(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Issues the invoice and returns whether its status is AUTHORIZED. The invoice id is copied
	 * onto the order when the server returns one. Printing needs both printInvoice and the
	 * always-print setting.
	 */
	private boolean invoiceNew(Order order, boolean printInvoice) throws Exception {
		// An order whose total is exactly zero gets no invoice and still counts as success.
		if(order.getTotal()==0) {
			log.info("invoiceNew: Pedido com total zerado, não vai emitir a NFCe. orderNumber: "+order.getWorkShiftCount());
			return true;
		}
		NFCeResponse orderInvoice = getNfceActions().createInvoice(order);
		if(orderInvoice.getInvoiceId()!=null) {
			order.setInvoiceId(orderInvoice.getInvoiceId());
		}
		orderInvoice.setTefMessage(getTefMessage(order.getPayments()));
		orderInvoice.setExtraMessage(getPromotionalMessage(order));
		log.info("Print invoice??? "+printInvoice);
		log.info("autorizedXML: "+orderInvoice.getAuthorizedXml());
		if(printInvoice) {
			if(Pdv.getInstance().getSettingsController().isPrintAlwaysPrintNFCe()) {
				PrintingController.getInstance().printNFCe(orderInvoice);
			}else {
				log.info("Esta configurado para nao imprimir a NFCe automaticamente.");
			}
			
		}
		return orderInvoice.getStatus().equals(OrderStatusInvoiceEnum.AUTHORIZED);
	}

	/**
	 * Writes RELATORIO_NOTAS.csv on the desktop with one semicolon-separated row per order. An
	 * empty list only reports that there is nothing to export and creates no file.
	 */
	public void exportReport(List<Order> orders, boolean removeDeliveryFee, ActionClientListener<Void> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable(){
			public void run() {
				try {
					if(orders.size()==0) {
						listener.onSucess("Sem dados no relatório para exportar.", null);
						return;
					}
					SimpleDateFormat sf=new SimpleDateFormat("HH:mm dd/MM");
					FilesUtil csvFile = new FilesUtil(getExportDir()+"/RELATORIO_NOTAS.csv");
					csvFile.write("Venda;Data;Pagto;Total Venda;Total Nota;Numero;Status;Chave;\n");
					for (Order order : orders) {
						StringBuilder stLine=new StringBuilder();
						stLine.append(order.getWorkShiftCount()).append(";");
						stLine.append(sf.format(order.getCreatedDate())).append(";");
						StringBuilder st=new StringBuilder();
						// Payment names are joined with a trailing comma, so payments A and B give
						// "A,B," in the Pagto column.
						order.getPayments().forEach(p->{
							st.append(p.getMethodName()).append(",");
						});
						stLine.append(st).append(";");
						stLine.append(DoubleUtil.toString(order.getTotal())).append(";");
						// Total Nota subtracts the delivery fee when requested: total 50.00 with
						// fee 5.00 is written as 45.00.
						stLine.append(DoubleUtil.toString(removeDeliveryFee?order.getTotal()-order.getDeliveryFee():order.getTotal())).append(";");
						stLine.append(order.getInvoiceNumber()).append(";");
						// Any status other than AUTHORIZED or CONTINGENCY is written as not
						// issued.
						String status="Não emitida";
						if( order.getInvoiceStatus()== OrderStatusInvoiceEnum.AUTHORIZED ) {
							status="Emitida";
						}
						if( order.getInvoiceStatus()== OrderStatusInvoiceEnum.CONTINGENCY ) {
							status="Contigência";
						}
						stLine.append(status).append(";");
						stLine.append(order.getNFCeKey()).append(";");
						stLine.append("\n");
						csvFile.write(stLine.toString());
					}
					csvFile.finishWriting();
					listener.onSucess("Relatório de notas exportado com sucesso no arquivo RELATORIO_NOTAS.csv na área de trabalho no seu computador.", null);
				}catch (Exception e) {
					e.printStackTrace();
					log.error(e.getMessage(), e);
					listener.onExceptionToUser(e.getMessage(), e);
					// Errors go both to the listener and to a dialog.
					JOMessageDialog.showMessage(e.getMessage());
				}
			}
		});
	}

	/**
	 * Voids a range of invoice numbers. When the gate fails it returns without calling the
	 * listener.
	 */
	public void inutNFCe(InutNFCe inutNFCe, ActionClientListener<Void> listener) {
		log.info("inutNFCe() "+inutNFCe);
		SettingsController settings = Pdv.getInstance().getSettingsController();
		boolean isSat= Pdv.getInstance().getSettingsLocalController().isSatLocalEnabled() || Pdv.getInstance().getSettingsLocalController().isSatServerEnabled();
		if(!isSat && !settings.isNFCeValidConfiguration()) {
			return;
		}
	
		Executors.newSingleThreadExecutor().execute(new Runnable(){
			public void run() {
				try {
					NFCeResponse response=getNfceActions().inutNfce(inutNFCe);
					// Only an AUTHORIZED response gets the message naming the protocol file; any
					// other status passes the server's extra message to onSucessHandler.
					if(response!=null && response.getStatus()==OrderStatusInvoiceEnum.AUTHORIZED) {
						listener.onSucessHandler("Intervalo de notas inutizados com sucesso. O arquivo com o protocolo foi gravado na sua pasta de notas do mês com o nome: inutilizacao_"+response.getProtocolNumber()+".xml", null);
					}else {
						listener.onSucessHandler(response.getExtraMessage(),  null);
					}
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					listener.onExceptionHandler(e);
				}
			}
		});
	}

	/**
	 * Returns null when the store has no promotional code. The code is the order UUID's first 18
	 * characters. A custom store message replaces every "[code]" placeholder with it; otherwise a
	 * default sentence is used.
	 */
	private String getPromotionalMessage(Order order) {
		String code = order.getUuid().substring(0, 18);
        Store store =Pdv.getInstance().getSettingsController().getStore();
		if(store.isPromotionalCode()) {
			String promotionalMessage="Código para participar da promoção: "+ code;
			if(StringsUtil.isValid(store.getPromotionalCodeMessage())) {
				promotionalMessage=store.getPromotionalCodeMessage().replace("[code]",code);
			}
			return promotionalMessage;
		}
		return null;
	}

	/**
	 * In short-receipt mode, joins the short receipts of TEF payments and uses them only when the
	 * result exceeds 10 characters. Otherwise it builds every client message first, then every
	 * store message. A single short receipt "OK" gives "\nOK\n", 4 characters, so the full texts
	 * are used. Non-TEF payments are skipped, and with no TEF payment the result is empty.
	 */
	private String getTefMessage(List<OrderPayment> payments) {
		log.info("getTefMessage");
	    boolean tefReceiptShort=Pdv.getInstance().getSettingsController().isTefReceiptShort();
	    log.info("isTefReceiptShort "+tefReceiptShort);
	    if(tefReceiptShort) {
			log.info("vai imprimir recibo TEF reduzido... ");
		    StringBuilder st = new StringBuilder();
			for (OrderPayment orderPayment : payments) {
				if(orderPayment.isTef()) {
					st.append("\n");
					st.append(orderPayment.getTefReceiptShort());
					st.append("\n");
				}
			}
			if(st.length()>10) {
				return st.toString();
			}
	    }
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
	 * Created on the first call; later calls reuse the same client.
	 */
	public NFCeActionClient getNfceActions() {
		if(nfceActions==null) {
			nfceActions= ActionClientFactory.getNFCeActionClient();
		}
		return nfceActions;
	}

	/**
	 * Created on the first call; later calls reuse the same client.
	 */
	public OrderActionClient getOrderActions() {
		if(orderActions==null) {
			orderActions= ActionClientFactory.getOrderActions();
		}
		return orderActions;
	}
	
	

}
