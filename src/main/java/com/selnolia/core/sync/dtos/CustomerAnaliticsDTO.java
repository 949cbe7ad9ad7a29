/*
 * Holds a list of analytics info records and prints itself as JSON via Gson; the list is null
 * until setInfos runs.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.util.List;

public class CustomerAnaliticsDTO {

	private List<CustomerAnaliticsInfoDTO> infos;

	@Override
	public String toString() {
		return  new Gson().toJson(this);
	}
	public List<CustomerAnaliticsInfoDTO> getInfos() {
		return infos;
	}

	public void setInfos(List<CustomerAnaliticsInfoDTO> infos) {
		this.infos = infos;
	}
	
}
