package com.selnolia.integrations.henry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Line-based turnstile client over a plain Socket; the constructor connects before run() starts
 * listening.
 */
public class SocketClient implements Runnable {

	private static final int PORT = 3000;
	private Logger log = Logger.getLogger(this.getClass());
	private Socket clientSocket;
	private PrintWriter out;
	private BufferedReader in;
	private static int TIME_RECONNECT_IN_MILIS = 10000;// 10 segs
	private String ip = "192.168.1.104";

	public SocketClient(String ip) {
		this.ip = ip;
		startConnection();

	}

	/**
	 * Only SocketException triggers a retry after 10 s, by recursion and with no attempt limit;
	 * other IOExceptions leave the streams unset.
	 */
	public void startConnection() {

		log.info("startConnection...." + "IP: " + ip + " port: " + PORT);

		try {

			clientSocket = new Socket(ip, PORT);
			// Autoflush on, so every println is sent right away.
			out = new PrintWriter(clientSocket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(
					clientSocket.getInputStream()));

		} catch (IOException e) {
			e.printStackTrace();
			log.error(e, e.getCause());
			log.info("ERRO DE CONEXAO .... vai tentar reconectar em ... "
					+ TIME_RECONNECT_IN_MILIS + " ms");
			if (e instanceof SocketException) { // tente reconectar dnv
				try {
					Thread.sleep(TIME_RECONNECT_IN_MILIS);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				startConnection();
			}
		}
	}

	/**
	 * Escuta o servidor ate desligar a catraca / terminal
	 */
	public void listenServer() {
		System.out.println("listemServer......");
		String resp = null;
		try {
			// Loops until readLine returns null at end of stream.
			while (true) {
				log.info("while ");
				resp = in.readLine(); // recebe uma linha do servidor
				if (resp == null) {
					break;
				}
				log.info("recebeu........ : " + resp);
				process(resp);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error it reconnects and listens again by recursion, so the stack grows
			// with each reconnect.
			startConnection();
			listenServer(); // quando ocorre algum erro vai tentar reconectar
		}
	}

	/**
	 * Executa a operacoa para cada mensagem recebida do terminal / catraca
	 * 
	 * @param resp
	 */
	private void process(final String resp) {

		new Thread() {
			public void run() {
				// Only the order number is extracted here; nothing is sent back for matching
				// messages.
				if (resp.indexOf("01+REON+00+0") > -1) {
					log.info("achou o header do protocolo 01+REON+00+0....");
					String values[] = resp.split("]");
					String commanda = values[1]; // recebe a comanda
					log.info("vai buscar informacoes sobre a comanda...."
							+ commanda);

				} else {// quando receber qualquer outra coisa.. retorne a
						// mesma coisa em forma de depuracao...
					out.println("recebi outra coisa.... " + resp);
				}
			};
		}.start();
	}

	/**
	 * Desliga a conexao do terminal.
	 * 
	 * @throws IOException
	 */
	public void stopConnection() throws IOException {
		in.close();
		out.close();
		clientSocket.close();
	}

	/**
	 * Runs this client on a new single-thread executor, and never shuts the executor down.
	 */
	public void start() {
		System.out.println("SocketClient.start()");
		SocketClient client = this;
		ExecutorService newSingleThreadExecutor = Executors
				.newSingleThreadExecutor();
		newSingleThreadExecutor.execute(client);
	}

	public static void main(String[] args) {
		SocketClient client = new SocketClient("192.168.1.106");
		ExecutorService newSingleThreadExecutor = Executors
				.newSingleThreadExecutor();
		newSingleThreadExecutor.execute(client);
	}

	@Override
	public void run() {
		listenServer();
	}
}
