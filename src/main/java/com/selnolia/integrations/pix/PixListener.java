package com.selnolia.integrations.pix;

/**
 * Listener for updates in the pix payment component
 */
public interface PixListener {
	
	/**
	 * Called on the polling thread, not the Swing event thread.
	 */
	public void paymentPixAproved();
	/**
	 * PixController never calls this method.
	 */
	public void abort();
	/**
	 * Called at the end of a successful PixController.abortPay.
	 */
	public void resetPayments();
}
