/*
 * Shows a trail of items as a left-aligned row of labels, one per item, each label keeping its
 * item in the "value" client property. addItem appends an item and makes it selected; a press on a
 * label reports that label's item to the catalog listener unless it equals the selected item.
 * setSelectedItem and backward trim labels from the end, and getSelectItem reads the last
 * remaining label.
 */
package com.selnolia.view2.components;

import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.product.CatalogPanel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JOBreadCrumb<T> extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private T selected;
	
	private MouseListener mList = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			// The comparison is against the item most recently added or pressed, so pressing the
			// last-added crumb right after addItem does nothing.
			T newItem = (T) ((JComponent)e.getSource()).getClientProperty("value");
			if(!newItem.equals(selected)) {
				selected = newItem;
				listener.catalogSelectBreadCrumb(selected);
			}
		};
		
		@Override
		public void mouseEntered(MouseEvent e) {
			setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
		
		@Override
		public void mouseExited(MouseEvent e) {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	};
	
	private CatalogPanel.CatalogPanelListener listener;
	
	public JOBreadCrumb(CatalogPanel.CatalogPanelListener listener) {
		this.listener = listener;
		setLayout(new FlowLayout(FlowLayout.LEFT));
	}
	
	/**
	 * Only labels after the first get the " > " prefix, e.g. adding A then B shows "A" and " > B".
	 */
	public void addItem(T item) {
		selected = item;
		String text = "";//$NON-NLS-1$
		if(getComponentCount() > 0) {
			text = " > "; //$NON-NLS-1$
		}
		JLabel lb = new JLabel( text + item);
		lb.setFont(lb.getFont().deriveFont(Font.PLAIN, 18.0f));
		lb.setForeground(OpColor.BLUE);
		lb.putClientProperty("value", item);
		lb.addMouseListener(mList);
		add(lb);
		updateUI();
	}

	
	/**
	 * Scans from the last label backwards, removing each one until a label whose item equals the
	 * argument; that label and all before it stay. If none matches, every label is removed.
	 */
	public void setSelectedItem(T item) {
		Component[] components = getComponents();
		for (int i = components.length - 1; i >= 0 ; i--) {
			T catalogItem = (T) ((JComponent)components[i]).getClientProperty("value");
			if(catalogItem.equals(item)) {
				break;
			}
			remove(components[i]);
		}
		updateUI();
	}
	
	public T getItem(int index) {
		if(index < getComponentCount()) {
			return (T) ((JLabel)getComponent(index)).getClientProperty("value");
		}else {
			return null;
		}
	}
	
	/**
	 * Returns the last label's item, which can differ from the field updated by presses.
	 */
	public T getSelectItem() {
		int index = getComponentCount() - 1;
		if(index > -1) {
			return (T) ((JLabel)getComponent(index)).getClientProperty("value");
		}else {
			return null;
		}
	}

	public boolean isFirstSelectec() {
		if(getComponentCount() == 1) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public int getComponentCount() {
		return super.getComponentCount();
	}

	/**
	 * Keeps only the first item: it reads item 0, clears all labels and re-adds it, which also
	 * makes it the selected item.
	 */
	public T removeAllItems() {
		T first = getItem(0);
		removeAll();
		addItem(first);
		return first;
	}

	/**
	 * Does nothing when one or no labels remain, so the first crumb is never removed here.
	 */
	public void backward() {
		Component[] components = getComponents();
		if(components.length - 1 <=0) {
			return;
		}
		remove(components[components.length - 1]);
		updateUI();
	}

}
