/*
 * Persistence contract for contingency NFC-e records. It saves them, lists those still pending
 * transmission or pending handling of their original note, and marks each of the two stages
 * resolved.
 */
package com.selnolia.nfce4.contigency;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.utils.persistence.PersistenceService;

import java.util.List;

public interface ContigencyService extends PersistenceService<ContingencyNFCe, Integer> {

	ContingencyNFCe save(ContingencyNFCe contigency) throws ServiceException;

	void solved(ContingencyNFCe contigency) throws ServiceException;

	List<ContingencyNFCe> listPending();
	
	void solvedOrigin(ContingencyNFCe contigency) throws ServiceException;
	
	List<ContingencyNFCe> listPendingOrigin();
}
