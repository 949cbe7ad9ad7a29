/*
 * Startup step that initialises one card-payment (TEF) library, PayGo or SiTef, and then, on
 * instances that are not clients, starts the Henry integration socket client when that setting is
 * enabled. Both the settings and the started socket go through the Pdv singleton.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.integrations.henry.HenryIntegrationSocketClient;
import com.selnolia.integrations.tef.PayGoTEF;
import com.selnolia.integrations.tef.TefListener;
import com.selnolia.integrations.tef.TefResponse;
import com.selnolia.integrations.tef.sitef.TEFController;

import org.apache.log4j.Logger;

public class StartIntegrationsAction extends Action {
	
	/**
	 * Logger named after the runtime class, so a subclass would log under its own name.
	 */
	private Logger log = Logger.getLogger(this.getClass().getName());

	public StartIntegrationsAction() {
		super("Iniciando e verificando integrações com hardware ativas...");
	}

	@Override
	public void runTask(ActionManager tm) throws Exception {
		log.info(".... tefIntegration Cappta.... ");
		boolean tefIntegration = Pdv.getInstance().getSettingsController().isTefEnabled();
		log.info("tefIntegration ? " + tefIntegration);
		log.info(".... tefIntegration PAYGO.... ");
		tefIntegration = Pdv.getInstance().getSettingsLocalController().isTefPayGo();
		log.info(".... tefIntegration payGO? " + tefIntegration);

		// When the PayGo flag is set PayGo is initialised, else SiTef.
		if(tefIntegration) {
			// The PayGo listener only logs each TefResponse; nothing here acts on the reply.
			TefListener tefListener = new TefListener() {
				@Override
				public void onMessage(TefResponse tefResponse) {
					log.info("...onMessage()");
					log.info("" + tefResponse);
				}
			};

			//inicia lib tef
			PayGoTEF gpTEF = PayGoTEF.getInstance(tefListener);
			// The listener is passed when the singleton is fetched, before init runs.
			gpTEF.init();

		}else {
			//inicia lib sitef
			TEFController.getInstance().init();
		}

		Pdv pdv = Pdv.getInstance();

		// Everything from here on runs only on non-client instances.
		if (pdv.getPropertiesController().getInstanceType() == InstanceType.CLIENT)
			return;

		// integrações
		boolean integrationHenry = Pdv.getInstance().getSettingsController().isIntegrationHenryEnabled();
		log.info("Henry integration? " + integrationHenry);

		if (integrationHenry) {
			HenryIntegrationSocketClient socket = new HenryIntegrationSocketClient();
			// The socket is stored on Pdv before start is called, so Pdv already holds it when the
			// client begins running.
			Pdv.getInstance().setIntegrationHenrySocket(socket);
			socket.start();
		}

	}
}
