/*
 * Persists one printer assignment per row: a printer name, a layout code, a copy count, a terminal
 * and a filter id. The layout is stored as an int and converted to and from LayoutOrderPrintEnum
 * at its accessors. Most setters raise an in-memory edited flag so callers can tell that an object
 * was changed. compare checks only printer, layout and copies, so rows on different terminals or
 * filters can compare equal.
 */
package com.selnolia.core.printing;

import com.google.gson.Gson;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "printing")
public class Printing implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only setIdPrinting, setPrinter, setLayout, setCopies and setFilter raise this flag.
     * setTerminalId and setFilterId leave it as it is, and only setEdited can lower it.
     */
    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private int idPrinting;

    @Column(name = "printer")
    private String printer;

    @Column(name = "layout")
    private int idLayout;

    @Column(name = "copies")
    private int copies;

    @Column(name = "terminalId")
    private String terminalId;

    @Column(name = "filterId")
    private int filterId;

    /**
     * It is not mapped to a column, so each new instance starts with false and the value never
     * reaches the table.
     */
    @Transient
    private boolean edited;

    @Transient
    private PrintingFilter filter;

    public Printing() {

    }

    public int getIdPrinting() {
        return idPrinting;
    }

    public void setIdPrinting(int idPrinting) {
        this.idPrinting = idPrinting ;
        edited = true;
    }

    public String getPrinter() {
        return printer;
    }

    public void setPrinter(String printer) {
        this.printer = printer;
        edited = true;
    }

    public LayoutOrderPrintEnum getLayout() {
        return LayoutOrderPrintEnum.forValue(this.idLayout);
    }

    /**
     * A null argument throws NullPointerException, because getValue is called on it.
     */
    public void setLayout(LayoutOrderPrintEnum idLayout) {
        this.idLayout = idLayout.getValue();
        edited = true;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
        edited = true;
    }

    @Override
    public String toString() {
        // Gson skips only fields with the Java transient modifier, so edited and filter, which
        // carry just the JPA annotation, still appear in the JSON.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public boolean compare(Printing b) {
        if (b == null) return false;
        if (!Objects.equals(this.printer, b.printer)) return false;
        if (this.idLayout != b.idLayout) return false;
        if (this.copies != b.copies) return false;
        return true;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public PrintingFilter getFilter() {
        return filter;
    }

    public void setFilter(PrintingFilter filter) {
        this.filter = filter;
        // Passing null keeps the previous filterId, so only a non-null filter changes the stored
        // id.
        if (this.filter != null) {
            this.filterId = filter.getId();
        }
        edited = true;
    }

}
