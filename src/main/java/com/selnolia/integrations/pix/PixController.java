/*
 * Runs a PIX payment at the point of sale. createPay starts a single-thread executor that asks the
 * web client to create a payment, shows its QR payload in the loading panel, and then checks its
 * status, retrying when the connection fails. Every result passes through onMessagePix: a QR goes
 * to the panel, an approval goes to the listener, and anything else becomes a panel message.
 * currentPix keeps the created payment for printPix and abortPay, while attempts and
 * currentExecutor hold the state of the running check. printPix needs a payment to have been
 * created first.
 */
package com.selnolia.integrations.pix;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.sync.dtos.PixPaymentCancelResponseDTO;
import com.selnolia.core.sync.dtos.PixPaymentCreateResponseDTO;
import com.selnolia.core.sync.dtos.PixPaymentStatusResponseDTO;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.integrations.pix.PixResponse.TypePixResponse;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.payment.PixLoadingPanel;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Provide options to manage the PIX payment : create, abort QR code for PIX payment
 */
public class PixController  {

	private Logger log = Logger.getLogger(this.getClass().getName());
	private PixListener listener;
	
	private static PixController instance;
	private static final int TIMEOUT = 120000; // 2 min
	/**
	 * Counts retries after the first status call, so up to six status calls are made before giving
	 * up.
	 */
	private static final int MAX_ATTEMPTS = 5; // 5
	private static final int DELAY_ATTEMPTS = 5000; // 5 seg
	
	private PixPaymentCreateResponseDTO currentPix;
	private int attempts = 0;
	private ExecutorService currentExecutor;
	
	//GUI
    private PixLoadingPanel pnProcessingPix;
    
    /**
     * Lazily creates one shared controller on first use; later calls return the same object.
     */
    public static PixController getInstance(){
    	if(instance == null){
    		instance = new PixController();
    	}
    	
    	return instance;
    }
    
    public void setListener(PixListener listener) {
		this.listener = listener;
	}
    
