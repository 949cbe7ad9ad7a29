/*
 * Issues notes for sales and checks what they leave in the order rows, the month's XML folders and
 * the "Caixa" printer. Saving a counter sale issues its note in the background, so the tests poll
 * with awaitInvoice. Cancelling and number voiding are checked through the files they write, and a
 * table account's group note is created directly through the action client. Each test makes its
 * own sales, and FiscalSales.files counts only files modified since FiscalSales was loaded, less
 * one second.
 */
package com.selnolia.nfce4;

import static com.selnolia.core.Jobs.call;
import static com.selnolia.nfce4.FiscalSales.awaitInvoice;
import static com.selnolia.nfce4.FiscalSales.awaitPageJob;
import static com.selnolia.nfce4.FiscalSales.files;
import static com.selnolia.nfce4.FiscalSales.pageJobs;
import static com.selnolia.nfce4.FiscalSales.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.Pdv;
import com.selnolia.core.Jobs;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.tables.AccountOrderNfce;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.nfce4.dto.InutNFCe;
import com.selnolia.server.ActionClientFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NFC-e of a sale against the tax-authority stand-in: issued when a counter sale is saved, its
 * DANFE printed, cancelled with the sale, refused when its number was voided; one note for the
 * orders of a table account.
 */
public class NFCeIssueTest {

