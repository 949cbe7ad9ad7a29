/*
 * Shutdown step that closes the persistence layer through OPDVPersistence.shutdown(). Nothing is
 * caught here, so a failure reaches the ActionManager.
 */
package com.selnolia.application.shutdown;

import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.persistence.OPDVPersistence;

public class ShutdownPersistenceAction extends Action {

    @Override
    public void runTask(ActionManager taskManager) throws Exception {
        
        OPDVPersistence.shutdown();
        
    }
    
}
