/*
 * Turns a SAT fiscal receipt XML into a flat map of texts, sub-lists and a QR image that a report
 * fills its fields from. The constructor converts the XML to JSON with org.json and keeps only the
 * infCFe node, from CFe or CFeCanc, plus the QR signature. The private accessors re-read sections
 * of that node on each call. toReportSource then builds the map in one pass, delegating items and
 * payments to their own mappers. setTefMessage and setExtraMessage only take effect when called
 * before toReportSource.
 */
package com.selnolia.nfce4.report;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selnolia.core.address.Address;
import com.selnolia.core.utils.Document;
import com.selnolia.core.utils.StringsUtil;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class SatMapperReportImp implements Serializable {

	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Keys of the map returned by toReportSource; the report looks its fields up by these names.
	 */
	private static final String NFCE_KEY = "key";
	private static final String NFCE_PROTOCOL = "protocol";
	private static final String NFCE_PROTOCOL_FULL = "fullProtocol";
	private static final String NFCE_NUMBER = "number";
	private static final String NFCE_EMISSION_DATE = "emissionDate";
	private static final String NFCE_CLIENT = "customer";
	private static final String NFCE_CLIENT_ADDRESS = "customerAddress";
	private static final String NFCE_PRODUCTS = "products";
	private static final String NFCE_PAYMENTS = "payments";
	private static final String NFCE_GROSS = "vProd";
	private static final String NFCE_DISCOUNT = "discount";
	private static final String NFCE_OTHER = "otherValue";
	private static final String NFCE_INCOME = "income";
	private static final String NFCE_CHANGE = "change";
	private static final String NFCE_IBPT_TOTAL = "ibptText";
	private static final String NFCE_QR_CODE = "qrCode";
	private static final String NFCE_QR_CODE_STRING = "qrCodeString";
	private static final String NFCE_MERCHANTLOGO = "merchantLogo";
	private static final String NFCE_STORE_NAME = "storeName";
	private static final String NFCE_STORE_COMPANY_NAME = "storeCompanyName";
	private static final String NFCE_SAT_NUMBER = "satNumber";
	private static final String NFCE_CNPJ_IE = "storeCNPJ";
	private static final String NFCE_ADDRESS = "storeAddress";
	private static final String NFCE_QR_URL = "qrUrl";
	private static final String NFCE_DELIVERY_FEE = "deliveryFee";
	private static final String NFCE_OBS = "obs";
	private static final String NFCE_ORDER_OBS = "orderObs";
	private static final String NFCE_TEF_MESSSAGE = "tefMessage";
	private static final String MESSAGE_SIMPLES_NACIONAL = "messageSimplesNacional";

	/**
	 * Last field of the QR text, read once in the constructor from ide.assinaturaQRCODE.
	 */
	private String signQrCode;
	/**
	 * The infCFe node; it stays null if the constructor failed, and every accessor then throws
	 * NullPointerException.
	 */
	private JSONObject nfceJson;
	/**
	 * Protocol node holding nProt and dhRecbto; while it is null, both protocol texts read
	 * "Pendente de autorização".
	 */
	private JSONObject nfceProt;
	private String tefMessage;

	/**
	 * Appended on its own line to the obsFisco text by getInfoAdicional.
	 */
	private String extraMessage;

	/**
	 * Any exception is printed and swallowed, so the object is still built, with nfceJson or
	 * signQrCode left null.
	 */
	public SatMapperReportImp(String convertXML, boolean cancel) {

		try {
			
			System.out.println("SatMapperReportImp.SatMapperReportImp() " + convertXML);
			
			JSONObject json = XML.toJSONObject(convertXML);
			// The flag picks the root element, e.g. cancel true reads CFeCanc/infCFe.
			String cfe = !cancel ? "CFe" : "CFeCanc";
			this.nfceJson = json.getJSONObject(cfe).getJSONObject("infCFe");
			// Must follow the nfceJson assignment, because getIDE reads from it.
			signQrCode = getIDE().getString("assinaturaQRCODE");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// key|date+time|total|customer document|QR code signature
	private String getQrCode() throws JSONException{
		StringBuilder st= new StringBuilder();
		st.append(getKey());
		st.append("|");
		st.append(getIDE().getString("dEmi"));
		st.append(getIDE().getString("hEmi"));
		st.append("|");
		// The total is written with two fixed decimals, e.g. 10.50 and not 10.5, because this
		// text is signed over by the QR signature.
		st.append(String.format(Locale.US, "%.2f", getTotal().getDouble("vCFe")));
		st.append("|");
		// A missing customer document leaves the field empty, so the QR text still has five fields
		// and four separators.
		String document = getCustomerDocument();
		st.append(document!=null? document : "");
		st.append("|");
		st.append(signQrCode);
		
		log.info("SatMapperReportImp.getQrCode() "+st.toString());
		
		return st.toString();
	}

	/**
	 * Each section accessor throws JSONException when its key is absent from infCFe.
	 */
	private JSONObject getIDE() throws JSONException {
		return nfceJson.getJSONObject("ide");
	}

	private JSONObject getEmit() throws JSONException {
		return nfceJson.getJSONObject("emit");
	}

	private JSONObject getDest() throws JSONException {
		return nfceJson.getJSONObject("dest");
	}

	private JSONObject getPag() throws JSONException {
		return nfceJson.getJSONObject("pgto");
	}
	
	private JSONObject getTotal() throws JSONException {
		return nfceJson.getJSONObject("total");
	}
	
	private JSONObject getInfAdic() throws JSONException {
		return nfceJson.getJSONObject("obsFisco");
	}

	/**
	 * Only xCpl is optional; a missing city, neighborhood, number, street or CEP throws.
	 */
	private Address getEmitAddress() throws JSONException {

		JSONObject jsonAddress = getEmit().getJSONObject("enderEmit");
		Address a = new Address();

		a.setCity(jsonAddress.getString("xMun"));

		if (!jsonAddress.isNull("xCpl")) {
			a.setComplement(jsonAddress.getString("xCpl"));
		}

		a.setNeighborhood(jsonAddress.getString("xBairro"));
		a.setNumber(jsonAddress.getString("nro"));
		a.setStreet(jsonAddress.getString("xLgr"));
		// org.json turns numeric XML text into numbers, so a leading zero of the CEP is lost here.
		a.setZip(jsonAddress.getInt("CEP"));
		return a;

	}

	/**
	 * Tries a time with seconds first, then one with only minutes; returns null when both parses
	 * fail.
	 */
	private Date getEmissDate() {

		try {

			String date = getIDE().getString("dEmi");
			String hour = getIDE().getString("hEmi");
			return new SimpleDateFormat("yyyyMMdd HHmmss").parse(date + " " + hour);

		} catch (ParseException | JSONException e) {
			e.printStackTrace();
			
			try {
				String date = getIDE().getString("dEmi");
				String hour = getIDE().getString("hEmi");
				return new SimpleDateFormat("yyyyMMdd HHmm").parse(date + " " + hour);

			} catch (ParseException | JSONException e1) {
				e1.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * org.json yields a single object for one det element and an array for several, so both shapes
	 * are handled; the list is never empty.
	 */
	private List<SatMapperItemReport> getItems() throws JSONException {

		List<SatMapperItemReport> items = new ArrayList<SatMapperItemReport>();
		JSONObject jsonDet;
		Object jsonObject = nfceJson.get("det");
		if (jsonObject instanceof JSONArray) {

			JSONArray jsonDetArray = nfceJson.getJSONArray("det");
			for (int i = 0; i < jsonDetArray.length(); i++) {
				jsonDet = jsonDetArray.getJSONObject(i);
				items.add(new SatMapperItemReport(jsonDet));
			}
			return items;
		} else {
			jsonDet = (JSONObject) jsonObject;
			items.add(new SatMapperItemReport(jsonDet));
			return items;
		}
	}

	/**
	 * Same object-or-array handling as getItems, for the MP entries under pgto.
	 */
	private List<SatMapperPaymentReport> getPayments() throws JSONException {

		List<SatMapperPaymentReport> items = new ArrayList<SatMapperPaymentReport>();
		JSONObject jsonDetPag;
		Object jsonObject = nfceJson.getJSONObject("pgto").get("MP");
		if (jsonObject instanceof JSONArray) {
			JSONArray jsonDetArray = (JSONArray) jsonObject;
			for (int i = 0; i < jsonDetArray.length(); i++) {
				jsonDetPag = jsonDetArray.getJSONObject(i);
				items.add(new SatMapperPaymentReport(jsonDetPag));
			}
			return items;
		} else {
			jsonDetPag = (JSONObject) jsonObject;
			items.add(new SatMapperPaymentReport(jsonDetPag));
			return items;
		}
	}

	/**
	 * Drops the first three characters of the Id attribute, e.g. "ABC123" gives "123"; an Id
	 * shorter than three characters throws.
	 */
	public String getKey() throws JSONException {
		String keyOnly = nfceJson.getString("Id");
		return keyOnly.substring(3, keyOnly.length());
	}

	public HashMap<String, Object> toReportSource() throws JSONException, ParseException {

		HashMap<String, Object> source = new HashMap<String, Object>();

		// DADOS EMITENTE
		JSONObject emit = getEmit();
		// The trade name is shown when present, otherwise the company name.
		source.put(NFCE_STORE_NAME, emit.isNull("xFant") ? emit.getString("xNome") : emit.getString("xFant"));

		// The CNPJ was turned into a number by the JSON conversion, so it is parsed as Long and
		// left-padded to 14 digits before formatting, e.g. 1234 becomes 00000000001234.
		String stCNPJ = String.format("%014d", new Long(emit.getString("CNPJ")));
		String cnpjIE = "CNPJ: " + new Document(stCNPJ).getCnpj(true) + " IE: " + emit.getString("IE");

		source.put(NFCE_CNPJ_IE, cnpjIE);
		source.put(NFCE_ADDRESS, getAddressText());

		source.put(NFCE_STORE_COMPANY_NAME, emit.getString("xNome"));

		source.put(NFCE_KEY, getKey());
		source.put(NFCE_NUMBER, getIDE().getString("nCFe"));
		source.put("satNumber", getIDE().getString("nserieSAT"));
		
		// A null from getEmissDate makes format throw NullPointerException and aborts the whole
		// map.
		source.put(NFCE_EMISSION_DATE, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(getEmissDate()));
		source.put(NFCE_PROTOCOL, getProtocoloNum());
		source.put(NFCE_PROTOCOL_FULL, getProtocoloFull());

		// DADOS CLIENTE
		String dest = getCustomerDocument();
		// An unidentified customer shows a fixed label instead of a document.
		source.put(NFCE_CLIENT, dest != null ? dest : "CONSUMIDOR NAO IDENTIFICADO");
		source.put(NFCE_CLIENT_ADDRESS, "");

		// valores
		DecimalFormat decimalFormater = new DecimalFormat("#,##0.00");

		// Gross, discount and other values are put only when ICMSTot exists.
		if (!getTotal().isNull("ICMSTot")) {
			source.put(NFCE_GROSS, decimalFormater.format(getTotal().getJSONObject("ICMSTot").getDouble("vProd")));
			source.put(NFCE_DISCOUNT, decimalFormater.format(getTotal().getJSONObject("ICMSTot").getDouble("vDesc")));
			source.put(NFCE_OTHER, decimalFormater.format(getTotal().getJSONObject("ICMSTot").getDouble("vOutro")));
		}
		// Change is present only when pgto exists, and is formatted zero when vTroco is absent.
		if (!nfceJson.isNull("pgto")) {

			if (!getPag().isNull("vTroco")) {
				source.put(NFCE_CHANGE, decimalFormater.format(getPag().getDouble("vTroco")));
			} else {
				source.put(NFCE_CHANGE, decimalFormater.format(0));
			}
		}

		// Income is the receipt total vCFe, the same value the QR text carries.
		source.put(NFCE_INCOME, decimalFormater.format(getTotal().getDouble("vCFe")));

		if (!getTotal().isNull("vCFeLei12741")) {
			source.put(NFCE_IBPT_TOTAL, decimalFormater.format(getTotal().getDouble("vCFeLei12741")));
		}

		// The QR text itself is not exposed; the report gets it only as the image put at the end.
		source.put(NFCE_QR_CODE_STRING, "");

		source.put(NFCE_QR_URL, "");

		log.info("nfceJson.isNull(\"obsFisco\") "+nfceJson.isNull("obsFisco"));
		// OBS GERAL
		if (!nfceJson.isNull("obsFisco")) {
			source.put(NFCE_OBS, getInfoAdicional());
		}

		System.out.println("MapperReportImp.toReportSource() " + tefMessage);
		// An unset TEF message becomes an empty string, so the key is always present.
		if (tefMessage != null) {
			source.put(NFCE_TEF_MESSSAGE, tefMessage);
		} else {
			source.put(NFCE_TEF_MESSSAGE, "");
		}

		// Regime 1 adds the Simples Nacional notice; any other value gives an empty text, and a
		// read failure is logged and leaves the key out.
		try {
			int regTribut = emit.getInt("cRegTrib");
			if (regTribut == 1) {
				source.put(MESSAGE_SIMPLES_NACIONAL, "ICMS a ser recolhido conforme LC 123/2006 - Simples Nacional");
			} else {
				source.put(MESSAGE_SIMPLES_NACIONAL, "");
			}
		} catch (Exception e) {
			log.info("ERRO: " + e.getMessage());
			log.error(e);
		}

		List<HashMap<String, Object>> itensSources = new ArrayList<HashMap<String, Object>>();

		// DADOS ITEM
		if (!nfceJson.isNull("det")) {
			for (SatMapperItemReport item : getItems()) {
				itensSources.add(item.toReportSource());
				System.out.println(" item: " +item.toReportSource());
			}
			source.put(NFCE_PRODUCTS, itensSources);
		}

		// DADO PAGAMENTOS
		if (!nfceJson.isNull("pgto")) {
			List<HashMap<String, Object>> paymentsSources = new ArrayList<HashMap<String, Object>>();

			for (SatMapperPaymentReport payment : getPayments()) {
				paymentsSources.add(payment.toReportSource());
			}
			source.put(NFCE_PAYMENTS, paymentsSources);

		}

		// The image may be null when encoding failed.
		source.put(NFCE_QR_CODE, getQrCodeImage());

		log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
		log.info("extraMessage "+extraMessage);
		
		log.info(">>>>>>>>> toReportSource() "+source);
		
		return source;
	}

	/**
	 * Turns each ";;" into a newline, e.g. "A;;B" becomes "A\nB", then adds extraMessage below;
	 * returns "" when xTexto cannot be read.
	 */
	private String getInfoAdicional() {

		try {
			String s = getInfAdic().getString("xTexto");
			s = s.replace(";;", "\n");
			if (StringsUtil.isValid(extraMessage)) {
				s = s + "\n" + extraMessage;
			}

			return s;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * CPF wins over CNPJ; a valid number is returned formatted, any other value unformatted. Any
	 * exception returns what dest held so far, which is null when dest itself is missing.
	 */
	private String getCustomerDocument() {
		String dest = null;
		try {
			JSONObject destObj = getDest();
			if (destObj != null) {
				dest = !destObj.isNull("CPF") ? destObj.getString("CPF") : destObj.getString("CNPJ");
			}

			Document doc = new Document(dest);
			if (doc.isValidCPF()) {
				dest = doc.getCPF(true);
			} else if (doc.isValidCNPJ()) {
				dest = doc.getCnpj(true);
			}

		} catch (Exception e) {
		}
		return dest;
	}

	private String getProtocoloNum() throws JSONException {
		if (nfceProt == null) {
			return "Pendente de autorização";
		}
		return nfceProt.getString("nProt");
	}

	private String getProtocoloData() throws JSONException {
		if (nfceProt == null) {
			return null;
		}
		return nfceProt.getString("dhRecbto");
	}

	/**
	 * Joins nProt and dhRecbto, the latter reformatted from ISO with offset to dd/MM/yyyy
	 * HH:mm:ss. A date that fails to parse yields the number alone; an invalid number or missing
	 * date yields null.
	 */
	public String getProtocoloFull() throws JSONException {
		if (nfceProt == null) {
			return "Pendente de autorização";
		}
		String numProt = getProtocoloNum();

		if (StringsUtil.isValid(numProt) && getProtocoloData() != null) {
			try {
				Date dhRecbto = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").parse(getProtocoloData());
				SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

				StringBuilder builder = new StringBuilder(numProt);
				builder.append(" ");
				builder.append(formater.format(dhRecbto));

				return builder.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return numProt;
			}
		}
		return null;
	}

	/**
	 * Encodes the text from getQrCode as a 250 by 250 QR image; any failure prints and returns
	 * null.
	 */
	private Image getQrCodeImage() {
		try {
			QRCodeWriter codeWriter = new QRCodeWriter();
			BitMatrix matrix = codeWriter.encode(getQrCode(), BarcodeFormat.QR_CODE, 250, 250);

			return MatrixToImageWriter.toBufferedImage(matrix);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns a new empty map on each call.
	 */
	public HashMap<String, Object> getParameters() throws JSONException {

		return new HashMap<String, Object>();
	}

	/**
	 * Builds "street, number (complement) - neighborhood - city, state CEP: zip", using "--" for a
	 * missing part and "S/N" for a missing number.
	 */
	private String getAddressText() throws JSONException {

		Address address = getEmitAddress();

		StringBuilder builder = new StringBuilder();
		builder.append(StringsUtil.isValid(address.getStreet()) ? address.getStreet() : "--");
		builder.append(", ");
		builder.append(StringsUtil.isValid(address.getNumber()) ? address.getNumber() : "S/N");

		if (StringsUtil.isValid(address.getComplement())) {
			builder.append(" (");
			builder.append(address.getComplement());
			builder.append(")");
		}

		builder.append(" - ");
		builder.append(StringsUtil.isValid(address.getNeighborhood()) ? address.getNeighborhood() : "--");
		builder.append(" - ");
		builder.append(StringsUtil.isValid(address.getCity()) ? address.getCity() : "--");
		builder.append(", ");
		builder.append(StringsUtil.isValid(address.getState()) ? address.getState() : "--");
		builder.append(" CEP: ");
		// The zip was read as an int, so it is left-padded back to the eight CEP digits.
		builder.append(String.format("%08d", address.getZip()));

		return builder.toString();
	}

	/**
	 * Read by toReportSource, so it must be set before that call.
	 */
	public void setTefMessage(String tefMessage) {
		this.tefMessage = tefMessage;
	}

	public String getExtraMessage() {
		return extraMessage;
	}

	/**
	 * Read by getInfoAdicional during toReportSource, so it must be set before that call.
	 */
	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
	}

}
