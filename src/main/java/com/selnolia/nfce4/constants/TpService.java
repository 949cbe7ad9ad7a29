/*
 * Lists four kinds of service operation, with no codes or labels attached.
 */
package com.selnolia.nfce4.constants;

public enum TpService {
	TRANSMIT, CANCEL, INUT, CONSULTA
}
