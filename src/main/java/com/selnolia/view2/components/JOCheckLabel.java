/*
 * A label whose icon shows a checked or unchecked box and flips on each press. Before flipping,
 * the press handler saves the previous state so consumeEvent can put it back, letting other code
 * undo a click it rejects. setVisibleCheck(false) removes the icon while the checked state is
 * still tracked and changed by presses.
 */
package com.selnolia.view2.components;

import com.selnolia.core.utils.OpImage;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JOCheckLabel extends JLabel {
	private boolean checked;
	private boolean visibleCheck;
	private boolean beforeState;

	public JOCheckLabel(String text) {
		super(text);
		visibleCheck = true;
		beforeState = checked;
		setIcon(OpImage.getInstance().getImageResource("/images/uncheck_30.png"));
		initEvents();
	}

	private void initEvents() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				beforeState = checked;
				setChecked(!isChecked());
			}
		});
	}

	/**
	 * Restores the state saved at the last press; before any press it restores the unchecked state
	 * copied in the constructor.
	 */
	public void consumeEvent() {
		setChecked(beforeState);
	}
	
	/**
	 * A hidden check clears the icon and returns early; otherwise the icon follows the current
	 * state.
	 */
	public void update() {
		if(!visibleCheck) {
			setIcon(null);
			return;
		}
		
		if(isChecked()) {
			setIcon(OpImage.getInstance().getImageResource("/images/checked_30.png"));
		}else {
			setIcon(OpImage.getInstance().getImageResource("/images/uncheck_30.png"));
		}
		updateUI();
	}



	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		update();
	}


	public void setVisibleCheck(boolean visible) {
		visibleCheck = visible;
		update();
	}
	/**
	 * Demo with two check labels.
	 */
	public static void main(String[] args) {
		JPanel pn = new JPanel();
		pn.setPreferredSize(new Dimension(400, 400));

		JOCheckLabel hover = new JOCheckLabel("teste 1");
		hover.setPreferredSize(new Dimension(122, 11));
		pn.add(hover);
		
		hover = new JOCheckLabel("teste 2");
		pn.add(hover);
		
		
		JOFrame.getInstance().show(pn);
		
	}



}
