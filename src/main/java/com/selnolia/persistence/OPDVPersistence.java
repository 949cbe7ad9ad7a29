/*
 * Lazily creates one shared connection to an embedded H2 database file named Pdv in the directory
 * PdvFiles supplies, then hands out sessions from it. On first use it checks whether the database
 * file exists. If it does not, the constructor runs three SQL scripts from the classpath in a
 * fixed order. getSession and shutdown both go through getInstance, so either one can trigger that
 * creation.
 */
package com.selnolia.persistence;

import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.core.utils.persistence.PersistenceDataBase;
import com.selnolia.core.utils.persistence.PersistenceSession;
import com.selnolia.core.utils.persistence.SQLCommand;
import com.selnolia.core.utils.persistence.SQLQuery;
import com.selnolia.core.utils.persistence.SqlReader;
import com.selnolia.core.utils.persistence.Type;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class OPDVPersistence extends PersistenceDataBase {


	/**
	 * Set by the first getInstance call and returned by every later one.
	 */
	private static OPDVPersistence persistence;
	
	private static OPDVPersistence getInstance(){
		
		if(persistence==null){
			String dataBaseFile="Pdv";
			
			File databasedir= PdvFiles.getDatabasedir();
			File databasefile=new File(databasedir, dataBaseFile);
			
			
			// H2 stores the database under the given name plus .mv.db, so this file's absence
			// decides whether the schema scripts run; the path passed on has no suffix.
			boolean newDataBase= !new File (databasedir,  dataBaseFile+".mv.db").exists();
			if(newDataBase){
				System.out.println("NEW DATA BASE!!!!!");
			}else{
				System.out.println("DATA BASE EXISTENTE!!!!!");
			}
			persistence=new OPDVPersistence(databasefile, newDataBase);
		}
		
		return persistence;
	}
	
	private  OPDVPersistence(File dataBaseFile, boolean newDataBase){
		// The URL is the file path plus ;AUTO_SERVER=TRUE, an H2 option that lets several
		// processes open the same file.
		super("OPdvPU", "", "", dataBaseFile.getPath()+";AUTO_SERVER=TRUE", "", "");
		
	
		// Schema scripts run only on first creation; if one throws, the connection is closed and the
		// file removed, so the next start creates the schema again.
		if(newDataBase){
			try {
				// Cria tabelas H2
				createH2DataBase();
				createCepBr();
				createIbpt();
			} catch (Exception e) {
				e.printStackTrace();
				closeConnection();
				new File(dataBaseFile.getPath()+".mv.db").delete();
				throw new RuntimeException(e);
			}
		
		}

	}
	
	/**
	 * Cria o banco de dados
	 * 
	 * @throws Exception 
	 */
	private void createH2DataBase() throws Exception{
		
		
		// Every script statement runs in one transaction; if any statement throws, commit is
		// skipped and the exception reaches the constructor's cleanup.
		PersistenceSession session = openSession();

		session.begin();
		
		InputStream stream=getClass().getResourceAsStream("/com/selnolia/persistence/scripts/Sql.sql");

		SqlReader reader=new SqlReader(stream);
		List<SQLCommand> scriptContent = reader.getScriptContent();
		for (SQLCommand sql : scriptContent) {
			SQLQuery query = session.createQuery(Type.SQL);
			query.setQuery(sql.getCommand());
			query.execute();
		}

		session.commit();
		
	}
	
		/**
		 * Same pattern as createH2DataBase, applied to the cepbr_create.sql script.
		 */
		private void createCepBr() throws Exception {
			
			PersistenceSession session = openSession();

			session.begin();
			
			InputStream stream=getClass().getResourceAsStream("/com/selnolia/persistence/scripts/cepbr_create.sql");

			SqlReader reader=new SqlReader(stream);
			List<SQLCommand> scriptContent = reader.getScriptContent();
			for (SQLCommand sql : scriptContent) {
				SQLQuery query = session.createQuery(Type.SQL);
				query.setQuery(sql.getCommand());
				query.execute();
			}

			session.commit();
		}
		
		/**
		 * Runs last of the three, applying ibpt_create.sql.
		 */
		private void createIbpt()throws Exception {
			
			PersistenceSession session = openSession();

			session.begin();
			
			InputStream stream=getClass().getResourceAsStream("/com/selnolia/persistence/scripts/ibpt_create.sql");

			SqlReader reader=new SqlReader(stream);
			List<SQLCommand> scriptContent = reader.getScriptContent();
			for (SQLCommand sql : scriptContent) {
				SQLQuery query = session.createQuery(Type.SQL);
				query.setQuery(sql.getCommand());
				query.execute();
			}

			session.commit();
		}
	
	public static PersistenceSession getSession(){
		// Each call opens a fresh session on the shared instance.
		return getInstance().openSession();
		
	}
	public static void shutdown(){
		// Goes through getInstance, so calling it first creates the database before closing it.
		getInstance().closeConnection();
	}
	
	

}
