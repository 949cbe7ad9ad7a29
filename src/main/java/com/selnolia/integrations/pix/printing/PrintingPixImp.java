/*
 * Prints a PIX QR slip using a Jasper report. The input is either a PixPrintReport or an object
 * whose toString yields PixPrintReport JSON. It is mapped into a report source and parameters,
 * filled into the Pix2.jrxml template loaded from the classpath, and sent to the given
 * PrintService.
 */
package com.selnolia.integrations.pix.printing;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.printer.JasperReportPrinter;
import com.selnolia.integrations.pix.PixPrintReport;
import com.selnolia.integrations.pix.report.MapperReportPixImp;

import java.io.InputStream;

import javax.print.PrintService;

import org.apache.log4j.Logger;

public class PrintingPixImp {

	private Logger log = Logger.getLogger(this.getClass().getName());

	public void print(Object printObj, PrintService printer) throws PrinterException, CommunicationException, OperationException {
		log.info("print() " + printObj);
		PixPrintReport response = null;
		if (printObj instanceof PixPrintReport) {
			log.info("PixPrintReport instance ");
			response = (PixPrintReport) printObj;
		} else {
			log.info("PixPrintReport client");
			// Objects of any other type are read by parsing their toString text as JSON into a
			// PixPrintReport.
			response = GsonFactory.createGson().fromJson(printObj.toString(), PixPrintReport.class);
		}

		JasperReportPrinter jasperPrinter = null;
		// try-with-resources closes the template stream after printing finishes or fails.
		try (InputStream stream = getClass().getResourceAsStream("/com/selnolia/integrations/pix/report/Pix2.jrxml")) {
			MapperReportPixImp mapper = new MapperReportPixImp(response);
			jasperPrinter = new JasperReportPrinter();
			jasperPrinter.setName("PixQr");
			jasperPrinter.setJrXML(stream);
			jasperPrinter.addSource(mapper.toReportSource());
			jasperPrinter.setParameters(mapper.getParameters());
			jasperPrinter.fillReport();
			jasperPrinter.print(printer);

		} catch (Exception e) {
			log.error(e);
			if (e instanceof PrinterException) {
				throw (PrinterException) e;
			}
			if (e instanceof CommunicationException) {
				throw (CommunicationException) e;
			}
			if (e instanceof OperationException) {
				throw (OperationException) e;
			}
			throw new RuntimeException(e);
		}
	}
}
