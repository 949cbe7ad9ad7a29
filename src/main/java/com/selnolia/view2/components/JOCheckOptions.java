/*
 * Lets the user pick several values from a list shown as a grid of check labels under a title.
 * setValues rebuilds the grid, storing each value in its label's "value" client property with
 * toString as the text; getSelectValues reads checked labels back in grid order, and
 * setSelectValues checks the labels whose values match. Both readers cast every grid child to
 * JOCheckLabel, so the grid must hold only what setValues adds.
 */
package com.selnolia.view2.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JOCheckOptions<T> extends JPanel {

	private JCheckBox chckbxCkall;
	private JPanel pnChecks;
	private JOCheckOptionsListener listener;
	private boolean isPopulatingScreen;
	private boolean isCheckingAll;
	protected boolean isCheckingOption;
	private JLabel lbTitulo;


	public JOCheckOptions(JOCheckOptionsListener listener) {
		this.listener = listener;
		initUI();
		initEvents();
		showCheckAll(false);
	}

	public void showCheckAll(boolean b) {
		getCkAll().setVisible(b);
	}

	private MouseAdapter mouseListener;

	private void initEvents() {
	}

	/**
	 * rows must not be zero, since it divides the count. GridLayout ignores the column count when
	 * rows is non-zero, so 7 values in 3 rows give 3 columns even though colunas is 2. Labels from
	 * an earlier call are removed, so all new labels start unchecked.
	 */
	public void setValues(String title, List<T> values, int rows) {
		chckbxCkall.setText(title);
		lbTitulo.setText(title);
		pnChecks.removeAll();
		int colunas = values.size() / rows;
		GridLayout d = new GridLayout(rows, colunas, 1, 1);
		pnChecks.setLayout(d);

		values.forEach(o -> {
			JOCheckLabel ck = new JOCheckLabel(o.toString());
			ck.putClientProperty("value", o);
			ck.setForeground(Color.DARK_GRAY);
			ck.setPreferredSize(new Dimension(110, 25));
			pnChecks.add(ck);
		});

		pnChecks.updateUI();
	}

	public List<T> getSelectValues() {
		List<T> selecteds = new ArrayList<T>();
		Component[] components = pnChecks.getComponents();
		for (int i = 0; i < components.length; i++) {
			JOCheckLabel ck = (JOCheckLabel) components[i];
			if (ck.isChecked()) {
				selecteds.add((T) ck.getClientProperty("value"));
			}
		}
		return selecteds;
	}

	/**
	 * When the list size equals the number of options, every label is checked and the loop is
	 * skipped; otherwise all are cleared first and each entry checks the first label whose value
	 * equals it. Only sizes are compared, so [a, a, b] against three options checks all three, and
	 * entries that match no option are ignored.
	 */
	public void setSelectValues(List<T> selecteds) {
		isPopulatingScreen = true;
		Component[] components = pnChecks.getComponents();
		boolean selectAll = selecteds.size() == components.length;
		selectOptions(selectAll);
		// Mirrors the all-or-not decision onto the check-all box.
		chckbxCkall.setSelected(selectAll);
		if (selectAll) {
			isPopulatingScreen = false;
			return;
		}

		selecteds.forEach(selected -> {
			for (int i = 0; i < components.length; i++) {
				JOCheckLabel ck = (JOCheckLabel) components[i];
				if (ck.getClientProperty("value").equals(selected)) {
					ck.setChecked(true);
					break;
				}
			}
		});
		isPopulatingScreen = false;
	}

	public interface JOCheckOptionsListener {
		void filtersChanged();
	}

	private void selectOptions(boolean selecionado) {
		Component[] components = pnChecks.getComponents();
		for (int i = 0; i < components.length; i++) {
			((JOCheckLabel) components[i]).setChecked(selecionado);
		}
	}
	private void initUI() {
		getCkAll();
		setLayout(new BorderLayout(0, 0));
		add(getLbTitulo(), BorderLayout.NORTH);
		add(getPnChecks(), BorderLayout.CENTER);
	}

	private JCheckBox getCkAll() {
		if (chckbxCkall == null) {
			chckbxCkall = new JCheckBox("ckAll"); //$NON-NLS-1$
		}
		return chckbxCkall;
	}

	private JPanel getPnChecks() {
		if (pnChecks == null) {
			pnChecks = new JPanel();
			pnChecks.setOpaque(false);
		}
		return pnChecks;
	}

	private JLabel getLbTitulo() {
		if(lbTitulo == null) {
			lbTitulo = new JLabel("New label");
			lbTitulo.setForeground(Color.DARK_GRAY);
		}
		return lbTitulo;
	}

}
