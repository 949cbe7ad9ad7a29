/*
 * Holds the raw authorization reply and reads fields from it by substring search rather than XML
 * parsing. Each getter returns the text of the first matching tag, or null when the opening tag is
 * absent.
 */
package com.selnolia.nfce4.transmit;

import com.selnolia.core.order.OrderStatusInvoiceEnum;

public class TransmitResponse {
	
	protected String response;	
	
	public TransmitResponse(String xml) {
		this.response = xml;
	}
	
	public static void main(String args[]) {
		// Sample reply with batch cStat 104 and protocol cStat 301; it prints the denial message
		// as the reason and UNAUTHORIZED as the status.
		TransmitResponse t = new TransmitResponse("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><nfeResultMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4\"><retEnviNFe versao=\"4.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\"><tpAmb>1</tpAmb><verAplic>RSnfce202210200825</verAplic><cStat>104</cStat><xMotivo>Lote processado</xMotivo><cUF>43</cUF><dhRecbto>2022-11-22T07:38:06-03:00</dhRecbto><protNFe versao=\"4.00\"><infProt><tpAmb>1</tpAmb><verAplic>RSnfce202210200825</verAplic><chNFe>43221122222222000191650030001102041279686831</chNFe><dhRecbto>2022-11-22T07:38:06-03:00</dhRecbto><nProt>143221779236830</nProt><digVal>M9S3tQ/8wG2hQJzqpOGAeSOpfiQ=</digVal><cStat>301</cStat><xMotivo>Uso Denegado : Irregularidade fiscal do emitente</xMotivo></infProt></protNFe></retEnviNFe></nfeResultMsg></soap:Body></soap:Envelope>");	
		System.out.println("Reason:  "+t.getReason());
		System.out.println("Status:  "+t.getStatus());
	}
	
	public OrderStatusInvoiceEnum getStatus() {
		// AUTHORIZED only when 104 appears anywhere in the reply and the protNFe block contains
		// cStat 100. A missing protNFe or any other code gives UNAUTHORIZED.
		if( response.contains("<cStat>104</cStat>") ){
			String protNfe = getProtNFe();
			if( protNfe!=null && protNfe.contains("<cStat>100</cStat>"))
				return OrderStatusInvoiceEnum.AUTHORIZED;
			else
				return OrderStatusInvoiceEnum.UNAUTHORIZED;
		}else{
			return OrderStatusInvoiceEnum.UNAUTHORIZED;
		}
	}
	
	public String getReason(){
		// Searches for rejection, consumption and denial messages first, so they win over an
		// earlier batch message. In main's sample "Lote processado" comes first, yet "Uso Denegado
		// : Irregularidade fiscal do emitente" is returned.
		int start = response.indexOf("<xMotivo>Rejeicao:");
		if( start==-1 )
			start = response.indexOf("<xMotivo>Consumo");
		if( start==-1 )
			start = response.indexOf("<xMotivo>Rejeição:");		
		if( start==-1 )
			start = response.indexOf("<xMotivo>Uso Denegado");
		if( start==-1 )
			start = response.indexOf("<xMotivo>");
		if( start==-1 ){
			return null;
		}else{
			start += "<xMotivo>".length();
			int end = response.indexOf("</xMotivo>",start);
			return response.substring(start, end);
		}
	}
	
	public String getProtNFe(){
		int start = response.indexOf("<protNFe ");
		if( start==-1 ){
			return null;
		}else{
			// The block runs from the first "<protNFe " through the first closing tag, tags
			// included.
			int end = response.indexOf("</protNFe>") + "</protNFe>".length();
			return response.substring(start, end);
		}
	}
	
	public String getProtocolNumber(){
		int start = response.indexOf("<nProt>");		
		if( start==-1 ){
			return null;
		}else{
			start += "<nProt>".length();
			// The closing tag is found from the start of the reply, so the result is the text of
			// the first nProt element.
			int end = response.indexOf("</nProt>");
			return response.substring(start, end );
		}
	}
	
	
	public String toString() {
		return response;
	}
}
