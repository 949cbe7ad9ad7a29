/*
 * Wraps one JPA EntityManager behind the PersistenceSession operations: transaction control,
 * saving, lookups and query creation. Begin, commit and rollback all act on the same manager's
 * transaction, so they share its state. Failures in transactions, saves and raw SQL are rethrown
 * as project exceptions that carry the cause. The manager is passed in by the constructor and is
 * released by close().
 */
package com.selnolia.core.utils.persistence;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.exception.persistence.BeginException;
import com.selnolia.core.exception.persistence.CommitException;
import com.selnolia.core.exception.persistence.RollbackException;
import com.selnolia.core.exception.persistence.SaveException;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaQuery;

public class PersistenceSessionImp implements PersistenceSession {

    /**
     * The only EntityManager used by every method; it is not created here, but close() closes it.
     */
    private EntityManager persist;

    public PersistenceSessionImp(EntityManager persist) {
        this.persist = persist;
    }

    @Override
    public void begin() throws BeginException {
        try {
            persist.getTransaction().begin();
        } catch (Exception ex) {
            throw new BeginException("Falha oo abrir transação", ex);
        }
    }

    @Override
    public void close() {
        persist.close();
    }

    @Override
    public void commit() throws CommitException{
        try {
            persist.getTransaction().commit();
        } catch (Exception ex) {
            throw new CommitException("Falha ao fechar transação", ex);
        }
    }

    @Override
    public void create(Object entity) throws SaveException{
        try {
            // persist only makes the entity managed, so the insert is written at flush or commit,
            // and a database error may show up there instead of here.
            persist.persist(entity);
        } catch (Exception ex) {
            throw new SaveException("Falha ao gravar objeto: " + entity, ex);
        }
    }

    @Override
    public SQLQuery createQuery(Type type) {
        return new SQLQueryDefault(persist, type);
    }

    @Override
    public void edit(Object entity) throws SaveException{
        try {
            // merge copies the state onto a managed instance and returns that instance; the result
            // is discarded, so a detached argument stays detached.
            persist.merge(entity);
        } catch (Exception ex) {
            throw new SaveException("Erro editando a entidade: " + entity, ex);
        }
    }

    @Override
    public <T> T find(Class<T> clazz, Object id) {
        // Outside a transaction the context is cleared to force a fresh read from the database;
        // inside one it is kept, so managed entities and unflushed changes stay in place.
        if (!persist.getTransaction().isActive()) {
            persist.clear();
        }
        return persist.find(clazz, id);
    }

    @Override
    public <T> List<T> findAll(Class<T> clazz) {
        // Unlike find, this clears the context even inside a transaction, which detaches managed
        // entities and drops their unflushed changes.
        persist.clear();
        // An untyped criteria query with the entity as its only root and no filter or order, so it
        // returns every row of that entity.
        CriteriaQuery cq = persist.getCriteriaBuilder().createQuery();
        cq.select(cq.from(clazz));
        Query q = persist.createQuery(cq);
        return q.getResultList();
    }

    @Override
    public void rollback() throws RollbackException{
        try {
            persist.getTransaction().rollback();
        } catch (Exception ex) {
            throw new RollbackException("Não foi possível desfazer a operação no banco de dados", ex);
        }
    }

    @Override
    public boolean isClosed() {
        // Becomes true once close() has run.
        return !persist.isOpen();
    }

    @Override
    public void flush() {
        persist.flush();
    }

    public EntityManager getEntityManager() {
        return persist;
    }

    @Override
    public void runSql(SQLCommand sql) throws ServiceException {
        try {
            // Any failure while setting or running the command, including unchecked ones, is
            // wrapped in ServiceException.
            SQLQuery query = createQuery(Type.SQL);
            query.setQuery(sql.getCommand());
            query.execute();
        } catch (Exception ex) {
            throw new ServiceException("Falha na execução: SQL", ex);
        }
    }

}
