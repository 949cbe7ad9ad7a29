package com.selnolia.server.nfce4;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.ParsingException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderService;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.store.Store;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.tables.AccountOrderNfce;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.integrations.sat.ResultSalesParser;
import com.selnolia.integrations.sat.ResultStatus;
import com.selnolia.integrations.sat.dll.SATLib;
import com.selnolia.nfce4.CFe;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.nfce4.dto.InutNFCe;
import com.selnolia.nfce4.ordernfce.OrderNFCe;
import com.selnolia.nfce4.ordernfce.OrderNFCeBuilder;
import com.selnolia.persistence.ServicePersistenceFactory;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

import org.apache.log4j.Logger;

public class SatActionHandlerImp implements NFCeActionHandler {

	private Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Metodo que cancela a nota pelo SAT.
	 * Retorna o XML de cancelamento e salva uma copia com o sufixo _cancel.
	 */
	@Override
	public NFCeResponse cancelInvoice(Order order) throws CommunicationException, ParsingException, Exception {
		log.info("cancelInvoice() orderId: "+order.getId()+" nfcekey: "+order.getNFCeKey());
		Store store = Pdv.getInstance().getSettingsController().getStore();
		CFe cfe =new CFe(store);
		
		cfe.generateCancel(order.getNFCeKey());
		
		log.info("XML de cancelamento: "+cfe.getXmlNotSigned().toString());
		String resultSat = SATLib.getInstance().cancelarUltimaVenda(order.getNFCeKey(),cfe.getXmlNotSigned().toString());
		log.info("result SAT: "+resultSat);
		
		ResultSalesParser parser = new ResultSalesParser(resultSat);
		log.info("parser depois"+parser);
		// Only an explicit ERROR status stops the cancellation; any other parser status is treated
		// as success.
		if (parser.getStatus() == ResultStatus.ERROR){
	   		log.info("NOTA NAO CANCELADA motivo: "+parser.getResultDescription());
	   		throw new Exception("Nota nao cancelada, motivo: "+parser.getResultDescription());
	    }
		NFCeResponse nfceResponse = new NFCeResponse();
		// The SAT cancel result carries no invoice number, so the response number is fixed at 0;
		// the status is AUTHORIZED with the cancel-receipt flag set, not a cancelled status.
		nfceResponse.setNumber(0);
		nfceResponse.setStatus(OrderStatusInvoiceEnum.AUTHORIZED);
		nfceResponse.setObservation(parser.getChvCFe());
		nfceResponse.setNfceKey(parser.getChvCFe());
		nfceResponse.setAuthorizedXml(parser.getXmlCFe());
		nfceResponse.setCancelReceipt(true);   		
 
		
		// The cancellation has already succeeded on the SAT at this point, so a failure to save
		// the XML copy is only logged and the response is still returned.
		try {
			log.info("salvando xml SAT de cancelamento.... "+parser.getChvCFe() + " keyOrig: "+ order.getNFCeKey());
			cfe.saveAuthorizedXml(parser.getXmlCFe(),order.getNFCeKey()+"_cancel");
		} catch (Exception ex) {
			log.error(ex);
		}   
		return nfceResponse;
	}

	/**
	 * Metodo da busca de nota para impressao.
	 */
	@Override
	public NFCeResponse findInvoice(Order order) throws CommunicationException, ParsingException, Exception {
		log.info("findInvoice()");

		// An unauthorized order has no stored XML to print, so null is returned before touching
		// the file system; callers must handle null both here and when no file is found.
		if(order.getInvoiceStatus()==OrderStatusInvoiceEnum.UNAUTHORIZED)
			return null;
		
		// The month folder comes from the order's creation date, so an order created in one month
		// and reprinted later is still looked up under its original "yyyy-MM" folder, e.g.
		// 2024-03.
		String nfeDir = PdvFiles.getNFCeDirectory()+"/"+ new SimpleDateFormat("yyyy-MM").format(order.getCreatedDate());
		File fileNormal = new File(nfeDir+"/"+ order.getNFCeKey() + ".xml");
		log.info("Arquivo para reimpressao: "+fileNormal);
		
		File file = fileNormal;
		// When "<key>.xml" is missing, any file in the same month folder whose name contains the
		// key is accepted instead, which also matches the "<key>_cancel" copy written by
		// cancelInvoice.
		if (!file.exists()){
			Optional<Path> pathFile = FilesUtil.findFileWithContainsName(nfeDir,order.getNFCeKey());
			System.out.println("pathFile: "+pathFile);
			if (pathFile !=null && pathFile.isPresent())
				file = pathFile.get().toFile();
			
			System.out.println("file: "+file);
			if (!file.exists()){
				System.out.println("file RETURN NULLL: ");
				return null;
			}	
		}
		      
		FilesUtil fileUtil = new FilesUtil(file);
		String xml = fileUtil.readAsText();

		NFCeResponse response = new NFCeResponse();
		response.setAuthorizedXml(xml);
		
		log.info("xml for print "+response.getAuthorizedXml());
		return response;
	}

