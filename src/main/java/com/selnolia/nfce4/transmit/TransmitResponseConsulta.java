/*
 * Holds the raw reply from the protocol consultation service and reads fields from it by substring
 * search. getStatus checks the protocol result code, and the getters return the protocol number,
 * the access key and the reason text. toString gives a JSON form of the object rather than the
 * XML.
 */
package com.selnolia.nfce4.transmit;

import com.google.gson.Gson;
import com.selnolia.core.order.OrderStatusInvoiceEnum;

public class TransmitResponseConsulta {
	
	protected String response;	
	
	public TransmitResponseConsulta(String xml) {
		this.response = xml;
	}
	
	public static void main(String args[]) {
		// Sample reply whose batch and protNFe both carry cStat 100, so getStatus would give
		// AUTHORIZED; no getters are called.
		new TransmitResponseConsulta("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
				"\t\t<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"+
				"\t\t   <soap:Body>\n"+
				"\t\t      <nfeResultMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4\">\n"+
				"\t\t         <retConsSitNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\">\n"+
				"\t\t            <tpAmb>1</tpAmb>\n"+
				"\t\t            <verAplic>RSnfce201809061124</verAplic>\n"+
				"\t\t            <cStat>100</cStat>\n"+
				"\t\t            <xMotivo>Autorizado o uso da NF-e</xMotivo>\n"+
				"\t\t            <cUF>43</cUF>\n"+
				"\t\t            <dhRecbto>2022-01-21T08:50:32-03:00</dhRecbto>\n"+
				"\t\t            <chNFe>43220111111111000191650130001069861315085607</chNFe>\n"+
				"\t\t            <protNFe versao=\"4.00\">\n"+
				"\t\t               <infProt Id=\"ID143220095974154\">\n"+
				"\t\t                  <tpAmb>1</tpAmb>\n"+
				"\t\t                  <verAplic>RSnfce202111190951</verAplic>\n"+
				"\t\t                  <chNFe>43220111111111000191650130001069861315085607</chNFe>\n"+
				"\t\t                  <dhRecbto>2022-01-19T19:40:12-03:00</dhRecbto>\n"+
				"\t\t                  <nProt>143220095974154</nProt>\n"+
				"\t\t                  <digVal>0AZs+6JMyRaswjsvRyZwSqzexjU=</digVal>\n"+
				"\t\t                  <cStat>100</cStat>\n"+
				"\t\t                  <xMotivo>Autorizado o uso da NF-e</xMotivo>\n"+
				"\t\t               </infProt>\n"+
				"\t\t            </protNFe>\n"+
				"\t\t         </retConsSitNFe>\n"+
				"\t\t      </nfeResultMsg>\n"+
				"\t\t   </soap:Body>\n"+
				"\t\t</soap:Envelope>");	
	}
	
	public OrderStatusInvoiceEnum getStatus() {
		// The outer check is implied by the inner one, because protNFe is part of the reply. The
		// result therefore hinges on protNFe holding cStat 100; a missing protNFe gives
		// UNAUTHORIZED.
		if( response.contains("<cStat>100</cStat>") ){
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
		// Same search order as TransmitResponse except that denial messages are not checked for;
		// the first match's text up to its closing tag is returned.
		int start = response.indexOf("<xMotivo>Rejeicao:");
		if( start==-1 )
			start = response.indexOf("<xMotivo>Consumo");
		if( start==-1 )
			start = response.indexOf("<xMotivo>Rejeição:");		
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
			int end = response.indexOf("</nProt>");
			// start cannot be negative after the length is added; a missing closing tag returns
			// null instead of reaching substring with a negative end.
			if(end<0 || start<0 ) {
				return null;
			}
			return response.substring(start, end );
		}
	}
	
	public String getNfceKey() {
		// Returns the first chNFe in the reply. In the sample that is the top-level key, which
		// matches the one inside protNFe.
		int start = response.indexOf("<chNFe>");		
		if( start==-1 ){
			return null;
		}else{
			start += "<chNFe>".length();
			int end = response.indexOf("</chNFe>");
			return response.substring(start, end );
		}
	}
	
	
	/**
	 * Serializes this object with Gson, giving a JSON object whose response field holds the raw
	 * XML, unlike the other response classes, which return the XML directly.
	 */
	public String toString() {
		return new Gson().toJson(this);
	}
	
}
