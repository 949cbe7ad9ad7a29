/*
 * Stand-in for the cloud backend of the point-of-sale program (REST API and socket.io), not the
 * real backend. Started by hand or from tests; see CloudServer.
 */
package cloud;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Pix charges: POST payment/pix makes a charge
 * with a BR Code payload, GET payment/pix/{id}/status waits (long-poll) until it is paid, cancelled
 * or expired, PUT payment/pix/{id}/cancel cancels it. The payer is simulated: seed
 * pix.autoConfirmSeconds (0 = never) or CloudServer.confirmPix.
 */
class PixRoutes implements CloudServer.Route {

	private final CloudState st;
	private final Timer timer = new Timer("cloud-pix", true);

	PixRoutes(CloudState st) {
		this.st = st;
	}

	@Override
	public void handle(Call c) throws Exception {
		if (!"pix".equals(c.seg(1))) {
			return;
		}
		JsonObject conf = CloudState.obj(st.seed, "pix");
		if (c.is("POST", 2)) {
			JsonObject b = c.jsonObject();
			CloudState.Pix p = new CloudState.Pix();
			p.value = CloudState.num(b, "value", 0);
			if (p.value <= 0) {
				c.error(400, "Valor inválido para cobrança PIX");
				return;
			}
			p.cpfCnpj = CloudState.str(b, "cpfCnpj");
			p.paymentId = UUID.randomUUID().toString();
			p.expiresAt = System.currentTimeMillis() + 1000L * CloudState.num(conf, "expireSeconds", 120);
			synchronized (st) {
				p.payload = brCode(p);
				st.pix.put(p.paymentId, p);
			}
			int auto = CloudState.num(conf, "autoConfirmSeconds", 0);
			if (auto > 0) {
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						setStatus(st, p.paymentId, "CONFIRMED");
					}
				}, auto * 1000L);
			}
			JsonObject r = new JsonObject();
			r.addProperty("paymentId", p.paymentId);
			r.addProperty("payload", p.payload);
			r.addProperty("value", p.value);
			c.ok(r);
			return;
		}
		CloudState.Pix p;
		synchronized (st) {
			p = st.pix.get(c.seg(2));
			if (p == null) {
				c.error(404, "Cobrança PIX não encontrada");
				return;
			}
			if (c.is("GET", 4) && "status".equals(c.seg(3))) {
				long left;
				while ("PENDING".equals(p.status) && (left = p.expiresAt - System.currentTimeMillis()) > 0) {
					st.wait(left);
				}
				if ("PENDING".equals(p.status)) {
					p.status = "TIMEOUT";
				}
			} else if (c.is("PUT", 4) && "cancel".equals(c.seg(3))) {
				boolean done = "PENDING".equals(p.status);
				if (done) {
					p.status = "CANCELED";
					st.notifyAll();
				}
				JsonObject r = new JsonObject();
				r.addProperty("status", done);
				r.addProperty("message", done ? "Cobrança PIX cancelada" : "A cobrança já está " + p.status);
				c.ok(r);
				return;
			} else {
				return;
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("status", p.status);
		r.addProperty("message", "CONFIRMED".equals(p.status) ? "Pagamento PIX confirmado"
				: "TIMEOUT".equals(p.status) ? "Tempo para pagamento PIX esgotado" : "Cobrança PIX cancelada");
		c.ok(r);
	}

	static void setStatus(CloudState st, String paymentId, String status) {
		synchronized (st) {
			CloudState.Pix p = st.pix.get(paymentId);
			if (p == null) {
				throw new IllegalArgumentException("Cobrança PIX não encontrada: " + paymentId);
			}
			if ("PENDING".equals(p.status)) {
				p.status = status;
				st.notifyAll();
			}
		}
	}

	/** The "copia e cola" text (EMV BR Code) for the store's key, amount and a txid. */
	private String brCode(CloudState.Pix p) {
		String key = CloudState.digits(CloudState.str(st.store, "cnpj"));
		String name = ascii(CloudState.str(st.store, "name"), 25);
		String city = ascii(CloudState.str(CloudState.obj(st.store, "address"), "city"), 15);
		String txid = p.paymentId.replace("-", "").substring(0, 25);
		String s = f("00", "01") + f("26", f("00", "BR.GOV.BCB.PIX") + f("01", key)) + f("52", "0000") + f("53", "986")
				+ f("54", String.format(java.util.Locale.ROOT, "%.2f", p.value / 100.0)) + f("58", "BR") + f("59", name)
				+ f("60", city) + f("62", f("05", txid)) + "6304";
		return s + String.format("%04X", crc16(s.getBytes(StandardCharsets.US_ASCII)));
	}

	private static String f(String id, String value) {
		return id + String.format("%02d", value.length()) + value;
	}

	private static String ascii(String s, int max) {
		String a = CustomerRoutes.fold(s == null ? "" : s).toUpperCase().replaceAll("[^A-Z0-9 ]", "");
		return a.length() > max ? a.substring(0, max) : a.isEmpty() ? "LOJA" : a;
	}

	/** CRC-16/CCITT-FALSE, as the BR Code asks. */
	private static int crc16(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xff) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}
}
