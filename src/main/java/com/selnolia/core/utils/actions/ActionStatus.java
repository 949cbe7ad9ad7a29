/*
 * Possible states of an action, including error, pause and interruption.
 */
package com.selnolia.core.utils.actions;

public enum ActionStatus {

	WAITING, RUNNING, DONE, ERROR, PAUSED, INTERRUPTED;
	
}
