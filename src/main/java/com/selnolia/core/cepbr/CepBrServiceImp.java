/*
 * Implements address lookups and bulk loading over the cepbr tables through the inherited session.
 * Lookups are JPQL queries with named parameters. deleteAllCepBR clears addresses, neighbourhoods
 * and cities in one transaction. insertAllCepBr replays a per-state SQL script from the classpath
 * in one transaction.
 */
package com.selnolia.core.cepbr;

import com.selnolia.core.exception.FileCEPBrNotFoundException;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.persistence.PersistenceSession;
import com.selnolia.core.utils.persistence.SQLCommand;
import com.selnolia.core.utils.persistence.SQLQuery;
import com.selnolia.core.utils.persistence.SqlReader;
import com.selnolia.core.utils.persistence.Type;
import com.selnolia.persistence.PdvService;

import java.io.InputStream;
import java.util.List;

public class CepBrServiceImp extends PdvService<CepBrEndereco, Integer> implements CepBrService {

	public CepBrServiceImp(PersistenceSession session) {
		super(CepBrEndereco.class, session);
	}
	
	@Override
	public CepBrEndereco findAddress(int zip) {
		PersistenceSession session = getSession();
		// The int zip is turned into the string key by StringsUtil.toStringZip before the find.
		return session.find(CepBrEndereco.class, StringsUtil.toStringZip(zip));
	}

	@Override
	public List<CepBrCidade> listCities(String state) {
		final SQLQuery query = getSession().createQuery(Type.JPQL);
		StringBuilder builder = new StringBuilder("SELECT p FROM CepBrCidade p WHERE p.state = :state ");
		query.putParameter("state", state);
		query.setQuery(builder.toString());
		return query.getResultList();
	}
	
	@Override
	public List<CepBrEndereco> listStreets(int cityId, String text) {
		final SQLQuery query = getSession().createQuery(Type.JPQL);
		StringBuilder builder = new StringBuilder("SELECT p FROM CepBrEndereco p WHERE p.city.cityId = :cityId ");
		// When StringsUtil.isValid accepts the text, the street must contain it regardless of
		// case, so "flor" matches "Rua das Flores"; otherwise every street of the city is listed.
		if (StringsUtil.isValid(text)) {
			builder.append(" and upper(p.street) like upper(:text) ");
			query.putParameter("text", new StringBuilder("%").append(text).append("%").toString());
		}
		query.putParameter("cityId", cityId);
		query.setQuery(removeAndWhereInQuery(builder));
		return query.getResultList();
	}

	@Override
	public boolean isState(String state) {
		final SQLQuery query = getSession().createQuery(Type.JPQL);
		query.setQuery("SELECT p FROM CepBrCidade p WHERE p.state = :state");
		// state is upper-cased here but not in listCities, and one matching city is enough for
		// true.
		query.putParameter("state", state.toUpperCase());
		return !query.getResultList(1).isEmpty();
	}
	
	@Override
	public boolean deleteAllCepBR() throws Exception {
		final PersistenceSession session = getSession();
		session.begin();
		// Addresses go first, then neighbourhoods, then cities, so rows that refer to a
		// neighbourhood or city are gone before their targets.
		SQLQuery queryItems = session.createQuery(Type.JPQL);
		queryItems.setQuery("DELETE FROM CepBrEndereco");
		queryItems.execute();

		queryItems = session.createQuery(Type.JPQL);
		queryItems.setQuery("DELETE FROM CepBrBairro");
		queryItems.execute();

		queryItems = session.createQuery(Type.JPQL);
		queryItems.setQuery("DELETE FROM CepBrCidade");
		queryItems.execute();

		// The method returns true whenever it reaches this point; a thrown exception skips the
		// commit.
		session.commit();
		return true;
	}

	@Override
	public void insertAllCepBr(final String uf) throws Exception{
		// For example, uf "SP" loads /com/selnolia/persistence/scripts/cepbr_sp.sql from the
		// classpath.
		String archive = new StringBuilder("/com/selnolia/persistence/scripts/cepbr_").append(uf.toLowerCase()).append(".sql").toString();
		InputStream stream = getClass().getResourceAsStream(archive);
		// A missing script fails before any transaction begins.
		if (stream == null) {
			throw new FileCEPBrNotFoundException(new StringBuilder("O arquivo de CEPS do UF ").append(uf).append(" NAO foi encontrado....").toString());
		}
		PersistenceSession session = getSession();
		session.begin();
		SqlReader reader = new SqlReader(stream);
		List<SQLCommand> scriptContent = reader.getScriptContent();
		// Each parsed command runs as native SQL in script order; one that throws skips the
		// commit.
		for (SQLCommand sql : scriptContent) {
			SQLQuery query = session.createQuery(Type.SQL);
			query.setQuery(sql.getCommand());
			query.execute();
		}
		session.commit();
	}

}
