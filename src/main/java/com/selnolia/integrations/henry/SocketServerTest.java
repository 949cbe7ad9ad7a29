/*
 * Manual test server for the client protocol. It accepts one connection on a port and prints every
 * character it reads. A Swing window button sends a sample header message to that client. The
 * server runs on its own thread because start blocks for good.
 */
package com.selnolia.integrations.henry;

import com.selnolia.view2.components.JOFrame;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SocketServerTest {

	private ServerSocket serverSocket;
	private Socket clientSocket;
	private PrintWriter out;
	private BufferedReader in;
	private boolean active;
	
	public void start(int port) throws IOException {
		serverSocket = new ServerSocket(port);
		// accept blocks until a single client connects; no further clients are accepted.
		clientSocket = serverSocket.accept();
		System.out.println("cliente conected....");
		out = new PrintWriter(clientSocket.getOutputStream(), true);
		in = new BufferedReader(new InputStreamReader(clientSocket
				.getInputStream()));
		String inputLine = null;
		while (true) {
			// Once the stream ends, read returns -1, and the loop keeps printing it.
			System.out.println("ddd " + in.read());
		}
	}
	
	/**
	 * Pressed before a client connects, out is still null; the resulting exception is caught and
	 * printed.
	 */
	public void send(){
		try {
			System.out.println("vaiu enviar.....");
			// The sample starts with the header that SocketClient.process matches, and its second
			// "]"-separated field is taken as the order.
			out.println("01+REON+00+0]001]22/08/2011 08:57:01]1]0]1]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stop() throws IOException {
		in.close();
		out.close();
		clientSocket.close();
		serverSocket.close();
	}

	public static void main(String[] args) {
		final SocketServerTest server = new SocketServerTest();

		try {
			new Thread(){
				public void run() {
					
					try {
						server.start(3000);
					} catch (IOException e) {
						e.printStackTrace();
					}
				};
			}.start();

			final JPanel pn = new JPanel();
			pn.setPreferredSize(new Dimension(200, 200));
			JButton bt = new JButton();
			bt.addActionListener(e -> server.send());
			pn.add(bt);
			JOFrame jo = new JOFrame();
			jo.getContentPane().add(pn);
			jo.pack();
			jo.setVisible(true);
			

		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace();
		}
	}
}
