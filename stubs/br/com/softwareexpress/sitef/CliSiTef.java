/*
 * Stand-in for SiTef's CliSiTef Java library (Software Express; the library and its native part
 * are not served by any registry), not the real library and not connected to any SiTef server:
 * written from SiTEF and ExampleCliSiTefSimple, with only the members they call. It plays the
 * transaction dialogue through the listener on the calling thread and authorises by itself.
 *
 * startTransaction(function, value, fiscal document, date yyyyMMdd, time HHmmss, operator, ...)
 *   2 debit, 3 credit, 5 voucher: the card is "read" from the pinpad (messages 3), then the
 *     result fields come as command 0: 100 modality (0100 debit, 0200 credit, 0300 voucher),
 *     101 modality text, 105 date and time, 121 customer receipt, 122 store receipt, 133 SiTef
 *     NSU, 134 host NSU, 135 authorisation number (sent in 516 too, where SiTEF reads its
 *     control number), and the message "Retire o cartao da leitora". Returns 0.
 *   100 typed credit: asks card number (512), expiry MMAA (513) and security code (514) first.
 *   0 other: asks the modality in a menu (21).
 *   200 cancel: asks supervisor code (500), value (146), date ddMMaaaa (515) and the document
 *     (516: host or SiTef NSU, or authorisation number) of an approved sale of this JVM.
 *   110 administrative menu: communication test (111), reprint of the last receipt (112), cancel.
 * The NSUs and the authorisation number are derived from the request (store, terminal, fiscal
 * document, date, time, value). A request with a zero or unreadable value, a bad date or time, a
 * bad card, or a cancel that matches no sale is refused: a message, then a positive return code.
 * An approved sale or cancel stays pending until finishTransaction: true confirms it (a confirmed
 * sale can be cancelled), false undoes it; a new transaction undoes a pending one.
 *
 * Listener answers: 1 goes back one question (from the first one it ends the transaction), -1
 * asks "Operacao Cancelada?" (command 20): "0" ends the transaction with -2, anything else asks
 * the step again. -1 is returned by a transaction started before configure.
 *
 * -Dopdv.sitef.delay=<ms> (default 1000): the pause while the pinpad "reads" the card and the
 * password, so an operator can abort.
 */
package br.com.softwareexpress.sitef;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

public class CliSiTef {

	private static final int OK = 0;
	private static final int NOT_CONFIGURED = -1;
	private static final int CANCELLED = -2;
	private static final int REFUSED = 5;
	private static final int INVALID_FUNCTION = -20;

	private static final int CMD_RESULT = 0;
	private static final int CMD_MESSAGE = 3;
	private static final int CMD_MENU_TITLE = 4;
	private static final int CMD_CONFIRM = 20;
	private static final int CMD_MENU = 21;
	private static final int CMD_FIELD = 30;
	private static final int CMD_VALUE = 34;

	private static final int DEBIT = 1, CREDIT = 2, VOUCHER = 3, TYPED_CREDIT = 4;

	/**
	 * Approved and confirmed sales of this JVM, the ones a cancel can find.
	 */
	private static final List<Transaction> CONFIRMED = new ArrayList<>();

	/**
	 * The card reader; always there, it shows its messages on the standard output.
	 */
	public static class PinPad {
		private String message = "";

		public boolean isPresent() {
			return true;
		}

		public int setDisplayMessage(String message, boolean persistent) {
			if (persistent)
				this.message = message;
			show(message);
			return 0;
		}

		void show(String text) {
			System.out.println("pinpad: " + text);
		}

		void restore() {
			show(message);
		}
	}

	public final PinPad pinpad = new PinPad();

	private final ICliSiTefListener listener;
	private String address;
	private String storeId;
	private String terminalId;
	private String cnpj = "";
	private Transaction pending;
	private Transaction last;

	public CliSiTef(ICliSiTefListener listener) {
		this.listener = listener;
	}

	public int configure(String ip, String storeId, String terminalId) {
		return configure(ip, storeId, terminalId, "");
	}

