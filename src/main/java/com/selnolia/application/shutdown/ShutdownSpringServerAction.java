/*
 * Shutdown step that stops the Spring Boot application context it was given when constructed.
 */
package com.selnolia.application.shutdown;

import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;

import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

public class ShutdownSpringServerAction extends Action{

    private ConfigurableApplicationContext context;
    
    public ShutdownSpringServerAction(ConfigurableApplicationContext context) {
        this.context = context;
    }
    
    @Override
    public void runTask(ActionManager taskManager) throws Exception {
        
        try {
            // No ExitCodeGenerator is passed, so Spring picks the exit code itself. Any Throwable
            // is printed and swallowed here instead of reaching the ActionManager.
            SpringApplication.exit(this.context, new ExitCodeGenerator[0]);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
}
