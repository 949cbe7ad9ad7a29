/*
 * Stand-in for the Henry SDK's tcpcom.TcpClient (not served by any registry), not the real
 * library: a TCP client over java.net.Socket with the members HenryIntegrationSocketClient calls.
 * A reader thread buffers what arrives, so availableData counts the buffered bytes and
 * isConnected turns false once the peer closes. Bytes and chars map one to one (ISO-8859-1).
 */
package tcpcom;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpClient {

	private static final int CONNECT_TIMEOUT = 5000;

	private final String ip;
	private final int port;
	private Socket socket;
	private OutputStream out;
	private final StringBuilder received = new StringBuilder();
	private volatile boolean connected;

	public TcpClient(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public void connect() throws IOException {
		disconnect();
		final Socket s = new Socket();
		s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
		synchronized (this) {
			socket = s;
			out = s.getOutputStream();
			connected = true;
		}
		final InputStream in = s.getInputStream();
		Thread reader = new Thread(() -> {
			byte[] buffer = new byte[1024];
			try {
				int n;
				while ((n = in.read(buffer)) > 0) {
					synchronized (received) {
						for (int i = 0; i < n; i++)
							received.append((char) (buffer[i] & 0xFF));
					}
				}
			} catch (IOException e) {
				// closed
			}
			synchronized (TcpClient.this) {
				if (socket == s)
					connected = false;
			}
		}, "TcpClient " + ip + ":" + port);
		reader.setDaemon(true);
		reader.start();
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Number of received chars not read yet.
	 */
	public int availableData() {
		synchronized (received) {
			return received.length();
		}
	}

	/**
	 * Takes up to n received chars, fewer if fewer are waiting.
	 */
	public char[] receiveData(int n) {
		synchronized (received) {
			int count = Math.max(0, Math.min(n, received.length()));
			char[] data = new char[count];
			received.getChars(0, count, data, 0);
			received.delete(0, count);
			return data;
		}
	}

	/**
	 * Writes each char as one byte; a failed write closes the connection.
	 */
	public void sendData(char[] data) {
		byte[] bytes = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			bytes[i] = (byte) data[i];
		try {
			synchronized (this) {
				if (out == null)
					throw new IOException("not connected");
				out.write(bytes);
				out.flush();
			}
		} catch (IOException e) {
			disconnect();
		}
	}

	public synchronized void disconnect() {
		connected = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
		socket = null;
		out = null;
	}
}
