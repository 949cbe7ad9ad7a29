/*
 * Creates a JPA EntityManagerFactory for the named persistence unit. It points the factory at an
 * H2 URL built from the schema name, with the given user and password. It then hands out
 * EntityManagers, or sessions wrapping them. The factory lives until closeConnection, and each
 * session opened from it owns its own EntityManager.
 */
package com.selnolia.core.utils.persistence;

import java.util.HashMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public abstract class PersistenceDataBase {

    private EntityManagerFactory factory;

    public PersistenceDataBase(String persistenceProvider,
                               String serverIp,
                               String serverPort,
                               String schemaName,
                               String userName,
                               String userPassword) {
        HashMap<String, String> persistenceMap = new HashMap<>();
        // Only schemaName shapes the URL; entries in this map override the same properties from
        // the persistence unit.
        persistenceMap.put("javax.persistence.jdbc.url", "jdbc:h2:" + schemaName);
        persistenceMap.put("javax.persistence.jdbc.user", userName);
        persistenceMap.put("javax.persistence.jdbc.password", userPassword);
        System.out.println("persistenceMap url = " + persistenceMap.get("javax.persistence.jdbc.url")
                + ", user = " + persistenceMap.get("javax.persistence.jdbc.user"));
        factory = Persistence.createEntityManagerFactory(persistenceProvider, persistenceMap);
    }
    
    public EntityManager createEntityManager() {
        return factory.createEntityManager();
    }

    public PersistenceSession openSession() {
        return new PersistenceSessionImp(createEntityManager());
    }
    
    /**
     * Exceptions from closing are swallowed, so calling this on an already closed factory does not
     * fail.
     */
    public void closeConnection() {
        try {
            factory.close();
        } catch (Exception ex) {
        }
    }

    public boolean isOpen() {
        return factory.isOpen();
    }
}
