/*
 * Timer task that sends a store-open ping through the application's web client on each run. The
 * constructor sets the inherited delay to 240000 and starts an ActionQueue. stop() stops the
 * timer, then that queue.
 */
package com.selnolia.core.store;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.utils.actions.ActionQueue;
import com.selnolia.core.utils.actions.ActionTimer;

import org.apache.log4j.Logger;

public class StoreSyncOpenPingTask extends ActionTimer {

	private Logger log = Logger.getLogger(getClass().getName());
	
	private ActionQueue queue;
	/**
	 * Counts failed pings in a row: raised on each CommunicationException and set back to 0 by the
	 * next success.
	 */
	private int attemptsToConnect = 0;

	public StoreSyncOpenPingTask() {
		this.delay = 240000;
		this.queue = new ActionQueue();
		this.queue.start();
	}
	
	@Override
	public void execute() {
		log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> execute...");
		try {
			Pdv.getInstance().getWebClient().sendStoreOpenPing();
			attemptsToConnect = 0;
			
		} catch (CommunicationException e) {
			attemptsToConnect++;
			System.out.println("ERRO DE CONEXAO COM O SERVIDOR attemptsToConnect: "+attemptsToConnect);
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public void stop() {
		// The timer is stopped before the queue it started in the constructor.
		super.stop();
		this.queue.stop();
	}

}
