/*
 * Stand-in for the cloud backend of the point-of-sale program (REST API and socket.io), not the
 * real backend. Started by hand or from tests; see CloudServer.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Customers (search, analytics, last orders,
 * loyalty points), promo codes and the delivery-area look-ups (address by zip, street search,
 * coverage). Customers come from the seed and from the orders the program sends.
 */
class CustomerRoutes implements CloudServer.Route {

	private final CloudState st;

	CustomerRoutes(CloudState st) {
		this.st = st;
	}

	@Override
	public void handle(Call c) throws Exception {
		synchronized (st) {
			switch (c.seg(0)) {
			case "customers":
				customers(c);
				break;
			case "loyalty":
				if (c.is("GET", 4) && "promocode".equals(c.seg(1)) && "validate".equals(c.seg(3))) {
					c.ok(promocode(c.seg(2), c.query("customeruuid"), c.queryInt("orderValue", 0)));
				}
				break;
			default:
				deliveryArea(c);
			}
		}
	}

	private void customers(Call c) throws Exception {
		if (c.is("GET", 2) && "find".equals(c.seg(1))) {
			String text = fold(c.query("textSearch"));
			String digits = CloudState.digits(text);
			int limit = c.queryInt("limit", 20);
			JsonArray a = new JsonArray();
			for (JsonObject cu : st.customers.values()) {
				boolean hit = fold(CloudState.str(cu, "name")).contains(text) || fold(CloudState.str(cu, "email")).contains(text)
						|| (!digits.isEmpty() && (String.valueOf(CloudState.str(cu, "mainPhone")).contains(digits)
								|| String.valueOf(CloudState.str(cu, "secundaryPhone")).contains(digits)
								|| CloudState.digits(CloudState.str(cu, "cpf")).contains(digits)));
				if (hit && a.size() < limit) {
					a.add(cu);
				}
			}
			c.ok(a);
			return;
		}
		String uuid = c.seg(1);
		JsonObject customer = uuid == null ? null : st.customers.get(uuid);
		List<JsonObject> orders = customer == null ? null : st.ordersOfCustomer(uuid);
		if (c.is("GET", 3) && "analitics".equals(c.seg(2))) {
			if (customer == null) {
				c.noContent();
			} else {
				c.ok(analytics(orders));
			}
		} else if (c.is("GET", 3) && "lastOrders".equals(c.seg(2))) {
			JsonArray a = new JsonArray();
			if (orders != null) {
				orders.stream().limit(10).forEach(a::add);
			}
			c.ok(a);
		} else if (c.is("GET", 3) && "loyaltyPoints".equals(c.seg(2))) {
			c.ok(loyaltyPoints(customer, orders));
		} else if (c.is("GET", 4) && "loyalty".equals(c.seg(2)) && "validadeRedeem".equals(c.seg(3))) {
			JsonObject points = loyaltyPoints(customer, orders);
			int optionId = c.queryInt("redeemOptionId", -1);
			JsonObject option = null;
			for (JsonElement e : CloudState.arr(points, "options")) {
				if (CloudState.num(e.getAsJsonObject(), "id", -2) == optionId) {
					option = e.getAsJsonObject();
				}
			}
			JsonObject r = new JsonObject();
			boolean ok = option != null && option.get("canRedeem").getAsBoolean();
			r.addProperty("status", ok);
			r.addProperty("message", !points.get("status").getAsBoolean() ? CloudState.str(points, "message")
					: option == null ? "Opção de resgate não encontrada"
					: ok ? "Resgate liberado: " + CloudState.str(option, "name")
					: "Pontos insuficientes: o cliente tem " + points.get("totalPoints").getAsInt() + " e o resgate pede "
							+ CloudState.num(option, "pointsToRedeem", 0));
			c.ok(r);
		}
	}

	private static JsonObject info(String description, String value, String type, String color) {
		JsonObject o = new JsonObject();
		o.addProperty("description", description);
		o.addProperty("value", value);
		o.addProperty("type", type);
		o.addProperty("color", color);
		return o;
	}

