/*
 * Splits an SQL script into SQLCommand objects, joining lines until one ends with a semicolon and
 * skipping blank and comment lines; the Scanner closes the stream when done.
 */
package com.selnolia.core.utils.persistence;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class SqlReader {

    private List<SQLCommand> scriptContent;

    public SqlReader(InputStream script) {
        this.scriptContent = new ArrayList<>();
        try (Scanner scanner = new Scanner(script)) {
            StringBuilder currentStatement = new StringBuilder();
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // Only lines that start at column 0 with -- or # are skipped; indented comments
                // and whitespace-only lines are kept.
                if (line.isEmpty() || line.startsWith("--") || line.startsWith("#")) {
                    continue;
                }
                currentStatement.append(line);
                // A trailing space after ; keeps the statement open. The lines "INSERT INTO t" and
                // "VALUES (1);" become one command with a newline between them.
                if (line.endsWith(";")) {
                    scriptContent.add(new SQLCommand(currentStatement.toString()));
                    currentStatement = new StringBuilder();
                } else {
                    currentStatement.append("\n");
                }
            }
        }
    }

    public List<SQLCommand> getScriptContent() {
        return scriptContent;
    }
}
