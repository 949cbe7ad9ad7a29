/*
 * Picks the SAT or the NFCe implementation of the action handler, configuration and printing from
 * the local settings. The settings are read on every call and nothing is cached, so each call
 * returns a new instance that reflects the current flags.
 */
package com.selnolia.nfce4.factory;

import com.selnolia.application.Pdv;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.nfce4.config.NFCeConfig;
import com.selnolia.nfce4.config.NFCeConfigImp;
import com.selnolia.nfce4.config.SatConfigImp;
import com.selnolia.nfce4.printing.PrintingNFCe;
import com.selnolia.nfce4.printing.PrintingNFCeImp;
import com.selnolia.nfce4.printing.PrintingSatImp;
import com.selnolia.server.nfce4.NFCeActionHandler;
import com.selnolia.server.nfce4.NFCeActionHandlerImp;
import com.selnolia.server.nfce4.SatActionHandlerImp;

public class NFCeFactory {

	public static NFCeActionHandler getHandler() {
		if (Pdv.getInstance().getSettingsLocalController().isSatLocalEnabled()) {
			return new SatActionHandlerImp();
		} else {
			return new NFCeActionHandlerImp();			
		}
	}
	
	public static NFCeConfig getConfig() {
		if (Pdv.getInstance().getSettingsLocalController().isSatLocalEnabled()) {
			return new SatConfigImp();
		} else {
			return new NFCeConfigImp();			
		}
	}
	
	/**
	 * Printing uses SAT when either local or server SAT is enabled, while getHandler and getConfig
	 * check only local SAT. With only server SAT enabled, callers get the NFCe handler and config
	 * but SAT printing.
	 */
	public static PrintingNFCe getPrinting() {
		SettingsLocalController local = Pdv.getInstance().getSettingsLocalController(); 
		if (local.isSatLocalEnabled() || local.isSatServerEnabled()) {
			return new PrintingSatImp();
		} else {
			return new PrintingNFCeImp();
		}
	}
}
