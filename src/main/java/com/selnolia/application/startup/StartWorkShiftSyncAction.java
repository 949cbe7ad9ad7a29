/*
 * On non-client instances, creates the work shift and cash desk sync task, registers it on Pdv and
 * starts it; client instances skip it.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.sync.WorkShiftCashDeskSyncTask;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;

public class StartWorkShiftSyncAction extends Action {

	public StartWorkShiftSyncAction() {
		super("Iniciando serviço de sincronização de pedidos...");
	}

	@Override
	public void runTask(ActionManager tm) throws Exception {

		Pdv pdv = Pdv.getInstance();

		if (pdv.getPropertiesController().getInstanceType() == InstanceType.CLIENT)
			return;

		WorkShiftCashDeskSyncTask task = new WorkShiftCashDeskSyncTask();
		// Registered before start(), so Pdv holds the task once it is running.
		Pdv.getInstance().setWorkShiftTask(task);
		task.start();
	}
}
