package com.selnolia.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class EanCode {

	public enum BarCodeEanInStore{

		/**
		 * Format letters: C product code digits, T price digits, D check digit; both layouts start
		 * with prefix "20".
		 */
		CONVENCIONAL ("01", "Convencional", "2CCCC0TTTTTTD", "2004400011527", "20"),
		URANO_PRECO_TOTAL ("02", "Urano Preco Total", "20CCCCTTTTTTD", "2000100005118", "20");

		private String id;
		private String name;
		private String format;
		private String example;
		private String prefixBarCodeBalanca;

		private BarCodeEanInStore(String id, String name, String format, String example, String prefixBarCodeBalanca){
			this.id = id;
			this.name = name;
			this.format = format;
			this.example = example;
			this.prefixBarCodeBalanca = prefixBarCodeBalanca;
		}

		public String getName(){
			return name;
		}

		public String getId(){
			return id;
		}

		public String getFormat(){
			return format;
		}

		public String getExample(){
			return example;
		}

		public String getPrefixBarCodeInStore(){
			return prefixBarCodeBalanca;
		}

		public static BarCodeEanInStore forId(String id) {

			if(id == null)
				return null;

			for (BarCodeEanInStore eanInStore : values()) {
				if (eanInStore.id.equalsIgnoreCase(id))
					return eanInStore;
			}
			return null;
		}
	}

	/**
	 * Codigo de barras do produto
	 */
	private String productBarCode;
	/**
	 * Preço do produto no EAN code
	 */
	private int productPrice;
	/**
	 * Codigo original
	 */
	private String ean;
	/**
	 * Indica se o produto eh um produto tipo PesoPrice
	 */
	private boolean eanInStore;
	/**
	 * indica se o produto eh valido
	 */
	private boolean valid;
	
	private BarCodeEanInStore barCodeInStore;
	private double productQuantity;

	public EanCode(String ean){
		this(ean, BarCodeEanInStore.CONVENCIONAL);
	}

	public EanCode(String ean, BarCodeEanInStore barCodeInStore){

		this.ean = ean;
		this.barCodeInStore = barCodeInStore;

		// Only the local parameter is defaulted; the field keeps null, and a null ean throws
		// NullPointerException below.
		if(barCodeInStore == null)
			barCodeInStore = BarCodeEanInStore.CONVENCIONAL;
		
		try{
			Long.parseLong(ean);
		}catch (Exception e) {}

		//Verifica se o produto eh valido atraves do ean
		valid = isValid(ean.toString());


		//Verifica se o produto eh do tipo EAN code que possui preço
		eanInStore = ean.indexOf(barCodeInStore.getPrefixBarCodeInStore()) == 0 && ean.length() >= 12;

		//Se o produto eh do tipo EAN code que possui preço
		if(eanInStore && valid){

			if(barCodeInStore.equals(BarCodeEanInStore.CONVENCIONAL)){
				System.out.println("2");
				System.out.println("ean.substring(0, 7) " + ean.substring(1, 6));
				System.out.println("0000000");
				// Product code is '2' plus five code digits plus seven zeros, 13 characters; price
				// is digits 7..11 as an integer, e.g. 2004400011527 gives 2004400000000 and 1152.
				productBarCode = "2" + ean.substring(1, 6) + "0000000";
				productPrice = Integer.parseInt(ean.substring(7, 12));
			}else if(barCodeInStore.equals(BarCodeEanInStore.URANO_PRECO_TOTAL)){
				productBarCode = "2" + ean.substring(2, 7)	 + "0000000";
				productPrice = Integer.parseInt(ean.substring(7, 12));
			}
		}else{
			//Se o produto con EAN code normal
			productBarCode = ean;
		}
		// Overrides the checksum result: any all-digit code longer than 7 characters ends up
		// valid, even with a wrong check digit, though price extraction above used the checksum
		// result.
		try{
			if(ean.length() > 7){
				Long.parseLong(ean.toString());
				valid = true;
			}
		}catch (NumberFormatException e){ valid = false;}
	}

	public String getProductCode(){
		return productBarCode;
	}

	public int getProductPrice(){
		return productPrice;
	}

	public boolean isValid(){
		return valid;
	}

	public String getEanCode() {
		return ean;
	}

	/**
	 * Verificar si el codigo de barras es valido
	 * @param ean Codigo de barras que se va a verificar
	 * @return boolean indicando se codigo de barras e valido
	 */
	private boolean isValid(String ean){
		boolean status = false;
		// is invalid if empty or too short or too long
		if(ean.isEmpty()){
		}else{
			// Dots survive this filter, and a dot later makes Integer.parseInt throw
			// NumberFormatException.
			String treatedEanStr = ean.replaceAll("[^\\d.]", "");
			// Leading zeros are dropped only for the length test (8 to 13 digits); the checksum
			// uses the full string.
			String shortenedEanStr = treatedEanStr.replaceFirst("^0+(?!$)", "");
			
			if(shortenedEanStr.length() > 7 && shortenedEanStr.length() < 14){
				int sum = 0;
	
				String[] digits=treatedEanStr.split("");
				for(int i = 0; i < digits.length-1; i++){
					// Weights alternate 1,3 from the leftmost digit, which matches EAN-13 only
					// when the code is exactly 13 digits.
					sum+=Integer.parseInt(digits[i])*((i%2==0)?1:3);
				}
	
				// Check digit completes the sum to a multiple of 10: sum 87 gives 3.
				int checksumDigit = (10 - sum % 10) % 10;
				status = Integer.parseInt(digits[digits.length - 1]) == checksumDigit;
			}
		}
		return status;
	}

	public static void main(String[] args){
		EanCode eanUtil = new EanCode("736532199621");
		System.out.println("EANValidationUtil.getProductCode()  " + eanUtil.getProductCode());
		System.out.println("EANValidationUtil.getProductPrice()  " + eanUtil.getProductPrice());
		System.out.println("EANValidationUtil.isValid()  " + eanUtil.isValid());
		System.out.println("EANValidationUtil.isEanWithPrice()  " + eanUtil.isEanWithPrice());


		double d =  0.05401960760354996;
		System.out.println(d);
		System.out.println(new BigDecimal(d).setScale(3, RoundingMode.HALF_EVEN));
		double x = new BigDecimal(d).setScale(3, RoundingMode.HALF_EVEN).doubleValue();
		System.out.println(x);
		double t =  x * 10200d;
		System.out.println(new BigDecimal(t).setScale(0, RoundingMode.HALF_EVEN).intValue());
	}

	public static long roundEven(double d) {
		// Rounds to the nearest even integer: 3.0 gives 4, 2.9 gives 2.
		return Math.round(d / 2.0) * 2;
	}

	public boolean isEanWithPrice() {
		return eanInStore;
	}

	public BarCodeEanInStore getBarCodeInStore() {
		return barCodeInStore;
	}

	public double getProductQuantity() {
		return productQuantity;
	}

	public void setProductQuantity(double productQuantity) {
		this.productQuantity = productQuantity;
	}
}
