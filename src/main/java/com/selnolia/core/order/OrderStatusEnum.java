/*
 * Order lifecycle statuses with integer codes and display labels. Codes run from 0 for SEND
 * through 80 and 81 for delivered, with cancellation states from 198 to 201.
 */
package com.selnolia.core.order;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum OrderStatusEnum {
	SEND(0, "NOVO"),
	RECEIVED_SERVER(20, "Recebido no servidor"),
	MODIFIED_CALLCENTER(21, "Modificado via callcenter"),
	RECEIVED(30, "Recebido"),
	IN_PRODUCTION(50, "Em produção"),
	READY(60, "Pronto"),
	IN_DELIVERY(70, "Em entrega"),
	IN_DELIVERY_SERVER(71, "Em entrega via server"),
	DELIVERED(80, "Finalizado"),
	DELIVERED_SERVER(81, "Finalizado via servidor"),
	CANCELED(200, "Cancelado"),
	CANCELED_CALLCENTER(201, "Cancelado via servidor"),
	CANCEL_REQUESTED_STORE(198, "Cancel. em análise(iFood)"),
	CANCEL_DENIED(199, "Cancel. negado(iFood)");

	private int value;
	private String description;

	private OrderStatusEnum(int status, String desc) {
		value = status;
		this.description = desc;
	}

	public String getDescription() {
		return description;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return this.description;
	}

	/**
	 * Null or an unmatched code, such as 40, returns null.
	 */
	public static OrderStatusEnum forValue(Integer value) {
		if (value != null) {
			for (OrderStatusEnum status : OrderStatusEnum.values()) {
				if (status.value == value) return status;
			}
		}
		return null;
	}

	/**
	 * Excludes six statuses: SEND, RECEIVED, RECEIVED_SERVER, CANCELED_CALLCENTER, CANCEL_DENIED
	 * and MODIFIED_CALLCENTER. The eight left keep declaration order, so CANCELED (200) comes
	 * before CANCEL_REQUESTED_STORE (198).
	 */
	public static List<OrderStatusEnum> valuesPDV() {
		List<OrderStatusEnum> statusOrig = Arrays.asList(OrderStatusEnum.values());
		return statusOrig.stream().filter(o -> !o.equals(SEND) && !o.equals(RECEIVED) && !o.equals(RECEIVED_SERVER)
						&& !o.equals(CANCELED_CALLCENTER) && !o.equals(CANCEL_DENIED) && !o.equals(MODIFIED_CALLCENTER)).collect(Collectors.toList());
	}
}
