package com.selnolia.nfce4;

import static com.selnolia.nfce4.FiscalSales.awaitInvoice;
import static com.selnolia.nfce4.FiscalSales.files;
import static com.selnolia.nfce4.FiscalSales.read;
import static com.selnolia.nfce4.FiscalSales.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.Jobs;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.nfce4.contigency.ContigencyService;
import com.selnolia.nfce4.contigency.ContingencyNFCe;
import com.selnolia.nfce4.contigency.ContingencyUploaderTask;
import com.selnolia.nfce4.contigency.NFCeUploaderTask;
import com.selnolia.persistence.ServicePersistenceFactory;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sefaz.SefazStandIn;

/**
 * The NFC-e background jobs: a note issued in contingency while the tax authority is down is
 * re-sent by ContingencyUploaderTask, and NFCeUploaderTask sends the new XML files to the cloud.
 */
public class NFCeUploadTasksTest {

	private static Pdv pdv;
	private static List<Printing> printers;

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = Jobs.start();
		// The printers in place before the swap, kept so tearDown can put them back.
		printers = Jobs.usePrinters();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Jobs.restorePrinters(printers);
	}

	@Test
	public void contingencyNoteIsResentAndItsFirstNumberVoided() throws Exception {
		Order row;
		System.setProperty(SefazStandIn.OUTAGE_PROPERTY, "true");
		try {
			row = awaitInvoice(FiscalSales.counterSale().getId(), OrderStatusInvoiceEnum.CONTINGENCY);
		} finally {
			System.clearProperty(SefazStandIn.OUTAGE_PROPERTY);
		}
		assertEquals(OrderStatusInvoiceEnum.CONTINGENCY, row.getInvoiceStatus());
		String key = row.getNFCeKey();
		// Character 34 of the access key is the emission type, and 9 marks a note issued offline.
		assertEquals("tpEmis 9 (offline) in " + key, '9', key.charAt(34));
		// Characters 25 to 33 of the key hold the note number, which must equal the order's
		// invoice number.
		assertEquals(Integer.parseInt(key.substring(25, 34)), row.getInvoiceNumber().intValue());
		String signed = read(PdvFiles.getNFCeDirectoryContingency(), key);
		assertTrue(signed, signed.contains("<tpEmis>9</tpEmis><cDV>") && signed.contains("<xJust>INSTABILIDADE NA CONEXAO DE INTERNET.</xJust>"));
		ContingencyNFCe pending;
		try (ContigencyService service = ServicePersistenceFactory.openContingencyService()) {
			pending = service.getSession().find(ContingencyNFCe.class, row.getInvoiceContigencyId());
		}
		assertEquals(key, pending.getNfeId());
		assertEquals(0, pending.getSolved());
		// Kept before the re-send because the voided range checked at the end is named after this
		// first number.
		int first = pending.getOriginNumber();

		// The running task waits ten minutes between runs: this run takes its place.
		pdv.getContingencyUploaderTask().stop();
		// execute runs one pass synchronously on this thread, so the assertions below see its
		// result; the new task is then registered and started so the program keeps a scheduled
		// uploader.
		ContingencyUploaderTask task = new ContingencyUploaderTask();
		task.execute();
		pdv.setContingencyUploaderTask(task);
		task.start();

		assertEquals(OrderStatusInvoiceEnum.AUTHORIZED, row(row.getId()).getInvoiceStatus());
		NFCe query = new NFCe(pdv.getSettingsController().getStore());
		query.generateConsulta(key);
		// Asks the authority directly, so the check does not rest only on the local order row.
		assertEquals(OrderStatusInvoiceEnum.AUTHORIZED, query.transmitConsulta().getStatus());
		String authorised = read(PdvFiles.getNFCeDirectoryCurrentMonth(), key);
		assertTrue(authorised, authorised.startsWith("<nfeProc") && authorised.contains("<cStat>100</cStat>"));
		// After the re-send, no file for this key is left in the contingency directory.
		assertEquals(0, files(PdvFiles.getNFCeDirectoryContingency(), key).size());
		// The void record for the first number is found by the name prefix inut_first-first_, e.g.
		// inut_41-41_ for a first number of 41.
		String voided = read(PdvFiles.getNFCeDirectoryCurrentMonthInut(), "inut_" + first + "-" + first + "_");
		assertTrue(voided, voided.contains("<cStat>102</cStat>") && voided.contains("<nNFIni>" + first + "</nNFIni>"));
	}

	@Test
	public void uploaderSendsTheNewXmlFilesToTheCloud() throws Exception {
		NFCeUploaderTask uploader = pdv.getNFCeUploaderTask();
		// Stopped so the scheduled run cannot upload and rename the file before the test looks at
		// it; the finally block starts it again.
		uploader.stop();
		try {
			Order row = awaitInvoice(FiscalSales.counterSale().getId(), OrderStatusInvoiceEnum.AUTHORIZED);
			String key = row.getNFCeKey();
			String protocol = row.getNFCeProtocol();
			// Before the upload, exactly one file for the key ends in _new.xml.
			assertEquals(1, files(PdvFiles.getNFCeDirectoryCurrentMonth(), key, "_new.xml").size());

			uploader.execute();

			JsonObject sent = PdvTestSupport.cloud().snapshot().getAsJsonObject("nfceXml").getAsJsonObject(key);
			assertEquals(protocol, sent.get("protocolNumber").getAsString());
			assertEquals(String.valueOf(row.getInvoiceNumber()), sent.get("number").getAsString());
			assertTrue(sent.get("desenv").getAsBoolean());
			assertTrue(sent.get("xmlProc").getAsString().contains("<nProt>" + protocol + "</nProt>"));
			// After the upload, the file is named with the key and protocol, and no new-marked
			// file for the key remains.
			assertEquals(1, files(PdvFiles.getNFCeDirectoryCurrentMonth(), key + "_" + protocol + ".xml").size());
			assertEquals(0, files(PdvFiles.getNFCeDirectoryCurrentMonth(), key, "new").size());
		} finally {
			uploader.start();
		}
	}
}
