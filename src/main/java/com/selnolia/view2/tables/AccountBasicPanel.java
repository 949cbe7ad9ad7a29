/*
 * Base for panels that have a header strip along the top: a title on the left, an area in the
 * centre whose content can be swapped, and a close button on the right. Subclasses must implement
 * close(), which runs when the close button is pressed. The constructor builds the components once
 * through lazy getters, starting from initUI(). After that, changeContextAction swaps what the
 * centre area shows.
 */
package com.selnolia.view2.tables;

import com.selnolia.view2.components.JOButtonHover;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class AccountBasicPanel extends JPanel {
	/**
	 * Shared with subclasses. Here it sets the close button's width, paired with a fixed height of
	 * 52.
	 */
	protected static final int WIDTH_ACTION_BUTTON = 70;
	private JPanel pnActions;
	private JOButtonHover btnClose;
	private JPanel pnContextActions;
	private JLabel lbTitle;

	public AccountBasicPanel(String title) {
		initUI();
		// The title goes in only after initUI, because the label is created inside initUI's getter
		// chain. The leading space keeps the text off the left edge.
		getLbTitle().setText(" " + title);
	}

	public abstract void close();

	/**
	 * Holds one panel at a time: the previous content is removed before the new panel is added.
	 * pnContextActions already exists at this point because the constructor created it through
	 * getPnActions.
	 */
	public void changeContextAction(JPanel pn) {
		pnContextActions.removeAll();
		pnContextActions.add(pn, BorderLayout.CENTER);
		pnContextActions.updateUI();
	}

	private void initUI() {
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
		setLayout(new BorderLayout(0, 0));
		setBackground(Color.WHITE);
		add(getPnActions(), BorderLayout.NORTH);
	}

	private JPanel getPnActions() {
		if (pnActions == null) {
			pnActions = new JPanel();
			pnActions.setBackground(Color.WHITE);
			pnActions.setLayout(new BorderLayout(0, 0));
			pnActions.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			pnActions.add(getLbTitle(), BorderLayout.WEST);
			pnActions.add(getPnContextActions(), BorderLayout.CENTER);
			pnActions.add(getBtnClose(), BorderLayout.EAST);
		}
		return pnActions;
	}

	private JPanel getPnContextActions() {
		if (pnContextActions == null) {
			pnContextActions = new JPanel(new BorderLayout());
			pnContextActions.setOpaque(false);
		}
		return pnContextActions;
	}

	private JLabel getLbTitle() {
		if (lbTitle == null) {
			lbTitle = new JLabel(" ");
			lbTitle.setFont(lbTitle.getFont().deriveFont(18f));
			lbTitle.setForeground(Color.DARK_GRAY);
		}
		return lbTitle;
	}

	private JOButtonHover getBtnClose() {
		if (btnClose == null) {
			btnClose = new JOButtonHover("Fechar");
			btnClose.setIcons("/images/Close.png", "/images/CloseHover.png");
			btnClose.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnClose.setHorizontalTextPosition(SwingConstants.CENTER);
			btnClose.setPreferredSize(new Dimension(WIDTH_ACTION_BUTTON, 52));
			// Close is tied to mousePressed, not to an action listener. It fires on the press,
			// before release, and keyboard activation of the button does not trigger it.
			btnClose.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					close();
				}
			});
		}
		return btnClose;
	}
}
