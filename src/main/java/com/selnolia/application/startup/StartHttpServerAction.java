/*
 * On non-client instances, starts the embedded Spring Boot server defined by ServerSetup on the
 * port from the properties and under the /OPdv context path.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.actions.ActionStatus;
import com.selnolia.server.ServerSetup;

import org.springframework.boot.builder.SpringApplicationBuilder;

public class StartHttpServerAction extends Action {
  public StartHttpServerAction() { super("Iniciando serviços..."); }
  
  @Override
  public void runTask(ActionManager actionManager) throws Exception { try {
      Pdv pdv = Pdv.getInstance();
      if (pdv.getPropertiesController().getInstanceType() == InstanceType.CLIENT) {
        return;
      }
      String port = Pdv.getInstance().getPropertiesController().getPort();
      // With port "8080" the arguments become "--server.port=8080" and
      // "--server.contextPath=/OPdv".
      String[] parameters = { "--server.port=" + port, "--server.contextPath=/OPdv" };
      SpringApplicationBuilder builder = new SpringApplicationBuilder(new Object[] { ServerSetup.class });
      // Spring Boot sets java.awt.headless to true by default; turning that off keeps the Swing
      // interface usable in the same JVM.
      builder.headless(false);
      builder.run(parameters);
    }
    catch (Throwable e) {
      setStatus(ActionStatus.ERROR);
      setResult(e);
    }
  }
}
