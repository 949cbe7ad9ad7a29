package com.selnolia.core.utils.actions;

/**
 * A step run by an {@link ActionManager}. A failing step records ERROR and its exception instead of
 * throwing, so the listeners decide what to do with it.
 */
public abstract class Action {

	private String name;
	private ActionStatus status = ActionStatus.WAITING;
	private Object result;

	public Action() {
		this.name = getClass().getSimpleName();
	}

	public Action(String name) {
		this.name = name;
	}

	public abstract void runTask(ActionManager manager) throws Exception;

	public String getName() {
		return name;
	}

	public ActionStatus getStatus() {
		return status;
	}

	public void setStatus(ActionStatus status) {
		this.status = status;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
