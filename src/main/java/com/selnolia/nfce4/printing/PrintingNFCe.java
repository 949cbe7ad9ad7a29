/*
 * Contract for printing a receipt response to a print service. The response is typed Object, so
 * either an NFCeResponse or its JSON text can be passed.
 */
package com.selnolia.nfce4.printing;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.PrinterException;

import javax.print.PrintService;

public interface PrintingNFCe {
	
	public void print(Object nfceResponse, PrintService printer) throws PrinterException, CommunicationException, OperationException;
	
}
