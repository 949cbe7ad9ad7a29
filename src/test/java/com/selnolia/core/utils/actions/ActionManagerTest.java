/*
 * Tests ActionManager with anonymous Action tasks that add their names to the shared ran list and,
 * when asked to, mark themselves ERROR with an exception as the result. One test checks forward
 * order, reverse order and full progress. The other installs a listener that rethrows the failed
 * task's exception from afterTask, which ends execute before the later task runs and before finish
 * is called.
 */
package com.selnolia.core.utils.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ActionManagerTest {

	/**
	 * Shared by every action this instance builds; JUnit 4 creates a new instance per test method,
	 * so each test starts with it empty.
	 */
	private final List<String> ran = new ArrayList<>();

	private Action action(String name, boolean fail) {
		return new Action(name) {
			@Override
			public void runTask(ActionManager manager) throws Exception {
				ran.add(getName());
				if (fail) {
					setStatus(ActionStatus.ERROR);
					setResult(new Exception("falhou " + getName()));
				}
			}
		};
	}

	@Test
	public void runsInOrderAndInverseOrder() throws Exception {
		ActionManager manager = new ActionManager();
		manager.addTask(action("a", false));
		manager.addTask(action("b", false));
		manager.addTask(action("c", false));
		manager.execute();
		assertEquals(Arrays.asList("a", "b", "c"), ran);
		assertEquals(1.0, manager.getPercentDone(), 0);
		assertEquals("b", manager.getTaskByName("b").getName());

		// Cleared so the second execute of the same manager is checked on its own; the three tasks
		// stay added.
		ran.clear();
		manager.setRunInverseOrder(true);
		manager.execute();
		assertEquals(Arrays.asList("c", "b", "a"), ran);
	}

	@Test
	public void listenerStopsTheRunAtAnError() {
		ActionManager manager = new ActionManager();
		manager.addTask(action("a", false));
		manager.addTask(action("b", true));
		manager.addTask(action("c", false));
		List<String> finished = new ArrayList<>();
		manager.addProgressListener(new ProgressAdapter() {
			@Override
			public void afterTask(ProgressEvent event) throws Exception {
				Action action = event.getEventInfo();
				if (action.getStatus() == ActionStatus.ERROR) {
					throw (Exception) action.getResult();
				}
			}

			@Override
			public void finish(ProgressEvent event) {
				finished.add("finish");
			}
		});
		try {
			manager.execute();
			fail();
		} catch (Exception ex) {
			assertEquals("falhou b", ex.getMessage());
		}
		assertEquals(Arrays.asList("a", "b"), ran);
		// With delta 0, progress after two of three tasks must equal 0.66666 exactly, not 2/3.
		assertEquals(0.66666, manager.getPercentDone(), 0);
		// The exception from afterTask ends execute before finish reaches the listener.
		assertEquals(0, finished.size());
	}
}
