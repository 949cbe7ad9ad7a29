/*
 * Loads the global and local settings controllers, aligns the JVM default time zone with the
 * configured one, and then registers both controllers on the Pdv singleton so later startup steps
 * can read them. Failures are not thrown but kept as the action's result with an ERROR status.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.actions.ActionStatus;

import java.util.Date;
import java.util.TimeZone;

public class LoadSettingsAction extends Action {

	public LoadSettingsAction() {
		super("Carregando configurações...");
	}

	@Override
	public void runTask(ActionManager actionManager) throws Exception {
		try {

			SettingsController controller = new SettingsController();
			controller.load();
			
			// Both loads run before anything is registered, so if either throws, neither
			// controller reaches Pdv and the time zone is left as it was.
			SettingsLocalController settingsLocalController = new SettingsLocalController();
			settingsLocalController.load();

			System.out.println("TIME ZONE DO SISTEMA: " + TimeZone.getDefault().getID());
			System.out.println("TIME ZONE DA CONFIG::::: " + controller.getDefaultTimeZone());

			// The IDs are compared ignoring case, and TimeZone.getTimeZone falls back to GMT for
			// an unknown ID, so a misspelt configured zone moves the whole JVM to GMT.
			if (!TimeZone.getDefault().getID().equalsIgnoreCase(controller.getDefaultTimeZone())) {
				System.out.println("DIFERENTES VAI ALTERAR PARA O DA CONFIG:: ");
				TimeZone.setDefault(TimeZone.getTimeZone(controller.getDefaultTimeZone()));
			}

			System.out.println("Pdv.Pdv() " + new Date());
			Pdv.getInstance().setSettingsController(controller);
			Pdv.getInstance().setSettingsLocalController(settingsLocalController);
		} catch (Exception ex) {
			setResult(ex);
			setStatus(ActionStatus.ERROR);
		}

	}

}
