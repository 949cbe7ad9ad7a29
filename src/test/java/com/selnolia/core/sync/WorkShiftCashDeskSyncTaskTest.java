/*
 * Checks that one run of the work shift sync task sends the open shift and its cash desk to the
 * cloud, links the desk to the shift's server id, and includes a 1234 credit entry created just
 * before. The cloud snapshot keys shifts and desks by uuid, and the server ids the program stored
 * locally are compared with the ids the cloud assigned.
 */
package com.selnolia.core.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.Jobs;
import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.cashdesk.EntryType;
import com.selnolia.core.workshift.WorkShift;

import org.junit.Test;

/**
 * WorkShiftCashDeskSyncTask: the open work shift reaches the cloud first, then the cash desk
 * (with its entries) under the shift's server id.
 */
public class WorkShiftCashDeskSyncTaskTest {

	@Test
	public void theShiftAndTheCashDeskWithItsEntriesReachTheCloud() throws Exception {
		Pdv pdv = Jobs.start();
		// A credit entry with a known value and observation, so it can be picked out among the
		// desk's entries; ok() yields the listener's result.
		Jobs.<Void>call(l -> pdv.getCashDeskController().createUserEntry(EntryType.CREDIT, 1234, "Suprimento de teste", null, l)).ok();

		pdv.getWorkShiftSyncTask().execute();

		CashDesk desk = pdv.getCashDeskController().getCashDesk();
		WorkShift shift = desk.getWorkShift();
		JsonObject cloud = PdvTestSupport.cloud().snapshot();
		JsonObject sentShift = cloud.getAsJsonObject("workShifts").getAsJsonObject(shift.getUuid());
		JsonObject sentDesk = cloud.getAsJsonObject("cashDesks").getAsJsonObject(desk.getUuid());
		// A non-zero server id shows that the shift was sent and the cloud's id was stored
		// locally.
		assertNotEquals(0, shift.getIds());
		assertEquals(sentShift.get("id").getAsInt(), shift.getIds());
		// The desk was sent under the shift's server id, so the shift had to reach the cloud
		// first.
		assertEquals(shift.getIds(), sentDesk.get("workShiftId").getAsInt());
		assertEquals(sentDesk.get("id").getAsInt(), desk.getIds());
		// The flag is OR-ed over all entries, so one matching entry is enough even when the desk
		// holds entries from earlier tests.
		boolean entrySent = false;
		for (JsonElement e : sentDesk.getAsJsonArray("entries")) {
			JsonObject entry = e.getAsJsonObject();
			entrySent |= entry.get("value").getAsInt() == 1234 && "Suprimento de teste".equals(entry.get("observation").getAsString());
		}
		assertTrue("the deposit did not reach the cloud: " + sentDesk, entrySent);
	}
}
