/*
 * Reads and writes Settings through a persistence service that is opened anew for each call.
 */
package com.selnolia.server.settings;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.settings.Settings;
import com.selnolia.core.settings.SettingsService;
import com.selnolia.persistence.ServicePersistenceFactory;

import java.util.List;

import lombok.SneakyThrows;

import org.springframework.stereotype.Component;

@Component
public class SettingActionHandler {

	@SneakyThrows
	public List<Settings> findAll() {
		// Try-with-resources closes the service after every call, even when the call throws.
		// @SneakyThrows lets checked exceptions escape without being declared.
		try ( SettingsService service = ServicePersistenceFactory.openSettingsService(); ) {
			return service.findAll();
		}
	}

	@SneakyThrows
	public void save(List<Settings> settings) throws ServiceException {
		try ( SettingsService service = ServicePersistenceFactory.openSettingsService(); ) {
			service.save(settings);
		}
	}
}
