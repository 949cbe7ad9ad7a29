/*
 * Stand-in for the cloud backend of the point-of-sale program (REST API and socket.io), not the
 * real backend. Started by hand or from tests; see CloudServer.
 */
package cloud;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * NFC-e services: nfce/api-nfe/nfce (authorises
 * a signed NFC-e on the store's behalf after checking its access key), nfce/api-nfe/cancel, and the
 * XML store that NFCeUploaderTask posts to (/api-nfe/xml in local mode).
 */
class NfceRoutes implements CloudServer.Route {

	private final CloudState st;

	NfceRoutes(CloudState st) {
		this.st = st;
	}

	@Override
	public void handle(Call c) throws Exception {
		synchronized (st) {
			if (c.is("POST", 0)) {
				JsonObject dto = c.jsonObject();
				String key = CloudState.str(dto, "nfceKey");
				String xml = CloudState.str(dto, "xmlProc");
				if (key == null || xml == null || xml.isEmpty()) {
					c.ok(answer(0, "XML ou chave não informados", null));
				} else {
					st.nfceXml.put(key + (dto.has("cancel") && dto.get("cancel").getAsBoolean() ? "-cancel" : ""), dto);
					st.nfceNumber = Math.max(st.nfceNumber, CloudState.num(dto, "number", 0));
					c.ok(answer(1, "XML armazenado", null));
				}
			} else if (c.is("POST", 3) && "nfce".equals(c.seg(2))) {
				c.ok(authorize(c.jsonObject()));
			} else if (c.is("POST", 3) && "cancel".equals(c.seg(2))) {
				JsonObject dto = c.jsonObject();
				String key = CloudState.str(dto, "nfeKey");
				boolean known = key != null && st.authorizedKeys.containsKey(key);
				if (known) {
					st.nfceCancels.add(dto);
				}
				c.ok(answer(known ? 1 : 0, known ? "Cancelamento registrado" : "NFC-e não autorizada por este servidor", null));
			}
		}
	}

	private static JsonObject answer(int status, String message, String xml) {
		JsonObject r = new JsonObject();
		r.addProperty("status", status);
		r.addProperty("message", message);
		if (xml != null) {
			r.addProperty("xml", xml);
		}
		return r;
	}

	/**
	 * Checks the key (44 digits, check digit, model 65, CNPJ and number matching the request, the
	 * infNFe Id of the XML) and answers the nfeProc form with a protNFe whose protocol number comes
	 * from the key.
	 */
	private JsonObject authorize(JsonObject dto) {
		String key = String.valueOf(CloudState.str(dto, "nfceKey"));
		String xml = String.valueOf(CloudState.str(dto, "xml"));
		String fault = null;
		if (!key.matches("\\d{44}")) {
			fault = "Chave de acesso inválida: " + key;
		} else if (checkDigit(key.substring(0, 43)) != key.charAt(43) - '0') {
			fault = "Dígito verificador da chave de acesso inválido";
		} else if (!key.substring(20, 22).equals("65")) {
			fault = "Modelo da chave de acesso não é 65 (NFC-e)";
		} else if (!key.substring(6, 20).equals(CloudState.digits(CloudState.str(dto, "cnpj")))) {
			fault = "CNPJ do emitente difere da chave de acesso";
		} else if (Integer.parseInt(key.substring(25, 34)) != CloudState.num(dto, "number", -1)) {
			fault = "Número da NFC-e difere da chave de acesso";
		} else if (!xml.contains("Id=\"NFe" + key + "\"")) {
			fault = "O XML não traz infNFe com a chave de acesso informada";
		}
		if (fault != null) {
			return answer(0, fault, null);
		}
		String protocol = st.authorizedKeys.get(key);
		if (protocol == null) {
			protocol = "1" + key.substring(0, 4) + key.substring(34, 44);
			st.authorizedKeys.put(key, protocol);
			st.nfceNumber = Math.max(st.nfceNumber, CloudState.num(dto, "number", 0));
		}
		Matcher digest = Pattern.compile("<DigestValue>([^<]*)</DigestValue>").matcher(xml);
		String prot = "<protNFe versao=\"4.00\"><infProt><tpAmb>" + (dto.has("desenv") && dto.get("desenv").getAsBoolean() ? 2 : 1)
				+ "</tpAmb><verAplic>CLOUD-STANDIN</verAplic><chNFe>" + key + "</chNFe><dhRecbto>"
				+ new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date()) + "</dhRecbto><nProt>" + protocol
				+ "</nProt><digVal>" + (digest.find() ? digest.group(1) : "") + "</digVal><cStat>100</cStat>"
				+ "<xMotivo>Autorizado o uso da NF-e</xMotivo></infProt></protNFe>";
		String body = xml.replaceFirst("^<\\?xml[^>]*\\?>", "");
		String proc;
		if (body.contains("enviNFe")) {
			proc = body.replaceAll("<idLote>[^<]*</idLote>", "").replaceAll("<indSinc>[^<]*</indSinc>", "").replaceAll("enviNFe", "nfeProc")
					.replace("</NFe>", "</NFe>" + prot);
		} else {
			proc = "<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\">" + body + prot + "</nfeProc>";
		}
		return answer(1, "Autorizado o uso da NF-e", proc);
	}

	/** Modulus 11 with weights 2..9 from the right, as the access key uses. */
	private static int checkDigit(String digits43) {
		int sum = 0;
		int weight = 2;
		for (int i = digits43.length() - 1; i >= 0; i--) {
			sum += (digits43.charAt(i) - '0') * weight;
			weight = weight == 9 ? 2 : weight + 1;
		}
		int dv = 11 - sum % 11;
		return dv >= 10 ? 0 : dv;
	}
}
