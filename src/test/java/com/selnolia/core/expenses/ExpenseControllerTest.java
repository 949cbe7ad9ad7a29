/*
 * Drives ExpenseController.confirm with expenses built the way NewExpenseView fills them. Each
 * call goes through Jobs.call, whose result exposes the message, ok(), error() and exceptions that
 * the test reads. The test records the cash desk's entry count first, and every later count is
 * relative to it. It then runs three confirms: an accepted expense adds one DEBIT entry, an
 * expense refused with value 0 adds none, and an accepted expense confirmed after the printings
 * are replaced by a single new one still adds one.
 */
package com.selnolia.core.expenses;

import static com.selnolia.core.Jobs.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnolia.application.Pdv;
import com.selnolia.core.Jobs;
import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.cashdesk.EntryType;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.providers.Provider;
import com.selnolia.core.sync.dtos.ExpenseDTO;
import com.selnolia.core.withdrawal.Withdrawal;
import com.selnolia.server.actions.ActionClientListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Expenses (Caixa > Despesas operacionais): ExpenseController sends the expense NewExpenseView
 * fills to the backend and, when asked, takes it out of the cash desk as a withdrawal.
 */
public class ExpenseControllerTest {

	@Test
	public void anExpenseIsSentAndWithdrawnOnlyWhenTheBackendTakesIt() throws Exception {
		Pdv pdv = Jobs.start();
		ExpenseController controller = pdv.getExpenseController();
		int storeId = pdv.getSettingsController().getStore().getId();
		Withdrawal reason = pdv.getWithdrawalCache().getWhitdrawals().get(0);
		// The cash desk may already hold entries, so the test records the count here and checks
		// later counts relative to it.
		int entries = pdv.getCashDeskController().getCashDesk().getEntries().size();

		Expense expense = expense(storeId, 1550, "Conserto da geladeira", reason);
		assertEquals("Despesa salva e sangria realizada.", call((ActionClientListener<ExpenseDTO> l) -> controller.confirm(expense, l)).message);

		List<CashDeskEntry> after = pdv.getCashDeskController().getCashDesk().getEntries();
		assertEquals(entries + 1, after.size());
		// The new withdrawal is the last entry; it takes its description from the chosen
		// withdrawal reason, not from the expense.
		CashDeskEntry withdrawal = after.get(after.size() - 1);
		assertEquals(EntryType.DEBIT, withdrawal.getType());
		assertEquals(1550, withdrawal.getValue());
		assertEquals(reason.getDescription(), withdrawal.getDescription());
		// load reads the expenses back for the store; the receipt holds the first provider's name,
		// which the helper copies in.
		List<Expense> listed = call((ActionClientListener<List<Expense>> l) -> controller.load(storeId, l)).ok();
		assertTrue(listed.stream().anyMatch(e -> "Conserto da geladeira".equals(e.getDescription()) && e.getValue() == 1550
				&& "Distribuidora de Bebidas".equals(e.getReceipt())));

		// an expense the backend refuses (no value) takes nothing from the cash desk
		String refusal = call((ActionClientListener<ExpenseDTO> l) -> controller.confirm(expense(storeId, 0, "Sem valor nenhum", reason), l)).error();
		// The error text carries the backend's 400 status and doubles as the assertion's failure
		// message.
		assertTrue(refusal, refusal.contains("400"));
		assertEquals(entries + 1, pdv.getCashDeskController().getCashDesk().getEntries().size());

		// with the slip printer gone from the system the saved expense is still withdrawn
		PrintingController printing = PrintingController.getInstance();
		// The current printings are copied so the finally block can save them back.
		List<Printing> printings = new ArrayList<>(printing.getEntities());
		// Only a new printing named "Balcao" remains, and it is saved before the third confirm.
		printing.setPrintings(new ArrayList<>(Arrays.asList(printing.newPrinting("Balcao"))));
		printing.save();
		try {
			assertEquals("Despesa salva e sangria realizada.", call((ActionClientListener<ExpenseDTO> l) -> controller.confirm(expense(storeId, 800, "Recarga de gas", reason), l)).message);
			assertEquals(entries + 2, pdv.getCashDeskController().getCashDesk().getEntries().size());
		} finally {
			printing.setPrintings(printings);
			printing.save();
		}
	}

	/** As NewExpenseView.confirm fills it, paid to the seed's provider. */
	private static Expense expense(int storeId, int value, String description, Withdrawal reason) {
		// Every expense uses the first provider in the cache, whose id and name go into the
		// provider and receipt fields.
		Provider provider = Pdv.getInstance().getProviderCache().getProviders().get(0);
		Expense expense = new Expense();
		expense.setStoreId(storeId);
		expense.setProviderId(provider.getId());
		expense.setReceipt(provider.getName());
		expense.setValue(value);
		expense.setDescription(description);
		expense.setFinancialCategoryId(2);
		// With the withdrawal flag set and a reason given, a confirmed expense also takes its
		// value out of the cash desk.
		expense.setWithdrawal(true);
		expense.setWithdrawalType(reason);
		expense.setObs("Nota 4711");
		return expense;
	}
}
