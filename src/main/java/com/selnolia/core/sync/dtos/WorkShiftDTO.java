/*
 * Serializable description of one work shift: its uuid, open and close times, the users who opened
 * and closed it, three counters and printed text. toString renders the object as JSON through
 * Gson, and by Gson's default fields that are null are left out of that output.
 */
package com.selnolia.core.sync.dtos;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

public class WorkShiftDTO implements Serializable{

	private static final long serialVersionUID = 1L;

	private String uuid;
	private Date openedAt;
	private Date closedAt;
	/**
	 * The user ids are nullable Integer while the counters are int starting at 0, so a shift not
	 * yet closed has no closedUserId and no closedAt, and both are absent from the JSON.
	 */
	private Integer openedUserId;
	private Integer closedUserId;
	private int countTotal=0;
	private int countCancel=0;
	private int countFinished=0;
	/**
	 * Explicitly null, the same as the default, so a shift with no printed text omits the key in
	 * toString.
	 */
	private String textPrinted = null;
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public Date getOpenedAt() {
		return openedAt;
	}
	public void setOpenedAt(Date openedAt) {
		this.openedAt = openedAt;
	}
	public Date getClosedAt() {
		return closedAt;
	}
	public void setClosedAt(Date closedAt) {
		this.closedAt = closedAt;
	}
	public Integer getOpenedUserId() {
		return openedUserId;
	}
	public void setOpenedUserId(Integer openedUserId) {
		this.openedUserId = openedUserId;
	}
	public Integer getClosedUserId() {
		return closedUserId;
	}
	public void setClosedUserId(Integer closedUserId) {
		this.closedUserId = closedUserId;
	}
	@Override
	public String toString() {
		return  new Gson().toJson(this);
	}
	public int getCountTotal() {
		return countTotal;
	}
	public void setCountTotal(int countTotal) {
		this.countTotal = countTotal;
	}
	public int getCountCancel() {
		return countCancel;
	}
	public void setCountCancel(int countCancel) {
		this.countCancel = countCancel;
	}
	public int getCountFinished() {
		return countFinished;
	}
	public void setCountFinished(int countFinished) {
		this.countFinished = countFinished;
	}
	public String getTextPrinted() {
		return textPrinted;
	}
	public void setTextPrinted(String textPrinted) {
		this.textPrinted = textPrinted;
	}
	
	
}
