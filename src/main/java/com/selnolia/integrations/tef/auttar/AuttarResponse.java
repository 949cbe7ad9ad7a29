/*
 * Carries the fields of one response as plain values behind getters and setters, plus three arrays
 * of one-string line objects: the display messages and two coupon variants. The getters for those
 * arrays do not return arrays; each joins every element's text into one String, or returns an
 * empty String when the array is null. toString turns the whole object, arrays included, into JSON
 * through Gson.
 */
package com.selnolia.integrations.tef.auttar;

import com.google.gson.Gson;

public class AuttarResponse {

	private int operacao;
	private int retorno;
	private String codigoErro;
	class DisplayItem {
		public String mensagem;
	}
	/**
	 * Null stands for no display lines, and getMessage then returns an empty String.
	 */
	private DisplayItem[] display;

	private String codigoRespAutorizadora;
	private String codigoAprovacao;
	private String valorTransacao;
	private String nsuCTF;

	private String nsuAutorizadora;
	private String bandeira;
	private String redeAdquirente;

	class CupomLinha {
		public String linha;
	}
	private CupomLinha[] cupomReduzido;
	private CupomLinha[] cupomEstabelecimento;

	public int getOperacao() {
		return operacao;
	}

	public void setOperacao(int operacao) {
		this.operacao = operacao;
	}

	public int getRetorno() {
		return retorno;
	}

	public void setRetorno(int retorno) {
		this.retorno = retorno;
	}

	public String getCodigoErro() {
		return codigoErro;
	}

	public void setCodigoErro(String codigoErro) {
		this.codigoErro = codigoErro;
	}

	/**
	 * Each message is followed by a newline, the last one included, so two items "A" and "B" give
	 * "A\nB\n".
	 */
	public String getMessage() {
		StringBuffer st = new StringBuffer();
		if(display==null)return "";
		for(DisplayItem linha:display) {
			st.append(linha.mensagem).append("\n");
		}
		return st.toString();
	}

	public String getCodigoRespAutorizadora() {
		return codigoRespAutorizadora;
	}

	public void setCodigoRespAutorizadora(String codigoRespAutorizadora) {
		this.codigoRespAutorizadora = codigoRespAutorizadora;
	}

	public String getCodigoAprovacao() {
		return codigoAprovacao;
	}

	public void setCodigoAprovacao(String codigoAprovacao) {
		this.codigoAprovacao = codigoAprovacao;
	}

	public String getValorTransacao() {
		return valorTransacao;
	}

	public void setValorTransacao(String valorTransacao) {
		this.valorTransacao = valorTransacao;
	}

	public String getNsuCTF() {
		return nsuCTF;
	}

	public void setNsuCTF(String nsuCTF) {
		this.nsuCTF = nsuCTF;
	}

	public String getNsuAutorizadora() {
		return nsuAutorizadora;
	}

	public void setNsuAutorizadora(String nsuAutorizadora) {
		this.nsuAutorizadora = nsuAutorizadora;
	}

	public String getBandeira() {
		return bandeira;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	public String getRedeAdquirente() {
		return redeAdquirente;
	}

	public void setRedeAdquirente(String redeAdquirente) {
		this.redeAdquirente = redeAdquirente;
	}

	/**
	 * Joins lines the same way as getMessage, so this getter returns text while setCupomReduzido
	 * takes the array; an empty array gives an empty String, as a null one does.
	 */
	public String getCupomReduzido() {
		StringBuffer st = new StringBuffer();
		if(cupomReduzido==null)return "";
		for(CupomLinha linha:cupomReduzido) {
			st.append(linha.linha).append("\n");
		}
		return st.toString();
	}

	public void setCupomReduzido(CupomLinha[] cupomReduzido) {
		this.cupomReduzido = cupomReduzido;
	}

	public String getCupomEstabelecimento() {
		StringBuffer st = new StringBuffer();
		if(cupomEstabelecimento==null)return "";
		for(CupomLinha linha:cupomEstabelecimento) {
			st.append(linha.linha).append("\n");
		}
		return st.toString();
	}

	public void setCupomEstabelecimento(CupomLinha[] cupomEstabelecimento) {
		this.cupomEstabelecimento = cupomEstabelecimento;
	}

	@Override
	public String toString() {
		// A new Gson is built on each call; field names become the JSON keys, and fields left null
		// are dropped under Gson's default settings.
		return new Gson().toJson(this);
	}

}
