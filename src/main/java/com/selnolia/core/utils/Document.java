package com.selnolia.core.utils;

import java.text.ParseException;
import java.util.InputMismatchException;

import javax.swing.text.MaskFormatter;

/**
 * Helper para validacao e formatacao de CPF e CNPJ
 */
public class Document{

	private String  cnpj;
	private String  cpf;

	public Document () {
		this(null);
	}

	/**
	 * One string is checked as both CNPJ and CPF; at most one of the two fields ends up non-null,
	 * since the lengths differ (14 vs 11 digits).
	 */
	public Document (String cnpjCpf){
		defineCnpj(cnpjCpf);
		defineCPF(cnpjCpf);
	}

	/**
	 * Verifica se eh CNPJ
	 * @return
	 */
	public boolean isValidCNPJ() {
		if(this.cnpj != null)
			return true;
		else
			return false;
	}

	/**
	 * Retorna CNPJ
	 * @param formated - se verdadeiro formata retorno com mascara
	 * @return
	 */
	public String getCnpj(boolean formated){

		if(!StringsUtil.isValidWithoutWhiteSpaces(this.cnpj))
			return null;

		if(formated){
			MaskFormatter mask;
			try {
				mask = new MaskFormatter("##.###.###/####-##");
				mask.setValueContainsLiteralCharacters(false);
				// With literals excluded, the 14 raw digits fill the # slots, e.g. 11222333000181
				// becomes 11.222.333/0001-81.
				return mask.valueToString(this.cnpj);
			} catch (ParseException e1) {e1.printStackTrace();}
		}

		return this.cnpj;
	}

	/**
	 * Define um novo CNPJ
	 * @param cnpj
	 */
	public boolean setCnpj(String cnpj){
		return defineCnpj(cnpj);
	}

	/**
	 * Metodo responsavel por definir um novo CNPJ
	 * @param cnpj numero do cnpj
	 * @return boolean indicando se o cnpj e valido ou nao
	 */
	private boolean defineCnpj(String cnpj){

		//Se o cnpj eh invalido anula este e retorna false
		if(!StringsUtil.isValidWithoutWhiteSpaces(cnpj)){
			this.cnpj = null;
			return false;
		}else{//Se o cnpj eh valido extrai somente numeros
			String numbersCnpj = StringsUtil.getNumbers(cnpj);
			// Prints on every call; getNumbers must return non-null here, because length() runs
			// before the null check.
			System.out.println("cpfNumbers.length() " + numbersCnpj.length());

			//Se o cnpj esta com numero de caracteres incorreto
			if(numbersCnpj == null || numbersCnpj.length() != 14){
				this.cnpj = null;
				return false;
			}else{

				//Se o cnpj e valido define o mesmo
				if(isCNPJ(numbersCnpj)){
					this.cnpj = numbersCnpj;
					return true;
				}else{ //Se o cnpj nao e valido anula-o e retorna false
					this.cnpj = null;
					return false;
				}
			}
		}
	}

	/**
	 * Metodo que valida CPF
	 * @param CPF
	 * @return boolean indicando se o cpf e valido ou nao
	 */
	private boolean isCPF(String CPF) {
		// considera-se erro CPF's formados por uma sequencia de numeros iguais
		if (CPF.equals("00000000000") || CPF.equals("11111111111") || CPF.equals("22222222222") || CPF.equals("33333333333")
				|| CPF.equals("44444444444") || CPF.equals("55555555555") || CPF.equals("66666666666") || CPF.equals("77777777777")
				|| CPF.equals("88888888888") || CPF.equals("99999999999") || (CPF.length() != 11))
			return (false);

		char dig10, dig11;
		int sm, i, r, num, peso;

		// "try" - protege o codigo para eventuais erros de conversao de tipo (int)
		try {
			// Calculo do 1o. Digito Verificador
			sm = 0;
			peso = 10;
			// Weights 10 down to 2 over the first nine digits; a remainder giving 10 or 11 maps to
			// digit '0'.
			for (i=0; i<9; i++) {
				// converte o i-esimo caractere do CPF em um numero:
				// por exemplo, transforma o caractere '0' no inteiro 0
				// (48 eh a posicao de '0' na tabela ASCII)
				num = CPF.charAt(i) - 48; 
				sm = sm + (num * peso);
				peso = peso - 1;
			}

			r = 11 - (sm % 11);
			if ((r == 10) || (r == 11))
				dig10 = '0';
			else dig10 = (char)(r + 48); // converte no respectivo caractere numerico

			// Calculo do 2o. Digito Verificador
			sm = 0;
			peso = 11;
			// Second check digit uses weights 11 down to 2 over ten digits, including the first
			// check digit.
			for(i=0; i<10; i++) {
				num = CPF.charAt(i) - 48;
				sm = sm + (num * peso);
				peso = peso - 1;
			}

			r = 11 - (sm % 11);
			if ((r == 10) || (r == 11))
				dig11 = '0';
			else dig11 = (char)(r + 48);

			// Verifica se os digitos calculados conferem com os digitos informados.
			if ((dig10 == CPF.charAt(9)) && (dig11 == CPF.charAt(10)))
				return(true);
			else return(false);
		} catch (InputMismatchException erro) {
			erro.printStackTrace();
			return(false);
		}
	}

