/*
 * Runs two sales through a terminal set up for a local SAT device and checks the device's records,
 * receipts and print jobs. setUp keeps the current values of the SAT settings in before, writes
 * the SAT values, saves them and confirms the NFC-e configuration. tearDown writes the kept values
 * back and gives back the printers Jobs.usePrinters took. The first test issues a sale, checks its
 * CF-e and receipt, then cancels it and checks the cancel record and receipt. The second makes two
 * sales and cancels the older one, which the device refuses.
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

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnolia.application.DialogWatcher;
import com.selnolia.application.Pdv;
import com.selnolia.core.Jobs;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.nfce4.factory.NFCeFactory;
import com.selnolia.nfce4.report.SatMapperReportImp;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A terminal with a SAT device (the library stand-in stubs/sat, built into /opdv/application): the
 * counter sale is issued as a CF-e and printed, and cancelling the sale cancels it and prints the
 * cancel receipt; a cancel the device refuses is shown to the user.
 */
public class SatTest {

	/**
	 * These are the local settings the class overwrites; setUp and tearDown read and restore
	 * exactly these keys.
	 */
	private static final String[] KEYS = { "LOCAL_CONFIG_SAT_ENABLED", "LOCAL_CONFIG_SAT_CODIGO", "LOCAL_CONFIG_SAT_SIGN",
			"LOCAL_CONFIG_SAT_CASHIER_NUMBER" };

	private static Pdv pdv;
	private static List<Printing> printers;
	/**
	 * A LinkedHashMap, so tearDown writes the keys back in the same order setUp read them.
	 */
	private static final Map<String, String> before = new LinkedHashMap<>();

	@BeforeClass
	public static void setUp() throws Exception {
		pdv = Jobs.start();
		printers = Jobs.usePrinters();
		SettingsLocalController local = pdv.getSettingsLocalController();
		for (String key : KEYS) {
			// The old value is read before any setSetting below, so tearDown can put back what the
			// terminal had.
			before.put(key, local.getSetting(key, null));
		}
		// As ConfigSatPanel.confirm saves a local SAT, then start-up's NFC-e configuration step.
		local.setSetting("LOCAL_CONFIG_SAT_ENABLED", "true");
		local.setSetting("LOCAL_CONFIG_SAT_CODIGO", "12345678");
		local.setSetting("LOCAL_CONFIG_SAT_SIGN", "ASSINATURA DO APLICATIVO COMERCIAL");
		local.setSetting("LOCAL_CONFIG_SAT_CASHIER_NUMBER", "001");
		local.save();
		// Runs after local.save(), the same order as a SAT saved from the configuration panel
		// followed by start-up.
		NFCeFactory.getConfig().confirmConfigs();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		SettingsLocalController local = pdv.getSettingsLocalController();
		before.forEach(local::setSetting);
		local.save();
		Jobs.restorePrinters(printers);
	}

