/*
 * Stand-in for a Henry turnstile controller on TCP (the device HenryIntegrationSocketClient talks
 * to), not the real device. It listens on a loopback address other than the cloud stand-in's;
 * the program's client connects to it (settings INTEGRATION_HENRY_ENABLED=true and
 * INTEGRATION_HENRY_IP=127.0.0.2; the client's port is fixed at 3000). When a card is shown, the
 * device sends an access request for the account (comanda) number and waits for the program's
 * answer:
 *
 *   request   01+REON+000+0]<account>]<dd/MM/yyyy HH:mm:ss>]1]0]
 *   answer    <index>+REON+00+<command>]<seconds>]<line 1>}<line 2>]
 *             command 30 refuses access, any other releases the turnstile
 *
 * Every message travels in a frame: STX (0x02), payload length low and high byte, the ASCII
 * payload, a checksum (XOR of the two length bytes and the payload) and ETX (0x03). Frames with a
 * wrong length or checksum are reported and dropped.
 *
 *   java -cp <classes> henry.HenryDevice [host] [port]
 *   host  -Dopdv.henry.host (default 127.0.0.2), port  -Dopdv.henry.port (default 3000)
 *
 * Each line typed on the standard input is an account number shown at the turnstile; the answer
 * is printed. From Java: start(), then requestAccess(account, timeoutMillis).
 */
package henry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class HenryDevice {

	private static final int STX = 0x02;
	private static final int ETX = 0x03;
	private static final int DENY_COMMAND = 30;

	/**
	 * The program's answer to one access request.
	 */
	public static class Reply {
		private final String payload;
		private final int command;
		private final int seconds;
		private final String[] lines;

		Reply(String payload, int command, int seconds, String[] lines) {
			this.payload = payload;
			this.command = command;
			this.seconds = seconds;
			this.lines = lines;
		}

		public String getPayload() {
			return payload;
		}

		public int getCommand() {
			return command;
		}

		/** Seconds the message stays on the display. */
		public int getSeconds() {
			return seconds;
		}

		/** The display lines. */
		public String[] getLines() {
			return lines;
		}

		public boolean isReleased() {
			return command != DENY_COMMAND;
		}

		@Override
		public String toString() {
			return (isReleased() ? "LIBERADO" : "NEGADO") + " (comando " + command + ", " + seconds + " s): "
					+ String.join(" / ", lines);
		}
	}

	private final String host;
	private final int port;
	private ServerSocket server;
	private volatile Socket current;
	private final BlockingQueue<Reply> replies = new LinkedBlockingQueue<>();

	public HenryDevice(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Binds the address and accepts the program's connections in the background; a new connection
	 * replaces the previous one.
	 */
	public void start() throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getByName(host));
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					Socket previous = current;
					current = socket;
					if (previous != null)
						previous.close();
					System.out.println("henry: connected " + socket.getRemoteSocketAddress());
					Thread reader = new Thread(() -> read(socket), "henry reader");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					// server closed
				}
			}
		}, "henry acceptor");
		acceptor.setDaemon(true);
		acceptor.start();
		System.out.println("henry: listening on " + host + ":" + port);
	}

	public void stop() throws IOException {
		if (server != null)
			server.close();
		Socket socket = current;
		if (socket != null)
			socket.close();
	}

	public boolean isConnected() {
		Socket socket = current;
		return socket != null && !socket.isClosed();
	}

	/**
	 * Sends the access request for an account and waits for the program's answer; null when none
	 * comes in time or no program is connected.
	 */
	public Reply requestAccess(String account, long timeoutMillis) throws IOException, InterruptedException {
		Socket socket = current;
		if (socket == null || socket.isClosed())
			return null;
		replies.clear();
		String payload = "01+REON+000+0]" + account + "]"
				+ new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + "]1]0]";
		OutputStream out = socket.getOutputStream();
		out.write(frame(payload));
		out.flush();
		System.out.println("henry: sent " + payload);
		return replies.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * STX, length low and high byte, payload, checksum, ETX.
	 */
	static byte[] frame(String payload) {
		int length = payload.length();
		byte[] frame = new byte[length + 5];
		frame[0] = STX;
		frame[1] = (byte) (length & 0xFF);
		frame[2] = (byte) ((length >> 8) & 0xFF);
		int checksum = frame[1] ^ frame[2];
		for (int i = 0; i < length; i++) {
			frame[3 + i] = (byte) payload.charAt(i);
			checksum ^= frame[3 + i];
		}
		frame[length + 3] = (byte) checksum;
		frame[length + 4] = ETX;
		return frame;
	}

	/**
	 * Reads frames from one connection until it closes.
	 */
	private void read(Socket socket) {
		try (InputStream in = socket.getInputStream()) {
			int b;
			while ((b = in.read()) >= 0) {
				if (b != STX)
					continue;
				int low = in.read();
				int high = in.read();
				if (high < 0)
					break;
				int length = low | (high << 8);
				int checksum = low ^ high;
				StringBuilder payload = new StringBuilder();
				for (int i = 0; i < length; i++) {
					int c = in.read();
					if (c < 0)
						return;
					payload.append((char) c);
					checksum ^= c;
				}
				int sum = in.read();
				int end = in.read();
				if (sum != (checksum & 0xFF) || end != ETX) {
					System.out.println("henry: bad frame dropped (checksum " + sum + " expected " + (checksum & 0xFF)
							+ ", end " + end + "): " + payload);
					continue;
				}
				received(payload.toString());
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			System.out.println("henry: disconnected");
		}
	}

	private void received(String payload) {
		// <index>+REON+00+<command>]<seconds>]<line 1>}<line 2>]
		String[] parts = payload.split("\\+", 4);
		if (parts.length == 4 && parts[1].equals("REON")) {
			String[] fields = parts[3].split("]", -1);
			try {
				int command = Integer.parseInt(fields[0].trim());
				int seconds = fields.length > 1 && !fields[1].trim().isEmpty() ? Integer.parseInt(fields[1].trim()) : 0;
				String[] lines = fields.length > 2 ? fields[2].split("}", -1) : new String[0];
				Reply reply = new Reply(payload, command, seconds, lines);
				System.out.println("henry: " + reply);
				replies.add(reply);
				return;
			} catch (NumberFormatException e) {
				// not an answer
			}
		}
		System.out.println("henry: received " + payload);
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : System.getProperty("opdv.henry.host", "127.0.0.2");
		int port = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("opdv.henry.port", "3000"));
		HenryDevice device = new HenryDevice(host, port);
		device.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String account = line.trim();
			if (account.isEmpty())
				continue;
			Reply reply = device.requestAccess(account, 10000);
			if (reply == null)
				System.out.println("henry: no answer for " + account + (device.isConnected() ? "" : " (no program connected)"));
		}
		// without a console it keeps serving until killed
		Thread.currentThread().join();
	}
}
