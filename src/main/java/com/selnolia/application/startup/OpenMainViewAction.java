/*
 * Replaces the splash screen with the main window on the Swing event thread.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.view2.MainView;
import com.selnolia.view2.components.JOFrame;
import com.selnolia.view2.splash.SplashView;

import javax.swing.SwingUtilities;

public class OpenMainViewAction extends Action {

	public OpenMainViewAction() {
		super("Abrindo tela principal...");
	}

	@Override
	public void runTask(ActionManager actionManager) throws Exception {
		// runTask returns as soon as this is queued, before the window exists; the view is set on
		// Pdv before getMainView is read, so the next two lines use the new instance.
		SwingUtilities.invokeLater(() -> {
			SplashView.getInstance().hide();
			Pdv.getInstance().setMainView(new MainView());
			Pdv.getInstance().getMainView().showOrders();
			JOFrame.getInstance().show(Pdv.getInstance().getMainView());
		});
	}

}
