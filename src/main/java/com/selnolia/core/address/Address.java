/*
 * Holds a Brazilian postal address that entity subclasses persist, and formats it for display in
 * several fixed patterns. Each formatter substitutes "--" for a blank street, neighborhood, city
 * or state and "S/N" for a blank number, testing with StringsUtil.isValid. The longer formats are
 * built from the shorter ones, so a change to getStreetNumberComplement or getNeighborhoodCityUf
 * also changes toTwoLineAddress and getStreetNumberComplementNeighborhood. The mapped superclass
 * gives no table of its own; the columns land in each subclass's table.
 */
package com.selnolia.core.address;

import com.selnolia.core.cepbr.CepBrEndereco;
import com.selnolia.core.utils.StringsUtil;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

@MappedSuperclass
public class Address implements Serializable{
    
    @GeneratedValue(strategy=GenerationType.IDENTITY)
	@Id
    @Basic(optional = false)
    @Column(name = "id")
    private int id;

    /**
     * Stored as an int, so leading zeros are not kept; StringsUtil.toStringZip turns it back into
     * text for display.
     */
    @Column(name = "zip")
    private int zip;

    @Column(name = "number")
    private String number;

    @Column(name = "complement")
    private String complement;

    @Column(name = "street")
    private String street;

    @Column(name = "neighborhood")
    private String neighborhood;

    @Column(name = "city")
    private String city;

    @Column(name = "state")
    private String state;
    
    @Column(name = "pointReference")
    private String reference;
    
    /**
     * Not persisted and separate from zip; no shown method copies one into the other.
     */
    @Transient
    private int cep;

    public Address(){}

