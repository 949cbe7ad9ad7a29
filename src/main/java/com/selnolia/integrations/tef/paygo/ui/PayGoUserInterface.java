package com.selnolia.integrations.tef.paygo.ui;

import com.selnolia.integrations.tef.TefResponse;
import com.selnolia.integrations.tef.paygo.enums.PWInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What PGWeb needs from the program: the operations it starts, the transaction parameters, the
 * dialogs for data the library asks for, and where its messages and results go.
 */
public interface PayGoUserInterface {

	void init();

	void abort();

	void adm();

	void checkPendingConfirmation();

	void install();

	void version();

	void reprint();

	void reportDetail();

	void reportTrunc();

	void logInfo(String text);

	/** Progress text for the operator. */
	void showInfo(String message);

	void alert(String message);

	void showException(String message, boolean resetPGWeb);

	/**
	 * Asks the operator to type a value.
	 * 
	 * @return the value typed, or "-1" when the dialog is cancelled.
	 */
	String requestParam(String title, String label, String arg2);

	/**
	 * Asks the operator to pick one of the options.
	 * 
	 * @return the index of the option picked, or -1 when the dialog is cancelled.
	 */
	int requestSelection(String title, ArrayList<String> options);

	/** Parameters of the next operation, read by PGWeb when it starts one. */
	HashMap<PWInfo, String> getParams();

	HashMap<PWInfo, String> getParamsCache();

	void addParamCache(PWInfo key, String value);

	/** Final result of an operation. */
	void onMessage(TefResponse response);
}
