package com.selnolia.nfce4.constants;

/**
 * Tipo de integração do pagamento com o sistema de automação (card group, tpIntegra).
 */
public enum TpIntegra {

	INTEGRADO, NAO_INTEGRADO;

	/**
	 * 1 when the payment was made through an integrated TEF, 2 when it was not.
	 */
	public int getValue() {
		switch(this) {
			case INTEGRADO:
				return 1;
			case NAO_INTEGRADO:
				return 2;
			default:
				throw new AssertionError();
		}
	}

	@Override
	public String toString() {
		switch(this) {
			case INTEGRADO:
				return "Pagamento integrado";
			case NAO_INTEGRADO:
				return "Pagamento não integrado";
			default:
				return null;
		}
	}
}