	/**
	 * Metodo que valida CNPJ
	 * @param CNPJ
	 * @return boolean indicando se o cnpj e valido ou nao
	 */
	private boolean isCNPJ(String CNPJ) {
		// considera-se erro CNPJ's formados por uma sequencia de numeros iguais
		if (CNPJ.equals("00000000000000") || CNPJ.equals("11111111111111") ||
				CNPJ.equals("22222222222222") || CNPJ.equals("33333333333333") ||
				CNPJ.equals("44444444444444") || CNPJ.equals("55555555555555") ||
				CNPJ.equals("66666666666666") || CNPJ.equals("77777777777777") ||
				CNPJ.equals("88888888888888") || CNPJ.equals("99999999999999") ||
				(CNPJ.length() != 14))
			return(false);

		char dig13, dig14;
		int sm, i, r, num, peso;

		// "try" - protege o codigo para eventuais erros de conversao de tipo (int)
		try {
			// Calculo do 1o. Digito Verificador
			sm = 0;
			peso = 2;
			// Weights run 2..9 from the rightmost of the first twelve digits, wrapping back to 2
			// after 9.
			for (i=11; i>=0; i--) {
				// converte o i-esimo caractere do CNPJ em um numero:
				// por exemplo, transforma o caractere '0' no inteiro 0
				// (48 eh a posicao de '0' na tabela ASCII)
				num = CNPJ.charAt(i) - 48;
				sm = sm + (num * peso);
				peso = peso + 1;
				if (peso == 10)
					peso = 2;
			}

			r = sm % 11;
			// Remainder 0 or 1 gives check digit '0'; otherwise 11 minus the remainder.
			if ((r == 0) || (r == 1))
				dig13 = '0';
			else dig13 = (char)((11-r) + 48);

			// Calculo do 2o. Digito Verificador
			sm = 0;
			peso = 2;
			for (i=12; i>=0; i--) {
				num = CNPJ.charAt(i)- 48;
				sm = sm + (num * peso);
				peso = peso + 1;
				if (peso == 10)
					peso = 2;
			}

			r = sm % 11;
			if ((r == 0) || (r == 1))
				dig14 = '0';
			else dig14 = (char)((11-r) + 48);

			// Verifica se os digitos calculados conferem com os digitos informados.
			if ((dig13 == CNPJ.charAt(12)) && (dig14 == CNPJ.charAt(13)))
				return(true);
			else return(false);
		} catch (InputMismatchException erro) {
			return(false);
		}
	}

	/**
	 * Verifica se o CNPJ eh um dos numeros falsos conhecidos
	 * @return
	 */
	public boolean isFakeCNPJ(){
		String fakes = "00.000.000/0000-00, 11.111.111/1111-11, 22.222.222/2222-22, 33.333.333/3333-33, 44.444.444/4444-44, 55.555.555/5555-55, 66.666.666/6666-66, 77.777.777/7777-77, 88.888.888/8888-88, 99.999.999/9999-99, 00000000000000, 11111111111111, 22222222222222, 33333333333333, 44444444444444, 55555555555555, 66666666666666, 77777777777777, 88888888888888, 99999999999999";
		// indexOf(null) throws NullPointerException, so call this only after a CNPJ has been
		// accepted.
		if(fakes.indexOf(this.cnpj) >= 0)
			return true;
		else
			return false;
	}

