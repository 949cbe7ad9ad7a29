/*
 * Queries the Java Print Service for installed printers, by full list, by name or as the system
 * default. Each call does a fresh lookup with no flavor or attribute filter, so results follow
 * printers added or removed since the last call.
 */
package com.selnolia.core.utils.printer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrintServices {

	public static List<PrintService> findPrintServices() {
		PrintService[] lookupPrintServices = PrintServiceLookup.lookupPrintServices(null, null);
		return Arrays.asList(lookupPrintServices);
	}

	/**
	 * Returns the first service whose name matches exactly, case included, or null when none does.
	 */
	public static PrintService findPrintService(String printServiceName) {
		PrintService[] lookupPrintServices = PrintServiceLookup.lookupPrintServices(null, null);
		for (PrintService printer : lookupPrintServices) {
			if (printer.getName().equals(printServiceName))
				return printer;
		}
		return null;
	}

	public static List<String> findPrintServiceNames() {
		List<String> names = new ArrayList();
		PrintService[] lookupPrintServices = PrintServiceLookup.lookupPrintServices(null, null);
		for (PrintService printer : lookupPrintServices) {
			names.add(printer.getName());
		}
		return names;
	}

	public static PrintService findDefaultPrintService() {
		return PrintServiceLookup.lookupDefaultPrintService();
	}

	/**
	 * Returns null instead of failing when the system has no default printer.
	 */
	public static String findDefaultPrintServiceName() {
		PrintService printer = PrintServiceLookup.lookupDefaultPrintService();
		return printer == null ? null : printer.getName();
	}
}
