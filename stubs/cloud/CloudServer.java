/*
 * Stand-in for the cloud backend of the point-of-sale program (REST API and socket.io), not the
 * real backend. Started by hand or from tests; see CloudServer.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves what PdvWebClient calls under
 * http://127.0.0.1:3000/api-pdv/v1/ (plus /api-nfe/xml, /api-whats and /images/, where local mode
 * points the program's other backend addresses) from seed.json and from what the program sends,
 * and a socket.io server (CloudSocket, port 4010) for WebSocketIO and WebSocketWhats. The licence
 * endpoints always refuse.
 *
 * Command line: java cloud.CloudServer [seed.json] [httpPort] [socketPort]
 */
public class CloudServer {

	public static final int HTTP_PORT = 3000;
	public static final int SOCKET_PORT = 4010;
	static final String API = "api-pdv/v1";

	interface Route {
		void handle(Call c) throws Exception;
	}

	final CloudState state;
	final CloudSocket socket;
	private final int httpPort;
	private HttpServer http;
	private ExecutorService executor;
	private final Map<String, Route> api = new HashMap<>();
	private final Map<String, Route> roots = new LinkedHashMap<>();

	/** Seed from a file path, or the class path's /cloud/seed.json when null; default ports. */
	public CloudServer(String seedPath) throws IOException {
		this(seedPath, HTTP_PORT, SOCKET_PORT);
	}

	public CloudServer(String seedPath, int httpPort, int socketPort) throws IOException {
		this.state = new CloudState(CloudState.readSeed(seedPath));
		this.httpPort = httpPort;
		this.socket = new CloudSocket(state, socketPort);

		StoreRoutes store = new StoreRoutes(state);
		CatalogRoutes catalog = new CatalogRoutes(state);
		OrderRoutes orders = new OrderRoutes(this);
		CashRoutes cash = new CashRoutes(state);
		CustomerRoutes customers = new CustomerRoutes(state);
		WhatsRoutes whats = new WhatsRoutes(this);
		NfceRoutes nfce = new NfceRoutes(state);
		api.put("store", store);
		api.put("catalog", catalog);
		api.put("orders", orders);
		api.put("ifood", orders);
		api.put("workshifts", cash);
		api.put("cashDesks", cash);
		api.put("expenses", cash);
		api.put("vouchers", cash);
		api.put("customers", customers);
		api.put("loyalty", customers);
		api.put("deliveryarea", customers);
		api.put("payment", new PixRoutes(state));
		api.put("auth", whats);
		api.put("nfce", nfce);
		roots.put("api-nfe/xml", nfce);
		roots.put("api-whats", whats);
		roots.put("images", catalog);
	}

