/*
 * Drives a Urano US 20 POP-S scale over a serial port in the same way as the Toledo driver:
 * inicializaSerial opens the port and starts a timer that polls every 600 ms, serialEvent
 * assembles frames between the start and end markers, and disconnect cancels the timer and closes
 * the port. It differs in three ways: polls go out only while a listener is set, a frame ends only
 * after more than 50 characters, and the weight is cut from a fixed-width field after the "PESO
 * L:" label.
 */
package com.selnolia.integrations.balanca.toledo;

import com.selnolia.integrations.balanca.Config;
import com.selnolia.integrations.balanca.Driver;
import com.selnolia.integrations.balanca.Listener;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

import org.apache.log4j.Logger;

public class DriverUranoUS20POP extends Driver implements SerialPortEventListener {
	private Logger log = Logger.getLogger(DriverUranoUS20POP.class.getName());
	
	private static DriverUranoUS20POP instance;
	private Listener listener;
	private Timer timer;
	private SerialPort serial;
	
	/**
	 * Created on first call and shared with BalancaController afterwards.
	 */
	public static DriverUranoUS20POP getInstance() {
		if(instance == null) {
			instance = new DriverUranoUS20POP();
		}
		return instance;
	}

	private final int INTERVAL = 600;
	private final byte[] SEND = { 0x05 };
	private final byte START = 0x02;
	private final byte END = 0x03;
	
	/**
	 * Port errors become a "NAO CONECTADO" event and are not thrown; startListening wraps any
	 * other exception.
	 */
	public void inicializaSerial(Config config, Listener listenerReceipt) throws Exception {
		setListener(listenerReceipt);
		if(listener != null) {
			listener.event("Conectando com a balanca...");
		}
		
		try {
			serial = new SerialPort(config.getPortName());
			serial.openPort();
			serial.setParams(config.getBaudRate(), config.getDataBits(), config.getStopBits(), config.getParity(), config.isRts(), config.isDtr());
			Thread.sleep(500);
			serial.addEventListener(this);
			
			TimerTask task = new TimerTask() {
				public void run() {
					try {
						// Ticks with no listener write nothing, so polling waits until setListener
						// has run.
						if(listener != null) {
							serial.writeBytes(SEND);
						} else {
							System.out.println("listener == NULL nao le porta....");
						}
					} catch (SerialPortException e) {
						e.printStackTrace();
					}
				}
			};
			this.timer = new Timer();
			timer.scheduleAtFixedRate(task, new Date(), INTERVAL);
			
			if(listener != null) {
				listener.event("Conectado com a balanca.");
			}
		} catch (SerialPortException e) {
			e.printStackTrace();
			if(listener != null) {
				listener.event("NAO CONECTADO: ["+e.getMessage()+"]");
			}
		}
	}

	public void disconnect() throws Exception {
		if (this.timer != null) {
			this.timer.cancel();
		}
		if ((this.serial != null) && (this.serial.isOpened())) {
			this.serial.closePort();
		}
		if(getListener() != null) {
			getListener().event("Desconectou.");
		}
	}

	/**
	 * Persists between serialEvent calls, joining frames that arrive over several reads.
	 */
	StringBuilder message = new StringBuilder();
	boolean receivingMessage = false;
	
	public void serialEvent(SerialPortEvent event) {
		if (event.isRXCHAR()) {
			if (event.getEventValue() > 0) {
				try {
					byte[] bytes =this.serial.readBytes();
					for(byte b: bytes) {
						//na leitura da porta COM, encontrou aceitou o inicio de dados da comunicacao
						if(b == START) {
							receivingMessage = true;
							message.setLength(0); //limpa a mensagem
							continue;
						}
						if(receivingMessage) {
							//encontrou o final  da mensagem
							if(b == END && message.length() > 50) {
								receivingMessage = false;
								// indexIni points just past the label; with the label at offset 20
								// it is 27.
								int indexIni = message.indexOf("PESO L:")+"PESO L:".length();
								
								//peso: 7 caracteres logo apos o rotulo "PESO L:"
								String stPeso = message.substring(indexIni, indexIni+7);
								
								try {
									// In that example, characters 27 to 33 are parsed as they
									// stand, with no division by 1000 as in the Toledo driver;
									// text that is not a number is logged and skipped.
									double valor = Double.parseDouble(stPeso);
									if(getListener() != null) {
										getListener().read(valor);
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
									log.error(e);
								}
							} else {
								message.append((char)b);
							}
						}
					}
					if(getListener() != null) {
					}
				} catch (SerialPortException ex) {
					log.error(ex);
					if(getListener() != null) {
						getListener().event("ERRO DE COMUNICAO: ["+ex.getMessage()+"]");
					}
				}
			}		  
		} else if (event.isERR()) {
			if(getListener() != null) {
				getListener().event("ERRO DE COMUNICACAOO: ["+event.getEventType()+"]"+event.getEventValue()+" - "+this.serial.isOpened());
			}
		}
	}
	
	public void startListening(Config config) throws Exception {
		try {
			inicializaSerial(config, getListener());
		} catch (Exception e) {
			throw new Exception("Falha na comunicacao com a balanca", e);
		}
	}
	public void stopListening() {
		try {
			disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Listener getListener() {
		return listener;
	}
	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
