/*
 * Wraps a single work shift id and renders itself as JSON through Gson; an unset id reads 0.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

public class WorkShiftResultDTO {

	private int workShiftId;
	
	@Override
	public String toString() {
		return  new Gson().toJson(this);
	}
	public int getWorkShiftId() {
		return workShiftId;
	}
	public void setWorkShiftId(int workShiftId) {
		this.workShiftId = workShiftId;
	}
}