	@Test
	public void satSaleAndItsCancelGoThroughTheDevice() throws Exception {
		// Counts the page jobs of "Caixa" before the sale, so awaitPageJob can later wait for one
		// more than this count.
		int pages = pageJobs("Caixa");

		Order row = awaitInvoice(FiscalSales.counterSale().getId(), OrderStatusInvoiceEnum.AUTHORIZED);

		assertEquals(OrderStatusInvoiceEnum.AUTHORIZED, row.getInvoiceStatus());
		String key = row.getNFCeKey();
		// The key is "CFe" plus 44 digits, so offset 3 holds the first digit; substring(23, 25)
		// takes the 21st and 22nd digits, which must be 59.
		assertTrue(key, key.matches("CFe\\d{44}") && key.substring(23, 25).equals("59"));
		// substring(34, 40) takes the six digits from the 32nd to the 37th, and they must equal
		// the order's invoice number.
		assertEquals(Integer.parseInt(key.substring(34, 40)), row.getInvoiceNumber().intValue());
		String cfe = read(PdvFiles.getNFCeDirectoryCurrentMonth(), key, "_sat");
		// The record is read from this month's NFC-e directory, with "_sat" as the extra argument
		// to read.
		assertTrue(cfe, cfe.contains("<infCFe Id=\"" + key + "\"") && cfe.contains("<vCFe>20.00</vCFe>")
				&& cfe.contains("<signAC>ASSINATURA DO APLICATIVO COMERCIAL</signAC>"));
		// its receipt keeps the CEP's leading zero, and its QR code the total's two decimals
		SatMapperReportImp sale = new SatMapperReportImp(cfe, false);
		HashMap<String, Object> source = sale.toReportSource();
		String saleReceipt = FiscalSales.receiptText("/com/selnolia/nfce4/report/Sat.jrxml", source, sale.getParameters());
		assertTrue(saleReceipt, saleReceipt.contains("01001000"));
		BufferedImage qr = (BufferedImage) source.get("qrCode");
		// Decodes the QR image the report source holds, so the check below runs on the QR code's
		// decoded text and not on the image.
		String qrText = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(qr)))).getText();
		assertTrue(qrText, qrText.contains("|20.00|"));
		// This waits for the printed sale receipt, so the job count taken next for the cancel does
		// not include it.
		assertTrue(awaitPageJob("Caixa", pages));

		OrderController controller = new OrderController();
		controller.setSelectedEntity(row);
		// The order is loaded into the controller before cancel, and ok() makes the test fail if
		// the load does not succeed.
		call(controller::loadSelectedOrder).ok();
		pages = pageJobs("Caixa");
		Jobs.<Void>call(l -> controller.cancel("Cliente desistiu da compra no caixa", l)).ok();

		// Polls up to 150 times at 200 ms, about 30 seconds, until a file named after the key plus
		// "_cancel" appears; read below fails the test if it never does.
		for (int i = 0; i < 150 && files(PdvFiles.getNFCeDirectoryCurrentMonth(), key + "_cancel").isEmpty(); i++) {
			Thread.sleep(200);
		}
		String cancel = read(PdvFiles.getNFCeDirectoryCurrentMonth(), key + "_cancel");
		assertTrue(cancel, cancel.contains("<CFeCanc>") && cancel.contains("chCanc=\"" + key + "\""));
		SatMapperReportImp mapper = new SatMapperReportImp(cancel, true);
		String receipt = FiscalSales.receiptText("/com/selnolia/nfce4/report/Sat_Cancel.jrxml", mapper.toReportSource(),
				mapper.getParameters());
		// FiscalSales.money(2000) formats 2000 the way the receipt prints the total, and "null" in
		// the text would mean an unfilled field.
		assertTrue(receipt, receipt.contains("SAT - CANCELAMENTO\n") && receipt.contains("TOTAL R$ " + FiscalSales.money(2000))
				&& !receipt.contains("null"));
		assertTrue(awaitPageJob("Caixa", pages));
	}

	@Test
	public void aCancelTheDeviceRefusesIsShown() throws Exception {
		Order first = awaitInvoice(FiscalSales.counterSale().getId(), OrderStatusInvoiceEnum.AUTHORIZED);
		// This second authorized sale becomes the device's last sale, so cancelling first is
		// refused.
		awaitInvoice(FiscalSales.counterSale().getId(), OrderStatusInvoiceEnum.AUTHORIZED);
		OrderController controller = new OrderController();
		controller.setSelectedEntity(first);
		call(controller::loadSelectedOrder).ok();
		// The watcher is open before cancel is called, so it records the message dialog the
		// refusal shows, and try-with-resources closes it at the end.
		try (DialogWatcher watcher = new DialogWatcher()) {
			Jobs.<Void>call(l -> controller.cancel("Cliente desistiu da compra no caixa", l)).ok();
			// the device cancels only its last sale
			for (int i = 0; i < 150 && watcher.messages().stream().noneMatch(m -> m.startsWith("Nota nao cancelada")); i++) {
				Thread.sleep(200);
			}
			// After up to 30 seconds of polling, this fails with all recorded messages if none
			// starts with "Nota nao cancelada".
			assertTrue(watcher.messages().toString(), watcher.messages().stream().anyMatch(m -> m.startsWith("Nota nao cancelada")));
		}
	}
}
