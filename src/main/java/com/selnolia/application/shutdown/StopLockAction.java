/*
 * Shutdown step that releases and then closes the FileLock it was given when constructed.
 */
package com.selnolia.application.shutdown;

import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;

import java.nio.channels.FileLock;

public class StopLockAction extends Action {

    private FileLock fileLock;
    
    public StopLockAction(FileLock fileLock) {
        this.fileLock = fileLock;
    }

    @Override
    public void runTask(ActionManager taskManager) throws Exception {
        
        try {
            // Release runs before close. If release throws, close is skipped, and the exception is
            // only printed.
            fileLock.release();
            fileLock.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