	public synchronized void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.createContext("/", this::dispatch);
		http.start();
		socket.start();
		log("listening on http://127.0.0.1:" + getHttpPort() + "/" + API + "/ and socket.io on 127.0.0.1:" + socket.port);
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
		socket.stop();
		synchronized (state) {
			state.notifyAll();
		}
	}

	public int getHttpPort() {
		return http != null ? http.getAddress().getPort() : httpPort;
	}

	public int getSocketPort() {
		return socket.port;
	}

	private void dispatch(HttpExchange ex) throws IOException {
		List<String> parts = new ArrayList<>();
		for (String p : ex.getRequestURI().getPath().split("/")) {
			if (!p.isEmpty()) {
				parts.add(p);
			}
		}
		String path = String.join("/", parts);
		Route route = null;
		int skip = 0;
		if (path.startsWith(API + "/") && parts.size() > 2) {
			route = api.get(parts.get(2));
			skip = 2;
		} else {
			for (Map.Entry<String, Route> e : roots.entrySet()) {
				if (path.equals(e.getKey()) || path.startsWith(e.getKey() + "/")) {
					route = e.getValue();
					skip = e.getKey().split("/").length;
				}
			}
		}
		Call c = new Call(ex, parts.subList(skip, parts.size()).toArray(new String[0]));
		try {
			String token = c.header("x-pdv-token");
			if (route == null) {
				c.error(404, "Recurso não encontrado: " + path);
			} else if (skip == 2 && !path.equals(API + "/store/authenticate") && (token == null || token.trim().isEmpty())) {
				c.error(401, "UUID não encontrado");
			} else {
				route.handle(c);
				if (c.status == 0) {
					c.error(404, "Recurso não encontrado: " + c.method + " " + path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (c.status == 0) {
				c.error(500, String.valueOf(e));
			}
		} finally {
			log(c.method + " " + ex.getRequestURI() + " -> " + c.status);
			ex.close();
		}
	}

	static void log(String s) {
		System.out.println("[cloud] " + s);
	}

	// ---- Java API for tests: what the real backend would push

	/**
	 * Queues an online order for the program: it appears in GET orders/pending (or, when scheduled is
	 * 1, in orders/scheduled) and an "order" event goes to the PDV sockets. Missing identifiers are
	 * filled in (uuid, id, store, dates, status RECEIVED_SERVER, source ECOMMERCE). Returns the uuid.
	 */
	public String pushOrder(JsonObject order) {
		String uuid;
		boolean scheduled;
		synchronized (state) {
			JsonObject o = order.deepCopy();
			if (CloudState.str(o, "uuid") == null) {
				o.addProperty("uuid", UUID.randomUUID().toString());
			}
			uuid = CloudState.str(o, "uuid");
			String now = CloudState.utc(new Date());
			o.addProperty("id", state.nextId());
			defaults(o, "merchantId", CloudState.num(state.store, "merchantId", 0));
			defaults(o, "storeId", state.storeId());
			defaults(o, "status", 20);
			defaults(o, "sourceId", 112);
			defaults(o, "orderType", 0);
			defaults(o, "scheduled", 0);
			defaults(o, "paymentStatus", 0);
			defaults(o, "paidOnline", 0);
			if (!o.has("createdDate")) {
				o.addProperty("createdDate", now);
			}
			if (!o.has("statusDate")) {
				o.addProperty("statusDate", now);
			}
			for (String list : new String[] { "items", "payments", "history" }) {
				if (!o.has(list) || !o.get(list).isJsonArray()) {
					o.add(list, new JsonArray());
				}
			}
			CloudState.OrderRec r = new CloudState.OrderRec();
			r.dto = o;
			scheduled = CloudState.num(o, "scheduled", 0) == 1;
			r.state = scheduled ? CloudState.SCHEDULED : CloudState.PENDING;
			state.orders.put(uuid, r);
			CustomerRoutes.keepCustomer(state, o);
		}
		if (!scheduled) {
			socket.emitToPdv("order", uuid);
		}
		return uuid;
	}

	private static void defaults(JsonObject o, String name, int value) {
		if (!o.has(name) || o.get(name).isJsonNull()) {
			o.addProperty(name, value);
		}
	}

	/**
	 * Builds an online take-away order of the given catalog products (one of each, at the catalog
	 * price), ready for pushOrder. Unknown ids throw IllegalArgumentException.
	 */
	public JsonObject buildOrder(int... productIds) {
		JsonObject o = new JsonObject();
		JsonArray items = new JsonArray();
		int total = 0;
		int seq = 1;
		synchronized (state) {
			for (int id : productIds) {
				JsonObject p = CatalogRoutes.findProduct(CloudState.arr(state.catalog, "catalog"), id);
				if (p == null) {
					throw new IllegalArgumentException("Produto " + id + " não está no catálogo");
				}
				int price = CloudState.num(p, "price", 0);
				JsonObject product = new JsonObject();
				product.addProperty("id", id);
				product.addProperty("price", price);
				product.addProperty("name", CloudState.str(p, "name"));
				product.addProperty("sku", CloudState.str(p, "sku"));
				product.addProperty("type", 0);
				JsonObject item = new JsonObject();
				item.add("product", product);
				item.addProperty("uuid", UUID.randomUUID().toString());
				item.addProperty("price", price);
				item.addProperty("quantity", 1.0);
				item.addProperty("sequence", seq++);
				item.addProperty("status", 0);
				item.addProperty("subTotal", price);
				item.addProperty("total", price);
				item.addProperty("categoryId", CloudState.num(p, "categoryId", 0));
				item.addProperty("categoryName", CloudState.str(p, "categoryName"));
				item.add("subItems", new JsonArray());
				items.add(item);
				total += price;
			}
		}
		o.add("items", items);
		o.addProperty("productTotal", total);
		o.addProperty("subtotal", total);
		o.addProperty("total", total);
		o.addProperty("observation", "Pedido online");
		return o;
	}

	/**
	 * A status change made on the backend (e.g. 201 cancelled, 71 in delivery, 81 delivered, 21
	 * modified) for an order it holds: the order goes back to pending and an "order" event is sent.
	 */
	public void pushOrderStatus(String uuid, int status) {
		synchronized (state) {
			CloudState.OrderRec r = state.orders.get(uuid);
			if (r == null) {
				throw new IllegalArgumentException("Pedido " + uuid + " não existe no servidor");
			}
			r.dto.addProperty("status", status);
			r.dto.addProperty("statusDate", CloudState.utc(new Date()));
			r.state = CloudState.PENDING;
		}
		socket.emitToPdv("order", uuid);
	}

	/** Whether a program socket (WebSocketIO) is connected, so pushed events reach it. */
	public boolean isPdvConnected() {
		return socket.pdvClients() > 0;
	}

	/** A warning text shown on the program's message bar ("message" event). */
	public void pushWarningMessage(String text) {
		socket.emitToPdv("message", text);
	}

	/**
	 * A WhatsApp message from a customer: kept in the chat of that phone (GET /api-whats/messages)
	 * and sent to the WhatsApp sockets on the event named after the store id.
	 */
	public void pushWhatsMessage(String phone, String name, String text) {
		Map<String, Object> payload = new LinkedHashMap<>();
		synchronized (state) {
			WhatsRoutes.addMessage(state, phone, name, text, false, null);
			payload.put("name", name);
			payload.put("phone", phone);
			payload.put("messages", Collections.singletonList(Collections.singletonMap("text", text)));
		}
		socket.emitToWhats(String.valueOf(state.storeId()), payload);
	}

	/**
	 * New registers and catalog versions: both publishedVersion numbers go up, so the next download
	 * answers updated=true, and a "publish" event is sent.
	 */
	public void publish() {
		synchronized (state) {
			for (JsonObject o : Arrays.asList(state.registers, state.catalog)) {
				o.addProperty("publishedVersion", CloudState.num(o, "publishedVersion", 1) + 1);
			}
		}
		socket.emitToPdv("publish");
	}

	/** Pays a Pix charge as the customer would (the program's long-poll then answers CONFIRMED). */
	public void confirmPix(String paymentId) {
		PixRoutes.setStatus(state, paymentId, "CONFIRMED");
	}

	/** The id of the last Pix charge the program created, or null. */
	public String lastPixPaymentId() {
		synchronized (state) {
			String last = null;
			for (String id : state.pix.keySet()) {
				last = id;
			}
			return last;
		}
	}

	/**
	 * The store's A1 certificate (.pfx), served base64 at store/certificate; store/registers2 then
	 * answers the seed's storeNFCe with the certificate's expiry. Null goes back to the seed's
	 * certificateFile.
	 */
	public void setCertificate(byte[] pfx) {
		synchronized (state) {
			state.certificate = pfx;
		}
	}

	/** Where the program package served at store/version is held. */
	public File getVersionPackage() {
		return state.versionPackage;
	}

	/** Seconds after which a new Pix charge is paid by itself; 0 waits for confirmPix. */
	public void setPixAutoConfirmSeconds(int seconds) {
		synchronized (state) {
			if (!state.seed.has("pix")) {
				state.seed.add("pix", new JsonObject());
			}
			state.seed.getAsJsonObject("pix").addProperty("autoConfirmSeconds", seconds);
		}
	}

	/** What the program sent, for assertions: orders (uuid to OrderDTO JSON). */
	public Map<String, JsonObject> getOrders() {
		Map<String, JsonObject> m = new LinkedHashMap<>();
		synchronized (state) {
			for (Map.Entry<String, CloudState.OrderRec> e : state.orders.entrySet()) {
				m.put(e.getKey(), e.getValue().dto.deepCopy());
			}
		}
		return m;
	}

	/** Work shifts, cash desks, expenses, settings, NFC-e XMLs... as the program sent them. */
	public JsonObject snapshot() {
		JsonObject o = new JsonObject();
		synchronized (state) {
			o.add("store", state.store.deepCopy());
			o.add("workShifts", CloudState.GSON.toJsonTree(state.workShifts));
			o.add("cashDesks", CloudState.GSON.toJsonTree(state.cashDesks));
			o.add("customers", CloudState.GSON.toJsonTree(state.customers));
			o.add("expenses", CloudState.GSON.toJsonTree(state.expenses));
			o.add("vouchers", CloudState.GSON.toJsonTree(state.vouchers));
			o.add("settings", CloudState.GSON.toJsonTree(state.settings));
			o.add("whatsChats", CloudState.GSON.toJsonTree(state.whatsChats));
			o.add("nfceXml", CloudState.GSON.toJsonTree(state.nfceXml));
			o.add("nfceAuthorized", CloudState.GSON.toJsonTree(state.authorizedKeys));
			o.addProperty("lastPing", state.lastPing == null ? null : CloudState.utc(state.lastPing));
		}
		return o;
	}

	public static void main(String[] args) throws Exception {
		String seed = args.length > 0 ? args[0] : null;
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : HTTP_PORT;
		int socketPort = args.length > 2 ? Integer.parseInt(args[2]) : SOCKET_PORT;
		CloudServer server = new CloudServer(seed, httpPort, socketPort);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		server.start();
	}
}