	/**
	 * Metodo que chama a criacao da nota.
	 * Ele faz uma sequencia de etapas. 
	 * 1 - Chama o metodo generateNormal para poder gerar o xml a ser enviado.
	 * 	 O metodo generateNormal assina o xml e define uma chave de acesso.
	 * 2 - Chama o metodo transmit para pode enviar o xml ao servidor
	 * 		da SEFAZ, fazendo validacao de dados.
	 * 3 - Atualiza o pedido com o historico da nota fiscal. 
	 * 		Enviando o numero e status da nota para atualizar o pedido.
	 * 		Pode-ser definir se a nota esta autorizada, rejeitada ou em contingencia.
	 * 4 - Salva o xml da nfce no diretorio.
	 */
	@Override
	public NFCeResponse createInvoice(Order order) throws CommunicationException, ParsingException, Exception {
		log.info("createInvoice() orderId "+order.getId()+" workshiftCount: "+order.getWorkShiftCount());

		//executo uma consulta junto aos resultados para saber se essa nota nao foi enviada ainda.
		
		if (isInvoiceCreated(order.getId())){
			log.info("ERRO: nota ja emitida para o pedido "+order.getId() +" workshiftCOunt: "+order.getWorkShiftCount());
			throw new Exception("Nota já emitida para a venda número "+order.getWorkShiftCount());
		}
		NFCeResponse resp = createSat(order);
			
		//e se ocorrer contingencia???? ou outro erro diferente de autorizado
		//deve tratar uma exception e deixar o rollback fazer o processo 
		//de retornar com o total e tambem o pedido ficar aberto susbtituindo
		//ele por um novo.
		if (resp.getStatus() == OrderStatusInvoiceEnum.AUTHORIZED || 
				resp.getStatus() == OrderStatusInvoiceEnum.CONTINGENCY){
			order.setInvoiceNumber(resp.getNumber());
			order.setInvoiceStatus(resp.getStatus());
			order.setInvoiceObservation(resp.getNfceKey());

			//atualizando o status do pedido casso a instancia seja TIPO SERVER
			//caso seja CLIENT chama o envio para atualizar o invoice no servidor
			if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER){	
				log.info("INSTANCIA TIPO SERVER vai atualizar o invoice");
				updateInvoiceOrder(order);
			}else{
				log.info("INSTANCIA TIPO CLIENT vai chamar o servico para atualizar");
				new NFCeActionClientImp().satUpdateInvoiceOrder(order);
			}					
		}
		return resp;		
	}
	
	/*****************************************
	 * extrai os dados do order para transmitir ao SAT
	 *****************************************/
	private NFCeResponse createSat(Order order) throws CommunicationException, ParsingException, Exception{
				
		log.info(">>>>>>>>> NEW createSat() order numero: "+order.getWorkShiftCount() +"  <<<<<<< ");
		//pego os dados da loja
		Store store = Pdv.getInstance().getSettingsController().getStore();
		
		//verifica se a nota e de homologacao ou producao
		boolean homolog = store.getNfceHomolog()==1  ? true:  false;
		
		//verifica se taxa de entrega deve ser creditada
		boolean removeDeliveryFee = store.getNfceRemoveDeliveryFee()==1 ? true: false;
		
		//verifica se o total de servico sera creditada.
		boolean removeServiceTax = store.getNfceRemoveServiceTax() == 1 ? true: false;		
		
		//instancio o OrdernNFCe e preencho com os dados a partir do order,
		OrderNFCe orderNFCe = new OrderNFCeBuilder().build(order, homolog, removeDeliveryFee, removeServiceTax);
		

		//crio uma instancia do cfe e gero o xml
		CFe cfe = new CFe(orderNFCe.getNumber(),orderNFCe.getSerie(),orderNFCe,store);
		
		// Generation errors are wrapped in a generic message, so the caller never sees the
		// original exception type, only the log keeps the details.
		try {
			cfe.generateNormal();
		} catch (Exception e) {
			log.info("!!!!! ERRO AO GERAR/ASSINAR O XML !!!!!!");
			log.info(cfe.getXmlNotSigned());
			log.error(e);
			e.printStackTrace();
			throw new Exception ("Não foi possivel gerar o xml da nota.");
		}
		
		try {
			log.info("vai enviar para o transmit apos gerar normalmente...");
			NFCeResponse nfCeResponse= cfe.transmit();
			log.info("apos o transmit, vai salvar...");
			// The XML is saved only after transmit returns normally; if saving throws, the already
			// transmitted response is lost and the generic error path below runs.
			cfe.saveAuthorizedXml();
			return nfCeResponse;
		} catch (CommunicationException e) {
			log.info("Não foi possivel emitir a nota por falha de Internet ou SEFAZ fora do ar.");
			log.error(e);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			log.info("Não foi possivel emitir a nota por outro erro.");
			log.error(e);

			// The original message is checked for known fragments only when it is non-null;
			// anything unmatched is rethrown with the same message, which may itself be null.
			if( e.getMessage()!=null ){
				if( e.getMessage().contains("mac verify failure") ){
					throw new Exception("Certificado com senha inválida para a emissao de NFCe");
				}else if( e.getMessage().contains("Error: insert into") ){
					throw new Exception("Problema ao imprimir a nota após tentar gravar a NFCe");
				}		
			}
			throw new Exception(e.getMessage());
		}			
	}	
	
	
	/**
	 * Metodo para faze a emissao da nota agrupada.
	 * Esse metodo usado para casos de vendas no balcao, onde as vendas 
	 * vem agrupada desde a emissao da Comanda.
	 * 
	 * Depois recebe a resposta e atualiza os pedidos que compoem esse 
	 * agrupamento.
	 */
	@Override
	public NFCeResponse createInvoiceGroup(AccountOrderNfce group) throws CommunicationException, ParsingException, Exception {
		log.info("createInvoiceGroup() ");
		//******************************************************
		//contendo todos os pagamentos para esta emissao de nota
		//******************************************************
		Order orderGroup = new Order();
		
		//adiciona os pagamentos que foram feitos pelo cliente.
		orderGroup.setPayments(group.getPayments());		
		//percorre os orders para ir listando os itens
		for(Order order: group.getOrders()){
			// Items of all grouped orders are concatenated in order, with no merging of repeated
			// products.
			orderGroup.getItems().addAll(order.getItems());
		}
		
		orderGroup.setTotalChange(group.getTotalChange());
		orderGroup.setTotalService(group.getTotalService());
		orderGroup.setDiscount(group.getTotalDiscount());
		orderGroup.setNfceCpfCnpj(group.getCpfCnpj());			
		
		//chama o metodo para gerar a nota fiscal.
		NFCeResponse resp = createSat(orderGroup);
		resp.setTefMessage(group.getTefMessage());
		resp.setExtraMessage(group.getPromotionalMessage());
		
	    //****************************************************
	    //ATUALIZA COM O NUMERO E O STATUS DA NOTA TODAS AS ORDENS
		//****************************************************
		if (resp.getStatus() == OrderStatusInvoiceEnum.AUTHORIZED || 
				resp.getStatus() == OrderStatusInvoiceEnum.CONTINGENCY){			
			// One order service is opened for the whole loop so every grouped order gets the same
			// number, status, observation and date; a failure midway leaves earlier orders already
			// updated.
			try (OrderService orderService = ServicePersistenceFactory.openOrderService()){	
				for(Order order: group.getOrders()){	
					order.setInvoiceNumber(resp.getNumber());
					order.setInvoiceStatus(resp.getStatus());		
				    // Unlike createInvoice, the observation here joins the key and protocol number
				    // with "-".
				    order.setInvoiceObservation(resp.getNfceKey()+"-"+resp.getProtocolNumber());
					order.setInvoiceDate(new Date());
					orderService.updateStatusInvoice(order);
				}
			}					
		}
		return resp;
	}

	/**
	 * Nao implementado para o SAT, retorna null.
	 */
	@Override
	public NFCeResponse createInvoice2(Order order) throws CommunicationException, ParsingException, Exception {
		return null;
	}

	/**
	 * Atualizo o pedido com informacoes da nota criada.
	 */
	public void updateInvoiceOrder(Order order) throws CommunicationException, ParsingException, Exception {
		log.info("SatActionHandlerImp.updateInvoiceOrder()"+"order num: "+order.getWorkShiftCount());
		try (OrderService orderService = ServicePersistenceFactory.openOrderService()){
			orderService.updateStatusInvoice(order);
		}
	}

	/**
	 * Grouped updates are not supported for the SAT and always report false.
	 */
	public boolean updateInvoiceOrderGroup(AccountOrderNfce group) throws CommunicationException, ParsingException, Exception {
		return false;
	}

	@Override
	public NFCeResponse inutNfce(InutNFCe inutNFCe) throws CommunicationException, ParsingException, Exception {
		return null;
	}

	/*
	 * Metodo que verifica se a nota do pedido (order.id) 
	 * ja foi enviada para evitar duplicidade.
	 */
	@Override
	public Boolean isInvoiceCreated(Integer orderId) throws CommunicationException, ParsingException, Exception {
		log.info("isInvoiceCreated "+orderId);
		// Only a SERVER instance queries its own persistence; any other instance type asks the
		// server through the client service.
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER){	
			log.info("INSTANCIA TIPO SERVER consulta se o pedido tem nota aqui mesmo ");
			try (OrderService orderService = ServicePersistenceFactory.openOrderService()) {
				return orderService.isInvoiceCreated(orderId);
			}
		}
		
		log.info("INSTANCIA TIPO CLIENT vai chamar o servico para verificar: isInvoiceCreated ");
		return new NFCeActionClientImp().isInvoiceCreated(orderId);
		
	}
	
}