	/**
	 * Verifica se eh CPF
	 * @return
	 */
	public boolean isValidCPF() {
		if(this.cpf != null)
			return true;
		else
			return false;
	}

	/**
	 * Retorna CPF
	 * @param formated - se verdadeiro formata retorno com mascara
	 * @return
	 */
	public String getCPF(boolean formated){

		if(!StringsUtil.isValidWithoutWhiteSpaces(this.cpf))
			return null;

		if(formated){
			MaskFormatter mask;
			try {
				mask = new MaskFormatter("###.###.###-##");
				mask.setValueContainsLiteralCharacters(false);
				return mask.valueToString(this.cpf);
			} catch (ParseException e1) {e1.printStackTrace();}
		}

		return this.cpf;
	}

	/**
	 * Define um novo CPF
	 * @param cpf
	 */
	public boolean setCPF(String cpf){
		return defineCPF(cpf);
	}

	/**
	 * Metodo responsavel por definir um novo CPF
	 * @param cpf numero do cpf
	 * @return boolean indicando se o cpf e valido ou nao
	 */
	private boolean defineCPF(String cpf){

		//Se o cpf eh invalido anula este e retorna false
		if(!StringsUtil.isValidWithoutWhiteSpaces(cpf)){
			this.cpf = null;
			return false;
		}else{//Se o cpf eh valido extrai somente numeros
			String cpfOnlyNumbers = StringsUtil.getNumbers(cpf);
			if(StringsUtil.isValidWithoutWhiteSpaces(cpfOnlyNumbers)){
				if(cpfOnlyNumbers.length() != 11){
					this.cpf = null;
					return false;
				}
			}else{
				this.cpf = null;
				return false;
			}

			// Reformats the 11 digits through a long; length was already checked as 11, so the
			// padding keeps leading zeros, e.g. 01234567890 stays eleven digits.
			String cpfNumbers = String.format("%011d", Long.parseLong(cpfOnlyNumbers));

			//Se o cpf esta com numero de caracteres incorreto
			if(cpfNumbers == null || cpfNumbers.length() != 11){
				this.cpf = null;
				return false;
			}else{

				//Se o cpf e valido define o mesmo
				if(isCPF(cpfNumbers)){
					this.cpf = cpfNumbers;
					return true;
				}else{ //Se o cpf nao e valido anula-o e retorna false
					this.cpf = null;
					return false;
				}
			}
		}
	}

	/**
	 * Verifica se o CPF eh um dos numeros falsos conhecidos
	 * @return
	 */
	public boolean isFake(){
		String fakes = "000.000.000-00, 111.111.111-11, 222.222.222-22, 333.333.333-33, 444.444.444-44, 555.555.555-55, 666.666.666-66, 777.777.777-77, 888.888.888-88, 999.999.999-99, 00000000000, 11111111111, 22222222222, 33333333333, 44444444444, 55555555555, 66666666666, 77777777777, 88888888888, 99999999999";
		// Like isFakeCNPJ, this throws on a null cpf.
		return fakes.contains(this.cpf);
	}
	
	/**
	 * Builds a throwaway Document, so the string is also parsed as a CNPJ.
	 */
	public static boolean isValidCPF(String cpf){
		Document dc = new Document(cpf);
		return dc.isValidCPF();
	}
	
	public static boolean isValidCNPJ(String cnpj){
		Document dc = new Document(cnpj);
		return dc.isValidCNPJ();
	}

	public static void main(String[] args) {
		
		// A CPF with stray spaces and dots is accepted because only digits are kept.
		Document d = new Document("977 .984.520-87 ");
		System.out.println("IS VALIDA " + d.isValidCNPJ());
		System.out.println("IS VALIDA 2 " + d.isValidCPF());
		
		System.out.println("GET CPF " + d.getCPF(false));
		System.out.println("GET CPF " + d.getCnpj(false));
	}
}
