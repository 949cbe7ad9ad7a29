/*
 * One row of a cash entry list. It shows a description, a signed and formatted amount, and an info
 * icon whose tooltip holds the entry's note. setValue stores the row's data and update copies it
 * into the labels. The icon is shown only when a note exists, and pressing it pops the tooltip at
 * once instead of waiting for a hover. By default each row draws a light gray line under itself.
 */
package com.selnolia.view2.cashdesk;

import com.selnolia.core.cashdesk.EntryType;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.math.DoubleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

public class CashEntryPanel extends JPanel {
	private JLabel lbName;
	private JLabel lbValue;
	private JPanel panel;
	private String description;
	/**
	 * Amount in the int form that DoubleUtil.toString formats for display.
	 */
	private int value;
	private EntryType type;
	private JLabel lbSignal;	
	private JLabel lbLupa;
	private String obs;
	/**
	 * Create the panel.
	 */
	public CashEntryPanel() {
		initUI();
	}
	
	/**
	 * Calls the no-argument constructor first so the labels exist before setValue fills them.
	 */
	public CashEntryPanel(String description,int value,EntryType type,String obs) {
		this();
		setValue(description, value, type,obs);
	}
	
	public void setValue(String description,int value,EntryType type,String obs) {
		this.description = description;
		this.value = value;
		this.type = type;
		this.obs = obs;
		update();
	}
	
	private void update() {
		// The sign is cleared first, so a row refilled with a null type shows no sign instead of
		// the previous one.
		lbSignal.setText("");
		lbName.setText(description);
		lbValue.setText(DoubleUtil.toString(value));
		// Any non-null type other than DEBIT shows (+): CREDIT gives (+) and DEBIT gives (-).
		if (type != null) {
			String signal = "(+)";
			if (type.equals(EntryType.DEBIT)) {
				signal ="(-)";
			}
			lbSignal.setText(signal);
		}
		// With a null note the icon is hidden, and its earlier tooltip text is left as it was.
		getLbLupa().setVisible(obs !=null);
		if (obs != null) {
			getLbLupa().setToolTipText(obs);
		}
	}
	
	/**
	 * Recolors the three text labels instead of the panel; the icon label is left as is. It uses
	 * the lazy getters so it still works if called before initUI has added the labels.
	 */
	@Override
	public void setForeground(Color fg) {
		getLbName().setForeground(fg);
		getLbSignal().setForeground(fg);
		getLbValue().setForeground(fg);
	}
	
	private void initUI() {
		// Sets a preferred row height of 30.
		setPreferredSize(new Dimension(1 ,30));
		setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));
		add(getPanel(), BorderLayout.EAST);
		add(getLbName(), BorderLayout.CENTER);
		add(getLbLupa(), BorderLayout.WEST);
		setShowLine(true);
	}
	
	public void setShowLine(boolean b) {
		if (b) {
			// A 1-pixel bottom-only matte border draws the separator under the row; passing false
			// removes the border entirely.
			setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
		}else {
			setBorder(null);
		}
	}

	private JLabel getLbName() {
		if (lbName == null) {
			lbName = new JLabel("New label");
		}
		return lbName;
	}
	private JLabel getLbValue() {
		if (lbValue == null) {
			lbValue = new JLabel("R$ 100,00");
			lbValue.setHorizontalAlignment(SwingConstants.RIGHT);
			lbValue.setPreferredSize(new Dimension(80, 20));

		}
		return lbValue;
	}
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setOpaque(false);
			FlowLayout flowLayout = (FlowLayout) panel.getLayout();
			flowLayout.setVgap(1);
			flowLayout.setAlignment(FlowLayout.RIGHT);
			panel.add(getLbSignal());
			panel.add(getLbValue());
		}
		return panel;
	}
	private JLabel getLbLupa() {
		if (lbLupa == null) {
			lbLupa = new JLabel();
			lbLupa.setHorizontalAlignment(SwingConstants.RIGHT);
			lbLupa.setIcon(OpImage.getInstance().getImageResource("/images/info-30.png"));
			lbLupa.setPreferredSize(new Dimension(20, 20));
			lbLupa.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Pressing the icon shows its note right away, without waiting for the normal
					// hover delay.
					showTooltip(lbLupa);
				}
			});
		}
		return lbLupa;
	}
	
	// shows the tooltip at once by feeding the manager a synthetic mouse-move event
	private void showTooltip(Component component) {
		ToolTipManager ttm = ToolTipManager.sharedInstance();
		// The shared manager serves every component, so the zero initial delay stays in effect for
		// all tooltips after the first press.
		ttm.setInitialDelay(0);
		// The event is placed at (0,0) on the icon with no modifiers, which is enough for the
		// manager to treat the pointer as resting over it.
		MouseEvent phantom = new MouseEvent(component, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 0, 0, 0, false);
		ToolTipManager.sharedInstance().mouseMoved(phantom);
	}
	private JLabel getLbSignal() {
		if (lbSignal == null) {
			lbSignal = new JLabel("+");
			lbSignal.setHorizontalAlignment(SwingConstants.RIGHT);
			lbSignal.setPreferredSize(new Dimension(40, 20));
		}
		return lbSignal;
	}
}
