/*
 * Validates a loyalty promocode for a customer and order value through the web client on a
 * background thread, passing the outcome to an ActionClientListener.
 */
package com.selnolia.core.loyalty;

import com.selnolia.application.Pdv;
import com.selnolia.server.actions.ActionClientListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class LoyaltyControler {

	private Logger log = Logger.getLogger(getClass().getName());



	public void validadePromocode(final String promocode, final String customerUUID, final int orderValue, final ActionClientListener<LoyaltyPromocodeValidadeResult> listener) {
		System.out.println("CustomerController.validadePromocode() promocode: "+promocode+" customerUUID: "+customerUUID);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The result's msg becomes the message the listener receives on success.
					LoyaltyPromocodeValidadeResult result = Pdv.getInstance().getWebClient().loyaltyPromocodeValidateRedeem(promocode, customerUUID,orderValue);
					System.out.println("LoyaltyControler.validadePromocode(...).new Runnable() {...}.run() "+result);
					// A missing result is still reported through onSucessHandler, with a null item
					// and a retry message, so listeners must check the item for null before using
					// it.
					if(result == null){
						listener.onSucessHandler("Não conseguiu validar o promocode na internet, por favor tente novamente.", null);
						log.info("Não conseguiu validar na internet o promocode");
						return;
					}
					listener.onSucessHandler(result.getMsg(), result);
				} catch (Exception e) {
					// Any exception, including one thrown by the listener's own success handler,
					// is reported with the same fixed connection message and the exception
					// attached.
					listener.onExceptionToUser("Não foi possivel validar o promocode, por favor verifique a conexão com a internet e tente novamente.", e);
				}
			}
		});
	}

}
