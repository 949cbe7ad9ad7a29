/*
 * Shows the customer's history summary as tiles. update displays a loading message and asks the
 * customer controller for analytics. The success callback adds one ResumeInfoPanel per info entry
 * to a grid placed in the center; a failure shows the controller's message instead.
 */
package com.selnolia.view2.customer.analitics;

import com.selnolia.application.Pdv;
import com.selnolia.core.sync.dtos.CustomerAnaliticsDTO;
import com.selnolia.core.sync.dtos.CustomerAnaliticsInfoDTO;
import com.selnolia.server.actions.ActionClientListener;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class AnaliticsResumePanel extends AnaliticsAbstractPanel {

	private JPanel pnItems;

	@Override
	public void update() {
		this.showMessage("Carregando histórico do cliente. Aguarde....");
		System.out.println("ResumePanel.update()");
		ActionClientListener<CustomerAnaliticsDTO> listener = new ActionClientListener<CustomerAnaliticsDTO>() {

			@Override
			public void onSucess(String message, CustomerAnaliticsDTO result) {
				System.out.println("result " + result);
				setValue(result);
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
		this.getPnItems().removeAll();
		this.getPnItems().updateUI();

	}

	private void setValue(CustomerAnaliticsDTO dto) {
		this.pnCenter.removeAll();
		// Both panels are emptied before the null check, so a null result leaves a blank center
		// instead of the loading message.
		this.getPnItems().removeAll();
		
		if (dto == null)
			return;

		this.pnCenter.add(getPnItems(), BorderLayout.CENTER);

		for (CustomerAnaliticsInfoDTO info : dto.getInfos()) {
			pnItems.add(new ResumeInfoPanel(info));
		}
		updateUI();

	}

	private JPanel getPnItems() {
		if (pnItems == null) {
			pnItems = new JPanel();
			pnItems.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			// The grid has 2 rows, 4 columns and 20-pixel gaps. Because the row count is nonzero
			// it wins, so nine entries would give 2 rows of 5.
			pnItems.setLayout(new GridLayout(2, 4, 20, 20));

		}
		return pnItems;
	}
}
