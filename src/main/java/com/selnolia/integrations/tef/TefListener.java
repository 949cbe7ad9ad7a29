/*
 * Callback that receives each TefResponse that PayGoTEF produces.
 */
package com.selnolia.integrations.tef;

public interface TefListener {

	public void onMessage(TefResponse message);

}
