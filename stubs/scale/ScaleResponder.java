/*
 * Stand-in for a serial counter scale (Toledo Prix 3, or Urano US 20 POP-S), not the real scale.
 * It sits on one end of a pseudo-terminal pair made by socat; the program's scale driver opens
 * the other end as its serial port:
 *
 *   socat -d -d pty,raw,echo=0,link=/tmp/opdv-scale-dev pty,raw,echo=0,link=/tmp/opdv-scale-pc &
 *   java -cp <classes> scale.ScaleResponder [device] [weight in kg]
 *
 * (LOCAL_CONFIG_BALANCA_COMPORT=/tmp/opdv-scale-pc on the program's side.) Each request byte the
 * driver sends (ENQ, 0x05) is answered with a weight frame: STX, the weight in grams as five
 * digits, ETX for the Toledo; for the Urano, STX, a text line of more than 50 characters holding
 * "PESO L:" and the weight in kg in seven characters, ETX. Anything else is ignored.
 *
 *   device    argument 1, or -Dopdv.scale.dev (default /tmp/opdv-scale-dev)
 *   weight    argument 2, or -Dopdv.scale.weight, in kg (default 1.250); a line typed on the
 *             standard input replaces it while running
 *   protocol  -Dopdv.scale.protocol=toledo (default) or urano
 *
 * When the device goes away (socat ended) it opens it again every half second.
 */
package scale;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class ScaleResponder {

	private static final int ENQ = 0x05;
	private static final char STX = 0x02;
	private static final char ETX = 0x03;

	private final File device;
	private final boolean urano;
	private volatile double weight;

	public ScaleResponder(File device, double weight, boolean urano) {
		this.device = device;
		this.urano = urano;
		setWeight(weight);
	}

	/**
	 * Refuses a weight the frame cannot carry: 0 to 99.999 kg for the Toledo's five digits of
	 * grams, 0 to 999.999 kg for the Urano's seven characters.
	 */
	public void setWeight(double weight) {
		double max = urano ? 999.999 : 99.999;
		if (!(weight >= 0 && weight <= max))
			throw new IllegalArgumentException("weight out of range 0.." + max + " kg: " + weight);
		this.weight = weight;
	}

	/**
	 * The frame the driver reads for the current weight.
	 */
	public String frame() {
		double kg = weight;
		if (urano) {
			String line = String.format(Locale.ROOT, "PESO L:%7.3f kg TARA:%7.3f kg PRECO/kg:%8.2f TOTAL:%8.2f",
					kg, 0.0, 0.0, 0.0);
			return STX + line + ETX;
		}
		return STX + String.format(Locale.ROOT, "%05d", Math.round(kg * 1000)) + ETX;
	}

	/**
	 * Answers requests until the device fails, then reopens it.
	 */
	public void run() throws InterruptedException {
		while (true) {
			try (RandomAccessFile port = new RandomAccessFile(device, "rw")) {
				System.out.println("scale: listening on " + device + " (" + (urano ? "urano" : "toledo") + ")");
				int b;
				while ((b = port.read()) >= 0) {
					if (b == ENQ) {
						String frame = frame();
						port.write(frame.getBytes(StandardCharsets.ISO_8859_1));
						System.out.println("scale: ENQ -> " + frame.substring(1, frame.length() - 1));
					}
				}
			} catch (IOException e) {
				System.out.println("scale: " + device + ": " + e.getMessage());
			}
			Thread.sleep(500);
		}
	}

	public static void main(String[] args) throws Exception {
		String dev = args.length > 0 ? args[0] : System.getProperty("opdv.scale.dev", "/tmp/opdv-scale-dev");
		String kg = args.length > 1 ? args[1] : System.getProperty("opdv.scale.weight", "1.250");
		boolean urano = "urano".equalsIgnoreCase(System.getProperty("opdv.scale.protocol", "toledo"));
		final ScaleResponder responder = new ScaleResponder(new File(dev), Double.parseDouble(kg), urano);

		Thread console = new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					try {
						responder.setWeight(Double.parseDouble(line.trim().replace(',', '.')));
						System.out.println("scale: weight " + line.trim() + " kg");
					} catch (IllegalArgumentException e) {
						System.out.println("scale: not a weight: " + line);
					}
				}
			} catch (IOException e) {
				// no console
			}
		});
		console.setDaemon(true);
		console.start();
		responder.run();
	}
}
