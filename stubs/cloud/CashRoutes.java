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
 * Work shifts, cash desks, expenses and vouchers.
 */
class CashRoutes implements CloudServer.Route {

	private final CloudState st;

	CashRoutes(CloudState st) {
		this.st = st;
	}

	@Override
	public void handle(Call c) throws Exception {
		String family = c.seg(0);
		synchronized (st) {
			if (c.is("POST", 1) && "workshifts".equals(family)) {
				keep(c, st.workShifts, "workShiftId");
			} else if (c.is("POST", 1) && "cashDesks".equals(family)) {
				keep(c, st.cashDesks, "cashDeskId");
			} else if (c.is("GET", 1) && "expenses".equals(family)) {
				int storeId = c.queryInt("storeId", -1);
				JsonArray a = new JsonArray();
				for (JsonObject e : st.expenses) {
					if (CloudState.num(e, "storeId", storeId) == storeId) {
						a.add(dateOnly(e));
					}
				}
				c.ok(a);
			} else if (c.is("POST", 1) && "expenses".equals(family)) {
				JsonObject e = c.jsonObject();
				if (CloudState.num(e, "value", 0) <= 0 || CloudState.str(e, "description") == null) {
					c.error(400, "Despesa sem valor ou descrição");
					return;
				}
				e.addProperty("id", st.nextId());
				if (!e.has("storeId") || e.get("storeId").isJsonNull()) {
					e.addProperty("storeId", st.storeId());
				}
				e.addProperty("receptor", receptor(e));
				st.expenses.add(e);
				c.ok(dateOnly(e));
			} else if (c.is("GET", 1) && "vouchers".equals(family)) {
				int storeId = c.queryInt("storeId", -1);
				String status = c.query("status");
				JsonArray a = new JsonArray();
				for (JsonObject v : st.vouchers) {
					if (CloudState.num(v, "storeId", storeId) == storeId && (status == null || status.equals(CloudState.str(v, "status")))) {
						a.add(v);
					}
				}
				c.ok(a);
			} else if (c.is("PUT", 3) && "vouchers".equals(family) && "status".equals(c.seg(2))) {
				JsonObject v = null;
				for (JsonObject x : st.vouchers) {
					if (String.valueOf(CloudState.num(x, "id", -1)).equals(c.seg(1))) {
						v = x;
					}
				}
				String status = CloudState.str(c.jsonObject(), "status");
				if (v == null) {
					c.error(404, "Vale não encontrado");
				} else if (status == null) {
					c.error(400, "Status não informado");
				} else if (status.equals(CloudState.str(v, "status"))) {
					c.error(409, "O vale já está com o status " + status);
				} else {
					v.addProperty("status", status);
					c.ok(v);
				}
			}
		}
	}

	/** Keeps a work shift or cash desk by uuid and answers its server id under idName. */
	private void keep(Call c, Map<String, JsonObject> map, String idName) throws Exception {
		JsonObject o = c.jsonObject();
		String uuid = CloudState.str(o, "uuid");
		if (uuid == null || uuid.isEmpty()) {
			c.error(400, "Registro sem uuid");
			return;
		}
		JsonObject old = map.get(uuid);
		int id = old != null ? CloudState.num(old, "id", 0) : st.nextId();
		o.addProperty("id", id);
		map.put(uuid, o);
		JsonObject r = new JsonObject();
		r.addProperty(idName, id);
		c.ok(r);
	}

	/** The name of the delivery man, employee or provider the expense is paid to, from the registers. */
	private String receptor(JsonObject e) {
		String[][] kinds = { { "deliveryManId", "deliveryMen" }, { "employeeId", "employees" }, { "providerId", "providers" } };
		for (String[] kind : kinds) {
			int id = CloudState.num(e, kind[0], -1);
			for (JsonElement r : CloudState.arr(st.registers, kind[1])) {
				if (CloudState.num(r.getAsJsonObject(), "id", -2) == id) {
					return CloudState.str(r.getAsJsonObject(), "name");
				}
			}
		}
		return null;
	}

	/** listExpenses reads every date as yyyy-MM-dd, so date-time strings are cut to the date. */
	private static JsonObject dateOnly(JsonObject e) {
		JsonObject copy = e.deepCopy();
		for (Map.Entry<String, JsonElement> f : e.entrySet()) {
			String s = f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : "";
			if (s.matches("\\d{4}-\\d{2}-\\d{2}T.*")) {
				copy.addProperty(f.getKey(), s.substring(0, 10));
			}
		}
		return copy;
	}
}
