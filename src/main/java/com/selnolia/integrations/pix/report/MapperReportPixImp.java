/*
 * Turns a PixPrintReport into the map of named values a report fills in: store name, a combined
 * document line, a two-line address, the print time, a QR code image of the payload and the
 * formatted value. Every value is read from the wrapped report only when toReportSource is called,
 * so changes made to the report before that call show up in the output. getParameters contributes
 * no values.
 */
package com.selnolia.integrations.pix.report;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selnolia.core.address.Address;
import com.selnolia.core.utils.Document;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.integrations.pix.PixPrintReport;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

public class MapperReportPixImp implements Serializable {

    private static final long serialVersionUID = -3778225786946979971L;
    private PixPrintReport pixReport;

    public MapperReportPixImp(PixPrintReport report) {
        this.pixReport = report;

    }

    /**
     * Builds a new map on each call. The "createdDate" entry is the current clock time, not a date
     * taken from the report, and "qr" may be null when the QR image could not be made.
     */
    public HashMap<String, Object> toReportSource() throws JSONException, ParseException {

        // Create the hash map.
        HashMap<String, Object> source = new HashMap<>();

        source.put("storeName", pixReport.getStore().getName());
        // Joins the value Document.getCnpj(true) returns with the store's IE into one line, shaped
        // as "CNPJ: <cnpj> IE: <ie>".
        String cnpjIE = new StringBuilder("CNPJ: ").append(new Document(pixReport.getStore().getCnpj()).getCnpj(true))
                .append(" IE: ").append(pixReport.getStore().getIe()).toString();
        source.put("storeCNPJ", cnpjIE);
        source.put("storeAddress", getAddressText());
        source.put("createdDate", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
        source.put("qr", getQrCodeImage());
        source.put("pixValue", DoubleUtil.toCurrency(pixReport.getValue()));

        return source;
    }


    public HashMap<String, Object> getParameters() throws JSONException {

        // Create the hash map.
        return new HashMap<>();
    }

    /**
     * Encodes the payload as a 250 by 250 QR matrix and converts it to a BufferedImage. Any
     * exception, including an encoding error, is printed and turned into null instead of
     * propagating, so callers must allow for a missing image.
     */
    private Image getQrCodeImage() {
        try {
            QRCodeWriter barcodeWriter = new QRCodeWriter();
            BitMatrix bitMatrix = barcodeWriter.encode(pixReport.getPayload(), BarcodeFormat.QR_CODE, 250, 250);

            return MatrixToImageWriter.toBufferedImage(bitMatrix);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds two lines joined by a newline: street, number, optional complement and neighborhood,
     * then city, state and zip. A field StringsUtil.isValid rejects becomes "--", a rejected
     * number becomes "S/N" and a rejected complement is left out. For example, with a rejected
     * number and complement "Sala 2", the first line reads "Rua A, S/N (Sala 2) - Centro".
     */
    private String getAddressText() throws JSONException {
        Address address = pixReport.getStore().getAddress();
        StringBuilder builder = new StringBuilder();
        builder
                .append(StringsUtil.isValid(address.getStreet()) ? address.getStreet() : "--")
                .append(", ")
                .append(StringsUtil.isValid(address.getNumber()) ? address.getNumber() : "S/N")
                .append(StringsUtil.isValid(address.getComplement()) ? (" (" + address.getComplement() + ")") : "")
                .append(" - ")
                .append(StringsUtil.isValid(address.getNeighborhood()) ? address.getNeighborhood() : "--")
                .append("\n")
                .append(StringsUtil.isValid(address.getCity()) ? address.getCity() : "--")
                .append(", ")
                .append(StringsUtil.isValid(address.getState()) ? address.getState() : "--")
                .append(" CEP: ").append(StringsUtil.toStringZip(address.getZip()));

        return builder.toString();
    }

}
