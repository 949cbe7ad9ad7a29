/*
 * Read access to one entity type E keyed by id type T over a swappable PersistenceSession; close
 * declares no checked exception.
 */
package com.selnolia.core.utils.persistence;

import java.util.List;

public interface PersistenceService<E, T> extends AutoCloseable {

    public List<E> findAll();
    
    public E find(T id);
    
    public PersistenceSession getSession();
    
    public void setSession(PersistenceSession dao);
    
    @Override
    public void close();
}
