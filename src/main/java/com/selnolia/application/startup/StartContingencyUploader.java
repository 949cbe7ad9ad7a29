/*
 * On non-client instances, creates the NFC-e contingency uploader task, registers it on Pdv and
 * starts it; client instances skip it.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.nfce4.contigency.ContingencyUploaderTask;

public class StartContingencyUploader extends Action {

	public StartContingencyUploader() {
		super("Iniciando serviço de contingência NFCe...");
	}

	@Override
	public void runTask(ActionManager tm) throws Exception {

		Pdv pdv = Pdv.getInstance();

		if (pdv.getPropertiesController().getInstanceType() == InstanceType.CLIENT)
			return;

		ContingencyUploaderTask task = new ContingencyUploaderTask();
		// Registered before start(), so Pdv holds the task once it is running.
		Pdv.getInstance().setContingencyUploaderTask(task);
		task.start();
	}

}