	private static Pdv pdv;
	private static List<Printing> printers;

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = Jobs.start();
		// The printers returned here are the ones that restorePrinters puts back after the class.
		printers = Jobs.usePrinters();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Jobs.restorePrinters(printers);
	}

	@Test
	public void counterSaleNoteIsAuthorisedStoredAndItsDanfePrinted() throws Exception {
		// Counted before the sale, so the DANFE printed for it shows up as a job beyond this
		// count.
		int pages = pageJobs("Caixa");

		Order row = awaitInvoice(FiscalSales.counterSale().getId(), OrderStatusInvoiceEnum.AUTHORIZED);

		assertEquals(OrderStatusInvoiceEnum.AUTHORIZED, row.getInvoiceStatus());
		String key = row.getNFCeKey();
		// The key must be 44 digits long with "65" in positions 20 and 21.
		assertTrue(key, key.matches("\\d{44}") && key.substring(20, 22).equals("65"));
		// The nine digits in positions 25 to 33 of the key must equal the invoice number stored on
		// the row.
		assertEquals(Integer.parseInt(key.substring(25, 34)), row.getInvoiceNumber().intValue());
		// The authority is queried by key, apart from the saved row, and the protocol it reports
		// must match the one stored.
		NFCe query = new NFCe(pdv.getSettingsController().getStore());
		query.generateConsulta(key);
		NFCeResponse authority = query.transmitConsulta();
		assertEquals(OrderStatusInvoiceEnum.AUTHORIZED, authority.getStatus());
		assertEquals(authority.getProtocolNumber(), row.getNFCeProtocol());
		// read fails unless exactly one file of this run in the month's folder has the key in its
		// name.
		String xml = read(PdvFiles.getNFCeDirectoryCurrentMonth(), key);
		assertTrue(xml, xml.startsWith("<nfeProc") && xml.contains("<nProt>" + row.getNFCeProtocol() + "</nProt>")
				&& xml.contains("<qrCode><![CDATA[https://127.0.0.1:3443/nfce/qrcode?p=" + key + "|2|2|1|"));
		assertTrue(awaitPageJob("Caixa", pages));
		// The DANFE report is filled from the stored XML, as the printing code fills it, and its
		// text is searched.
		String danfe = FiscalSales.danfeText(xml);
		assertTrue(danfe, danfe.contains(key) && danfe.contains("Protocolo: " + row.getNFCeProtocol())
				&& danfe.contains("Lanchonete Teste LTDA") && danfe.contains("Valor a pagar R$ " + FiscalSales.money(2000)));
	}

	@Test
	public void cancellingTheSaleCancelsItsNote() throws Exception {
		Order row = awaitInvoice(FiscalSales.counterSale().getId(), OrderStatusInvoiceEnum.AUTHORIZED);
		String key = row.getNFCeKey();
		OrderController controller = new OrderController();
		controller.setSelectedEntity(row);
		// The row is loaded into this controller before cancel is called on it.
		call(controller::loadSelectedOrder).ok();

		Jobs.<Void>call(l -> controller.cancel("Cliente desistiu da compra no caixa", l)).ok();

		// The cancel event file may appear after cancel returns, so it is polled every 200 ms for
		// up to 150 tries, about 30 seconds. If it never appears, event stays null and the test
		// fails.
		String event = null;
		for (int i = 0; i < 150 && event == null; i++) {
			if (files(PdvFiles.getNFCeDirectoryCurrentMonthCancel(), key, "_cancel").size() == 1) {
				event = read(PdvFiles.getNFCeDirectoryCurrentMonthCancel(), key, "_cancel");
			}
			Thread.sleep(200);
		}
		assertTrue(event, event.startsWith("<procEventoNFe") && event.contains("<chNFe>" + key + "</chNFe>")
				&& event.contains("<nProt>" + row.getNFCeProtocol() + "</nProt>") && event.contains("<cStat>135</cStat>"));
		// No file of this run with the key is left in the month's authorised folder, and the
		// cancel folder holds two files with the key, including the event file.
		assertEquals(0, files(PdvFiles.getNFCeDirectoryCurrentMonth(), key).size());
		assertEquals(2, files(PdvFiles.getNFCeDirectoryCurrentMonthCancel(), key).size());
	}

	@Test
	public void voidedNumbersAreFiledAndANoteNumberedInThemIsRefused() throws Exception {
		// The voided range sits 1000 above the current NFCE_NUMBER setting (default "1"). For
		// example, with a setting of 57, numbers 1057 and 1058 are voided.
		int number = Integer.parseInt(pdv.getSettingsController().getSetting("NFCE_NUMBER", "1")) + 1000;
		InutNFCe range = new InutNFCe();
		range.setIniNumber(number);
		range.setEndNumber(number + 1);
		range.setSerie(pdv.getSettingsController().getNFCeSerie());
		range.setJust("Numeracao pulada por falha no sistema");

		Jobs.Answer<Void> voided = Jobs.<Void>call(l -> pdv.getNfceController().inutNFCe(range, l));

		voided.ok();
		// The protocol is cut from the end of the message, which ends in
		// inutilizacao_<protocol>.xml. If the message does not match, the whole message is kept
		// and read below fails.
		String protocol = voided.message.replaceAll(".*inutilizacao_(\\d+)\\.xml$", "$1");
		// The voided file is named inut_<first>-<last>_<protocol>, for example inut_1057-1058_
		// followed by the protocol.
		String xml = read(PdvFiles.getNFCeDirectoryCurrentMonthInut(), "inut_" + number + "-" + (number + 1) + "_" + protocol);
		assertTrue(xml, xml.startsWith("<procInutNFe") && xml.contains("<cStat>102</cStat>") && xml.contains("<nProt>" + protocol + "</nProt>"));

		Order sale = FiscalSales.row(FiscalSales.phoneSale().getId());
		// The phone sale takes the second voided number, so its retry must be refused.
		sale.setInvoiceNumber(number + 1);
		String refusal = Jobs.<Void>call(l -> pdv.getNfceController().invoiceCreateRetry(sale, l)).error();

		assertEquals("Nota nao autorizada, motivo: Rejeicao: NF-e ja esta inutilizada na Base de dados da SEFAZ", refusal);
		// After the refusal, the stored row is still without an invoice status.
		assertEquals(null, FiscalSales.row(sale.getId()).getInvoiceStatus());
	}

	@Test
	public void accountGroupNoteCoversEveryOrderOfTheAccount() throws Exception {
		Order first = FiscalSales.row(FiscalSales.phoneSale().getId());
		Order second = FiscalSales.row(FiscalSales.phoneSale().getId());
		AccountOrderNfce group = new AccountOrderNfce();
		group.setOrders(Arrays.asList(first, second));
		// One cash payment of 4000 cents covers both 2000-cent sales, matching the
		// <vNF>40.00</vNF> total checked below.
		group.setPayments(new ArrayList<>(Arrays.asList(Jobs.payment("dinheiro", 4000))));

		// Called directly on the action client rather than through NFCeController.
		NFCeResponse note = ActionClientFactory.getNFCeActionClient().createInvoiceGroup(group);

		assertEquals(OrderStatusInvoiceEnum.AUTHORIZED, note.getStatus());
		// Splitting on "<det nItem=" gives one more piece than there are items, so three pieces
		// mean two items, one for each order.
		assertEquals(2, note.getAuthorizedXml().split("<det nItem=").length - 1);
		assertTrue(note.getAuthorizedXml().contains("<vNF>40.00</vNF>"));
		// Each order of the group must now carry the group note's key.
		for (Order order : group.getOrders()) {
			Order row = FiscalSales.row(order.getId());
			assertEquals(OrderStatusInvoiceEnum.AUTHORIZED, row.getInvoiceStatus());
			assertEquals(note.getNfceKey(), row.getNFCeKey());
		}
	}
}
