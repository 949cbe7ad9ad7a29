/*
 * Stand-in for the cloud backend of the point-of-sale program (REST API and socket.io), not the
 * real backend. Started by hand or from tests; see CloudServer.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The orders/ family (orders the program sends,
 * pending online orders, scheduled orders) and the ifood/ delivery-logistics calls.
 */
class OrderRoutes implements CloudServer.Route {

	private final CloudServer server;
	private final CloudState st;

	OrderRoutes(CloudServer server) {
		this.server = server;
		this.st = server.state;
	}

	@Override
	public void handle(Call c) throws Exception {
		String advanced = null;
		synchronized (st) {
			if ("ifood".equals(c.seg(0))) {
				ifood(c);
				return;
			}
			String what = c.seg(1);
			if (c.method.equals("POST") && (c.seg.length == 1 || (c.seg.length == 2 && ("full".equals(what) || "header".equals(what))))) {
				receive(c, "header".equals(what));
			} else if (c.is("GET", 2) && "pending".equals(what)) {
				c.ok(list(CloudState.PENDING));
			} else if (c.is("GET", 2) && "scheduled".equals(what)) {
				c.ok(list(CloudState.SCHEDULED));
			} else if (c.method.equals("PUT") && c.seg.length >= 3) {
				CloudState.OrderRec r = st.orders.get(what);
				if (r == null) {
					c.error(404, "Pedido não encontrado: " + what);
				} else if (c.seg.length == 3 && "received".equals(c.seg(2))) {
					JsonObject b = c.jsonObject();
					for (String f : new String[] { "status", "workShiftCount", "workShiftId", "competenceDate" }) {
						if (b.has(f)) {
							r.dto.add(f, b.get(f));
						}
					}
					r.state = CloudState.RECEIVED;
					c.ok(new JsonObject());
				} else if (c.seg.length == 4 && "scheduled".equals(c.seg(2)) && !CloudState.SCHEDULED.equals(r.state)) {
					c.error(409, "O pedido não está agendado");
				} else if (c.seg.length == 4 && "advance".equals(c.seg(3))) {
					r.state = CloudState.PENDING;
					advanced = what;
					c.ok(new JsonObject());
				} else if (c.seg.length == 4 && "cancel".equals(c.seg(3))) {
					r.state = CloudState.CANCELED;
					r.dto.addProperty("status", 201);
					c.ok(new JsonObject());
				}
			}
		}
		if (advanced != null) {
			server.socket.emitToPdv("order", advanced);
		}
	}

	/**
	 * POST orders, orders/full, orders/header: keeps the order by uuid and answers its server id. A
	 * header-only send keeps the items, payments and history already held.
	 */
	private void receive(Call c, boolean header) throws Exception {
		JsonObject dto = c.jsonObject();
		String uuid = CloudState.str(dto, "uuid");
		if (uuid == null || uuid.isEmpty()) {
			c.error(400, "Pedido sem uuid");
			return;
		}
		CloudState.OrderRec r = st.orders.get(uuid);
		if (r == null) {
			r = new CloudState.OrderRec();
			r.dto = new JsonObject();
			r.dto.addProperty("id", st.nextId());
			r.state = CloudState.num(dto, "scheduled", 0) == 1 ? CloudState.SCHEDULED : CloudState.SYNCED;
			st.orders.put(uuid, r);
		}
		int id = CloudState.num(r.dto, "id", 0);
		if (!header) {
			JsonObject fresh = new JsonObject();
			for (String keep : new String[] { "logisticExternalId" }) {
				if (r.dto.has(keep)) {
					fresh.add(keep, r.dto.get(keep));
				}
			}
			r.dto = fresh;
		}
		for (Map.Entry<String, JsonElement> e : dto.entrySet()) {
			r.dto.add(e.getKey(), e.getValue());
		}
		r.dto.addProperty("id", id);
		CustomerRoutes.keepCustomer(st, r.dto);
		JsonObject result = new JsonObject();
		result.addProperty("orderId", id);
		c.ok(result);
	}

	private JsonArray list(String state) {
		JsonArray a = new JsonArray();
		for (CloudState.OrderRec r : st.orders.values()) {
			if (state.equals(r.state)) {
				a.add(r.dto);
			}
		}
		return a;
	}

	/**
	 * GET ifood/availabilities/storeId/{s}/orderId/{ids}: a quote for a delivery order held here,
	 * priced from the seed's logistics; POST ifood/order/{ids}: books it with one of the quoted
	 * payment methods.
	 */
	private void ifood(Call c) throws Exception {
		JsonObject logistics = CloudState.obj(st.seed, "logistics");
		JsonObject answer = new JsonObject();
		String ids = c.is("GET", 6) && "availabilities".equals(c.seg(1)) ? c.seg(5) : c.is("POST", 3) && "order".equals(c.seg(1)) ? c.seg(2) : null;
		if (ids == null) {
			return;
		}
		CloudState.OrderRec r = st.orderByIds(Integer.parseInt(ids));
		String refusal = null;
		if (!st.store.has("ifoodEntregaFacil") || !st.store.get("ifoodEntregaFacil").getAsBoolean()) {
			refusal = "Entrega Fácil não habilitada para a loja";
		} else if (r == null) {
			refusal = "Pedido " + ids + " não encontrado no servidor";
		} else if (CloudState.num(r.dto, "orderType", 0) != 1 || !r.dto.has("address") || !r.dto.get("address").isJsonObject()) {
			refusal = "O pedido não é de entrega ou não tem endereço";
		}
		if (refusal == null && c.method.equals("POST")) {
			JsonObject pay = CloudState.obj(c.jsonObject(), "payment");
			boolean known = false;
			for (JsonElement e : CloudState.arr(logistics, "paymentMethods")) {
				JsonObject m = e.getAsJsonObject();
				known |= String.valueOf(CloudState.str(m, "brand")).equals(CloudState.str(pay, "brand"))
						&& String.valueOf(CloudState.str(m, "method")).equals(CloudState.str(pay, "method"));
			}
			if (!known) {
				refusal = "Forma de pagamento não aceita para a entrega";
			}
		}
		answer.addProperty("status", refusal == null);
		answer.addProperty("message", refusal == null ? "" : refusal);
		if (refusal == null && c.method.equals("GET")) {
			double gross = logistics.has("grossValue") ? logistics.get("grossValue").getAsDouble() : 0;
			double discount = logistics.has("discount") ? logistics.get("discount").getAsDouble() : 0;
			answer.addProperty("grossValue", gross);
			answer.addProperty("discount", discount);
			answer.addProperty("netValue", Math.round((gross - discount) * 100) / 100.0);
			answer.addProperty("deliveryTimeMin", CloudState.num(logistics, "deliveryTimeMin", 0));
			answer.addProperty("deliveryTimeMax", CloudState.num(logistics, "deliveryTimeMax", 0));
			answer.add("distance", logistics.get("distance"));
			answer.add("paymentMethods", CloudState.arr(logistics, "paymentMethods"));
		} else if (refusal == null) {
			String external = "EF-" + ids + "-" + st.nextId();
			r.dto.addProperty("logisticExternalId", external);
			answer.addProperty("logisticExternalId", external);
			answer.addProperty("message", "Entrega solicitada");
		}
		c.ok(answer);
	}
}
