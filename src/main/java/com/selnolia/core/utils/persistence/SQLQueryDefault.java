/*
 * Collects query text and parameters, then builds a fresh JPA Query from them on every read or
 * execute, as native SQL or JPQL depending on the Type. Parameters accumulate across calls until
 * clearParameters. Reads clear the EntityManager first; execute does not.
 */
package com.selnolia.core.utils.persistence;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class SQLQueryDefault implements SQLQuery {

    private List<QueryParameter> parameters = new ArrayList<>();
    private String query;
    private EntityManager em;
    private Type type;

    public SQLQueryDefault(EntityManager em, Type type) {
        this.em = em;
        this.type = type;
    }

    @Override
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void putParameter(String parameterName, Object parameter) {
        QueryParameter param = new QueryParameter();
        param.parameterName = parameterName;
        param.parameter = parameter;
        // Duplicate names are kept as separate entries; for JPQL, the last one bound wins.
        parameters.add(param);
    }

    @Override
    public void clearParameters() {
        parameters.clear();
    }

    @Override
    public <T> List<T> getResultList() {
        return getResultList(0);
    }

    @Override
    public <T> List<T> getResultList(int maxResults) {
        em.clear();
        Query query = createQuery();
        // Zero or a negative maxResults means no limit; getResultList() passes 0.
        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }
        return query.getResultList();
    }

    @Override
    public <T> T getSingleResult() {
        em.clear();
        Query query = createQuery();
        // JPA throws NoResultException when there are no rows and NonUniqueResultException when
        // there is more than one.
        return (T) query.getSingleResult();
    }

    @Override
    public void execute() {
        Query query = createQuery();
        query.executeUpdate();
    }

    private Query createQuery() {
        if (type == Type.SQL) {
            Query query = em.createNativeQuery(this.query);
            // Native SQL binds positionally in insertion order starting at 1 and ignores the
            // names, so the first putParameter fills position 1.
            for (int i = 0; i < parameters.size(); i++) {
                query.setParameter(i + 1, parameters.get(i).parameter);
            }
            return query;
        } else {
             Query query = em.createQuery(this.query);
            for (QueryParameter param : parameters) {
                query.setParameter(param.parameterName, param.parameter);
            }
            return query;
        }
    }

    private class QueryParameter {

        private String parameterName;
        private Object parameter;

        public QueryParameter() {
        }
    }
}
