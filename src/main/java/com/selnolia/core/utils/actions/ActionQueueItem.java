package com.selnolia.core.utils.actions;

import java.util.concurrent.Semaphore;

/**
 * Esta classe é usada para executar
 * um processo da fila ({@link ActionQueue}).
 * 
 * O {@link Semaphore} é liberado ao fim do
 * processo, permitindo aguardar a sua
 * finalização com {@link #waitFor()}.
 */
public abstract class ActionQueueItem {
	
	/**
	 * Starts with no permits, so waitFor blocks until process has released one.
	 */
	protected Semaphore semaphore;
	
	public ActionQueueItem() {
		super();
		semaphore = new Semaphore(0, true);
	}
	
	/**
	 * If doProcess throws, the permit is never released and waitFor blocks for good.
	 */
	public void process() {
		doProcess();
		semaphore.release();
	}
	
	public abstract void doProcess();
	
	public void waitFor() {
		try {
			semaphore.acquire();
		} catch(InterruptedException ex) {
			ex.printStackTrace();
		}
	}
	
}
