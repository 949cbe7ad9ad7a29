/*
 * Turns an NFC-e XML document into the key/value data a report template fills in. The constructor
 * parses the XML once with org.json, keeping the infNFe body, the optional protocol block, the QR
 * code text and the raw XML. toReportSource then builds the per-receipt fields: status, key,
 * customer, totals, items, payments and a QR image. getParameters builds the store header: name,
 * CNPJ/IE and address. The TEF and extra messages only appear in the output if their setters are
 * called before toReportSource runs.
 */
package com.selnolia.nfce4.report;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selnolia.core.address.Address;
import com.selnolia.core.utils.Document;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.nfce4.constants.TpAmb;
import com.selnolia.nfce4.constants.TpEmis;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * The constants below are the map keys the report template reads, so renaming one breaks the
 * matching template field.
 */
public class MapperReportImp implements Serializable {

	private static final String NFCE_STATUS = "status";
	private static final String NFCE_KEY = "key";
	private static final String NFCE_PROTOCOL = "protocol";
	private static final String NFCE_PROTOCOL_FULL = "fullProtocol";
	private static final String NFCE_NUMBER = "number";
	private static final String NFCE_SERIE = "serie";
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
	private static final String NFCE_CNPJ_IE = "storeCNPJ";
	private static final String NFCE_ADDRESS = "storeAddress";
	private static final String NFCE_QR_URL = "qrUrl";
	private static final String NFCE_DELIVERY_FEE = "deliveryFee";
	private static final String NFCE_OBS = "obs";
	private static final String NFCE_ORDER_OBS = "orderObs";
	private static final String NFCE_TEF_MESSSAGE = "tefMessage";

	/**
	 * Text encoded into the QR image, read from infNFeSupl.
	 */
	private String qrCode;
	/**
	 * The infNFe object that every getter except searchTag reads from.
	 */
	private JSONObject nfceJson;
	/**
	 * Stays null when the XML has no protNFe/infProt block, which the protocol getters report as
	 * pending authorization.
	 */
	private JSONObject nfceProt;
	private String tefMessage;
	private String extraMessage;

	/**
	 * The raw XML is kept because the customer CPF/CNPJ is found by plain text search rather than
	 * through the JSON tree.
	 */
	private String xml;

