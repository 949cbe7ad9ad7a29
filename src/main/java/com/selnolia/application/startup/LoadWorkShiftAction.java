/*
 * Loads the current work shift and cash desk state through their controllers and registers both on
 * the Pdv singleton; errors become the action's ERROR result rather than an exception.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.cashdesk.CashDeskController;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.actions.ActionStatus;
import com.selnolia.core.workshift.WorkShiftController;

public class LoadWorkShiftAction extends Action {

	public LoadWorkShiftAction() {
		super("Carregando informações do turno de trabalho atual...");
	}

	@Override
	public void runTask(ActionManager actionManager) throws Exception {
		try {
			Pdv.getInstance().getMainView();
			WorkShiftController controller = new WorkShiftController();
			controller.load();

			CashDeskController cashDeskController = new CashDeskController();
			// Both controllers load before either is registered, so a failure in either leaves Pdv
			// without both.
			cashDeskController.load();

			Pdv.getInstance().setWorkShiftController(controller);
			Pdv.getInstance().setCashDeskController(cashDeskController);

		} catch (Exception ex) {
			setStatus(ActionStatus.ERROR);
			setResult(ex);
		}
	}
}
