/*
 * Turns a store's sale data into NFC-e XML and drives it through signing, sending, archiving and
 * printing. A generate method writes the XML into the shared builder stXml, and the sign helpers
 * move the certificate-signed copy into signXml. The transmit methods send signXml through
 * NFeWebClient or the Pdv web client. On success they merge the returned protocol into
 * authorizedXml and fill an NFCeResponse. The save methods write signXml or authorizedXml into
 * per-month folders; saveContingency also records the note through the contingency service.
 */
package com.selnolia.nfce4;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.Crypt64;
import com.selnolia.core.utils.Document;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.core.utils.printer.JasperReportPrinter;
import com.selnolia.nfce4.certificate.CertificateStore;
import com.selnolia.nfce4.constants.CodMod;
import com.selnolia.nfce4.constants.TpAmb;
import com.selnolia.nfce4.constants.TpEmis;
import com.selnolia.nfce4.constants.TpIntegra;
import com.selnolia.nfce4.constants.UF;
import com.selnolia.nfce4.constants.UrlSefaz;
import com.selnolia.nfce4.contigency.ContigencyService;
import com.selnolia.nfce4.contigency.ContingencyNFCe;
import com.selnolia.nfce4.dto.AuthorizeNFCeDTO;
import com.selnolia.nfce4.dto.ResponseNFCeDTO;
import com.selnolia.nfce4.ordernfce.OrderNFCe;
import com.selnolia.nfce4.ordernfce.OrderNFCeItem;
import com.selnolia.nfce4.ordernfce.OrderNFCePayment;
import com.selnolia.nfce4.report.MapperReportImp;
import com.selnolia.nfce4.transmit.NFeWebClient;
import com.selnolia.nfce4.transmit.TransmitResponse;
import com.selnolia.nfce4.transmit.TransmitResponseCancel;
import com.selnolia.nfce4.transmit.TransmitResponseConsulta;
import com.selnolia.nfce4.transmit.TransmitResponseInut;
import com.selnolia.persistence.ServicePersistenceFactory;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.swing.JFrame;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

/**
 * Builds, signs, transmits and stores the NFC-e XML messages for one store: the sale note,
 * contingency note, cancellation, cancellation by substitution, number voiding (inutilizacao) and
 * status query. Each generate* call fills the instance's builder and sets signXml; the transmit* and
 * save* calls then read signXml, authorizedXml, nfeId, tpAmb and uf, so they must follow a
 * generate* call on the same instance.
 */
public class NFCe {

	private Logger log = Logger.getLogger(this.getClass().getName());
	/**
	 * CNPJ written into the infRespTec group by buildResponsavelTecnico.
	 */
	private static String SYSTEM_CNPJ = "11222333000181";
	private static String SYSTEM_SIGN = "EMPRESA EXEMPLO SERVICOS LTDA";
	private static String SYSTEM_CASHDESK = "099";
	/**
	 * One builder per instance; each generate* method replaces it with a fresh builder before its
	 * first add call.
	 */
	private StringBuilder stXml = new StringBuilder();
	/**
	 * Signed message, without its XML prolog; every transmit, save and preview call reads it, and
	 * generateConsulta stores its unsigned text here so transmitConsulta works the same way.
	 */
	private String signXml;
	/**
	 * Set only by a successful transmit; the save methods skip writing when it is null or empty.
	 */
	private String authorizedXml;
	private OrderNFCe orderNFCe;
	private Store store;
	/**
	 * DecimalFormat patterns for formatNumber: ten decimals for unit prices, two for money, three
	 * for quantities and four for ICMS rates.
	 */
	private String vUnComFormat = "0.0000000000";
	private String vPriceFormat = "0.00";
	private String vQtdFormat = "0.000";
	private String vICMSFormat = "0.0000";
	private static String pPISCOFINSFormat = "0.0000";
	/**
	 * The access key including its check digit; generate builds it, and generateCancel copies it
	 * from the note being cancelled, so getNfekey names files after that note.
	 */
	private String nfeId;
	/**
	 * Note number (nNF); generateCancel overwrites it with the cancelled note's number so saved
	 * file names carry it.
	 */
	private int number;
	private int serie;
	/**
	 * Check digit from generateKeyAndDV, written into ide/cDV.
	 */
	private String cDV;
	private TpAmb tpAmb;
	private UF uf;
	/**
	 * Set when the constructor meets the sentinel CNPJ; getCnpj then reports the sentinel while
	 * the XML uses the replacement written into the store.
	 */
	private boolean storeDebug = false;
	/**
	 * Keys are "state|CST"; values are cBenef codes, or the text NULL meaning no cBenef tag (see
	 * getCBenif).
	 */
	private Map<String, String> mapBenef = new HashMap<>();
	/**
	 * Protocol from the last successful transmitDirect, transmitCancel or transmitInut, or set
	 * from outside; it becomes part of saved file names.
	 */
	private String protocolNumber;
	private CertificateStore certificateStore;
	/**
	 * Range kept from generateInutizacao so that saveAuthorizedXmlInut can name its file; both are
	 * 0 until that call.
	 */
	private int inutIniNumber;
	private int inutEndNumber;

	public NFCe() {

	}

	/**
	 * Leaves number and serie at 0 and the order null, so only builders that never read orderNFCe
	 * (cancel, substitution, voiding, query) can run; generate, transmit and transmitDirect all
	 * read it.
	 */
	public NFCe(Store store) throws Exception {
		this(0, 0, null, store, CertificateStore.initialize(PdvFiles.getNFCeDigitalCertificate(), store.getNfcePassword()));
	}

	/**
	 * Loads the certificate from the store's digital-certificate file, unlocked with the store's
	 * NFC-e password.
	 */
	public NFCe(int number, int serie, OrderNFCe orderNFCe, Store store) throws Exception {
		this(number, serie, orderNFCe, store,
				CertificateStore.initialize(PdvFiles.getNFCeDigitalCertificate(), store.getNfcePassword()));
	}

	/**
	 * Main constructor; it throws when the certificate has expired, after the store may already
	 * have been changed by the CNPJ check.
	 */
	public NFCe(int number, int serie, OrderNFCe orderNFCe, Store store, CertificateStore certificateStore)
			throws Exception {
		this.orderNFCe = orderNFCe;
		this.number = number;
		this.serie = serie;
		this.store = store;
		this.certificateStore = certificateStore;
		// Must run before any generate call, because getCBenif reads mapBenef while the products
		// are built.
		this.buildBenef();
		// Changes the passed Store object itself, so other holders of the same Store also see the
		// replacement CNPJ.
		if (store.getCnpj().equals("00000000000000")) {
			this.storeDebug = true;
			store.setCnpj("44555666000172");
		}
		if (store.getNfceTaxType() == 2) {
			log.info("LOJA COM CRT == 2");
		}

		// Checked once per instance; the message shows the expiry date as dd/MM/yyyy HH:mm.
		if (certificateStore.isExpired()) {
			SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			throw new Exception("Certificado vencido em: " + sf.format(certificateStore.getValidity()));
		}
	}

