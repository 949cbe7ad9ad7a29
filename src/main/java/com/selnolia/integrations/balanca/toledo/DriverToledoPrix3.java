/*
 * Drives a Toledo Prix 3 scale over a serial port. inicializaSerial opens and configures the port,
 * registers this object for jssc serial events and starts a timer that writes the poll byte every
 * 500 ms. serialEvent collects the bytes between the start and end markers and turns each frame
 * into a weight for the listener. The listener, port, timer and frame buffer live in one shared
 * instance, so startListening, serialEvent and disconnect all act on the same state.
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

public class DriverToledoPrix3 extends Driver implements SerialPortEventListener {
	private Logger log = Logger.getLogger(DriverToledoPrix3.class.getName());
	
	private static DriverToledoPrix3 instance;
	private Listener listener;
	private Timer timer;
	private SerialPort serial;
	
	/**
	 * Created on first call and reused afterwards, so BalancaController and Factory receive the
	 * same object.
	 */
	public static DriverToledoPrix3 getInstance() {
		if(instance == null) {
			instance = new DriverToledoPrix3();
		}
		return instance;
	}

	private final int INTERVAL = 500;
	private final byte[] SEND = { 0x05 };
	private final byte START = 0x02;
	private final byte END = 0x03;
	
	/**
	 * Port errors from jssc become a "NAO CONECTADO" event and are not thrown; other exceptions,
	 * such as an interrupt during the sleep, reach startListening, which wraps them in "Falha na
	 * comunicacao com a balanca".
	 */
	public void inicializaSerial(Config config, Listener listener) throws Exception {
		setListener(listener);
		if(listener != null) {
			listener.event("Conectando com a balanca...");
		}
		
		try {
			serial = new SerialPort(config.getPortName());
			serial.openPort();
			serial.setParams(config.getBaudRate(), config.getDataBits(), config.getStopBits(), config.getParity(), config.isRts(), config.isDtr());
			// Waits one second after configuring the port before the event listener or any poll is
			// set up.
			Thread.sleep(1000);
			serial.addEventListener(this);
			
			TimerTask task = new TimerTask() {
				public void run() {
					try {
						serial.writeBytes(SEND);
					} catch (SerialPortException e) {
						e.printStackTrace();
					}
				}
			};
			this.timer = new Timer();
			// The first poll goes out at once, then every INTERVAL milliseconds on the timer's own
			// thread.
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
	 * Kept across serialEvent calls so a frame split over several reads is joined.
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
							if(b == END) {
								receivingMessage = false;
								String toProcess = message.toString();
								
								try {
									// Frame text is read as thousandths: "01250" becomes 1250 /
									// 1000 = 1.25. A frame that is not a number is logged and no
									// reading is sent.
									double valor = Double.parseDouble(toProcess)/1000;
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
