/*
 * Holds a product's availability rules (status, a per-weekday mask, a date range and up to two
 * daily time shifts) and decides whether a given moment falls inside them. isAvailability runs the
 * checks in a fixed order and passes each shift string to isAvailabilityHour, which turns it into
 * start and end instants on today's date. toString emits the fields as JSON through Gson.
 */
package com.selnolia.core.product;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ProductAvailability implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Read one character at a time at dayOfWeek-1, and a '0' there makes the product unavailable
	 * that day.
	 */
	private String availabilityDays;
	/**
	 * Expected as "HH:mm|HH:mm", start then end; parsed by isAvailabilityHour.
	 */
	private String availabilityShift1;
	private String availabilityShift2;
	private String status;
	private Date availabilityStartDate;
	private Date availabilityEndDate;

	public String getAvailabilityDays() {
		return availabilityDays;
	}

	public void setAvailabilityDays(String availabilityDays) {
		this.availabilityDays = availabilityDays;
	}

	public String getAvailabilityShift1() {
		return availabilityShift1;
	}

	public void setAvailabilityShift1(String availabilityShift1) {
		this.availabilityShift1 = availabilityShift1;
	}

	public String getAvailabilityShift2() {
		return availabilityShift2;
	}

	public void setAvailabilityShift2(String availabilityShift2) {
		this.availabilityShift2 = availabilityShift2;
	}

	public Date getAvailabilityStartDate() {
		return availabilityStartDate;
	}

	public void setAvailabilityStartDate(Date availabilityStartDate) {
		this.availabilityStartDate = availabilityStartDate;
	}

	public Date getAvailabilityEndDate() {
		return availabilityEndDate;
	}

	public void setAvailabilityEndDate(Date availabilityEndDate) {
		this.availabilityEndDate = availabilityEndDate;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * A null status means always available, before any other field is read. Both date bounds are
	 * exclusive: now equal to the end date, or equal to the start date, returns false. With no
	 * shifts set the answer is true. If shift 1 fails, shift 2 decides, and false is returned when
	 * shift 2 is null.
	 */
	public boolean isAvailability(int dayOfWeek, Date now){
		if( getStatus() == null){
			return true;
		}else if( !getStatus().equalsIgnoreCase("ACTIVE")  ){
			return false;
		}else if( getAvailabilityDays().charAt(dayOfWeek-1) == '0'){
			return false;
		}else if (getAvailabilityEndDate() != null && !now.before(getAvailabilityEndDate() )) {
			return false;
		}else if (getAvailabilityStartDate() != null && !now.after(getAvailabilityStartDate() )) {
			return false;
		}else if (getAvailabilityShift1() == null && getAvailabilityShift2() == null) {
			return true;
		// a shift of 03:00 to 02:59 covers the whole day
		}else if ( (getAvailabilityShift1() != null && getAvailabilityShift1().equals("03:00|02:59")) ||
				( getAvailabilityShift2() != null && getAvailabilityShift2().equals("03:00|02:59")) ) {
			return true;
		}else if (getAvailabilityShift1() != null && isAvailabilityHour(getAvailabilityShift1(), now)) {
			return true;
		}else if (getAvailabilityShift2() != null ) {
			if (isAvailabilityHour(getAvailabilityShift2(), now)) {
				return true;
			}else{
				return false;
			}
		}
		return false;
	}

	private boolean isAvailabilityHour(String availabilityShift, Date now) {
		if( availabilityShift == null){
			return true;
		}

		String[] workshiftSplit = availabilityShift.split("\\|");
		String[] timeIni = workshiftSplit[0].split(":");
		String[] timeEnd = workshiftSplit[1].split(":");
		// Start is set at second 0 and end at second 59, so the end minute counts as inside the
		// shift.
		Calendar ini = Calendar.getInstance();
		ini.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeIni[0]));
		ini.set(Calendar.MINUTE,      Integer.parseInt(timeIni[1]));
		ini.set(Calendar.SECOND, 0);

		Calendar end = Calendar.getInstance();
		end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeEnd[0]));
		end.set(Calendar.MINUTE, 	  Integer.parseInt(timeEnd[1]));
		end.set(Calendar.SECOND, 59);

		// shift crosses midnight
		if( ini.after(end) ){
			if (now.after(end.getTime())) {
				end.add(Calendar.DAY_OF_MONTH, 1);
			} else {
				ini.add(Calendar.DAY_OF_MONTH, -1);
			}
		}

		System.out.println("ini: " + ini.getTime());
		System.out.println("end: " + end.getTime());
		System.out.println("now: " + now);

		if (now.before(ini.getTime()) || now.after(end.getTime()) ) {
			return false;
		}

		return true;
	}

	public static void main(String[] args) {


		TimeZone tz = TimeZone.getDefault();
		// The offset is in milliseconds, and integer division drops any part of an hour, so
		// -10800000 becomes -3.
		int hourDifLocalTime = tz.getOffset(15) / 60 / 60 / 1000;

		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, (hourDifLocalTime * -1) );
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		long nowInSeconds = (now.get(Calendar.HOUR_OF_DAY) *60*60) + (now.get(Calendar.MINUTE) * 60);

		System.out.println("dayOfWeek: " + dayOfWeek +" nowInSeconds "+ nowInSeconds+ " now: " + now.getTime());
	}
}
