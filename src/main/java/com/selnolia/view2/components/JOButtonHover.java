/*
 * A label that behaves like a button. On hover it swaps in the hover icon and paints a light
 * orange fill, it darkens on press, and on release or exit it returns to the parent's background
 * and becomes transparent again. Its own enabled flag drives all of this: when the flag is false
 * every mouse handler returns early and the label is painted as an opaque grey block. Icons are
 * loaded from classpath resources, and the action command is only stored for callers to read.
 */
package com.selnolia.view2.components;

import com.selnolia.view2.basic.OpColor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JOButtonHover extends JLabel {
	private ImageIcon imageNormal;
	private ImageIcon imageHover;
	private String actionCommand;
	/**
	 * isEnabled returns this field, and super.setEnabled is never called, so this flag alone
	 * decides whether the hover effects run.
	 */
	private boolean enabled = true;

	public JOButtonHover(String text) {
		super(text);
		setHorizontalAlignment(SwingConstants.CENTER);
		initEvents();
	}
	
	/**
	 * The icon is reset to the normal image so that a label disabled while hovered does not keep
	 * the hover icon.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (imageNormal != null) {
			setIcon(imageNormal);
		}
		if(!enabled){
			setBackground(new Color(220,220,220));
			setOpaque(true);
		}else{
			// Without a parent the background is cleared so it is inherited once the label is added.
			setBackground(getParent() != null ? getParent().getBackground() : null);
			setOpaque(false);
		}
		updateUI();
	}
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	private void initEvents() {
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if(!enabled)return;
				setOpaque(true);
				// This darkens whatever background is current, which after mouseEntered is the
				// brightened orange, so a press shows a darker orange.
				setBackground(getBackground().darker());
				updateUI();
			}
			
			public void mouseReleased(MouseEvent e) {
				if(!enabled)return;
				// Releasing the mouse also clears the hover fill, even while the pointer is still
				// over the label.
				setBackground(getParent().getBackground());
				setOpaque(false);
				updateUI();
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				if(!enabled)return;
				if (imageHover != null) {
					setIcon(imageHover);
				}
				setOpaque(true);
				setBackground(OpColor.ORANGE.brighter());
				updateUI();
			}
			@Override
			public void mouseExited(MouseEvent e) {
				if(!enabled)return;
				if (imageNormal != null) {
					setIcon(imageNormal);
				}
				setOpaque(false);
				setBackground(getParent().getBackground());
				updateUI();
			}
		});
	}

	public void setActionCommand(String command) {
		this.actionCommand = command;
	}
	
	public String getActionCommand() {
		return actionCommand;
	}
	
	public void setIcon(String fileImagenNormal) {
		// getResource resolves a path starting with "/" from the classpath root.
		this.imageNormal = new ImageIcon(getClass().getResource(fileImagenNormal));
		setIcon(imageNormal);
		updateUI();
	}
	
	public void setIcons(String fileImagenNormal, String fileImageHover) {
		this.imageNormal = new ImageIcon(getClass().getResource(fileImagenNormal));
		setIcon(imageNormal);
		// Only the normal icon is shown right away. The hover icon waits for mouseEntered.
		this.imageHover = new ImageIcon(getClass().getResource(fileImageHover));
		updateUI();
	}
	
	
	/**
	 * A demo that shows an enabled button next to a disabled one, so the grey disabled look can be
	 * compared.
	 */
	public static void main(String[] args) {
		JPanel pn = new JPanel();
		pn.setPreferredSize(new Dimension(400, 400));
		JOButtonHover hover = new JOButtonHover("teste 1");
		hover.setIcons("/images/Cancel.png", "/images/CancelHover.png");
		pn.add(hover);

		hover = new JOButtonHover("teste 2");
		hover.setIcons("/images/Close.png", "/images/CloseHover.png");
		hover.setEnabled(false);
		pn.add(hover);

		
		JOFrame.getInstance().show(pn);
		
	}



}
