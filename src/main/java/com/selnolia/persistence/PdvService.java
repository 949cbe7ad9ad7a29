/*
 * Adds to the generic persistence service helpers that begin, commit and roll back the session's
 * transaction, turning persistence exceptions into ServiceException. It also has a string helper
 * for trimming dynamically built WHERE clauses.
 */
package com.selnolia.persistence;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.exception.persistence.BeginException;
import com.selnolia.core.exception.persistence.CommitException;
import com.selnolia.core.exception.persistence.RollbackException;
import com.selnolia.core.utils.persistence.PersistenceServiceImp;
import com.selnolia.core.utils.persistence.PersistenceSession;

public class PdvService<E, T> extends PersistenceServiceImp<E, T> {

	public PdvService(Class clazz, PersistenceSession session) {
		super(clazz, session);
	}

	/*
	 * métodos auxiliares para facilitar os commandos
	 */
	public void transactionInit() throws ServiceException {
		try {
			getSession().begin();

		} catch (BeginException ex) {

			throw new ServiceException("Falha ao inicializar o salvar", ex);
		}

	}

	public void transactionCommit() throws ServiceException {
		try {
			getSession().commit();

		} catch (CommitException ex) {

			throw new ServiceException("Falha ao concluír o salvar", ex);
		}

	}

	/**
	 * Always throws a ServiceException wrapping the given exception, even when the rollback
	 * succeeds. A failing rollback is only printed.
	 */
	public void rollback(Exception ex) throws ServiceException {
		try {
			getSession().rollback();
		} catch (RollbackException e) {

			e.printStackTrace();
		}
		throw new ServiceException("Falha ao concluír o salvar", ex);
	}

	/**
	 * Edits the caller's builder in place. For "SELECT * FROM t WHERE a=1 AND ", the trailing "
	 * AND " (5 characters) is deleted. The match ignores case but needs the surrounding spaces,
	 * and at most one trailing keyword is removed.
	 */
	public String removeAndWhereInQuery(StringBuilder query) {
		
		if (query.toString().toUpperCase().endsWith(" WHERE ")) {
			query.delete(query.length() - " WHERE ".length(), query.length());
		
		} else if (query.toString().toUpperCase().endsWith(" AND ")) {
			query.delete(query.length() - " AND ".length(), query.length());
		}
		
		return query.toString();
	}
}
