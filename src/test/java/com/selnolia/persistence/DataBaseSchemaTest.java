/*
 * Checks a database created from scratch. TestDataBase.fresh deletes the local files once per JVM,
 * and the first session recreates them from the scripts. The tests then check the stored version
 * row, the H2 file on disk and that Hibernate validation accepts the schema.
 */
package com.selnolia.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.settings.Settings;
import com.selnolia.core.settings.SettingsService;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataBaseSchemaTest {

	@BeforeClass
	public static void setUp() {
		TestDataBase.fresh();
	}

	@Test
	public void newDataBaseIsCreatedByTheScriptsAtTheCurrentVersion() throws Exception {
		try (SettingsService service = ServicePersistenceFactory.openSettingsService()) {
			Settings version = service.find(Settings.DATABASE_VERSION);
			assertNotNull("database_version row", version);
			// The version stored in settings must equal the version the program expects.
			assertEquals(VersionDescriptor.getDataBaseVersion(), Integer.parseInt(version.getValue()));
		}
		// H2 stores the database at the base path plus .mv.db.
		assertTrue(new java.io.File(TestDataBase.file().getPath() + ".mv.db").exists());
	}

	/**
	 * Hibernate checks every mapped table and column of the unit against the created schema.
	 */
	@Test
	public void schemaMatchesTheEntityMappings() {
		// opening a session makes sure the scripts have run
		ServicePersistenceFactory.openSession().close();
		Map<String, String> map = new HashMap<>();
		// AUTO_SERVER lets this second connection open the file the program already holds.
		map.put("javax.persistence.jdbc.url", "jdbc:h2:" + TestDataBase.file().getPath() + ";AUTO_SERVER=TRUE");
		map.put("javax.persistence.jdbc.user", "");
		map.put("javax.persistence.jdbc.password", "");
		// In validate mode Hibernate changes nothing, and createEntityManagerFactory fails if a
		// mapped table or column is missing, so reaching close is the pass.
		map.put("hibernate.hbm2ddl.auto", "validate");
		EntityManagerFactory factory = Persistence.createEntityManagerFactory("OPdvPU", map);
		factory.close();
	}
}
