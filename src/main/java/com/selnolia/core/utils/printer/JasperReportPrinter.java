/*
 * Compiles a JRXML stream or takes a ready JasperReport, fills it with the parameter map and the
 * row list, and then shows the result in a Swing viewer or sends it to a printer. Calls must come
 * in order: set the report, set the source and parameters, call fillReport, then view or print.
 * The filled jasperPrint is the state that the viewer, page-size and print methods all read. The
 * name is copied onto each new fill and onto an existing print.
 */
package com.selnolia.core.utils.printer;

import java.awt.Dimension;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.view.JRViewer;
import net.sf.jasperreports.view.JasperViewer;

public class JasperReportPrinter {

	/**
	 * Raw list whose elements JRMapCollectionDataSource reads as map rows at fill time; addSource
	 * appends to it and setSource replaces it.
	 */
	private List source = new ArrayList();
	private HashMap<String, Object> parameters = new HashMap<>();
	private String name;
	private JasperReport jasperReport;
	private JasperPrint jasperPrint;

	public JasperReport getJasperReport() {
		return this.jasperReport;
	}

	public void setJasperReport(JasperReport jasperReport) {
		this.jasperReport = jasperReport;
	}

	/**
	 * Only compiles into jasperReport; any earlier jasperPrint stays until fillReport runs again.
	 */
	public void setJrXML(InputStream jrXml) throws JRException {
		setJasperReport(JasperCompileManager.compileReport(jrXml));
	}

	public List getSource() {
		return source;
	}

	public void setSource(List source) {
		this.source = source;
	}

	public HashMap<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(HashMap<String, Object> parameters) {
		this.parameters = parameters;
	}

	public void putParameter(String parameterName, Object parameter) {
		this.parameters.put(parameterName, parameter);
	}

	public String getName() {
		return name;
	}

	/**
	 * Renames a print that is already filled; otherwise fillReport applies the stored name later.
	 */
	public void setName(String name) {
		this.name = name;
		if (this.jasperPrint != null)
			this.jasperPrint.setName(name);
	}

	public JasperPrint getJasperPrint() {
		return this.jasperPrint;
	}

	public void setJasperPrint(JasperPrint jasperPrint) {
		this.jasperPrint = jasperPrint;
	}

	/**
	 * Errors are only printed; after a failed fill jasperPrint is cleared to null so no earlier
	 * print is viewed or printed in its place.
	 */
	public void fillReport() {
		try {
			// A new data source wraps the current list on every call, so rows added after one fill
			// appear in the next.
			this.jasperPrint = JasperFillManager.fillReport(this.jasperReport, this.parameters,
					new JRMapCollectionDataSource(this.source));
			this.jasperPrint.setName(this.name);
		} catch (JRException ex) {
			this.jasperPrint = null;
			ex.printStackTrace();
		}
	}

	/**
	 * Both viewers show whatever jasperPrint holds, so fillReport must succeed first; false keeps
	 * the frame from closing the application on exit.
	 */
	public JFrame createFrame() {
		return new JasperViewer(this.jasperPrint, false);
	}

	public JPanel createPanel() {
		return new JRViewer(this.jasperPrint);
	}

	/**
	 * Returns 0 before any fill and after a failed fill, since jasperPrint is null then.
	 */
	public int getPageCount() {
		return this.jasperPrint == null ? 0 : this.jasperPrint.getPages().size();
	}

	/**
	 * Unlike getPageCount, this reads jasperPrint without a null check, so it needs a successful
	 * fill first.
	 */
	public Dimension getPageSize() {
		return new Dimension(this.jasperPrint.getPageWidth(), this.jasperPrint.getPageHeight());
	}

	public void addSource(Object source) {
		this.source.add(source);
	}

	/**
	 * Sends the current print straight to the chosen service without a page or print dialog;
	 * export failures propagate as JRException.
	 */
	public void print(PrintService selectedPrinter) throws JRException {

		System.out.println("printer Name " + selectedPrinter.getName());
		PrintService selectedService = selectedPrinter;
		PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
		// The service's own attributes are copied into the set the exporter is given.
		PrintServiceAttributeSet printServiceAttributeSet = new HashPrintServiceAttributeSet(
				selectedService.getAttributes());
		// The request always asks for exactly one copy.
		printRequestAttributeSet.add(new Copies(1));
		JRPrintServiceExporter exporter = new JRPrintServiceExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, this.jasperPrint);
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, printRequestAttributeSet);
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, printServiceAttributeSet);
		exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.valueOf(false));
		exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.valueOf(false));
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, selectedService);
		exporter.exportReport();
	}
}
