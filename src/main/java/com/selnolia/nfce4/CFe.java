/*
 * Builds SAT CF-e sale and cancellation XML as plain strings, sends the sale XML through SATLib
 * and keeps the authorized result so it can be saved to disk. A constructor first loads the
 * software-house identity from local settings into static fields. Then generateNormal or
 * generateCancel fills the stXml buffer section by section. transmit sends that buffer to
 * enviarDadosVenda, turns an error status into an exception and keeps the returned XML, key and
 * number. saveAuthorizedXml() uses those three values to name and write the file, so it only
 * writes something after a successful transmit.
 */
package com.selnolia.nfce4;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.Document;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.core.utils.printer.JasperReportPrinter;
import com.selnolia.integrations.sat.ResultSalesParser;
import com.selnolia.integrations.sat.ResultStatus;
import com.selnolia.integrations.sat.dll.SATLib;
import com.selnolia.nfce4.constants.TpAmb;
import com.selnolia.nfce4.constants.UF;
import com.selnolia.nfce4.ordernfce.OrderNFCe;
import com.selnolia.nfce4.ordernfce.OrderNFCeItem;
import com.selnolia.nfce4.ordernfce.OrderNFCePayment;
import com.selnolia.nfce4.report.MapperReportImp;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class CFe {



	/**
	 * These identity values are static, so each constructor that reloads them from settings
	 * changes them for every CFe instance. Whichever instance was built last decides what all
	 * later generate and generateCancel calls write into the ide block.
	 */
	private static String SYSTEM_CNPJ = "33854018000100";
	private static String SYSTEM_SIGN = "EXEMPLO SOFTWARE HOUSE";
	private static String SYSTEM_CASHDESK = "099";
	private static String XML_VERSION = "0.08";

	private Logger log = Logger.getLogger( this.getClass().getName() );

	/**
	 * One XML buffer per instance; generate and generateCancel replace it, and the last one built
	 * is what transmit() sends and getXmlNotSigned() returns.
	 */
	private StringBuilder stXml = new StringBuilder();

	
	/**
	 * Only setSignXml writes this field; preview and insertQr read it, so it must be set before
	 * either runs.
	 */
	private String signXml;
	/**
	 * authorizedXml, cfKey and number are filled by transmit from the SAT reply, and
	 * saveAuthorizedXml() builds its file name from the last two.
	 */
	private String authorizedXml;

	private OrderNFCe orderNFCe;
	private Store store;

	/**
	 * DecimalFormat patterns used by formatNumber: a quantity of 2 under "0.0000" becomes "2.0000"
	 * and a price of 3.9 under "0.00" becomes "3.90".
	 */
	private String vUnComFormat = "0.00";
	private String vPriceFormat = "0.00";
	private String vQtdFormat = "0.0000";
	private String vICMSFormat = "0.0000";
	private static String pICMSFormat = "0.00";
	private static String pPISCOFINSFormat = "0.0000";
	
	private TpAmb tpAmb; // H,P
	private UF uf;

	/**
	 * True when the store arrived with an all-zero CNPJ; getCnpj then keeps reporting the zeros
	 * even though the Store object was given other values.
	 */
	private boolean storeDebug = false;
	private String cfKey;
	private int number;


	public CFe() {
		
	}

	/**
	 * Reads signature, cashier number and XML version from local settings before the zero-CNPJ
	 * check, so the debug branch overrides the signature and cashier loaded just above. This is
	 * the only constructor that sets orderNFCe, which generate needs.
	 */
	public CFe(int number, int serie, OrderNFCe orderNFCe, Store store) {
		this.orderNFCe = orderNFCe;
		this.store = store;

		SettingsLocalController settingsLocalController = Pdv.getInstance().getSettingsLocalController();
		SYSTEM_SIGN = settingsLocalController.getSatSign();
		SYSTEM_CASHDESK = settingsLocalController.getSatCashierNumber();
		XML_VERSION = settingsLocalController.getSatXMLVersion();


		// The passed Store is changed in place, so the caller's object keeps the replacement CNPJ
		// and IE after construction.
		if(store.getCnpj().equals("00000000000000")) {
			storeDebug = true;
			store.setCnpj("08723218000186");
			store.setIe("149626224113");

			SYSTEM_CNPJ = "16716114000172";
			SYSTEM_SIGN = "SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT";
			SYSTEM_CASHDESK = "099";
		}
	}

	/**
	 * Sets no order and does not reload the XML version or SYSTEM_CNPJ, so it leaves those static
	 * values as a previous instance set them. It only suits calls that need the store, not
	 * generateNormal.
	 */
	public CFe(Store store) {

		SettingsLocalController settingsLocalController = Pdv.getInstance().getSettingsLocalController();
		SYSTEM_SIGN = settingsLocalController.getSatSign();
		SYSTEM_CASHDESK = settingsLocalController.getSatCashierNumber();

		this.store = store;


		if(store.getCnpj().equals("00000000000000")) {
			storeDebug = true;
			store.setCnpj("08723218000186");
			store.setIe("149626224113");
		}
	}

	public void generateNormal() throws Exception {
		generate();
	}

	/**
	 * The access key goes straight into the chCanc attribute, and emit, dest, total and infAdic
	 * are written as empty elements. Unlike generate, this method runs no special-character
	 * cleanup over the result.
	 */
	public void generateCancel(String chave) throws Exception {
		log.info("NEW CANCEL");

		stXml = new StringBuilder();

		add("<CFeCanc>");
		add("<infCFe chCanc=\"" + chave + "\">");
		add("<ide>");
		add("<CNPJ>" + SYSTEM_CNPJ + "</CNPJ>");
		add("<signAC>" + SYSTEM_SIGN + "</signAC>");
		add("<numeroCaixa>"+ SYSTEM_CASHDESK +"</numeroCaixa>");
		add("</ide>");
		add("<emit></emit><dest></dest><total></total><infAdic></infAdic>");
		add("</infCFe>");
		add("</CFeCanc>");
	}

	/**
	 * Sections are appended in a fixed order, ide, emit, dest, det items, total, pgto, all inside
	 * infCFe, and any new section must be added in its place within this sequence.
	 */
	private void generate() {
		log.info("NEW GENERATE");

		stXml = new StringBuilder();

		// Both values are recomputed on each generate; tpAmb is HOMOLOGATION only when
		// getNfceHomolog returns exactly 1.
		uf = UF.forValue(store.getAddress().getState());
		tpAmb = store.getNfceHomolog() == 1 ? TpAmb.HOMOLOGATION : TpAmb.PRODUCTION;

		add("<CFe>");
		add("<infCFe versaoDadosEnt=\"" + XML_VERSION + "\">");

		add("<ide>");
		add("<CNPJ>" + SYSTEM_CNPJ + "</CNPJ>");
		add("<signAC>" + SYSTEM_SIGN + "</signAC>");
		add("<numeroCaixa>"+ SYSTEM_CASHDESK +"</numeroCaixa>");
		add("</ide>");

		add("<emit>");
		add("<CNPJ>" + store.getCnpj().trim() + "</CNPJ>");
		add("<IE>" + store.getIe().trim() + "</IE>");
		add("<cRegTribISSQN>1</cRegTribISSQN>");
		add("<indRatISSQN>N</indRatISSQN>");
		add("</emit>");

		// A buyer document is tried as CPF first, then as CNPJ. Blank or invalid input falls
		// through to an empty dest element, so the element is written in every case.
		if(StringsUtil.isValidWithoutWhiteSpaces(orderNFCe.getCustomerCPFouCNPJ())) {

			Document doc = new Document(orderNFCe.getCustomerCPFouCNPJ());


			if (doc.isValidCPF()) {
				add("<dest>");
				add("<CPF>");
				add(doc.getCPF(false));
				add("</CPF>");
				add("</dest>");
			} else if (doc.isValidCNPJ()) {
				add("<dest>");
				add("<CNPJ>");
				add(doc.getCnpj(false));
				add("</CNPJ>");

				add("</dest>");
			} else {
				add("<dest>");
				add("</dest>");
			}
		} else {
			add("<dest>");
			add("</dest>");
		}


		buildProds();
		buildTotals();

		buildPags();

		add("</infCFe>");
		add("</CFe>");
		// The cleanup runs once over the finished XML, replacing the buffer, so getXmlNotSigned
		// afterwards returns the cleaned text.
		stXml = new StringBuilder(StringsUtil.removeSpecialCharacters(stXml.toString()));
	}



	/**
	 * Needs a buffer from generateNormal first. An ERROR status becomes an exception carrying the
	 * parser's description. Otherwise the response is marked AUTHORIZED, with the CF-e key used as
	 * both observation and key.
	 */
	public NFCeResponse transmit() throws Exception {
		log.info("NEW LOCAL transmit() \n\n"+ stXml.toString());
		String resultSat = SATLib.getInstance().enviarDadosVenda( stXml.toString() );

		log.info(" \n\n resultSat " + resultSat);
		ResultSalesParser parser = new ResultSalesParser(resultSat);

		log.info("parser "+parser);
		
		if(parser.getStatus() == ResultStatus.ERROR) {
			throw new  Exception("Nota nao autorizada, motivo: "+ parser.getResultDescription() );
		}


		NFCeResponse nfceResponse = new NFCeResponse();
		nfceResponse.setStatus(OrderStatusInvoiceEnum.AUTHORIZED);
		nfceResponse.setObservation(parser.getChvCFe());
		nfceResponse.setNfceKey(parser.getChvCFe());
		nfceResponse.setAuthorizedXml(parser.getXmlCFe());

		authorizedXml = parser.getXmlCFe();
		cfKey = parser.getChvCFe();
		try {
			// If the number is not numeric, the exception is printed and swallowed: the field
			// keeps its old value (0 on a fresh instance) and the response gets no number.
			number = Integer.parseInt(parser.getNumber());
			nfceResponse.setNumber(number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nfceResponse;
	}

	public void preview() {

		try {

			// The report template is read from the classpath; signXml is mapped into the report's
			// data source and parameters before the report is filled.
			try (final InputStream stream = this.getClass().getResourceAsStream(("/com/selnolia/nfe/test/report/NFCe.jrxml"))) {

				final MapperReportImp mapper = new MapperReportImp(signXml);

				final JasperReportPrinter report = new JasperReportPrinter();
				report.setJrXML(stream);
				report.addSource(mapper.toReportSource());
				report.setParameters(mapper.getParameters());
				report.fillReport();

				final JFrame f = report.createFrame();
				// pack sizes the frame to its content, and setSize then replaces that with a fixed
				// 800x600 window.
				f.pack();
				f.setSize(new Dimension(800, 600));
				f.setVisible(true);
      }
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With key K and number 567 the name is K_567_sat, which becomes K_567_sat_new.xml in the
	 * current month's NFCe directory. Before a transmit authorizedXml is null, so nothing is
	 * written.
	 */
	public void saveAuthorizedXml() {
		saveAuthorizedXml(authorizedXml, cfKey+"_"+number+"_sat");
	}

	public void saveAuthorizedXml(final String xml, final String name) {

		log.info("saveAuthorizedXml "+xml+" name: "+name);
		// Null or empty XML returns quietly, creating no file.
		if (xml == null || xml.isEmpty()){
			return;
		}

		try{

			final String fileName = PdvFiles.getNFCeDirectoryCurrentMonth()+"/"+name + "_new.xml";

			FilesUtil file = new FilesUtil(fileName);

			// The file is written as UTF-8; the separate getBytes below uses the platform charset
			// and only feeds the log line.
			file.writeFully(xml.getBytes(StandardCharsets.UTF_8));

			final byte[] byteArray =  xml.getBytes();
			log.info("xml.getBytes() " +byteArray.length);
			log.info("salvou o arquivo fechando: "+fileName);
		}catch(final IOException e) {
			log.info("ERRO ao salvar o arquivo: "+name);
			log.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * nItem is numbered from 1 in the order the items come from getItens.
	 */
	private void buildProds() {
		int index = 1;
		for (final OrderNFCeItem notaFiscalItem : orderNFCe.getItens()) {
			buildProd(notaFiscalItem, index++);
		}
	}

	private void buildProd(final OrderNFCeItem item, final int index) {

		System.out.println("item.getValorIcms() " + item);

		add("<det nItem=\"" + index + "\">");
		add("<prod>");
		add("<cProd>" + item.getCodigoProduto().trim() + "</cProd>");
		// The description is reduced to alphanumerics without accents before it goes into xProd.
		add("<xProd>" + StringsUtil.onlyAlphanumericWithoutAccents(item.getDescricaoProduto(),"-").trim() + "</xProd>");
		add("<NCM>" + item.getNcm().trim() + "</NCM>");
		add("<CFOP>" + item.getCfop().trim() + "</CFOP>");
		add("<uCom>"+ item.getUnidadeMedida() +"</uCom>");

		add("<qCom>" + formatNumber(item.getQuantidade(), vQtdFormat,false) + "</qCom>");
		add("<vUnCom>" + formatNumber(item.getValorUnitario(), vUnComFormat, false) + "</vUnCom>");

		add("<indRegra>"+"A"+"</indRegra>");


		// vDesc and vOutro are written only for positive amounts; zero or negative values leave
		// the tag out.
		if(item.getValorDesconto()  > 0 )
			add("<vDesc>" + formatNumber(item.getValorDesconto(), vPriceFormat, false) + "</vDesc>");

		if(item.getValorAcrescimo()  > 0 )
			add("<vOutro>" + formatNumber(item.getValorAcrescimo(), vPriceFormat, false) + "</vOutro>");

		add("</prod>");
		add(getProductTax(item));
		add("</det>");
	}

	/**
	 * The ICMS group is chosen by the item's CST/CSOSN code: 102, 300, 400 and 500 give ICMSSN102;
	 * 00, 20 and 90 give ICMS00 with a rate; 40, 41 and 60 give ICMS40; 900 gives ICMSSN900 with a
	 * rate. Any other code writes no ICMS group, and Orig is always 0.
	 */
	public String getProductTax(final OrderNFCeItem item){
		StringBuilder st = new StringBuilder();
		st.append("<imposto>");
		st.append("<vItem12741>" + formatNumber(item.getValorTotalTributosIbpt(), vPriceFormat, false ) + "</vItem12741>");
		if(item.getCstIcms().equals("102") || item.getCstIcms().equals("300") || item.getCstIcms().equals("400") || item.getCstIcms().equals("500")){
			st.append("<ICMS>");
			st.append("<ICMSSN102>");
			st.append("<Orig>0</Orig>");
			st.append("<CSOSN>"+ item.getCstIcms() +"</CSOSN>");
			st.append("</ICMSSN102>");
			st.append("</ICMS>");
		}else if (item.getCstIcms().equals("00") || item.getCstIcms().equals("20") || item.getCstIcms().equals("90")) {
			st.append("<ICMS>");
			st.append("<ICMS00>");
			st.append("<Orig>0</Orig>");
			st.append("<CST>"+ item.getCstIcms() +"</CST>");
			st.append("<pICMS>" + formatNumber(item.getAliquotaIcms(), pICMSFormat, false) + "</pICMS>");
			st.append("</ICMS00>");
			st.append("</ICMS>");
		}else if (item.getCstIcms().equals("40") || item.getCstIcms().equals("41") || item.getCstIcms().equals("60")) {
			st.append("<ICMS>");
			st.append("<ICMS40>");
			st.append("<Orig>0</Orig>");
			st.append("<CST>"+ item.getCstIcms() +"</CST>");
			st.append("</ICMS40>");
			st.append("</ICMS>");
		}else if (item.getCstIcms().equals("900")) {
			st.append("<ICMS>");
			st.append("<ICMSSN900>");
			st.append("<Orig>0</Orig>");
			st.append("<CSOSN>"+ item.getCstIcms() +"</CSOSN>");
			st.append("<pICMS>" + formatNumber(item.getAliquotaIcms(), pICMSFormat, false) + "</pICMS>");
			st.append("</ICMSSN900>");
			st.append("</ICMS>");
		}

		// Any tax type other than 3 gets fixed PIS and COFINS groups with CST 49. Type 3 builds
		// them from each item's own CST and rates.
		if(store.getNfceTaxType() != 3){
			st.append("<PIS>");
			st.append("<PISSN>");
			st.append("<CST>49</CST>");
			st.append("</PISSN>");
			st.append("</PIS>");
			st.append("<COFINS>");
			st.append("<COFINSSN>");
			st.append("<CST>49</CST>");
			st.append("</COFINSSN>");
			st.append("</COFINS>");
		}else{
			// A CST ending in 01, 02 or 05 gets a rate group with base and rate, while any other
			// non-null CST gets an NT group; a null CST writes no PIS element at all.
			if (item.getCstPis() != null && (item.getCstPis().endsWith("01") || item.getCstPis().endsWith("02") || item.getCstPis().endsWith("05"))) {
				st.append("<PIS>");
				st.append("<PISAliq>");
				st.append("<CST>"+ item.getCstPis() +"</CST>");
				st.append("<vBC>" + formatNumber(item.getValorBcPis(), vPriceFormat, false) + "</vBC>");
				// The stored rate is a percentage divided by 100: 1.65 becomes 0.0165 and is
				// printed as "0.0165". The COFINS branch below does the same, so 7.6 becomes
				// "0.0760".
				st.append("<pPIS>" + formatNumber(item.getAliquotaPis() / 100.0, pPISCOFINSFormat, false) + "</pPIS>");
				st.append("</PISAliq>");
				st.append("</PIS>");
			}else if (item.getCstPis() != null) {
				st.append("<PIS>");
				st.append("<PISNT>");
				st.append("<CST>"+ item.getCstPis() +"</CST>");
				st.append("</PISNT>");
				st.append("</PIS>");
			}
			if (item.getCstCofins() != null && (item.getCstCofins().endsWith("01") || item.getCstCofins().endsWith("02") || item.getCstCofins().endsWith("05"))) {
				st.append("<COFINS>");
				st.append("<COFINSAliq>");
				st.append("<CST>" + item.getCstCofins() + "</CST>");
				st.append("<vBC>" + formatNumber(item.getValorBcCofins(), vPriceFormat, false) + "</vBC>");
				st.append("<pCOFINS>" + formatNumber(item.getAliquotaCofins() / 100.0, pPISCOFINSFormat, false) + "</pCOFINS>");
				st.append("</COFINSAliq>");
				st.append("</COFINS>");
			}else if (item.getCstCofins() != null){
				st.append("<COFINS>");
				st.append("<COFINSNT>");
				st.append("<CST>"+ item.getCstCofins() +"</CST>");
				st.append("</COFINSNT>");
				st.append("</COFINS>");
			}	
		}
		st.append("</imposto>");

		return st.toString();
	}

	private void buildTotals() {
		add("<total>");
		// The total block carries only the order-level tax estimate; no other totals are written
		// here.
		add("<vCFeLei12741>" + formatNumber( orderNFCe.getValorTributosIbpt() , vPriceFormat, false) + "</vCFeLei12741>");
		add("</total>");
	}

	/**
	 * Each payment becomes one MP entry. Type 0 maps to code 01, 1 to 04, 2 to 03 and 3 to 11, and
	 * any other type keeps 99.
	 */
	private void buildPags(){

		add("<pgto>");

		for (final OrderNFCePayment pay : orderNFCe.getPayments()) {

			// SAT payment method code (cMP), "99" when the type is not mapped
			String stType = "99";

			if(pay.getType() == 0) {
				stType = "01";
			}else if (pay.getType() == 1) {
				stType = "04";
			}else if (pay.getType() == 2) {
				stType = "03";
			}else if (pay.getType() == 3) {
				stType = "11";
			}

			add("<MP>");
			add("<cMP>" + stType + "</cMP>");
			add("<vMP>" + formatNumber(pay.getValue().doubleValue(), vPriceFormat, false) + "</vMP>");

			// cAdmC is added only outside type 0 and only when the store's state is CE, compared
			// ignoring case.
			if(pay.getType() != 0 && store.getAddress().getState().equalsIgnoreCase("CE")){
				add("<cAdmC>999</cAdmC>");
			}

			add("</MP>");


		}

		add("</pgto>");
	}

	/**
	 * NaN returns null, and zero also returns null when hideTagIfZero is set. DecimalFormat uses
	 * the default locale's symbols, so a comma decimal separator is swapped for a dot: "3,90"
	 * becomes "3.90".
	 */
	private String formatNumber(final double value, final String format, final boolean hideTagIfZero) {

		if(Double.isNaN(value) || (value == 0 && hideTagIfZero) )
			return null;

		final DecimalFormat formater = new DecimalFormat(format);

		return formater.format(value).replace(',', '.');
	}

	/**
	 * Inserts the QR code as CDATA right after the first <infNFeSupl> opening tag, so signXml must
	 * already contain that tag.
	 */
	private void insertQr(final String qr) {

		final StringBuilder st = new StringBuilder(signXml);


		st.insert(signXml.indexOf("<infNFeSupl>") + "<infNFeSupl>".length() , ("<qrCode><![CDATA[" + (qr) + "]]></qrCode>") );


		signXml = st.toString();
	}

	/**
	 * Text is appended as given. Because generate and generateCancel swap in a new builder, this
	 * always writes to the newest buffer.
	 */
	private void add(final String t) {
		stXml.append(t);
	}

	public String getSignXml() {
		return signXml;
	}

	public void setSignXml(final String signXml) {
		this.signXml = signXml;
	}

	/**
	 * In debug mode the all-zero CNPJ is reported instead of the replacement set on the store.
	 */
	public String getCnpj() {
		if(storeDebug) {
			return "00000000000000";
		}

		return store.getCnpj();
	}

	public String getAuthorizedXml() {
		return authorizedXml;
	}

	public void setAuthorizedXml(final String authorizedXml) {
		this.authorizedXml = authorizedXml;
	}

	/**
	 * Returns the live builder rather than a copy, so changes made through it alter what transmit
	 * sends.
	 */
	public StringBuilder getXmlNotSigned() {
		return stXml;
	}

	/**
	 * Writes a fixed sample authorized XML under the name teste1 through the no-argument
	 * constructor; saveAuthorizedXml reads no store or order fields, so that constructor is
	 * enough.
	 */
	public static void main (String[] args) {

		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><CFe><infCFe Id=\"CFe35210921766224000189590004834390005671726820\" versao=\"0.08\" versaoDadosEnt=\"0.08\" versaoSB=\"030000\"><ide><cUF>35</cUF><cNF>172682</cNF><mod>59</mod><nserieSAT>000483439</nserieSAT><nCFe>000567</nCFe><dEmi>20210910</dEmi><hEmi>095921</hEmi><cDV>0</cDV><tpAmb>1</tpAmb><CNPJ>33854018000100</CNPJ><signAC>SIGNAC_PLACEHOLDER</signAC><assinaturaQRCODE>bfeoibNdJ+T9qsYg0zvE8VFUA61HqRxxvELS2j3oihDK7J8DqZbbX5H9NkFeOX0xOWC7o4mfWwkf69OX6r0RJPSXW5iSo2TQADYz6ZY7aHUrEiustS6fYIWZPlsC2teq59tgxO75g+rdPgqKqqADddZfkgEB0XEjqMgiY3MpTcOoTCtg/Q6cKoEDV7sA4Nn51krbQDvK03/Gunz9UB6m5XHYmvfC9pVyveSB+6sHJKTBfHl6TzS/u78saQKUXLmESRR+GGFLK4jHNvVYwXb8l+duJDmwXm4CVFs4F3ZcvX7fIV0rQSnA+ApMIy5Pkx0A2x1S3pyKPbmw/rjd5CjvRQ==</assinaturaQRCODE><numeroCaixa>001</numeroCaixa></ide><emit><CNPJ>21766224000189</CNPJ><xNome>FICTICIA LANCHONETE EIRELI</xNome><xFant>FICTICIA LANCHES</xFant><enderEmit><xLgr>AVENIDA EXEMPLO</xLgr><nro>100</nro><xCpl>SALA 1</xCpl><xBairro>CENTRO</xBairro><xMun>SAO PAULO</xMun><CEP>01000000</CEP></enderEmit><IE>131643206112</IE><cRegTrib>3</cRegTrib><cRegTribISSQN>1</cRegTribISSQN><indRatISSQN>N</indRatISSQN></emit><dest></dest><det nItem=\"1\"><prod><cProd>38327</cProd><xProd>Maionese de bacon</xProd><NCM>21069090</NCM><CFOP>5102</CFOP><uCom>UN</uCom><qCom>1.0000</qCom><vUnCom>3.90</vUnCom><vProd>3.90</vProd><indRegra>A</indRegra><vItem>3.90</vItem></prod><imposto><vItem12741>0.63</vItem12741><ICMS><ICMS00><Orig>0</Orig><CST>00</CST><pICMS>3.69</pICMS><vICMS>0.14</vICMS></ICMS00></ICMS><PIS><PISAliq><CST>01</CST><vBC>3.90</vBC><pPIS>0.0165</pPIS><vPIS>0.06</vPIS></PISAliq></PIS><COFINS><COFINSAliq><CST>01</CST><vBC>3.90</vBC><pCOFINS>0.0760</pCOFINS><vCOFINS>0.30</vCOFINS></COFINSAliq></COFINS></imposto></det><total><ICMSTot><vICMS>0.14</vICMS><vProd>3.90</vProd><vDesc>0.00</vDesc><vPIS>0.06</vPIS><vCOFINS>0.30</vCOFINS><vPISST>0.00</vPISST><vCOFINSST>0.00</vCOFINSST><vOutro>0.00</vOutro></ICMSTot><vCFe>3.90</vCFe><vCFeLei12741>0.63</vCFeLei12741></total><pgto><MP><cMP>01</cMP><vMP>3.90</vMP></MP><vTroco>0.00</vTroco></pgto><obsFisco xCampo=\"04.06.05.04\"><xTexto>Comete crime quem sonega</xTexto></obsFisco></infCFe><Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignedInfo><CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"></CanonicalizationMethod><SignatureMethod Algorithm=\"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256\"></SignatureMethod><Reference URI=\"#CFe35210921766224000189590004834390005671726820\"><Transforms><Transform Algorithm=\"http://www.w3.org/2000/09/xmldsig#enveloped-signature\"></Transform><Transform Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"></Transform></Transforms><DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"></DigestMethod><DigestValue>q4U4kTaihj0qhs60MSZTMGuEdCQXek0ipYbYNayhsiU=</DigestValue></Reference></SignedInfo><SignatureValue>gROCTcR3tvWju2NG4TZzE1yy1LMXtm5JFxQxLl8JHSknUzqQcNYBi0GV3Q/qo3fQGKDh3R2w4FUzLAYud1mfB29Cx29B1zjyf4+JtntI9iID7pgC0+DWajnkZdBKIBdaXgwrAEQkIUapKn6ULLNf9omQ4xh3sQC30zkrswnNFJmlc7Geq4nlPBfhxRhMc466EzoFOK2mJGSI4Gg6RsbHcXOeXu/Dpw8jZ5LhcrZ+kk32dbCnLUoZ8LszpwRyToZnP/MTs6IpheVB9Qn5vqoS/+STGoFbeW824uerx01TsxQnqLMmYfq02CVhblTBH7MwM1o/zCZCYfkpo/QisOReOg==</SignatureValue><KeyInfo><X509Data><X509Certificate>MIIGiDCCBHCgAwIBAgIJAR2TmO0yTn2CMA0GCSqGSIb3DQEBCwUAMFExNTAzBgNVBAoTLFNlY3JldGFyaWEgZGEgRmF6ZW5kYSBkbyBFc3RhZG8gZGUgU2FvIFBhdWxvMRgwFgYDVQQDEw9BQyBTQVQgU0VGQVogU1AwHhcNMjEwODEyMTc0MDQ5WhcNMjYwODEyMTc0MDQ5WjCBwTESMBAGA1UEBRMJMDAwNDgzNDM5MQswCQYDVQQGEwJCUjESMBAGA1UECBMJU2FvIFBhdWxvMREwDwYDVQQKEwhTRUZBWi1TUDEPMA0GA1UECxMGQUMtU0FUMSgwJgYDVQQLEx9BdXRlbnRpY2FkbyBwb3IgQVIgU0VGQVogU1AgU0FUMTwwOgYDVQQDEzNKT0hOTlkgR08gQ09NRVJDSU8gREUgQUxJTUVOVE9TIExUREE6MjE3NjYyMjQwMDAxODkwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQChPEHsT+qHzDu+EzLSRHWi0gTlPMOUj1Xj7XRGDLhrgIWps0mxwXFrG2LEKSzm621HvYcUpeWSzmqfWIujdJ847LORUfqMJN4UbcOTPLINUX0vWz9xxkWUgJStaKT2Nv2y7chXKKG4gQEF+R7nc3Vc7SxHD9BhLlaauibyJzTvgsnsxtHXNPKMoycdr93ZxsLixqUcC8vg3b3NZNuZGjBF0mbfSSMYkMNyOwauahM/nS6GC7biSeas2nTi9zwjtrp8eUrYHAApMI691nQGPgmokUP+uFDVNuGyXYLlnDqcNjSr2OjRaEaFpSCAp3bac+OFb3HZ6Ge2FNBG4sWTPCuHAgMBAAGjggHwMIIB7DAOBgNVHQ8BAf8EBAMCBeAwdQYDVR0gBG4wbDBqBgkrBgEEAYHsLQMwXTBbBggrBgEFBQcCARZPaHR0cDovL2Fjc2F0LmltcHJlbnNhb2ZpY2lhbC5jb20uYnIvcmVwb3NpdG9yaW8vZHBjL2Fjc2VmYXpzcC9kcGNfYWNzZWZhenNwLnBkZjBlBgNVHR8EXjBcMFqgWKBWhlRodHRwOi8vYWNzYXQuaW1wcmVuc2FvZmljaWFsLmNvbS5ici9yZXBvc2l0b3Jpby9sY3IvYWNzYXRzZWZhenNwL2Fjc2F0c2VmYXpzcGNybC5jcmwwgZQGCCsGAQUFBwEBBIGHMIGEMC4GCCsGAQUFBzABhiJodHRwOi8vb2NzcC5pbXByZW5zYW9maWNpYWwuY29tLmJyMFIGCCsGAQUFBzAChkZodHRwOi8vYWNzYXQuaW1wcmVuc2FvZmljaWFsLmNvbS5ici9yZXBvc2l0b3Jpby9jZXJ0aWZpY2Fkb3MvYWNzYXQucDdjMBMGA1UdJQQMMAoGCCsGAQUFBwMCMAkGA1UdEwQCMAAwJAYDVR0RBB0wG6AZBgVgTAEDA6AQBA4yMTc2NjIyNDAwMDE4OTAfBgNVHSMEGDAWgBSwhYGzKM12KikkS19YSm9o2aywKjANBgkqhkiG9w0BAQsFAAOCAgEAE6wej9A1oeObWeMyr3y/BfO5nU4do5H9DF4d65Xj1AU+4i8X0RWpBpOZuRfXbmdA3wSc1pTEZU1/cDytz7cPO+sue7V1FaMPBOJsZ5wHSLrIo+a5g+zbYAKSd05fypSptKnHOXVRb/17F9J2tLPwON3BMwhaTTdwopgZz018hVRxsCseQq9SduRYVWmhRO2NKKgAC6SKwJfUrs+YFgiD+f1w8DuPof6umuLq8Tv4X2Dd5ZatgrnHEfUIa2hHXrvWKJP0fiSb29rZOprw0OwNoqY2vfbcoMLXXX9m8VGHnl+LBJUMLyA8/pTfvqWUcOgUrbtSW+LNZ3iBQvhkpmwTiX0QpE0jWax+5KFLJhMozE1T36KgQssQ0boPc99r536fLQiRPg/K5/HWz/QsBJy/5i4UVvWuivSP0JA5VBO8YynyHh9rQOfXWI5eDqN5PfuC9GS+GIdlY4r3K5AhbEk2dF1AobPsTfVw8OC6xVQGivgWPXpRibe/xz2Z+vORMHMZEKOVNwcz9HwyEmW8pZsL0QYUs75Hn0mRFr4lQYeQvwUhnanW58a8dvO4PVIn9t79UZjRAZLMFpoYx8UTlJ8aoPCKn/6mh21XV2QtqSC2SbOFLj43pjFoE6g1rEwFqS41d40YAk+7BWEwkj1LwpPwjxwdSX0KoRk7NG8mBBPjQyw=</X509Certificate></X509Data></KeyInfo></Signature></CFe>";

		new CFe().saveAuthorizedXml(xml,"teste1");
	}
}
