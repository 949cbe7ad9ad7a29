/*
 * Delegates lookups for a fixed entity class to its current PersistenceSession, which setSession
 * can replace between calls.
 */
package com.selnolia.core.utils.persistence;

import java.util.List;

public class PersistenceServiceImp<E, T> implements PersistenceService<E, T> {

    private PersistenceSession session;
    private Class clazz;

    public PersistenceServiceImp(Class clazz, PersistenceSession session) {
        this.session = session;
        this.clazz = clazz;
    }

    @Override
    public List<E> findAll() {
        return session.findAll(clazz);
    }

    @Override
    public E find(T id) {
        return (E) session.find(clazz, id);
    }
    
    @Override
    public PersistenceSession getSession() {
        return session;
    }
    
    @Override
    public void setSession(PersistenceSession dao) {
        this.session = dao;
    }
    
    @Override
    public void close() {
        // Closes the session itself, so any other holder of that same session can no longer use
        // it.
        session.close();
    }
}
