package com.selnolia.integrations.sat;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads the pipe-separated SAT reply to EnviarDadosVenda or CancelarUltimaVenda:
 * numeroSessao|EEEEE|CCCC|mensagem|cod|mensagemSEFAZ|arquivoCFeSAT|timeStamp|chaveConsulta|valorTotalCFe|CPFCNPJValue|assinaturaQRCODE.
 * Errors carry only the first fields.
 */
public class ResultSalesParser {

	private static final String SALE_OK = "06000";
	private static final String CANCEL_OK = "07000";

	private ResultStatus status = ResultStatus.ERROR;
	private String resultCode;
	private String resultDescription;
	private String chvCFe;
	private String xmlCFe;
	private String number;

	public ResultSalesParser(String satReply) {
		if (satReply == null || satReply.trim().isEmpty()) {
			resultDescription = "Sem resposta do SAT";
			return;
		}
		String[] fields = satReply.trim().split("\\|", -1);
		resultCode = fields.length > 1 ? fields[1] : null;
		resultDescription = fields.length > 3 ? fields[3] : satReply;

		if (!SALE_OK.equals(resultCode) && !CANCEL_OK.equals(resultCode)) {
			return;
		}
		if (fields.length < 9) {
			resultDescription = "Resposta do SAT incompleta: " + satReply;
			return;
		}
		try {
			xmlCFe = new String(Base64.getMimeDecoder().decode(fields[6]), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			resultDescription = "Arquivo do CF-e invalido na resposta do SAT";
			return;
		}
		// The key keeps its "CFe" prefix: it is sent back as is to cancel the sale.
		chvCFe = fields[8];
		// 44-digit key: cUF(2) AAMM(4) CNPJ(14) mod(2) nserieSAT(9) nCFe(6) cNF(6) cDV(1)
		String key = chvCFe.startsWith("CFe") ? chvCFe.substring(3) : chvCFe;
		if (key.length() == 44) {
			number = key.substring(31, 37);
		}
		status = ResultStatus.OK;
	}

	public ResultStatus getStatus() {
		return status;
	}

	public String getResultDescription() {
		return resultDescription;
	}

	public String getChvCFe() {
		return chvCFe;
	}

	/**
	 * The decoded CF-e (or CFeCanc) XML text.
	 */
	public String getXmlCFe() {
		return xmlCFe;
	}

	/**
	 * nCFe, six digits with leading zeros.
	 */
	public String getNumber() {
		return number;
	}

	@Override
	public String toString() {
		return "ResultSalesParser [status=" + status + ", resultCode=" + resultCode + ", resultDescription="
				+ resultDescription + ", chvCFe=" + chvCFe + ", number=" + number + "]";
	}
}
