/*
 * Builds identifier strings by joining, with hyphens, a random UUID, the merchant id, the store id
 * and the current time in milliseconds; the cash desk variant adds the work shift id before the
 * time.
 */
package com.selnolia.core.workshift;

import java.util.Date;
import java.util.UUID;

public class WorkShiftUUID {

	
	/**
	 * storeId is the first parameter, but merchantID comes first in the string.
	 */
	public static String gerenate(int storeId, int merchantID){
		return new StringBuilder(UUID.randomUUID().toString())
				.append("-")
				.append(merchantID)
				.append("-")
				.append(storeId)
				.append("-")
				.append(new Date().getTime()).toString();
	}

	public static String gerenateCashDesk(int workShiftId, int storeId, int merchantID){
		return new StringBuilder(UUID.randomUUID().toString())
				.append("-")
				.append(merchantID)
				.append("-")
				.append(storeId)
				.append("-")
				.append(workShiftId)
				.append("-")
				.append(new Date().getTime()).toString();
	}

}
