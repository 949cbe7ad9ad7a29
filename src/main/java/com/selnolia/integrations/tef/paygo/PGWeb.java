/*
 * Drives PayGo Web operations synchronously on the caller's thread. init copies the program
 * identification out of ui.getParams() and starts the library in a paygo folder under the
 * program's files directory. Each operation method calls execute. execute opens a transaction,
 * adds the identification and then the ui's current parameters, and repeats execTransac while the
 * library asks for more data, asking the operator each time. finish then copies every known result
 * into the ui cache and sends one TefResponse, or calls showException for unexpected codes. Until
 * init has run, the identification map is empty and nothing identifies the program.
 */
package com.selnolia.integrations.tef.paygo;

import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.integrations.tef.TefResponse;
import com.selnolia.integrations.tef.paygo.enums.PWInfo;
import com.selnolia.integrations.tef.paygo.ui.PayGoUserInterface;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import paygo.PGWebLib;

/**
 * Runs PayGo Web operations: passes the parameters of ui.getParams() to the library, asks the
 * operator for the data the library still lacks, and ends each operation with ui.onMessage.
 */
public class PGWeb {

	/**
	 * These four codes are the only ones init copies into identification; other ui parameters are
	 * read again at each operation.
	 */
	private static final PWInfo[] IDENTIFICATION = { PWInfo.AUTNAME, PWInfo.AUTVER, PWInfo.AUTDEV, PWInfo.AUTCAP };

	private Logger log = Logger.getLogger(this.getClass().getName());
	private PayGoUserInterface ui;
	private PGWebLib lib = new PGWebLib();
	/** Identification of the program, read at init and sent with every operation. */
	private HashMap<PWInfo, String> identification = new HashMap<>();

	public PGWeb(PayGoUserInterface ui) {
		this.ui = ui;
	}

	public void init() {
		// Clearing first means an identification removed from the ui parameters is not kept from
		// an earlier init.
		identification.clear();
		HashMap<PWInfo, String> params = ui.getParams();
		if (params != null) {
			for (PWInfo info : IDENTIFICATION) {
				if (params.get(info) != null)
					identification.put(info, params.get(info));
			}
		}
		File workDir = new File(PdvFiles.getFilesdir(), "paygo");
		// Creating the folder first lets the library start on a fresh install; an existing folder
		// is left as it is.
		workDir.mkdirs();
		if (lib.init(workDir.getAbsolutePath()) == PGWebLib.RET_OK) {
			ui.logInfo("PGWeb iniciado em " + workDir.getAbsolutePath());
		} else {
			// A failed start passes resetPGWeb as true, while an operation error in finish passes
			// false.
			ui.showException("Erro ao iniciar o TEF PayGo: " + lib.getResult(PWInfo.RESULTMSG.getValue()), true);
		}
	}

	public void sale() {
		execute(PGWebLib.OPER_SALE);
	}

	public void saleVoid() {
		execute(PGWebLib.OPER_SALEVOID);
	}

	public void admin() {
		execute(PGWebLib.OPER_ADMIN);
	}

	public void install() {
		execute(PGWebLib.OPER_INSTALL);
	}

	public void reprint() {
		execute(PGWebLib.OPER_REPRINT);
	}

	public void version() {
		execute(PGWebLib.OPER_VERSION);
	}

	/**
	 * Stops the running operation; it ends with OPERATION_CANCEL_BY_USER at its next step.
	 */
	public void abort() {
		if (lib.abort() != PGWebLib.RET_OK)
			ui.logInfo("PGWeb.abort: nenhuma operação em andamento");
	}

	/**
	 * Confirms the last approved transaction if it is still waiting for confirmation.
	 */
	public void checkPendingConfirmation() {
		// CNFREQ of "1" in the library's last result marks a transaction still waiting for
		// confirmation.
		if (!"1".equals(lib.getResult(PWInfo.CNFREQ.getValue()))) {
			ui.logInfo("PGWeb: nenhuma transação pendente de confirmação");
			return;
		}
		if (lib.confirmation(true) == PGWebLib.RET_OK)
			ui.showInfo("Transação pendente confirmada");
		else
			ui.alert("Não foi possível confirmar a transação pendente");
	}

	private void execute(int oper) {
		log.info("PGWeb operação " + oper);
		int ret = lib.newTransac(oper);
		// When the transaction cannot even be opened, no parameters are added and finish handles
		// that code.
		if (ret != PGWebLib.RET_OK) {
			finish(oper, ret);
			return;
		}
		// Identification goes in before the ui parameters; parameters with a null value are
		// skipped.
		for (Map.Entry<PWInfo, String> e : identification.entrySet()) {
			lib.addParam(e.getKey().getValue(), e.getValue());
		}
		HashMap<PWInfo, String> params = ui.getParams();
		if (params != null) {
			for (Map.Entry<PWInfo, String> e : params.entrySet()) {
				if (e.getValue() != null)
					lib.addParam(e.getKey().getValue(), e.getValue());
			}
		}
		// Only sales and voids show a progress text; admin, install, reprint and version start
		// silently.
		if (oper == PGWebLib.OPER_SALE || oper == PGWebLib.OPER_SALEVOID)
			ui.showInfo("Aguarde, processando a transação...");

		// Each RET_MOREDATA asks the operator for one value; the loop ends at the first other
		// return code, and that code goes to finish.
		while ((ret = lib.execTransac()) == PGWebLib.RET_MOREDATA) {
			PGWebLib.DataRequest request = lib.getDataRequest();
			String value = requestData(request);
			if (value == null) {
				// Cancelled by the operator: the next execTransac ends the operation as cancelled.
				lib.abort();
			} else {
				lib.addParam(request.getInfo(), value);
			}
		}
		finish(oper, ret);
	}

