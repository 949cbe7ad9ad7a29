package com.selnolia.core.systemproperties;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * IP and MAC address of this machine, sent on the first licence activation. The values are read
 * once, in the constructor; nothing here throws, a value that cannot be read comes back as the
 * loopback IP or an empty MAC.
 */
public class LocalServerData {

	private Logger log = Logger.getLogger(getClass().getName());

	private String ipAddress;
	private String macAddress;
	private List<String> macAddresses;

	public LocalServerData() {
		ipAddress = "127.0.0.1";
		macAddress = "";
		macAddresses = new ArrayList<>();
		try {
			InetAddress local = InetAddress.getLocalHost();
			ipAddress = local.getHostAddress();

			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			// Index order keeps the choice stable between runs.
			interfaces.sort(Comparator.comparingInt(NetworkInterface::getIndex));

			NetworkInterface chosen = NetworkInterface.getByInetAddress(local);
			if (chosen == null || toMac(chosen).isEmpty()) {
				chosen = null;
				for (NetworkInterface ni : interfaces) {
					if (ni.isUp() && !ni.isLoopback() && !ni.isVirtual() && !toMac(ni).isEmpty()) {
						chosen = ni;
						break;
					}
				}
			}
			if (chosen != null)
				macAddress = toMac(chosen);

			for (NetworkInterface ni : interfaces) {
				String mac = toMac(ni);
				if (!mac.isEmpty() && !macAddresses.contains(mac))
					macAddresses.add(mac);
			}
		} catch (Exception e) {
			log.error("Falha ao ler os dados de rede desse computador", e);
		}
	}

	/**
	 * Hardware address as AA-BB-CC-DD-EE-FF; empty when the interface has none (loopback) or it is
	 * all zeros.
	 */
	private static String toMac(NetworkInterface ni) {
		try {
			byte[] hw = ni.getHardwareAddress();
			if (hw == null || hw.length == 0)
				return "";
			boolean zero = true;
			StringBuilder sb = new StringBuilder();
			for (byte b : hw) {
				if (b != 0)
					zero = false;
				if (sb.length() > 0)
					sb.append('-');
				sb.append(String.format("%02X", b));
			}
			return zero ? "" : sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * MAC of the interface holding getIpAddress(), or else of the first active network card.
	 */
	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * Every hardware address of this machine, including cards that are down at the moment.
	 */
	public List<String> getMacAddresses() {
		return macAddresses;
	}
}