	/** Counts, totals and the last date of the customer's orders that were not cancelled. */
	private static JsonObject analytics(List<JsonObject> orders) {
		int count = 0;
		long total = 0;
		Date last = null;
		for (JsonObject o : orders) {
			if (CloudState.num(o, "status", 0) >= 200) {
				continue;
			}
			count++;
			total += CloudState.num(o, "total", 0);
			Date d = CloudState.parseUtc(CloudState.str(o, "createdDate"));
			if (d != null && (last == null || d.after(last))) {
				last = d;
			}
		}
		JsonArray infos = new JsonArray();
		infos.add(info("Pedidos", String.valueOf(count), "NUMBER", "1E88E5"));
		infos.add(info("Total gasto", String.valueOf(total), "CURRENCY", "43A047"));
		infos.add(info("Ticket médio", String.valueOf(count == 0 ? 0 : total / count), "CURRENCY", "FB8C00"));
		if (last != null) {
			infos.add(info("Último pedido", CloudState.utc(last), "DATE", "8E24AA"));
		}
		JsonObject o = new JsonObject();
		o.add("infos", infos);
		return o;
	}

	/**
	 * Points = whole reais of the customer's orders not cancelled times the seed's pointsPerReal,
	 * less the points of the redeem options those orders used.
	 */
	private JsonObject loyaltyPoints(JsonObject customer, List<JsonObject> orders) {
		JsonObject loyalty = CloudState.obj(st.seed, "loyalty");
		JsonObject r = new JsonObject();
		JsonArray options = CloudState.arr(loyalty, "options");
		if (customer == null || options.size() == 0) {
			r.addProperty("status", false);
			r.addProperty("message", customer == null ? "Cliente não encontrado" : "Programa de fidelidade não ativo");
			r.addProperty("canRedeem", false);
			r.addProperty("totalPoints", 0);
			r.add("options", new JsonArray());
			return r;
		}
		int perReal = CloudState.num(loyalty, "pointsPerReal", 1);
		int points = 0;
		for (JsonObject o : orders) {
			if (CloudState.num(o, "status", 0) >= 200) {
				continue;
			}
			points += CloudState.num(o, "total", 0) / 100 * perReal;
			int used = CloudState.num(o, "redeemOptionId", 0);
			for (JsonElement e : options) {
				if (used != 0 && CloudState.num(e.getAsJsonObject(), "id", 0) == used) {
					points -= CloudState.num(e.getAsJsonObject(), "pointsToRedeem", 0);
				}
			}
		}
		JsonArray out = new JsonArray();
		boolean any = false;
		for (JsonElement e : options) {
			JsonObject opt = e.getAsJsonObject().deepCopy();
			boolean can = points >= CloudState.num(opt, "pointsToRedeem", Integer.MAX_VALUE);
			opt.addProperty("canRedeem", can);
			any |= can;
			out.add(opt);
		}
		r.addProperty("status", true);
		r.addProperty("message", "");
		r.addProperty("canRedeem", any);
		r.addProperty("totalPoints", points);
		r.add("options", out);
		return r;
	}

