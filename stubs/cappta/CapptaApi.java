/*
 * Stand-in for the Cappta card terminal client component (a Windows COM component), not the real
 * one. It keeps only what com.selnolia.integrations.cappta.Cappta calls: authenticate, reprint,
 * cancel and the confirmation or undoing of the pending transactions. A cancellation is approved
 * with an authorisation number derived from the request, and refused when the request is invalid
 * (no document, a zero document, a wrong password). Nothing leaves the JVM.
 */
package cappta;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

public class CapptaApi {

	public static final int OK = 0;
	public static final int DENIED = 1;
	public static final int NOT_AUTHENTICATED = 2;

	/** Password of administrative operations. */
	private static final String ADMIN_PASSWORD = "cappta";

	private String cnpj;
	private int pdv;
	private String message;
	private String storeReceipt;
	private String customerReceipt;
	private List<String> pending = new ArrayList<>();

	public synchronized int authenticate(String key, String cnpj, int pdv) {
		String doc = cnpj == null ? "" : cnpj.replaceAll("\\D", "");
		if (key == null || key.trim().isEmpty()) {
			return answer(DENIED, "Chave de autenticação não informada");
		}
		if (doc.length() != 14 || pdv <= 0) {
			this.cnpj = null;
			return answer(DENIED, "CNPJ ou número do PDV inválido");
		}
		this.cnpj = doc;
		this.pdv = pdv;
		return answer(OK, "Autenticado no TEF: CNPJ " + doc + ", PDV " + pdv);
	}

	/**
	 * Prints again the receipts of a transaction: via 1 both, 2 the customer's, 3 the store's.
	 */
	public synchronized int reprint(String authNumber, int via) {
		storeReceipt = null;
		customerReceipt = null;
		if (cnpj == null)
			return answer(NOT_AUTHENTICATED, "TEF não autenticado");
		String auth = authNumber == null ? "" : authNumber.trim();
		if (!auth.matches("\\d+") || auth.matches("0+"))
			return answer(DENIED, "Transação não encontrada");
		String body = "REIMPRESSAO\nPDV: " + pdv + "\nAUT: " + auth + "\n";
		if (via == 1 || via == 3)
			storeReceipt = "VIA ESTABELECIMENTO\n" + body;
		if (via == 1 || via == 2)
			customerReceipt = "VIA CLIENTE\n" + body;
		if (storeReceipt == null && customerReceipt == null)
			return answer(DENIED, "Via inválida");
		return answer(OK, "Reimpressão da transação " + auth);
	}

	/**
	 * Cancels the transaction of the given document number; the cancellation stays pending until
	 * confirmPayments or undoPayments.
	 */
	public synchronized int cancel(String doc, String password) {
		storeReceipt = null;
		customerReceipt = null;
		if (cnpj == null)
			return answer(NOT_AUTHENTICATED, "TEF não autenticado");
		if (!ADMIN_PASSWORD.equalsIgnoreCase(password))
			return answer(DENIED, "Senha administrativa inválida");
		String document = doc == null ? "" : doc.trim();
		if (!document.matches("\\d+") || document.matches("0+"))
			return answer(DENIED, "Documento inválido");
		String when = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
		CRC32 crc = new CRC32();
		crc.update((cnpj + "|" + pdv + "|" + document + "|" + when).getBytes());
		String auth = String.format("%06d", crc.getValue() % 1000000);
		String body = "CANCELAMENTO\nPDV: " + pdv + "\nDOC: " + document + "\nAUT: " + auth + "\n" + when + "\n";
		storeReceipt = "VIA ESTABELECIMENTO\n" + body;
		customerReceipt = "VIA CLIENTE\n" + body;
		pending.add(auth);
		return answer(OK, "Cancelamento aprovado. AUT " + auth);
	}

	public synchronized int confirmPayments() {
		if (cnpj == null)
			return answer(NOT_AUTHENTICATED, "TEF não autenticado");
		int n = pending.size();
		pending.clear();
		return answer(OK, n + " transação(ões) confirmada(s)");
	}

	public synchronized int undoPayments() {
		if (cnpj == null)
			return answer(NOT_AUTHENTICATED, "TEF não autenticado");
		int n = pending.size();
		pending.clear();
		return answer(OK, n + " transação(ões) desfeita(s)");
	}

	public synchronized String getMessage() {
		return message;
	}

	public synchronized String getStoreReceipt() {
		return storeReceipt;
	}

	public synchronized String getCustomerReceipt() {
		return customerReceipt;
	}

	private int answer(int code, String message) {
		this.message = message;
		return code;
	}
}
