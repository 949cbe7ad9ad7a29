/*
 * Starts the version downloader on every instance type, without keeping a reference to it on Pdv.
 */
package com.selnolia.application.startup;

import com.selnolia.core.update.VersionDownloader;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;

public class StartVersionDownloadAction extends Action {

	public StartVersionDownloadAction() {
		super("Verificando atualização de versão...");
	}

	@Override
	public void runTask(ActionManager actionManager) throws Exception {
		VersionDownloader downloader = new VersionDownloader();
		downloader.start();
	}

}
