/*
 * Stand-in for the PayGo Web card terminal library (PGWebLib), not the real library: the real one
 * is native and is not served. It keeps only the calls PGWeb makes (init, new transaction, add
 * parameter, execute, get result, confirm, abort). Execute asks for the data a transaction lacks,
 * one item at a time, and then approves it with an NSU and an authorisation number derived from
 * the request, or refuses it when the request is invalid (an amount that is not a positive number
 * of cents, a void whose authorisation does not match its NSU and amount). Nothing leaves the JVM.
 */
package paygo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class PGWebLib {

	/** Return codes. */
	public static final int RET_OK = 0;
	public static final int RET_MOREDATA = 1;
	public static final int RET_DENIED = 2;
	public static final int RET_CANCELLED = 3;
	public static final int RET_ERROR = 4;

	/** Operations. */
	public static final int OPER_INSTALL = 0x01;
	public static final int OPER_VERSION = 0x03;
	public static final int OPER_REPRINT = 0x10;
	public static final int OPER_ADMIN = 0x20;
	public static final int OPER_SALE = 0x21;
	public static final int OPER_SALEVOID = 0x22;

	/** Data identifiers this stand-in reads or answers. */
	public static final int INFO_POSID = 0x11;
	public static final int INFO_DESTTCPIP = 0x1B;
	public static final int INFO_MERCHCNPJCPF = 0x1C;
	public static final int INFO_TOTAMNT = 0x25;
	public static final int INFO_CARDTYPE = 0x29;
	public static final int INFO_DATETIME = 0x31;
	public static final int INFO_REQNUM = 0x32;
	public static final int INFO_RESULTMSG = 0x42;
	public static final int INFO_CNFREQ = 0x43;
	public static final int INFO_AUTLOCREF = 0x44;
	public static final int INFO_AUTEXTREF = 0x45;
	public static final int INFO_AUTHCODE = 0x46;
	public static final int INFO_RCPTMERCH = 0x53;
	public static final int INFO_RCPTCHOLDER = 0x54;
	public static final int INFO_RCPTCHSHORT = 0x55;
	public static final int INFO_TRNORIGDATE = 0x57;
	public static final int INFO_TRNORIGNSU = 0x58;
	public static final int INFO_TRNORIGAMNT = 0x60;
	public static final int INFO_TRNORIGAUTH = 0x62;

	/** Format of INFO_DATETIME. */
	public static final String DATETIME_FORMAT = "yyyyMMddHHmmss";

	/**
	 * One item of data the running transaction lacks: typed text when options is null, otherwise a
	 * menu whose answer is values[index of the option picked].
	 */
	public static class DataRequest {
		private final int info;
		private final String prompt;
		private final String[] options;
		private final String[] values;

		DataRequest(int info, String prompt, String[] options, String[] values) {
			this.info = info;
			this.prompt = prompt;
			this.options = options;
			this.values = values;
		}

		public int getInfo() {
			return info;
		}

		public String getPrompt() {
			return prompt;
		}

		public String[] getOptions() {
			return options;
		}

		public String[] getValues() {
			return values;
		}
	}

	private String workDir;
	private int oper = -1;
	private boolean aborted;
	private Map<Integer, String> params = new HashMap<>();
	private Map<Integer, String> results = new HashMap<>();
	private DataRequest dataRequest;
	private boolean pendingConfirmation;
	private String[] lastReceipts;
	private String installedCnpj;
	private String installedPos;
	private int sequence;

	public synchronized int init(String workDir) {
		results = new HashMap<>();
		if (workDir == null || workDir.trim().isEmpty()) {
			results.put(INFO_RESULTMSG, "DIRETORIO DE TRABALHO NAO INFORMADO");
			return RET_ERROR;
		}
		this.workDir = workDir;
		return RET_OK;
	}

	public synchronized int newTransac(int oper) {
		results = new HashMap<>();
		if (workDir == null) {
			results.put(INFO_RESULTMSG, "BIBLIOTECA NAO INICIALIZADA");
			return RET_ERROR;
		}
		this.oper = oper;
		this.params = new HashMap<>();
		this.aborted = false;
		this.dataRequest = null;
		return RET_OK;
	}

	public synchronized int addParam(int info, String value) {
		if (oper < 0) {
			return RET_ERROR;
		}
		params.put(info, value);
		return RET_OK;
	}

	/** Ends the running transaction: its next execute answers RET_CANCELLED. */
	public synchronized int abort() {
		if (oper < 0) {
			return RET_ERROR;
		}
		aborted = true;
		return RET_OK;
	}

	/**
	 * @return RET_MOREDATA (then see getDataRequest), RET_OK, RET_DENIED, RET_CANCELLED or
	 *         RET_ERROR; except for RET_MOREDATA the transaction is over and getResult holds its
	 *         results.
	 */
	public synchronized int execTransac() {
		if (oper < 0) {
			results.put(INFO_RESULTMSG, "NENHUMA TRANSACAO INICIADA");
			return RET_ERROR;
		}
		dataRequest = null;
		if (aborted) {
			return end(RET_CANCELLED, "OPERACAO CANCELADA");
		}
		switch (oper) {
		case OPER_VERSION:
			return end(RET_OK, "PGWebLib (stand-in) 1.0");
		case OPER_INSTALL:
			return install();
		case OPER_ADMIN:
			if (installedPos == null)
				return end(RET_DENIED, "PONTO DE CAPTURA NAO INSTALADO");
			return end(RET_OK, "PONTO DE CAPTURA " + installedPos + " INSTALADO PARA " + installedCnpj);
		case OPER_REPRINT:
			if (lastReceipts == null)
				return end(RET_DENIED, "NAO HA TRANSACAO PARA REIMPRIMIR");
			results.put(INFO_RCPTMERCH, lastReceipts[0]);
			results.put(INFO_RCPTCHOLDER, lastReceipts[1]);
			results.put(INFO_RCPTCHSHORT, lastReceipts[2]);
			return end(RET_OK, "REIMPRESSAO DA ULTIMA TRANSACAO");
		case OPER_SALE:
			return sale();
		case OPER_SALEVOID:
			return saleVoid();
		default:
			return end(RET_ERROR, "OPERACAO NAO SUPORTADA: " + oper);
		}
	}

	public synchronized DataRequest getDataRequest() {
		return dataRequest;
	}

	/** @return the result of the last transaction, or null when it has none. */
	public synchronized String getResult(int info) {
		return results.get(info);
	}

	/**
	 * Confirms (or undoes) the approved transaction that asked for confirmation.
	 */
	public synchronized int confirmation(boolean confirm) {
		if (!pendingConfirmation) {
			return RET_ERROR;
		}
		pendingConfirmation = false;
		results.put(INFO_CNFREQ, "0");
		if (!confirm) {
			lastReceipts = null;
		}
		return RET_OK;
	}

	private int install() {
		if (missing(INFO_MERCHCNPJCPF, "CNPJ/CPF DO ESTABELECIMENTO")
				|| missing(INFO_POSID, "PONTO DE CAPTURA")
				|| missing(INFO_DESTTCPIP, "SERVIDOR (IP:PORTA)"))
			return RET_MOREDATA;
		String doc = params.get(INFO_MERCHCNPJCPF).replaceAll("\\D", "");
		if (doc.length() != 11 && doc.length() != 14)
			return end(RET_DENIED, "CNPJ/CPF INVALIDO");
		installedCnpj = doc;
		installedPos = params.get(INFO_POSID).trim();
		return end(RET_OK, "TRANSACAO APROVADA");
	}

	private int sale() {
		if (missing(INFO_TOTAMNT, "VALOR (EM CENTAVOS)"))
			return RET_MOREDATA;
		if (!params.containsKey(INFO_CARDTYPE)) {
			dataRequest = new DataRequest(INFO_CARDTYPE, "TIPO DE CARTAO",
					new String[] { "CREDITO", "DEBITO", "VOUCHER" }, new String[] { "1", "2", "4" });
			return RET_MOREDATA;
		}
		long amount = cents(params.get(INFO_TOTAMNT));
		if (amount <= 0)
			return end(RET_DENIED, "VALOR INVALIDO");
		String kind = cardKind(params.get(INFO_CARDTYPE));
		if (kind == null)
			return end(RET_DENIED, "TIPO DE CARTAO INVALIDO");
		return approve(amount, kind, null);
	}

	private int saleVoid() {
		if (!params.containsKey(INFO_TRNORIGAMNT) && params.containsKey(INFO_TOTAMNT))
			params.put(INFO_TRNORIGAMNT, params.get(INFO_TOTAMNT));
		if (missing(INFO_TRNORIGNSU, "NSU DA TRANSACAO ORIGINAL")
				|| missing(INFO_TRNORIGAUTH, "AUTORIZACAO DA TRANSACAO ORIGINAL")
				|| missing(INFO_TRNORIGAMNT, "VALOR DA TRANSACAO ORIGINAL (EM CENTAVOS)")
				|| missing(INFO_TRNORIGDATE, "DATA DA TRANSACAO ORIGINAL (DDMMAA)"))
			return RET_MOREDATA;
		long amount = cents(params.get(INFO_TRNORIGAMNT));
		if (amount <= 0)
			return end(RET_DENIED, "VALOR INVALIDO");
		String nsu = params.get(INFO_TRNORIGNSU).trim();
		if (!authCode(nsu, amount).equals(params.get(INFO_TRNORIGAUTH).trim()))
			return end(RET_DENIED, "TRANSACAO ORIGINAL NAO ENCONTRADA");
		return approve(amount, "CANCELAMENTO DE VENDA", nsu);
	}

	/** Asks for info when the transaction lacks it. */
	private boolean missing(int info, String prompt) {
		String value = params.get(info);
		if (value != null && !value.trim().isEmpty())
			return false;
		dataRequest = new DataRequest(info, prompt, null, null);
		return true;
	}

	private int approve(long amount, String kind, String originalNsu) {
		Date now = new Date();
		String dateTime = new SimpleDateFormat(DATETIME_FORMAT).format(now);
		sequence++;
		String nsu = digits(installedPos + "|" + oper + "|" + amount + "|" + kind + "|" + dateTime + "|" + sequence, 9);
		String auth = authCode(nsu, amount);

		results.put(INFO_DATETIME, dateTime);
		results.put(INFO_REQNUM, String.valueOf(sequence));
		results.put(INFO_AUTLOCREF, String.valueOf(sequence));
		results.put(INFO_AUTEXTREF, nsu);
		results.put(INFO_AUTHCODE, auth);
		results.put(INFO_TOTAMNT, String.valueOf(amount));
		if (params.containsKey(INFO_CARDTYPE))
			results.put(INFO_CARDTYPE, params.get(INFO_CARDTYPE));
		results.put(INFO_CNFREQ, "1");

		String when = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(now);
		String money = String.format("R$ %d,%02d", amount / 100, amount % 100);
		StringBuilder body = new StringBuilder();
		if (installedPos != null)
			body.append("PDV: ").append(installedPos).append('\n');
		body.append(kind).append('\n').append("VALOR: ").append(money).append('\n').append(when).append('\n');
		if (originalNsu != null)
			body.append("NSU ORIGINAL: ").append(originalNsu).append('\n');
		body.append("NSU: ").append(nsu).append("  AUT: ").append(auth).append('\n');
		String store = "VIA ESTABELECIMENTO\n" + body + "TRANSACAO APROVADA\n";
		String holder = "VIA CLIENTE\n" + body + "TRANSACAO APROVADA\n";
		String shortText = kind + " " + money + " NSU " + nsu + " AUT " + auth;
		results.put(INFO_RCPTMERCH, store);
		results.put(INFO_RCPTCHOLDER, holder);
		results.put(INFO_RCPTCHSHORT, shortText);
		lastReceipts = new String[] { store, holder, shortText };
		pendingConfirmation = true;
		return end(RET_OK, "TRANSACAO APROVADA");
	}

	private int end(int ret, String message) {
		results.put(INFO_RESULTMSG, message);
		oper = -1;
		dataRequest = null;
		return ret;
	}

	/** Authorisation number of a transaction: 6 digits of its NSU and amount. */
	private static String authCode(String nsu, long amount) {
		return digits(nsu + "|" + amount, 6);
	}

	private static String digits(String text, int length) {
		CRC32 crc = new CRC32();
		crc.update(text.getBytes());
		String n = String.valueOf(crc.getValue());
		while (n.length() < length)
			n = "0" + n;
		return n.substring(n.length() - length);
	}

	/** @return the amount in cents, or -1 when the text is not a whole number. */
	private static long cents(String text) {
		String t = text == null ? "" : text.trim();
		if (!t.matches("\\d{1,12}"))
			return -1;
		return Long.parseLong(t);
	}

	private static String cardKind(String cardType) {
		if ("1".equals(cardType))
			return "CREDITO A VISTA";
		if ("2".equals(cardType))
			return "DEBITO A VISTA";
		if ("4".equals(cardType))
			return "VOUCHER";
		return null;
	}
}
