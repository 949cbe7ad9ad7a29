/*
 * Two-valued outcome, OK or ERROR, for SAT integration results.
 */
package com.selnolia.integrations.sat;

public enum ResultStatus {
    OK, ERROR
}