	/**
	 * Builds the cancel event for an authorized note and signs infEvento; afterwards call
	 * transmitCancel and then saveAuthorizedXmlCancel.
	 */
	public void generateCancel(String nfceKey, String protocolNumber, int nfceNumber, String just) throws Exception {
		stXml = new StringBuilder();
		Date dhEmi = new Date();
		nfeId = nfceKey;
		number = nfceNumber;

		uf = UF.forValue(store.getAddress().getState());
		tpAmb = store.getNfceHomolog() == 1 ? TpAmb.HOMOLOGATION : TpAmb.PRODUCTION;

		add("<envEvento xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.00\">");

		add("<idLote>" + new SimpleDateFormat("yyyyMMddHHmmSSS").format(new Date()) + "</idLote>");

		add("<evento xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.00\">");
		// The Id joins the event code, the note key and the two-digit sequence 01, which matches
		// nSeqEvento below.
		add("<infEvento Id=\"ID110111" + nfceKey + "01\">");
		add("<cOrgao>" + uf.getCode() + "</cOrgao>");
		add("<tpAmb>" + tpAmb.getValue() + "</tpAmb>");
		add("<CNPJ>" + store.getCnpj().trim() + "</CNPJ>");
		add("<chNFe>" + nfceKey + "</chNFe>");
		add("<dhEvento>" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(dhEmi) + "</dhEvento>");
		add("<tpEvento>110111</tpEvento>");
		add("<nSeqEvento>1</nSeqEvento>");
		add("<verEvento>1.00</verEvento>");
		add("<detEvento versao=\"1.00\">");
		add("<descEvento>Cancelamento</descEvento>");
		add("<nProt>" + protocolNumber + "</nProt>");
		add("<xJust>" + just.trim() + "</xJust>");
		add("</detEvento>");
		add("</infEvento>");
		add("</evento>");
		add("</envEvento>");

		// The event is signed without the removeSpecialCharacters pass that the other builders
		// apply.
		signEventXml();

	}

	// builds and signs the offline contingency NFC-e, then inserts its QR code
	public void generateContigency() throws Exception {
		generate(true);
		// Signing must come before the QR step, because buildQRContigency reads the DigestValue
		// that only exists in the signed XML.
		signXml();
		insertQr(buildQRContigency());
	}

	// builds and signs the NFC-e, then inserts its QR code
	public void generateNormal() throws Exception {
		generate(false);
		// The QR goes into infNFeSupl, outside the signed infNFe element, so inserting it after
		// signing leaves the signature intact.
		signXml();
		insertQr(buildQR());
	}

	/**
	 * Writes the whole enviNFe message into stXml, in the element order the builder methods emit;
	 * contingency only changes tpEmis and adds dhCont/xJust.
	 */
	private void generate(boolean contingency) {
		stXml = new StringBuilder();
		// Random 8-digit cNF: Math.random() in [0,1) gives an int from 100000 up to 90099999,
		// padded with zeros, for example 100000 becomes 00100000.
		String cNF = new DecimalFormat("00000000").format((int) ((Math.random() * 9E7) + 1E5));
		Date dhEmi = new Date();

		TpEmis tpEmis = TpEmis.NORMAL;
		if (contingency)
			tpEmis = TpEmis.NFCE_OFFLINE;

		uf = UF.forValue(store.getAddress().getState());
		tpAmb = store.getNfceHomolog() == 1 ? TpAmb.HOMOLOGATION : TpAmb.PRODUCTION;

		// returns key and dv array
		String nfceKeyAndDigit[] = generateKeyAndDV(uf.getCode(), dhEmi, store.getCnpj(), CodMod.NFCE, serie, number,
				tpEmis, cNF);
		// Both tpEmis and cNF enter the key, so a normal and a contingency build of the same order
		// give different keys.
		nfeId = nfceKeyAndDigit[0];
		cDV = nfceKeyAndDigit[1];

		add("<enviNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\">");
		// The literal lot id 1 is exactly what buildAuthorizedXml removes again when it builds
		// nfeProc.
		add("<idLote>" + 1 + "</idLote>");
		add("<indSinc>1</indSinc>");
		add("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");

		add("<infNFe versao=\"4.00\" Id=\"NFe" + nfeId + "\">");

		// 1 DADOS DA NF-E
		// 1.1 NA IDENTIFICACAO DA NF-E
		add("<ide>");
		add("<cUF>" + uf.getCode() + "</cUF>");
		add("<cNF>" + cNF + "</cNF>");
		add("<natOp>VENDA</natOp>");
		add("<mod>65</mod>");
		add("<serie>" + serie + "</serie>");
		add("<nNF>" + number + "</nNF>");
		String dtHrEmi = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(dhEmi);
		add("<dhEmi>" + dtHrEmi + "</dhEmi>");
		add("<tpNF>1</tpNF>");
		add("<idDest>1</idDest>");
		add("<cMunFG>" + store.getIbgeCityId() + "</cMunFG>");
		add("<tpImp>4</tpImp>");
		add("<tpEmis>" + tpEmis.getValue() + "</tpEmis>");
		add("<cDV>" + cDV + "</cDV>");
		add("<tpAmb>" + tpAmb.getValue() + "</tpAmb>");
		add("<finNFe>1</finNFe>");
		add("<indFinal>1</indFinal>");
		add("<indPres>1</indPres>");
		add("<procEmi>0</procEmi>");
		add("<verProc>2.5.6</verProc>");

		// dhCont reuses the emission time, so the contingency start and the issue date are the
		// same instant.
		if (contingency) {
			String dhCont = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(dhEmi);
			add("<dhCont>" + dhCont + "</dhCont>");
			add("<xJust>INSTABILIDADE NA CONEXAO DE INTERNET.</xJust>");
		}

		add("</ide>");

		// allways exists
		add("<emit>");
		add("<CNPJ>" + store.getCnpj().trim() + "</CNPJ>");
		add("<xNome>" + store.getCorporateName().trim() + "</xNome>");
		add("<xFant>" + store.getName().trim() + "</xFant>");
		add("<enderEmit>");
		add("<xLgr>" + store.getAddress().getStreet().trim() + "</xLgr>");
		add("<nro>" + store.getAddress().getNumber().trim() + "</nro>");

		if (StringsUtil.isValid(store.getAddress().getComplement())) // OPTIONAL
			add("<xCpl>" + store.getAddress().getComplement() + "</xCpl>");

		add("<xBairro>" + store.getAddress().getNeighborhood().trim() + "</xBairro>");
		add("<cMun>" + store.getIbgeCityId() + "</cMun>");
		add("<xMun>" + store.getAddress().getCity().trim() + "</xMun>");
		add("<UF>" + store.getAddress().getState().trim() + "</UF>");
		// The ZIP is stored as a number, so leading zeros are lost; one zero is added back when
		// there are fewer than 8 digits, for example 1310100 becomes 01310100.
		String cep = String.valueOf(store.getAddress().getZip());
		if (cep.length() < 8) {
			cep = "0" + cep;
		}
		add("<CEP>" + cep + "</CEP>");
		add("<cPais>1058</cPais>");
		add("<xPais>BRASIL</xPais>");

		if (StringsUtil.isValid(store.getPhone())) // OPTIONAL
			add("<fone>" + store.getPhone().trim() + "</fone>");

		add("</enderEmit>");
		add("<IE>" + store.getIe().trim() + "</IE>");
		add("<CRT>" + store.getNfceTaxType() + "</CRT>");
		add("</emit>");

		// optional
		if (StringsUtil.isValidWithoutWhiteSpaces(orderNFCe.getCustomerCPFouCNPJ())) {

			// The customer group is written only when the document checks as a valid CPF or CNPJ;
			// otherwise the note has no dest group.
			Document doc = new Document(orderNFCe.getCustomerCPFouCNPJ());

			if (doc.isValidCPF()) {
				add("<dest>");
				add("<CPF>");
				add(doc.getCPF(false));
				add("</CPF>");
				add("<indIEDest>9</indIEDest>");
				add("</dest>");
			} else if (doc.isValidCNPJ()) {
				add("<dest>");
				add("<CNPJ>");
				add(doc.getCnpj(false));
				add("</CNPJ>");
				add("<indIEDest>9</indIEDest>");
				add("</dest>");
			}

		}

		// always exists
		buildProds();

		// always exists
		buildTotals();

		add("<transp>"); // always exists
		add("<modFrete>9</modFrete>"); // always exists

		add("</transp>"); // always exists
		buildPags(); // always exists

		add("<infAdic>"); // always exists
		// The store message is appended after ";;" and the order number after ";;;;" to the
		// order's own text, then the whole text is trimmed.
		String additionalInfos = orderNFCe.getAdditionalInfos();

		if (StringsUtil.isValid(store.getNfceAdditionalInfoMessage())) {
			additionalInfos += ";;" + store.getNfceAdditionalInfoMessage();
		}
		if (orderNFCe.getWorkShiftCount() > 0) {
			additionalInfos += ";;;;PEDIDO NUMERO: " + orderNFCe.getWorkShiftCount();
		}
		add("<infCpl>" + additionalInfos.trim() + "</infCpl>");
		add("</infAdic>");

		// INFO RESPONSAVEL TECNICO
		buildResponsavelTecnico();

		add("</infNFe>");

		// Mae do qrCode
		add("<infNFeSupl>");
		// Only urlChave is written here; insertQr later puts the qrCode element just before it,
		// right after the opening tag.
		add("<urlChave>" + UrlSefaz.getUrlKey(uf.name()) + "</urlChave>");
		add("</infNFeSupl>");

		add("</NFe>");
		add("</enviNFe>");
		// The cleanup runs on the whole text before signing, so the signature covers exactly the
		// text that is sent.
		stXml = new StringBuilder(StringsUtil.removeSpecialCharacters(stXml.toString()));

	}

	
	/**
	 * Builds and signs the voiding request for note numbers iniNumber to endNumber of the given
	 * series; the serie parameter hides the field, which stays unchanged.
	 */
	public void generateInutizacao(int iniNumber, int endNumber, int serie, String just) throws Exception {
		
		// Kept for the file name that saveAuthorizedXmlInut builds after transmitInut.
		this.inutIniNumber = iniNumber;
		this.inutEndNumber = endNumber;
		
		log.info("generateInutizacao ");
		stXml = new StringBuilder();

		uf = UF.forValue(store.getAddress().getState());
		tpAmb = store.getNfceHomolog() == 1 ? TpAmb.HOMOLOGATION : TpAmb.PRODUCTION;

		// Two-digit year of the current date, used both in the Id and in the ano element.
		String ano = new SimpleDateFormat("yy").format(new Date());

		// Id digits: state code, yy, CNPJ, model 65, series in 3 digits, then first and last
		// number in 9 digits each; series 1 with range 10 to 12 ends in 001000000010000000012.
		StringBuilder stId = new StringBuilder();
		stId.append(uf.getCode());
		stId.append(ano);
		stId.append(store.getCnpj());
		stId.append(65);
		stId.append(new DecimalFormat("000").format(serie));
		stId.append(new DecimalFormat("000000000").format(iniNumber));
		stId.append(new DecimalFormat("000000000").format(endNumber));
		log.info("ID: " + stId);

		add("<envInut>");
		add("<inutNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\">");
		add("<infInut Id=\"ID" + stId.toString() + "\">");
		add("<tpAmb>" + tpAmb.getValue() + "</tpAmb>");
		add("<xServ>INUTILIZAR</xServ>");
		add("<cUF>" + uf.getCode() + "</cUF>");
		add("<ano>" + ano + "</ano>");
		add("<CNPJ>" + store.getCnpj().trim() + "</CNPJ>");

		add("<mod>65</mod>");
		add("<serie>" + serie + "</serie>");
		add("<nNFIni>" + iniNumber + "</nNFIni>");
		add("<nNFFin>" + endNumber + "</nNFFin>");
		add("<xJust>" + just + "</xJust>");

		add("</infInut></inutNFe>");
		add("</envInut>");

		stXml = new StringBuilder(StringsUtil.removeSpecialCharacters(stXml.toString()));

		// Signs the infInut element through its Id attribute.
		signInutXml();
	}

