/*
 * Hosts the analytics views behind a row of toggle buttons. The north bar holds the history and
 * last-orders buttons, plus loyalty when withLoyalty is set, and the center context panel shows
 * one view at a time. Each select method checks its own button, unchecks the other two, swaps its
 * view in and calls that view's update, so every selection reloads data. Views are created on
 * first use and kept, so switching back reuses the same instance.
 */
package com.selnolia.view2.customer.analitics;

import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.view2.components.JOCheckButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class CustomeAnaliticsPanel extends JPanel {

	private JPanel pnNorth;
	private JPanel pnContext;
	private JOCheckButton ckLastOrders;
	private JOCheckButton ckLoyalty;
	private JOCheckButton ckResume;

	private AnaliticsResumePanel pnResume;
	private AnaliticsLastOrdersPanel pnLastOrders;
	private LoyaltyResumePanel pnLoyalty;

	/**
	 * Read during construction to pick the first view and to decide whether the north bar gets the
	 * loyalty button; selectDefault reads it again on each call.
	 */
	boolean withLoyalty = false;

	public CustomeAnaliticsPanel() {
		initUI();
		
		// This only places the initial view without calling update, so no data loads until a
		// select method runs.
		if (withLoyalty) {
			changeContext(getPnLoyalty());
		} else {
			changeContext(getPnResume());

		}
		initEvents();
	}

	public void clear() {
		// Clears all three views, creating any not yet built, including the loyalty view when its
		// button is not shown.
		this.getPnLastOrders().clear();
		this.getPnResume().clear();
		this.getPnLoyalty().clear();
	}

	public void selectDefault() {
		if (withLoyalty) {
			selectLoyalty();
		} else {
			selectResume();
		}

	}

	public void selectLastOrders() {

		// The fields are used directly. The constructor has created all three buttons by now;
		// initEvents creates ckLoyalty when the bar leaves it out.
		this.ckLastOrders.setChecked(true);
		this.ckLoyalty.setChecked(false);
		this.ckResume.setChecked(false);

		changeContext(getPnLastOrders());
		getPnLastOrders().update();
	}

	public void selectResume() {
		this.ckResume.setChecked(true);
		this.ckLoyalty.setChecked(false);
		this.ckLastOrders.setChecked(false);
		changeContext(getPnResume());
		getPnResume().update();
	}

	public void selectLoyalty() {
		this.ckLoyalty.setChecked(true);
		this.ckResume.setChecked(false);
		this.ckLastOrders.setChecked(false);
		changeContext(getPnLoyalty());
		getPnLoyalty().update();
	}

	private void initEvents() {

		MouseAdapter mList = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {

				// One listener is shared by the three buttons, so the event source tells which
				// button was pressed. getCkDelivery returns the history button.
				JOCheckButton tbSelected = (JOCheckButton) e.getSource();

				if (tbSelected.equals(ckResume)) {
					selectResume();

				} else if (tbSelected.equals(ckLastOrders)) {
					selectLastOrders();

				} else if (tbSelected.equals(ckLoyalty)) {
					selectLoyalty();
				}

			}
		};

		getCkDelivery().addMouseListener(mList);
		ckLastOrders().addMouseListener(mList);
		// Calling getCkLoyalty here creates the loyalty button even when the bar does not show it,
		// so the other select methods can uncheck it.
		getCkLoyalty().addMouseListener(mList);

	}

	private void changeContext(JPanel newContext) {

		// An empty context panel takes the first view directly.
		if (getPnContext().getComponentCount() == 0) {
			getPnContext().add(newContext, BorderLayout.CENTER);
			getPnContext().updateUI();
			return;
		}

		// The shown view and the new one are compared by class name, ignoring case. The same class
		// means nothing changes; a different class replaces the view. Each view class has one
		// instance here, so this checks whether the view is already shown.
		if (!getPnContext().getComponent(0).getClass().getName().equalsIgnoreCase(newContext.getClass().getName())) {
			getPnContext().removeAll();
			getPnContext().add(newContext, BorderLayout.CENTER);
			getPnContext().updateUI();
			return;
		}

	}

	private void initUI() {
		setLayout(new BorderLayout(0, 0));
		setBackground(Color.WHITE);
		add(getPnContext(), BorderLayout.CENTER);
		add(getPnNorth(), BorderLayout.NORTH);
	}

	private JPanel getPnContext() {
		if (pnContext == null) {
			pnContext = new JPanel(new BorderLayout());
		}
		return pnContext;
	}

	private AnaliticsLastOrdersPanel getPnLastOrders() {
		if (pnLastOrders == null) {
			pnLastOrders = new AnaliticsLastOrdersPanel();
		}
		return pnLastOrders;
	}

	private AnaliticsResumePanel getPnResume() {
		if (pnResume == null) {
			pnResume = new AnaliticsResumePanel();
		}
		return pnResume;
	}

	private LoyaltyResumePanel getPnLoyalty() {
		if (pnLoyalty == null) {
			pnLoyalty = new LoyaltyResumePanel();
		}
		return pnLoyalty;
	}

	private JPanel getPnNorth() {
		if (pnNorth == null) {
			pnNorth = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 2));
			// Width 1 has no effect in the north slot, which stretches across. Height 36 fits the
			// 32-pixel buttons plus FlowLayout's 2-pixel gaps above and below: 2 + 32 + 2.
			pnNorth.setPreferredSize(new Dimension(1, 36));
			pnNorth.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
			if (this.withLoyalty) {
				pnNorth.add(getCkLoyalty());
			}
			pnNorth.add(getCkDelivery());
			pnNorth.add(ckLastOrders());
		}
		return pnNorth;
	}

	private JOCheckButton getCkDelivery() {
		if (ckResume == null) {
			ckResume = new JOCheckButton("Histórico do cliente");
			ckResume.setFont(ckResume.getFont().deriveFont(Font.PLAIN, 16f));
			ckResume.setPreferredSize(new Dimension(180, 32));
			ckResume.putClientProperty("value", OrderSourceEnum.PHONE);
		}
		return ckResume;
	}

	private JOCheckButton getCkLoyalty() {
		if (ckLoyalty == null) {
			ckLoyalty = new JOCheckButton("Fidelidade");
			ckLoyalty.setFont(ckLoyalty.getFont().deriveFont(Font.PLAIN, 16f));
			ckLoyalty.setPreferredSize(new Dimension(180, 32));
		}
		return ckLoyalty;
	}

	private JOCheckButton ckLastOrders() {
		if (ckLastOrders == null) {
			ckLastOrders = new JOCheckButton("Últimas 3 compras");
			ckLastOrders.setFont(ckLastOrders.getFont().deriveFont(Font.PLAIN, 16f));
			ckLastOrders.setPreferredSize(new Dimension(180, 32));
			ckLastOrders.putClientProperty("value", OrderSourceEnum.SERVICEDESK);
		}
		return ckLastOrders;
	}
}
