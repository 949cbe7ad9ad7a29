/*
 * Lists the channels an order can come from, each with an integer code and a display name, and
 * answers per-channel questions. These cover whether a customer is required, whether a delivery
 * fee and forecast apply, and whether the order is editable or paid online. Several answers read
 * live settings from the Pdv singleton's settings controller, so they can change at runtime. Two
 * static helpers return fixed subsets of the constants.
 */
package com.selnolia.core.order;

import com.selnolia.application.Pdv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum OrderSourceEnum {
	IFOOD(102, "iFood"),
	WHATS(100, "WhatsApp"),
	PHONE(110, "Telefone"),
	SERVICEDESK(111, "Balcão"),
	ECOMMERCE(112, "Site"),
	UBEREATS(106, "Uber Eats"),
	TABLE(114, "Mesa/Comanda"),
	APP(115, "App"),
	RAPPI(116, "Rappi"),
	ANOTAAI(117, "Anota ai"),
	ZEDELIVERY(118, "Zé Delivery"),
	FOOD99(119, "99 Food"),
	AMERICANAS(120, "Americanas Delivery"),
	GOOMER_GO(121, "Goomer GO"),
	GOOMER_FAST(122, "Goomer Fast"),
	GOTOTEM(123, "GoTotem"),
	AIQFOME(104, "Aiqfome"),
	UAIRANGO(124, "Uai Rango"),
	DELIVERYDIRETO(103, "Delivery Direto");

	private int value;
	private String description;

	private OrderSourceEnum(int value, String desc) {
		this.value = value;
		this.description = desc;
	}

	public int getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return this.description;
	}

	/**
	 * Codes are not in declaration order, so the lookup scans every constant. 103 gives
	 * DELIVERYDIRETO, while null or an unknown code gives null.
	 */
	public static OrderSourceEnum forValue(Integer value) {
		if (value != null) {
			for (OrderSourceEnum channel : OrderSourceEnum.values()) {
				if (channel.value == value) return channel;
			}
		}
		return null;
	}

	/**
	 * SERVICEDESK follows a setting, TABLE never requires a customer, and every other channel
	 * does.
	 */
	public boolean isCustomerRequired() {
		// pode ser modificado pelo lojista via editor de configurações
		if (this.value == OrderSourceEnum.SERVICEDESK.value)
			return Pdv.getInstance().getSettingsController().getConfigClientRequiredInServiceDeskOrder();
		else if (this.value == OrderSourceEnum.TABLE.value) return false;
		return true;
	}


	public boolean isCanShowOrderSources() {
		return Pdv.getInstance().getSettingsController().getConfigOpenListSourceScreen();
	}


	/**
	 * É mesa ou comanda
	 */
	public boolean isTableOrAccountOrder() {
		// GOOMER_FAST counts as a table or account order alongside TABLE.
		if (this.value == OrderSourceEnum.TABLE.value || this.value == OrderSourceEnum.GOOMER_FAST.value) return true;
		return false;
	}

	public boolean isDeliveryFee() {
		// balcão e mesa/comanda não têm taxa de entrega
		if (this.value == OrderSourceEnum.SERVICEDESK.value) return false;
		if (this.value == OrderSourceEnum.TABLE.value) return false;
		return true;
	}

	public boolean isDeliveryForecast() {
		// balcão e mesa/comanda não têm previsão de entrega
		if (this.value == OrderSourceEnum.SERVICEDESK.value) return false;
		if (this.value == OrderSourceEnum.TABLE.value) return false;
		return true;
	}

	/**
	 * iFood depende da configuração; balcão nunca é editável
	 */
	public boolean isEditable() {

		if(this.value == IFOOD.value) return Pdv.getInstance().getSettingsController().isIfoodOrderEditable();
		if (this.value == SERVICEDESK.value) return false;

		return true;
	}

	/**
	 * Builds a new list on every call and checks whether this constant is in it.
	 */
	public boolean isSourceWithPaymentOnline() {
		List<OrderSourceEnum> sources = new ArrayList<>();
		sources.add(IFOOD);
		sources.add(UBEREATS);
		sources.add(RAPPI);
		sources.add(ECOMMERCE);
		sources.add(ANOTAAI);
		sources.add(GOOMER_GO);
		sources.add(APP);
		sources.add(FOOD99);

		return sources.contains(this);
	}

	public boolean isPriceDelivery() {
		// Não se aplica
		if (this.value == SERVICEDESK.value) return false;
		if (this.value == TABLE.value) return false;
		return true;
	}

	/**
	 * Fixed display order that leaves out SERVICEDESK, TABLE, GOOMER_FAST and GOTOTEM.
	 * Arrays.asList returns a fixed-size list, so add and remove throw.
	 */
	public static List<OrderSourceEnum> valuesPDV() {
		OrderSourceEnum[] sources = new OrderSourceEnum[] { PHONE, UBEREATS, IFOOD, RAPPI, FOOD99, ZEDELIVERY, WHATS, ECOMMERCE, APP, ANOTAAI, GOOMER_GO, AIQFOME, UAIRANGO, DELIVERYDIRETO, AMERICANAS };
		return Arrays.asList(sources);
	}

	public static List<OrderSourceEnum> valuesFiltersList() {
		List<OrderSourceEnum> allSources = Arrays.asList(OrderSourceEnum.values());
		// Keeps declaration order and drops only TABLE.
		return allSources.stream().filter(item -> item.value != TABLE.value).collect(Collectors.toList());
	}
}
