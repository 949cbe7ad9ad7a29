/*
 * Startup step that asks the NFCe configuration to confirm its settings. Any failure is printed
 * and swallowed, so this step never sets an error status.
 */
package com.selnolia.application.startup;

import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.nfce4.factory.NFCeFactory;

public class DownloadStoreNFCeInfosTask extends Action{

    public DownloadStoreNFCeInfosTask() {
        super("Validando informações de NFCe/SAT configuradas...");
    }

    @Override
    public void runTask(ActionManager taskManager) throws Exception {
        try {
            NFCeFactory.getConfig().confirmConfigs();
        } catch (Exception ex) {
            ex.printStackTrace();
        } 
    }

  

}