    /**
     * Cria o endereco a partir de um resultado da busca de CEP.
     * @param cepbrEndereco
     */
    public Address(CepBrEndereco cepbrEndereco){
        // Integer.parseInt throws NumberFormatException for a zip containing a hyphen such as
        // "95700-000", and turns "01310100" into 1310100.
        this.zip = Integer.parseInt(cepbrEndereco.getZip());
        this.street = cepbrEndereco.getStreet();
        this.state = cepbrEndereco.getCity().getState();
        this.city = cepbrEndereco.getCity().getName();
        // A missing neighborhood becomes an empty string, while city is dereferenced without a
        // null check.
        this.neighborhood = cepbrEndereco.getNeighborhood() != null ?  cepbrEndereco.getNeighborhood().getName() : "";
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    //alias
    public String getUf() {
        return this.state;
    }
    
    public void setUf(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    /**
     * Local (rua,numero e bairro).
     * @return Rua ...,S/N - Flores
     */
    public String getStreetNumberNeighborhood() {
        // For street "Rua A", a blank number and neighborhood "Flores", this yields "Rua A, S/N -
        // Flores".
        StringBuilder adress = new StringBuilder();
        adress.append(StringsUtil.isValid(this.street) ? this.street : "--");
        adress.append(", ");
        adress.append(StringsUtil.isValid(this.number) ? this.number : "S/N");
        adress.append(" - ");
        adress.append(StringsUtil.isValid(this.neighborhood) ? this.neighborhood : "--");
        return adress.toString();
    }
    
    /**
     * Local (rua,numero (complemento) e bairro).
     * @return Rua ...,S/N (Apto. 103) - Flores
     */
    public String getStreetNumberComplementNeighborhood() {
    	// Starts from getStreetNumberComplement, so the complement shows in parentheses only when
    	// it is valid, for example "Rua A, 10 (Apto. 103) - Flores".
    	String streetNumberComplement = this.getStreetNumberComplement();
        StringBuilder adress = new StringBuilder(streetNumberComplement);
        adress.append(" - ");
        adress.append(StringsUtil.isValid(this.neighborhood) ? this.neighborhood : "--");
        return adress.toString();
    }
    /**
     * Simples (cidade e estado)
     * ex: Bento Gonçaves - RS
     */
    public String getCityUf() {
        StringBuilder address = new StringBuilder();
        address.append(StringsUtil.isValid(this.city) ? this.city : "--");
        address.append(" - ");
        address.append(StringsUtil.isValid(this.state) ? this.state : "--");
        return address.toString();
    }
    
    /**
     * Rua e numero, com o complemento entre parenteses quando houver.
     * ex: Rua ..., 10 (Apto. 103)
     */
    public String getStreetNumberComplement() {
        StringBuilder address = new StringBuilder();
        address.append(StringsUtil.isValid(this.street) ? this.street : "--");
        address.append(", ");
        address.append(StringsUtil.isValid(this.number) ? this.number : "S/N");
        // A blank complement adds nothing, so the result matches getStreetNumber.
        if(StringsUtil.isValid(this.complement)) {
        	address.append(" (");
        	address.append(this.complement);
        	address.append(")");
        }
        return address.toString();
    }
    
    /**
     * Rua e numero.
     * ex: Rua ..., 10
     */
    public String getStreetNumber() {
        StringBuilder address = new StringBuilder();
        address.append(StringsUtil.isValid(this.street) ? this.street : "--");
        address.append(", ");
        address.append(StringsUtil.isValid(this.number) ? this.number : "S/N");
        return address.toString();
    }
    
    /**
     * Completo (Bairro - Cidade/Estado)
     * ex: Centro - Bento Gonçaves/RS
     * @return bairro - cidade/uf
     */
    public String getNeighborhoodCityUf(){
        StringBuilder address = new StringBuilder();
        address.append(StringsUtil.isValid(this.neighborhood) ? this.neighborhood : "--");
        address.append(" - ");
        address.append(StringsUtil.isValid(this.city) ? this.city : "--");
        address.append("/");
        address.append(StringsUtil.isValid(this.state) ? this.state : "--");
        return address.toString();
    }

    public boolean isEmpty() {
        // The zip is turned into text before the check, so a zip of 0 is tested as "0". The method
        // returns true only when all seven tests find no valid value.
        if (
            !StringsUtil.isValid("" + this.getZip())
            && !StringsUtil.isValid(complement)
            && !StringsUtil.isValid(number)
            && !StringsUtil.isValid(street)
            && !StringsUtil.isValid(neighborhood)
            && !StringsUtil.isValid(city)
            && !StringsUtil.isValid(state)) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * Retorna o endereco em duas linhas
     * @return Endereco em duas linhas
     */
    public String toTwoLineAddress() {
        StringBuilder endereco = new StringBuilder();
        endereco.append(getStreetNumberComplement()).append("\n");
        endereco.append(getNeighborhoodCityUf()).append(" ");
        // The CEP follows the city and state on the second line after a space, so the result has
        // exactly one line break.
        endereco.append("CEP: ").append(StringsUtil.toStringZip(getZip()));
        return endereco.toString();
    }
    
    public String getGoogleMapsURL() {
        // Field values are appended raw: a null field appears as the text "null", and only spaces
        // are escaped, to %20.
        StringBuilder url = new StringBuilder("http://maps.google.com/?q=Brasil+");
        url.append(city).append("+");
        url.append(neighborhood).append("+");
        url.append(street).append(",").append(number);
        return url.toString().replaceAll(" ", "%20");
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public int getZip() {
        return zip;
    }

    public void setZip(int zip) {
        this.zip = zip;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCep() {
        return cep;
    }
    
    public void setCep(int cep) {
        this.cep = cep;
    }
    
    @Override
    public String toString() {
    	StringBuilder endereco = new StringBuilder();
    	// The complement, when valid, sits on its own line with a leading space, for example "
    	// (Apto. 103)". The reference is added as a last "Ref:" line only when it is valid.
    	endereco.append(getStreetNumber()).append("\n");
    	if(StringsUtil.isValid(this.complement)){
    		endereco.append(" (");
    		endereco.append(this.complement);
    		endereco.append(")\n");
    	}
    	endereco.append(getNeighborhoodCityUf()).append("\n");
    	endereco.append("CEP: ").append(StringsUtil.toStringZip(getZip()));
    	if(StringsUtil.isValid(this.reference)) {
    		endereco.append("\n").append("Ref: ").append(this.reference);
    	}
    	return endereco.toString();
    }

}