	/** Checks a promo code of the seed: expiry, minimum order value, one use per customer. */
	private JsonObject promocode(String code, String customerUuid, int orderValue) {
		JsonObject found = null;
		for (JsonElement e : CloudState.arr(CloudState.obj(st.seed, "loyalty"), "promocodes")) {
			if (code.equalsIgnoreCase(CloudState.str(e.getAsJsonObject(), "name"))) {
				found = e.getAsJsonObject();
			}
		}
		String msg = null;
		if (found == null) {
			msg = "Cupom " + code + " não encontrado";
		} else {
			Date expire = CloudState.parseUtc(CloudState.str(found, "expireDate"));
			int id = CloudState.num(found, "id", 0);
			if (expire != null && expire.getTime() + 86400000L < System.currentTimeMillis()) {
				msg = "Cupom expirado";
			} else if (orderValue < CloudState.num(found, "minOrderValue", 0)) {
				msg = String.format(new Locale("pt", "BR"), "Valor mínimo do pedido para este cupom: R$ %.2f", CloudState.num(found, "minOrderValue", 0) / 100.0);
			} else if (customerUuid != null && st.customers.containsKey(customerUuid)) {
				for (JsonObject o : st.ordersOfCustomer(customerUuid)) {
					if (CloudState.num(o, "promocodeId", 0) == id && CloudState.num(o, "status", 0) < 200) {
						msg = "Cupom já utilizado por este cliente";
					}
				}
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("status", msg == null);
		r.addProperty("msg", msg == null ? "Cupom válido" : msg);
		if (msg == null) {
			JsonObject p = found.deepCopy();
			p.remove("minOrderValue");
			r.add("promocode", p);
		}
		return r;
	}

	private void deliveryArea(Call c) throws Exception {
		JsonArray addresses = CloudState.arr(st.seed, "addresses");
		if (c.is("GET", 3) && "address".equals(c.seg(1))) {
			String zip = CloudState.digits(c.seg(2));
			for (JsonElement e : addresses) {
				if (zip.length() > 0 && Long.parseLong(zip) == CloudState.lng(e.getAsJsonObject(), "zip", -1)) {
					c.ok(e);
					return;
				}
			}
			c.noContent();
		} else if (c.is("GET", 3) && "search".equals(c.seg(1)) && "address".equals(c.seg(2))) {
			int cityId = c.queryInt("cityId", -1);
			String text = fold(c.query("textSearch"));
			JsonArray a = new JsonArray();
			for (JsonElement e : addresses) {
				JsonObject ad = e.getAsJsonObject();
				if ((cityId <= 0 || CloudState.num(ad, "cityId", cityId) == cityId) && fold(CloudState.str(ad, "street")).contains(text)) {
					a.add(ad);
				}
			}
			c.ok(a);
		} else if (c.is("GET", 6) && "coverage".equals(c.seg(1))) {
			c.ok(coverage(CloudState.digits(c.seg(3)), c.seg(5)));
		}
	}

	/** A zip listed in the delivery area wins; else the neighbourhood of the zip's address. */
	private JsonObject coverage(String zip, String number) {
		JsonObject area = CloudState.obj(st.registers, "deliveryArea");
		long z = zip.isEmpty() ? -1 : Long.parseLong(zip);
		JsonObject address = null;
		for (JsonElement e : CloudState.arr(st.seed, "addresses")) {
			if (CloudState.lng(e.getAsJsonObject(), "zip", -2) == z) {
				address = e.getAsJsonObject().deepCopy();
				address.addProperty("number", number);
			}
		}
		JsonObject hit = null;
		for (JsonElement e : CloudState.arr(area, "zips")) {
			if (CloudState.lng(e.getAsJsonObject(), "zip", -2) == z) {
				hit = e.getAsJsonObject();
			}
		}
		if (hit == null && address != null) {
			for (JsonElement e : CloudState.arr(area, "neighborhoods")) {
				JsonObject n = e.getAsJsonObject();
				if (fold(CloudState.str(n, "neighborhood")).equals(fold(CloudState.str(address, "neighborhood")))
						&& fold(CloudState.str(n, "city")).equals(fold(CloudState.str(address, "city")))) {
					hit = n;
				}
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("coverage", hit != null);
		r.addProperty("message", hit != null ? "" : "Endereço fora da área de entrega");
		r.addProperty("deliveryFee", hit == null ? 0 : CloudState.num(hit, "deliveryFee", 0));
		r.addProperty("deliveryCommission", hit == null ? 0 : CloudState.num(hit, "deliveryCommission", 0));
		r.addProperty("storeId", hit == null ? st.storeId() : CloudState.num(hit, "storeId", st.storeId()));
		if (address != null) {
			r.add("address", address);
		}
		return r;
	}

	/** Lower case without accents, for searches; null gives "". */
	static String fold(String s) {
		if (s == null) {
			return "";
		}
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
	}

	/**
	 * Keeps the customer of an order (by uuid) with the order's address, as the backend's customer
	 * base grows with each order.
	 */
	static void keepCustomer(CloudState st, JsonObject order) {
		if (!order.has("customer") || !order.get("customer").isJsonObject()) {
			return;
		}
		JsonObject sent = order.getAsJsonObject("customer");
		String uuid = CloudState.str(sent, "uuid");
		if (uuid == null || uuid.isEmpty()) {
			return;
		}
		JsonObject known = st.customers.get(uuid);
		if (known == null) {
			known = new JsonObject();
			known.addProperty("id", st.nextId());
			known.add("addresses", new JsonArray());
			st.customers.put(uuid, known);
		}
		for (String f : new String[] { "uuid", "name", "cpf", "email", "mainPhone", "secundaryPhone" }) {
			if (sent.has(f) && !sent.get(f).isJsonNull()) {
				known.add(f, sent.get(f));
			}
		}
		JsonObject a = CloudState.obj(order, "address");
		if (a.has("street")) {
			JsonObject ad = new JsonObject();
			ad.addProperty("zip", CloudState.num(a, "cep", 0));
			for (String f : new String[] { "street", "number", "complement", "neighborhood", "city", "state", "pointReference" }) {
				if (a.has(f)) {
					ad.add(f, a.get(f));
				}
			}
			JsonArray list = CloudState.arr(known, "addresses");
			for (JsonElement e : list) {
				if (e.equals(ad)) {
					return;
				}
			}
			list.add(ad);
			known.add("addresses", list);
		}
	}
}
