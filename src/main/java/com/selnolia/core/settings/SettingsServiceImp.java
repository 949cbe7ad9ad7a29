package com.selnolia.core.settings;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.utils.persistence.PersistenceSession;
import com.selnolia.persistence.PdvService;

import java.util.List;

public class SettingsServiceImp extends PdvService<Settings, String> implements SettingsService {

	public SettingsServiceImp(PersistenceSession session) {
		super(Settings.class, session);
	}

	@Override
	public void save(List<Settings> settings) throws ServiceException {
		transactionInit();
		try {
			PersistenceSession session = getSession();
			for (Settings setting : settings) {
				// The id is the setting key, so merge inserts a new key and updates an existing
				// one.
				session.edit(setting);
				session.flush();
			}
		} catch (Exception e) {
			// rollback always throws, carrying e.
			rollback(e);
		}
		transactionCommit();
	}
}
