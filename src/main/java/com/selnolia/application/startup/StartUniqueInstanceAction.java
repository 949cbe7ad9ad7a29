package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.application.shutdown.StopLockAction;
import com.selnolia.core.exception.UserException;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.actions.ActionStatus;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * First startup step: takes the file lock in <APP_HOME>/locking so that only one copy of the
 * program runs on this computer. The lock is released by a shutdown task. A second copy writes
 * the notify file and ends with an ERROR, before any server or the database is opened.
 */
public class StartUniqueInstanceAction extends Action {

	private Logger log = Logger.getLogger(getClass().getName());

	public StartUniqueInstanceAction() {
		super("Verificando se o sistema já está aberto...");
	}

	@Override
	public void runTask(ActionManager actionManager) throws Exception {
		try {
			File lockFile = PdvFiles.getLockFile();
			// The locking directory is not created by PdvFiles.
			lockFile.getParentFile().mkdirs();

			FileLock lock = FilesUtil.lockFile(lockFile);
			if (lock == null) {
				log.info("outra instancia ja esta em execucao, avisando pelo arquivo " + PdvFiles.getNotifyFile());
				notifyRunningInstance();
				setStatus(ActionStatus.ERROR);
				setResult(new UserException("O sistema já está aberto neste computador."));
				return;
			}

			Pdv.getInstance().addShutdownTask(new StopLockAction(lock));
		} catch (Exception e) {
			setStatus(ActionStatus.ERROR);
			setResult(new Exception("Falha ao verificar se o sistema já está aberto", e));
		}
	}

	/**
	 * Writes the current time to the notify file, for the running copy to see that another start
	 * was attempted.
	 */
	private void notifyRunningInstance() {
		try (FileOutputStream out = new FileOutputStream(PdvFiles.getNotifyFile())) {
			out.write(String.valueOf(new Date().getTime()).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			log.error(e);
		}
	}
}