	/**
	 * @return the value the operator gave, or null when the dialog was cancelled.
	 */
	private String requestData(PGWebLib.DataRequest request) {
		String value;
		if (request.getOptions() != null) {
			// Any index outside the values array, such as the -1 of a cancelled dialog, counts as
			// a cancellation.
			int index = ui.requestSelection(request.getPrompt(), new ArrayList<>(Arrays.asList(request.getOptions())));
			if (index < 0 || index >= request.getValues().length)
				return null;
			value = request.getValues()[index];
		} else {
			value = ui.requestParam("PayGo", request.getPrompt(), "");
			// "-1" is the cancel sentinel the ui interface defines for text dialogs.
			if (value == null || value.equals("-1"))
				return null;
		}
		// Only codes listed in PWInfo are cached; forValue returns null for the others and they
		// are skipped.
		PWInfo info = PWInfo.forValue(request.getInfo());
		if (info != null)
			ui.addParamCache(info, value);
		return value;
	}

	private void finish(int oper, int ret) {
		// Results are cached for every outcome, including denials and errors, so the ui can read
		// them afterwards.
		for (PWInfo info : PWInfo.values()) {
			String value = result(info);
			if (value != null)
				ui.addParamCache(info, value);
		}
		String message = result(PWInfo.RESULTMSG);
		log.info("PGWeb operação " + oper + " retorno " + ret + ": " + message);

		switch (ret) {
		case PGWebLib.RET_OK:
			// A version query has no receipt, so its result text is sent as a plain MESSAGE.
			if (oper == PGWebLib.OPER_VERSION) {
				ui.onMessage(new TefResponse(message));
				return;
			}
			TefResponse response = new TefResponse(message,
					oper == PGWebLib.OPER_SALEVOID ? TefResponse.Type.CANCEL_APPROVED : TefResponse.Type.OPERATION_APPROVED);
			response.setMessageStore(result(PWInfo.RCPTMERCH));
			response.setMessageClient(result(PWInfo.RCPTCHOLDER));
			response.setReceiptShort(result(PWInfo.RCPTCHSHORT));
			response.setMethodPayment(methodPayment(result(PWInfo.CARDTYPE)));
			// Falls back to the request number when the library returns no authorization code.
			response.setControlNumber(result(PWInfo.AUTHCODE) != null ? result(PWInfo.AUTHCODE) : result(PWInfo.REQNUM));
			response.setNsu(result(PWInfo.AUTEXTREF));
			response.setValue(result(PWInfo.TOTAMNT));
			if (result(PWInfo.DATETIME) != null) {
				try {
					// If the date cannot be parsed, the error is logged and dateTime stays null;
					// the approval is still sent.
					response.setDateTime(new SimpleDateFormat(PGWebLib.DATETIME_FORMAT).parse(result(PWInfo.DATETIME)));
				} catch (ParseException e) {
					log.error(e);
				}
			}
			// Approved transactions that require it are confirmed at once. If confirmation fails
			// the operator is alerted, but the response still goes out as approved.
			if ("1".equals(result(PWInfo.CNFREQ)) && lib.confirmation(true) != PGWebLib.RET_OK)
				ui.alert("Não foi possível confirmar a transação");
			ui.onMessage(response);
			break;
		case PGWebLib.RET_DENIED:
			ui.onMessage(new TefResponse(message, TefResponse.Type.OPERATION_REJECTED));
			break;
		case PGWebLib.RET_CANCELLED:
			ui.onMessage(new TefResponse(message, TefResponse.Type.OPERATION_CANCEL_BY_USER));
			break;
		default:
			// Every other code, including a failed newTransac, ends in showException, and
			// onMessage is not called.
			ui.showException(message != null ? message : "Erro no TEF PayGo", false);
		}
	}

	private String result(PWInfo info) {
		return lib.getResult(info.getValue());
	}

	/**
	 * @return the payment method key of a card type: "credito", "debito" or "voucher"; null when
	 *         the operation had no card.
	 */
	private static String methodPayment(String cardType) {
		// Card type "2" gives debito and "4" gives voucher; any other code, for example "1", gives
		// credito.
		if (cardType == null)
			return null;
		switch (cardType) {
		case "2":
			return "debito";
		case "4":
			return "voucher";
		default:
			return "credito";
		}
	}
}
