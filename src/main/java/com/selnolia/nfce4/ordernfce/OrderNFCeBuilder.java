/*
 * Converts a point-of-sale order into an OrderNFCe receipt model, with its items, payments, fees,
 * discount and number. The short build gathers settings, the product cache and tax and payment
 * caches read from the store records file, then calls the full build with number 0. The full build
 * stores the Store in a field first, because createNotaFiscalItem reads its tax type for every
 * item line. It adds item lines with their tax codes and the payments, then handles the service
 * fee and delivery fee, the discount and the number. It ends by asking the receipt to spread
 * freight and discount over the items, compute totals and adjust payments.
 */
package com.selnolia.nfce4.ordernfce;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.NFCeProductWithoutTaxCategoryException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.TaxCategoryParameterNotFoundException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderGroupItemsUtil;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.payment.PaymentCache;
import com.selnolia.core.payment.PaymentMethod;
import com.selnolia.core.product.Product;
import com.selnolia.core.product.ProductCache;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.store.Store;
import com.selnolia.core.sync.dtos.StoreRegistersDTO;
import com.selnolia.core.taxes.TaxCategoriesCache;
import com.selnolia.core.taxes.TaxCategory;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.core.utils.math.MathCalculate;
import com.selnolia.core.utils.math.MathObject;

