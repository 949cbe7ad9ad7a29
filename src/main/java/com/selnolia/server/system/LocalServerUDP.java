/*
 * Answers discovery probes. Each pass of the run loop binds a fresh UDP socket on the given port
 * at the local host address and waits for one datagram. If the datagram's trimmed text equals
 * validResponse, the same text is sent back to the sender's address on port + 1. shutdown clears
 * the loop flag, which is checked only between datagrams.
 */
package com.selnolia.server.system;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class LocalServerUDP implements Runnable {
	Logger log = Logger.getLogger(getClass().getName());
	boolean isActive = true;
	private String validResponse;
	private int port;
	private DatagramSocket socket = null;

	public LocalServerUDP(String validResponse, int port) {
		this.validResponse = validResponse;
		this.port = port;
	}

	@Override
	public void run() {
		while (isActive) {
			try {
				InetAddress serverAddr = getLocalIp();
				try {
					// A bind failure ends the thread instead of retrying.
					socket = new DatagramSocket(port, serverAddr);
				} catch (SocketException e) {
					log.error("could not bind UDP port " + port, e);
					return;
				}

				byte buf[] = new byte[64];
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				// trim strips the zero bytes left in the unused part of the 64-byte buffer, so a
				// shorter message can still match validResponse.
				String stRec = new String(packet.getData()).trim();
				log.info("receive string: " + stRec);
				log.info("validResponse string: " + validResponse);
				log.info("vai responder OK? " + validResponse.equals(stRec));

				if (validResponse.equals(stRec)) {
					byte bufSend[] = validResponse.getBytes();
					DatagramPacket packetSend = new DatagramPacket(bufSend, bufSend.length, packet.getAddress(),
							port + 1);
					DatagramSocket socketSend = new DatagramSocket();
					socketSend.send(packetSend);
					socketSend.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			socket.close();
		}
	}

	public InetAddress getLocalIp() {
		InetAddress serverAddr;
		try {
			serverAddr = InetAddress.getLocalHost();
			return serverAddr;

		} catch (UnknownHostException e) {
			e.printStackTrace();
			try {
				// Falls back to loopback if the local host cannot be resolved, and returns null
				// only if that also fails.
				serverAddr = InetAddress.getByName("127.0.0.1");
				return serverAddr;
			} catch (UnknownHostException e1) {
				return null;
			}
		}
	}

	public void shutdown() {
		this.isActive = false;
	}
}
