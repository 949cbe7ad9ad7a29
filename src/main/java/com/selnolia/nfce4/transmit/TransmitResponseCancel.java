/*
 * Holds the raw reply from the event (cancel) service and reads it by substring search, mirroring
 * TransmitResponse. It also exposes the infEvento and retEvento blocks and the full XML for
 * callers that store them.
 */
package com.selnolia.nfce4.transmit;

import com.selnolia.core.order.OrderStatusInvoiceEnum;

public class TransmitResponseCancel {
	
	protected String response;	
	
	public TransmitResponseCancel(String xml) {
		this.response = xml;
	}
	
	public static void main(String args[]) {
		// Builds a sample event reply but calls no getters. For this reply getStatus would give
		// AUTHORIZED (batch 128, event 135) and getReason "Lote de Evento Processado".
		new TransmitResponseCancel("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
				"<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"+
				"   <soap:Body>\n"+
				"      <nfeResultMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4\">\n"+
				"         <retEnvEvento xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.00\">\n"+
				"            <idLote>202012200546129</idLote>\n"+
				"            <tpAmb>2</tpAmb>\n"+
				"            <verAplic>RSnfce201905151543</verAplic>\n"+
				"            <cOrgao>43</cOrgao>\n"+
				"            <cStat>128</cStat>\n"+
				"            <xMotivo>Lote de Evento Processado</xMotivo>\n"+
				"            <retEvento versao=\"1.00\">\n"+
				"               <infEvento>\n"+
				"                  <tpAmb>2</tpAmb>\n"+
				"                  <verAplic>RSnfce201905151543</verAplic>\n"+
				"                  <cOrgao>43</cOrgao>\n"+
				"                  <cStat>135</cStat>\n"+
				"                  <xMotivo>Evento registrado e vinculado a NF-e</xMotivo>\n"+
				"                  <chNFe>43201211111111000191650110000001181793182929</chNFe>\n"+
				"                  <tpEvento>110111</tpEvento>\n"+
				"                  <nSeqEvento>1</nSeqEvento>\n"+
				"                  <dhRegEvento>2020-12-20T05:46:34-03:00</dhRegEvento>\n"+
				"                  <nProt>143200001236568</nProt>\n"+
				"               </infEvento>\n"+
				"            </retEvento>\n"+
				"         </retEnvEvento>\n"+
				"      </nfeResultMsg>\n"+
				"   </soap:Body>\n"+
				"</soap:Envelope>");	
	}
	
	public OrderStatusInvoiceEnum getStatus() {
		// AUTHORIZED only when 128 appears in the reply and the infEvento block contains cStat
		// 135; anything else is UNAUTHORIZED. The block is also printed to standard error.
		if( response.contains("<cStat>128</cStat>") ){
			String protNfe = getProtNFe();
			System.err.println("RESPONSTA: " + protNfe);
			if( protNfe!=null && protNfe.contains("<cStat>135</cStat>"))
				return OrderStatusInvoiceEnum.AUTHORIZED;
			else
				return OrderStatusInvoiceEnum.UNAUTHORIZED;
		}else{
			return OrderStatusInvoiceEnum.UNAUTHORIZED;
		}
	}
	
	
	public String getReason(){
		// Unlike TransmitResponse, this checks no accented or denial prefixes, so those fall
		// through to the first xMotivo, which is usually the batch message.
		int start = response.indexOf("<xMotivo>Rejeicao:");
		if( start==-1 )
			start = response.indexOf("<xMotivo>Consumo");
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
		// Despite its name, it returns the first infEvento element with its tags, which is the
		// block getStatus inspects.
		int start = response.indexOf("<infEvento>");
		if( start==-1 ){
			return null;
		}else{
			int end = response.indexOf("</infEvento>") + "</infEvento>".length();
			return response.substring(start, end);
		}
	}
	
	public String getResponse(){
		// Returns the first retEvento element, from "<retEvento " through its closing tag, or null
		// if absent.
		int start = response.indexOf("<retEvento ");
		if( start==-1 ){
			return null;
		}else{
			int end = response.indexOf("</retEvento>") + "</retEvento>".length();
			return response.substring(start, end);
		}
	}
	
	public String getProtocolNumber(){
		// Returns the text of the first nProt in the reply, which in the sample is the event
		// protocol inside infEvento.
		int start = response.indexOf("<nProt>");		
		if( start==-1 ){
			return null;
		}else{
			start += "<nProt>".length();
			int end = response.indexOf("</nProt>");
			return response.substring(start, end );
		}
	}
	
	
	public String toString() {
		return response;
	}

	public String getXml() {
		return response;
	}
		
}
