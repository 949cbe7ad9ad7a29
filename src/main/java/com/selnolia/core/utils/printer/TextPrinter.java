/*
 * Sends plain text to a printer as raw print jobs, for printers that accept text and the cut
 * command directly. A printer is chosen by name or service, text and options are set, and print()
 * then submits, for each copy, the text as one job and, when cutting is on, the cut sequence as a
 * second job.
 */
package com.selnolia.core.utils.printer;

import com.selnolia.core.exception.PrinterException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;

public class TextPrinter {

	// Line feeds followed by the ESC m paper cut command
	public static final char[] CUT = new char[] { '\n', '\n', '\n', '\n', '\n', '\033', 'm' };

	private PrintService printService;
	private int copies;
	private String printingName;
	private String text;
	private boolean cutAfterPrinting;

	private Charset charset;

	/**
	 * An unknown name gives a null service; this is only reported when print() is called.
	 */
	public TextPrinter(String printerName) {
		this(PrintServices.findPrintService(printerName));
	}

	public TextPrinter(PrintService printService) {
		this.printService = printService;
		this.printingName = "";
		this.cutAfterPrinting = true;
		// Text is encoded as ISO-8859-1, so characters outside that set are replaced by '?' when
		// encoded.
		charset = StandardCharsets.ISO_8859_1;
		this.copies = 1;

	}

	public Charset getCharset() {
		return charset;
	}

	public void setCutAfterPrinting(boolean cutAfterPrinting) {
		this.cutAfterPrinting = cutAfterPrinting;
	}

	public void setPrintingName(String printingName) {
		this.printingName = printingName;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getCopies() {
		return copies;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}


	/**
	 * A copy count of zero or less prints nothing and throws nothing.
	 */
	public void print() throws PrinterException {
		if (printService == null)
			throw new PrinterException("Sem impresora configurada");
		for (int i = 0; i < this.copies; i++) {
			this.print(this.text);
			if (this.cutAfterPrinting) {
				this.cut();
			}
		}
	}

	private void cut() throws PrinterException {
		this.print(new String(CUT));
	}

	/**
	 * Calling getBytes inside the resource declaration means a null text also ends in the catch
	 * and becomes a PrinterException naming the job. AUTOSENSE leaves it to the print service to
	 * detect the data type.
	 */
	private void print(String text) throws PrinterException {
		try (InputStream inputStream = new ByteArrayInputStream(text.getBytes(charset))) {
			PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
			attrs.add(new JobName(this.printingName, Locale.getDefault()));
			DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
			Doc doc = new SimpleDoc(inputStream, flavor, null);
			DocPrintJob job = this.printService.createPrintJob();
			job.print(doc, attrs);
		} catch (Exception e) {
			throw new PrinterException("Erro ao imprimir o documento: \"" + this.printingName + "\"");
		}
	}
}
