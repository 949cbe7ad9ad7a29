/*
 * Holds one sale order's header data and its item and payment lists, and spreads the order-level
 * surcharge, discount and freight over the items in proportion to each item's gross value. Each
 * diluir method passes the item gross values as samples to diluteByPercent. That method takes the
 * amount as a percentage of the order gross, applies the percentage to each item rounding down,
 * then moves items by a fixed step until the parts add up exactly to the amount. calcularTotais
 * then calls each item's calcularTributos and replaces the order totals with sums of the item
 * values, so dilution has to run first. ajustarPagamentos finally pushes any gap between net value
 * plus change and the paid total onto the first payment.
 */
package com.selnolia.nfce4.ordernfce;

import com.selnolia.core.order.OrderAddress;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.core.utils.math.MathCalculate;
import com.selnolia.core.utils.math.MathObject;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class OrderNFCe {
	private int orderId; //id do pedido
	private int number;
	private int serie;
	private int stateNfeId;
	/**
	 * Starts as "VENDA", so an order that never calls setNatOper keeps that value.
	 */
	private String natOper = "VENDA";
	private int crtEmit;
	private int indPres;
	private String customerCPFouCNPJ;
	private String customerName;
	private String customerEmail;
	private Store store;
	private OrderAddress deliveryAddress;
	
	/**
	 * These three are the inputs to the diluir methods and to getValorLiquido, but calcularTotais
	 * overwrites them with the sums of the item values.
	 */
	private double valorFrete;
	private double valorAcrescimo;
	private double valorDesconto;
	
	/**
	 * The tax and IBPT totals below are filled only by calcularTotais or by their setters, and
	 * they read 0.0 before that.
	 */
	private double valorBcIcms;
	private double valorIcms;
	private double valorPis;
	private double valorCofins;
	
	private double valorTributosIbpt;
	private double valorIbptNacional;
	private double valorIbptEstadual;
	private double valorIbptMunicipal;
	/**
	 * Both lists start empty and non-null. setItens and setPayments store the given list itself,
	 * so later changes the caller makes to that list show up here.
	 */
	private List<OrderNFCeItem> itens = new ArrayList<OrderNFCeItem>();
	private List<OrderNFCePayment> payments = new ArrayList<OrderNFCePayment>();
	private String obs;
	/**
	 * Added to the net value in ajustarPagamentos, so the payments must cover the note plus the
	 * change handed back.
	 */
	private double valorTroco;
	private String extraMessage; //variavel que pode ser preenchida com uma mensagem especial
	private int workShiftCount;
    

	
	
	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getStateNfeId() {
		return stateNfeId;
	}

	public void setStateNfeId(int stateNfeId) {
		this.stateNfeId = stateNfeId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	
	public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}


	public void setValorTributosIbpt(double valorTributosIbpt) {
		this.valorTributosIbpt = valorTributosIbpt;
	}
	
	public void setValorIbptNacional(double valorIbptNacional) {
		this.valorIbptNacional = valorIbptNacional;
	}
	
	public void setValorIbptEstadual(double valorIbptEstadual) {
		this.valorIbptEstadual = valorIbptEstadual;
	}
	
	public void setValorIbptMunicipal(double valorIbptMunicipal) {
		this.valorIbptMunicipal = valorIbptMunicipal;
	}
	
	public double getValorIbptNacional() {
		return valorIbptNacional;
	}

	public double getValorIbptEstadual() {
		return valorIbptEstadual;
	}

	public double getValorIbptMunicipal() {
		return valorIbptMunicipal;
	}

	/**
	 * Sums each item's gross value in a MathObject set to two decimals with rounding down, and
	 * returns 0.0 when there are no items. The diluir methods use this as the base for the split.
	 */
	public double getValorBruto(){
		MathObject math = new MathObject(0.0, RoundingMode.DOWN, 2);
		for(OrderNFCeItem item : itens){
			math = MathCalculate.add(math, item.getValorBruto());
			
		}
		return math.getValue();
	}

	public double getValorFrete() {
		return valorFrete;
	}

	public void setValorFrete(double valorFrete) {
		this.valorFrete = valorFrete;
	}

	public double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public double getValorBcIcms() {
		return valorBcIcms;
	}

	public void setValorBcIcms(double valorBcIcms) {
		this.valorBcIcms = valorBcIcms;
	}

	public double getValorIcms() {
		return valorIcms;
	}

	public void setValorIcms(double valorIcms) {
		this.valorIcms = valorIcms;
	}

	public double getValorPis() {
		return valorPis;
	}

	public void setValorPis(double valorPis) {
		this.valorPis = valorPis;
	}

	public double getValorCofins() {
		return valorCofins;
	}

	public void setValorCofins(double valorCofins) {
		this.valorCofins = valorCofins;
	}

	public double getValorAcrescimo() {
		return valorAcrescimo;
	}

	public void setValorAcrescimo(double valorOutros) {
		this.valorAcrescimo = valorOutros;
	}


	public double getValorTributosIbpt() {
		return valorTributosIbpt;
	}

	public List<OrderNFCeItem> getItens() {
		return itens;
	}

	public void setItens(List<OrderNFCeItem> itens) {
		this.itens = itens;
	}

	public void addItem(OrderNFCeItem item) {
		itens.add(item);
	}
	public void addPayment(OrderNFCePayment item) {
		payments.add(item);
	}
	
	
	/**
	 * Splits the order's valorAcrescimo over the items in proportion to their gross values and
	 * stores each share on its item; the order field itself is not changed here. An empty item
	 * list returns at once and leaves the items untouched.
	 */
	public void diluirAcrescimoNosItens(){
		if(itens.isEmpty()){
			return;
		}
		List<Double> samples = new ArrayList<Double>();
		for(OrderNFCeItem item : itens){
			samples.add(item.getValorBruto());
		}
		//valores proporcionais ao bruto de cada item
		System.out.println("this.valorAcrescimo : " + this.valorAcrescimo);
		// Passes the order gross as total, the surcharge as value, two decimals and 0.01 as the
		// correction step. The shares come back in item order, so index i matches itens.get(i).
		List<Double> valores =diluteByPercent(getValorBruto(),this.valorAcrescimo, 2, 0.01, samples);
		for(int i=0;i<itens.size();i++){
			itens.get(i).setValorAcrescimo(valores.get(i));
		}
		for(int i=0;i<itens.size();i++){
			System.out.println(" acrescimo: " + itens.get(i).getValorAcrescimo());
		}
		
		
	}
	
	/**
	 * Applies the same proportional split as diluirAcrescimoNosItens to valorDesconto and writes
	 * each share with setValorDesconto.
	 */
	public void diluirDescontoNosItens(){
		if(itens.isEmpty()){
			return;
		}
		List<Double> samples = new ArrayList<Double>();
		for(OrderNFCeItem item : itens){
			samples.add(item.getValorBruto());
		}
		//valores proporcionais ao bruto de cada item
		List<Double> valores =diluteByPercent(getValorBruto(),valorDesconto, 2, 0.01, samples);
		for(int i=0;i<itens.size();i++){
			itens.get(i).setValorDesconto(valores.get(i));
			
		}
	}
	/**
	 * Applies the same proportional split to valorFrete and writes each share with setValorFrete.
	 */
	public void diluirFreteNosItens(){
		if(itens.isEmpty()){
			return;
		}
		List<Double> samples = new ArrayList<Double>();
		for(OrderNFCeItem item : itens){
			samples.add(item.getValorBruto());
		}
		//valores proporcionais ao bruto de cada item
		List<Double> valores =diluteByPercent(getValorBruto(),valorFrete, 2, 0.01, samples);
		for(int i=0;i<itens.size();i++){
			itens.get(i).setValorFrete(valores.get(i));
		}
	}
	
	

	/**
	 * Calls each item's calcularTributos first so the item tax values are current, then sums the
	 * item values into two-decimal accumulators that round down and replaces the order fields with
	 * the results. Desconto, frete and acrescimo are replaced by whatever the items hold, so the
	 * diluir methods must run before this call or the order-level amounts are lost.
	 */
	public void calcularTotais(){
			
		MathObject bcIcms = new MathObject(0.0, RoundingMode.DOWN, 2);
		MathObject valorIcms = new MathObject(0.0, RoundingMode.DOWN, 2);
		MathObject valorPis = new MathObject(0.0, RoundingMode.DOWN, 2);
		MathObject valorCofins = new MathObject(0.0, RoundingMode.DOWN, 2);
		MathObject valorDesconto = new MathObject(0.0, RoundingMode.DOWN, 2);
		MathObject valorFrete = new MathObject(0.0, RoundingMode.DOWN, 2);
		MathObject valorAcrescimo = new MathObject(0.0, RoundingMode.DOWN, 2);
		MathObject tributosIbpt = new MathObject(0.0, RoundingMode.DOWN, 2);
		MathObject tributosNacional = new MathObject(0.0, RoundingMode.DOWN, 2);
		MathObject tributosEstaduais = new MathObject(0.0, RoundingMode.DOWN, 2);
		MathObject tributosMunicipais = new MathObject(0.0, RoundingMode.DOWN, 2);
									
		for(OrderNFCeItem item : itens){
			item.calcularTributos();
			System.out.println("item: " +item.getDescricaoProduto() + " item.getValorReducaoBcIcms() " + item.getValorReducaoBcIcms() + " item.getValorBcIcms() " + item.getValorBcIcms());
			bcIcms = MathCalculate.add(bcIcms, item.getValorBcIcms());
			valorIcms = MathCalculate.add(valorIcms, item.getValorIcms());
			valorPis = MathCalculate.add(valorPis, item.getValorPis());
			valorCofins = MathCalculate.add(valorCofins, item.getValorCofins());
			valorDesconto = MathCalculate.add(valorDesconto, item.getValorDesconto());
			valorFrete = MathCalculate.add(valorFrete, item.getValorFrete());
			valorAcrescimo = MathCalculate.add(valorAcrescimo, item.getValorAcrescimo());
			tributosIbpt = MathCalculate.add(tributosIbpt, item.getValorTotalTributosIbpt());
			tributosNacional = MathCalculate.add(tributosNacional, item.getValorIbptNacional());
			tributosEstaduais = MathCalculate.add(tributosEstaduais, item.getValorIbptEstadual());
			tributosMunicipais = MathCalculate.add(tributosMunicipais, item.getValorIbptMunicipal());
		}
		this.valorBcIcms = bcIcms.getValue();
		this.valorIcms = valorIcms.getValue();
		this.valorPis = valorPis.getValue();
		this.valorCofins = valorCofins.getValue();
		this.valorDesconto = valorDesconto.getValue();
		this.valorFrete = valorFrete.getValue();
		this.valorAcrescimo = valorAcrescimo.getValue();
		this.valorTributosIbpt = tributosIbpt.getValue();
		this.valorIbptNacional = tributosNacional.getValue();
		this.valorIbptEstadual = tributosEstaduais.getValue();
		this.valorIbptMunicipal = tributosMunicipais.getValue();
		
	}
	
	/**
	 * Compares the payments with net value plus change and moves the whole difference onto the
	 * first payment. For example, net 50.00, troco 5.00 and a single payment of 54.90 give a dif
	 * of about 0.10, and the payment becomes about 55.00. With no payments the method returns at
	 * once.
	 */
	public void ajustarPagamentos(){
		double totalPayments = 0;
		
		if(payments.size() ==0){
			return;
		}
		for(OrderNFCePayment payment : payments){
			// This is a plain double sum without the MathObject rounding used elsewhere, so dif
			// can carry tiny fractional residues.
			totalPayments += payment.getValue();
		}
		
		double valorLiquidoNota = getValorLiquido();
		double dif = (valorLiquidoNota + valorTroco) - totalPayments;
		System.out.println("valorLiquidoNota: " + valorLiquidoNota + " + valorTroco: "+valorTroco + " -  totalPayments: " + totalPayments);
		System.out.println("dif: " + dif);
		// The comparison is exact, so any nonzero residue, however small, triggers the adjustment.
		if(dif != 0){
			OrderNFCePayment item = payments.get(0);
			System.out.println("ajustou o primeiro pagamento " + item.getValue());
			item.setValue(item.getValue() + dif);
			System.out.println("para " + item.getValue());
		}
	}
	
	/**
	 * Net value is gross + acrescimo + frete - desconto at two decimals with rounding down. For
	 * example, gross 100.00, acrescimo 2.00, frete 5.00 and desconto 10.00 give 97.00.
	 */
	public double getValorLiquido(){
		MathObject math = new MathObject(getValorBruto(), RoundingMode.DOWN, 2);
		math = MathCalculate.add(math,valorAcrescimo);
		math = MathCalculate.add(math,valorFrete);
		math = MathCalculate.substract(math,valorDesconto);
		
		return math.getValue();
	}

	public List<OrderNFCePayment> getPayments() {
		return payments;
	}

	public void setPayments(List<OrderNFCePayment> payments) {
		this.payments = payments;
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	public int getSerie() {
		return serie;
	}

	public void setSerie(int serie) {
		this.serie = serie;
	}

	public String getNatOper() {
		return natOper;
	}

	public void setNatOper(String natOper) {
		this.natOper = natOper;
	}

	public int getIndPres() {
		return indPres;
	}

	public void setIndPres(int indPres) {
		this.indPres = indPres;
	}

	public int getCrtEmit() {
		return crtEmit;
	}

	public void setCrtEmit(int crtEmit) {
		this.crtEmit = crtEmit;
	}

	public String getCustomerCPFouCNPJ() {
		return customerCPFouCNPJ;
	}

	public void setCustomerCPFouCNPJ(String customerCPFouCNPJ) {
		this.customerCPFouCNPJ = customerCPFouCNPJ;
	}

	public OrderAddress getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(OrderAddress deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}
	
	/**
	 * Builds the tax-notice text from the three IBPT totals, each formatted with the pattern
	 * "0.00". The values are those set by calcularTotais or the setters, so the text shows 0.00
	 * before either runs.
	 */
	public String getAdditionalInfos(){
		StringBuilder sb = new StringBuilder();
		sb.append("Valor aproximado dos tributos federais: R$");
		sb.append(DoubleUtil.toString(getValorIbptNacional(),"0.00"));
		sb.append(", estaduais: R$");
		sb.append(DoubleUtil.toString(getValorIbptEstadual(),"0.00"));
		sb.append(" e municipais: R$");
		sb.append(DoubleUtil.toString(getValorIbptMunicipal(),"0.00"));
		sb.append(" - Fonte IBPT");
		return sb.toString();
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public double getValorTroco() {
		return valorTroco;
	}

	public void setValorTroco(double valorTroco) {
		this.valorTroco = valorTroco;
	}
	
	
	
	/*
	 * Aportamento de peso
	 */
	public List<Double> diluteByPercent(double total, double value, int decimals,double ajust, List<Double> samples ){
		
		// Copies the samples into an array for the overload. Note the argument swap in that call:
		// value becomes amount and total becomes base.
		double[] samp = new double[samples.size()];
		for(int i=0;i<samp.length;i++){
			samp[i] = samples.get(i);
		}
		double[] result = diluteByPercent(value, total, decimals, samp,ajust);
		List<Double> list = new ArrayList<Double>();
		for(double d : result){
			list.add(d);
		}
		return list;
		
	}
	
	/**
	 * Returns valueB × valueC ÷ valueA rounded down to scale decimals. For example, calc(3, 100,
	 * 1, 2) is 100 ÷ 3, which gives 33.33.
	 */
	public double calc(double valueA, double valueB, double valueC, int scale){
		MathObject math = new MathObject(valueB, RoundingMode.DOWN, scale, false);
		math = MathCalculate.multiply(math, valueC);
		math = MathCalculate.divide(math, valueA);

		math.round(scale, RoundingMode.DOWN);
		return math.getValue();
	}
	
	/**
	 * Este método permite distribuir valores baseados em um percentual
	 * 
	 * @param amount valor a ser distribuido. Ex.: R$ 100,95
	 * @param base  valor base sobre o qual o percentual do amount é calculado
	 * @param samples  amostras com números sobre o total a ser ratiado
	 * @return um array com a distribuição final do valor inicial
	 */
	public double[] diluteByPercent(double amount, double base, int decimals, double[] samples,double ajust) {
		// percent is amount as a percentage of base, rounded down. Amount 1.00 over base 3.00
		// gives 33.33.
		double percent = calc(base, 100, amount, decimals);
	
		double[] result = new double[samples.length];
		// This is the exact target that ajust must bring the sum of result to.
		final double  total =  amount;
		
		MathObject math = new MathObject(0.0, RoundingMode.DOWN, decimals, true);
		
		//calcula o percentual para cada item
		for (int i = 0; i < samples.length; i++) {
			// Each share is sample × percent ÷ 100, rounded down. With three samples of 1.00, each
			// share is 0.3333 cut to 0.33, so the running sum starts at 0.99, one cent short.
			result[i] = calc(100, samples[i], percent, decimals);
			math = MathCalculate.add(math, result[i]);
		}
		// Repairs the rounding gap in place on result. In the example above it adds 0.01 to the
		// first item, which gives 0.34, 0.33 and 0.33.
		ajust(math, total, decimals, ajust, result);
		
		return result;
	}
	
	/*
	 * Ajusta os valores caso a matemática gere erros de centavos ou não. 
	 */
	private void ajust(MathObject math, double amount, int decimals, double ajustValue, double[] result){
		// minPiceAmount stops a share that is already zero or less from being reduced further.
		// maxPiceAmount at infinity never blocks an increase.
		double minPiceAmount = 0.0;
		double maxPiceAmount = Double.POSITIVE_INFINITY;
		
		// Loops while the running sum differs from amount. Each pass walks the items from index 0,
		// moves each one by ajustValue and stops as soon as the sum matches, so the earlier items
		// take the correction first.
		while(math.getValue() != amount){
			
			//caso a distribuição esteja acima do valor, diminui os itens até chegar no valor
			if(math.getValue() > amount){
				for (int i = 0; i < result.length; i++) {
					if(result[i]  <= minPiceAmount){
						continue;
					}
					MathObject diference = new MathObject(result[i], RoundingMode.DOWN, decimals, true);
					diference = MathCalculate.substract(diference,ajustValue);
					result[i] = diference.getValue();
					math = MathCalculate.substract(math,ajustValue);
					
					if(math.getValue() == amount){
						break;
					}
				}
			}else{
				// The sum is under target, so one step is added to each share in turn.
				for (int i = 0; i < result.length; i++) {
					if(result[i]  >= maxPiceAmount){
						continue;
					}
					MathObject diference = new MathObject(result[i], RoundingMode.DOWN, decimals, true);
					diference = MathCalculate.add(diference,ajustValue);
					result[i] = diference.getValue();
					math = MathCalculate.add(math,ajustValue);
					
					if(math.getValue() == amount){
						break;
					}
					
				}
			}
		}
	}

	/**
	 * Builds an order with four sample items, two with fractional quantities at 59.90 and two with
	 * whole units, and assigns them. It computes and prints nothing.
	 */
	public static void main(String[] args) {
		
		OrderNFCe nfce = new OrderNFCe();
		
		List<OrderNFCeItem> itens = new ArrayList<>();
		OrderNFCeItem item = new OrderNFCeItem();
		item.setQuantidade(0.442);
		item.setValorUnitario(59.90);
		itens.add(item);
		
		item = new OrderNFCeItem();
		item.setQuantidade(0.508);
		item.setValorUnitario(59.90);
		itens.add(item);
		
		item = new OrderNFCeItem();
		item.setQuantidade(1);
		item.setValorUnitario(1);
		itens.add(item);
		
		item = new OrderNFCeItem();
		item.setQuantidade(1);
		item.setValorUnitario(6);
		itens.add(item);
		
		nfce.setItens(itens);
		
	}

	public int getWorkShiftCount() {
		return workShiftCount;
	}

	public void setWorkShiftCount(int workShiftCount) {
		this.workShiftCount = workShiftCount;
	}

	public String getExtraMessage() {
		return extraMessage;
	}

	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
	}
	
	
	
	
	
}
