/*
 * Holds one raw SOAP reply string and pulls values out of it by plain substring search on fixed
 * tag text, with no XML parsing. The string is set once in the constructor and only read
 * afterwards. getStatus relies on getProtNFe, while getReason, getResponse and getProtocolNumber
 * each cut out one element's text or block, and toString and getXml return the string unchanged.
 */
package com.selnolia.nfce4.transmit;

import com.selnolia.core.order.OrderStatusInvoiceEnum;

public class TransmitResponseInut {

	protected String response;

	/**
	 * Builds a sample reply and only constructs the wrapper; nothing is printed or checked.
	 */
	public static void main(String[] args) {
		String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
				+ "   <soap:Body>\n"
				+ "      <nfeResultMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4\">\n"
				+ "         <retInutNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\">\n"
				+ "            <infInut>\n" + "               <tpAmb>1</tpAmb>\n"
				+ "               <verAplic>RSnfce201905151442</verAplic>\n"
				+ "               <cStat>102</cStat>\n"
				+ "               <xMotivo>Inutilizacao de numero homologado</xMotivo>\n"
				+ "               <cUF>43</cUF>\n" + "               <ano>21</ano>\n"
				+ "               <CNPJ>11111111000111</CNPJ>\n"
				+ "               <mod>65</mod>\n"
				+ "               <serie>17</serie>\n"
				+ "               <nNFIni>101</nNFIni>\n"
				+ "               <nNFFin>102</nNFFin>\n"
				+ "               <dhRecbto>2021-08-04T08:41:11-03:00</dhRecbto>\n"
				+ "               <nProt>143211011827536</nProt>\n"
				+ "            </infInut>\n" + "         </retInutNFe>\n"
				+ "      </nfeResultMsg>\n" + "   </soap:Body>\n"
				+ "</soap:Envelope>";
		new TransmitResponseInut(s);
	}

	public TransmitResponseInut(String response) {
		this.response = response;
	}

	public OrderStatusInvoiceEnum getStatus() {
		// Status 102 alone is not enough: the reply must also contain an infInut block, otherwise
		// it is reported as unauthorized.
		if (response.contains("<cStat>102</cStat>")) {
			String s = getProtNFe();
			System.err.println("RESPONSTA: " + s);
			if (s != null) {
				return OrderStatusInvoiceEnum.AUTHORIZED;
			}
			return OrderStatusInvoiceEnum.UNAUTHORIZED;

		}
		return OrderStatusInvoiceEnum.UNAUTHORIZED;
	}

	public String getReason() {
		// se rejeicao
		int beginReason = response.indexOf("<xMotivo>Rejeicao:");
		// Prefers an xMotivo whose text starts with "Rejeicao:", then one starting with "Consumo",
		// then the first xMotivo of any kind; each search starts at the beginning of the string.
		if (beginReason == -1) {
			beginReason = response.indexOf("<xMotivo>Consumo");
		}
		if (beginReason == -1) {
			beginReason = response.indexOf("<xMotivo>");
		}
		if (beginReason == -1) {
			return null;
		}
		// Skips the opening tag so only the text is returned, e.g. "<xMotivo>Rejeicao:
		// X</xMotivo>" gives "Rejeicao: X".
		beginReason = beginReason + "<xMotivo>".length();
		int endReason = response.indexOf("</xMotivo>", beginReason);
		return response.substring(beginReason, endReason);
	}

	public String getProtNFe() {
		int begineProtNFe = response.indexOf("<infInut>");
		if (begineProtNFe == -1) {
			return null;
		}
		// The end index includes the closing tag, so the whole <infInut>...</infInut> element is
		// returned.
		int endProtNFe = response.indexOf("</infInut>") + "</infInut>".length();
		return response.substring(begineProtNFe, endProtNFe);
	}

	public String getResponse() {
		// The trailing space matches the opening tag only when attributes follow it, as with
		// versao in a reply.
		int beginProtNFe = response.indexOf("<retInutNFe ");
		if (beginProtNFe == -1) {
			return null;
		}
		int endProtNFe = response.indexOf("</retInutNFe>") + "</retInutNFe>".length();
		return response.substring(beginProtNFe, endProtNFe);
	}

	public String getProtocolNumber() {
		int beginProtNFe = response.indexOf("<nProt>");
		if (beginProtNFe == -1) {
			return null;
		}
		beginProtNFe = beginProtNFe + "<nProt>".length();
		// The closing tag is searched from the start of the string, not from the opening tag.
		int endProtNFe = response.indexOf("</nProt>");
		return response.substring(beginProtNFe, endProtNFe);
	}

	@Override
	public String toString() {
		return response;
	}

	public String getXml() {
		return response;
	}
}
