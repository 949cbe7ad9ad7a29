/*
 * A timer task retries, every ten minutes, the NFCe notes left in contingency. Each run first
 * re-sends every pending contingency XML file to the authorization service. It sorts failures by
 * message, checks duplicates by a status query, persists the solved flag, saves the authorized XML
 * and deletes the contingency file. It then handles the original key of each solved record: it
 * cancels the original as substituted if it was authorized, otherwise voids its number, and marks
 * it originSolved. stop raises a flag that both loops check before each record.
 */
package com.selnolia.nfce4.contigency;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.actions.ActionQueue;
import com.selnolia.core.utils.actions.ActionTimer;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.nfce4.NFCe;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.nfce4.constants.TpAmb;
import com.selnolia.nfce4.transmit.NFeWebClient;
import com.selnolia.nfce4.transmit.TransmitResponse;
import com.selnolia.persistence.ServicePersistenceFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Task que fica tentando emitir / cancelar / revalidar as notas que ficaram em contingencia
 *
 */
public class ContingencyUploaderTask extends ActionTimer {
	
	private Logger log = Logger.getLogger(this.getClass().getName());
	private ActionQueue queue;
	/**
	 * Set only by stop(); it is read at the top of each loop pass, so a run ends at the next
	 * record rather than in the middle of a request.
	 */
	private boolean forceExit = false;

    public ContingencyUploaderTask() {
       super();
       this.delay = 600_000; // 10m
       queue = new ActionQueue();
       queue.start();
	}
	
	@Override
	public void execute() {
		log.info("ContingencyUploaderTask.execute().... vai executar em " + getDelay());
		// The contingency stage runs first, so records it marks solved in this run are already
		// seen by listPendingOrigin in the second stage.
		processPendingNfce();
		processPendingOriginNFce();
	}
	
