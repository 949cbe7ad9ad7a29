/*
 * Declares the single operation that checks and refreshes fiscal emission settings.
 */
package com.selnolia.nfce4.config;

public interface NFCeConfig {

	public void confirmConfigs();

}
