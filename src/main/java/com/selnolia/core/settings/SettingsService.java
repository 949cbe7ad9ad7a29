package com.selnolia.core.settings;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.utils.persistence.PersistenceService;

import java.util.List;

/**
 * Persistence of the store settings rows (table settings), keyed by id_setting.
 */
public interface SettingsService extends PersistenceService<Settings, String> {

	/**
	 * Inserts the rows that do not exist yet and updates the others, all in one transaction.
	 */
	void save(List<Settings> settings) throws ServiceException;
}
