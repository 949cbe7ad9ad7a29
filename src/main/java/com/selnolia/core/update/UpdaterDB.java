package com.selnolia.core.update;

import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.settings.Settings;
import com.selnolia.core.utils.persistence.PersistenceSession;
import com.selnolia.core.utils.persistence.SQLCommand;
import com.selnolia.core.utils.persistence.SQLQuery;
import com.selnolia.core.utils.persistence.SqlReader;
import com.selnolia.core.utils.persistence.Type;
import com.selnolia.persistence.ServicePersistenceFactory;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Brings an older local database up to VersionDescriptor.getDataBaseVersion(). Each version v
 * has its script in /com/selnolia/persistence/scripts/update/update_v.sql; the scripts run in
 * order, each in its own transaction together with the new "database_version" value, so a failure
 * leaves the database at the last version that went through.
 */
public class UpdaterDB {

	private static final String SCRIPT_PATH = "/com/selnolia/persistence/scripts/update/update_";

	private Logger log = Logger.getLogger(getClass().getName());
	private int currentVersion;

	public UpdaterDB(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	/**
	 * A missing script stops the update with an error instead of marking the database as updated.
	 */
	public void update() throws Exception {
		int targetVersion = VersionDescriptor.getDataBaseVersion();
		for (int version = currentVersion + 1; version <= targetVersion; version++) {
			String script = SCRIPT_PATH + version + ".sql";
			InputStream stream = getClass().getResourceAsStream(script);
			if (stream == null)
				throw new Exception("Script de atualização do banco de dados para a versão " + version + " não encontrado (" + script + ")");

			log.info("atualizando o banco de dados para a versao " + version);
			PersistenceSession session = ServicePersistenceFactory.openSession();
			try {
				session.begin();
				for (SQLCommand sql : new SqlReader(stream).getScriptContent()) {
					SQLQuery query = session.createQuery(Type.SQL);
					query.setQuery(sql.getCommand());
					query.execute();
				}
				Settings setting = new Settings();
				setting.setIdSetting(Settings.DATABASE_VERSION);
				setting.setValue(String.valueOf(version));
				session.edit(setting);
				session.commit();
			} catch (Exception e) {
				try {
					session.rollback();
				} catch (Exception e2) {
					log.error(e2);
				}
				throw new Exception("Falha ao atualizar o banco de dados para a versão " + version, e);
			} finally {
				session.close();
			}
		}
	}
}