	/**
	 * Takes the SiTef address, store (up to 8 characters) and terminal (up to 8 letters and
	 * digits); the store's CNPJ is read from item 1 of a "[ParmsClient=1=...;2=...]" parameter.
	 * Returns 0, or 1, 2, 3 for a missing address, a bad store or a bad terminal.
	 */
	public synchronized int configure(String ip, String storeId, String terminalId, String params) {
		if (ip == null || ip.trim().isEmpty())
			return 1;
		if (storeId == null || !storeId.trim().matches("\\S{1,8}"))
			return 2;
		if (terminalId == null || !terminalId.trim().matches("[A-Za-z0-9]{1,8}"))
			return 3;
		this.address = ip.trim();
		this.storeId = storeId.trim();
		this.terminalId = terminalId.trim();
		this.cnpj = "";
		if (params != null) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("ParmsClient=1=([^;\\]]*)").matcher(params);
			if (m.find())
				this.cnpj = m.group(1).trim();
		}
		return OK;
	}

	public String getVersion() {
		return "CliSiTef stand-in 1.0 (" + (address == null ? "not configured" : address) + ")";
	}

	public synchronized int getQttPendingTransactions() {
		return pending == null ? 0 : 1;
	}

	/**
	 * Nothing is ever held back for a server here, so nothing is sent.
	 */
	public int submitPendingMessages() {
		return OK;
	}

	/**
	 * Confirms (true) or undoes (false) the pending transaction, if any.
	 */
	public synchronized int finishTransaction(boolean confirm) {
		Transaction t = pending;
		pending = null;
		if (t != null && confirm) {
			synchronized (CONFIRMED) {
				if (t.cancelOf != null)
					t.cancelOf.cancelled = true;
				else
					CONFIRMED.add(t);
			}
			last = t;
		}
		return OK;
	}

	public synchronized int startTransaction(int functionId, String value, String fiscalDocument, String date,
			String time, String operator, String restrictions) {
		if (address == null)
			return NOT_CONFIGURED;
		if (pending != null)
			finishTransaction(false);
		Request request = new Request(functionId, value, fiscalDocument, date, time, operator);
		try {
			return run(request);
		} catch (Cancelled e) {
			pinpad.restore();
			return CANCELLED;
		} catch (Refused e) {
			pinpad.restore();
			try {
				message(e.getMessage());
			} catch (Cancelled | Back ignored) {
				// ends anyway
			}
			return REFUSED;
		}
	}

	private int run(Request r) throws Cancelled, Refused {
		switch (r.function) {
			case 2:
				return sale(r, DEBIT);
			case 3:
				return sale(r, CREDIT);
			case 5:
				return sale(r, VOUCHER);
			case 100:
				return sale(r, TYPED_CREDIT);
			case 0:
				return sale(r, chooseModality());
			case 110:
				return admin(r);
			case 111:
				return communicationTest();
			case 112:
				return reprint();
			case 200:
				return cancel(r);
			default:
				try {
					message("Funcao " + r.function + " nao disponivel");
				} catch (Back ignored) {
					// ends anyway
				}
				return INVALID_FUNCTION;
		}
	}

	private int chooseModality() throws Cancelled {
		String option = askFor(() -> menu(1, "Selecione a forma de pagamento",
				"1:Cartao de Debito;2:Cartao de Credito;3:Voucher"));
		return option.equals("1") ? DEBIT : option.equals("2") ? CREDIT : VOUCHER;
	}

	private int admin(Request r) throws Cancelled, Refused {
		String option = askFor(() -> menu(1, "Menu Administrativo",
				"1:Teste de comunicacao;2:Reimpressao do ultimo comprovante;3:Cancelamento de transacao"));
		if (option.equals("1"))
			return communicationTest();
		if (option.equals("2"))
			return reprint();
		return cancel(r);
	}

	private int communicationTest() throws Cancelled {
		ask(() -> message("Teste de comunicacao com o SiTef " + address + " OK"));
		return OK;
	}

	private int reprint() throws Cancelled, Refused {
		final Transaction t = last;
		if (t == null)
			throw new Refused("Nao existe comprovante para reimprimir");
		ask(() -> {
			result(121, "REIMPRESSAO\n" + t.receipt("VIA CLIENTE"));
			result(122, "REIMPRESSAO\n" + t.receipt("VIA ESTABELECIMENTO"));
		});
		return OK;
	}

	private int sale(Request r, int modality) throws Cancelled, Refused {
		long cents = r.cents();
		if (cents <= 0)
			throw new Refused("Transacao negada: valor invalido (" + r.value + ")");
		r.dateTime();
		final String[] card = new String[3];
		if (modality == TYPED_CREDIT) {
			steps(() -> card[0] = field(CMD_FIELD, 512, 13, 19, "Forneca o numero do cartao"),
					() -> card[1] = field(CMD_FIELD, 513, 4, 4, "Forneca a data de vencimento do cartao (MMAA)"),
					() -> card[2] = field(CMD_FIELD, 514, 3, 4, "Forneca o codigo de seguranca do cartao"));
			checkCard(card[0], card[1], card[2], r);
		} else {
			ask(() -> message("Insira ou passe o cartao"));
			pinpad.show("Insira ou passe o cartao");
			pause();
			if (modality != CREDIT) {
				ask(() -> message("Digite a senha no pinpad"));
				pinpad.show("Digite a senha");
				pause();
			}
		}
		ask(() -> message("Aguarde, em processamento..."));

		Transaction t = new Transaction(r, modality, cents);
		if (card[0] != null)
			t.card = card[0].substring(card[0].length() - 4);
		return approve(t);
	}

	private void checkCard(String number, String expiry, String code, Request r) throws Refused {
		if (!number.matches("\\d{13,19}") || !luhn(number))
			throw new Refused("Cartao invalido");
		if (!expiry.matches("(0[1-9]|1[0-2])\\d\\d"))
			throw new Refused("Data de vencimento invalida");
		String yymm = expiry.substring(2) + expiry.substring(0, 2);
		if (yymm.compareTo(r.date.substring(2, 6)) < 0)
			throw new Refused("Cartao vencido");
		if (!code.matches("\\d{3,4}"))
			throw new Refused("Codigo de seguranca invalido");
	}

	private static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d *= 2;
				if (d > 9)
					d -= 9;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	private int cancel(Request r) throws Cancelled, Refused {
		r.dateTime();
		final String[] in = new String[4];
		steps(() -> in[0] = field(CMD_FIELD, 500, 4, 8, "Forneca o codigo do supervisor"),
				() -> in[1] = field(CMD_VALUE, 146, 1, 12, "Forneca o valor da transacao a ser cancelada"),
				() -> in[2] = field(CMD_FIELD, 515, 8, 8, "Forneca a data da transacao (DDMMAAAA)"),
				() -> in[3] = field(CMD_FIELD, 516, 1, 12, "Forneca o numero do documento a ser cancelado"));
		if (!in[0].matches("\\d+"))
			throw new Refused("Codigo do supervisor invalido");
		long cents = Request.cents(in[1]);
		if (cents <= 0)
			throw new Refused("Valor invalido (" + in[1] + ")");
		String date = Request.reformat(in[2], "ddMMyyyy", "yyyyMMdd");
		if (date == null)
			throw new Refused("Data invalida (" + in[2] + ")");
		String document = in[3].trim();

		Transaction original = null;
		synchronized (CONFIRMED) {
			for (Transaction t : CONFIRMED) {
				if (t.matchesDocument(document) && t.request.date.equals(date) && t.cents == cents) {
					original = t;
					break;
				}
			}
		}
		if (original == null)
			throw new Refused("Transacao nao encontrada");
		if (original.cancelled)
			throw new Refused("Transacao ja cancelada");
		ask(() -> message("Aguarde, em processamento..."));

		Transaction t = new Transaction(r, original.modality, cents);
		t.cancelOf = original;
		t.card = original.card;
		return approve(t);
	}

	/**
	 * Sends the result fields and leaves the transaction pending.
	 */
	private int approve(final Transaction t) throws Cancelled {
		ask(() -> {
			result(100, t.modalityCode());
			result(101, t.modalityText());
			result(105, t.request.date + t.request.time);
			result(133, t.nsuSitef);
			result(134, t.nsuHost);
			result(135, t.authorisation);
			result(516, t.authorisation);
			result(121, t.receipt("VIA CLIENTE"));
			result(122, t.receipt("VIA ESTABELECIMENTO"));
		});
		pending = t;
		ask(() -> message(t.cancelOf == null ? "Transacao aprovada" : "Cancelamento aprovado"));
		if (t.modality != TYPED_CREDIT) {
			ask(() -> message("Retire o cartao da leitora"));
			pinpad.show("Retire o cartao");
		}
		pinpad.restore();
		return OK;
	}

	private void pause() {
		long delay = Long.getLong("opdv.sitef.delay", 1000L);
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	// ---- dialogue

	private static class Cancelled extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private static class Back extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private static class Refused extends Exception {
		private static final long serialVersionUID = 1L;

		Refused(String message) {
			super(message);
		}
	}

	private interface Step {
		void run() throws Cancelled, Back;
	}

	private interface Question<T> {
		T run() throws Cancelled, Back;
	}

	/**
	 * Runs the steps in order; going back from a step asks the one before it again, going back
	 * from the first ends the transaction.
	 */
	private void steps(Step... steps) throws Cancelled {
		int i = 0;
		while (i < steps.length) {
			try {
				steps[i].run();
				i++;
			} catch (Back e) {
				if (i == 0)
					throw new Cancelled();
				i--;
			}
		}
	}

	private void ask(Step step) throws Cancelled {
		steps(step);
	}

	private <T> T askFor(Question<T> question) throws Cancelled {
		final List<T> answer = new ArrayList<>();
		steps(() -> answer.add(question.run()));
		return answer.get(0);
	}

	/**
	 * One call to the listener; -1 asks whether to cancel, and a "no" repeats the call.
	 */
	private String event(int command, int fieldId, int min, int max, String text) throws Cancelled, Back {
		while (true) {
			StringBuffer output = new StringBuffer();
			int result = listener.clisitefEvent(command, fieldId, min, max, text.getBytes(StandardCharsets.ISO_8859_1),
					output);
			if (result == 0)
				return output.toString();
			if (result == 1)
				throw new Back();
			StringBuffer answer = new StringBuffer();
			int confirm = listener.clisitefEvent(CMD_CONFIRM, -1, 1, 1,
					"Operacao Cancelada?".getBytes(StandardCharsets.ISO_8859_1), answer);
			if (confirm != 0 || answer.toString().trim().equals("0"))
				throw new Cancelled();
		}
	}

	private void message(String text) throws Cancelled, Back {
		event(CMD_MESSAGE, -1, 0, 0, text);
	}

	private void result(int fieldId, String value) throws Cancelled, Back {
		event(CMD_RESULT, fieldId, 0, 0, value);
	}

	/**
	 * Asks until the answer's length is within min and max.
	 */
	private String field(int command, int fieldId, int min, int max, String prompt) throws Cancelled, Back {
		while (true) {
			String value = event(command, fieldId, min, max, prompt).trim();
			if (value.length() >= min && value.length() <= max)
				return value;
			message("Tamanho invalido: de " + min + " a " + max + " caracteres");
		}
	}

	/**
	 * Shows the title and the "key:text;key:text" options until one of the keys is chosen.
	 */
	private String menu(int fieldId, String title, String options) throws Cancelled, Back {
		List<String> keys = new ArrayList<>();
		for (String option : options.split(";"))
			keys.add(option.substring(0, option.indexOf(':')));
		while (true) {
			event(CMD_MENU_TITLE, fieldId, 0, 0, title);
			String choice = event(CMD_MENU, fieldId, 1, 2, options).trim();
			if (keys.contains(choice))
				return choice;
			message("Opcao invalida");
		}
	}

	// ---- request and transaction

	private static class Request {
		final int function;
		final String value;
		final String fiscalDocument;
		final String date;
		final String time;
		final String operator;

		Request(int function, String value, String fiscalDocument, String date, String time, String operator) {
			this.function = function;
			this.value = value;
			this.fiscalDocument = fiscalDocument == null ? "" : fiscalDocument;
			this.date = date == null ? "" : date;
			this.time = time == null ? "" : time;
			this.operator = operator == null ? "" : operator;
		}

		long cents() {
			return cents(value);
		}

		/**
		 * "6,50", "1.234,56", "6.50" and "10" read as reais; -1 when unreadable or with more than
		 * two decimals.
		 */
		static long cents(String value) {
			if (value == null)
				return -1;
			String v = value.trim();
			if (v.contains(","))
				v = v.replace(".", "").replace(',', '.');
			try {
				return new BigDecimal(v).movePointRight(2).longValueExact();
			} catch (NumberFormatException | ArithmeticException e) {
				return -1;
			}
		}

		void dateTime() throws Refused {
			if (reformat(date + time, "yyyyMMddHHmmss", "yyyyMMddHHmmss") == null)
				throw new Refused("Data ou hora invalida (" + date + " " + time + ")");
		}

		static String reformat(String text, String from, String to) {
			SimpleDateFormat in = new SimpleDateFormat(from);
			in.setLenient(false);
			if (text == null || text.length() != from.length())
				return null;
			try {
				return new SimpleDateFormat(to).format(in.parse(text));
			} catch (ParseException e) {
				return null;
			}
		}
	}

	private class Transaction {
		final Request request;
		final int modality;
		final long cents;
		final String nsuSitef;
		final String nsuHost;
		final String authorisation;
		String card;
		Transaction cancelOf;
		boolean cancelled;

		Transaction(Request request, int modality, long cents) {
			this.request = request;
			this.modality = modality;
			this.cents = cents;
			String key = storeId + "|" + terminalId + "|" + request.function + "|" + request.fiscalDocument + "|"
					+ request.date + request.time + "|" + cents;
			this.nsuSitef = digits("sitef|" + key, 6);
			this.nsuHost = digits("host|" + key, 9);
			this.authorisation = digits("aut|" + key, 6);
			this.card = digits("card|" + key, 4);
		}

		boolean matchesDocument(String document) {
			String d = document.replaceFirst("^0+(?=.)", "");
			return d.equals(nsuHost.replaceFirst("^0+(?=.)", "")) || d.equals(nsuSitef.replaceFirst("^0+(?=.)", ""))
					|| d.equals(authorisation.replaceFirst("^0+(?=.)", ""));
		}

		String modalityCode() {
			return modality == DEBIT ? "0100" : modality == VOUCHER ? "0300" : "0200";
		}

		String modalityText() {
			switch (modality) {
				case DEBIT:
					return "DEBITO A VISTA";
				case VOUCHER:
					return "VOUCHER";
				case TYPED_CREDIT:
					return "CREDITO DIGITADO A VISTA";
				default:
					return "CREDITO A VISTA";
			}
		}

		String receipt(String via) {
			String when = Request.reformat(request.date + request.time, "yyyyMMddHHmmss", "dd/MM/yyyy HH:mm:ss");
			StringBuilder b = new StringBuilder();
			b.append(cancelOf == null ? "COMPROVANTE DE PAGAMENTO" : "COMPROVANTE DE CANCELAMENTO").append('\n');
			b.append(via).append('\n');
			if (!cnpj.isEmpty())
				b.append("CNPJ: ").append(cnpj).append('\n');
			b.append("LOJA: ").append(storeId).append("  TERMINAL: ").append(terminalId).append('\n');
			b.append(modalityText()).append('\n');
			b.append("CARTAO: ************").append(card).append('\n');
			b.append("VALOR: R$ ").append(String.format(Locale.ROOT, "%d,%02d", cents / 100, cents % 100)).append('\n');
			b.append("DATA: ").append(when).append('\n');
			b.append("DOC: ").append(request.fiscalDocument).append("  NSU: ").append(nsuHost).append('\n');
			if (cancelOf != null)
				b.append("DOC. CANCELADO: ").append(cancelOf.nsuHost).append('\n');
			b.append("AUTORIZACAO: ").append(authorisation).append('\n');
			if (!request.operator.isEmpty())
				b.append("OPERADOR: ").append(request.operator).append('\n');
			b.append(cancelOf == null ? "TRANSACAO APROVADA" : "CANCELAMENTO APROVADO").append('\n');
			b.append("TRANSACAO SIMULADA, SEM VALOR\n");
			return b.toString();
		}
	}

	private static String digits(String text, int count) {
		CRC32 crc = new CRC32();
		crc.update(text.getBytes(StandardCharsets.UTF_8));
		long mod = 1;
		for (int i = 0; i < count; i++)
			mod *= 10;
		return String.format("%0" + count + "d", crc.getValue() % mod);
	}
}
