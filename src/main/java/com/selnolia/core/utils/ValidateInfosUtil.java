package com.selnolia.core.utils;

/**
 * CPF and CNPJ checks for text typed by the user, formatted or not.
 */
public class ValidateInfosUtil {

	public static boolean isCPF(String cpf) {
		return Document.isValidCPF(cpf);
	}

	public static boolean isCNPJ(String cnpj) {
		return Document.isValidCNPJ(cnpj);
	}
}
