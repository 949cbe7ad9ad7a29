/*
 * On non-client instances, starts three background tasks in sequence: order sending, order
 * receiving and the store open ping, each stored on Pdv before it is started.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.store.StoreSyncOpenPingTask;
import com.selnolia.core.sync.OrderSyncReceiverTask;
import com.selnolia.core.sync.OrderSyncSenderTask;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;

public class StartOrderSyncAction extends Action {

	public StartOrderSyncAction() {
		super("Iniciando serviço de sincronização de pedidos...");
	}

	@Override
	public void runTask(ActionManager tm) throws Exception {

		Pdv pdv = Pdv.getInstance();

		if (pdv.getPropertiesController().getInstanceType() == InstanceType.CLIENT)
			return;

		OrderSyncSenderTask orderSyncSender = new OrderSyncSenderTask();
		Pdv.getInstance().setOrderSyncSender(orderSyncSender);
		// If a start() call throws, the exception leaves runTask and the tasks after it are never
		// created.
		orderSyncSender.start();

		OrderSyncReceiverTask orderSyncReceiver = new OrderSyncReceiverTask();
		Pdv.getInstance().setOrderSyncReceiver(orderSyncReceiver);
		orderSyncReceiver.start();

		StoreSyncOpenPingTask storeSyncOpenPingTask = new StoreSyncOpenPingTask();
		Pdv.getInstance().setStoreSyncOpenPingTask(storeSyncOpenPingTask);
		storeSyncOpenPingTask.start();

	}
}
