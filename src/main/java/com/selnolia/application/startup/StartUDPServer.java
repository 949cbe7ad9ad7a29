/*
 * On non-client instances, creates the local UDP server with the token from the properties and the
 * fixed value 33123, stores it on Pdv and runs it on a new thread.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.actions.ActionStatus;
import com.selnolia.server.system.LocalServerUDP;

public class StartUDPServer extends Action {
	public StartUDPServer() {
		super("Shutsdown UDP server....");
	}

	@Override
	public void runTask(ActionManager actionManager) throws Exception {
		try {

			if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT)
				return;

			LocalServerUDP localUDPServer = new LocalServerUDP(Pdv.getInstance().getPropertiesController().getToken(), 33123);
			Pdv.getInstance().setUdpServer(localUDPServer);
			new Thread(localUDPServer).start();
		} catch (Exception e) {
			setStatus(ActionStatus.ERROR);
			// The exception is wrapped in a new Exception carrying the same message, with the
			// original as its cause.
			setResult(new Exception(e.getMessage(), e));
		}
	}
}
