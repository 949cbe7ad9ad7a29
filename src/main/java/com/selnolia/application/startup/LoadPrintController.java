/*
 * Startup step that loads printer information through the PrintingController singleton. A failure
 * sets an ERROR status with the exception as the result instead of being thrown.
 */
package com.selnolia.application.startup;

import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.actions.ActionStatus;

public class LoadPrintController extends Action{

    public LoadPrintController() {
        super("Carregando informações das impressoras...");
    }
    
    @Override
    public void runTask(ActionManager taskManager) throws Exception {
        try {
            PrintingController.getInstance().load();
        } catch (Exception ex) {
            setStatus(ActionStatus.ERROR);
            setResult(ex);
        } 
    }
}
