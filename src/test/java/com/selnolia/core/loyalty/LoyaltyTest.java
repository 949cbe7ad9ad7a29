/*
 * Builds phone orders through OrderController for two loyalty paths. In the first test, promo
 * codes are validated by the loyalty controller against the order's current total, and the
 * accepted code is set on the order; the test then checks the 10% discount in memory and in the
 * stored row. In the second, an online order pushed to the test cloud gives a customer points; her
 * points and redeem options are loaded, the redeem of product 121 is validated, and the product is
 * added to an order as a free item.
 */
package com.selnolia.core.loyalty;

import static com.selnolia.core.Jobs.call;
import static com.selnolia.core.Jobs.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.Jobs;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.customer.CustomerController;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.server.actions.ActionClientListener;

import org.junit.Test;

/**
 * The loyalty jobs of the order screen: a promo code validated in the cloud gives the order its
 * discount (PromoCodeView: LoyaltyControler, OrderController.setDiscountPromocode); the
 * customer's points buy a product (PoinsRedemptionView: CustomerController,
 * OrderController.addItemRedeem).
 */
public class LoyaltyTest {

	/**
	 * The order value is given in cents and the second argument is null; a refused code still
	 * arrives through ok() as a result with status false.
	 */
	private static LoyaltyPromocodeValidadeResult validate(String code, int orderValue) throws Exception {
		LoyaltyControler loyalty = Pdv.getInstance().getLoyaltyController();
		return call((ActionClientListener<LoyaltyPromocodeValidadeResult> l) -> loyalty.validadePromocode(code, null, orderValue, l)).ok();
	}

	@Test
	public void validPromoCodeDiscountsTheOrderAndInvalidOnesAreRefused() throws Exception {
		Pdv pdv = Jobs.start();
		OrderController controller = pdv.getOrderController();
		controller.setContext(OrderController.CONTEXT_ORDER_NEW);
		controller.createNewOrder();
		controller.setOrderSource(OrderSourceEnum.PHONE);
		controller.addItem(item(102, 1, OrderSourceEnum.PHONE));

		// Product 102 alone comes to 2000, under the 3000 minimum named in the message.
		LoyaltyPromocodeValidadeResult small = validate("BEMVINDO", controller.getEditedOrder().getTotal());
		assertFalse(small.isStatus());
		assertEquals("Valor mínimo do pedido para este cupom: R$ 30,00", small.getMsg());
		// Refused even at 5000, above that minimum, so the refusal comes from the code itself.
		assertFalse(validate("VELHO", 5000).isStatus());

		controller.addItem(item(111, 1, OrderSourceEnum.PHONE));
		// The lowercase form of the same code is accepted.
		LoyaltyPromocodeValidadeResult valid = validate("bemvindo", controller.getEditedOrder().getTotal());
		assertTrue(valid.getMsg(), valid.isStatus());
		controller.setDiscountPromocode(valid.getPromocode());
		// 10% of the products 2000 + 4500
		assertEquals(650, controller.getEditedOrder().getDiscount());
		// 6500 - 650 = 5850.
		assertEquals(5850, controller.getEditedOrder().getTotal());

		Order saved = call(controller::save).ok();
		Order row = controller.getOrderActions().find(saved.getId());
		assertEquals(650, row.getDiscount());
		assertEquals(5850, row.getTotal());
		// The stored order keeps the applied code's id.
		assertEquals(Integer.valueOf(1), row.getPromocodeId());
	}

	@Test
	public void customerPointsRedeemAFreeProduct() throws Exception {
		Pdv pdv = Jobs.start();
		CustomerController customers = pdv.getCustomerController();
		Customer ana = customers.listRemote("ana souza", 10).get(0);
		// an online order of R$ 90,00 gives her 90 points
		JsonObject online = PdvTestSupport.cloud().buildOrder(111, 111);
		JsonObject customer = new JsonObject();
		customer.addProperty("uuid", ana.getUuid());
		customer.addProperty("name", ana.getName());
		online.add("customer", customer);
		PdvTestSupport.cloud().pushOrder(online);

		customers.setCustomer(ana);
		LoyaltyPointCustomer points = call((ActionClientListener<LoyaltyPointCustomer> l) -> customers.loadLoyaltyPoints(l)).ok();
		// At least 90, because earlier runs may have left points.
		assertTrue(points.getTotalPoints() >= 90);
		LoyaltyPointOptionRedeem soda = points.getOptions().stream().filter(o -> o.getProductId() == 121).findFirst().get();
		assertTrue(soda.isCanRedeem());
		LoyaltyPointRedeemValidadeResult allowed = call((ActionClientListener<LoyaltyPointRedeemValidadeResult> l) -> customers.loyaltyPointsValidadeRedeem(soda.getId(), l)).ok();
		assertTrue(allowed.getMessage(), allowed.isStatus());

		OrderController controller = pdv.getOrderController();
		controller.setContext(OrderController.CONTEXT_ORDER_NEW);
		controller.createNewOrder();
		controller.setOrderSource(OrderSourceEnum.PHONE);
		controller.setCustomer(ana);
		controller.addItem(item(102, 1, OrderSourceEnum.PHONE));
		controller.addItemRedeem(soda, item(121, 1, OrderSourceEnum.PHONE));
		// Only product 102's 2000; the redeemed soda adds nothing to the total.
		assertEquals(2000, controller.getEditedOrder().getTotal());
		Order saved = call(controller::save).ok();
		Order row = controller.getOrderActions().find(saved.getId());
		assertEquals(Integer.valueOf(soda.getId()), row.getRedeemOptionId());
		// The second item is the redeemed soda, stored with a total of 0.
		assertEquals(0, row.getItems().get(1).getTotal());
	}
}
