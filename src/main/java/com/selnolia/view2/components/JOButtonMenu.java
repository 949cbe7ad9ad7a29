/*
 * A hover button that opens a popup menu just below itself when the mouse is pressed on it. The
 * menu is built either from parallel label, command and icon arrays, where an empty label becomes
 * a separator, or from ready-made menu items. Each build replaces the menu and registers the
 * shared popup listener. setEnableMenus and getMenuItem walk the menu's components by index and
 * act only on the JMenuItem entries, so they need a menu to have been built first.
 */
package com.selnolia.view2.components;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class JOButtonMenu extends JOButtonHover {
	private boolean selected;
	private JPopupMenu menu;
	private JMenuItem[] menuItens;

	public boolean isSelected() {
		return selected;
	}
	
	public JOButtonMenu(String text) {
		super(text);
	};
	
	public void setEnableMenus(boolean[] opcaoes) {
		// Silently ignored unless there is exactly one flag per menu component, separators
		// included; flags at separator positions are not applied.
		if(opcaoes.length != menu.getComponentCount()) return;
		
		for (int i = 0; i < menu.getComponentCount(); i++) {
			if (menu.getComponent(i) instanceof JMenuItem) {
				JMenuItem c = (JMenuItem) menu.getComponent(i);
				c.setEnabled(opcaoes[i]);
			}
		}
	}
	
	/**
	 * Returns the first item whose action command matches, ignoring case, or null if none matches.
	 */
	public JMenuItem getMenuItem(String command) {
		for (int i = 0; i < menu.getComponentCount(); i++) {
			if (menu.getComponent(i) instanceof JMenuItem) {
				JMenuItem c = (JMenuItem) menu.getComponent(i);
				if (c.getActionCommand().equalsIgnoreCase(command)) {
					return c;
				}
			}
		}
		return null;
	}
	
	/**
	 * The arrays are read by the same index, so commands, and icones when it is not null, must be
	 * at least as long as labels. For example, {"Open", "", "Close"} yields an item, a separator
	 * and an item, and setEnableMenus would then need three flags.
	 */
	public void setMenuOptions(String[] labels, String[] commands, String[] icones, ActionListener actList) {
		menu = new JPopupMenu();
		// A heavyweight popup can be drawn over heavyweight components, which a lightweight popup
		// would be hidden behind.
		menu.setLightWeightPopupEnabled(false);
		for (int i = 0; i < labels.length; i++) {
			Icon icon = null;
			if (icones != null && icones[i] != null) {
				icon = new ImageIcon(getClass().getResource(icones[i]));
			}
			if(!labels[i].equals("")){
				JMenuItem item = new JMenuItem(labels[i], icon);
				item.addActionListener(actList);
				item.setActionCommand(commands[i]);
				item.setPreferredSize(new Dimension(200, 35));
				menu.add(item);
			}else{
				JSeparator item = new JSeparator();
				item.setPreferredSize(new Dimension(200, 15));
				menu.add(item);
			}
			
		}
		
		this.addMouseListener(mPopup);
	}
	
	private MouseListener mPopup = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent evt) {
			if (menu != null) {
				// Placed at x 0 and y equal to the button's height, so the menu opens directly
				// below the button's left edge.
				menu.show(evt.getComponent(), 0, evt.getComponent().getHeight());
			}
		}
	};
	
	public void setPopupMenu(JMenuItem[] menuItem){
		menu = new JPopupMenu();
		// The caller's array is kept for getMenuItens. setMenuOptions does not change this field.
		menuItens = menuItem;
		menu.setLightWeightPopupEnabled(false);
		for (int i = 0; i < menuItem.length; i++) {
			menu.add(menuItem[i]);
		}
		
		this.addMouseListener(mPopup);
	}
	
	public JPopupMenu getPopupMenu(){
		return menu;
	}
	
	public JMenuItem[] getMenuItens(){
		return this.menuItens;
	}

}
