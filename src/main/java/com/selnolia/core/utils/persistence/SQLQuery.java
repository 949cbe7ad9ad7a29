/*
 * A query built from text plus parameters, then read as a list, a capped list or a single result,
 * or run as an update.
 */
package com.selnolia.core.utils.persistence;

import java.util.List;

public interface SQLQuery {

    public void setQuery(String query);

    public void putParameter(String parameterName, Object parameter);

    public <T> List<T> getResultList();

    public <T> List<T> getResultList(int maxResults);

    public <T> T getSingleResult();

    public void execute();

    public void clearParameters();
}
