/*
 * Declares the NFCe invoice operations callers use: create, group create, cancel, find, inutNfce
 * and a creation check. NFCeActionClientImp sends each as an HTTP request to an nfce path, while
 * NFCeActionClientLocalImp calls NFCeFactory's handler in process.
 */
package com.selnolia.server.nfce4;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.ParsingException;
import com.selnolia.core.order.Order;
import com.selnolia.core.tables.AccountOrderNfce;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.nfce4.dto.InutNFCe;

public interface NFCeActionClient {
	
	NFCeResponse createInvoice(Order order) throws CommunicationException, ParsingException, Exception;

	NFCeResponse createInvoiceGroup(AccountOrderNfce nfce) throws CommunicationException, ParsingException, Exception;

	NFCeResponse cancelInvoice(Order order) throws CommunicationException, ParsingException, Exception;

	NFCeResponse findInvoice(Order order) throws CommunicationException, ParsingException, Exception;

	NFCeResponse inutNfce(InutNFCe inutNfce) throws CommunicationException, ParsingException, Exception;

	/**
	 * In the HTTP implementation the response text becomes true only when it equals "true",
	 * ignoring case.
	 */
	Boolean isInvoiceCreated(Integer orderId) throws CommunicationException, ParsingException, Exception;

	
}