	/**
	 * The status query is sent unsigned; uf is not set here, since the message does not use it.
	 */
	public void generateConsulta(String nfceKey) throws Exception {
		stXml = new StringBuilder();

		tpAmb = store.getNfceHomolog() == 1 ? TpAmb.HOMOLOGATION : TpAmb.PRODUCTION;
		add("<consSitNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\">");
		add("<tpAmb>" + tpAmb.getValue() + "</tpAmb>");
		add("<xServ>CONSULTAR</xServ>");
		add("<chNFe>" + nfceKey + "</chNFe>");
		add("</consSitNFe>");

		stXml = new StringBuilder(StringsUtil.removeSpecialCharacters(stXml.toString()));

		// Puts the plain XML where transmitConsulta reads the outgoing message.
		signXml = stXml.toString();
	}

	/**
	 * Builds and signs the cancellation by substitution of nfceKeyCancel by nfceKeyNew; unlike
	 * generateCancel, it leaves nfeId and number unchanged.
	 */
	public void generateCancelSubstituicao(String nfceKeyCancel, String protocolNumberCancel, String nfceKeyNew)
			throws Exception {
		stXml = new StringBuilder();
		Date dhEmi = new Date();

		uf = UF.forValue(store.getAddress().getState());
		tpAmb = store.getNfceHomolog() == 1 ? TpAmb.HOMOLOGATION : TpAmb.PRODUCTION;

		add("<envEvento xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.00\">");
		add("<idLote>" + new SimpleDateFormat("yyyyMMddHHmmSSS").format(new Date()) + "</idLote>");

		add("<evento xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.00\">");
		// Same Id pattern as generateCancel, with the substitution event code in front.
		add("<infEvento Id=\"ID110112" + nfceKeyCancel + "01\">");
		add("<cOrgao>" + uf.getCode() + "</cOrgao>");
		add("<tpAmb>" + tpAmb.getValue() + "</tpAmb>");
		add("<CNPJ>" + store.getCnpj().trim() + "</CNPJ>");
		add("<chNFe>" + nfceKeyCancel + "</chNFe>");
		add("<dhEvento>" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(dhEmi) + "</dhEvento>");
		add("<tpEvento>110112</tpEvento>");
		add("<nSeqEvento>1</nSeqEvento>");
		add("<verEvento>1.00</verEvento>");
		add("<detEvento versao=\"1.00\">");
		add("<descEvento>Cancelamento por substituicao</descEvento>");
		add("<cOrgaoAutor>" + uf.getCode() + "</cOrgaoAutor>");
		add("<tpAutor>1</tpAutor>");
		add("<verAplic>1.00</verAplic>");
		add("<nProt>" + protocolNumberCancel + "</nProt>");
		add("<xJust>Nao houve retorno do XML autorizado da nota original</xJust>");
		add("<chNFeRef>" + nfceKeyNew + "</chNFeRef>");
		add("</detEvento>");
		add("</infEvento>");
		add("</evento>");
		add("</envEvento>");

		signEventXml();

	}

	/**
	 * Adds the technical-contact group only for the states in the list; other states get no
	 * infRespTec.
	 */
	private void buildResponsavelTecnico() {

		String stStates = "AL|AM|MS|PE|PR|SC|TO";
		String stUf = uf.name();
		// A substring check on the pipe-separated list, using the enum constant name of uf.
		if (stStates.contains(stUf)) {

			add("<infRespTec>");
			add("<CNPJ>" + SYSTEM_CNPJ + "</CNPJ>");
			add("<xContato>Suporte PDV</xContato>");
			add("<email>suporte@exemplo.example</email>");
			add("<fone>11900000000</fone>");
			add("</infRespTec>");
		}
	}

	/**
	 * Signs the infNFe element through its Id attribute; public, so a caller that builds or
	 * changes stXml itself can sign again.
	 */
	public void signXml() throws Exception {

		// Removes the XML declaration by cutting off the length of the UTF-8 prolog, which assumes
		// the signer output starts with exactly that text.
		signXml = certificateStore.signXml(stXml.toString(), "NFe", "infNFe", "Id").substring("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".length());
		// Puts the portal namespace back on any bare NFe tag in the signed output, because the
		// signed output is sent on its own.
		signXml = signXml.replace("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");

	}

	/**
	 * Shared by both cancel builders; it signs infEvento inside evento.
	 */
	public void signEventXml() throws Exception {

		signXml = certificateStore.signXml(stXml.toString(), "evento", "infEvento", "Id").substring("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".length());
		log.info("signCancelXml: " + signXml);

	}

