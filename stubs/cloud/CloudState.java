/*
 * Stand-in for the cloud backend of the point-of-sale program (REST API and socket.io), not the
 * real backend. Started by hand or from tests; see CloudServer.
 */
package cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Everything the stand-in holds, in memory. Seeded from
 * seed.json (store, registers, catalog, settings, customers, vouchers, addresses, loyalty,
 * logistics, Pix); the rest is what the program sends. Callers lock on this object.
 */
public class CloudState {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSX";

	/** Orders: sent by the program, or pushed by a test and waiting for the program. */
	static final String SYNCED = "SYNCED", SCHEDULED = "SCHEDULED", PENDING = "PENDING", RECEIVED = "RECEIVED",
			CANCELED = "CANCELED";

	static class OrderRec {
		JsonObject dto;
		String state;
	}

	static class Pix {
		String paymentId;
		int value;
		String cpfCnpj;
		String payload;
		String status = "PENDING";
		long expiresAt;
	}

	final JsonObject seed;
	JsonObject store;
	JsonObject registers;
	JsonObject catalog;
	JsonObject storeNFCe;
	byte[] certificate;
	/** the program package served at store/version */
	final File versionPackage = new File(System.getProperty("cloud.package", "/tmp/opdv-cloud/Application.zip"));
	File certificateFile;
	int nfceNumber;
	final Map<String, String> settings = new LinkedHashMap<>();
	final Map<String, OrderRec> orders = new LinkedHashMap<>();
	final Map<String, JsonObject> workShifts = new LinkedHashMap<>();
	final Map<String, JsonObject> cashDesks = new LinkedHashMap<>();
	final Map<String, JsonObject> customers = new LinkedHashMap<>();
	final List<JsonObject> vouchers = new ArrayList<>();
	final List<JsonObject> expenses = new ArrayList<>();
	final Map<String, Pix> pix = new LinkedHashMap<>();
	final Map<String, JsonObject> whatsChats = new LinkedHashMap<>();
	final Map<String, JsonObject> nfceXml = new LinkedHashMap<>();
	final Map<String, String> authorizedKeys = new LinkedHashMap<>();
	final List<JsonObject> nfceCancels = new ArrayList<>();
	final String whatsToken = UUID.randomUUID().toString();
	Date lastPing;
	private int nextId = 1000;

	CloudState(JsonObject seed) throws IOException {
		this.seed = seed;
		store = obj(seed, "store");
		registers = obj(seed, "registers");
		catalog = obj(seed, "catalog");
		storeNFCe = seed.has("storeNFCe") && seed.get("storeNFCe").isJsonObject() ? seed.getAsJsonObject("storeNFCe") : null;
		String certFile = str(seed, "certificateFile");
		if (certFile != null && !certFile.isEmpty()) {
			certificateFile = new File(certFile.replace("${java.io.tmpdir}", System.getProperty("java.io.tmpdir")));
		}
		for (JsonElement e : arr(seed, "settings")) {
			settings.put(str(e.getAsJsonObject(), "key"), str(e.getAsJsonObject(), "value"));
		}
		for (JsonElement e : arr(seed, "customers")) {
			JsonObject c = e.getAsJsonObject();
			customers.put(str(c, "uuid"), c);
		}
		for (JsonElement e : arr(seed, "vouchers")) {
			vouchers.add(e.getAsJsonObject());
		}
	}

	/**
	 * Reads the seed from a file path when given, else /cloud/seed.json on the class path, else
	 * stubs/cloud/seed.json under the working directory.
	 */
	static JsonObject readSeed(String path) throws IOException {
		if (path != null) {
			return parse(Files.readAllBytes(new File(path).toPath()));
		}
		try (InputStream in = CloudState.class.getResourceAsStream("/cloud/seed.json")) {
			if (in != null) {
				try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
					return new JsonParser().parse(r).getAsJsonObject();
				}
			}
		}
		return parse(Files.readAllBytes(new File("stubs/cloud/seed.json").toPath()));
	}

	private static JsonObject parse(byte[] data) {
		return new JsonParser().parse(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/**
	 * The store's A1 certificate (.pfx): the bytes set through the Java API, else the seed's
	 * certificateFile when it exists (read on each call, so a file made later is picked up).
	 */
	byte[] certificate() throws IOException {
		if (certificate != null) {
			return certificate;
		}
		return certificateFile != null && certificateFile.isFile() ? Files.readAllBytes(certificateFile.toPath()) : null;
	}

	synchronized int nextId() {
		return nextId++;
	}

	int storeId() {
		return num(store, "id", 0);
	}

	/** Orders whose customer has the given uuid, newest first. */
	List<JsonObject> ordersOfCustomer(String uuid) {
		List<JsonObject> list = new ArrayList<>();
		for (OrderRec r : orders.values()) {
			JsonObject c = obj(r.dto, "customer");
			if (uuid.equals(str(c, "uuid"))) {
				list.add(0, r.dto);
			}
		}
		return list;
	}

	OrderRec orderByIds(int ids) {
		for (OrderRec r : orders.values()) {
			if (num(r.dto, "id", -1) == ids) {
				return r;
			}
		}
		return null;
	}

	// ---- small JSON helpers

	static JsonObject obj(JsonObject o, String name) {
		return o != null && o.has(name) && o.get(name).isJsonObject() ? o.getAsJsonObject(name) : new JsonObject();
	}

	static JsonArray arr(JsonObject o, String name) {
		return o != null && o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
	}

	static String str(JsonObject o, String name) {
		return o != null && o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : null;
	}

	static int num(JsonObject o, String name, int def) {
		try {
			return o.get(name).getAsInt();
		} catch (Exception e) {
			return def;
		}
	}

	static long lng(JsonObject o, String name, long def) {
		try {
			return o.get(name).getAsLong();
		} catch (Exception e) {
			return def;
		}
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	static String utc(Date date) {
		SimpleDateFormat f = new SimpleDateFormat(UTC_FORMAT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	/** Reads a date the program sent in its UTC form; null when it does not parse. */
	static Date parseUtc(String s) {
		if (s == null) {
			return null;
		}
		for (String p : new String[] { UTC_FORMAT, "yyyy-MM-dd" }) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p);
				f.setTimeZone(TimeZone.getTimeZone("UTC"));
				return f.parse(s);
			} catch (ParseException e) {
				// next pattern
			}
		}
		return null;
	}
}
