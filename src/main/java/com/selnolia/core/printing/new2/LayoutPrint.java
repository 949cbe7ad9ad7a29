/*
 * Contract for turning a data object of type T into the text to print.
 */
package com.selnolia.core.printing.new2;

public interface LayoutPrint<T> {

	String getTextToPrint(T data);
}
