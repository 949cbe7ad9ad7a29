/*
 * Keeps a TCP connection to a device on port 3000, polls it for incoming text, and answers access
 * requests. start() hands run() to a single-thread executor. run() connects through
 * startConnection() and then loops in listenServer(). Each received chunk goes to process() on its
 * own thread. When the chunk carries the "REON+000+0" header, process() asks OrderActionHandler
 * whether the account in the second ']'-separated field is paid, then sends a release or a block
 * message framed by textFormat(). Those worker threads share the `client` field with the polling
 * loop.
 */
package com.selnolia.integrations.henry;

import com.selnolia.application.Pdv;
import com.selnolia.server.order.OrderActionHandler;

import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

import tcpcom.TcpClient;

public class HenryIntegrationSocketClient implements Runnable {

	private static final int PORT = 3000;
	private Logger log = Logger.getLogger(this.getClass());
	private static int TIME_RECONNECT_IN_MILIS = 10000;// 10 segs
	private String ip = "192.168.1.106";
	private TcpClient client;
	private int attemptsToConnect = 0;
	private int ATTEMPTS_LIMIT = 7;
	private boolean stop;
	private ExecutorService newSingleThreadExecutor = Executors
			.newSingleThreadExecutor();

	
	public HenryIntegrationSocketClient() {
		log.info("SocketClient.start()");
		// Without a settings controller the default ip field value is kept.
		if (Pdv.getInstance().getSettingsController() != null)
			ip = Pdv.getInstance().getSettingsController()
					.getIntegrationHenryIP();
	}

