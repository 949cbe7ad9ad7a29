/*
 * Chooses how SQLQueryDefault builds queries: SQL as native with positional parameters, JPQL with
 * named ones.
 */
package com.selnolia.core.utils.persistence;

public enum Type {
    SQL, JPQL, 
}
