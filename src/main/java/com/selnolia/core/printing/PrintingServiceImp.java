/*
 * Persists printing entries per terminal. save treats the submitted list as the complete set for
 * one terminal: it creates or edits each entry and deletes stored rows that are no longer in it,
 * inside one transaction. list builds the JPQL query that save also uses to read the current rows,
 * and deleteEntities removes the chosen rows with a single bulk delete by id.
 */
package com.selnolia.core.printing;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.persistence.PersistenceSession;
import com.selnolia.core.utils.persistence.SQLQuery;
import com.selnolia.core.utils.persistence.Type;
import com.selnolia.persistence.PdvService;

import java.util.ArrayList;
import java.util.List;

public class PrintingServiceImp extends PdvService<Printing, Integer> implements PrintingService {


	public PrintingServiceImp(PersistenceSession session) {
		super(Printing.class, session);
	}

	@Override
	public Boolean save(PrintingsSave printingsSave) throws ServiceException {
		
		List<Printing> entitiesToSave = printingsSave.getPrintings();
		String terminalIdFinal = printingsSave.getTerminalId();
		
		// Stored rows are read before the transaction opens. A row is marked for deletion when the
		// submitted list is empty or has no entry with its idPrinting; with stored ids 3 and 4 and
		// a submission of id 4 plus a new id 0, only 3 is deleted.
		List<Printing> listBd = list(printingsSave.getTerminalId());
		List<Printing> entitiesToDelete = new ArrayList<>();
		listBd.forEach(itemBD -> { 
			if (itemBD.getTerminalId().equalsIgnoreCase(terminalIdFinal)) {
				if ( entitiesToSave.isEmpty() ) {
					entitiesToDelete.add(itemBD);
				} else {
					boolean removed = (!entitiesToSave.stream().anyMatch(itemToSave -> itemBD.getIdPrinting() == itemToSave.getIdPrinting()));
					if (removed) {
						entitiesToDelete.add(itemBD);	
					}
				}
			}
		} );
		
		transactionInit();
		try {
			PersistenceSession session = getSession();
			for (Printing entity : entitiesToSave) {
				// An idPrinting of 0 marks a new record to create, and any other id is edited in
				// place; the flush after each entity pushes its SQL before the next one is
				// handled.
				if (entity.getIdPrinting() == 0) {
					session.create(entity);
				} else {
					session.edit(entity);
				}
				session.flush();
			}
			deleteEntities(entitiesToDelete);
		} catch (Exception e) {
			rollback(e);
			return false;
		}
		transactionCommit();
		
		return true;
	}

	private void deleteEntities(List<Printing> entities) throws Exception {
		List<Integer> ids = new ArrayList<>();
		for (Printing entity: entities) {
			// Entries without a positive id were never stored, so they are left out of the IN
			// list, and an empty list skips the query entirely.
			if (entity.getIdPrinting() > 0) {
				ids.add(entity.getIdPrinting());	
			}
		}
		if (!ids.isEmpty()) {
			SQLQuery query = getSession().createQuery(Type.JPQL);
			query.setQuery("DELETE FROM Printing p WHERE p.idPrinting IN :ids");
			query.putParameter("ids", ids);
			query.execute();	
		}
	}

	@Override
	public List<Printing> list(String terminalId) {
		SQLQuery query = getSession().createQuery(Type.JPQL);
		// With no valid terminalId nothing is appended, so the builder reaches
		// removeAndWhereInQuery ending in a bare WHERE.
		StringBuilder builder = new StringBuilder("SELECT p FROM Printing p WHERE ");
		if (StringsUtil.isValid(terminalId)) {
			builder.append("p.terminalId = :terminalId AND ");
			query.putParameter("terminalId", terminalId);
		}
		query.setQuery(removeAndWhereInQuery(builder));
		return query.getResultList();
	}
}
