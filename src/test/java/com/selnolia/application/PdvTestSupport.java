/*
 * start wires the Pdv singleton by hand, runs its start-up action chain on a worker thread while
 * the splash and login views are on screen, and fills the login form from the event thread once it
 * appears. Each finished action's name is recorded in actionsRun. Later calls return the same
 * instance at once, since cloud being set marks that the set-up already ran. find, findAll and
 * waitFor walk showing Swing components by type and are also used by DialogWatcher.
 */
package com.selnolia.application;

import com.selnolia.core.cepbr.CepBrController;
import com.selnolia.core.customer.CustomerController;
import com.selnolia.core.expenses.ExpenseController;
import com.selnolia.core.loyalty.LoyaltyControler;
import com.selnolia.core.messages.MessageController;
import com.selnolia.core.nfce.NFCeController;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderControllerTables;
import com.selnolia.core.orderscheduled.OrderScheduledController;
import com.selnolia.core.systemproperties.ApplicationStatus;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.systemproperties.PropertiesController;
import com.selnolia.core.systemproperties.SystemProperties;
import com.selnolia.core.tables.AccountController;
import com.selnolia.core.user.AccessController;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionStatus;
import com.selnolia.core.utils.actions.ProgressAdapter;
import com.selnolia.core.utils.actions.ProgressEvent;
import com.selnolia.core.voucher.VoucherController;
import com.selnolia.core.whats.WhatsController;
import com.selnolia.persistence.TestDataBase;
import com.selnolia.view2.access.LoginPanel;
import com.selnolia.view2.splash.SplashView;
import com.selnolia.webclient.PdvWebClient;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import cloud.CloudServer;
import sefaz.SefazStandIn;
import sefaz.StoreCertificate;

/**
 * Starts the program once per JVM behind the licence check, as Pdv.initialize does after a
 * licence is accepted: SERVER properties held in memory (no Properties.xml is written), the
 * controllers initialize creates, then Pdv's own StartActions in local mode against the cloud and
 * tax-authority stand-ins, through the login view (logged in as the seed's admin) to the main
 * view. Needs a display (Xvfb).
 */
public class PdvTestSupport {

	public static final String LOGIN = "admin";
	public static final String PASSWORD = "1234";

	private static CloudServer cloud;
	private static final List<String> actionsRun = new ArrayList<>();

	/**
	 * Synchronized so that concurrent callers run the set-up only once.
	 */
	public static synchronized Pdv start() throws Exception {
		Pdv pdv = Pdv.getInstance();
		if (cloud != null) {
			return pdv;
		}
		TestDataBase.fresh();
		StoreCertificate.ensure();
		cloud = new CloudServer(null);
		cloud.start();
		new SefazStandIn().start();

		pdv.localMode();
		set(pdv, "webClient", new PdvWebClient());
		set(pdv, "shutdownActionManager", pdv.new ShutdonwActions());
		pdv.setLoginController(new AccessController());
		pdv.setOrderController(new OrderController());
		pdv.setVoucherController(new VoucherController());
		pdv.setExpenseController(new ExpenseController());
		pdv.setOrderScheduledController(new OrderScheduledController());
		pdv.setOrderControllerTables(new OrderControllerTables());
		pdv.setTableAccountController(new AccountController());
		pdv.setProperties(properties());
		pdv.setCustomerController(new CustomerController());
		pdv.setCepBrController(new CepBrController());
		pdv.setMessageController(new MessageController());
		pdv.setNfceController(new NFCeController());
		pdv.setLoyaltyController(new LoyaltyControler());
		pdv.setWhatsController(new WhatsController());

		// StartActions is an inner class of Pdv, hence the pdv.new form.
		Pdv.StartActions actions = pdv.new StartActions();
		actions.addProgressListener(new ProgressAdapter() {
			@Override
			public void afterTask(ProgressEvent event) throws Exception {
				Action action = event.getEventInfo();
				actionsRun.add(action.getClass().getSimpleName());
				// An action that ended in ERROR is rethrown from afterTask, keeping its message
				// and its result as the cause.
				if (action.getStatus() == ActionStatus.ERROR) {
					Exception exception = (Exception) action.getResult();
					throw new Exception(exception.getMessage(), exception);
				}
			}
		});
		// One-slot array because the lambda may only capture effectively final locals; the worker
		// writes it and the test thread reads it after join, which makes the write visible.
		Exception[] failure = new Exception[1];
		Thread thread = new Thread(() -> {
			try {
				actions.execute();
			} catch (Exception ex) {
				failure[0] = ex;
			}
		});
		SplashView.getInstance().show();
		thread.start();
		SplashView.getInstance().showSplash();
		// waitFor stops polling once the worker thread ends, so login is null when start-up
		// finishes or fails without showing a login panel, and the form filling is then skipped.
		LoginPanel login = waitFor(() -> find(SplashView.getInstance(), LoginPanel.class), thread);
		if (login != null) {
			SwingUtilities.invokeAndWait(() -> {
				// Relies on tree order: the first showing text field is the login and the second
				// the password, which is matched because JPasswordField extends JTextField.
				List<JTextField> fields = findAll(login, JTextField.class);
				fields.get(0).setText(LOGIN);
				fields.get(1).setText(PASSWORD);
				login.confirm();
			});
		}
		// Up to another 120 seconds, on top of what waitFor may already have spent.
		thread.join(120000);
		if (failure[0] != null) {
			throw failure[0];
		}
		if (thread.isAlive()) {
			// The message lists the actions that finished, showing where start-up stalled.
			throw new IllegalStateException("start-up did not finish; ran " + actionsRun);
		}
		// OpenMainViewAction builds the main view later on the event thread.
		SwingUtilities.invokeAndWait(() -> {
		});
		return pdv;
	}

