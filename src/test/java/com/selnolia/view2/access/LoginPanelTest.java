/*
 * Drives the re-login dialog that opens from the operator name in the status bar. ScreenSupport
 * runs actions on the Swing thread (now, later) and waits for components (showing). Each test
 * wraps its dialogs in a DialogWatcher and compares the exact list of messages it collected. The
 * watcher's argument is the answer given: "Não" to the cash-open question leaves no login panel,
 * while "Sim" opens it. Every test shares one started Pdv, and backToAdmin logs the admin in again
 * after any test that switched operator.
 */
package com.selnolia.view2.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.DialogWatcher;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.view2.ScreenSupport;
import com.selnolia.view2.StatusPanel;
import com.selnolia.view2.components.JOButtonHover;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login panel, in the dialog a click on the operator's name in the status bar opens
 * (MainView.showReLogin), with the cash desk open.
 */
public class LoginPanelTest {

	/**
	 * Each opening shows this question first because the cash desk is open. The wording must match
	 * exactly, including the space after the line break.
	 */
	private static final String CASH_OPEN = "O caixa atual está aberto. Se o caixa for fechado pelo novo operador, esse será o responsavél pelo caixa atual. \n"
			+ " Deseja realmente trocar de operador?";

	private static Pdv pdv;

	@BeforeClass
	public static void start() throws Exception {
		pdv = ScreenSupport.start();
	}

	@After
	public void backToAdmin() throws Exception {
		// The re-login and the status-bar refresh run only when a test changed the operator.
		// updateUser makes the name button show the admin again, and later tests reach that button
		// through userName.
		if (!PdvTestSupport.LOGIN.equals(pdv.getLoginController().getLoggedUser().getLogin())) {
			pdv.getLoginController().login(PdvTestSupport.LOGIN, PdvTestSupport.PASSWORD);
			ScreenSupport.now(() -> PdvTestSupport.find(pdv.getMainView(), StatusPanel.class).updateUser());
		}
	}

	@Test
	public void refusesAnEmptyLoginAndAnEmptyPassword() throws Exception {
		try (DialogWatcher watcher = new DialogWatcher("Sim")) {
			LoginPanel panel = open();
			// The empty login is reported on the first fill and the empty password on the second,
			// which gives the message order asserted below. The panel stays open after both.
			fill(panel, "", "1234");
			fill(panel, "admin", "");
			assertTrue(panel.isShowing());
			// Cancelling closes the dialog without a login, so the admin is still the logged user
			// afterwards.
			ScreenSupport.now(panel::cancel);
			assertEquals(Arrays.asList(CASH_OPEN, "Por favor, informe o login para continuar.", "Por favor, informe a senha para continuar."), watcher.messages());
		}
		assertEquals(PdvTestSupport.LOGIN, pdv.getLoginController().getLoggedUser().getLogin());
	}

	@Test
	public void switchesTheOperator() throws Exception {
		try (DialogWatcher watcher = new DialogWatcher("Não")) {
			// With "Não" as the answer, no LoginPanel may appear, and the watcher sees only the
			// cash-open question.
			ScreenSupport.now(LoginPanelTest::pressUserName);
			assertNull(ScreenSupport.get(() -> ScreenSupport.find(LoginPanel.class)));
			assertEquals(Arrays.asList(CASH_OPEN), watcher.messages());
		}
		try (DialogWatcher watcher = new DialogWatcher("Sim")) {
			LoginPanel panel = open();
			// A wrong password adds the incorrect-login message and keeps the panel open. The
			// second fill, with the right password, completes the switch.
			fill(panel, "caixa", "errada");
			assertTrue(panel.isShowing());
			fill(panel, "caixa", "4321");
			assertEquals(Arrays.asList(CASH_OPEN, "Login ou senha informado incorretamente"), watcher.messages());
		}
		assertEquals("caixa", pdv.getLoginController().getLoggedUser().getLogin());
		// The name button shows the new operator's name with two spaces on each side.
		assertEquals("  Carla  ", ScreenSupport.get(() -> userName().getText()));
	}

	/**
	 * Clicks the operator's name and waits for the login dialog.
	 */
	private static LoginPanel open() throws Exception {
		// The click is queued with later, so this thread does not wait for its handling to end and
		// can watch for the panel while the dialog is open.
		ScreenSupport.later(LoginPanelTest::pressUserName);
		return ScreenSupport.showing(LoginPanel.class);
	}

	private static JOButtonHover userName() {
		return PdvTestSupport.find(PdvTestSupport.find(pdv.getMainView(), StatusPanel.class), JOButtonHover.class);
	}

	private static void pressUserName() {
		JOButtonHover name = userName();
		// The name opens the dialog on a mouse press, so a press event at (5, 5) is dispatched
		// straight to the component.
		name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false));
	}

	private static void fill(LoginPanel panel, String login, String password) throws Exception {
		ScreenSupport.now(() -> {
			// The first field found is filled as the login and the second as the password.
			// JPasswordField is a JTextField, so findAll returns both.
			List<JTextField> fields = PdvTestSupport.findAll(panel, JTextField.class);
			fields.get(0).setText(login);
			fields.get(1).setText(password);
			panel.confirm();
		});
	}
}
