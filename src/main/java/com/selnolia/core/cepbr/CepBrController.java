/*
 * Runs address lookups off the calling thread and reports the results through an
 * ActionClientListener. listCities goes through a lazily created DeliveryAreaActionClient, and
 * listStreetsRemotely calls the Pdv web client's street search. Each call starts a new
 * single-thread executor for its one task.
 */
package com.selnolia.core.cepbr;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.sync.dtos.AddressDTO;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.server.deliveryarea.DeliveryAreaActionClient;

import java.util.List;
import java.util.concurrent.Executors;

public class CepBrController {

	private DeliveryAreaActionClient actionClient;
	
	public void listCities(final String state, final ActionClientListener<List<CepBrCidade>> listener){
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					listener.onSucessHandler("Cidades retornadas", getActionClient().listCities(state));
				} catch (Exception e) {
					listener.onExceptionHandler(e);
				}
			}
		});
	}
	
	
	public void listStreetsRemotely(final int cityId, final String text, final ActionClientListener<List<AddressDTO>> listener){
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Only CommunicationException becomes a user-facing message; other exceptions
					// are not passed to the listener.
					listener.onSucessHandler("Ruas retornadas", Pdv.getInstance().getWebClient().getAddressByStreetSearch(cityId, text));
				} catch (CommunicationException e) {
					listener.onExceptionToUser("Não foi possivel buscar endereço. Verifique sua conexão de internet e tente novamente", e);
				}
			}
		});
	}
	
	
	
	/**
	 * The factory is called only while the field is still null; later calls reuse the stored
	 * client.
	 */
	public DeliveryAreaActionClient getActionClient(){
		if (actionClient == null) {
			actionClient = ActionClientFactory.getDeliveryAreaActions();
		}
		return actionClient; 
	}
	
}
