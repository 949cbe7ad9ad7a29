/*
 * On non-client instances, creates the NFC-e upload task, registers it on Pdv and starts it;
 * client instances skip it.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.nfce4.contigency.NFCeUploaderTask;

public class StartNFceUploaderAction extends Action {
	
	public StartNFceUploaderAction() {
		super("Iniciando serviço de upload de NFC-e...");
	}
	
	@Override
	public void runTask(ActionManager tm) throws Exception {
		
		Pdv pdv = Pdv.getInstance();
		
		if(pdv.getPropertiesController().getInstanceType() == InstanceType.CLIENT)
			return;
		
		NFCeUploaderTask nfceUploader = new NFCeUploaderTask();
		// Registered before start(), so Pdv holds the task once it is running.
		Pdv.getInstance().setNFCeUploaderTask(nfceUploader);
		nfceUploader.start();

	}

}