	/**
	 * Output is written both to stdout and to the log, before and after signing.
	 */
	public void signInutXml() throws Exception {
		System.out.println("NFCe.signInutXml() " + stXml.toString());
		signXml = certificateStore.signXml(stXml.toString(), "inutNFe", "infInut", "Id").substring("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".length());
		log.info("depois signInutXml: " + signXml);
	}

	/**
	 * Turns the signed enviNFe into nfeProc: drops the lot and sync flags, renames the root, and
	 * appends the protocol fragment after the closing NFe tag.
	 */
	public String buildAuthorizedXml(String nfeProt) {

		String authorizedXml = new String(signXml);

		// replaceAll takes regular expressions; these literals contain no metacharacters, so they
		// match as plain text.
		authorizedXml = authorizedXml.replaceAll("<idLote>1</idLote>", "");
		authorizedXml = authorizedXml.replaceAll("<indSinc>1</indSinc>", "");
		authorizedXml = authorizedXml.replaceAll("enviNFe", "nfeProc");
		// nfeProt is the protNFe fragment from the response; it ends up as the sibling right after
		// NFe.
		authorizedXml = authorizedXml.replaceAll("</NFe>", "</NFe>" + nfeProt + "");

		return authorizedXml;

	}

	/**
	 * Same idea for voiding: the envInut root becomes procInutNFe and the response is appended
	 * after inutNFe.
	 */
	public String buildAuthorizedInutXml(String nfeProt) {
		String authorizedXml = new String(signXml);

		authorizedXml = authorizedXml.replaceAll("envInut", "procInutNFe");
		authorizedXml = authorizedXml.replaceAll("</inutNFe>", "</inutNFe>" + nfeProt + "");

		return authorizedXml;
	}

	/**
	 * Same idea for events: the envEvento root becomes procEventoNFe and the response is appended
	 * after evento; the idLote stays in.
	 */
	public String buildAuthorizedCancelXml(String nfeProt) {
		String authorizedXml = new String(signXml);

		authorizedXml = authorizedXml.replaceAll("envEvento", "procEventoNFe");
		authorizedXml = authorizedXml.replaceAll("</evento>", "</evento>" + nfeProt + "");

		return authorizedXml;
	}

	/**
	 * Uses the shared NFeWebClient instance.
	 */
	public NFCeResponse transmitDirect() throws Exception {
		return transmitDirect(NFeWebClient.getInstance());
	}

	/**
	 * Sends the signed note straight to the state service; a refusal throws with the reason, and
	 * any other status counts as authorized.
	 */
	public NFCeResponse transmitDirect(NFeWebClient nfeWebClient) throws Exception {

		log.info("transmitDirect()");
		// 8000 is passed to the client as is; its meaning lies in NFeWebClient.
		TransmitResponse response = nfeWebClient.transmit(getSignXml(), 8000);

		if (response.getStatus().equals(OrderStatusInvoiceEnum.UNAUTHORIZED)) {
			throw new Exception("Nota nao autorizada, motivo: " + response.getReason());
		}

		// authorizedXml and protocolNumber must be set here before saveAuthorizedXml2 can name and
		// write the file.
		authorizedXml = buildAuthorizedXml(response.getProtNFe());
		protocolNumber = response.getProtocolNumber();

		NFCeResponse nfceResponse = new NFCeResponse();
		// The response number comes from the order, not from the number field.
		nfceResponse.setNumber(orderNFCe.getNumber());
		nfceResponse.setStatus(OrderStatusInvoiceEnum.AUTHORIZED);
		nfceResponse.setObservation(this.getNfekey());
		nfceResponse.setNfceKey(this.getNfekey());
		nfceResponse.setProtocolNumber(protocolNumber);
		nfceResponse.setAuthorizedXml(authorizedXml);

		return nfceResponse;
	}

	/**
	 * Sends the signed note to the application's own server, which returns the final XML;
	 * protocolNumber is not updated on this path.
	 */
	public NFCeResponse transmit() throws Exception {
		log.info("transmitServer()");

		AuthorizeNFCeDTO authorizeDTO = new AuthorizeNFCeDTO();

		authorizeDTO.setCnpj(this.getCnpj());
		// Homologation is passed to the server as the desenv flag.
		authorizeDTO.setDesenv(tpAmb == TpAmb.HOMOLOGATION);
		authorizeDTO.setNfceKey(this.getNfekey());
		authorizeDTO.setNumber(this.getNumber());
		authorizeDTO.setXml(this.getSignXml());

		ResponseNFCeDTO responseNFCe = Pdv.getInstance().getWebClient().authorizeNFCe(authorizeDTO);

		// A status of 0 means refusal; any other value is treated as authorized.
		if (responseNFCe.getStatus() == 0)
			throw new Exception("Nota nao autorizada, motivo: " + responseNFCe.getMessage());

		// The server's XML is kept as it is; buildAuthorizedXml is not used on this path.
		authorizedXml = responseNFCe.getXml();

		NFCeResponse nfceResponse = new NFCeResponse();
		nfceResponse.setNumber(orderNFCe.getNumber());
		nfceResponse.setStatus(OrderStatusInvoiceEnum.AUTHORIZED);
		nfceResponse.setObservation(this.getNfekey());
		nfceResponse.setNfceKey(this.getNfekey());
		nfceResponse.setAuthorizedXml(responseNFCe.getXml());

		return nfceResponse;
	}

	/**
	 * Unlike transmitDirect, a refusal comes back as an UNAUTHORIZED response with the reason in
	 * extraMessage, not as an exception.
	 */
	public NFCeResponse transmitCancel() throws Exception {
		log.info("transmitCancel()");
		TransmitResponseCancel response = NFeWebClient.getInstance().transmitCancel(getSignXml());

		// On refusal, authorizedXml and protocolNumber keep their earlier values.
		if (response.getStatus().equals(OrderStatusInvoiceEnum.UNAUTHORIZED)) {
			NFCeResponse nfceResponse = new NFCeResponse();
			nfceResponse.setStatus(OrderStatusInvoiceEnum.UNAUTHORIZED);
			nfceResponse.setExtraMessage("Cancelamento nao autorizado, motivo: " + response.getReason());
			return nfceResponse;
		}

		// The raw event response is appended after evento to form procEventoNFe.
		authorizedXml = buildAuthorizedCancelXml(response.getResponse());
		protocolNumber = response.getProtocolNumber();

		NFCeResponse nfceResponse = new NFCeResponse();
		nfceResponse.setStatus(OrderStatusInvoiceEnum.AUTHORIZED);
		nfceResponse.setObservation(this.getNfekey());
		nfceResponse.setNfceKey(this.getNfekey());
		nfceResponse.setProtocolNumber(protocolNumber);
		nfceResponse.setAuthorizedXml(authorizedXml);

		return nfceResponse;
	}

	/**
	 * A refusal is again returned as an UNAUTHORIZED response; the success response carries no
	 * key, because voiding concerns a number range.
	 */
	public NFCeResponse transmitInut() throws Exception {
		log.info("transmitInut()");
		TransmitResponseInut response = NFeWebClient.getInstance().transmitInut(getSignXml());

		if (response.getStatus().equals(OrderStatusInvoiceEnum.UNAUTHORIZED)) {
			NFCeResponse nfceResponse = new NFCeResponse();
			nfceResponse.setStatus(OrderStatusInvoiceEnum.UNAUTHORIZED);
			nfceResponse.setExtraMessage("Inutilizacao nao autorizado. Motivo: " + response.getReason());
			return nfceResponse;
		}

		authorizedXml = buildAuthorizedInutXml(response.getResponse());
		protocolNumber = response.getProtocolNumber();

		NFCeResponse nfceResponse = new NFCeResponse();
		nfceResponse.setStatus(OrderStatusInvoiceEnum.AUTHORIZED);
		nfceResponse.setProtocolNumber(protocolNumber);
		nfceResponse.setAuthorizedXml(authorizedXml);

		log.info("nfceResponse Inut: " + nfceResponse);

		return nfceResponse;
	}

