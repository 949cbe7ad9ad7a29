/*
 * Persists cash desks and their entries, and queries them by terminal, work shift and sync state
 * through the session inherited from PdvService. save writes the desk and flushes it before
 * touching any entry, since new entries take their cashDeskId from the desk's id. updateSyncDate
 * stamps syncAt and stores ids, which removes a desk from listPendingToSend. save clears syncAt,
 * so a desk saved again is listed as pending once more.
 */
package com.selnolia.core.cashdesk;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.utils.persistence.PersistenceSession;
import com.selnolia.core.utils.persistence.SQLQuery;
import com.selnolia.core.utils.persistence.Type;
import com.selnolia.persistence.PdvService;

import java.util.Date;
import java.util.List;

public class CashDeskServiceImp extends PdvService<CashDesk, Integer> implements CashDeskService {

	public CashDeskServiceImp(PersistenceSession session) {
		super(CashDesk.class, session);
	}

	@Override
	public CashDesk save(final CashDesk entity) throws ServiceException {
		transactionInit();
		// The entries are taken off the desk and the work shift reference is cleared, so create or
		// edit receives only the desk itself; the finally block puts the entries back on the
		// caller's object.
		final List<CashDeskEntry> entries = entity.getEntries();
		entity.setEntries(null);
		// The shift id is copied before the reference is nulled, so a desk that had a work shift
		// keeps its workShiftId.
		if (entity.getWorkShift() != null) {
			entity.setWorkShiftId(entity.getWorkShift().getId());
		}
		entity.setWorkShift(null);
		entity.setSyncAt(null);
		try {
			final PersistenceSession session = getSession();
			// An id of 0 marks a desk not yet stored; the flush comes before the entry loop
			// because new entries read entity.getId().
			if (entity.getId() == 0) {
				session.create(entity);
				session.flush();
			} else {
				session.edit(entity);
				session.flush();
			}
			for (CashDeskEntry entry : entries) {
				// New entries (id 0) are linked to this desk by id, while existing entries are
				// edited as given and keep their own cashDeskId.
				if (entry.getId() == 0) {
					entry.setCashDeskId(entity.getId());
					session.create(entry);
				} else {
					session.edit(entry);
				}
				session.flush();
			}
		} catch (Exception e) {
			rollback(e);
		}finally {
			// This runs whether or not persistence failed, so the caller always gets its entries
			// list back; the work shift object is not restored.
			entity.setEntries(entries);
		}
		transactionCommit();
		return entity;
	}

	@Override
	public CashDesk findOpenCashDesk(final String terminalId) {
		final SQLQuery query = getSession().createQuery(Type.JPQL);
		query.setQuery("SELECT c FROM CashDesk c WHERE c.terminalId = :terminalId AND c.closedAt IS NULL");
		query.putParameter("terminalId", terminalId);
		final List<CashDesk> result = query.getResultList();
		// Only the first open desk the query yields is returned, and the result is null when the
		// terminal has none open.
		return result.isEmpty() ? null : result.get(0);
	}

	@Override
	public List<CashDeskEntry> listUserEntries(final int cashDeskId) {
		final SQLQuery query = getSession().createQuery(Type.JPQL);
		query.setQuery("SELECT c FROM CashDeskEntry c WHERE c.cashDeskId = :cashDeskId");
		query.putParameter("cashDeskId", cashDeskId);
		return query.getResultList();
	}

	@Override
	public List<CashDesk> listPendingToSend() {
		StringBuilder builder = new StringBuilder("SELECT o FROM CashDesk o WHERE o.syncAt IS NULL ");
		final SQLQuery query = getSession().createQuery(Type.JPQL);
		query.setQuery(removeAndWhereInQuery(builder));
		return query.getResultList();
	}

	@Override
	public List<CashDesk> listCashDeskByWorkShift(int workShiftId) {
		StringBuilder builder = new StringBuilder("SELECT o FROM CashDesk o WHERE o.workShiftId = :workShiftId");
		final SQLQuery query = getSession().createQuery(Type.JPQL);
		query.putParameter("workShiftId", workShiftId);
		query.setQuery(removeAndWhereInQuery(builder));
		return query.getResultList();
	}

	@Override
	public Boolean updateSyncDate(CashDesk entity) throws ServiceException {
		transactionInit();
		try {
			final SQLQuery query = getSession().createQuery(Type.JPQL);
			// This bulk update writes only ids and syncAt and leaves the rest of the row as
			// stored; syncAt is this machine's current time.
			query.setQuery("UPDATE CashDesk o SET o.ids = :ids, o.syncAt = :syncAt WHERE o.id = :id");
			query.putParameter("id", entity.getId());
			query.putParameter("ids", entity.getIds());
			query.putParameter("syncAt", new Date());
			query.execute();
		} catch (Exception e) {
			rollback(e);
			// A failure is reported as false after rollback instead of committing.
			return false;
		}
		transactionCommit();
		return true;
	}

	@Override
	public Date findLastClosedCashDate(String terminalId, int workshiftId) {
		final SQLQuery query = getSession().createQuery(Type.JPQL);
		// This picks the newest closed desk by id for that terminal and shift, and asks for a
		// single row; the result is null if none has closed.
		query.setQuery("SELECT c.closedAt FROM CashDesk c WHERE c.terminalId = :terminalId AND c.workShiftId = :workShiftId AND c.closedAt IS NOT NULL ORDER BY c.id DESC");
		query.putParameter("terminalId", terminalId);
		query.putParameter("workShiftId", workshiftId);
		List<Date> result = query.getResultList(1);
		return result.isEmpty() ? null : result.get(0);
	}

}
