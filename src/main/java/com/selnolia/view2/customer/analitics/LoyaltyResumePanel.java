/*
 * Shows the customer's loyalty cards as tiles and lets the user redeem a completed card as a
 * discount on the current order. update asks the customer controller for analytics through a
 * listener. On success, setValue fills pnCenter with a grid of two tiles built from values set in
 * code, and remembers the first tile as pnRedeemable. One mouse adapter, created in the
 * constructor, is shared by both tiles. Only presses on pnRedeemable lead to a confirmation and a
 * discount.
 */
package com.selnolia.view2.customer.analitics;

import com.selnolia.application.Pdv;
import com.selnolia.core.discount.Discount;
import com.selnolia.core.exception.InvalidDiscountValueException;
import com.selnolia.core.sync.dtos.CustomerAnaliticsDTO;
import com.selnolia.core.sync.dtos.CustomerAnaliticsInfoDTO;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LoyaltyResumePanel extends AnaliticsAbstractPanel {

	private JPanel pnItems;
	/**
	 * The listener must exist before setValue adds it to tiles, which the constructor's call to
	 * initEvents ensures.
	 */
	private MouseAdapter mList;
	/**
	 * pnRedeemable is reassigned on each setValue, so the shared listener compares by identity
	 * against the tile currently shown.
	 */
	private ResumeInfoPanel pnRedeemable;

	public LoyaltyResumePanel() {
		initEvents();

	}

	private void initEvents() {

		mList = new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {

				// The cast holds because mList is only added to ResumeInfoPanel instances.
				ResumeInfoPanel tbSelected = (ResumeInfoPanel) e.getSource();
				if (tbSelected != pnRedeemable) {
					return;
				}

				Discount discount = new Discount();
				discount.setName("Cartao espresso completo");
				discount.setId(-1);
				System.out.println("LoyaltyResumePanel.initEvents().new MouseAdapter() {...}.mousePressed() " + discount);
				if (JOMessageDialog.showMessageQuestion("Deseja realmente resgatar esse cartão? ")) {
					try {
						// Applies a fixed value of 500 for the complete espresso card.
						Pdv.getInstance().getOrderController().setDiscount(discount, 500, "Cartao espresso completo");
					} catch (InvalidDiscountValueException e1) {
						// When the value is rejected, no discount is applied and the stack trace
						// goes to standard error.
						e1.printStackTrace();
					}
				}
			}

		};

	}

	@Override
	public void update() {
		this.showMessage("Carregando histórico do cliente. Aguarde....");
		System.out.println("LoyaltyResumePanel.update()");
		ActionClientListener<CustomerAnaliticsDTO> listener = new ActionClientListener<CustomerAnaliticsDTO>() {

			@Override
			public void onSucess(String message, CustomerAnaliticsDTO result) {
				System.out.println("result " + result);
				setValue(null);
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onExceptionToUser(String message, Exception error) {
				System.out.println("ResumePanel.update().new ActionClientListener() {...}.onExceptionToUser() "
						+ message);
				showMessage(message);
			}
		};

		Pdv.getInstance().getCustomerController().loadAnalitics(listener);

	}

	@Override
	public void clear() {
		// Only the tiles are removed; pnItems stays inside pnCenter, so the grid is empty until
		// the next update.
		this.getPnItems().removeAll();
		this.getPnItems().updateUI();

	}

	private void setValue(CustomerAnaliticsDTO dto) {
		this.pnCenter.removeAll();
		// Without emptying pnItems, each update would append two more tiles to the grid.
		this.getPnItems().removeAll();
		this.pnCenter.add(getPnItems(), BorderLayout.CENTER);

		CustomerAnaliticsInfoDTO dt = new CustomerAnaliticsInfoDTO();
		dt.setDescription("Vale 1 espresso, COMPLETO!!");
		dt.setValue("10/10 cafés");
		dt.setType("");
		dt.setColor("03fc62");
		ResumeInfoPanel rm = new ResumeInfoPanel(dt);

		JLabel lb = new JLabel("Resgatar Cartão  ");
		lb.setBackground(OpColor.GREEN.darker());
		lb.setFont(lb.getFont().deriveFont(16f));
		rm.add(lb, BorderLayout.EAST);
		pnRedeemable = rm;
		// Both tiles get the listener, but presses on the second one return at the identity check.
		rm.addMouseListener(mList);
		pnItems.add(rm);

		dt = new CustomerAnaliticsInfoDTO();
		dt.setDescription("Cartão Vale 1 almoço");
		dt.setValue("3/10 almoços");
		dt.setType("");
		dt.setColor("009ce3");
		rm = new ResumeInfoPanel(dt);
		rm.addMouseListener(mList);
		pnItems.add(rm);
		updateUI();

	}

	private JPanel getPnItems() {
		if (pnItems == null) {
			pnItems = new JPanel();
			pnItems.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			// With GridLayout's row count fixed at 2, columns come from the component count, (2 +
			// 2 - 1) / 2 = 1, so the two tiles stack in one column with 20-pixel gaps.
			pnItems.setLayout(new GridLayout(2, 4, 20, 20));

		}
		return pnItems;
	}

}
