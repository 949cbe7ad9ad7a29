/*
 * Calls the "settings" REST endpoints through the inherited HTTP helpers. findAll decodes a JSON
 * array, and save posts the list as the request body.
 */
package com.selnolia.server.settings;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.settings.Settings;
import com.selnolia.server.actions.StandardActionClient;

import java.util.Arrays;
import java.util.List;

public class SettingsActionClientImp extends StandardActionClient implements SettingsActionClient{

	@Override
	public List<Settings> findAll() throws CommunicationException, OperationException {
		String path = buildPath("settings", "findAll");
		Settings[] settings = get(path, Settings[].class);
		// Arrays.asList returns a fixed-size list backed by the decoded array, so callers cannot
		// add or remove entries.
		return Arrays.asList(settings);
	}

	@Override
	public void save(List<Settings> settings) throws CommunicationException, OperationException {
		String path = buildPath("settings", "save");
		post(path, settings);
	}

}