	/**
	 * Criar Pagamento PIX
	 * Realiza a criacao do QR para o pagamento PIX e guarda o tor da transacao
	 */	
    public void createPay(final String cpfCnpj, final int value){
    	log.info("CREATEPAY: PIX value: " + value);
    	// The panel is shared across payments, so it is cleared before the new payment's messages
    	// arrive.
    	getProcessingPix().reset();
    	getProcessingPix().setMessage("Iniciando o pagamento PIX...aguarde.", TypePixResponse.MESSAGE);

		// A new executor is created for each payment, and abortPay shuts it down to stop that
		// payment's status check.
		currentExecutor = Executors.newSingleThreadExecutor();
		currentExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Resets the retry counter so each payment starts with a full set of retries.
					attempts = 0;
					onMessagePix(new PixResponse("Criando QR para pagamento, aguarde..."));
					PixPaymentCreateResponseDTO pixCreateResponseDTO = Pdv.getInstance().getWebClient().createPixPayment(cpfCnpj, value);
					// The create response carries no value of its own here, so it is copied in for
					// printPix to read through currentPix.getValue.
					pixCreateResponseDTO.setValue(value);//colocar o valor onD DTO para fins de imepssao
					
					PixResponse pix = new PixResponse("Valor: " + DoubleUtil.toCurrency(value) +  " Posicione o celular para ler o QR ou imprima para o cliente. ", TypePixResponse.QR_CREATED);
					pix.setPayload(pixCreateResponseDTO.getPayload());
					onMessagePix(pix);
					// Stored so printPix can reach the payload and abortPay can reach the
					// paymentId.
					currentPix = pixCreateResponseDTO;
					
					// The start time is taken after creation returns, so the two-minute window
					// counts from when the QR is shown.
					verifyPaymentConfirmation(currentPix.getPaymentId(), new Date().getTime());
					
				} catch (CommunicationException e) {
					log.error(e);
					e.printStackTrace();
					PixResponse pixResponse = new PixResponse("Sem internet para gerar o pagamento. Por favor, verifique a conexão e tente novamente.");
					pixResponse.setType(TypePixResponse.ERROR_INTERNET_FAIL);
					onMessagePix(pixResponse);
				}
			}
		});
	}
    
    /**
	 * Cancelar pagamento que ainda nao foi confirmado pelo cliente atraves da app
	 */
    public void abortPay(){
    	// If the operator declines, nothing is stopped or cancelled and the status check keeps
    	// running.
    	if (!JOMessageDialog.showMessageQuestion("<html>Deseja realmente cancelar o pagamneto PIX ? (Ele ainda não foi confirmado pelo cliente)</html>")){
        	log.info("ABORT: PIX paymentId: " + (currentPix != null ? currentPix.getPaymentId() : null) + " o usuario cancelou o abort");
        	return; 
        }
    	
    	if(currentPix != null){
    		log.info("ABORT: PIX paymentId: " + currentPix.getPaymentId() );
    	}
    	
    	// cancela o executor
    	if(currentExecutor != null && !currentExecutor.isShutdown()){
    		// shutdownNow interrupts the worker thread that is running the status check.
    		currentExecutor.shutdownNow();
    	}
    	
    	// cancela no backend o pagamento
    	if(currentPix != null){
    		try {
				PixPaymentCancelResponseDTO pixDTO = Pdv.getInstance().getWebClient().cancelPixPayment(currentPix.getPaymentId());
				log.info("RESPONSE CANCEL: PIX paymentId: " + currentPix.getPaymentId() + " = " + pixDTO );
			} catch (CommunicationException e) {
				log.info("ERRO DE NO CANCELAMENTO: PIX PaymentId " + currentPix.getPaymentId());
				e.printStackTrace();
				log.error(e);
				JOptionPane.showMessageDialog(getProcessingPix().getFocusCycleRootAncestor(), "Não foi possível cancelar o PIX. Verifique a conexão e tente novamente.");
				return;
			}
    	}
    	
    	// Cleared only after the backend cancel succeeded, so a failed cancel can be retried
    	// for this payment.
    	currentPix = null;
    	
    	// reseta a tela
    	getProcessingPix().getLbLoading().setIcon(null);
    	JOptionPane.showMessageDialog(getProcessingPix().getFocusCycleRootAncestor(), "PIX cancelado com sucesso.");
    	// Delegates to the listener, which must have been set through setListener beforehand.
    	resetPayments();
        
	}
    /**
	 * Imprimir QR do PIX
	 */
    public void printPix(){
    	log.info("PRINT: PIX paymentId: " + currentPix.getPaymentId() );
    	
    	PixPrintReport printReport = new PixPrintReport();
    	printReport.setPayload(currentPix.getPayload());
    	printReport.setStore(Pdv.getInstance().getSettingsController().getStore());
    	printReport.setValue(currentPix.getValue());

    	try {
			PrintingController.getInstance().printPix(printReport);
			JOptionPane.showMessageDialog(getProcessingPix().getFocusCycleRootAncestor(), "Impressão para pagamento PIX enviado para impressora.");
		} catch (PrinterException | CommunicationException | OperationException e) {
			log.info("ERRO IMPRESSAO: PIX PaymentId " + currentPix.getPaymentId());
			log.error(e);
			e.printStackTrace();
		}
    }
    
    public void resetPayments(){
    	listener.resetPayments();
    }
    	
    /**
     * The panel is built once with a reference back to this controller and reused for every
     * payment.
     */
    public PixLoadingPanel getProcessingPix() {
    	if(pnProcessingPix == null){
    		pnProcessingPix = new PixLoadingPanel(this);
    	}
		return pnProcessingPix;
	}
    
    /**
	 * All the callbacks messages are done here to analyze and forward to the UI
	 */
    private void onMessagePix(PixResponse response){

    	//IMAGEM
    	if(response.getType() == TypePixResponse.QR_CREATED){
    		// The payload is passed to the panel, which renders it as the QR image alongside the
    		// message.
    		getProcessingPix().setQRImage(response.getPayload(), response.getMessage());
    	}
    	
    	// mensagens padroes
    	else if(response.getType() == TypePixResponse.OPERATION_APPROVED){
    		log.info("PIX OPERATION_APPROVED!!!!!!  ");
    		// Approval goes only to the listener; the panel message is not updated on this path.
    		listener.paymentPixAproved();
    	}
    	
    	// outros casos de mensagens sao mostradas genericamente
    	else {
    		// Errors, timeouts and rejections fall through to here and are shown with their type
    		// so the panel can style them.
    		getProcessingPix().setMessage(response.getMessage(), response.getType());
    	}
    }
    
    /**
	 * Consulta o status do pagamento; em falha de conexao tenta de novo ate o limite de tentativas ou o tempo limite
	 */
    private void verifyPaymentConfirmation(String paymentId, long paymentIniTimestamp){
    	log.info("verifyPaymentConfirmation() paymentId: " + paymentId + " paymentIni " + new Date(paymentIniTimestamp));
    	
    	try {
			// Only one status call is made per successful connection. The result is reported once
			// and there is no further polling.
			PixPaymentStatusResponseDTO pixStatus = Pdv.getInstance().getWebClient().getPixPaymentStatus(paymentId);
			log.info("RESPONSE: PIX paymentId: " + paymentId + " = " + pixStatus );
			if(pixStatus.getStatus() == PixPaymentStatusResponseDTO.TypePixStatus.CONFIRMED || pixStatus.getStatus() == PixPaymentStatusResponseDTO.TypePixStatus.RECEIVED){
				log.info("CONFIRMED!!!!!");
				onMessagePix(new PixResponse(pixStatus.getMessage(), TypePixResponse.OPERATION_APPROVED));
			}
			
			else if(pixStatus.getStatus() == PixPaymentStatusResponseDTO.TypePixStatus.TIMEOUT){
				log.info("TIMEOUT!");
				onMessagePix(new PixResponse(pixStatus.getMessage(), TypePixResponse.OPERATION_TIMEOUT));
			}
			
			else{
				log.info("OUTROS");
				// Any status other than CONFIRMED, RECEIVED or TIMEOUT is reported as
				// OPERATION_REJECTED.
				onMessagePix(new PixResponse(pixStatus.getMessage(), TypePixResponse.OPERATION_REJECTED));
			}
		} catch (CommunicationException e) {
			log.error(e);
			e.printStackTrace();
			
			// tentar de novo, antes da checagem de internet
			try {
				// Waits five seconds before each retry, including before the final give-up check.
				Thread.sleep(DELAY_ATTEMPTS);
			} catch (InterruptedException e1) {
			}
			
			log.info("ERRO DE CONEXÃO: PIX PaymentId " + paymentId + "  tentando novamente verificar o pagamento.... attempts: " + attempts + " MAX_ATTEMPTS: " + MAX_ATTEMPTS);
			
			// Example: failures with attempts at 0 through 4 each increment it and retry. The
			// sixth failure sees 5 and stops, after about 30 seconds of sleeping in total.
			if(attempts >= MAX_ATTEMPTS){
				onMessagePix(new PixResponse("Problema de internet para verificar o pagamento. Tente novamente...", TypePixResponse.ERROR_INTERNET_FAIL));
				attempts=0;
				log.info("LIMITE DE TENTATIVAS DE RECONECTAR: PIX PaymentId " + paymentId + " transactionIni: " + new Date(paymentIniTimestamp));
				return;
			}
			attempts++;
			
			// tempo limite
			if(!isTimeoutTransaction(paymentIniTimestamp)){
				// Retries by recursion, and MAX_ATTEMPTS bounds the depth.
				verifyPaymentConfirmation(paymentId, paymentIniTimestamp);
			}
			else{
				log.info("TIMEOUT: PIX PaymentId " + paymentId +  " transactionIni: " + new Date(paymentIniTimestamp));
				onMessagePix(new PixResponse("Tempo da transação expirado. Tente novamente...", TypePixResponse.OPERATION_TIMEOUT));
				// Resets the counter so a later payment starts from zero.
				attempts=0;
			}
		}
    }
    
    
    private boolean isTimeoutTransaction(long timestampPaymentIni){
    	long timestampCurrent = new Date().getTime();
		// The check is strictly greater than. Starting at 1000, a current time of 121000 gives
		// 120000 and is not a timeout, while 121001 is.
		if(timestampCurrent - timestampPaymentIni  > TIMEOUT){
			return true;
		}
		
		return false;	
    }

}
