/*
 * A JLabel used as a toggle button: a mouse press flips selected and redraws the label in the
 * selected or normal look. After setGroupConfig(true), presses are ignored and outside code sets
 * the state through setSelected. update shows the selected state as an opaque label with
 * selectedColor and, when a selected image was given, imageSelected; otherwise the label is
 * transparent with imageNormal. Icons are loaded as resources relative to this class.
 */
package com.selnolia.view2.components;

import com.selnolia.view2.basic.OpColor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Botão toggle
 */
public class JOToggleButtonHover extends JLabel {
	
	private ImageIcon imageNormal;
	private ImageIcon imageSelected;
	private String actionCommand;
	private Color selectedColor;
	private boolean selected;
	private boolean groupConfig = false;
	
	public JOToggleButtonHover(String text) {
		super(text);
		setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
		setText(text);
		// 0 is SwingConstants.CENTER.
		setHorizontalAlignment(0);
		
		initEvents();
	}
	
	public void setGroupConfig(boolean b) {
		groupConfig = b;
	}
	
	private void initEvents() {
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// With groupConfig set, a press changes nothing here.
				if(groupConfig) {
					return;
				}
				selected = !selected;
				update();
			};
		});
	}
	
	public void update() {
		if (selected) {
			setOpaque(true);
			// Icons are swapped only when a selected image exists, so after setIcon(String) alone
			// the icon stays the same in both states.
			if (this.imageSelected != null) {
				setIcon(imageSelected);
			}
			setBackground(selectedColor);
		} else {
			setOpaque(false);
			if (this.imageSelected != null) {
				setIcon(imageNormal);
			}
			// A JLabel that is not opaque paints no background, so this colour does not show until
			// the label is opaque again.
			setBackground(UIManager.getColor("control"));
		}
		updateUI();
	}
	
	public void setActionCommand(String command){
		this.actionCommand = command;
	}
	
	public String getActionCommand() {
		return this.actionCommand;
	}
	
	public void setIcon(String fileImagenNormal ) {
		this.imageNormal = new ImageIcon(getClass().getResource(fileImagenNormal));
		setIcon(imageNormal);
		updateUI();
	}
	
	public void setColorSelected(Color selectedColor) {
		this.selectedColor = selectedColor;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		update();
	}
	
	public void setIcons(final String fileImagenNormal, String fileImageSelected) {
		this.imageNormal = new ImageIcon(getClass().getResource(fileImagenNormal));
		setIcon(imageNormal);
		// imageSelected is only stored here; it appears on the next update with selected set to
		// true.
		this.imageSelected = new ImageIcon(getClass().getResource(fileImageSelected));
		updateUI();
	}
	
	public static void main(String[] args) {
		JPanel pn = new JPanel();
		pn.setPreferredSize(new Dimension(400,400));
		JOToggleButtonHover hover = new JOToggleButtonHover("teste 1");
		hover.setPreferredSize(new Dimension(122,11));
		hover.setColorSelected(OpColor.BLUE);
		pn.add(hover);
		
		hover = new JOToggleButtonHover("teste 2");
		hover.setColorSelected(OpColor.BLUE);
		pn.add(hover);
		
		JOFrame.getInstance().show(pn);
	}

	public boolean isSelected() {
		return selected;
	}
}
