package com.selnolia.core.update;

import com.selnolia.application.Pdv;
import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.utils.files.PdvFiles;

import org.apache.log4j.Logger;

/**
 * Background check for a newer version of the program, started by StartVersionDownloadAction
 * without waiting for it: downloads the program package from the cloud backend into
 * PdvFiles.getVersionFile() unless the one already there is not older.
 */
public class VersionDownloader extends Thread {

	private Logger log = Logger.getLogger(getClass().getName());

	public VersionDownloader() {
		super("VersionDownloader");
		setDaemon(true);
	}

	@Override
	public void run() {
		log.info("versao em execucao: " + VersionDescriptor.getApplicationNameAndFullVersion());
		try {
			if (Pdv.getInstance().getWebClient().downloadVersion(PdvFiles.getVersionFile())) {
				log.info("pacote de versao baixado em " + PdvFiles.getVersionFile());
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
}
