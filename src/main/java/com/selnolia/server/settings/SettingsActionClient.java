/*
 * Client-side contract for fetching and saving settings. It is implemented over HTTP and also by
 * calling the handler in the same process.
 */
package com.selnolia.server.settings;

import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.settings.Settings;

import java.util.List;

public interface SettingsActionClient {

	List<Settings> findAll() throws CommunicationException, OperationException;

	void save(List<Settings> settings) throws CommunicationException, OperationException;
}