	/**
	 * Passes status, protocol and protNFe through without checking them; the caller decides what
	 * each status means.
	 */
	public NFCeResponse transmitConsulta() throws Exception {
		log.info("transmitConsulta()");
		TransmitResponseConsulta response = NFeWebClient.getInstance().transmitConsulta(this.getSignXml());

		log.info(response.getStatus() + " reason: " + response.getReason() + " chKey: " + response.getNfceKey());
		NFCeResponse nfceResponse = new NFCeResponse();
		nfceResponse.setStatus(response.getStatus());
		nfceResponse.setProtocolNumber(response.getProtocolNumber());
		nfceResponse.setProtNFe(response.getProtNFe());

		return nfceResponse;
	}

	/**
	 * Renders signXml with the bundled jrxml report into an 800x600 Swing window; every failure is
	 * printed and not passed on.
	 */
	public void preview() {
		try {
			try (InputStream stream = this.getClass().getResourceAsStream("/com/selnolia/nfe/test/report/NFCe.jrxml")) {

				MapperReportImp mapper = new MapperReportImp(signXml);
				JasperReportPrinter report = new JasperReportPrinter();
				report.setJrXML(stream);
				report.addSource(mapper.toReportSource());
				report.setParameters(mapper.getParameters());
				report.fillReport();
				JFrame f = report.createFrame();
				f.pack();
				f.setSize(new Dimension(800, 600));
				f.setVisible(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes authorizedXml as <key>.xml into the current month folder.
	 */
	public void saveAuthorizedXml() {
		saveAuthorizedXml(authorizedXml, getNfekey());
	}

	/**
	 * Writes authorizedXml with the key, number and protocol in the file name, into the current
	 * month folder.
	 */
	public void saveAuthorizedXml2() {
		saveAuthorizedXml2(authorizedXml, getNfekey(), getNumber(), getProtocolNumber(), false);
	}

	/**
	 * Moves the note's earlier file out of the month folder, then writes the cancel XML into the
	 * cancel folder.
	 */
	public void saveAuthorizedXmlCancel() {
		// Takes the first file in the month folder whose name contains the key; if none is found,
		// nothing moves.
		moveAuthorizedXmlToCancelDir(getNfekey());
		saveAuthorizedXml2(authorizedXml, getNfekey(), getNumber(), getProtocolNumber(), true);
	}

	/**
	 * Does nothing unless transmitInut stored an authorized XML.
	 */
	public void saveAuthorizedXmlInut() {
		if (authorizedXml == null || authorizedXml.isEmpty())
			return;

		try {

			// For example the range 10 to 12 with protocol P gives inut_10-12_P_new.xml in the
			// month's voiding folder.
			String fileName = PdvFiles.getNFCeDirectoryCurrentMonthInut() 
					+ "/inut_"	+ inutIniNumber 
					+ "-" + inutEndNumber + "_" + this.getProtocolNumber() + "_new" + ".xml";
			FilesUtil file = new FilesUtil(fileName);
			file.writeFully(authorizedXml.getBytes());
			log.info("salvou o arquivo: "+fileName);
		} catch (IOException e) {
			log.error(e);
			e.printStackTrace();
		}
	}

	
	/**
	 * Best-effort move: every exception is logged and swallowed, so the save that follows still
	 * runs.
	 */
	private void moveAuthorizedXmlToCancelDir(String nfekey) {

		try {

			// Searches only the current month's folder, so a note authorized in an earlier month
			// is not found.
			Optional<Path> pathFile = FilesUtil.findFileWithContainsName(PdvFiles.getNFCeDirectoryCurrentMonth().getAbsolutePath(), nfekey);
			
			log.info("pathFile: "+pathFile);
			File file = null;
			
			// Both the Optional being null and an empty Optional are handled.
			if (pathFile != null && pathFile.isPresent()) {
				file = pathFile.get().toFile();
			}
			
			log.info("file: "+file);
			if (file != null && file.exists()) {

				log.info("vai mover...: "+ file);
				FilesUtil fileUtil = new FilesUtil(file);
				fileUtil.moveTo(new File(PdvFiles.getNFCeDirectoryCurrentMonthCancel(), file.getName()));
			}

		} catch (Exception e) {
			log.info("Erro ao tentar mover o arquivo para canceladas nfekey: " + nfekey);
			log.error(e);
			log.error(e.getCause());
		}
	}

	/**
	 * Empty or null XML is skipped quietly; IOException is logged, never thrown.
	 */
	public void saveAuthorizedXml2(String xml, String nfeKey, int number, String protocolNumber, boolean isCancel) {

		log.info("saveAuthorizedXml2() ");
		if (xml == null || xml.isEmpty()) {
			return;
		}

		String fileName = null;
		
		try {

			// The cancel flag picks both the folder and the name suffix: key K, number 15,
			// protocol P give K_15_P_cancel_new.xml in the cancel folder.
			String cancel = (isCancel) ? "_cancel" : "";
			File nfCeDirectoryCurrentMonth = (!isCancel) ? PdvFiles.getNFCeDirectoryCurrentMonth()
					: PdvFiles.getNFCeDirectoryCurrentMonthCancel();

			// Built from the folder's File.toString(), so the path keeps whatever form that File
			// was created with.
			fileName = nfCeDirectoryCurrentMonth + "/" + nfeKey + "_" + number + "_" + protocolNumber + cancel+"_new" + ".xml";
			
			log.info("fileName: "+fileName);
			FilesUtil file = new FilesUtil(fileName);
			file.writeFully(xml.getBytes());
			log.info("salvou o arquivo: "+fileName);
		} catch (IOException e) {
			log.info("Erro ao tentar salvar o arquivo: "+fileName);
			log.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * Plain variant: the file name is just the given name plus .xml, in the current month folder.
	 */
	public void saveAuthorizedXml(String xml, String name) {
		if (xml == null || xml.isEmpty())
			return;

		try {

			String fileName = PdvFiles.getNFCeDirectoryCurrentMonth() + "/" + name + ".xml";

			FilesUtil file = new FilesUtil(fileName);
			file.writeFully(xml.getBytes());
			log.info("salvou o arquivo: "+fileName);
		} catch (IOException e) {
			log.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * Saves the signed, not yet authorized, XML under the key in the contingency folder,
	 * overwriting any earlier file with that key.
	 */
	public void saveContingencyXml() {
		try {

			String fileName = PdvFiles.getNFCeDirectoryContingency() + "/" + getNfekey() + ".xml";

			FilesUtil file = new FilesUtil(fileName);
			file.writeFully(this.getSignXml().getBytes());
			log.info("salvou o arquivo: "+fileName);
		} catch (IOException e) {
			log.error(e);
			e.printStackTrace();
		}
	}

	// save nfce on the database and xml on your own directory
	@SneakyThrows
	public NFCeResponse saveContingency(String originNfeId, int originNumber, int originSerie)
			throws ServiceException {
		// Needs a prior generateContigency; the origin values tie this note to the note it stands
		// in for.
		log.info("saveContingency ");
		// The XML file is written before the database row, and a failed write is only logged, so
		// the row is still saved.
		saveContingencyXml();

		ContingencyNFCe contingency = new ContingencyNFCe();

		// try-with-resources closes the service even when save throws; @SneakyThrows lets checked
		// exceptions from it pass without being declared.
		try (ContigencyService service = ServicePersistenceFactory.openContingencyService()) {
			// solved 0 marks the row as still open.
			contingency.setSolved(0);
			contingency.setNumber(getNumber());
			contingency.setNfeId(getNfekey());
			contingency.setOriginNfeId(originNfeId);
			contingency.setOriginNumber(originNumber);
			contingency.setOriginSerie(originSerie);
			contingency.setCreatedAt(new Date());
			service.save(contingency);
		}

		// Reads the id as service.save left it on the entity.
		log.info("ContigencyId gerado: " + contingency.getId());

		NFCeResponse nfceResponse = new NFCeResponse();
		nfceResponse.setNumber(getNumber());
		nfceResponse.setStatus(OrderStatusInvoiceEnum.CONTINGENCY);
		nfceResponse.setObservation(this.getNfekey());
		nfceResponse.setNfceKey(this.getNfekey());
		// The response carries the signed XML, since no authorized XML exists yet, together with
		// the new contingency row id.
		nfceResponse.setAuthorizedXml(this.getSignXml());
		nfceResponse.setInvoiceContigencyId(contingency.getId());

		return nfceResponse;
	}

	/**
	 * Numbers the items from 1 in list order; nItem follows the order in which getItens returns
	 * them.
	 */
	private void buildProds() {

		int index = 1;
		for (OrderNFCeItem notaFiscalItem : orderNFCe.getItens()) {
			buildProd(notaFiscalItem, index++);
		}
	}

	/**
	 * Writes one det group; each value goes through formatNumber, so the decimal point is a dot
	 * whatever the locale.
	 */
	private void buildProd(OrderNFCeItem item, int index) {

		add("<det nItem=\"" + index + "\">");
		add("<prod>");
		add("<cProd>" + item.getCodigoProduto().trim() + "</cProd>");
		// The barcode is always given as SEM GTIN, in cEANTrib too.
		add("<cEAN>" + "SEM GTIN" + "</cEAN>");

		// The description is cut down to letters and digits without accents, with "-" passed as
		// the extra argument.
		add("<xProd>" + StringsUtil.onlyAlphanumericWithoutAccents(item.getDescricaoProduto(), "-").trim() + "</xProd>");
		add("<NCM>" + item.getNcm().trim() + "</NCM>");
		if (StringsUtil.isValid(item.getCest()))
			add("<CEST>" + item.getCest().trim() + "</CEST>");

		// recuperar do beneficio fiscal
		String cBenif = this.getCBenif(item.getCstIcms());
		log.info("cBenif " + cBenif + " para CST: " + item.getCstIcms());
		// A null code leaves out cBenef; an unmapped CST writes the text SEM CBENEF.
		if (cBenif != null)
			add("<cBenef>" + cBenif + "</cBenef>");

		add("<CFOP>" + item.getCfop().trim() + "</CFOP>"); // always
		add("<uCom>" + item.getUnidadeMedida() + "</uCom>"); // always
		// Three decimals: 2.5 becomes 2.500, while the unit price gets ten decimals.
		add("<qCom>" + formatNumber(item.getQuantidade(), vQtdFormat, false) + "</qCom>");
		add("<vUnCom>" + formatNumber(item.getValorUnitario(), vUnComFormat, false) + "</vUnCom>");
		add("<vProd>" + formatNumber(item.getValorBruto(), vPriceFormat, false) + "</vProd>");
		add("<cEANTrib>" + "SEM GTIN" + "</cEANTrib>");
		add("<uTrib>UN</uTrib>");
		add("<qTrib>" + formatNumber(item.getQuantidade(), vQtdFormat, false) + "</qTrib>");
		add("<vUnTrib>" + formatNumber(item.getValorUnitario(), vUnComFormat, false) + "</vUnTrib>");

		// Freight, discount and surcharge appear only when greater than zero.
		if (item.getValorFrete() > 0)
			add("<vFrete>" + formatNumber(item.getValorFrete(), vPriceFormat, false) + "</vFrete>"); // optional

		if (item.getValorDesconto() > 0)
			add("<vDesc>" + formatNumber(item.getValorDesconto(), vPriceFormat, false) + "</vDesc>"); // optional

		if (item.getValorAcrescimo() > 0)
			add("<vOutro>" + formatNumber(item.getValorAcrescimo(), vPriceFormat, false) + "</vOutro>"); // optional

		add("<indTot>" + 1 + "</indTot>");

		add("</prod>");

		buildProductTax(item);

		add("</det>");

	}

	/**
	 * Chooses the ICMS group from the item's CST/CSOSN text; a code other than 500, 102, 103, 60,
	 * 20 or 00 leaves the imposto group without ICMS or vTotTrib.
	 */
	private void buildProductTax(OrderNFCeItem item) {

		add("<imposto>");

		// cst simples nacional
		if (item.getCstIcms().equals("500")) {

			// Each branch writes vTotTrib first, then the matching ICMS group, with origin 0 every
			// time.
			add("<vTotTrib>" + formatNumber(item.getValorTotalTributosIbpt(), vPriceFormat, false) + "</vTotTrib>");
			add("<ICMS>");
			add("<ICMSSN500>");
			add("<orig>0</orig>");
			add("<CSOSN>" + item.getCstIcms() + "</CSOSN>");
			add("</ICMSSN500>");
			add("</ICMS>");
		} else if (item.getCstIcms().equals("102") || item.getCstIcms().equals("103")) {

			add("<vTotTrib>" + formatNumber(item.getValorTotalTributosIbpt(), vPriceFormat, false) + "</vTotTrib>");
			add("<ICMS>");
			add("<ICMSSN102>");
			add("<orig>0</orig>");
			add("<CSOSN>" + item.getCstIcms() + "</CSOSN>");
			add("</ICMSSN102>");
			add("</ICMS>");

		} else if (item.getCstIcms().equals("60")) {

			add("<vTotTrib>" + formatNumber(item.getValorTotalTributosIbpt(), vPriceFormat, false) + "</vTotTrib>");
			add("<ICMS>");
			add("<ICMS60>");
			add("<orig>0</orig>");
			add("<CST>" + 60 + "</CST>");
			add("<vBCSTRet>0</vBCSTRet>");
			add("<pST>0.0000</pST>");
			add("<vICMSSTRet>0</vICMSSTRet>");
			add("<pRedBCEfet>0.0000</pRedBCEfet>");

			add("<vBCEfet>0</vBCEfet>");
			add("<pICMSEfet>0.0000</pICMSEfet>");
			add("<vICMSEfet>0</vICMSEfet>");

			add("</ICMS60>");
			add("</ICMS>");

		} else if (item.getCstIcms().equals("20")) {
			add("<vTotTrib>" + formatNumber(item.getValorTotalTributosIbpt(), vPriceFormat, false) + "</vTotTrib>");
			add("<ICMS>");
			add("<ICMS20>");
			add("<orig>0</orig>");
			add("<CST>" + 20 + "</CST>");
			add("<modBC>3</modBC>");

			add("<pRedBC>" + formatNumber(item.getPercentualReducaoBcIcms(), vICMSFormat, false) + "</pRedBC>");
			add("<vBC>" + formatNumber(item.getValorBcIcms(), vPriceFormat, false) + "</vBC>");
			add("<pICMS>" + formatNumber(item.getAliquotaIcms(), vICMSFormat, false) + "</pICMS>");
			add("<vICMS>" + formatNumber(item.getValorIcms(), vPriceFormat, false) + "</vICMS>");
			add("</ICMS20>");
			add("</ICMS>");

		} else if (item.getCstIcms().equals("00")) {
			add("<vTotTrib>" + formatNumber(item.getValorTotalTributosIbpt(), vPriceFormat, false) + "</vTotTrib>");
			add("<ICMS>");
			add("<ICMS00>");
			add("<orig>0</orig>");
			add("<CST>00</CST>");
			add("<modBC>3</modBC>");
			add("<vBC>" + formatNumber(item.getValorBcIcms(), vPriceFormat, false) + "</vBC>");
			add("<pICMS>" + formatNumber(item.getAliquotaIcms(), vICMSFormat, false) + "</pICMS>");
			add("<vICMS>" + formatNumber(item.getValorIcms(), vPriceFormat, false) + "</vICMS>");
			add("</ICMS00>");
			add("</ICMS>");

		}

		// PIS and COFINS groups are written only when the store's tax type is 3; for other types
		// imposto closes after ICMS.
		if (store.getNfceTaxType() == 3) {

			// The suffix test lets both two- and three-character CST texts match; a CST ending in
			// neither 01, 02 nor 04 writes no PIS group, and the same holds for COFINS.
			if (item.getCstPis() != null && (item.getCstPis().endsWith("01") || item.getCstPis().endsWith("02"))) {

				add("<PIS>");
				add("<PISAliq>");
				add("<CST>" + item.getCstPis() + "</CST>");
				add("<vBC>" + formatNumber(item.getValorBcPis(), vPriceFormat, false) + "</vBC>");
				add("<pPIS>" + formatNumber(item.getAliquotaPis(), pPISCOFINSFormat, false) + "</pPIS>");
				add("<vPIS>" + formatNumber(item.getValorPis(), vPriceFormat, false) + "</vPIS>");
				add("</PISAliq>");
				add("</PIS>");

			} else if (item.getCstPis() != null && item.getCstPis().endsWith("04")) {

				add("<PIS>");
				add("<PISNT>");
				add("<CST>04</CST>");
				add("</PISNT>");
				add("</PIS>");
			}

			if (item.getCstCofins() != null && (item.getCstCofins().endsWith("01") || item.getCstCofins().endsWith("02"))) {

				add("<COFINS>");
				add("<COFINSAliq>");
				add("<CST>" + item.getCstCofins() + "</CST>");
				add("<vBC>" + formatNumber(item.getValorBcCofins(), vPriceFormat, false) + "</vBC>");
				add("<pCOFINS>" + formatNumber(item.getAliquotaCofins(), pPISCOFINSFormat, false) + "</pCOFINS>");
				add("<vCOFINS>" + formatNumber(item.getValorCofins(), vPriceFormat, false) + "</vCOFINS>");
				add("</COFINSAliq>");
				add("</COFINS>");

			} else if (item.getCstCofins() != null && item.getCstCofins().endsWith("04")) {

				add("<COFINS>");
				add("<COFINSNT>");
				add("<CST>04</CST>");
				add("</COFINSNT>");
				add("</COFINS>");

			}

		} // if - crt == 3

		add("</imposto>");

	}

	/**
	 * Uses the order's own totals, not sums of the items, so the order has to keep them consistent
	 * with the det groups.
	 */
	private void buildTotals() {
		log.info("buildTotals orderNFCe.getValorBcIcms(): " + orderNFCe.getValorBcIcms());
		add("<total>");
		add("<ICMSTot>");

		add("<vBC>" + formatNumber(orderNFCe.getValorBcIcms(), vPriceFormat, false) + "</vBC>");
		add("<vICMS>" + formatNumber(orderNFCe.getValorIcms(), vPriceFormat, false) + "</vICMS>");
		add("<vICMSDeson>0.00</vICMSDeson>");
		add("<vFCP>0.00</vFCP>");
		add("<vBCST>0.00</vBCST>");
		add("<vST>0.00</vST>");
		add("<vFCPST>0.00</vFCPST>");
		add("<vFCPSTRet>0.00</vFCPSTRet>");
		add("<vProd>" + formatNumber(orderNFCe.getValorBruto(), vPriceFormat, false) + "</vProd>");
		add("<vFrete>" + formatNumber(orderNFCe.getValorFrete(), vPriceFormat, false) + "</vFrete>");
		add("<vSeg>0.00</vSeg>");
		add("<vDesc>" + formatNumber(orderNFCe.getValorDesconto(), vPriceFormat, false) + "</vDesc>");
		add("<vII>0.00</vII>");
		add("<vIPI>0.00</vIPI>");
		add("<vIPIDevol>0.00</vIPIDevol>");

		// Matches buildProductTax: PIS and COFINS totals are filled only for tax type 3, otherwise
		// they are 0.00.
		if (store.getNfceTaxType() == 3) {
			add("<vPIS>" + formatNumber(orderNFCe.getValorPis(), vPriceFormat, false) + "</vPIS>");
		} else {
			add("<vPIS>0.00</vPIS>");
		}

		if (store.getNfceTaxType() == 3) {
			add("<vCOFINS>" + formatNumber(orderNFCe.getValorCofins(), vPriceFormat, false) + "</vCOFINS>");
		} else {
			add("<vCOFINS>0.00</vCOFINS>");
		}

		add("<vOutro>" + formatNumber(orderNFCe.getValorAcrescimo(), vPriceFormat, false) + "</vOutro>");
		add("<vNF>" + formatNumber(orderNFCe.getValorLiquido(), vPriceFormat, false) + "</vNF>");

		add("<vTotTrib>" + formatNumber(orderNFCe.getValorTributosIbpt(), vPriceFormat, false) + "</vTotTrib>");
		add("</ICMSTot>");
		add("</total>");

	}

	/**
	 * One detPag per payment, in list order, then the change amount.
	 */
	private void buildPags() {

		add("<pag>");

		for (OrderNFCePayment pay : orderNFCe.getPayments()) {

			// Maps the internal type to tPag: 0→01, 1→04, 2→03, 3→11; any other value falls back
			// to 03.
			String stType = "03";
			if (pay.getType() == 0)
				stType = "01";
			else if (pay.getType() == 1)
				stType = "04";
			else if (pay.getType() == 2)
				stType = "03";
			else if (pay.getType() == 3)
				stType = "11";

			System.out.println("NFCe.buildPags()::::::::::::::::::::::::::::::: " + pay.getName());
			add("<detPag>");
			add("<tPag>" + stType + "</tPag>");
			// The payment value is a BigDecimal, turned into a double before formatting.
			add("<vPag>" + formatNumber(pay.getValue().doubleValue(), vPriceFormat, false) + "</vPag>");

			add("<card>");

			// Every payment, cash included, gets a card group marked as not integrated.
			add("<tpIntegra>" + TpIntegra.NAO_INTEGRADO.getValue() + "</tpIntegra>");

			add("</card>");

			add("</detPag>");
		}

		// vTroco is left out when there is no change.
		if (orderNFCe.getValorTroco() > 0)
			add("<vTroco>" + formatNumber(orderNFCe.getValorTroco(), vPriceFormat, false) + "</vTroco>");

		add("</pag>");
	}

	/**
	 * Every call here passes nullOnFailure=false, so zero is formatted and null comes back only
	 * for NaN.
	 */
	private String formatNumber(double value, String format, boolean nullOnFailure) {
		// && binds tighter than ||: NaN always gives null, and zero gives null only when
		// nullOnFailure is true.
		if (Double.isNaN(value) || (value == 0) && nullOnFailure) {
			return null;
		}
		DecimalFormat formater = new DecimalFormat(format);
		// The comma swap covers locales whose decimal separator is a comma: 12.5 with "0.00" in
		// pt-BR gives "12,50", which becomes "12.50".
		return formater.format(value).replace(',', '.');
	}

	/**
	 * Works on signXml, so it must follow signing; the qrCode goes just inside infNFeSupl.
	 */
	private void insertQr(String qr) {
		StringBuilder st = new StringBuilder(signXml);
		// 12 is the length of "<infNFeSupl>", so the insert lands right after the opening tag.
		st.insert(signXml.indexOf("<infNFeSupl>") + 12, "<qrCode><![CDATA[" + qr + "]]></qrCode>");
		signXml = st.toString();
	}

	/**
	 * Online QR: URL?p=key|2|tpAmb|token|SHA-1 hex of "key|2|tpAmb|token" with the CSC appended
	 * and no separator; the CSC itself never appears in the URL.
	 */
	private String buildQR() {

		// chave|versaoQrCode|tpAmb|idToken|cHashQRCode

		StringBuilder codeBuilder = new StringBuilder(nfeId);
		codeBuilder.append("|");
		codeBuilder.append(2); // versao qr
		codeBuilder.append("|");
		codeBuilder.append(tpAmb.getValue());
		codeBuilder.append("|");
		codeBuilder.append(store.getNfceTokenId());

		try {

			// The hash input is copied before the pipe is added, so the hash covers the text
			// without the trailing separator.
			StringBuilder hashBuilder = new StringBuilder(codeBuilder.toString());
			hashBuilder.append(store.getNfceCSC());

			codeBuilder.append("|");
			byte[] sha1 = Crypt64.toSha1(hashBuilder.toString());
			// If SHA-1 is not available, the exception is printed and the code returns without its
			// last part.
			codeBuilder.append(Crypt64.toHexString(sha1));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		StringBuilder urlBuilder = new StringBuilder((UrlSefaz.getUrlQr(uf.name())) + "?");
		urlBuilder.append("p=");

		// The URL prefix is put in front only after the hash, so the hash never covers the URL.
		codeBuilder.insert(0, urlBuilder.toString());

		return codeBuilder.toString();
	}

	/**
	 * Offline QR: adds day of month, total and the hex of the signed DigestValue before the token,
	 * and hashes in the same way as buildQR.
	 */
	private String buildQRContigency() {

		// chave|versaoQrCode|tpAmb|diaEmissao|valorNFe|digestValue|idToken|cHashQRCode

		StringBuilder codeBuilder = new StringBuilder(nfeId);
		codeBuilder.append("|");
		codeBuilder.append(2); // versao qr
		codeBuilder.append("|");
		codeBuilder.append(tpAmb.getValue());
		codeBuilder.append("|");

		Calendar cal = Calendar.getInstance();
		// Uses the current day, padded to two digits (5 becomes 05), not the dhEmi of the note.
		codeBuilder.append(new DecimalFormat("00").format((cal.get(Calendar.DAY_OF_MONTH))));
		codeBuilder.append("|");
		codeBuilder.append(formatNumber(orderNFCe.getValorLiquido(), vPriceFormat, false));
		codeBuilder.append("|");
		// The DigestValue text from the signature is hex-encoded as it stands.
		codeBuilder.append(Crypt64.toHexString(this.findDigestValue()));
		codeBuilder.append("|");
		codeBuilder.append(store.getNfceTokenId());

		try {

			// The hash covers every field up to the token, with the CSC appended directly after
			// it.
			StringBuilder hashBuilder = new StringBuilder(codeBuilder.toString());
			hashBuilder.append(store.getNfceCSC());

			byte[] sha1 = Crypt64.toSha1(hashBuilder.toString());
			codeBuilder.append("|");
			codeBuilder.append(Crypt64.toHexString(sha1));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		StringBuilder urlBuilder = new StringBuilder((UrlSefaz.getUrlQr(uf.name())) + "?");
		urlBuilder.append("p=");

		codeBuilder.insert(0, urlBuilder.toString());

		return codeBuilder.toString();
	}

	/**
	 * Reads the first DigestValue in signXml; 13 is the length of "<DigestValue>", and it needs
	 * signing to have run.
	 */
	private String findDigestValue() {
		int ini = signXml.indexOf("<DigestValue>");
		int end = signXml.indexOf("</DigestValue>");
		return signXml.substring(ini + 13, end);
	}

	private void add(String t) {
		stXml.append(t);
	}

	public String getSignXml() {
		return signXml;
	}

	public void setSignXml(String signXml) {
		this.signXml = signXml;
	}

	/*
	 * order: cUF AAMM CNPJ mod serie numero tpEmis codigo cDV
	 */
	private String[] generateKeyAndDV(int cUF, Date emitDate, String cnpj, CodMod mod, int serie, int number,
			TpEmis tpEmis, String cNF) {
		// Joins the key parts in order, each padded to fixed width where a format is shown, then
		// appends the mod-11 check digit, for example series 1 gives 001 and number 123 gives
		// 000000123.
		DecimalFormat decimalFormater = new DecimalFormat("00");

		SimpleDateFormat dateFormater = new SimpleDateFormat("yyMM");

		StringBuilder key = new StringBuilder();

		// Parts that are missing or zero are left out instead of padded, which would make a
		// shorter key.
		if (cUF > 0) {
			key.append(decimalFormater.format(cUF));
		}
		if (emitDate != null) {
			key.append(dateFormater.format(emitDate));
		}

		if (cnpj != null && !cnpj.isEmpty()) {
			key.append(cnpj);
		}

		if (mod != null) {
			key.append(mod.getValue());
		}

		decimalFormater = new DecimalFormat("000");

		key.append(decimalFormater.format(serie));

		decimalFormater = new DecimalFormat("000000000");

		key.append(decimalFormater.format(number));

		if (tpEmis != null) {
			key.append(tpEmis.getValue());
		}

		// cNF is appended as given; generate always passes 8 digits.
		key.append(cNF);

		// Weights 2 to 9 applied from the right, modulus 11.
		int dv = calculateDv(2, 9, 11, key.toString());

		key.append(dv);

		return new String[] { key.toString(), String.valueOf(dv) };
	}

	/**
	 * Mod-11 check digit: from the right, digits are multiplied by weights rising from minWeight
	 * and wrapping after maxWeight; for "12", 2·2 + 1·3 = 7, 7 % 11 = 7, so the digit is 11 − 7 =
	 * 4.
	 */
	private int calculateDv(int minWeight, int maxWeight, int base, String digits) {
		int total = 0;
		int weight = minWeight;
		// Integer.parseInt throws on any character that is not a digit, so every part of the key
		// must be numeric.
		for (int i = digits.length() - 1; i >= 0; i--) {
			int d = Integer.parseInt(digits.substring(i, i + 1));
			total += d * weight;
			weight = weight == maxWeight ? minWeight : weight + 1;
		}

		int dv = total % base;
		// A remainder of 0 or 1 gives 0, so the result is always a single digit.
		return dv < 2 ? 0 : base - dv;
	}

	/**
	 * Fills the fixed cBenef table; a later put with a key already present replaces the earlier
	 * value.
	 */
	private void buildBenef() {
		mapBenef.put("RS|20", "RS051605");
		mapBenef.put("RS|60", "RS052408");
		mapBenef.put("RS|00", "NULL");
		mapBenef.put("PR|102", "NULL");
		mapBenef.put("PR|102", "NULL");
		mapBenef.put("PR|103", "NULL");
		mapBenef.put("PR|500", "NULL");
		mapBenef.put("PR|00", "NULL");
		mapBenef.put("PR|10", "NULL");
		mapBenef.put("PR|60", "NULL");
		mapBenef.put("PR|90", "NULL");

	}

	/**
	 * Looks up "state|cst", for example RS with 20 gives RS051605; an unknown pair gives the text
	 * SEM CBENEF, and a NULL entry gives null.
	 */
	private String getCBenif(String cst) {
		String cBenef = mapBenef.get(store.getAddress().getState() + "|" + cst);
		log.info("getCBenif" + cBenef);
		if (cBenef == null)
			return "SEM CBENEF";
		if (cBenef.equalsIgnoreCase("NULL"))
			return null;

		return cBenef;
	}

	public static void main(String[] args) {
		String xml = "";
	}

	public String getProtocolNumber() {
		return protocolNumber;
	}

	public void setProtocolNumber(String protocolNumber) {
		this.protocolNumber = protocolNumber;
	}

	public String getNfekey() {
		return nfeId;
	}

	/**
	 * Sent to the application server in transmit; returns the sentinel when the constructor
	 * flagged storeDebug.
	 */
	public String getCnpj() {
		if (storeDebug)
			return "00000000000000";
		return store.getCnpj();
	}

	public int getNumber() {
		return number;
	}

	public String getAuthorizedXml() {
		return authorizedXml;
	}

	public void setAuthorizedXml(String authorizedXml) {
		this.authorizedXml = authorizedXml;

	}

	/**
	 * Returns the live builder, not a copy, so changes to it reach the next sign call.
	 */
	public StringBuilder getXmlNotSigned() {
		return stXml;
	}

	public void setNumber(int number) {
		this.number = number;
	}

}
