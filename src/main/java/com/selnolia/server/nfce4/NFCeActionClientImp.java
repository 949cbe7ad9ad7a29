package com.selnolia.server.nfce4;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.ParsingException;
import com.selnolia.core.order.Order;
import com.selnolia.core.tables.AccountOrderNfce;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.nfce4.dto.InutNFCe;
import com.selnolia.server.actions.StandardActionClient;

/**
 *          <pre>
 *          Classe responsável por realizar a comunicação entre os clientes e os servidores
 *          na elaboração na comunicação de:
 *          --> AccountServer --> HandlerNF
 * 
 */

public class NFCeActionClientImp extends StandardActionClient implements NFCeActionClient{
	
	/* Serviço que cria uma Invoice com base em uma Order,
	 * retorna um objeto NFCeResponse com os dados da NFCe.
	 */

	@Override
	public NFCeResponse createInvoice(Order order) throws CommunicationException, ParsingException, Exception {
		return post(buildPath("nfce","createInvoice"), order, NFCeResponse.class);
	}
	@Override
	public NFCeResponse createInvoiceGroup(AccountOrderNfce nfce) throws CommunicationException, ParsingException, Exception {
		return post(buildPath("nfce","createInvoiceGroup"), nfce, NFCeResponse.class);
	}
	
	/* Serviço que cancela uma Invoice com base em uma Order,
	 * retorna um objeto NFCeResponse com os dados de cancelamento da NFCe.
	 */
	@Override
	public NFCeResponse cancelInvoice(Order order) throws CommunicationException, ParsingException, Exception {
		return post(buildPath("nfce","cancelInvoice"), order, NFCeResponse.class);
	}
	
	/* Serviço que consome outro serviço que busca dados de NFCe
	 * atraves de uma Order retorna um objeto NFCeResponse com os dados da NFCe.
	 */
	@Override
	public NFCeResponse findInvoice(Order order) throws CommunicationException, ParsingException, Exception {
		return  post(buildPath("nfce","findInvoice"), order, NFCeResponse.class);
	}
	/* Serviço que consome um serviço para atualização de dados de NFCe em memória
	 * do PDV com base no resultado de uma criação de NFCe pelo SAT.
	 */
	public void satUpdateInvoiceOrder(Order order)throws CommunicationException, ParsingException, Exception {
		System.out.println("NFCeActionClientImp.satUpdateInvoiceOrder() order num: "+order.getWorkShiftCount());
		 post(buildPath("nfce","satUpdateInvoiceOrder"),order);
	}
	/* Serviço que consome o serviço de inutilização de NFCe pelo Servidor de NFCe
	 * devolvendo o response com os valores de response.
	 */
	@Override
	public NFCeResponse inutNfce(InutNFCe inut)throws CommunicationException, ParsingException, Exception {
		return post(buildPath("nfce","inutNfce"), inut, NFCeResponse.class);
	}
	@Override
	public Boolean isInvoiceCreated(Integer orderId) throws CommunicationException, ParsingException, Exception {
		StringBuilder sb = new StringBuilder("?");
		sb.append("orderId=");
		sb.append(orderId);
		String path = buildPath("nfce","isInvoiceCreated",sb.toString());
		String result = get(path);
		return new Boolean(result);
	}
	
}
