package com.selnolia.view2.splash;

/**
 * Callbacks from the server IP panel.
 */
public interface RequestLocalServerIpListener {

	/**
	 * Receives the typed text on confirm, or null when automatic search is requested.
	 */
	void confirmIp(String ip);
	void cancel();
}
