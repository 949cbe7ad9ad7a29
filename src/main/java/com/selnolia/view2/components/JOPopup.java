/*
 * Shows any component in an undecorated JDialog, placed at a screen point or next to another
 * component, and hides it when the dialog loses focus. getInstance creates one shared instance on
 * first use, though the constructor stays public. show replaces the dialog content, packs and
 * displays it, then asks for focus on a later event so that a later focus loss can run the
 * listener. A content component that implements PopUpListener can keep the popup open on focus
 * loss; hide empties and closes the dialog directly.
 */
package com.selnolia.view2.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class JOPopup {
	public static int SHOW_BOTTOM = 0;
	public static int SHOW_LEFT = 1;
	public static final int SHOW_RIGHT_TOP = 2; //WHEN MOVE POPUP LATERALLY
	private static JOPopup instance;
	
	private JDialog window = new JDialog();
	private boolean isVisible = false;
	
	public static JOPopup getInstance() {
		if(instance==null) {
			instance = new JOPopup();
		}
		return instance;
	}
	
	public JOPopup() {
		window.setUndecorated(true);
		/**
		 * On Lost focus Close POPUP
		 */
		window.addWindowFocusListener(new WindowFocusListener() {
			
			// Starts from closed and stays open only when the first content component implements
			// PopUpListener and returns false from isCanClose. The result is applied to the dialog
			// that lost focus and kept in isVisible.
			@Override
			public void windowLostFocus(WindowEvent e) {
				/**
				 * PopUp can close?
				 */
				isVisible = false;
				if(window.getContentPane().getComponentCount()>0) {
					Component c = window.getContentPane().getComponent(0);
					if(c instanceof PopUpListener) {
						/**
						 * PopUp can close?
						 */
						if(((PopUpListener) c).isCanClose()) {
							isVisible = false;
						}else {
							isVisible = true;
						}
					}
				}
				
				e.getComponent().setVisible(isVisible);
			}
			
			@Override
			public void windowGainedFocus(WindowEvent e) {
			}
		});
	}
	
	public void show(Component c, final int x, final int y) {
		// Only one component is shown at a time: earlier content is removed before the new one is
		// added and packed to its preferred size.
		window.getContentPane().removeAll();
		window.getContentPane().add(c );
		window.setLocation(x,y);
		window.pack();
		window.setVisible(true);
		isVisible = true;
		// Focus is requested after the current event finishes, so the dialog owns focus and a
		// click elsewhere fires windowLostFocus.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				window.requestFocus();
				window.repaint();
			}
		});
		
		
	}
	
	/**
	 * Apresenta na esquerda
	 * @param c
	 * @param parent
	 */
	public void show(Component c, Component parent) {
		show(c, parent, SHOW_LEFT);
	}
	
	/**
	 * Placement starts from the parent's screen position. For example, take a parent at (500,300)
	 * sized 80x25 and a popup with preferred width 200: SHOW_BOTTOM, or any other value, gives
	 * (500,325); SHOW_LEFT gives (300,300); SHOW_RIGHT_TOP gives (580,300).
	 */
	public void show(Component c, Component parent, int showOrientation) {
		int x = parent.getLocationOnScreen().x;
		int y = parent.getLocationOnScreen().y+parent.getHeight();
		/**
		 * Se for apresentação pela esquerda
		 */
		if(showOrientation==SHOW_LEFT) {
			x = x - c.getPreferredSize().width;
			y = parent.getLocationOnScreen().y ;
		}
		if(showOrientation == SHOW_RIGHT_TOP) {
			x = x + parent.getWidth();
			y = parent.getLocationOnScreen().y;
		}
		
		show(c, x,y);
	}
	
	
	public void hide() {
		if(window!=null) {
			if(window.getContentPane().getComponentCount()>0) {
				Component c = window.getContentPane().getComponent(0);
				if(c instanceof PopUpListener) {
					boolean can = ((PopUpListener) c).isCanClose();
				}
			}
			window.getContentPane().removeAll();
			window.setVisible( false);
			isVisible = false;
		}
	}
	
	/**
	 * Reports the last state set by show, hide or the focus listener, not a fresh query of the
	 * dialog.
	 */
	public boolean isVisible() {
		return isVisible;
	}
	
	/**
	 * Demo: a button opens a 200x400 panel to its left, and that panel's own button closes the
	 * popup through hide.
	 */
	public static void main(String[] args) {
		JOFrame f = new JOFrame();
		JPanel p = new JPanel();
		p.setPreferredSize(new Dimension(400,400));
		JButton b = new JButton("Te");
		p.add(b);
		b.addActionListener(e->{
			JPanel p1 = new JPanel();
			p1.setPreferredSize(new Dimension(200,400));
			JButton b1 = new JButton("Te");
			b1.addActionListener(a->getInstance().hide());
			p1.add(new JTextField());
			p1.add(b1);
			
			getInstance().show(p1, (Component)e.getSource(), SHOW_LEFT);
		});
		
		f.show(p);
	}
	
	public interface PopUpListener{
		/**
		 * Quando o painel dever ser fechado esse método irá inibir o fechamento ou permitir.
		 * @return
		 */
		public boolean isCanClose();
	}
	
	
}
