/*
 * Checks OrderController.tefReprint against the current order's payments. With no payment, the
 * listener receives the no-receipt message at once. After a TEF payment is added, the success
 * message arrives later, so the test polls for it. The listener records every success and error
 * text in one list, in arrival order.
 */
package com.selnolia.integrations.cappta;

import static org.junit.Assert.assertEquals;

import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.integrations.PaymentScreen;
import com.selnolia.server.actions.ActionClientListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * The order list's TEF receipt reprint (OrderController.tefReprint, Cappta stand-in).
 */
public class TefReprintTest {

	@Test
	public void reprintsTheOrdersTefPaymentAndSaysWhenThereIsNone() throws Exception {
		PdvTestSupport.start();
		// as the TEF configuration screen (ConfigTefPanel) does
		Cappta.getInstance().initialize(Pdv.getInstance().getSettingsController().getStore().getCnpj(), 1);
		OrderController orders = new OrderController();
		// Creates the new order for the logged-in user that addPayment and tefReprint then work
		// on.
		orders.getNewOrderDefault(OrderSourceEnum.SERVICEDESK, Pdv.getInstance().getLoginController().getLoggedUser().getId());
		// CopyOnWriteArrayList because the second answer may be added from another thread while
		// the test polls.
		List<String> answers = new CopyOnWriteArrayList<>();
		ActionClientListener<Void> listener = new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void v) {
				answers.add(message);
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				answers.add("error: " + message);
			}

			@Override
			public void onFinish() {
			}
		};
		orders.tefReprint(1, listener);
		// Read right away: for an order without a TEF payment, the answer is already in the list
		// when tefReprint returns.
		assertEquals("Nenhum cupom para reimprimir", answers.get(0));

		OrderPayment payment = new OrderPayment();
		payment.setMethodKey("credito");
		payment.setValue(3000);
		// The TEF flag is what gives this payment a receipt to reprint.
		payment.setTef(true);
		payment.setAuthNumber("482913");
		orders.addPayment(payment);
		orders.tefReprint(2, listener);
		// Polls for up to 30 s; the lambda returns null until a second answer has arrived.
		PaymentScreen.await(() -> answers.size() > 1 ? true : null);
		assertEquals("Enviado para a impressora com sucesso", answers.get(1));
	}
}
