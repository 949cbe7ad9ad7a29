/*
 * Holds a status, a work-shift count, a work-shift id and a competence date, each returned exactly
 * as last set.
 */
package com.selnolia.core.sync.dtos;

import java.util.Date;

public class OrderReveivedDTO {

	/**
	 * The counters are boxed Integer, so each can be null when absent; unboxing a null getter
	 * result into an int throws NullPointerException.
	 */
	private Integer status;
	private Integer workShiftCount;
	private Integer workShiftId;
	private Date competenceDate;
	

	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getWorkShiftCount() {
		return workShiftCount;
	}
	public void setWorkShiftCount(Integer workShiftCount) {
		this.workShiftCount = workShiftCount;
	}
	public Integer getWorkShiftId() {
		return workShiftId;
	}
	public void setWorkShiftId(Integer workShiftId) {
		this.workShiftId = workShiftId;
	}
	public Date getCompetenceDate() {
		return competenceDate;
	}
	public void setCompetenceDate(Date competenceDate) {
		this.competenceDate = competenceDate;
	}
	
}
