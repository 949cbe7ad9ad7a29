package com.selnolia.view2;

import com.selnolia.application.DialogWatcher;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.server.actions.ActionClientListener;

import java.awt.Component;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Test support for the screens: the running program with a work shift and a cash desk open,
 * screens opened on the event thread the way a button press opens them, and the exceptions the
 * event thread throws meanwhile.
 */
public final class ScreenSupport {

	public interface Step {
		void run() throws Exception;
	}

	/** Exceptions thrown on the event thread (or by a step run there) since start(). */
	private static final List<Throwable> errors = new CopyOnWriteArrayList<>();
	private static boolean cleared;

	private ScreenSupport() {
	}

	/**
	 * The running program logged in as admin, with a work shift and a cash desk open and no
	 * message dialog left on screen.
	 */
	public static synchronized Pdv start() throws Exception {
		Pdv pdv = PdvTestSupport.start();
		if (pdv.getWorkShiftController().getWorkShift() == null) {
			CountDownLatch done = new CountDownLatch(1);
			pdv.getWorkShiftController().openShift(pdv.getLoginController().getLoggedUser(), countDown(done));
			done.await(30, TimeUnit.SECONDS);
		}
		if (!pdv.getCashDeskController().isOpen()) {
			CountDownLatch done = new CountDownLatch(1);
			pdv.getCashDeskController().openCash(0, countDown(done));
			done.await(30, TimeUnit.SECONDS);
		}
		if (!cleared) {
			// answers what start-up left on screen (with the shift closed, the order list says so)
			try (DialogWatcher watcher = new DialogWatcher()) {
				Thread.sleep(1500);
			}
			cleared = true;
		}
		now(() -> errors.clear());
		return pdv;
	}

	private static ActionClientListener<Void> countDown(CountDownLatch done) {
		return new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void result) {
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				done.countDown();
			}

			@Override
			public void onFinish() {
				done.countDown();
			}
		};
	}

	/**
	 * Runs the step later on the event thread, as a button press would, so a modal dialog it opens
	 * does not block the test.
	 */
	public static void later(Step step) {
		SwingUtilities.invokeLater(() -> {
			watchEventThread();
			try {
				step.run();
			} catch (Throwable e) {
				errors.add(e);
			}
		});
	}

	private static void watchEventThread() {
		Thread.currentThread().setUncaughtExceptionHandler((t, e) -> errors.add(e));
	}

	/**
	 * Runs the step on the event thread and waits for it; what it throws is thrown here.
	 */
	public static void now(Step step) throws Exception {
		get(() -> {
			step.run();
			return null;
		});
	}

	/**
	 * The value computed on the event thread.
	 */
	public static <T> T get(Callable<T> value) throws Exception {
		Object[] out = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			watchEventThread();
			try {
				out[0] = value.call();
			} catch (Throwable e) {
				out[1] = e;
			}
		});
		if (out[1] instanceof Exception) {
			throw (Exception) out[1];
		}
		if (out[1] instanceof Error) {
			throw (Error) out[1];
		}
		@SuppressWarnings("unchecked")
		T result = (T) out[0];
		return result;
	}

	/**
	 * Waits (up to 120 s) for a showing component of the type in any window; null if none came.
	 */
	public static <T extends Component> T showing(Class<T> type) throws Exception {
		return PdvTestSupport.waitFor(() -> find(type), null);
	}

	/**
	 * A showing component of the type in any window, or null; call on the event thread.
	 */
	public static <T extends Component> T find(Class<T> type) {
		for (Window window : Window.getWindows()) {
			T in = PdvTestSupport.find(window, type);
			if (in != null) {
				return in;
			}
		}
		return null;
	}

	/**
	 * Polls the condition on the event thread for up to 30 s.
	 */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					ok[0] = condition.call();
				} catch (Exception e) {
					ok[0] = false;
				}
			});
			if (ok[0]) {
				return true;
			}
			Thread.sleep(200);
		}
		return false;
	}

	/**
	 * The exceptions the event thread threw since start().
	 */
	public static List<Throwable> errors() {
		return errors;
	}
}
