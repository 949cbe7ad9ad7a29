package com.selnolia.integrations.tef.paygo.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * The TEF option panel for a plain list of labels: the action command of each option is its
 * index, so getSelectedOption() gives e.g. "0" for the first.
 */
public class RadioGroupPanel extends com.selnolia.integrations.tef.RadioGroupPanel {

	public RadioGroupPanel(ArrayList<String> options) {
		super(indexed(options));
	}

	private static List<String[]> indexed(List<String> options) {
		List<String[]> pairs = new ArrayList<>();
		for (int i = 0; i < options.size(); i++) {
			pairs.add(new String[] { String.valueOf(i), options.get(i) });
		}
		return pairs;
	}
}