import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class OrderNFCeBuilder {
	
	private Logger log = Logger.getLogger(this.getClass().getName());
	
	/**
	 * Holds the store passed to the last full build call; createNotaFiscalItem reads its NFC-e tax
	 * type, so a build must set it before any item is created.
	 */
	private Store store = null;

    /**
     * Always passes 0 as the receipt number, so the full build takes the order's invoice number
     * or, when that is 0, the next number from settings; the tax and payment caches each reread
     * and reparse the store records file.
     */
    public OrderNFCe build(Order order, boolean homolog, boolean removeDeliveryFee, boolean removeServiceTax) throws NFCeProductWithoutTaxCategoryException, TaxCategoryParameterNotFoundException, CommunicationException, OperationException, Exception {
    	//caso nao seja enviado serie e numero da nota, serao usados os padroes do PDV
    	SettingsController settingsController = Pdv.getInstance().getSettingsController();
    	ProductCache productCache = Pdv.getInstance().getProductCache();
    	TaxCategoriesCache taxCategoriesCache = this.getTaxCache();
    	PaymentCache paymentCache = this.getPaymentCache();
    	Store store = settingsController.getStore();
        return this.build(order, settingsController.getNFCeSerie(), 0, homolog, removeDeliveryFee, removeServiceTax, store, productCache, taxCategoriesCache, paymentCache);
    }

    /**
     * 
     * @param nfceNumber - caso seja 0, sera usado o numero da nota do pedido ou o proximo disponivel
     */
    public OrderNFCe build(Order order, int nfceSerie, int nfceNumber, boolean homolog, boolean removeDeliveryFee, boolean removeServiceTax, Store store, ProductCache productCache, TaxCategoriesCache taxCategoriesCache, PaymentCache paymentCache) throws NFCeProductWithoutTaxCategoryException, TaxCategoryParameterNotFoundException, CommunicationException, OperationException, Exception {
        // Set before any item is created, since createNotaFiscalItem reads this field rather than
        // taking the store as a parameter.
        this.store = store;
        log.info("createNotaFiscal() nfceNumber: " + nfceNumber + " serie: " + nfceSerie 
        		+ " homolog: " + homolog + " removeDeliveryFee: " + removeDeliveryFee 
        		+ " removeServiceTax " + removeServiceTax);

        OrderNFCe nota = new OrderNFCe();
        nota.setObs(" NUMERO DO PEDIDO: " + order.getWorkShiftCount());
        
        // A customer on the order supplies the CPF, name and email; without one, only the order's
        // own CPF/CNPJ is used, and with neither the receipt has no buyer identification.
        if(order.getCustomer() != null){
        	nota.setCustomerCPFouCNPJ(order.getCustomer().getCpf());
        	
        	// In homologation the buyer name is replaced by the no-fiscal-value notice, but the
        	// CPF and email stay the real ones.
        	if(homolog){
        		nota.setCustomerName("NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
        	} else {
        		nota.setCustomerName(order.getCustomer().getName());
        	}
        	nota.setCustomerEmail(order.getCustomer().getEmail());
        } else if(order.getNfceCpfCnpj() != null){
        	nota.setCustomerCPFouCNPJ(order.getNfceCpfCnpj());
        }
        
        log.info("CPF NA NOTA? " + order.getNfceCpfCnpj());
        
        nota.setSerie(nfceSerie);
        nota.setStateNfeId(43); //rs
        nota.setOrderId(order.getId());
        nota.setValorTroco(DoubleUtil.toDouble(order.getTotalChange()));
        nota.setWorkShiftCount(order.getWorkShiftCount());
        
        nota.setDeliveryAddress(order.getAddress());
        	
        List<OrderItem> itens = order.getItems();
        // For merchant id 64 only, items are merged with OrderGroupItemsUtil before building
        // lines; every other merchant gets the order's items unchanged.
        if(this.store.getMerchantId() == 64){
        	log.info("Cliente Bravo vai agrupar itens na NFCe....");
        	itens = OrderGroupItemsUtil.toGroupItems(order.getItems());
        } 
        
	   for (OrderItem item : itens) {
	       // A product is looked up by id, then by name; if both fail the whole build stops with
	       // an exception, so no partial receipt is returned.
	       Product productById = productCache.getProductById(item.getProductId());
	       if (productById == null) {
	    	   log.info("Nao achou pelo id " + item.getProductId() + " vai tentar pelo nome: " + item.getProductName());
	    	   productById = productCache.getProductByName(item.getProductName());
	       }
	
	       if (productById == null) {
	           throw new NFCeProductWithoutTaxCategoryException("Produto " + item.getProductName() + " não encontrado ou sem tributos para emitir a NFC-e. (Id de produto: " + item.getProductId() + ")");
	       }
	               
	       System.out.println(" Item: " + item.getProduct() + " subItem.getPrice() " + item.getPrice() + " taxId: " +productById.getTaxCategoryId());
	
	       // This may be null; the item is still passed on, and createNotaFiscalItem then throws.
	       TaxCategory taxCategoryParent = taxCategoriesCache.getTaxCategoryById(productById.getTaxCategoryId());
	       // A non-pizza item becomes a line at its product's base price plus one line per priced
	       // sub-item; a pizza becomes a single line at the item's own price, and its sub-items
	       // are not listed.
	       if(!item.isPizza()) {
	    	   System.out.println(" NAO e pizza adiciona na nota os opcionais");

	    	   // The line is built, and its tax category checked, even when the base price is 0;
	    	   // such a line is then left off the receipt.
	    	   OrderNFCeItem parentItem = createNotaFiscalItem(item, item.getProduct().getPrice(), item.getQuantity(), taxCategoryParent);
		       if(homolog){
		    	   parentItem.setDescricaoProduto("NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
		       }
		       if(item.getProduct().getPrice() > 0){
		    	   nota.addItem(parentItem);
		       }
		       // Sub-items priced 0 are skipped entirely, so they need no product or tax category.
		       for (OrderItem subItem : item.getSubItems()) {
		           if(subItem.getPrice() > 0) {
		               productById = productCache.getProductById(subItem.getProductId());
		               if (productById == null) {
		            	   productById = productCache.getProductByName(subItem.getProductName());
		               }
		               TaxCategory taxCategory = null;
		               if (productById != null) {
		            	   taxCategory = taxCategoriesCache.getTaxCategoryById(productById.getTaxCategoryId());
		               }
		               //caso nao consiga pegar(a partir do produto(pelo id ou nome), usa a info de tributos do pai.
		               if(taxCategory == null) {
		            	   taxCategory = taxCategoryParent;   
		               }
		
		               // Sub-item quantity is scaled by the parent quantity: 2 burgers each with 1
		               // extra cheese give a cheese line of quantity 2.
		               OrderNFCeItem childItem = createNotaFiscalItem(subItem, subItem.getPrice(), subItem.getQuantity() * item.getQuantity(), taxCategory);
		               if(homolog){
		            	   childItem.setDescricaoProduto("NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
		               }
		               nota.addItem(childItem);
		           }
		       }
	       } else {
	    	   System.out.println(" É adiciona somente o item pai");
	    	   OrderNFCeItem parentItem = createNotaFiscalItem(item, item.getPrice(), item.getQuantity(), taxCategoryParent);
		       if(homolog){
		    	   parentItem.setDescricaoProduto("NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
		       }
		       nota.addItem(parentItem);
	       }
	   }

       //Adiciona pagamentos
       OrderPayment item = null;
       // Each order payment becomes one receipt payment; a method key not found in the cache falls
       // back to a built-in credit method, and the printed name always comes from the order
       // payment.
       for(OrderPayment pagtoItem : order.getPayments()) {
    	   item = pagtoItem;
    	   PaymentMethod methodByKey = paymentCache.getMethodByKey(item.getMethodKey());
           if(methodByKey == null) {
        	   methodByKey = new PaymentMethod();
        	   methodByKey.setName("Credito");
        	   methodByKey.setType(2);
        	   methodByKey.setFiscalCode(1);
           }

	        OrderNFCePayment payment = new OrderNFCePayment();
	        payment.setType(methodByKey.getType());
	        payment.setFiscalCode(methodByKey.getFiscalCode());
	        // The order's whole change is set on every payment, not split among them.
	        payment.setChange(DoubleUtil.toDouble(order.getTotalChange()));
	        payment.setName(item.getMethodName());
	        payment.setValue(DoubleUtil.toDouble(item.getValue()));
	        nota.addPayment(payment);	    	   
	    }
	
        double valorBruto = nota.getValorBruto();
        
      //verificar se a taxa de serviço sera repassada ou nao para os produtos.
        if(removeServiceTax){
	        // Remove a taxa de servico dos pagamentos
	        this.removeServiceTotalFromPayments(order, nota);
        } else {
        	if(order.getTotalService() > 0){
        		nota.setValorAcrescimo(order.getTotalService() / 100.00);
	        	nota.diluirAcrescimoNosItens();
        	}
        }
        
        /**
         * IndicePresencaNota:
         * DOCUMENTACAO
         * sobre: indicadorPresenca na nota. (O valor 4 trata-se de entrega em domicilio)
         *  	0-Nao se aplica
		 *		1-Operacao Presencial
		 *		2-Operacao nao Presencial,pela Internet
		 *		3-Operacao nao presencial, Teleatendimento
		 *		4-NFC-e em operacao com entrega em domicilio
		 *		9-Operacao nao Presencial,outros 
         */
        if ( removeDeliveryFee )
        {
        	// Indicator 1 with the fee taken out of the payments, or 4 with the fee kept as
        	// freight; the branch is chosen only by removeDeliveryFee, not by whether the order
        	// has a fee.
        	nota.setIndPres(1);
	        // Remove a taxa de entrega dos pagamentos
	        this.removeDeliveryFeeFromPayments(order, nota);        	

        } else {
        	nota.setIndPres(4);
	        nota.setValorFrete(DoubleUtil.toDouble(order.getDeliveryFee()));
	        MathObject math = new MathObject(valorBruto, RoundingMode.DOWN, 2);
	        // Freight is added to the gross value with two decimals, rounding down.
	        valorBruto = MathCalculate.add(math, DoubleUtil.toDouble(order.getDeliveryFee())).getValue();
        }
        
        
        log.info("valor de desconto: " + order.getDiscount());
        log.info("valor de frete NEW: " + nota.getValorFrete());
        
        // A discount is set only when positive; zero or negative discounts leave the receipt's
        // default.
        if(order.getDiscount() > 0) 
        {
            nota.setValorDesconto(DoubleUtil.toDouble(order.getDiscount()));
        }
        
        //verificar se deve usar o numero automatico ou o numero vindo junto com os parametros
        if(nfceNumber == 0){
	        SettingsController settingsController = Pdv.getInstance().getSettingsController();
	        // An explicit number from the caller always wins; with 0, an invoice number already on
	        // the order is reused, else the next number from settings is used.
	        nfceNumber = order.getInvoiceNumber() == 0 ? settingsController.getNFCeNextNumber() : order.getInvoiceNumber();
        }
        nota.setNumber(nfceNumber);

        // Freight and discount are spread over the items before totals are calculated, and
        // payments are adjusted only after the totals exist.
        nota.diluirFreteNosItens();
        nota.diluirDescontoNosItens();
        nota.calcularTotais();
        
        nota.ajustarPagamentos();
        
        for (OrderNFCePayment pay : nota.getPayments()) {
			log.info("pay: " + pay.getName() + " change: " + pay.getChange() + " value:  " + pay.getValue());
		}

        
        return nota;
    }

    /**
     * Takes the delivery fee out of the payments in list order, carrying any shortfall on: with
     * fee 5.00 and payments 3.00 then 10.00, the first becomes 0 with 2.00 left, the second
     * becomes 8.00 and later payments lose nothing.
     */
    private void removeDeliveryFeeFromPayments(Order order, OrderNFCe nota) {
        if(order.getDeliveryFee() > 0) {
            //remover taxa de entrega dos pagamentos

            double deliveryFee = DoubleUtil.toDouble(order.getDeliveryFee());
            for (OrderNFCePayment paymentItem : nota.getPayments()) {
                MathObject payValue = new MathObject(paymentItem.getValue().doubleValue());
                payValue = MathCalculate.substract(payValue, deliveryFee);
                if (payValue.getValue() >= 0) {
                    paymentItem.setValue(payValue.getValue());
                    deliveryFee = 0;
                } else  {
                    paymentItem.setValue(0.0);
                    deliveryFee = MathObject.module(payValue.getValue());
                }
            }

        }

        // Runs even when there is no fee, so any payment already at zero or below is dropped from
        // the receipt too.
        List<OrderNFCePayment> collect = nota.getPayments().stream().filter(pay -> pay.getValue() > 0).collect(Collectors.toList());

        nota.setPayments(collect);
    }
    
	/**
	 * Same carry-over subtraction as the delivery fee, using the order's service total: payments
	 * 4.00 then 6.00 with service 5.00 end as 0 and 5.00, and the zero payment is then filtered
	 * out.
	 */
	private void removeServiceTotalFromPayments(Order order, OrderNFCe nota) {
    	log.info("removeServiceTotalFromPayments ");
    	log.info("order.getTotalService() " + order.getTotalService());
        if(order.getTotalService() > 0) {
            //remover taxa de servico dos pagamentos

            double totalService = DoubleUtil.toDouble(order.getTotalService());
            for (OrderNFCePayment paymentItem : nota.getPayments()) {
                MathObject payValue = new MathObject(paymentItem.getValue().doubleValue());
                payValue = MathCalculate.substract(payValue, totalService);
                if (payValue.getValue() >= 0) {
                    paymentItem.setValue(payValue.getValue());
                    totalService = 0;
                } else  {
                    paymentItem.setValue(0.0);
                    totalService = MathObject.module(payValue.getValue());
                }
                log.info("payment: " + paymentItem.getValue());
            }

        }

        List<OrderNFCePayment> collect = nota.getPayments().stream().filter(pay -> pay.getValue() > 0).collect(Collectors.toList());
		nota.setPayments(collect);
	}

    /**
     * Throws when the tax category is null, so every line on the receipt has one; the unit is
     * always UN and the unit price is the given price converted by DoubleUtil.
     */
    private OrderNFCeItem createNotaFiscalItem(OrderItem item, int price, double qtd, TaxCategory taxCategory) throws NFCeProductWithoutTaxCategoryException, TaxCategoryParameterNotFoundException {
        if (taxCategory == null) {
            throw new NFCeProductWithoutTaxCategoryException(
                    "Produto " + item.getProductName() + " sem categoria de tributos cadastrada. Não será possivel emitir uma nota com esse item.\n" +
                            " Regularize o cadastro, publique no gerencial, sincronize no PDV e tente novamente."
            );
        }
        log.info("NEW 222   ---- createNotaFiscalItem product: " + item.getProductName() + " taxCategory:  " + taxCategory);

        OrderNFCeItem nfItem = new OrderNFCeItem();
        nfItem.setCodigoProduto(Integer.toString(item.getProductId()));
        nfItem.setDescricaoProduto(item.getProductName());
        nfItem.setCfop(taxCategory.getValue("cfop"));
        nfItem.setNcm(taxCategory.getValue("ncm"));
        nfItem.setUnidadeMedida("UN");
        nfItem.setQuantidade(qtd);
        nfItem.setValorUnitario(DoubleUtil.toDouble(price));
        // Overwritten below once the store's tax type has been checked.
        nfItem.setCstIcms(taxCategory.getValue("csosn"));
        nfItem.setCstPis(taxCategory.getValue("cst_pis"));
        nfItem.setCstCofins(taxCategory.getValue("cst_cofins"));

		//nos tipos de tributacao 2 e 3 usa o cst_icms no lugar do csosn, quando informado
		String cstIcms = taxCategory.getValue("csosn");
		// For tax types 2 and 3, a non-empty cst_icms replaces csosn; for other types csosn is
		// always used.
		if ((store.getNfceTaxType() == 2 || store.getNfceTaxType() == 3)
				&& StringsUtil.isValid(taxCategory.getValue("cst_icms"))) {
			cstIcms = taxCategory.getValue("cst_icms");
		}
		nfItem.setCstIcms(cstIcms);

		//nos tipos de tributacao 2 e 3 converte os codigos CSOSN 500 e 102 para CST
		if (store.getNfceTaxType() == 2 || store.getNfceTaxType() == 3) {
			if (cstIcms!= null && cstIcms.equalsIgnoreCase("500")) {
				nfItem.setCstIcms("60");
			}
			if (cstIcms!= null && cstIcms.equalsIgnoreCase("102")) {
				nfItem.setCstIcms("20");
			}
		}

        nfItem.setCest(taxCategory.getValue("cest"));

        // A missing or unparsable ICMS rate throws inside the try and is ignored, leaving the
        // line's default rate.
        try {
            nfItem.setAliquotaIcms(Double.parseDouble(taxCategory.getValue("aliquota_icms")));
        } catch (Exception e) {}

        try {
            // A missing reduction is treated as 0, but an unparsable value skips the setter.
            double percentualReducaoBC = taxCategory.getValue("predbc_icms") != null ? Double.parseDouble(taxCategory.getValue("predbc_icms")) : 0;
            nfItem.setPercentualReducaoBcIcms(percentualReducaoBC);
        } catch (Exception e) {}

        try {
            // Reduction and rate share one try, so if the PIS reduction fails to parse, the PIS
            // rate is not set either; the COFINS block below behaves the same way.
            double percentualReducaoBC = taxCategory.getValue("predbc_pis") != null ? Double.parseDouble(taxCategory.getValue("predbc_pis")) : 0;
            nfItem.setPercentualReducaoBcPis(percentualReducaoBC);
            double aliquota = taxCategory.getValue("aliquota_pis") != null ? Double.parseDouble(taxCategory.getValue("aliquota_pis")) : 0;
            nfItem.setAliquotaPis(aliquota);
        } catch (Exception e) {}

        try {
            double percentualReducaoBC = taxCategory.getValue("predbc_cofins") != null ? Double.parseDouble(taxCategory.getValue("predbc_cofins")) : 0;
            nfItem.setPercentualReducaoBcCofins(percentualReducaoBC);
            double aliquota = taxCategory.getValue("aliquota_cofins") != null ? Double.parseDouble(taxCategory.getValue("aliquota_cofins")) : 0;
            nfItem.setAliquotaCofins(aliquota);
        } catch (Exception e) {}
		return nfItem;
	}
    
    /**
     * Builds the tax category cache from the taxCategories list of the store records JSON, reading
     * the file on each call.
     */
    public TaxCategoriesCache getTaxCache() throws Exception {
        String json = this.loadJSON(PdvFiles.getStoreRecordsFile());
        StoreRegistersDTO storeRecords = GsonFactory.createGson().fromJson(json, StoreRegistersDTO.class);
        return new TaxCategoriesCache(new ArrayList<TaxCategory>(storeRecords.getTaxCategories()));
    }
    
    /**
     * Builds the payment cache from the payment groups of the same store records JSON, read again
     * on each call.
     */
    public PaymentCache getPaymentCache() throws Exception {
		String json = this.loadJSON(PdvFiles.getStoreRecordsFile());
		StoreRegistersDTO storeRecords = GsonFactory.createGson().fromJson(json, StoreRegistersDTO.class);
		return new PaymentCache(new ArrayList<>(storeRecords.getPaymentGroups()));
    }

	/**
	 * Reads the file as UTF-8 text; only an IOException is wrapped in a new Exception with the
	 * failure message, and other exceptions pass through unchanged.
	 */
	public String loadJSON(File file) throws Exception {
		try {
			FilesUtil exFile = new FilesUtil(file);
			exFile.setCharset(StandardCharsets.UTF_8);
			return exFile.readAsText();
		} catch (IOException ex) {
			throw new Exception("Falha ao carregar o catlogo de produtos", ex);
		}
	}
}
