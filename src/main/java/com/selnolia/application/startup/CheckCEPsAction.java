/*
 * Startup step that makes sure the local CEP table holds data for the store's state and reloads
 * the table when it does not. CLIENT instances skip it.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.cepbr.CepBrService;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.actions.ActionStatus;
import com.selnolia.persistence.ServicePersistenceFactory;

public class CheckCEPsAction extends Action {

    public CheckCEPsAction () {
        super("Verificando as configurações de CEPs. Aguarde...");
    }

    @Override
    public void runTask(ActionManager taskManager) throws Exception {

        try {
            if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT) {
                return ;
            }
            
            try(CepBrService service = ServicePersistenceFactory.openCepBRService()) {
                String state = Pdv.getInstance().getPropertiesController().getStoreState();
                
                // If no store state is configured there is nothing to check, and the step ends
                // without setting an error.
                if (state == null)
                    return;
                
                boolean localDataMissing = !service.isState(state);
                
                // When the state is missing, every row is deleted first. The state's data is
                // inserted only if deleteAllCepBR() reports success, so a failed delete leaves the
                // table as it was.
                if (localDataMissing) {
                    boolean success = service.deleteAllCepBR();
                    
                    if (success) {
                        service.insertAllCepBr(state);
                    }
                }
            }
            
        } catch (Exception ex) {
            // Any failure, including opening the service, is recorded as an ERROR status with the
            // exception as the result instead of being thrown.
            setStatus(ActionStatus.ERROR);
            setResult(ex);
        }

        

    }    
     
    
}
