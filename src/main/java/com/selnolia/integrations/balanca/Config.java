package com.selnolia.integrations.balanca;

import jssc.SerialPort;

/**
 * Serial port parameters for a scale driver. Only the port name is ever set; the line defaults to
 * 9600 baud, 8 data bits, 1 stop bit, no parity, with RTS and DTR raised.
 */
public class Config {

	private String portName;
	private int baudRate = SerialPort.BAUDRATE_9600;
	private int dataBits = SerialPort.DATABITS_8;
	private int stopBits = SerialPort.STOPBITS_1;
	private int parity = SerialPort.PARITY_NONE;
	private boolean rts = true;
	private boolean dtr = true;

	public String getPortName() {
		return portName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public int getDataBits() {
		return dataBits;
	}

	public int getStopBits() {
		return stopBits;
	}

	public int getParity() {
		return parity;
	}

	public boolean isRts() {
		return rts;
	}

	public boolean isDtr() {
		return dtr;
	}
}
