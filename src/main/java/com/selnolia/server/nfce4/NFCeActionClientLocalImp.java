package com.selnolia.server.nfce4;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.ParsingException;
import com.selnolia.core.order.Order;
import com.selnolia.core.tables.AccountOrderNfce;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.nfce4.dto.InutNFCe;
import com.selnolia.nfce4.factory.NFCeFactory;
import com.selnolia.server.actions.StandardActionClient;

import org.apache.log4j.Logger;

/**
 * <pre>
 * Classe responsável por realizar a comunicação entre os clientes e os servidores
 * na elaboração na comunicação de:
 * --> AccountServer --> HandlerNFCe
 * 
 */

public class NFCeActionClientLocalImp extends StandardActionClient implements NFCeActionClient{
Logger log = Logger.getLogger(getClass());
// Serviço que cria uma Invoice com base em uma Order,
// retorna um objeto NFCeResponse com os dados da NFCe,
// em caso de erro ele lança uma OperationException.

@Override
public NFCeResponse createInvoice(Order order) throws CommunicationException, ParsingException, Exception {
	try {
		return NFCeFactory.getHandler().createInvoice(order);
	} catch (Throwable e) {
		e.printStackTrace();
		log.error(e.getMessage(), e);
		throw new OperationException(e.getMessage()!=null?e.getMessage():(e.getCause()!=null?e.getCause().getMessage():e.getMessage()), e);
	}
}

@Override
public NFCeResponse createInvoiceGroup(AccountOrderNfce agroupNfce) throws CommunicationException, ParsingException, Exception {
	try {
		return NFCeFactory.getHandler().createInvoiceGroup(agroupNfce);
	} catch (Throwable e) {
		throw new OperationException(e.getMessage());
	}
}

//Serviço que cancela uma Invoice com base em uma Order,
//retorna um objeto NFCeResponse com os dados de cancelamento da NFCe,
//em caso de erro ele lança uma OperationException.

@Override
public NFCeResponse cancelInvoice(Order order) throws CommunicationException, ParsingException, Exception {
	try {
		return NFCeFactory.getHandler().cancelInvoice(order);
	} catch (Throwable e) {
		e.printStackTrace();
		throw new OperationException(e.getMessage());
	}
}

// Serviço que consome outro serviço que busca dados de NFCe
// atraves de uma Order retorna um objeto NFCeResponse com os dados da NFCe,
// em caso de erro ele lança uma OperationException.

@Override
public NFCeResponse findInvoice(Order order) throws CommunicationException, ParsingException, Exception {
	System.out.println("NFCeActionClient.findInvoice() ORDERID: "+ order.getId()+" INVOICEID: "+order.getInvoiceId());
	try {
		return NFCeFactory.getHandler().findInvoice(order);
	} catch (Throwable e) {
		throw new OperationException(e.getMessage());
	}
}

@Override
public NFCeResponse inutNfce(InutNFCe inut) throws CommunicationException, ParsingException, Exception {
	try {
		return NFCeFactory.getHandler().inutNfce(inut);
	} catch (Throwable e) {
		throw new OperationException(e.getMessage());
	}
}

@Override
public Boolean isInvoiceCreated(Integer orderId)
		throws CommunicationException, ParsingException, Exception {
	try {
		return NFCeFactory.getHandler().isInvoiceCreated(orderId);
	} catch (Throwable e) {
		throw new OperationException(e.getMessage());
	}
}


}
