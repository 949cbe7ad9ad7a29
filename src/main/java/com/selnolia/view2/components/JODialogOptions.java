/*
 * Shows a borderless pick-list dialog over a list of values, with the title, the close label and
 * an optional search field above a scrolling JList drawn by a given or default renderer. setValues
 * keeps the full list and loads it into a fresh model, and each search keystroke rebuilds the
 * model from that full list. A press on the list, or Enter with a single match, calls confirm(),
 * which sets the confirm flag and hides the dialog; the close label hides it with the flag left
 * false. Callers read isConfirm() and getValue() after showList().
 */
package com.selnolia.view2.components;

import com.selnolia.core.utils.OpImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class JODialogOptions<T> extends JODialog implements JOTextFieldSearch.JOTextFiedSearchListener{

	private JPanel pnCenter;
	private JList<T> list;
	private JPanel pnNorth;
	private JOButtonHover lbClose;
	private JLabel lbTitle;
	/**
	 * True only after a selection closed the dialog; mList resets it on every press, so closing
	 * through the label leaves it false.
	 */
	private boolean confirm;
	/**
	 * One listener serves both the list and the close label, and the event source tells them
	 * apart.
	 */
	private MouseListener mList = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			confirm = false;
			if (e.getSource().equals(list)) {
				confirm();
			} else {
				setVisible(false);
			}
		}
	};
	private JOTextFieldSearch txSearch;
	/**
	 * Unfiltered values; filtering always starts from this list, so deleting search characters
	 * brings rows back.
	 */
	private List<T> values;
	private JScrollPane scCenter;

	/**
	 * setValues runs before setRenderer, and both reach the list through getList(), which builds
	 * it on first use.
	 */
	public JODialogOptions(String title, List<T> values, ListCellRenderer renderer) {
		super();
		setUndecorated(true);
		setValues(values);
		setRenderer(renderer);
		getLbTitle().setText(title);
	}

	public JODialogOptions(String title, List<T> values) {
		this(title, values, null);
	}

	public JODialogOptions(Window parent, String title, List<T> values) {
		super(parent);
		setUndecorated(true);
		setValues(values);
		setRenderer(null);
		getLbTitle().setText(title);
	}

	public void setValues(List<T> values) {
		this.values = values;
		update(values);

	}

	/**
	 * A new model replaces the old one on each call, and JList clears the selection when its model
	 * is set.
	 */
	private void update(List<T> values) {
		DefaultListModel<T> m = new DefaultListModel<>();
		for (T t : values) {
			m.addElement(t);
		}
		getList().setModel(m);
	}

	/**
	 * A null renderer falls back to the inner Renderer, which is what the two constructors without
	 * a renderer argument get.
	 */
	public void setRenderer(ListCellRenderer renderer) {
		if (renderer == null) {
			getList().setCellRenderer(new Renderer());
		} else {
			getList().setCellRenderer(renderer);
		}

	}

	/**
	 * The search field is always built and laid out; this only shows or hides it.
	 */
	public void setFilterable(boolean b) {
		getTxSearch().setVisible(b);
	}

	private void confirm() {
		confirm = true;
		setVisible(false);
	}

	@Override
	public void textFieldSearch(String text) {
		// Matching is a case-insensitive prefix test on toString(). With "an", "Canada" is dropped
		// because "AN" is found at index 1, not 0, while "Angola" would stay; empty text matches
		// every value.
		text = text.toUpperCase();
		ArrayList<T> filtered = new ArrayList<>();
		for (T t : values) {
			if (t.toString().toUpperCase().indexOf(text) == 0) {
				filtered.add(t);
			}
		}
		update(filtered);
	}

	public void setRowHeight(int height) {
		getList().setFixedCellHeight(height);
	}

	public void setListHeight(int height) {
		getList().setFixedCellHeight(height);
	}

	/**
	 * Null when no row is selected.
	 */
	public T getValue() {
		return getList().getSelectedValue();
	}

	public void showList() {
		super.show(getPnCenter());
	}

	public void setPreferredSizeWindow(Dimension d) {
		getPnCenter().setPreferredSize(d);
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JOPanelShadow(4);
			pnCenter.setLayout(new BorderLayout());
			pnCenter.add(getPnNorth(), BorderLayout.NORTH);
			pnCenter.add(getScCenter(), BorderLayout.CENTER);
			// Default size is 350 by 450 until setPreferredSizeWindow replaces it.
			pnCenter.setPreferredSize(new Dimension(350, 450));
		}
		return pnCenter;
	}

	private JOTextFieldSearch getTxSearch() {
		if (txSearch == null) {
			txSearch = new JOTextFieldSearch(this);
			txSearch.setPreferredSize(new Dimension(20, 35));
			txSearch.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			txSearch.setFont(txSearch.getFont().deriveFont(18f));
			txSearch.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// Enter confirms only when the filter has left exactly one row, and it selects
					// that row first so that getValue() returns it.
					if (e.getKeyCode() == KeyEvent.VK_ENTER && list.getModel().getSize() == 1) {
						list.setSelectedIndex(0);
						confirm();
					}
				}
			});
		}

		return txSearch;
	}

	private JPanel getPnNorth() {
		if (pnNorth == null) {
			pnNorth = new JPanel();
			pnNorth.setLayout(new BorderLayout());
			pnNorth.add(getLbClose(), BorderLayout.EAST);
			pnNorth.add(getLbTitle(), BorderLayout.CENTER);
			pnNorth.add(getTxSearch(), BorderLayout.SOUTH);
		}
		return pnNorth;
	}

	private JOButtonHover getLbClose() {
		if (lbClose == null) {
			// Icon-only label; its press goes through mList and so closes without confirming.
			lbClose = new JOButtonHover("");
			lbClose.setPreferredSize(new Dimension(40, 40));
			lbClose.setIcon(OpImage.getInstance().getImageResource("/images/remove-30.png"));
			lbClose.addMouseListener(mList);
		}
		return lbClose;
	}

	private JLabel getLbTitle() {
		if (lbTitle == null) {
			lbTitle = new JLabel();
			lbTitle.setFont(lbTitle.getFont().deriveFont(Font.PLAIN, 18f));
		}
		return lbTitle;
	}

	private JScrollPane getScCenter() {
		if (scCenter == null) {
			scCenter = new JScrollPane();
			scCenter.getViewport().add(getList());
			scCenter.setBorder(null);
			// Horizontal scrolling is off; with fixed 300-pixel cells, long text wraps through the
			// renderer's HTML instead.
			scCenter.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}
		return scCenter;
	}

	private JList<T> getList() {
		if (list == null) {
			list = new JList<>();
			// Each row is 60 pixels high and 300 wide unless setRowHeight changes the height.
			list.setFixedCellHeight(60);
			list.setFixedCellWidth(300);
			list.setFont(list.getFont().deriveFont(Font.PLAIN, 12f));
			list.addMouseListener(mList);
		}
		return list;
	}

	// GETS AND SETS
	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	/**
	 * One label is reused to paint every row, so each call must set alignment and text afresh.
	 */
	public class Renderer extends JLabel implements ListCellRenderer<T> {

		private Color background = new Color(242, 242, 242);
		private Color defaultBackground;

		public Renderer() {
			defaultBackground = (Color) UIManager.get("List.background"); 
			setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// Texts over 90 characters are top-aligned so that their wrapped lines start at the
			// row's top edge; shorter ones stay centred.
			if ((value.toString().length()) > 90) {
				setVerticalAlignment(SwingConstants.TOP);
				setVerticalTextPosition(SwingConstants.TOP);
			} else {
				setVerticalAlignment(SwingConstants.CENTER);
				setVerticalTextPosition(SwingConstants.CENTER);
			}
			// HTML text lets the label wrap long values inside the fixed cell width.
			setText("<html> " + value + "</html>");
			if (!isSelected) {
				// Even rows (0, 2, 4…) get grey 242,242,242 and odd rows get the look-and-feel
				// list background, which stripes the list.
				setBackground(index%2==0 ? background : defaultBackground);
			}
			return this;

		}

	}

	// Main

	public static void main(String[] args) {
		// Demo with four values, one of them long enough to take the top-aligned, wrapped
		// rendering.
		List<String> lis = new ArrayList<String>();
		lis.add("USA");
		lis.add("India dk jaskjD Asjhdk lajDHSKLJQW FLJQWEHFKLQ JWHFJGSDFHJG ASJDFHGJF QJKHWDGF jsdh ds asdasd AA");
		lis.add("Vietnam");
		lis.add("Canada");
		JODialogOptions<String> list = new JODialogOptions<>("Selecione um opção",lis);
		list.setFilterable(true);
		list.showList();
		list.isConfirm();


	}

	@Override
	public void textFieldSearchEnterKeyPressed(String text) {
	}

}
