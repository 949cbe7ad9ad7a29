/*
 * Finds a server on the local subnet by UDP. A Receiver thread listens on port 33124 while a
 * Sender thread sends the configured token to host addresses .1 to .254 of the local /24 on port
 * 33123, and the source address of each reply is collected. broadCastSearch waits for the Receiver
 * and returns the first collected address. isValid separately checks the configured server by
 * comparing its token, or else its uuid, with the local token.
 */
package com.selnolia.server.system;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.ServerIpNotFound;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class LocalServerSearcher {

	Logger log = Logger.getLogger(getClass().getName());
	private String localIp;
	/**
	 * Reply source addresses in arrival order, written by Receiver and read by broadCastSearch
	 * only after join.
	 */
	private List<String> servers = new ArrayList<String>();
	/**
	 * Set when Sender finishes, on failure too, so Receiver knows no more probes are coming.
	 */
	private boolean sendingDone;
	
	public LocalServerSearcher(){
    	try {
			this.localIp = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
    }
	
	public String broadCastSearch() throws ServerIpNotFound {
		Receiver receiver = new Receiver();
		receiver.start();
		Sender sender = new Sender();
		sender.start();
		try {
			receiver.join();
		} catch (InterruptedException e) {
		}

		// Returns the first reply's address; an empty list falls through to the exception.
		for (Iterator<String> it = servers.iterator(); it.hasNext();) {
			return it.next();
		}
		throw new ServerIpNotFound("nao achou o ip");
	}

	private class Receiver extends Thread {
		@Override
		public void run() {
			DatagramSocket socket = null;

			try {
				socket = new DatagramSocket(33124);
				// Each receive blocks at most five seconds before throwing a timeout.
				socket.setSoTimeout(5000);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			try {
				boolean timeIsUp = false;
				while (true) {
					// Stops at the first check where sending is done and some receive has already
					// timed out; timeIsUp is never reset.
					if (sendingDone && timeIsUp) {
						break;
					}
					try {
						byte buf[] = new byte[64];
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						socket.receive(packet);

						String serverIp = packet.getAddress().getHostAddress();

						servers.add(serverIp);
					} catch (SocketTimeoutException e) {
						timeIsUp = true;
						continue;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				socket.close();
			}
		}
	}

	private class Sender extends Thread {
		@Override
		public void run() {
			DatagramSocket socket = null;

			try {
				socket = new DatagramSocket();
			} catch (Exception e) {
				e.printStackTrace();
				sendingDone = true;
				return;
			}

			try {
				String stMessage = Pdv.getInstance().getPropertiesController().getToken();
				byte buf[] = stMessage.getBytes();

				String sub = localIp.substring(0, localIp.lastIndexOf("."));

				// Gives the Receiver, started just before, time to bind its port before probes go
				// out.
				Thread.sleep(1000);

				for (int i = 1; i < 255; i++) {
					InetAddress serverAddr = InetAddress
							.getByName(sub + "." + i);
					DatagramPacket packet = new DatagramPacket(buf, buf.length,
							serverAddr, 33123);
					socket.send(packet);
					Thread.sleep(5);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				socket.close();
			}

			sendingDone = true;
		}
	}

	public boolean isValid() {
		log.info(" verificando se server é valido!!! isValid()");
		String serverIP = Pdv.getInstance().getPropertiesController()
				.getServerIp();
		log.info("IPSERVER:  "+serverIP);
		try {
			// Asks the configured server for its token; equalsIgnoreCase lets case differences
			// still match.
			String serverToken = new SystemActionClient().token();
			String localToken = Pdv.getInstance().getPropertiesController()
					.getToken();
			log.info("token do server: "+serverToken);
			log.info("token local: "+localToken);
			
			log.info("(serverToken.equalsIgnoreCase(localToken)) ?? "+ (serverToken.equalsIgnoreCase(localToken)));
			return serverToken.equalsIgnoreCase(localToken);
			
		} catch (CommunicationException | OperationException e) {
			e.printStackTrace();
			log.error(e);
			
			log.info("ERRO ao buscar o server pelo token....Vai buscar pelo uuid do server....");
			
			// Fallback when the token call fails: the server's uuid is compared with the local
			// token, and a null uuid counts as no match.
			try {
				String uuid = new SystemActionClient().uuid();
				String localToken = Pdv.getInstance().getPropertiesController()
						.getToken();
				log.info("uuid server: "+uuid);
				return uuid != null && uuid.equalsIgnoreCase(localToken);
			} catch (CommunicationException | OperationException e1) {
				log.info("ERRO ao buscar o server pelo uuid....");
				e.printStackTrace();
				log.error(e);
			}
		}
		return false;
	}
}
