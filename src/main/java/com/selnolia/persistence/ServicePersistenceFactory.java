/*
 * Builds service objects, each handed a fresh session from OPDVPersistence. Every call returns a
 * new service with its own session, so services obtained by separate calls do not share a
 * transaction. The first call of any method also creates the database instance and, for a new
 * database, runs its creation scripts.
 */
package com.selnolia.persistence;

import com.selnolia.core.cashdesk.CashDeskService;
import com.selnolia.core.cashdesk.CashDeskServiceImp;
import com.selnolia.core.cepbr.CepBrService;
import com.selnolia.core.cepbr.CepBrServiceImp;
import com.selnolia.core.customer.CustomerService;
import com.selnolia.core.customer.CustomerServiceImp;
import com.selnolia.core.order.OrderService;
import com.selnolia.core.order.OrderServiceImp;
import com.selnolia.core.printing.PrintingService;
import com.selnolia.core.printing.PrintingServiceImp;
import com.selnolia.core.settings.SettingsService;
import com.selnolia.core.settings.SettingsServiceImp;
import com.selnolia.core.utils.persistence.PersistenceSession;
import com.selnolia.core.workshift.WorkShiftService;
import com.selnolia.core.workshift.WorkShiftServiceImp;
import com.selnolia.nfce4.contigency.ContigencyService;
import com.selnolia.nfce4.contigency.ContigencyServiceImp;

public class ServicePersistenceFactory {

	/**
	 * All factory methods get their session here, so changing the session source changes it for
	 * every service.
	 */
	public static PersistenceSession openSession() {
		return OPDVPersistence.getSession();
	}

	public static OrderService openOrderService() {
		return new OrderServiceImp(openSession());
	}

	public static CustomerService openCustomerService() {
		return new CustomerServiceImp(openSession());
	}

	public static CepBrService openCepBRService() {
		return new CepBrServiceImp(openSession());
	}

	public static SettingsService openSettingsService() {
		return new SettingsServiceImp(openSession());
	}

	public static WorkShiftService openWorkShiftService() {
		return new WorkShiftServiceImp(openSession());
	}

	public static CashDeskService openCashDeskService() {
		return new CashDeskServiceImp(openSession());
	}

	public static PrintingService openPrintingService() {
		return new PrintingServiceImp(openSession());
	}

	/**
	 * The NFCe contingency service gets a session on the same database as the other services.
	 */
	public static ContigencyService openContingencyService(){
		return new ContigencyServiceImp(openSession());
	}
}
