/*
 * Shows the login screen on the splash view and blocks the startup thread until a login succeeds,
 * using a one-count latch that only a successful login releases.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.AuthenticateException;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.view2.access.LoginListener;
import com.selnolia.view2.splash.SplashView;

import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class OpenLoginViewAction extends Action {

	Logger log = Logger.getLogger(getClass().getName());

	public OpenLoginViewAction() {
		super("Abrindo tela principal...");
	}

	@Override
	public void runTask(ActionManager actionManager) throws Exception {
		final CountDownLatch latch = new CountDownLatch(1);

		LoginListener listener = new LoginListener() {

			@Override
			public void checkLogin(final String login, final String password) {
				try {
					Pdv.getInstance().getLoginController().login(login, password);
					// Reached only when login does not throw; an AuthenticateException shows its
					// message and leaves the latch closed so the user can retry, while other
					// exceptions are only logged.
					latch.countDown();
				} catch (AuthenticateException e) {
					SplashView.getInstance().showErrorMessage(e.getMessage());
					log.error(e.getMessage(), e);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}

			}

			@Override
			public void cancelLogin() {
				// Cancelling ends the JVM with status 0.
				System.exit(0);
			}

		};

		SwingUtilities.invokeLater(() -> SplashView.getInstance().showLogin(listener));

		try {
			// If interrupted, the error is logged and runTask returns without a completed login.
			latch.await();
		} catch (InterruptedException ex) {
			log.error(ex.getMessage(), ex);
		}

	}

}