	public static CloudServer cloud() {
		return cloud;
	}

	/**
	 * The simple names of the start-up actions in the order they finished.
	 */
	public static List<String> actionsRun() {
		// The live list, filled only during the first start.
		return actionsRun;
	}

	private static PropertiesController properties() throws Exception {
		SystemProperties properties = new SystemProperties();
		properties.setInstanceType(InstanceType.SERVER);
		properties.setStatus(ApplicationStatus.ENABLED_OK);
		properties.setUUID("terminal-test-1");
		properties.setToken("token-test");
		properties.setServerIp("127.0.0.1");
		// Port 0 asks the operating system for a free port; the socket is closed at the end of the
		// try so the program can bind that port itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			properties.setPort(String.valueOf(socket.getLocalPort()));
		}
		PropertiesController controller = new PropertiesController();
		controller.setEntity(properties);
		return controller;
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses;
		// setAccessible lets private fields be written.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/**
	 * Polls on the event thread until the value appears, or returns null once the thread has
	 * ended or 120 seconds passed.
	 */
	public static <T> T waitFor(Callable<T> lookup, Thread thread) throws Exception {
		// A 120000 ms deadline, that is two minutes from now.
		long end = System.currentTimeMillis() + 120000;
		// A null thread means there is no worker to watch, so only the deadline ends the loop.
		while (System.currentTimeMillis() < end && (thread == null || thread.isAlive())) {
			Object[] found = new Object[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					found[0] = lookup.call();
				} catch (Exception ex) {
					// Checked exceptions are wrapped so the Runnable can throw them; invokeAndWait
					// then reports them as an InvocationTargetException.
					throw new IllegalStateException(ex);
				}
			});
			// A null result means not found yet, so a value that is genuinely null cannot be
			// waited for.
			if (found[0] != null) {
				@SuppressWarnings("unchecked")
				T value = (T) found[0];
				return value;
			}
			Thread.sleep(200);
		}
		return null;
	}

	public static <T extends Component> T find(Container container, Class<T> type) {
		List<T> all = findAll(container, type);
		return all.isEmpty() ? null : all.get(0);
	}

	public static <T extends Component> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			// Only showing components are collected, but hidden containers are still walked, so
			// their children are visited and rejected one by one.
			if (type.isInstance(component) && component.isShowing()) {
				found.add(type.cast(component));
			}
			// A match that is itself a Container is searched as well, so its nested matches follow
			// it in the list.
			if (component instanceof Container) {
				found.addAll(findAll((Container) component, type));
			}
		}
		return found;
	}
}
