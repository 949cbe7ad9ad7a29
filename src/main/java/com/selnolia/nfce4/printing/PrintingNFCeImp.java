/*
 * Prints an NFC-e receipt. The response's authorized XML and its TEF and extra messages go through
 * MapperReportImp into the NFCe.jrxml Jasper report, which is filled and sent to the given
 * PrintService. The cut step for that printer runs only after a print that threw nothing.
 */
package com.selnolia.nfce4.printing;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.printer.JasperReportPrinter;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.nfce4.report.MapperReportImp;

import java.io.InputStream;

import javax.print.PrintService;

import org.apache.log4j.Logger;

public class PrintingNFCeImp implements PrintingNFCe{
	
	private Logger log = Logger.getLogger(this.getClass().getName());
	
	@Override
	public void print(Object nfceResponse, PrintService printer) throws PrinterException, CommunicationException, OperationException {
		String authorizedXml = null;
		NFCeResponse response = null;
		// An NFCeResponse is used as is; any other object is parsed by Gson from its toString(),
		// so the response may arrive as JSON text.
		if (nfceResponse instanceof NFCeResponse) {
			response = (NFCeResponse) nfceResponse;
			authorizedXml = ((NFCeResponse)nfceResponse).getAuthorizedXml();
		} else {
			response = GsonFactory.createGson().fromJson(nfceResponse.toString(), NFCeResponse.class);
			authorizedXml = response.getAuthorizedXml();
		}
		
    	JasperReportPrinter jasperPrinter = null;
		// Try-with-resources closes the template stream whether printing succeeds or fails.
		try (InputStream jrxml = this.getClass().getResourceAsStream("/com/selnolia/nfce4/report/NFCe.jrxml")){
				MapperReportImp mapper = new MapperReportImp(authorizedXml);
				mapper.setTefMessage(response != null ? response.getTefMessage() : null);
				mapper.setExtraMessage(response != null ? response.getExtraMessage() : null);
			jasperPrinter = new JasperReportPrinter();
			jasperPrinter.setName("NFce4");
			jasperPrinter.setJrXML(jrxml);
			jasperPrinter.addSource(mapper.toReportSource());
			jasperPrinter.setParameters(mapper.getParameters());
			jasperPrinter.fillReport();
			jasperPrinter.print(printer);
			
		} catch (Exception e) {
			log.error(e);
			// The three declared exceptions pass through unchanged so callers can tell them apart;
			// others become a RuntimeException, and any throw skips the cut below.
			if (e instanceof PrinterException) throw (PrinterException) e;
			if (e instanceof CommunicationException) throw (CommunicationException) e;
			if (e instanceof OperationException) throw (OperationException) e;
			throw new RuntimeException(e);
		}
		
		// Runs only after the receipt was printed, so the cut follows a printed receipt.
		LinuxCutPapperNFCeSat.verifyAndCutAfterPrint(printer);
		
		
	}

}
