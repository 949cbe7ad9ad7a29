/*
 * Declares work shift persistence beyond the generic PersistenceService: finding the open shift,
 * listing shifts awaiting sync, saving, stamping the sync date and purging old shifts with their
 * cash desks.
 */
package com.selnolia.core.workshift;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.utils.persistence.PersistenceService;

import java.util.Date;
import java.util.List;

public interface WorkShiftService extends PersistenceService<WorkShift, Integer> {

	public WorkShift findOpenWorkShift();

	public List<WorkShift> listPendingToSend();

	public WorkShift save(WorkShift entity) throws ServiceException;

	public Boolean updateSyncDate(WorkShift entity) throws ServiceException;

	public void removeWorkshiftAndCashDeskBeforeDate(Date date) throws ServiceException;

}
