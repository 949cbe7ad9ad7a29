/*
 * Returns the Toledo Prix 3 singleton for TOLEDO_PRIX_3 and null for any other constant; a null
 * argument throws NullPointerException at the switch.
 */
package com.selnolia.integrations.balanca;

import com.selnolia.integrations.balanca.Driver.DriverEnum;
import com.selnolia.integrations.balanca.toledo.DriverToledoPrix3;

public abstract class Factory {
	public static Driver getInstance(DriverEnum driver) {
		switch (driver) {
		case TOLEDO_PRIX_3:
			return DriverToledoPrix3.getInstance();
		default:
			break;
		}
		return null;
	}
}
