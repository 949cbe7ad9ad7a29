package com.selnolia.integrations.cappta;

/**
 * Receives the answer of a Cappta operation, on Cappta's worker thread.
 */
public interface CapptaListener {

	void onMessage(CapptaResponse response);
}
