package com.selnolia.integrations.tef;

/**
 * One process-wide flag with no synchronization.
 */
public class PendingTransaction {

	private static boolean pending = false;

	/**
	 * @return the pending
	 */
	public static boolean isPending() {
		return pending;
	}

	/**
	 * @param pending the pending to set
	 */
	public static void setPending(boolean pending) {
		PendingTransaction.pending = pending;
	}

}
