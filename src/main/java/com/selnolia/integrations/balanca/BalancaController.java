/*
 * Runs one serial scale driver at a time. start reads the local settings from Pdv, stops any
 * running driver, picks a driver from the configured type and starts it on the configured port
 * (default "COM1"); test does the same with a driver and port passed in. The chosen driver sits in
 * a field shared by start, test, stop and setListener, so setListener works only after start or
 * test has picked one.
 */
package com.selnolia.integrations.balanca;

import com.selnolia.application.Pdv;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.integrations.balanca.Driver.DriverEnum;
import com.selnolia.integrations.balanca.toledo.DriverToledoPrix3;
import com.selnolia.integrations.balanca.toledo.DriverUranoUS20POP;

import org.apache.log4j.Logger;

public class BalancaController  {
	private Logger log = Logger.getLogger(getClass().getName());
	/**
	 * Null until init picks a driver; it keeps the last one chosen, even after stop.
	 */
	private Driver driver = null;
	private static BalancaController instance = null;
	
	public static BalancaController getInstance() {
		if(instance == null) {
			instance = new BalancaController();
		}
		return instance;
	}
	
	/**
	 * Both cases fetch the drivers' own singletons, and their startListening reuses the listener
	 * already stored, so a listener set earlier stays attached when the driver is picked again.
	 */
	private void init(DriverEnum driverEnun) {
		switch (driverEnun) {
		case TOLEDO_PRIX_3:
			driver = DriverToledoPrix3.getInstance();
			break;
		case URANOUS20POP :
			driver = DriverUranoUS20POP.getInstance();
			break;			
		default:
			break;
		}
	}
	public void start() throws Exception {
		SettingsLocalController controller = Pdv.getInstance().getSettingsLocalController();
		// Stopping first closes the port of any driver already running before a new one opens it.
		stop();
		log.info(" start()");
		log.info(" LOCAL_CONFIG_BALANCA_ENABLED: " +  Boolean.parseBoolean(controller.getSetting("LOCAL_CONFIG_BALANCA_ENABLED", "false")));
		log.info(" LOCAL_CONFIG_BALANCA_DRIVER: " +   controller.getSetting("LOCAL_CONFIG_BALANCA_TYPE", null));
		log.info(" LOCAL_CONFIG_BALANCA_COMPORT: " +   controller.getSetting("LOCAL_CONFIG_BALANCA_COMPORT", "COM1"));
		
		if(!controller.isBalancaEnabled()) {
			log.info(" Integracao com balanca nao ativada... ");
			return;
		}
		
		boolean enabled = Boolean.parseBoolean(controller.getSetting("LOCAL_CONFIG_BALANCA_ENABLED", "false"));
		if(!enabled) {
			throw new Exception("Balança não habilitada");
		}
		
		String stDriver = controller.getSetting("LOCAL_CONFIG_BALANCA_TYPE", null);
		if(stDriver==null) {
			throw new Exception("Driver nao selecionado.");
		}
		// The setting must hold a constant name such as TOLEDO_PRIX_3, not the codes "1" or "2"
		// that forValue takes; valueOf throws IllegalArgumentException for any other text.
		init(DriverEnum.valueOf(stDriver));
		
		Config config = new Config();
		config.setPortName(controller.getSetting("LOCAL_CONFIG_BALANCA_COMPORT", "COM1"));
		driver.startListening(config);
	}
	public void test(DriverEnum driverEnum, String comPort) throws Exception {
		System.out.println("BalancaController.test() " + driverEnum +"  " + comPort);
		init(driverEnum);
		
		Config config = new Config();
		config.setPortName(comPort);
		driver.startListening(config);
	}
	public void stop() throws Exception {
		if(driver != null) {
			driver.stopListening();
		}
	}

	public void setListener(Listener listener) throws Exception {
		if(driver == null) {
			throw new Exception("Driver nao inicializado. Primeiro chame o metodo start ou test");
		}
		driver.setListener(listener);
	}
	
	
}
