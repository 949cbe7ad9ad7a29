/*
 * Stores work shifts through the session inherited from PdvService. Each write runs between
 * transactionInit and transactionCommit, and rollback is called when a step throws. save clears
 * syncAt, so a saved shift shows up in listPendingToSend again until updateSyncDate stamps it.
 * Purging removes old shifts together with their cash desks and the rows that point at those
 * desks.
 */
package com.selnolia.core.workshift;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.utils.persistence.PersistenceSession;
import com.selnolia.core.utils.persistence.SQLQuery;
import com.selnolia.core.utils.persistence.Type;
import com.selnolia.persistence.PdvService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class WorkShiftServiceImp extends PdvService<WorkShift, Integer> implements WorkShiftService {

	private Logger log = Logger.getLogger(this.getClass().getName());

	public WorkShiftServiceImp(PersistenceSession session) {
		super(WorkShift.class, session);
	}

	@Override
	public WorkShift findOpenWorkShift() {
		SQLQuery query = this.getSession().createQuery(Type.JPQL);
		// Only the shift with the highest id can count as open. If ids 5 and 6 exist and 6 is
		// closed, the result is null even when 5 has no closing date.
		query.setQuery("SELECT w FROM WorkShift w WHERE w.id = (SELECT MAX(y.id) FROM WorkShift y) AND w.closingDate IS NULL");
		List<WorkShift> result = query.getResultList();
		return result.isEmpty() ? null : result.get(0);
	}

	@Override
	public List<WorkShift> listPendingToSend() {
		StringBuilder builder = new StringBuilder("SELECT o FROM WorkShift o WHERE o.syncAt IS NULL ");
		SQLQuery query = this.getSession().createQuery(Type.JPQL);
		query.setQuery(this.removeAndWhereInQuery(builder));
		return query.getResultList();
	}

	@Override
	public WorkShift save(WorkShift shift) throws ServiceException {
		this.transactionInit();
		try {
			PersistenceSession session = this.getSession();
			// Reset on every save so the change is sent again. An id of 0 means the shift has not
			// been stored yet and is created; any other id is edited.
			shift.setSyncAt(null);
			if (shift.getId() == 0) {
				session.create(shift);
			} else {
				session.edit(shift);
			}
			session.flush();
		} catch (Exception e) {
			this.rollback(e);
		}
		this.transactionCommit();
		return shift;
	}

	@Override
	public Boolean updateSyncDate(WorkShift entity) throws ServiceException {
		this.transactionInit();
		try {
			SQLQuery query = this.getSession().createQuery(Type.JPQL);
			// Records the ids value and the current time as the sync date; a false result means
			// the update threw and was rolled back.
			query.setQuery("UPDATE WorkShift o SET o.ids = :ids, o.syncAt = :syncAt WHERE o.id = :id");
			query.putParameter("id", entity.getId());
			query.putParameter("ids", entity.getIds());
			query.putParameter("syncAt", new Date());
			query.execute();
		} catch (Exception e) {
			this.rollback(e);
			return false;
		}
		this.transactionCommit();
		return true;
	}
	
	@Override
	public void removeWorkshiftAndCashDeskBeforeDate(Date date) throws ServiceException {
		log.info("removeWorkshiftAndCashDeskBeforeDate: " + date);
		// The cutoff is passed as a yyyy-MM-dd string, so shifts closed before that day are
		// removed; shifts whose closing_date is null never match the comparison.
		String stDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
		this.transactionInit();
		SQLQuery query;
		try {
			log.info("removing cash_desk_entry... ");
			query = this.getSession().createQuery(Type.SQL);
			// Entries and payment advances are found through cash_desk, and cash_desk through
			// work_shift, so the deletes run from the dependents upward and work_shift goes last.
			// Reversing the order would leave the dependents unmatched.
			query.setQuery("delete from cash_desk_entry where cashdeskid in "
							+ " (  select id from cash_desk where workshiftid in "
							+ "( select id from work_shift where closing_date < ?) ) ");
			query.putParameter("", stDate);
			query.execute();

			log.info("removing order_payment_advance ... ");
			query = this.getSession().createQuery(Type.SQL);
			query.setQuery("delete from ORDER_PAYMENT_ADVANCE where cashdeskid in "
							+ " (  select id from cash_desk where workshiftid in "
							+ "( select id from work_shift where closing_date < ?) ) ");
			query.putParameter("", stDate);
			query.execute();
			
			log.info("removing cash_desk... ");
			query = this.getSession().createQuery(Type.SQL);
			query.setQuery("delete from cash_desk where workshiftid in ( select id from work_shift where closing_date < ?) ");
			query.putParameter("", stDate);
			query.execute();
			
			log.info("removing work_shift... ");
			query = this.getSession().createQuery(Type.SQL);
			query.setQuery("delete from work_shift where closing_date < ?");
			query.putParameter("", stDate);
			query.execute();
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			this.rollback(e);
		}
		this.transactionCommit();
	}
}
