/*
 * Declares persistence for Printing records: saving the full set for one terminal, and listing
 * records, optionally for one terminal.
 */
package com.selnolia.core.printing;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.utils.persistence.PersistenceService;

import java.util.List;

public interface PrintingService extends PersistenceService<Printing, Integer> {

	Boolean save(PrintingsSave printingsSave) throws ServiceException;
	
	List<Printing> list(String terminalId);
}
