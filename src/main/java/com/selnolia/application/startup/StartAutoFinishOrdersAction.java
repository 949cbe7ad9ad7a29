/*
 * On non-client instances, creates the auto-finish orders task, registers it on Pdv and starts it;
 * client instances return without doing anything.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.scheduler.AutoFinishOrdersTask;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;

public class StartAutoFinishOrdersAction extends Action {

	public StartAutoFinishOrdersAction() {
		super("Iniciando serviço de auto finalização de pedidos...");
	}

	@Override
	public void runTask(ActionManager tm) throws Exception {

		Pdv pdv = Pdv.getInstance();

		if (pdv.getPropertiesController().getInstanceType() == InstanceType.CLIENT)
			return;

		AutoFinishOrdersTask autoFinishOrderTask = new AutoFinishOrdersTask();
		// The task is stored on Pdv before start(), so Pdv already holds it once it runs.
		Pdv.getInstance().setAutoFinishOrdersTask(autoFinishOrderTask);
		autoFinishOrderTask.start();
	}

}
