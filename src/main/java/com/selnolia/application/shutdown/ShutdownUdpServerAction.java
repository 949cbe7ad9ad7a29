/*
 * Shutdown step that stops the UDP server held by the Pdv singleton. Any Throwable, including a
 * NullPointerException from a missing server, is printed and not passed on to the ActionManager.
 */
package com.selnolia.application.shutdown;

import com.selnolia.application.Pdv;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;

public class ShutdownUdpServerAction extends Action {

    @Override
    public void runTask(ActionManager taskManager) throws Exception {
        
        try {
            
            Pdv.getInstance().getUdpServer().shutdown();
            
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
    }
    
}
