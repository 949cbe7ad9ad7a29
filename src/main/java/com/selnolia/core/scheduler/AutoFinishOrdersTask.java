/*
 * Timer task that, on each run, reads the auto-finish flag and time from settings and, when the
 * flag is set, has the order controller finish open delivery orders; it owns an action queue that
 * is started on construction and stopped after the timer.
 */
package com.selnolia.core.scheduler;

import com.selnolia.application.Pdv;
import com.selnolia.core.utils.actions.ActionQueue;
import com.selnolia.core.utils.actions.ActionTimer;

import org.apache.log4j.Logger;

public class AutoFinishOrdersTask extends ActionTimer {
	private Logger log = Logger.getLogger(getClass().getName());
	private ActionQueue queue;

	public AutoFinishOrdersTask() {
		super();
		this.delay = 20000;
		this.queue = new ActionQueue();
		this.queue.start();
	}

	@Override
	public void execute() {
		Boolean isFinishAutoOrders = Pdv.getInstance().getSettingsController().isConfigFinishAutoOrders();
		int finishAutoOrdersTime = Pdv.getInstance().getSettingsController().getConfigFinishAutoOrdersTime();

		log.info("AutoFinishOrdersTask.execute()...isFinishAutoOrders:  " + isFinishAutoOrders + " finishAutoOrdersTime: " + finishAutoOrdersTime);

		// A null flag throws on unboxing here and is only logged; failures in the two settings
		// reads above are not caught here.
		try {
			if (isFinishAutoOrders) {
				Pdv.getInstance().getOrderController().finishOpenDeliveryOrders(finishAutoOrdersTime);
			}
		} catch (Throwable ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	@Override
	public void stop() {
		super.stop();
		this.queue.stop();
	}

}
