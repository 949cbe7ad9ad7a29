/*
 * Initializes the local SAT library when it is enabled, then, on non-client instances, fetches the
 * store's NFC-e registers from the web client and saves them. The two stages sit in separate try
 * blocks, so a SAT initialization failure is logged without blocking the register download. No
 * CSC, password or certificate checks run here.
 */
package com.selnolia.nfce4.config;

import com.selnolia.application.Pdv;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.integrations.sat.dll.SATLib;
import com.selnolia.nfce4.dto.StoreNFCeDTO;

import org.apache.log4j.Logger;

public class SatConfigImp implements NFCeConfig{

	private Logger log = Logger.getLogger(this.getClass().getName());
	
	@Override
	public void confirmConfigs()  {
		try {			
			SettingsLocalController localController = Pdv.getInstance()
					.getSettingsLocalController();
			// This runs before the instance-type check, so client instances also initialize SAT.
			if (localController.isSatLocalEnabled()) {
				SATLib.getInstance().initialize(localController.getSatCode());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			log.error(e1);
		}
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT) {
			log.info("instancia client...nao baixa infos da nfce da loja");
			return;
		} 
		try {
			SettingsController settingsController = Pdv.getInstance().getSettingsController();
			StoreNFCeDTO storeNFCe = Pdv.getInstance().getWebClient().getStoreRegisters2();
			log.info("storeNFCe "+storeNFCe);
			// When no registers are returned, the stored settings are left as they were.
			if( storeNFCe != null ) {
				settingsController.setStoreNFCe(storeNFCe);
				settingsController.save();
			}else {
				log.info("SEM INFORMACOES DE NFC-e configurado para a loja....");
			}
		} catch (Exception e) {
			log.error(e);
		}
		
	}

}
