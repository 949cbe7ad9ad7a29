package com.selnolia.core.update;

import static org.junit.Assert.assertEquals;

import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.utils.files.PdvFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The start-up step "Verificando atualização de versão...": the program package from the cloud
 * stand-in into PdvFiles.getVersionFile().
 */
public class VersionDownloaderTest {

	@Test
	public void thePackageIsDownloadedAndNotAgainWhileTheFileHereIsNotOlder() throws Exception {
		PdvTestSupport.start();
		File served = PdvTestSupport.cloud().getVersionPackage();
		File local = PdvFiles.getVersionFile();
		long anHourAgo = System.currentTimeMillis() - 3600000;
		try {
			served.getParentFile().mkdirs();
			Files.write(served.toPath(), "pacote 1".getBytes(StandardCharsets.UTF_8));
			served.setLastModified(anHourAgo);
			local.delete();
			new VersionDownloader().run();
			assertEquals("pacote 1", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

			// not modified since the file here was written: 304, the file stays
			Files.write(served.toPath(), "pacote 2".getBytes(StandardCharsets.UTF_8));
			served.setLastModified(anHourAgo);
			new VersionDownloader().run();
			assertEquals("pacote 1", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
		} finally {
			served.delete();
			local.delete();
		}
	}
}
