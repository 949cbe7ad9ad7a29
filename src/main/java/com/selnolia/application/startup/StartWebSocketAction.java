/*
 * Creates the server web socket client and stores it on Pdv, and creates the second web socket
 * only when the local settings ask for it.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.actions.ActionStatus;
import com.selnolia.webclient.WebSocketIO;
import com.selnolia.webclient.WebSocketWhats;

import org.apache.log4j.Logger;

public class StartWebSocketAction extends Action {

	private Logger log = Logger.getLogger(getClass());

	public StartWebSocketAction() {
		super("Inicializando comunicacao com o server...");
	}

	@Override
	public void runTask(ActionManager actionManager) throws Exception {
		try {
			// inicia integracao websocket
			WebSocketIO webSocketIO = new WebSocketIO();
			Pdv.getInstance().setWebSocketIO(webSocketIO);
			
			// inicia o websocket de whats somente se a config local pedir
			if (Pdv.getInstance().getSettingsLocalController().getConfigLocalShowScreenWhats()) {
				WebSocketWhats websocketWhats = new WebSocketWhats();
				Pdv.getInstance().setWebSocketWhats(websocketWhats);
			}
		} catch (Exception ex) {
			// Only the message is logged, not the stack trace; the exception itself is kept as the
			// action's result.
			log.error(ex.getMessage());
			setStatus(ActionStatus.ERROR);
			setResult(ex);
		}
	}

}
