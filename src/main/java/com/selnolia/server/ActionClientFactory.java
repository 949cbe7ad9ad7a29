/*
 * Chooses, on each call, between two implementations of every action client interface, based on
 * the instance type read from the Pdv application's properties. A SERVER instance gets the
 * LocalImp class, and any other type gets the Imp class. The NFCe client is the one exception: it
 * also uses LocalImp when the local settings enable SAT locally. A new object is built on every
 * call, so a changed instance type or setting applies from the next call.
 */
package com.selnolia.server;

import com.selnolia.application.Pdv;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.server.cashdesk.CashDeskActionClient;
import com.selnolia.server.cashdesk.CashDeskActionClientImp;
import com.selnolia.server.cashdesk.CashDeskActionClientLocalImp;
import com.selnolia.server.customer.CustomerActionClient;
import com.selnolia.server.customer.CustomerActionClientImp;
import com.selnolia.server.customer.CustomerActionClientLocalImp;
import com.selnolia.server.deliveryarea.DeliveryAreaActionClient;
import com.selnolia.server.deliveryarea.DeliveryAreaActionClientImp;
import com.selnolia.server.deliveryarea.DeliveryAreaActionClientLocalImp;
import com.selnolia.server.deliveryman.DeliveryManActionClient;
import com.selnolia.server.deliveryman.DeliveryManActionClientImp;
import com.selnolia.server.deliveryman.DeliveryManActionClientLocalImp;
import com.selnolia.server.nfce4.NFCeActionClient;
import com.selnolia.server.nfce4.NFCeActionClientImp;
import com.selnolia.server.nfce4.NFCeActionClientLocalImp;
import com.selnolia.server.order.OrderActionClient;
import com.selnolia.server.order.OrderActionClientImp;
import com.selnolia.server.order.OrderActionClientLocalImp;
import com.selnolia.server.payment.PaymentActionClient;
import com.selnolia.server.payment.PaymentActionClientImp;
import com.selnolia.server.payment.PaymentActionClientLocalImp;
import com.selnolia.server.printing.PrintingActionClient;
import com.selnolia.server.printing.PrintingActionClientImp;
import com.selnolia.server.printing.PrintingActionClientLocalImp;
import com.selnolia.server.settings.SettingsActionClient;
import com.selnolia.server.settings.SettingsActionClientImp;
import com.selnolia.server.settings.SettingsActionClientLocalImp;
import com.selnolia.server.taxes.TaxesActionClient;
import com.selnolia.server.taxes.TaxesActionClientImp;
import com.selnolia.server.taxes.TaxesActionClientLocalImp;
import com.selnolia.server.user.UserActionClient;
import com.selnolia.server.user.UserActionClientImp;
import com.selnolia.server.user.UserActionClientLocalImp;
import com.selnolia.server.workshift.WorkShiftActionClient;
import com.selnolia.server.workshift.WorkShiftActionClientImp;
import com.selnolia.server.workshift.WorkShiftActionClientLocalImp;

public class ActionClientFactory {

	/**
	 * Requires Pdv.getInstance() to already carry its properties controller; the instance type is
	 * read again on every call rather than cached.
	 */
	public static OrderActionClient getOrderActions() {
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER)
			return new OrderActionClientLocalImp();
		else
			return new OrderActionClientImp();
	}

	public static CashDeskActionClient getCashDeskActions() {
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER)
			return new CashDeskActionClientLocalImp();
		else
			return new CashDeskActionClientImp();
	}

	public static CustomerActionClient getCustomerActions() {
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER)
			return new CustomerActionClientLocalImp();
		else
			return new CustomerActionClientImp();
	}

	public static DeliveryAreaActionClient getDeliveryAreaActions() {
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER)
			return new DeliveryAreaActionClientLocalImp();
		else
			return new DeliveryAreaActionClientImp();
	}

	public static DeliveryManActionClient getDeliveryManActions() {
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER)
			return new DeliveryManActionClientLocalImp();
		else
			return new DeliveryManActionClientImp();
	}

	/**
	 * Because || short-circuits, the local SAT setting is only read when the instance is not
	 * SERVER. For example, a SERVER instance gets NFCeActionClientLocalImp whatever the setting,
	 * while a non-SERVER instance gets NFCeActionClientLocalImp only when isSatLocalEnabled()
	 * returns true, and NFCeActionClientImp otherwise.
	 */
	public static NFCeActionClient getNFCeActionClient() {
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER || Pdv.getInstance().getSettingsLocalController().isSatLocalEnabled())
			return new NFCeActionClientLocalImp();
		else
			return new NFCeActionClientImp();
	}

	/**
	 * Payment actions follow the plain SERVER test; the SAT setting does not affect them.
	 */
	public static PaymentActionClient getPaymentActions() {
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER)
			return new PaymentActionClientLocalImp();
		else
			return new PaymentActionClientImp();
	}

	public static PrintingActionClient getPrintingActions() {
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER)
			return new PrintingActionClientLocalImp();
		else
			return new PrintingActionClientImp();
	}

	public static SettingsActionClient getSettingActions() {
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER)
			return new SettingsActionClientLocalImp();
		else
			return new SettingsActionClientImp();
	}

	public static TaxesActionClient getTaxActions() {
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER)
			return new TaxesActionClientLocalImp();
		else
			return new TaxesActionClientImp();
	}

	public static UserActionClient getUserActions() {
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER)
			return new UserActionClientLocalImp();
		else
			return new UserActionClientImp();
	}

	/**
	 * Like every method here except the NFCe one, adding a new client type means repeating this
	 * SERVER test with its two implementations.
	 */
	public static WorkShiftActionClient getWorkshifActions() {
		if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER)
			return new WorkShiftActionClientLocalImp();
		else
			return new WorkShiftActionClientImp();
	}
}
