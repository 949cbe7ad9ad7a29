/*
 * Holds the fields of a response: identifiers, number, status, XML texts, protocol data and
 * messages, each behind a plain getter and setter that validate nothing. toString renders the
 * object as JSON through Gson. Gson reads the fields directly, so the JSON keys follow the field
 * names rather than the accessor names.
 */
package com.selnolia.nfce4;

import com.google.gson.Gson;
import com.selnolia.core.order.OrderStatusInvoiceEnum;

import java.io.Serializable;

public class NFCeResponse implements Serializable {

    private Long invoiceId;
    /**
     * Separate from invoiceContigencyId: this one is a Long and that one an Integer, and nothing
     * here copies one into the other.
     */
    private Long contigencyId;
    /**
     * Typed as Object, so Gson writes it according to its runtime type. Java serialization of this
     * response fails with NotSerializableException unless the stored value is itself serializable.
     */
    private Object report;
    private Integer number;
    private OrderStatusInvoiceEnum status;
    private String observation;
    private String authorizedXml;
    private String nfceKey;
    private String xml;
    private String tefMessage;
    /**
     * A primitive, so it reads false until set and always appears in the JSON, whereas null
     * reference fields are left out.
     */
    private boolean cancelReceipt;
    private String protocolNumber;
    private Integer invoiceContigencyId;
    private String extraMessage;
    private String protNFCe;

    public Long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public Long getContigencyId() {
        return contigencyId;
    }

    public void setContigencyId(Long contigencyId) {
        this.contigencyId = contigencyId;
    }

    public Object getReport() {
        return report;
    }

    public void setReport(Object report) {
        this.report = report;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public OrderStatusInvoiceEnum getStatus() {
        return status;
    }

    public void setStatus(OrderStatusInvoiceEnum status) {
        this.status = status;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getAuthorizedXml() {
        return authorizedXml;
    }

    public void setAuthorizedXml(String authorizedXml) {
        this.authorizedXml = authorizedXml;
    }

    public String getNfceKey() {
        return nfceKey;
    }

    public void setNfceKey(String nfceKey) {
        this.nfceKey = nfceKey;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public String getTefMessage() {
        return tefMessage;
    }

    public void setTefMessage(String tefMessage) {
        this.tefMessage = tefMessage;
    }

    public boolean isCancelReceipt() {
        return cancelReceipt;
    }

    public void setCancelReceipt(boolean cancelReceipt) {
        this.cancelReceipt = cancelReceipt;
    }

    @Override
    public String toString() {

        return new Gson().toJson(this);
    }

    public String getProtocolNumber() {
        return protocolNumber;
    }

    public void setProtocolNumber(String protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    public Integer getInvoiceContigencyId() {
        return invoiceContigencyId;
    }

    public void setInvoiceContigencyId(Integer invoiceContigencyId) {
        this.invoiceContigencyId = invoiceContigencyId;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    /**
     * The accessors say protNFe while the field is protNFCe, so this value appears in toString
     * output under the key protNFCe.
     */
    public String getProtNFe() {
        return protNFCe;
    }

    public void setProtNFe(String protNFCe) {
        this.protNFCe = protNFCe;
    }

}
