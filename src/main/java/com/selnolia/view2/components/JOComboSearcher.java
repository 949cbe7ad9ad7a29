package com.selnolia.view2.components;

/**
 * JOComboBox for picking one of its items by typing: the typed text only searches, so the
 * selected item is always one of the items, or null when none is selected (typed text that
 * matches nothing is never handed out as the selection).
 */
public class JOComboSearcher<T> extends JOComboBox<T> {

	public JOComboSearcher() {
		super();
	}

	@Override
	public Object getSelectedItem() {
		if (getSelectedIndex() < 0) {
			return null;
		}
		return super.getSelectedItem();
	}
}
