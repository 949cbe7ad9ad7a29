/*
 * Registers the server's endpoint classes with Jersey through ResourceConfig. Being a Spring
 * component annotated with @SpringBootApplication lets Spring find it, and the register calls in
 * its constructor decide which classes Jersey serves.
 */
package com.selnolia.server;

import com.selnolia.core.systemproperties.SystemProperties;
import com.selnolia.server.cashdesk.CashDeskActions;
import com.selnolia.server.customer.CustomerActions;
import com.selnolia.server.deliveryarea.DeliveryAreaActions;
import com.selnolia.server.deliveryman.DeliveryManActions;
import com.selnolia.server.integration.IntegrationActions;
import com.selnolia.server.nfce4.NFCeActions;
import com.selnolia.server.order.OrderActions;
import com.selnolia.server.payment.PaymentActions;
import com.selnolia.server.printing.PrintingActions;
import com.selnolia.server.product.ProductActions;
import com.selnolia.server.settings.SettingActions;
import com.selnolia.server.system.SystemActions;
import com.selnolia.server.taxes.TaxesActions;
import com.selnolia.server.user.UserActions;
import com.selnolia.server.waiters.WaitersActions;
import com.selnolia.server.workshift.WorkShiftActions;

import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Component;

  //Registering of endpoints
  @Component
  @SpringBootApplication
  public class ServerSetup extends ResourceConfig {
    /**
     * Registration happens only in the constructor, so the set of endpoints is fixed once the bean
     * is created. A new actions class serves nothing until it gets a register line here.
     */
    public ServerSetup() {
      register(SettingActions.class);
      register(UserActions.class);
      register(WorkShiftActions.class);
      register(CashDeskActions.class);

      register(PaymentActions.class);
      register(ProductActions.class);
      register(TaxesActions.class);

      register(DeliveryAreaActions.class);

      register(OrderActions.class);
      register(DeliveryManActions.class);
      register(CustomerActions.class);

      register(PrintingActions.class);

      // SystemProperties comes from the core package rather than the server packages, yet it is
      // registered with Jersey in the same way as the actions classes.
      register(SystemProperties.class);

      register(NFCeActions.class);

      register(SystemActions.class);

      register(WaitersActions.class);

      register(IntegrationActions.class);
    }
  }
