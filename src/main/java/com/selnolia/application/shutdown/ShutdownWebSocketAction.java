/*
 * Shutdown step that closes the web socket connections held by Pdv. CLIENT instances skip it
 * entirely.
 */
package com.selnolia.application.shutdown;

import com.selnolia.application.Pdv;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;

public class ShutdownWebSocketAction extends Action {

    @Override
    public void runTask(ActionManager taskManager) throws Exception {
        
        Pdv pdv = Pdv.getInstance();
        
        if (pdv.getPropertiesController().getInstanceType() == InstanceType.CLIENT) {
            return;
        }
        
        pdv.getWebSocketIO().close();
        
        
        // The second socket is closed only when getConfigLocalShowScreenWhats() returns true;
        // otherwise it is left as it is.
        if (Pdv.getInstance().getSettingsLocalController().getConfigLocalShowScreenWhats()) {
            pdv.getWebSocketWhats().close();
        }
    }
    
}
