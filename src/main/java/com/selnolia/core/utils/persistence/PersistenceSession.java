/*
 * A unit of work against the database. It covers entity lookup; explicit begin, commit and
 * rollback; create for new entities versus edit for existing ones; query creation by Type; and
 * running a single SQLCommand. Failures surface as specific checked exceptions.
 */
package com.selnolia.core.utils.persistence;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.exception.persistence.BeginException;
import com.selnolia.core.exception.persistence.CommitException;
import com.selnolia.core.exception.persistence.RollbackException;
import com.selnolia.core.exception.persistence.SaveException;

import java.util.List;

public interface PersistenceSession extends AutoCloseable {

    public <T> T find(Class<T> clazz, Object id);

    public <T> List<T> findAll(Class<T> clazz);

    public void begin() throws BeginException;

    public void commit() throws CommitException;

    public void rollback() throws RollbackException;

    public void create(Object entity) throws SaveException;

    public void edit(Object entity) throws SaveException;

    /**
     * The Type decides whether the returned query runs as native SQL or JPQL.
     */
    public SQLQuery createQuery(Type type);

    public boolean isClosed();

    public void flush();

    @Override
    public void close();

    public void runSql(SQLCommand sql) throws ServiceException;
}
