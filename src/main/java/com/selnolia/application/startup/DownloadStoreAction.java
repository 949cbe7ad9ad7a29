/*
 * Startup step that fetches the store's data from the server and saves it through a new
 * SettingsController.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.store.Store;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;

public class DownloadStoreAction extends Action {

    public DownloadStoreAction() {
        super("Sincronizando configurações...");
    }
    
    @Override
    public void runTask(ActionManager taskManager) throws Exception {

        // CLIENT instances skip the download.
        if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT) {
            return ;
        }
        
        try {
            SettingsController settingsController = new SettingsController();
            Store store = Pdv.getInstance().getWebClient().getStoreData();
            settingsController.setStore(store);
            settingsController.save();
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
}
