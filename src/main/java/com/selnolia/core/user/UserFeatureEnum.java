/*
 * Permissions a User holds in its features list; AccessController.isAllow refuses any operation
 * whose constant the user lacks.
 */
package com.selnolia.core.user;

/**
 * Operations that need the user's permission.
 */
public enum UserFeatureEnum {

	ORDER_CANCEL("Cancelar pedido"),
	ORDER_DISCOUNT("Aplicar desconto"),
	ORDER_EDIT("Alterar pedido"),
	ORDER_TRANSFER_ITEMS("Transferir itens"),
	ORDER_LIST_RESUME("Ver resumo dos pedidos"),
	CASH_OPEN("Abrir caixa"),
	CASH_CLOSE("Fechar caixa"),
	CASH_DEPOSIT("Depósito no caixa"),
	CASH_WITHDRAWAL("Sangria do caixa"),
	WORKSHIFT_OPEN("Abrir turno"),
	WORKSHIFT_CLOSE("Fechar turno");

	private String description;

	private UserFeatureEnum(String description) {
		this.description = description;
	}

	/**
	 * The default refusal message of AccessController.isAllow quotes this text to the operator.
	 */
	public String getDescription() {
		return description;
	}
}
