/*
 * Periodically uploads pending work shifts and then pending cash desks to the server, storing the
 * server id returned for each. The constructor sets the timer delay to 15000 and starts an
 * ActionQueue, which stop shuts down with the timer. In execute, each work shift is converted,
 * sent, given its returned id and marked with a sync date. Each cash desk is sent only when its
 * work shift exists and carries a server id. That id is what the cash desk DTO uses to link to its
 * shift.
 */
package com.selnolia.core.sync;

import com.selnolia.application.Pdv;
import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.sync.dtos.CashDeskDTO;
import com.selnolia.core.sync.dtos.CashDeskEntryDTO;
import com.selnolia.core.sync.dtos.CashDeskResultDTO;
import com.selnolia.core.sync.dtos.WorkShiftDTO;
import com.selnolia.core.sync.dtos.WorkShiftResultDTO;
import com.selnolia.core.utils.actions.ActionQueue;
import com.selnolia.core.utils.actions.ActionTimer;
import com.selnolia.core.workshift.WorkShift;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.server.cashdesk.CashDeskActionClient;
import com.selnolia.server.workshift.WorkShiftActionClient;
import com.selnolia.webclient.PdvWebClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class WorkShiftCashDeskSyncTask extends ActionTimer{

	private Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Started in the constructor and stopped together with the timer in stop.
	 */
	private ActionQueue queue;

	private WorkShiftActionClient workShifClient;
	private CashDeskActionClient cashDeskClient;

	public WorkShiftCashDeskSyncTask(){
		this.workShifClient = ActionClientFactory.getWorkshifActions();
		this.cashDeskClient = ActionClientFactory.getCashDeskActions();
		delay = 15000;
		queue = new ActionQueue();
		queue.start();
	}

	@Override
	public void execute() {
		log.info("WorkShiftSyncTask.execute()....");
		try{
			List<WorkShift> ws = workShifClient.listPendingToSend();
			if(ws.isEmpty()){
				//Nao faz nada
			}

			// Work shifts are sent before the cash desk list is loaded, because a cash desk can be
			// sent only once its shift carries a server id, and this loop assigns those ids.
			for (WorkShift workShift : ws) {
				WorkShiftDTO dto = parseToDTO(workShift);

				log.info("sendWordshift() "+workShift);

				WorkShiftResultDTO syncResult = sendWorkShift(dto);

				log.info("syncResult "+syncResult);

				// The id is set before updateSyncDate so that the stored work shift carries the
				// server id. A null result throws, and the work shift stays pending.
				workShift.setIds(syncResult.getWorkShiftId());
				workShifClient.updateSyncDate(workShift);

			}

			List<CashDesk> cashesDesk = cashDeskClient.listPendingToSend();

			for (CashDesk cashDesk : cashesDesk) {
				log.info("vai sincronizar o caixa..... "+cashDesk);
				// The null check must come before the getIds check below, or getIds would throw on
				// a cash desk with no shift.
				if(cashDesk.getWorkShift() == null){
					log.info("Caixa sem workshift !!!!!!");
					//Aguarda o WorkShift subir
					continue;
				}
				// A server id of 0 means the shift has not been uploaded yet, so the cash desk
				// waits for a later run.
				if(cashDesk.getWorkShift().getIds() == 0){
					log.info("Caixa com workshift NAO sincronizado !!!!!!");
					continue;
				}

				// parseToDTO reads getWorkShift().getIds() and relies on the two checks above.
				CashDeskDTO dto = parseToDTO(cashDesk);

				CashDeskResultDTO syncResult = sendCashDesk(dto);

				log.info("syncResult "+syncResult);

				cashDesk.setIds(syncResult.getCashDeskId());
				cashDeskClient.updateSyncDate(cashDesk);
			}

		}catch (Throwable ex){

			// Any failure ends the whole run. A failure in the work shift loop also skips every
			// cash desk until the next execute.
			log.error(ex.getMessage(), ex);
		}
	}
	private WorkShiftResultDTO sendWorkShift(WorkShiftDTO dto) throws CommunicationException {
		PdvWebClient webClient = Pdv.getInstance().getWebClient();
		return webClient.sendWorkShift(dto);
	}

	private CashDeskResultDTO sendCashDesk(CashDeskDTO dto) throws CommunicationException {
		PdvWebClient webClient = Pdv.getInstance().getWebClient();
		return webClient.sendCashDesk(dto);
	}

	/**
	 * Only the uuid identifies the shift. No server id is sent, because the server assigns one and
	 * returns it.
	 */
	private WorkShiftDTO parseToDTO(WorkShift w){

		WorkShiftDTO dto = new WorkShiftDTO();

		dto.setOpenedAt(w.getOpeningDate());
		dto.setClosedAt(w.getClosingDate());
		dto.setOpenedUserId(w.getOpeningUser());
		dto.setClosedUserId(w.getClosingUser());
		dto.setCountCancel(w.getCountCancel());
		dto.setCountFinished(w.getCountFinished());
		dto.setCountTotal(w.getCountTotal());
		dto.setTextPrinted(w.getTextPrinted());
		dto.setUuid(w.getUuid());
		return dto;
	}

	/**
	 * The entry list must be non-null, and each entry's operation type and type must be non-null
	 * because getValue is called on them. The system and user cash totals are sent as
	 * totalSalesSystem and totalSalesUser.
	 */
	private CashDeskDTO parseToDTO(CashDesk c){

		CashDeskDTO dto = new CashDeskDTO();

		dto.setOpenedAt(c.getOpenedAt());
		dto.setClosedAt(c.getClosedAt());
		dto.setUserId(c.getUserId());
		dto.setUuid(c.getUuid());
		dto.setWorkShiftId(c.getWorkShift().getIds());
		dto.setEntries(new ArrayList<CashDeskEntryDTO>());
		dto.setStartBalance(c.getStartBalance());
		dto.setFinalBalance(c.getFinalBalance());
		dto.setTotalDeposit(c.getTotalDeposit());
		dto.setTotalSalesSystem(c.getTotalCashSystem());
		dto.setTotalSalesUser(c.getTotalCashUser());
		dto.setTotalWithDrawal(c.getTotalWithDrawal());
		dto.setTotalMoneySales(c.getTotalMoneySales());
		dto.setTextPrinted(c.getTextPrinted());
		

		List<CashDeskEntry> entries = c.getEntries(); 
		for (CashDeskEntry entry : entries) {
			CashDeskEntryDTO entryDTO = new CashDeskEntryDTO();
			entryDTO.setCreatedAt(entry.getCreatedAt());
			entryDTO.setMethodKey(entry.getPaymentKey());
			entryDTO.setPaymentMethodId(entry.getPaymentMethodId());
			entryDTO.setObservation(entry.getObservation());
			entryDTO.setOperationType(entry.getOperationType().getValue());
			entryDTO.setType(entry.getType().getValue());
			entryDTO.setValue(entry.getValue());
			entryDTO.setValueSystem(entry.getValueSystem());
			entryDTO.setDescription(entry.getDescription());
			

			dto.getEntries().add(entryDTO);
		}



		return dto;
	}

	@Override
	public void stop() {
		super.stop();
		queue.stop();
	}

}
