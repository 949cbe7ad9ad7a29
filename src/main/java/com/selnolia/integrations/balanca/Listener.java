/*
 * Driver callback: read gets each parsed weight, event gets status text.
 */
package com.selnolia.integrations.balanca;

public interface Listener {
	void read(double valor);
	void event(String evento);
}
