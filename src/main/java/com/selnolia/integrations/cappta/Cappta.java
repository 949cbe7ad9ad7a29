/*
 * Keeps one shared TEF client for the whole program and tracks whether it has authenticated. Every
 * operation first calls ensureInitialized. While the authenticated flag is false, that method
 * authenticates with the CNPJ and PDV read from the settings, and initialize records the result in
 * the flag. Payment confirm and undo run on the caller's thread and clear multiPayInitialized.
 * Reprint, cancellation and reconnect go to one daemon worker thread, so they run one at a time in
 * submission order and report only through the listener.
 */
package com.selnolia.integrations.cappta;

import com.selnolia.application.Pdv;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.integrations.cappta.exception.CapptaAuthenticationException;
import com.selnolia.integrations.cappta.exception.CapptaInitializeException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

import cappta.CapptaApi;

/**
 * The Cappta TEF client. It authenticates with the CNPJ and PDV number (from the settings when
 * initialize was not called) and runs reprints and cancellations on one worker thread, answering
 * through a CapptaListener.
 */
public class Cappta {

	/** Authentication key of the program with Cappta; the real key is not in this repository. */
	private static final String KEY_OPDV = "CAPPTA_KEY_PLACEHOLDER";

	/**
	 * Created by the first getInstance call and reused after that; the method is synchronized so
	 * concurrent first calls still get one object.
	 */
	private static Cappta instance;

	private Logger log = Logger.getLogger(this.getClass().getName());
	private CapptaApi api = new CapptaApi();
	/**
	 * A single-thread executor runs queued tasks strictly one after another. The daemon flag keeps
	 * a pending TEF task from holding the JVM open at exit.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "cappta");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Set only by initialize and cleared by reconnect; while it is false, the next
	 * ensureInitialized authenticates again before the operation runs.
	 */
	private boolean authenticated = false;
	private boolean multiPayInitialized = false;

	public static synchronized Cappta getInstance() {
		if (instance == null)
			instance = new Cappta();
		return instance;
	}

	public CapptaResponse initialize(String cnpj, int pdv) throws CapptaAuthenticationException, CapptaInitializeException {
		int code;
		try {
			// A RuntimeException from the API means Cappta could not be reached. It becomes
			// CapptaInitializeException and leaves the flag false, so the next call retries.
			code = api.authenticate(KEY_OPDV, cnpj, pdv);
		} catch (RuntimeException e) {
			authenticated = false;
			throw new CapptaInitializeException("Cappta indisponível", e);
		}
		authenticated = code == CapptaApi.OK;
		// A non-OK code from authenticate is reported with the API's own message, and the flag
		// stays false.
		if (!authenticated)
			throw new CapptaAuthenticationException(api.getMessage());
		return new CapptaResponse(api.getMessage(), CapptaResponse.Type.AUTHENTICATION_SUCCESS);
	}

	public boolean isMultiPayInitialized() {
		return multiPayInitialized;
	}

	public String getKeyOPDV() {
		return KEY_OPDV;
	}

	/** Confirms the TEF transactions of the payment in progress. */
	public void paymentsConfirm() throws CapptaInitializeException {
		ensureInitialized();
		api.confirmPayments();
		log.info("paymentsConfirm: " + api.getMessage());
		multiPayInitialized = false;
	}

	/** Undoes the TEF transactions of the payment in progress. */
	public void paymentsCancel() throws CapptaInitializeException {
		ensureInitialized();
		api.undoPayments();
		log.info("paymentsCancel: " + api.getMessage());
		multiPayInitialized = false;
	}

	/**
	 * @param via 1 both receipts, 2 the customer's, 3 the store's
	 */
	public void reprint(final String authNumber, final int via, final CapptaListener listener) throws CapptaInitializeException {
		// Authentication happens on the caller's thread before queuing, so a failure is thrown to
		// the caller and the listener is never called.
		ensureInitialized();
		executor.execute(() -> {
			CapptaResponse response;
			if (api.reprint(authNumber, via) == CapptaApi.OK) {
				// On approval the main message is the store receipt and messageClient is the
				// customer receipt; a rejection carries only the API message.
				response = new CapptaResponse(api.getStoreReceipt(), CapptaResponse.Type.OPERATION_APPROVED);
				response.setMessageClient(api.getCustomerReceipt());
			} else {
				response = new CapptaResponse(api.getMessage(), CapptaResponse.Type.OPERATION_REJECTED);
			}
			listener.onMessage(response);
		});
	}

	public void payCancel(final String doc, final String password, final CapptaListener listener) throws CapptaInitializeException {
		ensureInitialized();
		executor.execute(() -> {
			CapptaResponse response;
			if (api.cancel(doc, password) == CapptaApi.OK) {
				// Unlike reprint, an approved cancellation keeps the API message as its main text;
				// only the customer receipt is attached.
				response = new CapptaResponse(api.getMessage(), CapptaResponse.Type.OPERATION_APPROVED);
				response.setMessageClient(api.getCustomerReceipt());
			} else {
				response = new CapptaResponse(api.getMessage(), CapptaResponse.Type.OPERATION_REJECTED);
			}
			listener.onMessage(response);
		});
	}

	/** Authenticates again with the saved settings. */
	public void reconnect(final CapptaListener listener) {
		executor.execute(() -> {
			// Clearing the flag on the worker forces a fresh authentication after any queued work.
			// A failure reaches the listener as an ERROR response instead of being thrown.
			authenticated = false;
			try {
				ensureInitialized();
				listener.onMessage(new CapptaResponse("TEF reconectado", CapptaResponse.Type.AUTHENTICATION_SUCCESS));
			} catch (CapptaInitializeException e) {
				log.error(e);
				listener.onMessage(new CapptaResponse(e.getMessage(), CapptaResponse.Type.ERROR));
			}
		});
	}

	private void ensureInitialized() throws CapptaInitializeException {
		if (authenticated)
			return;
		// The settings are read on every authentication, so a changed CNPJ or PDV takes effect at
		// the next reconnect.
		SettingsController settings = Pdv.getInstance().getSettingsController();
		try {
			initialize(settings.getTefCnpj(), StringsUtil.toInt(settings.getTefPdv()));
		} catch (CapptaAuthenticationException e) {
			// Wrapping the rejection lets callers catch one exception type, with a prefix that
			// tells the operator the TEF is not ready.
			throw new CapptaInitializeException("TEF não inicializado: " + e.getMessage(), e);
		}
	}
}