	/**
	 * Unlike startConnection(), this makes one attempt, only logs a failure and does not retry.
	 */
	public void reconnect() {
		log.info("integration henry ENABLED: " + "reconnect.to.henry.."
				+ "IP: " + ip + " port: " + PORT);
		try {
			client = new TcpClient(ip, PORT);
			client.connect();

		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Retries only on SocketException, sleeping 10 s each time; gives up once the attempt count
	 * passes ATTEMPTS_LIMIT (7), so up to eight tries. The counter is reset on each successful connection.
	 */
	public boolean startConnection() {

		log.info("startConnection.NOVA..." + "IP: " + ip + " port: " + PORT);

		try {

			client = new TcpClient(ip, PORT);
			client.connect();

			// connect() can return without an exception yet leave the client unconnected; throwing
			// SocketException sends that case down the sleep-and-retry branch.
			if (client.isConnected()) {
				attemptsToConnect = 0;
				return true;
			} else
				throw new SocketException();

		} catch (Exception e) {
			e.printStackTrace();
			attemptsToConnect++;
			log.info("ERRO DE CONEXAO .... vai tentar reconectar em ... "
					+ TIME_RECONNECT_IN_MILIS + " ms" + " tentativas: "
					+ attemptsToConnect);
			if (attemptsToConnect > ATTEMPTS_LIMIT) {
				log.info("Numero máximo de tentativas de conectar atingido....desistindo....");
				return false;
			} else if (e instanceof SocketException) {
				try {
					Thread.sleep(TIME_RECONNECT_IN_MILIS);
				} catch (InterruptedException e1) {
					// Restoring the interrupt flag and returning false lets shutdownNow() end a
					// pending retry instead of sleeping through it.
					Thread.currentThread().interrupt();
					return false;
				}
				// Each retry is a nested call, so the depth is bounded by ATTEMPTS_LIMIT.
				return startConnection();
			} else {
				return false;
			}
		}
	}

	public void start() {// start thread client
		newSingleThreadExecutor.execute(this);
	}

	public void stop() {
		log.info("stopThread");
		// shutdownNow() interrupts the worker, so the sleep in listenServer() throws
		// InterruptedException and the loop returns.
		newSingleThreadExecutor.shutdownNow();
	}

	/**
	 * Polls every 400 ms until stop is set or the thread is interrupted; on disconnect or any other
	 * error it reconnects and calls itself again.
	 */
	public void listenServer() {
		log.info("listemServer......");
		String resp = null;
		try {
			while (stop == false) {
				if (!client.isConnected()) {
					throw new Exception("Desconectado da catraca.....");
				} else {
					if (client.availableData() > 0) {
						resp = new String(
								client.receiveData(client.availableData()));
						process(resp);
					}
				}
				Thread.sleep(400);
			}
		} catch (Exception e) {
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
				return;
			}
			e.printStackTrace();
			if (startConnection()) {
				// After a successful reconnect, polling resumes as a nested call.
				listenServer();
			}
		}
	}

	/**
	 * Builds the init char, a length char holding data.length, a zero char, the payload, an XOR
	 * checksum and the end char; for "AB" the checksum is 2^0^'A'^'B' = 2^0^3 = 1.
	 */
	public String textFormat(char[] data) {

		String aux = "", aux2 = "", str = "";
		char[] BYTE_TAM = new char[2];
		char BYTE_INIT, BYTE_END, BYTE_CKSUM;

		BYTE_INIT = (char) Integer.valueOf("2", 16).intValue();
		BYTE_END = (char) Integer.valueOf("3", 16).intValue();
		BYTE_TAM[0] = (char) data.length;
		BYTE_TAM[1] = (char) Integer.valueOf("0", 16).intValue();

		aux2 += BYTE_INIT;
		aux2 += BYTE_TAM[0];
		aux2 += BYTE_TAM[1];

		for (char chr : data)
			str += chr;

		aux = new String(aux2 + str);

		// Seeding with index 1 leaves the init char out of the checksum.
		BYTE_CKSUM = aux.charAt(1);
		for (int a = 2; a < aux.length(); a++) {
			BYTE_CKSUM ^= aux.charAt(a);
		}
		aux += BYTE_CKSUM;
		aux += BYTE_END;

		return aux;
	}

	private void process(final String resp) {

		new Thread() {
			public void run() {
				log.info("recebido::  " + resp);
				if (resp.indexOf("REON+000+0") > -1) {
					log.info("achou o header do protocolo REON+000+0....");
					// For "X]123]..." values[1] is "123", the text between the first and second
					// ']'.
					String values[] = resp.split("]");
					String commanda = values[1];// recebe a comanda
					log.info("vai buscar informacoes sobre a comanda...."
							+ commanda);
					OrderActionHandler orderManager = new OrderActionHandler();
					boolean isPaid = orderManager.isAccountPaid(commanda);
					if (isPaid) {// liberar a catraca
						log.info("COMANDA PAGA... vai enviar a liberacao: 01+REON+00+6]7]Acesso liberado}Volte Sempre]");
						client.sendData(textFormat(
								"01+REON+00+6]7]Acesso liberado}Volte Sempre]"
										.toCharArray()).toCharArray());
					} else {// bloquear a catraca
						log.info("COMANDA NAO PAGA... vai enviar o bloqueio: 01+REON+00+30]5]Acesso Negado}Valide no Caixa]");
						client.sendData(textFormat(
								"01+REON+00+30]5]Acesso Negado}Valide no Caixa]"
										.toCharArray()).toCharArray());
					}
				} else {

					log.info("recebi outra coisa.... " + resp);
				}
			};
		}.start();
	}

	/**
	 * Setting stop ends the while loop in listenServer().
	 */
	private void stopConnection() {
		client.disconnect();
		stop = true;
	}

	public static void main(String[] args) {
		HenryIntegrationSocketClient client = new HenryIntegrationSocketClient();
		// main can assign the private ip field directly because it is in the same class, and it
		// does so after the constructor's settings lookup.
		client.ip = "192.168.1.105";
		client.start();
	}

	@Override
	public void run() {
		// When connecting fails, the client is disconnected and the executor shut down, so this
		// runnable ends for good.
		if (startConnection()) {
			listenServer();
		} else {
			log.info("Não consegui conectar depois de várias tentativas...");
			stopConnection();
			stop();
		}
	}
}
