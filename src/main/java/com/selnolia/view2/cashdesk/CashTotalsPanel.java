/*
 * A summary row that shows a description next to a system value, an entered value and the
 * difference between them, with an optional details button. setValue stores both ints, writes them
 * to their labels through DoubleUtil and then recomputes the difference, which getDif exposes. The
 * labels are built lazily by their getters when initUI lays out the panel: name and details button
 * in the centre, and the difference, system value, sign and entered value in a right-aligned strip
 * at the east. The details button is shown only when a DetailsListener is given, and pressing it
 * calls that listener.
 */
package com.selnolia.view2.cashdesk;

import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.components.JOButtonHover;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CashTotalsPanel extends JPanel {

	private JLabel lbName;
	private JLabel lbValueSystem;
	private JLabel lbValue;
	private JPanel panel;
	private JLabel lbDif;
	private int dif;
	private JLabel lbSignal;
	private int valueSystem;
	private int value;
	private JOButtonHover btnDetail;
	private JPanel pnCenter;

	private DetailsListener listener;

	public CashTotalsPanel() {
		this(null);
	}

	public CashTotalsPanel(DetailsListener listener) {
		this.listener = listener;
		// initUI creates every label through the lazy getters, and setValue and updateDif read
		// those fields directly, so this call must come before any value is set.
		initUI();
		// getBtnDetail hides the button, and it is shown again only when a listener exists, since
		// its press handler calls the listener unconditionally.
		getBtnDetail().setVisible(listener != null);
	}

	/**
	 * Worked example: setValue("Cash", 1500, 1200) shows 1500 and 1200 and leaves dif at 1200 -
	 * 1500 = -300.
	 */
	public void setValue(String description, int valueSystem, int value) {
		this.valueSystem = valueSystem;
		this.value = value;
		
		lbName.setText(description);
		lbValueSystem.setText(DoubleUtil.toString(valueSystem));
		lbValue.setText(DoubleUtil.toString(value));

		updateDif();
	}
	/**
	 * Passing true leaves only the name and the entered value visible. The difference is still
	 * computed and returned by getDif.
	 */
	public void setVisibleUniqueValue(boolean b) {
		getLbValueSystem().setVisible(!b);
		getLbDif().setVisible(!b);
		getLbSignal().setVisible(!b);
	}
	private void updateDif() {
		// Both values are already in the same int units, so they are subtracted as they
		// stand.
		dif = value - valueSystem;
		lbDif.setText(DoubleUtil.toString(dif));
	}

	/**
	 * Holds the difference from the last setValue call, and 0 before the first one.
	 */
	public int getDif() {
		return dif;
	}

	public interface DetailsListener {
		void showDetails();
	}

	/**
	 * Both icon paths are the same, so hovering changes only the background and not the image.
	 */
	private JOButtonHover getBtnDetail() {
		if (btnDetail == null) {
			btnDetail = new JOButtonHover("");
			btnDetail.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnDetail.setHorizontalTextPosition(SwingConstants.CENTER);
			btnDetail.setPreferredSize(new Dimension(40, 40));
			btnDetail.setVisible(false);
			btnDetail.setIcons("/images/search-30.png", "/images/search-30.png");

			btnDetail.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// The listener fires on mouse press, not on a full click, in line with how
					// JOButtonHover reacts.
					listener.showDetails();
				}
			});


		}
		return btnDetail;
	}
	
	private void initUI() {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));
		add(getPanel(), BorderLayout.EAST);
		add(getPnCenter(), BorderLayout.CENTER);
	}

	public JLabel getLbName() {
		if (lbName == null) {
			lbName = new JLabel("New label");
			lbName.setHorizontalAlignment(SwingConstants.LEFT);
		}
		return lbName;
	}

	private JLabel getLbValueSystem() {
		if (lbValueSystem == null) {
			lbValueSystem = new JLabel("R$ 100,00"); //$NON-NLS-1$
			lbValueSystem.setHorizontalAlignment(SwingConstants.RIGHT);
			lbValueSystem.setPreferredSize(new Dimension(80, 20));
		}
		return lbValueSystem;
	}

	public JLabel getLbValue() {
		if (lbValue == null) {
			lbValue = new JLabel();//$NON-NLS-1$
			lbValue.setFont(getFont().deriveFont(16));
			lbValue.setPreferredSize(new Dimension(80, 30));
			lbValue.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return lbValue;
	}

	/**
	 * The order of the add calls fixes the left-to-right order: difference, system value, sign,
	 * then entered value. Right alignment then pushes the group against the east edge.
	 */
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setOpaque(false);
			FlowLayout flowLayout = (FlowLayout) panel.getLayout();
			flowLayout.setVgap(1);
			flowLayout.setAlignment(FlowLayout.RIGHT);
			panel.add(getLbDif());
			panel.add(getLbValueSystem());
			panel.add(getLbSignal());
			panel.add(getLbValue());
		}
		return panel;
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel(new BorderLayout());
			pnCenter.setBackground(Color.WHITE);
			// The name takes the remaining width and the details button sits at its right.
			pnCenter.add(getLbName(), BorderLayout.CENTER);
			pnCenter.add(getBtnDetail(), BorderLayout.EAST);
			
		}
		return pnCenter;
	}

	private JLabel getLbDif() {
		if (lbDif == null) {
			lbDif = new JLabel("R$ 100,00"); //$NON-NLS-1$
			lbDif.setHorizontalAlignment(SwingConstants.RIGHT);
			lbDif.setPreferredSize(new Dimension(80, 20));
		}
		return lbDif;
	}

	private JLabel getLbSignal() {
		if (lbSignal == null) {
			lbSignal = new JLabel("(+)");//$NON-NLS-1$
			lbSignal.setHorizontalAlignment(SwingConstants.RIGHT);
			lbSignal.setPreferredSize(new Dimension(40, 20));
		}
		return lbSignal;
	}

}
