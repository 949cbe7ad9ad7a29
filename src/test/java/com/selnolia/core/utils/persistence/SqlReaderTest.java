/*
 * Checks how SqlReader splits a script into SQLCommand objects. Comment and blank lines are
 * dropped, and a command ends only at a line whose last character is a semicolon.
 */
package com.selnolia.core.utils.persistence;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class SqlReaderTest {

	@Test
	public void splitsOnLinesEndingWithSemicolon() {
		String script = "-- comentario\n"
				+ "CREATE TABLE a (\n"
				+ "  id INT, txt VARCHAR(5) DEFAULT ';x'\n"
				+ ");\n"
				+ "\n"
				+ "# outro\n"
				+ "INSERT INTO a VALUES (1, 'a');   \n"
				+ "INSERT INTO a VALUES (2, 'b');\n"
				+ "DELETE FROM a";
		List<SQLCommand> commands = new SqlReader(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8))).getScriptContent();
		// Only two commands: the final DELETE has no closing semicolon and is not returned.
		assertEquals(2, commands.size());
		assertEquals("CREATE TABLE a (\n  id INT, txt VARCHAR(5) DEFAULT ';x'\n);", commands.get(0).getCommand());
		// The first INSERT line has spaces after its semicolon, so it does not close the command
		// and is joined to the next line with a newline.
		assertEquals("INSERT INTO a VALUES (1, 'a');   \nINSERT INTO a VALUES (2, 'b');", commands.get(1).getCommand());
	}
}
