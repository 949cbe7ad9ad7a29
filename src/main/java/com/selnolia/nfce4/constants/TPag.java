/*
 * Payment methods, each with a two-digit code, a Portuguese label and reverse lookups from a
 * string or an int code.
 */
package com.selnolia.nfce4.constants;

/**
 * Forma de pagamento
 *
 */
public enum TPag {

	DINHEIRO, CHEQUE, CARTAO_CREDITO, CARTAO_DEBITO, CREDITO_LOJA, VALE_ALIMENTACAO, VALE_REFEICAO, VALE_PRESENTE, VALE_COMBUSTIVEL, OUTRO, DUP_MERC, NONE, BILL;
	
	/**
	 * The codes are not contiguous: 01 to 05, 10 to 15, 90 and 99. DUP_MERC (14) and BILL (15) are
	 * declared after OUTRO (99), so declaration order does not follow code order.
	 */
	public String getValue() {
		switch (this) {
			case DINHEIRO:
				return "01";
			case CHEQUE:
				return "02";
			case CARTAO_CREDITO:
				return "03";
			case CARTAO_DEBITO:
				return "04";
			case CREDITO_LOJA:
				return "05";
			case VALE_ALIMENTACAO:
				return "10";
			case VALE_REFEICAO:
				return "11";
			case VALE_PRESENTE:
				return "12";
			case VALE_COMBUSTIVEL:
				return "13";
			case OUTRO:
				return "99";
			case DUP_MERC:
				return "14";
			case NONE:
				return "90";
			case BILL:
				return "15";
			default:
				// Reached only if a constant is declared without a matching case here.
				throw new AssertionError();
		}
	}

	@Override
	public String toString() {
		switch(this) {
			case DINHEIRO:
				return "Dinheiro";
			case CHEQUE:
				return "Cheque";
			case CARTAO_CREDITO:
				return "Cartão de crédito";
			case CARTAO_DEBITO:
				return "Cartão de débito";
			case CREDITO_LOJA:
				return "Crédito Loja";
			case VALE_ALIMENTACAO:
				return "Vale alimentação";
			case VALE_REFEICAO:
				return "Vale refeição";
			case VALE_PRESENTE:
				return "Vale presente";
			case VALE_COMBUSTIVEL:
				return "Vale combustível";
			case OUTRO:
				return "Outro";
			case DUP_MERC:
				return "Duplicata mercantíl";
			case NONE:
				return "Sem pagamento";
			case BILL:
				return "Boleto bancário";
			default:
				throw new AssertionError();
		}
	}

	/**
	 * Matches the zero-padded two-digit string exactly, so "01" gives DINHEIRO while "1" or an
	 * unknown code gives null. A null argument throws NullPointerException from the string switch.
	 */
	public static TPag valueOfString(String value) {
		switch(value) {
			case "01":
				return DINHEIRO;
			case "02":
				return CHEQUE;
			case "03":
				return CARTAO_CREDITO;
			case "04":
				return CARTAO_DEBITO;
			case "05":
				return CREDITO_LOJA;
			case "10":
				return VALE_ALIMENTACAO;
			case "11":
				return VALE_REFEICAO;
			case "12":
				return VALE_PRESENTE;
			case "13":
				return VALE_COMBUSTIVEL;
			case "14":
				return DUP_MERC;
			case "15":
				return BILL;
			case "90":
				return NONE;
			case "99":
				return OUTRO;
			default:
				return null;
		}
	}

	/**
	 * Accepts the same numbers without padding, so valueOfInt(1) and valueOfString("01") both
	 * return DINHEIRO. Unknown numbers return null.
	 */
	public static TPag valueOfInt(int value) {
		switch(value) {
			case 1:
				return DINHEIRO;
			case 2:
				return CHEQUE;
			case 3:
				return CARTAO_CREDITO;
			case 4:
				return CARTAO_DEBITO;
			case 5:
				return CREDITO_LOJA;
			case 10:
				return VALE_ALIMENTACAO;
			case 11:
				return VALE_REFEICAO;
			case 12:
				return VALE_PRESENTE;
			case 13:
				return VALE_COMBUSTIVEL;
			case 14:
				return DUP_MERC;
			case 15:
				return BILL;
			case 90:
				return NONE;
			case 99:
				return OUTRO;
			default:
				return null;
		}
	}

}
