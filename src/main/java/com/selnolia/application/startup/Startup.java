/*
 * Entry point: parses the command-line flags, creates the logs directory, applies the flags to the
 * Pdv singleton and then calls initialize().
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.utils.files.PdvFiles;

public class Startup {

	public static void main(String[] args) {
		Pdv application = Pdv.getInstance();
		boolean undecorated = false;
		boolean homologMode = false;
		boolean localMode = false;

		for (int idx = 0; idx < args.length; idx++) {
			String arg = args[idx];
			// This flag must match exactly, including case and "=true"; the other two flags are
			// compared ignoring case.
			if (arg.equals("--PdvHardware=true")) {
				undecorated = true;
			}

			if (arg.equalsIgnoreCase("--HomologMode")) {
				homologMode = true;
			}

			if (arg.equalsIgnoreCase("--LocalMode")) {
				localMode = true;
			}
		}

		// diretorio de logs
		PdvFiles.getLogsDir().mkdirs();

		// se é pdv de hardware ou não
		application.setPdvHardware(undecorated);

		if (homologMode)
			Pdv.getInstance().homologMode();

		if (localMode) {
			Pdv.getInstance().localMode();
		}

		try {
			application.initialize();

		} catch (Exception e) {
			// An exception from initialize is only printed, and main then returns.
			e.printStackTrace();
		}
	}
}
