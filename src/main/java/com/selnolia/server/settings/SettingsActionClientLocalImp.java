/*
 * Fulfils the settings contract in-process by creating a new SettingActionHandler for each call
 * instead of going over HTTP.
 */
package com.selnolia.server.settings;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.settings.Settings;
import com.selnolia.server.actions.StandardActionClient;

import java.util.List;

public class SettingsActionClientLocalImp extends StandardActionClient implements SettingsActionClient {

	@Override
	public List<Settings> findAll() throws CommunicationException, OperationException {
		try {
			return new SettingActionHandler().findAll();
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

	@Override
	public void save(List<Settings> settings) throws CommunicationException, OperationException {
		try {
			new SettingActionHandler().save(settings);
		} catch (Throwable e) {
			throw new OperationException(e.getMessage());
		}
	}

}
