/*
 * Holds one statement's text trimmed of surrounding whitespace; a null text fails with
 * NullPointerException.
 */
package com.selnolia.core.utils.persistence;

public class SQLCommand {

    private String command;

    public SQLCommand(String command) {
        this.command = command.trim();
    }

    public String getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return command;
    }
}
