/*
 * Stand-in for jdatepicker 2.x's org.jdatepicker.UtilDateModel (not served on Maven Central), not
 * the real library: written from the project's calls, with only the members they and the
 * stand-in JDatePicker use.
 */
package org.jdatepicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Date held by a JDatePicker: a day (today until set) and whether it is selected. getValue gives
 * the day only while it is selected, null otherwise.
 */
public class UtilDateModel {

	private Date date = new Date();
	private boolean selected;
	private final List<ChangeListener> listeners = new ArrayList<>();

	public UtilDateModel() {
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		if (this.selected != selected) {
			this.selected = selected;
			fireChange();
		}
	}

	/**
	 * A date sets the day and selects it; null clears the selection and keeps the day.
	 */
	public void setValue(Date value) {
		if (value == null) {
			setSelected(false);
			return;
		}
		this.date = new Date(value.getTime());
		this.selected = true;
		fireChange();
	}

	public Date getValue() {
		return selected ? new Date(date.getTime()) : null;
	}

	/**
	 * The day shown when nothing is selected, so the calendar opens on it.
	 */
	Date getDay() {
		return new Date(date.getTime());
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	private void fireChange() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : new ArrayList<>(listeners)) {
			l.stateChanged(e);
		}
	}
}
