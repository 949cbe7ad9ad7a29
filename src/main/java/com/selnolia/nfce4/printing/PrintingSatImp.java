/*
 * Prints a SAT receipt through a Jasper report and picks the cancellation template when the
 * response marks a cancelled receipt. The response is read the same way as in the NFC-e printer,
 * and SatMapperReportImp builds the report data and parameters from the authorized XML and
 * messages. The paper cut step runs only after a print that threw nothing.
 */
package com.selnolia.nfce4.printing;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.printer.JasperReportPrinter;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.nfce4.report.SatMapperReportImp;

import java.io.InputStream;

import javax.print.PrintService;

import org.apache.log4j.Logger;

public class PrintingSatImp implements PrintingNFCe{
	
	private Logger log = Logger.getLogger(this.getClass().getName());
	
	@Override
	public void print(Object nfceResponse, PrintService printer) throws PrinterException, CommunicationException, OperationException {
	
		log.info("print NEW() "+ nfceResponse);
		
		String authorizedXml = null;
		NFCeResponse response = null;
		// Same input rule: an NFCeResponse is used as is, and other objects are parsed from their
		// toString() JSON.
		if (nfceResponse instanceof NFCeResponse) {
			log.info("NFCeResponse instance ");
			response = (NFCeResponse) nfceResponse;
			authorizedXml = ((NFCeResponse)nfceResponse).getAuthorizedXml();
		} else {
			log.info("NFCeResponse client");
			response = GsonFactory.createGson().fromJson(nfceResponse.toString(), NFCeResponse.class);
			authorizedXml = response.getAuthorizedXml();
		}
		
		String REPORT="/com/selnolia/nfce4/report/Sat.jrxml";
		// For example, a response with isCancelReceipt() true prints Sat_Cancel.jrxml instead of
		// Sat.jrxml.
		if(response.isCancelReceipt()) {
			REPORT="/com/selnolia/nfce4/report/Sat_Cancel.jrxml";
		}
		
		System.out.println(" REPORT SAT: " + REPORT);
		
		
    	
		try (InputStream jrxml = this.getClass().getResourceAsStream(REPORT)){
				// The mapper receives the same cancel flag, so the data it builds matches the
				// template chosen above.
				SatMapperReportImp mapper = new SatMapperReportImp(authorizedXml, response.isCancelReceipt());
				mapper.setTefMessage(response != null ? response.getTefMessage() : null);
				log.info("response.getExtraMessage() "+response.getExtraMessage());
				mapper.setExtraMessage(response != null ? response.getExtraMessage() : null);
			JasperReportPrinter jasperPrinter = new JasperReportPrinter();
			jasperPrinter.setName("Sat");
			jasperPrinter.setJrXML(jrxml);
			jasperPrinter.addSource(mapper.toReportSource());
			jasperPrinter.setParameters(mapper.getParameters());
			jasperPrinter.fillReport();
			jasperPrinter.print(printer);
			
		} catch (Exception e) {
			log.error(e);
			e.printStackTrace();
			// Domain exceptions are rethrown unchanged and others are wrapped as unchecked; any
			// throw leaves the method before the cut.
			if (e instanceof PrinterException) throw (PrinterException) e;
			if (e instanceof CommunicationException) throw (CommunicationException) e;
			if (e instanceof OperationException) throw (OperationException) e;
			throw new RuntimeException(e);
		}
		
		//CORTA O PAPEL CASO SEJA LINUX E O CORTE ESTEJA CONFIGURADO
		LinuxCutPapperNFCeSat.verifyAndCutAfterPrint(printer);
	}

}
