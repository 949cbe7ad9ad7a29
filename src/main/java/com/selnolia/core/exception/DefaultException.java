/*
 * Base exception that records a severity and the time the object was built. The shorter
 * constructors all chain into the three-argument one, filling in ERROR and a null cause. Every
 * instance therefore gets a timestamp, even when the cause is absent. Severity and time can still
 * be replaced through setters. getStackTraceString renders the full trace, including causes, as
 * text.
 */
package com.selnolia.core.exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

/**
 * Representa uma exceção interna ao aplicativo
 */
public class DefaultException extends Exception {

    private ExceptionLevel severity;
    private Date occurrenceTime;

    public DefaultException(String message) {
        this(ExceptionLevel.ERROR, message);
    }

    public DefaultException(ExceptionLevel severity, String message) {
        this(severity, message, null);
    }    

    public DefaultException(String message, Throwable cause) {
        this(ExceptionLevel.ERROR, message, cause);
    }

    public DefaultException(ExceptionLevel severity, String message, Throwable cause) {
		super(message, cause);
        this.severity = severity;
		// Set when the exception object is constructed, which may differ from when it is thrown or
		// logged.
		this.occurrenceTime = new Date();
    }

	public Date getOccurrenceTime() {
		return occurrenceTime;
	}

	public void setOccurrenceTime(Date occurrenceTime) {
		this.occurrenceTime = occurrenceTime;
	}

	public ExceptionLevel getSeverity() {
		return severity;
	}

	public void setSeverity(ExceptionLevel severity) {
		this.severity = severity;
	}

	/**
	 * Retorna um stack trace completo da exceção como texto
	 * @return Stack trace da exceção
	 */
	public String getStackTraceString() {
        // Prints the trace into an in-memory byte buffer and converts it with the platform default
        // charset; closing a ByteArrayOutputStream does nothing, so the null branch is not reached
        // in practice.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            try (PrintStream ps = new PrintStream(out)) {
                this.printStackTrace(ps);
                return out.toString();
            }
        } catch (IOException e) {
            return null;
        }
	}
}
