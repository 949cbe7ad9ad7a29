/*
 * Drives PayGoTEF end to end in one test: a credit sale of 1250 cents is approved and its fields
 * checked, an OrderPayment built from that approval is voided, and the same payment with its
 * authorisation number replaced is voided again and must be refused. Each call gets its own
 * TefResponses listener through PayGoTEF.getInstance, so each await only sees the responses of
 * that one call.
 */
package com.selnolia.integrations.tef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.integrations.tef.TefResponse.Type;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PayGo Web (PGWebLib stand-in) through PayGoTEF: a credit sale, then its void with the data the
 * payment screen keeps from the approval.
 */
public class PayGoTEFTest {

	@BeforeClass
	public static void start() throws Exception {
		// The shared application setup has to run once before PayGoTEF is used.
		PdvTestSupport.start();
	}

	@Test
	public void creditSaleIsApprovedAndVoidedWithThePaymentItGave() throws Exception {
		TefResponses sale = new TefResponses();
		// The amount is in cents: getValue returns it as the string "1250", and the store copy
		// prints it as R$ 12,50.
		PayGoTEF.getInstance(sale).payCredit(1250);
		TefResponse approved = sale.await(Type.OPERATION_APPROVED);
		assertTrue(sale.hasMessage("Aguarde, processando a transação..."));
		assertEquals("credito", approved.getMethodPayment());
		assertEquals("1250", approved.getValue());
		assertTrue(approved.getNsu().matches("\\d{9}"));
		assertTrue(approved.getControlNumber().matches("\\d{6}"));
		assertNotNull(approved.getDateTime());
		assertTrue(approved.getMessageClient().startsWith("VIA CLIENTE\n"));
		assertTrue(approved.getMessageStore().contains("CREDITO A VISTA\nVALOR: R$ 12,50"));

		// what OrderPaymentPanel3 keeps of an approval
		OrderPayment payment = new OrderPayment();
		payment.setValue(1250);
		payment.setTef(true);
		payment.setAuthNumber(approved.getControlNumber());
		payment.setTefNSU(approved.getNsu());
		payment.setTefDate(approved.getDateTime());
		payment.setTefValue(approved.getValue());

		TefResponses voided = new TefResponses();
		PayGoTEF.getInstance(voided).cancel(payment);
		// The first non-MESSAGE response is taken as the outcome whatever its type, so a rejection
		// fails the assertion below at once instead of waiting 30 seconds for a CANCEL_APPROVED
		// that never comes.
		TefResponse cancel = voided.await(r -> r.getType() != Type.MESSAGE);
		assertEquals(Type.CANCEL_APPROVED, cancel.getType());
		assertTrue(cancel.getMessageStore().contains("NSU ORIGINAL: " + approved.getNsu()));

		// Only the authorisation number changes, and the void is then expected to be refused as
		// finding no original transaction.
		payment.setAuthNumber("000000");
		TefResponses refused = new TefResponses();
		PayGoTEF.getInstance(refused).cancel(payment);
		TefResponse denied = refused.await(r -> r.getType() != Type.MESSAGE);
		assertEquals(Type.OPERATION_REJECTED, denied.getType());
		assertEquals("TRANSACAO ORIGINAL NAO ENCONTRADA", denied.getMessage());
	}
}
