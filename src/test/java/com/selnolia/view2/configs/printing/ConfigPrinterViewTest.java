/*
 * Exercises the printer configuration of MainView end to end. First ConfigPrinterView is opened:
 * the test checks the printer list, sends a test print, adds a row, sets its copies to 2 and
 * confirms. The view is then opened again to delete that row and confirm once more.
 * PrintingController's entity count is compared before, between and after these steps. added picks
 * the test's row out by printer and copies, so the store ends as it began. The DialogWatcher
 * answers "Sim" and records every message in order.
 */
package com.selnolia.view2.configs.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.DialogWatcher;
import com.selnolia.application.Pdv;
import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.view2.ScreenSupport;
import com.selnolia.view2.components.JOConfirmPanel;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The printer configuration button (MainView.showConfigPrint) on the stand-in printers: a
 * printing added, tested and saved, then deleted again.
 */
public class ConfigPrinterViewTest {

	/**
	 * Asked on each OK of the view, so it is the last message of both phases.
	 */
	private static final String CONFIRM = "Deseja realmente confirmar as alterações?";

	private static Pdv pdv;

	@BeforeClass
	public static void start() throws Exception {
		pdv = ScreenSupport.start();
	}

	@Test
	public void listsThePrintersAndSavesAPrinting() throws Exception {
		// The count before the test; it must rise by one after saving and return to this value
		// after the deletion.
		int before = PrintingController.getInstance().getEntities().size();
		try (DialogWatcher watcher = new DialogWatcher("Sim")) {
			ConfigPrinterView view = open();
			JComboBox<?> printers = PdvTestSupport.find(view, JComboBox.class);
			// The combo box must offer exactly these two printers, in this order.
			assertEquals(Arrays.asList("Caixa", "Cozinha"), ScreenSupport.get(() -> {
				List<Object> items = new ArrayList<>();
				for (int i = 0; i < printers.getItemCount(); i++) {
					items.add(printers.getItemAt(i));
				}
				return items;
			}));
			ScreenSupport.now(() -> {
				printers.setSelectedItem("Cozinha");
				// Runs inside the same now block, so the test-print message is the first the
				// watcher records.
				click(view, "Testar Impressora");
				click(view, "Adicionar Impressora");
				JTable table = PdvTestSupport.find(view, JTable.class);
				// The added row is the last one. Column 2 takes the copies count (the Integer 2)
				// that added and the deletion search look for.
				table.setValueAt(2, table.getRowCount() - 1, 2);
				PdvTestSupport.find(view, JOConfirmPanel.class).getBtnOk().doClick();
			});
			assertTrue(ScreenSupport.until(() -> !view.isShowing()));
			assertEquals(Arrays.asList("O teste foi enviado para a impressora Cozinha com sucesso. Verifique se o papel foi impresso.", CONFIRM), watcher.messages());
		}
		List<Printing> saved = added();
		assertEquals(1, saved.size());
		// No layout was chosen, so ORDER_CLIENT is the value saved. The terminal id is this Pdv's
		// UUID.
		assertEquals(LayoutOrderPrintEnum.ORDER_CLIENT, saved.get(0).getLayout());
		assertEquals(pdv.getPropertiesController().getUUID(), saved.get(0).getTerminalId());
		assertEquals(before + 1, PrintingController.getInstance().getEntities().size());

		try (DialogWatcher watcher = new DialogWatcher("Sim")) {
			ConfigPrinterView view = open();
			ScreenSupport.now(() -> {
				JTable table = PdvTestSupport.find(view, JTable.class);
				int row = 0;
				// The row is found by its values, printer Cozinha and 2 copies, rather than by its
				// index.
				while (!("Cozinha".equals(table.getValueAt(row, 0)) && Integer.valueOf(2).equals(table.getValueAt(row, 2)))) {
					row++;
				}
				// A press in the last column's cell, 5 pixels in from its corner, brings up the
				// delete question expected below.
				int column = table.getColumnCount() - 1;
				// Selecting the cell first makes the pressed row the selected one.
				table.changeSelection(row, column, false, false);
				Rectangle cell = table.getCellRect(row, column, true);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 1, false));
				PdvTestSupport.find(view, JOConfirmPanel.class).getBtnOk().doClick();
			});
			assertTrue(ScreenSupport.until(() -> !view.isShowing()));
			assertEquals(Arrays.asList("Deseja realmente excluir a impressão selecionada? ", CONFIRM), watcher.messages());
		}
		// Both checks together show that the row is gone and no other entity was touched.
		assertEquals(0, added().size());
		assertEquals(before, PrintingController.getInstance().getEntities().size());
	}

	private static ConfigPrinterView open() throws Exception {
		ScreenSupport.later(pdv.getMainView()::showConfigPrint);
		return ScreenSupport.showing(ConfigPrinterView.class);
	}

	/**
	 * The saved printings this test adds: two copies on Cozinha.
	 */
	private static List<Printing> added() throws Exception {
		// Both printer and copies must match, so saved printings that were there before the test
		// are not counted.
		return PrintingController.getInstance().getEntities().stream().filter(p -> "Cozinha".equals(p.getPrinter()) && p.getCopies() == 2)
				.collect(Collectors.toList());
	}

	private static void click(ConfigPrinterView view, String text) {
		// Every button with the given text is clicked.
		for (AbstractButton button : PdvTestSupport.findAll(view, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				button.doClick();
			}
		}
	}
}