	/**
	 * Any parse failure is only printed, which leaves nfceJson, nfceProt or qrCode null for the
	 * later getters.
	 */
	public MapperReportImp(String xml) {
		this.xml = xml;
		System.out.println("MapperReportImp.MapperReportImp() " + xml);
		System.out.println("###########################################");

		try {
			JSONObject json = XML.toJSONObject(xml);

			JSONObject jsonNFE = null;
			try {
				// A processed document wraps the NFe in nfeProc, and a sending batch wraps it in
				// enviNFe; the first is tried and its exception swallowed so the second can be
				// tried.
				jsonNFE = json.getJSONObject("nfeProc");
			} catch (Exception e) {
			}

			if (jsonNFE == null) {
				jsonNFE = json.getJSONObject("enviNFe");
			}

			try {
				// Only a processed document carries protNFe, so a missing block is tolerated here
				// and nfceProt stays null.
				nfceProt = jsonNFE.getJSONObject("protNFe").getJSONObject("infProt");
			} catch (Exception e) {
			}
			nfceJson = jsonNFE.getJSONObject("NFe").getJSONObject("infNFe");
			qrCode = jsonNFE.getJSONObject("NFe").getJSONObject("infNFeSupl").getString("qrCode");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private JSONObject getIDE() throws JSONException {
		return nfceJson.getJSONObject("ide");
	}

	private JSONObject getEmit() throws JSONException {
		return nfceJson.getJSONObject("emit");
	}

	private String getCPF() {
		return searchTag("<dest><CPF>", "</CPF>");
	}

	private String getCNPJ() {
		System.out.println("MapperReportImp.getCNPJ()");
		return searchTag("<dest><CNPJ>", "</CNPJ><indIEDest>");
	}

	/**
	 * Returns the text between the first tagIni and the first tagEnd, or null if either tag is
	 * absent. Both searches start at the beginning of the XML, so the tags must appear exactly as
	 * given, with no whitespace between them.
	 */
	private String searchTag(String tagIni, String tagEnd) {
		// Cortar o texto
		int ini = xml.indexOf(tagIni);
		int end = xml.indexOf(tagEnd);

		System.out.println("MapperReportImp.searchTag() ini " + ini);
		System.out.println("MapperReportImp.searchTag() end " + end);

		// If tagEnd occurs before tagIni, substring throws StringIndexOutOfBoundsException, which
		// toReportSource catches.
		if (ini > -1 && end > -1) {
			return xml.substring(ini + tagIni.length(), end);
		}
		return null;
	}

	private JSONObject getPag() throws JSONException {
		return nfceJson.getJSONObject("pag");
	}

	private JSONObject getTotal() throws JSONException {
		return nfceJson.getJSONObject("total");
	}

	private JSONObject getInfAdic() throws JSONException {
		return nfceJson.getJSONObject("infAdic");
	}

	private Address getEmitAddress() throws JSONException {
		JSONObject jsonAddress = getEmit().getJSONObject("enderEmit");

		Address address = new Address();
		address.setCity(jsonAddress.getString("xMun"));
		if (!jsonAddress.isNull("xCpl")) {
			address.setComplement(jsonAddress.getString("xCpl"));
		}
		address.setNeighborhood(jsonAddress.getString("xBairro"));
		address.setNumber(jsonAddress.getString("nro"));
		address.setState(jsonAddress.getString("UF"));
		address.setStreet(jsonAddress.getString("xLgr"));
		// CEP is read as an int, so leading zeros are lost here and must be restored by
		// StringsUtil.toStringZip when printing.
		address.setZip(jsonAddress.getInt("CEP"));

		return address;
	}

	private Date getEmissDate() {
		try {
			// XXX accepts an offset with a colon, e.g. 2020-01-31T10:00:00-03:00; on failure null
			// is returned.
			return (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")).parse(getIDE().getString("dhEmi"));
		} catch (ParseException | JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private List<MapperItemReport> getItems() throws JSONException {
		List<MapperItemReport> items = new ArrayList<MapperItemReport>();

		// org.json's XML conversion gives one object for a single det element and an array for
		// several, so both shapes are handled.
		Object jsonObject = nfceJson.get("det");
		if (jsonObject instanceof JSONArray) {
			JSONArray jsonDetArray = nfceJson.getJSONArray("det");
			for (int i = 0; i < jsonDetArray.length(); i++) {
				JSONObject jsonDet = jsonDetArray.getJSONObject(i);
				items.add(new MapperItemReport(jsonDet));
			}
		} else {
			JSONObject jsonDet = (JSONObject) jsonObject;
			items.add(new MapperItemReport(jsonDet));
		}

		return items;
	}

	private List<MapperPaymentReport> getPayments() throws JSONException {
		List<MapperPaymentReport> items = new ArrayList<MapperPaymentReport>();

		// detPag has the same one-or-many shape as det.
		Object jsonObject = nfceJson.getJSONObject("pag").get("detPag");
		if (jsonObject instanceof JSONArray) {
			JSONArray jsonDetArray = (JSONArray) jsonObject;

			for (int i = 0; i < jsonDetArray.length(); i++) {
				JSONObject jsonDetPag = jsonDetArray.getJSONObject(i);
				items.add(new MapperPaymentReport(jsonDetPag));
			}
		} else {
			JSONObject jsonDetPag = (JSONObject) jsonObject;
			items.add(new MapperPaymentReport(jsonDetPag));
		}
		return items;
	}

	public HashMap<String, Object> toReportSource() throws JSONException, ParseException {
		HashMap<String, Object> source = new HashMap<String, Object>();

		source.put(NFCE_STATUS, getStatus());

		String keyOnly = nfceJson.getString("Id");
		// Drops the first three characters of Id, so a 47-character Id gives a 44-character key.
		source.put(NFCE_KEY, keyOnly.substring(3, keyOnly.length()));
		source.put(NFCE_NUMBER, getIDE().getString("nNF"));
		source.put(NFCE_SERIE, getIDE().getString("serie"));

		source.put(NFCE_EMISSION_DATE, (new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(getEmissDate()));

		source.put(NFCE_PROTOCOL, getProtocoloNum());
		source.put(NFCE_PROTOCOL_FULL, getProtocoloFull());

		// Default shown when neither document is found or any step below throws.
		String dest = "CONSUMIDOR NAO IDENTIFICADO";
		try {
			String cpf = getCPF();
			System.out.println("cpf " + cpf);

			if (cpf != null) {
				// Left-pads to 11 digits, e.g. "1234567890" becomes "01234567890". Non-digit text
				// makes new Long throw, which keeps the default.
				dest = String.format("%011d", new Long(cpf));
			} else {
				String cnpj = getCNPJ();
				System.out.println("cnpj " + cnpj);
				if (cnpj != null) {
					dest = String.format("%014d", new Long(cnpj));
				}
			}
			System.out.println("dest " + dest);
			// If the padded number passes neither the CPF nor the CNPJ check, the unformatted
			// padded digits are kept.
			Document doc = new Document(dest);

			if (doc.isValidCPF()) {
				dest = doc.getCPF(true);
			} else if (doc.isValidCNPJ()) {
				dest = doc.getCnpj(true);
			}

		} catch (Exception e) {
			// CONSUMIDOR nao identificado
		}
		source.put(NFCE_CLIENT, dest);

		source.put(NFCE_CLIENT_ADDRESS, "");

		// Grouping and decimal symbols follow the default locale; 1234.5 becomes "1,234.50" in
		// English and "1.234,50" in Portuguese.
		DecimalFormat decimalFormater = new DecimalFormat("#,##0.00");
		source.put(NFCE_GROSS, decimalFormater.format(getTotal().getJSONObject("ICMSTot").getDouble("vProd")));
		source.put(NFCE_DISCOUNT, decimalFormater.format(getTotal().getJSONObject("ICMSTot").getDouble("vDesc")));
		source.put(NFCE_OTHER, decimalFormater.format(getTotal().getJSONObject("ICMSTot").getDouble("vOutro")));
		source.put(NFCE_DELIVERY_FEE, decimalFormater.format(getTotal().getJSONObject("ICMSTot").getDouble("vFrete")));

		// isNull is true both when vTroco is absent and when it is JSON null, and both cases print
		// 0.00.
		if (getPag().isNull("vTroco") == false) {
			source.put(NFCE_CHANGE, decimalFormater.format(getPag().getDouble("vTroco")));
		} else {
			source.put(NFCE_CHANGE, decimalFormater.format(0l));
		}

		source.put(NFCE_INCOME, decimalFormater.format(getTotal().getJSONObject("ICMSTot").getDouble("vNF")));
		source.put(NFCE_IBPT_TOTAL, decimalFormater.format(getTotal().getJSONObject("ICMSTot").getDouble("vTotTrib")));

		source.put(NFCE_QR_CODE_STRING, "");
		source.put(NFCE_QR_URL, "");

		source.put(NFCE_OBS, getInfoAdicional());

		System.out.println("MapperReportImp.toReportSource() " + tefMessage);
		// tefMessage must be set before this call, and the key is omitted rather than left empty
		// when it is absent.
		if (tefMessage != null) {
			source.put(NFCE_TEF_MESSSAGE, tefMessage);
		}

		try {
			// getString throws when obsOrder or infAdic is missing, and the catch then leaves the
			// key out.
			if (getInfAdic().getString("obsOrder") != null) {
				source.put(NFCE_ORDER_OBS, getInfAdic().getString("obsOrder"));
			}
		} catch (Exception ex) {
		}

		List<HashMap<String, Object>> itensSources = new ArrayList<HashMap<String, Object>>();
		for (MapperItemReport item : getItems()) {
			itensSources.add(item.toReportSource());
		}
		source.put(NFCE_PRODUCTS, itensSources);

		List<HashMap<String, Object>> paymentsSources = new ArrayList<HashMap<String, Object>>();
		for (MapperPaymentReport payment : getPayments()) {
			paymentsSources.add(payment.toReportSource());
		}
		source.put(NFCE_PAYMENTS, paymentsSources);

		source.put(NFCE_QR_CODE, getQrCodeImage());

		return source;

	}

	/**
	 * Replaces each ";;" in infCpl with a line break and appends extraMessage after a blank line.
	 * A missing infAdic or infCpl yields "".
	 */
	private String getInfoAdicional() {
		try {
			String s = getInfAdic().getString("infCpl");
			s = s.replace(";;", "\n");
			if (StringsUtil.isValid(extraMessage)) {
				s += "\n\n" + extraMessage;
			}
			return s;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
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
	 * Returns the protocol number followed by the receipt date as dd/MM/yyyy HH:mm:ss. If the date
	 * cannot be parsed, only the number is returned. If StringsUtil.isValid rejects the number,
	 * null is returned.
	 */
	public String getProtocoloFull() throws JSONException {
		if (nfceProt == null) {
			return "Pendente de autorização";
		}

		String numProt = getProtocoloNum();

		if (StringsUtil.isValid(numProt) && (getProtocoloData() != null)) {
			try {
				// A single X accepts offsets such as -03 and -0300; an offset written with a colon
				// fails here and falls back to the bare number.
				Date dhRecbto = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX")).parse(getProtocoloData());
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

	private String getStatus() throws JSONException {
		StringBuilder builder = new StringBuilder();

		// In homologation, the environment label is prefixed to the emission label, e.g.
		// "HOMOLOGACAO - EMISSAO NORMAL".
		if (getIDE().getInt("tpAmb") == TpAmb.HOMOLOGATION.getValue()) {
			builder.append("HOMOLOGACAO - ");
		}

		// Any tpEmis other than the normal value is labelled as contingency.
		TpEmis tpEmis = getIDE().getInt("tpEmis") == TpEmis.NORMAL.getValue() ? TpEmis.NORMAL : TpEmis.NFCE_OFFLINE;
		switch (tpEmis) {
		case NORMAL:
			builder.append("EMISSAO NORMAL");
			break;
		case NFCE_OFFLINE:
			builder.append("EMITIDA EM CONTINGENCIA");
			break;
		default:
			break;
		}

		return builder.toString();
	}

	/**
	 * Encodes qrCode as a 250x250 QR image. Any encoding failure, including a null qrCode, gives a
	 * null image instead of an exception.
	 */
	private Image getQrCodeImage() {
		try {
			QRCodeWriter codeWriter = new QRCodeWriter();
			BitMatrix matrix = codeWriter.encode(qrCode, BarcodeFormat.QR_CODE, 250, 250);
			return MatrixToImageWriter.toBufferedImage(matrix);
		} catch (Exception ex) {
			return null;
		}
	}

	public HashMap<String, Object> getParameters() throws JSONException {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(NFCE_STORE_NAME, getEmit().getString("xNome"));

		// Pads the issuer CNPJ to 14 digits before formatting, producing "CNPJ: <formatted> IE:
		// <IE>". A non-numeric CNPJ makes new Long throw NumberFormatException.
		String stCNPJ = String.format("%014d", new Long(getEmit().getString("CNPJ")));
		String cnpjIE = new StringBuilder("CNPJ: ").append(new Document(stCNPJ).getCnpj(true)).append(" IE: ").append(getEmit().getString("IE"))
				.toString();
		parameters.put(NFCE_CNPJ_IE, cnpjIE);

		parameters.put(NFCE_ADDRESS, getAddressText());

		return parameters;
	}

	/**
	 * Builds two lines, "street, number (complement) - neighborhood" and "city, state CEP: zip".
	 * Values rejected by StringsUtil.isValid are printed as "--", or as "S/N" for the number, and
	 * the complement is dropped. A key missing from enderEmit, other than xCpl, throws instead.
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

		builder.append("\n");

		builder.append(StringsUtil.isValid(address.getCity()) ? address.getCity() : "--");
		builder.append(", ");
		builder.append(StringsUtil.isValid(address.getState()) ? address.getState() : "--");
		builder.append(" CEP: ");
		builder.append(StringsUtil.toStringZip(address.getZip()));

		return builder.toString();
	}

	public void setTefMessage(String tefMessage) {
		this.tefMessage = tefMessage;
	}

	/**
	 * @return the extraMessage
	 */
	public String getExtraMessage() {
		return extraMessage;
	}

	/**
	 * @param extraMessage
	 *            the extraMessage to set
	 */
	public void setExtraMessage(String extraMessage) {
		// Must be set before toReportSource, since getInfoAdicional reads it there.
		this.extraMessage = extraMessage;
	}

}
