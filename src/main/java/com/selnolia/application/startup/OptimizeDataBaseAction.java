/*
 * On non-client instances, deletes orders and work shift and cash desk data older than 50 days and
 * logs how long it took; client instances skip it.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.server.order.OrderActionHandler;
import com.selnolia.server.workshift.WorkShiftActionHandler;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class OptimizeDataBaseAction extends Action {

	private Logger log = Logger.getLogger(this.getClass().getName());

	public OptimizeDataBaseAction() {
		super("Otimizando banco de dados ....");
	}

	@Override
	public void runTask(ActionManager actionManager) throws Exception {
		// verifica tipo da instancia
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT) {
			return;
		}

		try {

			Calendar cal = Calendar.getInstance();
			// The cutoff keeps the current time of day: run at 14:00, everything before 14:00
			// fifty days ago is removed. Both removals below use this same instant.
			cal.add(Calendar.DATE, -50);

			log.info("Removendo pedidos menores que " + cal.getTime());
			Date ini = new Date();

			// pedidos
			OrderActionHandler orderActionHandler = new OrderActionHandler();
			orderActionHandler.removeOrdersBeforeAt(cal.getTime());

			// dados do workshift e caixa
			WorkShiftActionHandler workShiftActionHandler = new WorkShiftActionHandler();
			workShiftActionHandler.removeWorkshiftAndCashDeskBeforeDate(cal.getTime());

			// mostra tempo demorado
			long dif = Calendar.getInstance().getTime().getTime() - ini.getTime();
			log.info("Tempo para otimizar: " + dif + " ms");

		} catch (Exception ex) {
			// Failures are only printed; the status is not set to ERROR, so startup continues as
			// if the cleanup had succeeded.
			ex.printStackTrace();
		}
	}

}
