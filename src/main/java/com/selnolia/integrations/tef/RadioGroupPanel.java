/*
 * Builds a one-column group of radio buttons from string pairs: element 0 of each array becomes
 * the action command and element 1 the label. The first option starts selected, and
 * getSelectedOption returns the chosen command.
 */
package com.selnolia.integrations.tef;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioGroupPanel extends JPanel {
	private ButtonGroup buttonGroup;

	/**
	 * Create the panel.
	 */
	public RadioGroupPanel(List<String[]> options) {
		
		setLayout(new GridLayout(0, 1, 12, 12));

		buttonGroup = new ButtonGroup();

		int index = 0;
		for (String[] option : options) {
			JRadioButton radioButton = new JRadioButton(option[1]);
			radioButton.setActionCommand(option[0]);
			radioButton.setSelected(index==0);
			index++;
			buttonGroup.add(radioButton);
			add(radioButton);
		}
		
		
		
	}

	public String getSelectedOption() {
		return buttonGroup.getSelection().getActionCommand();
	}

}
