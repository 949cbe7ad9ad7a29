/*
 * Startup step that compares the schema version stored in the settings table with the version this
 * build expects. When the stored version is older, it upgrades the database. Every problem is
 * reported through the action's status and result, and CLIENT instances skip the step.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.settings.Settings;
import com.selnolia.core.settings.SettingsService;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.update.UpdaterDB;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.actions.ActionStatus;
import com.selnolia.persistence.ServicePersistenceFactory;

public class CheckDataBaseAction extends Action {

    public CheckDataBaseAction() {
        super("Inicializando o banco de dados...");
    }
    
    @Override
    public void runTask(ActionManager taskManager) throws Exception {
        
        try {
            if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT) {
                return ;
            }
            
            Settings setting = null;
            
            try (SettingsService service = ServicePersistenceFactory.openSettingsService()){
                // The stored version is read under the key "database_version". The service is
                // closed before any comparison or upgrade runs.
                setting = service.find("database_version");
            }

            // No row means the database was never set up, which is reported as an ERROR.
            if (setting == null) {
                setStatus(ActionStatus.ERROR);
                setResult(new Exception("O banco de dados não foi inicializado corretamente"));
                return ;
            }

            // A non-numeric value throws NumberFormatException. The outer handler catches it and
            // reports it as a database access failure.
            int dataBaseVersion = Integer.parseInt(setting.getValue());

            int verionDescriptorVersion = VersionDescriptor.getDataBaseVersion();

            // Example: a stored 34 against the expected 33 is refused as too new. A stored 30
            // makes UpdaterDB upgrade starting from 30. Equal values do nothing.
            if (dataBaseVersion > verionDescriptorVersion) {
                setStatus(ActionStatus.ERROR);
                setResult(new Exception("A versão atual do banco de dados não é suportada por este executável"));
                return ;
            }

            if (dataBaseVersion < verionDescriptorVersion) {
                try {
                    UpdaterDB updater = new UpdaterDB(dataBaseVersion);
                    updater.update();
                } catch (Exception ex) {
                    // An upgrade failure is stored as the result without being wrapped, so its own
                    // message reaches the caller.
                    setStatus(ActionStatus.ERROR);
                    setResult(ex);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            setStatus(ActionStatus.ERROR);
            setResult(new Exception("Falha ao acessar o banco de dados", e));
        }

    }
    
}
