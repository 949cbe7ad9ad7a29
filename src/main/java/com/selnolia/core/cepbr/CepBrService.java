/*
 * Declares address persistence operations over CepBrEndereco: lookup by zip, city and street
 * listings, a state check, and bulk delete and load.
 */
package com.selnolia.core.cepbr;

import com.selnolia.core.utils.persistence.PersistenceService;

import java.util.List;

public interface CepBrService extends PersistenceService<CepBrEndereco, Integer>{

	CepBrEndereco findAddress(int zip);
	
	List<CepBrCidade> listCities(String state);

	List<CepBrEndereco> listStreets(int cityId, String text);

	boolean isState(String state);

	boolean deleteAllCepBR() throws Exception;

	void insertAllCepBr(String uf) throws Exception;

}
