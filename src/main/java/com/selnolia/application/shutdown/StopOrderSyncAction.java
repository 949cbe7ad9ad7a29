/*
 * Shutdown step that stops the order sync receiver and sender and the store-open ping task. CLIENT
 * instances skip it.
 */
package com.selnolia.application.shutdown;

import com.selnolia.application.Pdv;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;

public class StopOrderSyncAction extends Action {

    @Override
    public void runTask(ActionManager tm) throws Exception {
        
        Pdv pdv = Pdv.getInstance();
        
        if (pdv.getPropertiesController().getInstanceType() == InstanceType.CLIENT) {
            return;
        }
        
        // The three tasks stop in this order. If one stop() throws, the tasks after it are not
        // stopped.
        Pdv.getInstance().getOrderSyncReceiver().stop();
        Pdv.getInstance().getOrderSyncSender().stop();
        Pdv.getInstance().getStoreSyncOpenPingTask().stop();
        
    }

}
