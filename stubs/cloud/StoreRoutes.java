/*
 * Stand-in for the cloud backend of the point-of-sale program (REST API and socket.io), not the
 * real backend. Started by hand or from tests; see CloudServer.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * The store/ family (store data, licence,
 * registers, NFC-e data, customers CSV, program package, online status, settings, ping).
 */
class StoreRoutes implements CloudServer.Route {

	private final CloudState st;

	StoreRoutes(CloudState st) {
		this.st = st;
	}

	@Override
	public void handle(Call c) throws Exception {
		String what = c.seg(1);
		synchronized (st) {
			if ("authenticate".equals(what) || "reauthenticate".equals(what)) {
				// No key is ever accepted here.
				JsonObject refuse = new JsonObject();
				refuse.addProperty("status", "INVALID_KEY");
				refuse.addProperty("message", "Chave de ativação inválida ou licença não autorizada por este servidor.");
				c.ok(refuse);
			} else if (c.is("GET", 2) && "infos".equals(what)) {
				c.ok(st.store);
			} else if (c.is("GET", 2) && "users".equals(what)) {
				c.ok(CloudState.arr(st.registers, "users"));
			} else if (c.is("GET", 3) && "registers".equals(what)) {
				c.ok(registers(Integer.parseInt(c.seg(2))));
			} else if (c.is("GET", 2) && "registers2".equals(what)) {
				JsonObject nfce = storeNFCe();
				if (nfce == null) {
					c.noContent();
				} else {
					c.ok(nfce);
				}
			} else if (c.is("GET", 2) && "certificate".equals(what)) {
				byte[] pfx = st.certificate();
				if (pfx == null) {
					c.noContent();
				} else {
					JsonObject o = new JsonObject();
					o.addProperty("certificate", Base64.getEncoder().encodeToString(pfx));
					c.ok(o);
				}
			} else if (c.is("GET", 2) && "version".equals(what)) {
				File pkg = st.versionPackage;
				String since = c.header("If-Modified-Since");
				if (!pkg.isFile()) {
					c.noContent();
				} else if (since != null && ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= pkg.lastModified() / 1000) {
					c.bytes(304, "application/zip", new byte[0]);
				} else {
					c.bytes(200, "application/zip", Files.readAllBytes(pkg.toPath()));
				}
			} else if (c.is("GET", 2) && "customers".equals(what)) {
				c.bytes(200, "text/csv; charset=utf-8", customersCsv().getBytes(StandardCharsets.UTF_8));
			} else if (c.is("POST", 2) && "deliveryforecast".equals(what)) {
				st.store.addProperty("deliveryForecast", CloudState.num(c.jsonObject(), "deliveryForecast", 0));
				c.ok(true);
			} else if (c.is("POST", 2) && "statusonline".equals(what)) {
				JsonObject b = c.jsonObject();
				st.store.addProperty("open", CloudState.num(b, "status", 0));
				st.store.addProperty("enableAutoOpenClose", CloudState.num(b, "enableAutoOpenClose", 0));
				c.ok(true);
			} else if (c.is("GET", 2) && "settings".equals(what)) {
				JsonArray list = new JsonArray();
				for (Map.Entry<String, String> e : st.settings.entrySet()) {
					JsonObject s = new JsonObject();
					s.addProperty("key", e.getKey());
					s.addProperty("value", e.getValue());
					list.add(s);
				}
				c.ok(list);
			} else if (c.is("POST", 2) && "settings".equals(what)) {
				JsonElement body = c.json();
				if (!body.isJsonArray()) {
					c.error(400, "Lista de configurações esperada");
					return;
				}
				for (JsonElement e : body.getAsJsonArray()) {
					String key = CloudState.str(e.getAsJsonObject(), "key");
					if (key != null) {
						st.settings.put(key, CloudState.str(e.getAsJsonObject(), "value"));
					}
				}
				c.ok(true);
			} else if (c.is("POST", 2) && "ping".equals(what)) {
				st.lastPing = new Date();
				c.ok(new JsonObject());
			}
		}
	}

	/**
	 * The store's NFC-e data, only when it has a certificate: certificateValidity is the expiry
	 * (yyyy-MM-dd) read from the .pfx with the seed's password, and currentNumber the highest NFC-e
	 * number this backend has seen.
	 */
	private JsonObject storeNFCe() throws Exception {
		byte[] pfx = st.certificate();
		if (st.storeNFCe == null || pfx == null) {
			return null;
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new ByteArrayInputStream(pfx), String.valueOf(CloudState.str(st.storeNFCe, "password")).toCharArray());
		Date notAfter = null;
		for (String alias : Collections.list(ks.aliases())) {
			if (ks.getCertificate(alias) instanceof X509Certificate) {
				notAfter = ((X509Certificate) ks.getCertificate(alias)).getNotAfter();
			}
		}
		JsonObject o = st.storeNFCe.deepCopy();
		o.addProperty("certificateValidity", notAfter == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(notAfter));
		o.addProperty("currentNumber", Math.max(CloudState.num(o, "currentNumber", 0), st.nfceNumber));
		return o;
	}

	/**
	 * The registers with the store as the only physical store; updated is true when the program's
	 * version differs from the one published here.
	 */
	private JsonObject registers(int version) {
		JsonObject o = st.registers.deepCopy();
		int published = CloudState.num(o, "publishedVersion", 1);
		o.addProperty("publishedVersion", published);
		o.addProperty("updated", version != published);
		if (!o.has("stores")) {
			JsonArray stores = new JsonArray();
			stores.add(st.store.deepCopy());
			o.add("stores", stores);
		}
		for (String list : new String[] { "discounts", "deliveryMen", "users", "paymentGroups", "taxCategories", "withdrawals",
				"accounts", "printingFilters", "employees", "financialCategories", "providers", "virtualStores" }) {
			if (!o.has(list)) {
				o.add(list, new JsonArray());
			}
		}
		return o;
	}

	/**
	 * One line per customer address (one line with empty address fields when it has none), in the
	 * column order CustomerServiceImp.importAllCustomers reads; empty values are written as null
	 * and commas are dropped, since that reader splits on commas.
	 */
	private String customersCsv() {
		StringBuilder sb = new StringBuilder();
		for (JsonObject c : st.customers.values()) {
			JsonArray addresses = CloudState.arr(c, "addresses");
			if (addresses.size() == 0) {
				addresses = new JsonArray();
				addresses.add(new JsonObject());
			}
			for (JsonElement e : addresses) {
				JsonObject a = e.getAsJsonObject();
				String[] fields = { CloudState.str(c, "id"), CloudState.str(c, "name"), CloudState.str(c, "mainPhone"),
						CloudState.str(c, "secundaryPhone"), CloudState.str(c, "email"), CloudState.str(c, "cpf"),
						CloudState.str(c, "uuid"), CloudState.str(a, "zip"), CloudState.str(a, "state"), CloudState.str(a, "city"),
						CloudState.str(a, "street"), CloudState.str(a, "neighborhood"), CloudState.str(a, "number"),
						CloudState.str(a, "complement"), CloudState.str(a, "pointReference") };
				for (int i = 0; i < fields.length; i++) {
					String f = fields[i] == null || fields[i].trim().isEmpty() ? "null" : fields[i].replace(",", " ").replace("\n", " ");
					sb.append(i == 0 ? "" : ",").append(f);
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}
}
