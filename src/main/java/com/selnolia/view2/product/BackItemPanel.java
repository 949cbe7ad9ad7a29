/*
 * Builds a fixed 120x120 white tile showing a centred back icon. The caller's mouse listener is
 * attached to the tile itself, so in CatalogGroupPanel a press anywhere on it is read as going
 * back.
 */
package com.selnolia.view2.product;

import com.selnolia.core.utils.OpImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BackItemPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel lblName;

	private Image image = OpImage.getInstance().getImageResource("/images/back-100.png").getImage();

	/**
	 * The label gets no listener of its own, so presses over it still reach this panel's listener.
	 */
	public BackItemPanel(MouseListener mouseListener) {
		addMouseListener(mouseListener);
		initUI();
	}
	
	private void initUI(){
		setPreferredSize(new Dimension(120, 120));
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		setLayout(new BorderLayout(0, 0));
		add(getLblName(), BorderLayout.CENTER);

	}

	/**
	 * Built once and reused. Its 40-pixel preferred height has no effect in CENTER, where
	 * BorderLayout stretches it to fill the tile.
	 */
	private JLabel getLblName() {
		if (lblName == null) {
			lblName = new JLabel("");
			lblName.setHorizontalAlignment(SwingConstants.CENTER);
			lblName.setIcon(OpImage.getInstance().getImageResource("/images/back-100.png"));
			lblName.setOpaque(true);
			lblName.setBackground(new Color(255, 255, 255, 230));
			lblName.setPreferredSize(new Dimension(10, 40));
		}
		return lblName;
	}

}
