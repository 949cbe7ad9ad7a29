/*
 * Shows one row of a cash count for a single payment entry: its description, the system total, the
 * difference and an editable counted amount. The constructor stores the flags and builds the
 * layout, then assigns the entry before update(true). That order is required because update() and
 * updateDif() read cashDeskEntry. updateDif() keeps dif equal to the counted amount minus the
 * system value, both as ints. getValue() writes the counted amount back into the same entry object
 * and returns it. With hidden totals, the system value, difference and details button are hidden
 * and the field starts empty.
 */
package com.selnolia.view2.cashdesk;

import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JOTextFieldNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class CashEntryPaymentPanel extends JPanel {
	private JLabel lbName;
	private JLabel lbValueSystem;
	private JOTextFieldNumber textField;
	private JPanel panel;
	private JLabel lbDif;
	private JButton btCalc;
	private CashDeskEntry cashDeskEntry;
	private int dif;
	private JLabel lbSignal;
	private Boolean cashdeskHiddenTotals;
	private CashTotalsPanel.DetailsListener detailsListener;
	private JOButtonHover btnDetail;
	/**
	 * Create the panel.
	 */
	public CashEntryPaymentPanel(CashDeskEntry cashDeskEntry,Boolean cashdeskHiddenTotals,CashTotalsPanel.DetailsListener listener) {
		this.cashdeskHiddenTotals = cashdeskHiddenTotals;
		this.detailsListener = listener;
		initUI();
		this.cashDeskEntry = cashDeskEntry;
		getLbValueSystem().setVisible(!cashdeskHiddenTotals);
		getLbDif().setVisible(!cashdeskHiddenTotals);
		getBtnDetail().setVisible(!cashdeskHiddenTotals);
		update(true);
		// For the voucher_ifood key the field is disabled and filled from the system value, so
		// that amount is taken from the system total instead of being typed.
		setEditableValue(!cashDeskEntry.getPaymentKey().equalsIgnoreCase("voucher_ifood"));
		if (cashDeskEntry.getPaymentKey().equalsIgnoreCase("voucher_ifood")) {
			textField.setText(DoubleUtil.toDouble(cashDeskEntry.getValueSystem())+"");
			updateDif();
		}
	}
	
	
	public void setEditableValue(boolean b) {
		// setEnabled, rather than setEditable, also greys out the field.
		getTextField().setEnabled(b);
		
	}


	/**
	 * Passing false refreshes the labels and difference but keeps what the user typed. With hidden
	 * totals, true clears the field instead of showing the stored value.
	 */
	public void update(boolean updateTextField) {
		lbName.setText(cashDeskEntry.getDescription());
		lbValueSystem.setText(DoubleUtil.toString(cashDeskEntry.getValueSystem()));
		if (updateTextField) {
			if (!cashdeskHiddenTotals) {textField.setText(DoubleUtil.toString(cashDeskEntry.getValue()));
			}
			else {textField.setText("");}
		}
		updateDif();
	}
	
	@Override
	public synchronized void addKeyListener(KeyListener l) {
		getTextField().addKeyListener(l);
	}
	
	public void updateDif() {
		// Example: a field value converting to 9500 against a system value of 10000 gives dif =
		// -500.
		dif = DoubleUtil.toInt(textField.getValue()) - cashDeskEntry.getValueSystem();
		// The colour is reset to the look-and-feel default first, so the label does not stay red
		// once the difference is no longer negative.
		lbDif.setForeground(UIManager.getColor("Label.foreground"));
		if (dif <0 ) {
			lbDif.setForeground(Color.RED.darker());
		}
		lbDif.setText(DoubleUtil.toString(dif));
	}
	
	public int getDif() {
		return dif;
	}
	
	public CashDeskEntry getValue() {
		System.out.println("CashEntryPaymentPanel.getValue()"+"cashDeskEntry: "+cashDeskEntry.getPaymentKey()+textField.getValue());
		// The same entry object is changed in place and returned.
		cashDeskEntry.setValue(DoubleUtil.toInt(textField.getValue()));
		return cashDeskEntry;
	}
	
	private void initUI() {
		// The preferred width of 1 is ignored by the enclosing layouts' stretching; the height of
		// 40 sets the row height.
		setPreferredSize(new Dimension(1 ,40));
		// A one-pixel light grey bottom border separates stacked rows.
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
		setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));
		add(getPanel(), BorderLayout.EAST);
		add(getLbName());
	}

	private JLabel getLbName() {
		if (lbName == null) {
			lbName = new JLabel("New label");
		}
		return lbName;
	}
	private JLabel getLbValueSystem() {
		if (lbValueSystem == null) {
			lbValueSystem = new JLabel("R$ 100,00");
			lbValueSystem.setHorizontalAlignment(SwingConstants.RIGHT);
			lbValueSystem.setPreferredSize(new Dimension(80, 20));

		}
		return lbValueSystem;
	}
	private JOTextFieldNumber getTextField() {
		if (textField == null) {
			textField = new JOTextFieldNumber();
			textField.setPreferredSize(new Dimension(80, 35));
		}
		return textField;
	}
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setOpaque(false);
			// The cast works because a new JPanel defaults to FlowLayout. The right-aligned order
			// is: detail button, difference, system value, sign, field.
			FlowLayout flowLayout = (FlowLayout) panel.getLayout();
			flowLayout.setVgap(1);
			flowLayout.setAlignment(FlowLayout.RIGHT);
			panel.add(getBtnDetail());
			panel.add(getLbDif());
			panel.add(getLbValueSystem());
			panel.add(getLbSignal());
			panel.add(getTextField());
		}
		return panel;
	}
	private JOButtonHover getBtnDetail() {
		if (btnDetail == null) {
			btnDetail = new JOButtonHover("");
			btnDetail.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnDetail.setHorizontalTextPosition(SwingConstants.CENTER);
			btnDetail.setPreferredSize(new Dimension(40, 40));
			// The button starts hidden; the constructor then shows it only when totals are not
			// hidden.
			btnDetail.setVisible(false);
			btnDetail.setIcons("/images/search-30.png", "/images/search-30.png");
			btnDetail.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// With no listener supplied, pressing the button does nothing.
					if (detailsListener != null) {
						detailsListener.showDetails();
					}
				}
			});
		}
		return btnDetail;
	}
	private JLabel getLbDif() {
		if (lbDif == null) {
			lbDif = new JLabel("R$ 100,00");
			lbDif.setHorizontalAlignment(SwingConstants.RIGHT);
			lbDif.setPreferredSize(new Dimension(80, 20));
		}
		return lbDif;
	}
	private JButton getBtCalc() {
		if (btCalc == null) {
			btCalc = new JButton("C");
			btCalc.setPreferredSize(new Dimension(40, 40));
		}
		return btCalc;
	}
	private JLabel getLbSignal() {
		if (lbSignal == null) {
			lbSignal = new JLabel("(+)");
			lbSignal.setHorizontalAlignment(SwingConstants.RIGHT);
			lbSignal.setPreferredSize(new Dimension(40, 20));
		}
		return lbSignal;
	}
}
