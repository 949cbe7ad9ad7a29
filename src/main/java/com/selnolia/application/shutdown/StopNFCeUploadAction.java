/*
 * Shutdown step that stops the NFCe uploader task held by Pdv. CLIENT instances return early, and
 * an exception from stop() goes on to the ActionManager.
 */
package com.selnolia.application.shutdown;

import com.selnolia.application.Pdv;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;

public class StopNFCeUploadAction extends Action {

    @Override
    public void runTask(ActionManager tm) throws Exception {
        
        Pdv pdv = Pdv.getInstance();
        
        if (pdv.getPropertiesController().getInstanceType() == InstanceType.CLIENT) {
            return ;
        }
        
        Pdv.getInstance().getNFCeUploaderTask().stop();
    }
    
    
}
