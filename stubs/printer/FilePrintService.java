/*
 * Stand-in for a printer (see FilePrintServiceLookup), not a real printer: a named print service
 * that takes raw bytes (AUTOSENSE input streams and byte arrays, written to <folder>/<n>.txt as
 * they come, printer commands included) and Java2D jobs (Printable, Pageable, as sent by
 * java.awt.print.PrinterJob and JasperReports' print exporter), drawn page by page into images
 * written to <folder>/<n>-<page>.png. Jobs are numbered 1, 2, ... per folder, after the highest
 * number already there.
 */
package printer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.AttributeSetUtilities;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.QueuedJobCount;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class FilePrintService implements PrintService {

	private static final DocFlavor[] FLAVORS = {
			DocFlavor.INPUT_STREAM.AUTOSENSE,
			DocFlavor.BYTE_ARRAY.AUTOSENSE,
			DocFlavor.SERVICE_FORMATTED.PAGEABLE,
			DocFlavor.SERVICE_FORMATTED.PRINTABLE };

	/**
	 * Accepted request attributes. Copies and page ranges are taken and not applied: each job is
	 * written once and whole.
	 */
	private static final Class<?>[] CATEGORIES = { Copies.class, JobName.class, OrientationRequested.class,
			PageRanges.class };

	/** Pages are drawn at twice the 72 dpi of the page format. */
	private static final double SCALE = 2.0;

	/** Guards job numbering across all printers of this JVM. */
	private static final Object LOCK = new Object();

	private static final Pattern JOB_FILE = Pattern.compile("^(\\d+)[.-].*");

	private final String name;
	private final File folder;

	public FilePrintService(String name, File folder) {
		this.name = name;
		this.folder = folder;
	}

	public File getFolder() {
		return folder;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public DocPrintJob createPrintJob() {
		return new FilePrintJob();
	}

	@Override
	public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
		// the attributes never change
	}

	@Override
	public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	@Override
	public PrintServiceAttributeSet getAttributes() {
		PrintServiceAttributeSet set = new HashPrintServiceAttributeSet();
		set.add(new PrinterName(name, null));
		set.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
		// The queued job count is fixed at 0 here because each job is finished before print
		// returns, whereas a spooling printer reports the jobs it still holds.
		set.add(new QueuedJobCount(0));
		return AttributeSetUtilities.unmodifiableView(set);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
		return (T) getAttributes().get(category);
	}

	@Override
	public DocFlavor[] getSupportedDocFlavors() {
		return FLAVORS.clone();
	}

	@Override
	public boolean isDocFlavorSupported(DocFlavor flavor) {
		return Arrays.asList(FLAVORS).contains(flavor);
	}

	@Override
	public Class<?>[] getSupportedAttributeCategories() {
		return CATEGORIES.clone();
	}

	@Override
	public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
		return Arrays.asList(CATEGORIES).contains(category);
	}

	@Override
	public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
		if (category == Copies.class)
			return new Copies(1);
		if (category == JobName.class)
			return new JobName(name, null);
		if (category == OrientationRequested.class)
			return OrientationRequested.PORTRAIT;
		if (category == PageRanges.class)
			return new PageRanges(1, Integer.MAX_VALUE);
		return null;
	}

	@Override
	public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
			AttributeSet attributes) {
		if (flavor != null && !isDocFlavorSupported(flavor))
			return null;
		if (category == Copies.class)
			return new CopiesSupported(1, 999);
		if (category == JobName.class)
			return getDefaultAttributeValue(category);
		if (category == OrientationRequested.class)
			return new OrientationRequested[] { OrientationRequested.PORTRAIT, OrientationRequested.LANDSCAPE,
					OrientationRequested.REVERSE_LANDSCAPE };
		if (category == PageRanges.class)
			return new PageRanges[] { new PageRanges(1, Integer.MAX_VALUE) };
		return null;
	}

	@Override
	public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
		if (flavor != null && !isDocFlavorSupported(flavor))
			return false;
		if (attrval instanceof Copies)
			return ((Copies) attrval).getValue() <= 999;
		return isAttributeCategorySupported(attrval.getCategory());
	}

	@Override
	public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
		if (attributes == null)
			return null;
		AttributeSet unsupported = new HashAttributeSet();
		for (Attribute attribute : attributes.toArray()) {
			if (!isAttributeValueSupported(attribute, flavor, attributes))
				unsupported.add(attribute);
		}
		return unsupported.isEmpty() ? null : unsupported;
	}

	@Override
	public ServiceUIFactory getServiceUIFactory() {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FilePrintService && ((FilePrintService) obj).name.equals(name)
				&& ((FilePrintService) obj).folder.equals(folder);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return "printer stand-in " + name + " -> " + folder;
	}

	/**
	 * The number after the highest job number already in the folder.
	 */
	private int nextJobNumber() {
		int max = 0;
		String[] files = folder.list();
		if (files != null) {
			for (String file : files) {
				Matcher matcher = JOB_FILE.matcher(file);
				if (matcher.matches())
					max = Math.max(max, Integer.parseInt(matcher.group(1)));
			}
		}
		return max + 1;
	}

	/**
	 * One job: the document is written when print is called, on the calling thread.
	 */
	private class FilePrintJob implements DocPrintJob {

		private final PrintJobAttributeSet attributes = new HashPrintJobAttributeSet();

		@Override
		public PrintService getPrintService() {
			return FilePrintService.this;
		}

		@Override
		public PrintJobAttributeSet getAttributes() {
			return AttributeSetUtilities.unmodifiableView(attributes);
		}

		// The job is done when print returns; there are no events to report.
		@Override
		public void addPrintJobListener(PrintJobListener listener) {
		}

		@Override
		public void removePrintJobListener(PrintJobListener listener) {
		}

		@Override
		public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
		}

		@Override
		public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
		}

		@Override
		public void print(Doc doc, PrintRequestAttributeSet request) throws PrintException {
			DocFlavor flavor = doc.getDocFlavor();
			if (!isDocFlavorSupported(flavor))
				throw new PrintException("Flavor not supported by " + name + ": " + flavor);
			if (request != null && request.get(JobName.class) != null)
				attributes.add(request.get(JobName.class));
			synchronized (LOCK) {
				if (!folder.isDirectory() && !folder.mkdirs())
					throw new PrintException("Cannot create " + folder);
				int number = nextJobNumber();
				try {
					if (flavor.equals(DocFlavor.SERVICE_FORMATTED.PAGEABLE))
						drawPages((Pageable) doc.getPrintData(), number);
					else if (flavor.equals(DocFlavor.SERVICE_FORMATTED.PRINTABLE))
						drawPages(new SinglePrintable((Printable) doc.getPrintData(), request), number);
					else
						writeBytes(doc.getStreamForBytes(), new File(folder, number + ".txt"));
				} catch (IOException | PrinterException | RuntimeException e) {
					PrintException failure = new PrintException("Job " + number + " on " + name + " failed: " + e);
					failure.initCause(e);
					throw failure;
				}
			}
		}

		private void writeBytes(InputStream in, File file) throws IOException {
			try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = input.read(buffer)) > 0)
					out.write(buffer, 0, n);
			}
		}

		/**
		 * Draws each page into a white image of the page's size and writes it, until the document
		 * has no more pages.
		 */
		private void drawPages(Pageable pageable, int number) throws PrinterException, IOException {
			int count = pageable.getNumberOfPages();
			for (int index = 0; count == Pageable.UNKNOWN_NUMBER_OF_PAGES || index < count; index++) {
				PageFormat format = pageable.getPageFormat(index);
				Printable printable = pageable.getPrintable(index);
				int width = (int) Math.ceil(format.getWidth() * SCALE);
				// Pages are rasterised at a fixed 144 dpi rather than at a device's own
				// resolution. For example, the default Letter page of 612 by 792 points becomes a
				// 1224 by 1584 pixel image.
				int height = (int) Math.ceil(format.getHeight() * SCALE);
				BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1),
						BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				int result;
				try {
					g.setColor(Color.WHITE);
					g.fillRect(0, 0, image.getWidth(), image.getHeight());
					g.setColor(Color.BLACK);
					g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					g.scale(SCALE, SCALE);
					result = printable.print(g, format, index);
				} finally {
					g.dispose();
				}
				if (result != Printable.PAGE_EXISTS)
					break;
				// Each page becomes a PNG file in the folder instead of going to a device, and
				// nothing is sent anywhere else.
				ImageIO.write(image, "png", new File(folder, number + "-" + (index + 1) + ".png"));
			}
		}
	}

	/**
	 * A Printable sent on its own: every page uses the default page format, turned when the
	 * request asks for landscape.
	 */
	private static class SinglePrintable implements Pageable {

		private final Printable printable;
		private final PageFormat format = new PageFormat();

		SinglePrintable(Printable printable, PrintRequestAttributeSet request) {
			this.printable = printable;
			Object orientation = request == null ? null : request.get(OrientationRequested.class);
			if (OrientationRequested.LANDSCAPE.equals(orientation))
				format.setOrientation(PageFormat.LANDSCAPE);
			else if (OrientationRequested.REVERSE_LANDSCAPE.equals(orientation))
				format.setOrientation(PageFormat.REVERSE_LANDSCAPE);
		}

		@Override
		public int getNumberOfPages() {
			return UNKNOWN_NUMBER_OF_PAGES;
		}

		@Override
		public PageFormat getPageFormat(int pageIndex) {
			return format;
		}

		@Override
		public Printable getPrintable(int pageIndex) {
			return printable;
		}
	}
}
