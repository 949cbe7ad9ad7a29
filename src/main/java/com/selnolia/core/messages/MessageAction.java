/*
 * Single-operation contract: execute runs an action and returns a String.
 */
package com.selnolia.core.messages;

public interface MessageAction {
	
	public String execute();

}
