/*
 * Startup step that sends a store-registers request to the server to check that this installation
 * is accepted. CLIENT instances skip it.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.UserException;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.actions.ActionStatus;

public class CheckStatusAction extends Action {

    public CheckStatusAction()  {
        
        super("Verificando status de conexão, configurações, etc...");
        
    }
    
    @Override
    public void runTask(ActionManager taskManager) throws Exception {
        
        try {
            
            if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT) {
                return ;
            }
            
            try {
                // The returned data is ignored; only whether the request fails matters.
                Pdv.getInstance().getWebClient().getStoreRegisters(1000);
            } catch (CommunicationException e) {
                // 401: installation UUID not accepted by the server
                if (e.getStatus() == 401) {
                    setStatus(ActionStatus.ERROR);
                    UserException ex = new UserException("Falha de registro de instação do sistema (UUID não encontrado). Por favor, entre em contato com o suporte.");
                    ex.setShowSuport(true);
                    setResult(ex);
                }
                // Every CommunicationException is printed with its status, but only 401 fails the
                // step. Other statuses let startup continue.
                System.out.println("FALHA DE UUID: "+e.getStatus());
            }
            
        } catch (Exception ex) {
            // Any other exception becomes an ERROR status, with the exception as the result.
            setStatus(ActionStatus.ERROR);
            setResult(ex);
        }
        
    }
    
}