	/** reenvia as nfce de contigencia para autorizar no sefaz **/
	private void processPendingNfce() {
		try {
			log.info(">>>>>>>>>>>>>>>>>>>>>>>>> processPendingNFce() <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ");
			Store store = Pdv.getInstance().getSettingsController().getStore();
			
			// A nfceHomolog of 1 selects homologation; any other value selects production.
			TpAmb tpAmb = (store.getNfceHomolog() == 1) ? TpAmb.HOMOLOGATION : TpAmb.PRODUCTION; 
			
			List<ContingencyNFCe> listPending = new ArrayList<>();
			// The service is opened only for the query and closed by try-with-resources before any
			// network work starts.
			try(ContigencyService service = ServicePersistenceFactory.openContingencyService()) {
				listPending = service.listPending();
			}
			log.info("pending size: " + listPending.size());
			
			if (listPending.isEmpty()){
				log.info("NENHUMA NFCe pendente de autorizacao...");
				return;
			}
			
			List<ContingencyNFCe> listSolved = new ArrayList<>();
			List<ContingencyNFCe> listDuplicatedInSefaz = new ArrayList<>();
			for (ContingencyNFCe contingencyNFCe : listPending) {
				log.info(".......");
				
				if(forceExit){
					log.info("FORCE EXIT ......");
					break;
				}
				
				log.info("contingencyNFCe: " + contingencyNFCe);
				log.info("NFCe em contigencia " + contingencyNFCe.getNfeId() + " number: "  + contingencyNFCe.getNumber());
				
				try{
					
					// Each contingency XML lives at <contingency directory>/<nfeId>.xml, and the
					// same path is rebuilt wherever the file is needed.
					String file = PdvFiles.getNFCeDirectoryContingency() + "/" + contingencyNFCe.getNfeId() + ".xml";
					String xml = new String(new FilesUtil(file).readFully());

					NFCeResponse response = transmitDirect(contingencyNFCe, xml);
					log.info("response: " + response);
					
					if(response != null) {
						log.info("resolvida....");
						contingencyNFCe.setSolved(1);
						contingencyNFCe.setAuthorizedXml(response.getAuthorizedXml());
						contingencyNFCe.setProtocolNumber(response.getProtocolNumber());
						listSolved.add(contingencyNFCe);
					}
				}catch(Exception e){
					e.printStackTrace();
					log.info("Erro ao tentar enviar a nota em contigencia...");
					log.info("NFCe " + contingencyNFCe.getNfeId());
					log.error(e);
					
					// The exception message decides the outcome. "Duplicidade" queues the record
					// for a status query, and the rejection-type texts mark it solved with
					// protocol "erro" so it is not sent again. Any other message leaves it
					// unsolved, to be retried next run while still within three days.
					if(e.getMessage() != null && e.getMessage().contains("Duplicidade")){
						log.info("o SEFAZ retornou como duplicidade.... vai adiconar em duplicadas para resolver nfceKey: " + contingencyNFCe.getNfeId());
						String file = PdvFiles.getNFCeDirectoryContingency() + "/" + contingencyNFCe.getNfeId()  + ".xml";
						String xml = new String(new FilesUtil(file).readFully());
						// For a duplicate, authorizedXml temporarily holds the raw contingency
						// XML, so that buildAuthorizedXml can later append the protocol returned
						// by the status query.
						contingencyNFCe.setAuthorizedXml(xml);
						listDuplicatedInSefaz.add(contingencyNFCe);
					}else if(e.getMessage() != null && (e.getMessage().contains("Rejeicao") || 
							e.getMessage().contains("certificate_unknown") || 
							e.getMessage().contains("Consumo Indevido") ||
							e.getMessage().contains("CFOP nao permitido"))){
						log.info("o SEFAZ retornou com Rejeicao no SEFAZ .... vai marcar como resolvida....");
						String file = PdvFiles.getNFCeDirectoryContingency() + "/" + contingencyNFCe.getNfeId() + ".xml";
						String xml = new String(new FilesUtil(file).readFully());
						contingencyNFCe.setSolved(1);
						contingencyNFCe.setAuthorizedXml(xml);
						contingencyNFCe.setProtocolNumber("erro");
						listSolved.add(contingencyNFCe);
					}
				}
				
				try {
					// A 3-second pause follows every send, including the last one.
					Thread.sleep(3_000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			
			if(!listDuplicatedInSefaz.isEmpty()){
				log.info("resolvendo as duplicadas...");
				for (ContingencyNFCe contingencyDup : listDuplicatedInSefaz) {
					
					if(forceExit){
						log.info("FORCE EXIT ......");
						break;
					}
					
					try {
						NFCe nfce = new NFCe(store);
						nfce.generateConsulta(contingencyDup.getNfeId());
						log.info("consultando o SEFAZ para ver se a original foi autorizada ... " + "nfKey: " + contingencyDup.getNfeId());
						NFCeResponse responseConsulta = nfce.transmitConsulta();
						log.info("responseConsulta:  " + responseConsulta);
						
						// Only an AUTHORIZED status resolves a duplicate. Any other status, or an
						// exception, leaves it pending for a later run.
						if(responseConsulta.getStatus().equals(OrderStatusInvoiceEnum.AUTHORIZED)){
							String authorizedXml = buildAuthorizedXml(contingencyDup.getAuthorizedXml(), responseConsulta.getProtNFe());
							contingencyDup.setSolved(1);
							contingencyDup.setAuthorizedXml(authorizedXml);
							contingencyDup.setProtocolNumber(responseConsulta.getProtocolNumber());
							listSolved.add(contingencyDup);
						}
					}catch(Exception e) {
						log.info("Erro ao tentar processar duplicada... " + "nfKey: " + contingencyDup.getNfeId());
						log.error(e);
					}
				}
			}else{
				log.info("NENHUMA NFCe de duplicada para resolver...");
			}
			
			if(listSolved.isEmpty()){
				log.info("NENHUMA NFCe de contigencia autorizada ...");
				return;
			}
			
			log.info("setando como resolvida as nfce autorizadas...");
			try(ContigencyService service = ServicePersistenceFactory.openContingencyService()) {
				// An explicit iterator lets records whose flag could not be persisted be removed.
				// Their contingency file is then kept, and they are retried later.
				for (Iterator<ContingencyNFCe> it = listSolved.iterator(); it.hasNext();) {
					ContingencyNFCe contingencyNFCeSolved = it.next();
					log.info("contingencyNFCeSolved : " + contingencyNFCeSolved);
					try {
						service.solved(contingencyNFCeSolved);
					} catch (ServiceException e) {
						log.error(e);
						it.remove();
					}
				}
			}
			
			log.info("removendo arquivo de contigencia das nfce autorizadas...");
			// Only records whose flag was saved reach this loop. The authorized XML is saved
			// before the contingency file is deleted; for "erro" records this is the raw XML with
			// protocol "erro".
			for (ContingencyNFCe contingencyNFCeSolved : listSolved) {
				String xmlFile = PdvFiles.getNFCeDirectoryContingency() + "/" + contingencyNFCeSolved.getNfeId() + ".xml";
				log.info("remove contigency file : " + xmlFile );
				log.info("save authorized file... ");
				NFCe nfce = new NFCe();
				nfce.saveAuthorizedXml2(contingencyNFCeSolved.getAuthorizedXml(), contingencyNFCeSolved.getNfeId(), contingencyNFCeSolved.getNumber(), contingencyNFCeSolved.getProtocolNumber(), false);
				new FilesUtil(xmlFile).delete();
			}
			
		} catch (Throwable ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	/** cancela / inutiliza a nfce original caso uma contigencia autorizada **/
	private void processPendingOriginNFce() {
		try {
			log.info(">>>>>>>>>>>>>>>>>>>> processPendingOriginNFce() <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ");
			Store store = Pdv.getInstance().getSettingsController().getStore();
			
			List<ContingencyNFCe> listPending = new ArrayList<>();
			try(ContigencyService service = ServicePersistenceFactory.openContingencyService()) {
				listPending = service.listPendingOrigin();
			}
			log.info("pending size: " + listPending.size());
			
			if (listPending.isEmpty()){
				log.info("NENHUMA NFCe Orign pendente de cancelamento ou inutilização...");
				return;
			}
			
			List<ContingencyNFCe> listSolved = new ArrayList<>();
			for (ContingencyNFCe contingencyNFCe : listPending) {
				log.info(".......");
				
				if(forceExit){
					log.info("FORCE EXIT ......");
					break;
				}
				
				log.info("contingencyNFCe: " + contingencyNFCe);
				
				log.info("NFCe ORIGINAL: " + contingencyNFCe.getOriginNfeId() + " number: "  + contingencyNFCe.getOriginNumber() + " NFCe contigencia: " + contingencyNFCe.getNfeId() + " number: "  + contingencyNFCe.getNumber());
				
				try {
					
					String nfeIdOrign = contingencyNFCe.getOriginNfeId();
					NFCe nfce = new NFCe(store);
					nfce.generateConsulta(nfeIdOrign);
					log.info("consultando o SEFAZ para ver se a original foi autorizada ...");
					NFCeResponse responseConsulta = nfce.transmitConsulta(); 
					log.info("responseConsulta:  " + responseConsulta);
					// The status query on the original key decides the action. If authorized, the
					// original is cancelled as substituted by the contingency key; otherwise its
					// number is voided, using the same number as both start and end of the range.
					boolean cancelOrigin = responseConsulta.getStatus() == OrderStatusInvoiceEnum.AUTHORIZED;
					log.info("cancelOrign ? " + cancelOrigin);
					
					if(cancelOrigin){
						log.info("vai cancelar a original.....");
						nfce.generateCancelSubstituicao(contingencyNFCe.getOriginNfeId(), responseConsulta.getProtocolNumber(), contingencyNFCe.getNfeId());
						NFCeResponse transmitCancelResponse = nfce.transmitCancel();
						log.info("transmitCancelResponse: " + transmitCancelResponse);
						boolean cancelled = transmitCancelResponse.getStatus() == OrderStatusInvoiceEnum.AUTHORIZED;
						if(!cancelled){
							log.info("Não conseguiu CANCELAR a nota > " + transmitCancelResponse.getExtraMessage());
						}else{
							nfce.saveAuthorizedXmlCancel();
						}
						// originSolved is set even when the cancel was not authorized, so only an
						// exception leaves the record pending for a retry.
						contingencyNFCe.setOriginSolved(1);
						listSolved.add(contingencyNFCe);
					}else{
						log.info("vai inutilizar a original.....");
						nfce.generateInutizacao(contingencyNFCe.getOriginNumber(), contingencyNFCe.getOriginNumber(), contingencyNFCe.getOriginSerie(), "Emitida em contigência com uma nova numeração"); 
						NFCeResponse response = nfce.transmitInut();
						log.info("transmitInutResponse: " + response);
						boolean inut = response.getStatus() == OrderStatusInvoiceEnum.AUTHORIZED;
						
						if(!inut){
							log.info("Não conseguiu inutizar a nota > " + response.getExtraMessage());
						}else{
							nfce.saveAuthorizedXmlInut();
						}
						contingencyNFCe.setOriginSolved(1);
						listSolved.add(contingencyNFCe);
					}
				}catch(Exception e) {
					log.info("Erro ao tentar cancelar / inutilizar a nota original");
					log.info("NFCe: " + contingencyNFCe.getOriginNfeId() + " number: "  + contingencyNFCe.getOriginNumber());
					log.error(e);
					log.error(e.getCause());
				}
				
				try {
					// The 5-second pause between records applies after every record, whatever its
					// outcome.
					Thread.sleep(5_000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			
			if(listSolved.isEmpty()){
				log.info("NENHUMA NFCe de original de uma contigência para ser cancalada ou inutilizada autorizada ...");
				return;
			}
			
			log.info("setando como resolvida as nfce canceladas ou inutilizadas de contigencia...");
			try(ContigencyService service = ServicePersistenceFactory.openContingencyService()) {
				for (ContingencyNFCe contingencyNFCeSolved : listSolved) {
					log.info("contingencyNFCeSolved : " + contingencyNFCeSolved);
					// A ServiceException here is not caught per record. It leaves the loop, so the
					// remaining records stay unmarked and the error is logged by the outer catch.
					service.solvedOrigin(contingencyNFCeSolved);
				}
			}
			
		} catch (Throwable ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	public NFCeResponse transmitDirect(ContingencyNFCe nfeContigency, String xml) throws Exception {
		log.info("transmitDirect()");
		
		// Only an UNAUTHORIZED status throws. Every other status is treated as authorized and
		// wrapped into an AUTHORIZED NFCeResponse, which is why the caller's failure handling
		// relies on the exception message.
		TransmitResponse response = NFeWebClient.getInstance().transmit(xml, 15_000);
		
		if (response.getStatus().equals(OrderStatusInvoiceEnum.UNAUTHORIZED)) {
			throw new Exception("Nota nao autorizada, motivo: " + response.getReason());
		}
		
		String authorizedXml = buildAuthorizedXml(xml, response.getProtNFe());
		
		NFCeResponse nfceResponse = new NFCeResponse();
		nfceResponse.setNumber(nfeContigency.getNumber());
		nfceResponse.setStatus(OrderStatusInvoiceEnum.AUTHORIZED);
		nfceResponse.setObservation(nfeContigency.getNfeId());
		nfceResponse.setNfceKey(nfeContigency.getNfeId());
		nfceResponse.setAuthorizedXml(authorizedXml);
		nfceResponse.setProtocolNumber(response.getProtocolNumber());
		
		return nfceResponse;
	}
	
	/**
	 * The send envelope becomes a processed document by plain replacement. For example,
	 * "<enviNFe><idLote>1</idLote><NFe>…</NFe></enviNFe>" with protocol P becomes
	 * "<nfeProc><NFe>…</NFe>P</nfeProc>". The idLote and indSinc elements are dropped only when
	 * their value is 1.
	 */
	public String buildAuthorizedXml(String xml, String nfeProt) {
		String authorizedXml = new String(xml);
		authorizedXml = authorizedXml.replaceAll("<idLote>1</idLote>", "");
		authorizedXml = authorizedXml.replaceAll("<indSinc>1</indSinc>", "");
		authorizedXml = authorizedXml.replaceAll("enviNFe", "nfeProc");
		authorizedXml = authorizedXml.replaceAll("</NFe>", "</NFe>" + nfeProt);
		return authorizedXml;
	}
	
	@Override
	public void stop() {
		log.info("ContingencyUploaderTask.stop()");
		// The flag is raised before the timer and queue stop, so a pass already running ends at
		// its next loop check.
		forceExit = true;
		super.stop();
		queue.stop();
	}
}
