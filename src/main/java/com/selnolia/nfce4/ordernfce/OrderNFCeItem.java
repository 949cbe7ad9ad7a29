/*
 * Holds a sale line's product data, prices and tax parameters, and derives its tax values from
 * them. The setters only store inputs. calcularTributos reads the current inputs and writes the
 * seven computed tax fields, so changing a price, discount or rate afterwards leaves those getters
 * stale until it runs again. The gross value is recomputed on every call, and the IBPT getters are
 * constant zeros.
 */
package com.selnolia.nfce4.ordernfce;

import com.selnolia.core.utils.math.DoubleUtil;

import java.math.RoundingMode;

/**
 * One NFC-e line. Rates and reductions are percentages (7.6 means 7.6%). calcularTributos must run
 * before the tax getters are read; valorBruto is computed on every read.
 */
public class OrderNFCeItem {
	private String codigoProduto;
	private String descricaoProduto;
	private String ncm;
	private String cest;
	private String cfop;
	private String unidadeMedida;
	private String cstIcms;
	private String cstPis;
	private String cstCofins;
	/**
	 * Plain int id, 0 until set.
	 */
	private int taxProductId;

	/**
	 * A double allows fractional quantities, such as weighed goods.
	 */
	private double quantidade;
	private double valorUnitario;
	private double valorDesconto;
	private double valorAcrescimo;
	private double valorFrete;

	private double aliquotaIcms;
	private double aliquotaPis;
	private double aliquotaCofins;
	private double percentualReducaoBcIcms;
	private double percentualReducaoBcPis;
	private double percentualReducaoBcCofins;

	/**
	 * These seven fields are written only by calcularTributos and read 0.0 before it runs.
	 */
	private double valorBcIcms;
	private double valorReducaoBcIcms;
	private double valorIcms;
	private double valorBcPis;
	private double valorPis;
	private double valorBcCofins;
	private double valorCofins;

	/**
	 * Quantity times unit price, rounded half up to 2 decimals: 0.442 x 59.90 gives 26.48.
	 */
	public double getValorBruto() {
		return round(quantidade * valorUnitario);
	}

	/**
	 * The base of each tax is bruto - desconto + acrescimo + frete, less its reduction percentage;
	 * each tax value is base x rate / 100, all rounded to 2 decimals.
	 */
	public void calcularTributos() {
		// Rounding happens at each step rather than once at the end. Example: bruto 26.48,
		// desconto 1.00, no acrescimo or frete gives base 25.48. With a 10% ICMS reduction, 2.548
		// rounds to 2.55, so the ICMS base is 22.93, and at 18% the tax is 4.1274, which rounds to
		// 4.13.
		double base = round(getValorBruto() - valorDesconto + valorAcrescimo + valorFrete);

		// Only the ICMS reduction amount is kept in a field. The PIS and COFINS reductions are
		// computed inline and discarded.
		valorReducaoBcIcms = round(base * percentualReducaoBcIcms / 100);
		valorBcIcms = round(base - valorReducaoBcIcms);
		valorIcms = round(valorBcIcms * aliquotaIcms / 100);

		// Example without reduction: base 25.48 at 1.65% PIS gives 0.42042, which rounds to 0.42.
		valorBcPis = round(base - round(base * percentualReducaoBcPis / 100));
		valorPis = round(valorBcPis * aliquotaPis / 100);

		valorBcCofins = round(base - round(base * percentualReducaoBcCofins / 100));
		valorCofins = round(valorBcCofins * aliquotaCofins / 100);
	}

	/**
	 * All the monetary values in this class go through this one helper, so they share the same
	 * scale and rounding mode.
	 */
	private static double round(double value) {
		return DoubleUtil.round(value, 2, RoundingMode.HALF_UP);
	}

	/**
	 * No IBPT rates are loaded for the items, so the approximate tax values are 0.
	 */
	public double getValorTotalTributosIbpt() {
		return 0;
	}

	public double getValorIbptNacional() {
		return 0;
	}

	public double getValorIbptEstadual() {
		return 0;
	}

	public double getValorIbptMunicipal() {
		return 0;
	}

	public double getValorBcIcms() {
		return valorBcIcms;
	}

