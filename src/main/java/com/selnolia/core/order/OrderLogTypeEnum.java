/*
 * Lists the kinds of order log entries, each an int code from 1 to 12 with a Portuguese label that
 * toString returns.
 */
package com.selnolia.core.order;

public enum OrderLogTypeEnum {
	
	ITEM_ADD(1, "Item adicionado"),
	ITEM_REMOVE(2, "Item Removido"), 
	ITEM_TRANSFER_IN(3, "Item Recebido"), 
	ORDER_PAY(4, "Pedido Pago"), 
	ORDER_CREATED(5, "Pedido Criado"), 
	ORDER_CANCEL(6, "Pedido Cancelado"),
	ORDER_STATUS(7, "Alt. de status"),
	ITEM_TRANSF_OUT(8, "Item Transferido"),
	ORDER_EDITED(9, "Pedido Alterado"),
	
	ORDER_CLOSING(10, "Pedido em Fechamento"),
	ORDER_CLOSING_CANCEL(11, "Cancelou  Fechamento"),
	ORDER_PAYMENT_CHANGE(12, "Alt. de pagamento"); //Mudou forma ou valor do pagamento
	
	private int value;
	private String description;

	private OrderLogTypeEnum(int value, String description) {
		this.value = value;
		this.description = description;
	}

	public int getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return description;
	}

	/**
	 * Compares each constant's code with the unboxed argument; null input and any code outside 1
	 * to 12 both give null, so callers must handle a missing type.
	 */
	public static OrderLogTypeEnum forValue(Integer value) {
		if (value == null) {
			return null;
		}
		for (OrderLogTypeEnum status : OrderLogTypeEnum.values()) {
			if (status.value == value) {
				return status;
			}
		}
		return null;
	}


}
