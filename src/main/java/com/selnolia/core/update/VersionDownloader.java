package com.selnolia.core.update;

import com.selnolia.application.VersionDescriptor;

import org.apache.log4j.Logger;

/**
 * Background check for a newer version of the program, started by StartVersionDownloadAction
 * without waiting for it. The address the new package is served from is not known in this
 * code base (PdvWebClient has no version endpoint), so the thread only records the running
 * version and downloads nothing.
 */
public class VersionDownloader extends Thread {

	private Logger log = Logger.getLogger(getClass().getName());

	public VersionDownloader() {
		super("VersionDownloader");
		setDaemon(true);
	}

	@Override
	public void run() {
		log.info("versao em execucao: " + VersionDescriptor.getApplicationNameAndFullVersion()
				+ "; nenhum endereco de atualizacao configurado, nada a baixar.");
	}
}
