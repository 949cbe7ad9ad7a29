/*
 * Lists supported receipt printer makers, each with a numeric code, a display label and a cash
 * drawer command string, and maps a stored code back to its constant. toString returns the label,
 * so a constant displays as that text.
 */
package com.selnolia.core.printing;

import java.io.FileOutputStream;
import java.io.PrintStream;

public enum PrinterManufactoryEnum {

    /**
     * Codes are not contiguous (ELGIN_I9 uses 70), so a lookup has to scan the constants rather
     * than index into values().
     */
    BEMATECH_PADRAO(0, "Bematech Padrao", ""),
    BEMATECH(1, "Bematech", ""),
    DARUMA(2, "Daruma", ""),
    DARUMA_DEFAULT(3, "Daruma Default", ""),
    EPSON_T20(4, "Epson T20", ""),
    ELGIN_I9(70, "Elgin I9", "");

    private int value;
    private String description;
    private String openCashrdrawerCode;

    private PrinterManufactoryEnum(int status, String description, String openCashrdrawerCode) {
        value = status;
        this.description = description;
        this.openCashrdrawerCode = openCashrdrawerCode;
    }

    public String getDescription() {
        return description;
    }

    public int getValue() {
        return value;
    }

    public String toString() {
        return description;
    }

    /**
     * Compares each constant's code with the unboxed argument in a linear scan. Null, or a code
     * with no constant such as 5, yields null.
     */
    public static PrinterManufactoryEnum forValue(Integer value) {
        if (value != null) {
            for (PrinterManufactoryEnum status : PrinterManufactoryEnum.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return null;
        }
        return null;
    }

    public String getOpenCashrdrawerCode() {
        return openCashrdrawerCode;
    }

    /**
     * Each enum constant is a single shared instance, so this change is seen by every user of the
     * constant for the rest of the run.
     */
    public void setOpenCashrdrawerCode(String openCashrdrawerCode) {
        this.openCashrdrawerCode = openCashrdrawerCode;
    }

    public void open() {
        try {
            FileOutputStream os = new FileOutputStream("");
            PrintStream ps = new PrintStream(os);

            // ESC 'v' 0x8C
            ps.print((char)27);
            ps.print('v');
            ps.print((char)140);

            ps.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