	public double getValorReducaoBcIcms() {
		return valorReducaoBcIcms;
	}

	public double getValorIcms() {
		return valorIcms;
	}

	public double getValorBcPis() {
		return valorBcPis;
	}

	public double getValorPis() {
		return valorPis;
	}

	public double getValorBcCofins() {
		return valorBcCofins;
	}

	public double getValorCofins() {
		return valorCofins;
	}

	public String getCodigoProduto() {
		return codigoProduto;
	}

	public void setCodigoProduto(String codigoProduto) {
		this.codigoProduto = codigoProduto;
	}

	public String getDescricaoProduto() {
		return descricaoProduto;
	}

	public void setDescricaoProduto(String descricaoProduto) {
		this.descricaoProduto = descricaoProduto;
	}

	public String getNcm() {
		return ncm;
	}

	public void setNcm(String ncm) {
		this.ncm = ncm;
	}

	public String getCest() {
		return cest;
	}

	public void setCest(String cest) {
		this.cest = cest;
	}

	public String getCfop() {
		return cfop;
	}

	public void setCfop(String cfop) {
		this.cfop = cfop;
	}

	public String getUnidadeMedida() {
		return unidadeMedida;
	}

	public void setUnidadeMedida(String unidadeMedida) {
		this.unidadeMedida = unidadeMedida;
	}

	public String getCstIcms() {
		return cstIcms;
	}

	public void setCstIcms(String cstIcms) {
		this.cstIcms = cstIcms;
	}

	public String getCstPis() {
		return cstPis;
	}

	public void setCstPis(String cstPis) {
		this.cstPis = cstPis;
	}

	public String getCstCofins() {
		return cstCofins;
	}

	public void setCstCofins(String cstCofins) {
		this.cstCofins = cstCofins;
	}

	public int getTaxProductId() {
		return taxProductId;
	}

	public void setTaxProductId(int taxProductId) {
		this.taxProductId = taxProductId;
	}

	public double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(double quantidade) {
		this.quantidade = quantidade;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public double getValorAcrescimo() {
		return valorAcrescimo;
	}

	public void setValorAcrescimo(double valorAcrescimo) {
		this.valorAcrescimo = valorAcrescimo;
	}

	public double getValorFrete() {
		return valorFrete;
	}

	public void setValorFrete(double valorFrete) {
		this.valorFrete = valorFrete;
	}

	public double getAliquotaIcms() {
		return aliquotaIcms;
	}

	public void setAliquotaIcms(double aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}

	public double getAliquotaPis() {
		return aliquotaPis;
	}

	public void setAliquotaPis(double aliquotaPis) {
		this.aliquotaPis = aliquotaPis;
	}

	public double getAliquotaCofins() {
		return aliquotaCofins;
	}

	public void setAliquotaCofins(double aliquotaCofins) {
		this.aliquotaCofins = aliquotaCofins;
	}

	public double getPercentualReducaoBcIcms() {
		return percentualReducaoBcIcms;
	}

	public void setPercentualReducaoBcIcms(double percentualReducaoBcIcms) {
		this.percentualReducaoBcIcms = percentualReducaoBcIcms;
	}

	public double getPercentualReducaoBcPis() {
		return percentualReducaoBcPis;
	}

	public void setPercentualReducaoBcPis(double percentualReducaoBcPis) {
		this.percentualReducaoBcPis = percentualReducaoBcPis;
	}

	public double getPercentualReducaoBcCofins() {
		return percentualReducaoBcCofins;
	}

	public void setPercentualReducaoBcCofins(double percentualReducaoBcCofins) {
		this.percentualReducaoBcCofins = percentualReducaoBcCofins;
	}

	@Override
	public String toString() {
		// Only some fields are printed, and the PIS and COFINS values do not appear.
		return "OrderNFCeItem [codigoProduto=" + codigoProduto + ", descricaoProduto=" + descricaoProduto
				+ ", quantidade=" + quantidade + ", valorUnitario=" + valorUnitario + ", cstIcms=" + cstIcms
				+ ", valorBcIcms=" + valorBcIcms + ", valorIcms=" + valorIcms + "]";
	}
}
