/*
 * Runs end to end against the backend that PdvTestSupport starts. The test lists the store's
 * vouchers through VoucherController, confirms the first pending one, and checks that the backend
 * snapshot records it as CONFIRMED. It then checks that a second confirmation comes back as an
 * error. Each controller call takes a listener and runs through Jobs.call, whose result gives the
 * success value, the message or the error text.
 */
package com.selnolia.core.voucher;

import static com.selnolia.core.Jobs.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.core.sync.dtos.VoucherDTO.VoucherStatus;
import com.selnolia.server.actions.ActionClientListener;

import java.util.List;

import org.junit.Test;

/**
 * Vouchers (Caixa > Vales): VoucherController lists the store's vouchers from the backend and
 * confirms a pending one.
 */
public class VoucherControllerTest {

	@Test
	public void aPendingVoucherIsListedAndConfirmedOnce() throws Exception {
		Pdv pdv = PdvTestSupport.start();
		VoucherController controller = pdv.getVoucherController();
		int storeId = pdv.getSettingsController().getStore().getId();
		List<VoucherDTO> vouchers = call((ActionClientListener<List<VoucherDTO>> l) -> controller.load(null, storeId, l)).ok();
		// findFirst().get() throws if the listed vouchers hold no PENDING one, which fails the
		// test.
		VoucherDTO pending = vouchers.stream().filter(v -> v.getStatusEnum() == VoucherStatus.PENDING).findFirst().get();

		assertEquals("Vale enviado para a impressora e confirmado.", call((ActionClientListener<VoucherDTO> l) -> controller.confirm(pending, l)).message);
		boolean confirmed = false;
		// The OR-accumulation passes if any voucher in the snapshot has the pending id and the
		// CONFIRMED status.
		for (JsonElement v : PdvTestSupport.cloud().snapshot().getAsJsonArray("vouchers")) {
			confirmed |= v.getAsJsonObject().get("id").getAsInt() == pending.getId()
					&& "CONFIRMED".equals(v.getAsJsonObject().get("status").getAsString());
		}
		assertTrue(confirmed);

		// the backend refuses a second confirmation and the screen gets its answer
		String refusal = call((ActionClientListener<VoucherDTO> l) -> controller.confirm(pending, l)).error();
		// The refusal text doubles as the assertion message, so a failure shows what came back; it
		// must contain the 409 status.
		assertTrue(refusal, refusal.contains("409"));
	}
}
