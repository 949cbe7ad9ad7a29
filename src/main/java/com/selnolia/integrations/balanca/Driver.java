/*
 * Base type for serial scale drivers: each subclass opens a port from a Config, reports through a
 * Listener and closes on stopListening, while DriverEnum names the supported models.
 */
package com.selnolia.integrations.balanca;

import com.selnolia.core.utils.StringsUtil;

import jssc.SerialPortList;

public abstract class Driver {
	public enum DriverEnum {
		TOLEDO_PRIX_3("1", "Toledo Prix 3"),
		URANOUS20POP("2", "Urano US 20 POP-S");
		private String value;
		private String description;
		
		DriverEnum(String value, String description) {
			this.value = value;
			this.description = description;
		}
		public String getValue() {
			return value;
		}
		public String getDescription() {
			return description;
		}
		public String toString() {
			return description;
		}
		/**
		 * Looks up by code, e.g. "2" gives URANOUS20POP; returns null when the code fails
		 * StringsUtil.isValid or matches no constant.
		 */
		public static DriverEnum forValue(String value) {
			if(StringsUtil.isValid(value)) {
				for (DriverEnum driver : DriverEnum.values()) {
					if(driver.value.equals(value)) {
						return driver;
					}
				}
			}
			return null;
		}
	} 
	
	/**
	 * Lists the serial port names jssc finds on this machine.
	 */
	public static String[] getPortas() {
		return SerialPortList.getPortNames();
	}
	
	public abstract void startListening(Config config) throws Exception;
	public abstract void stopListening();
	public abstract void setListener(Listener listener);
	
}
