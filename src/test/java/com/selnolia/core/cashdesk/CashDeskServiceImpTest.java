/*
 * Exercises the persistence services for work shifts and cash desks against a test database,
 * opening each service through ServicePersistenceFactory in try-with-resources and closing it
 * before results are checked. The first test saves a desk with a deposit and a withdrawal, reloads
 * it, adds an entry, closes it and marks it sent. The second saves an old closed shift with a desk
 * and checks that removal by date deletes both, together with the desk's entries.
 */
package com.selnolia.core.cashdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.core.workshift.WorkShift;
import com.selnolia.core.workshift.WorkShiftService;
import com.selnolia.persistence.ServicePersistenceFactory;
import com.selnolia.persistence.TestDataBase;

import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A work shift and its cash desk with entries, through WorkShiftServiceImp and CashDeskServiceImp.
 */
public class CashDeskServiceImpTest {

	@BeforeClass
	public static void setUp() {
		// The database is reset once per class, so both tests share it; they use different uuids
		// and terminal ids to keep their rows apart.
		TestDataBase.fresh();
	}

	/**
	 * Every entry uses the same payment key and method id; only the operation, credit or debit
	 * type, value and description vary.
	 */
	private static CashDeskEntry entry(OperationType operation, EntryType type, int value, String description) {
		CashDeskEntry entry = new CashDeskEntry();
		entry.setCreatedAt(new Date());
		entry.setOperationType(operation);
		entry.setType(type);
		entry.setValue(value);
		entry.setPaymentKey("dinheiro");
		entry.setPaymentMethodId(1);
		entry.setDescription(description);
		return entry;
	}

	@Test
	public void workShiftAndCashDeskWithEntries() throws Exception {
		// the shift the running program has open, if any: a new one would become its current shift
		WorkShift shift;
		try (WorkShiftService service = ServicePersistenceFactory.openWorkShiftService()) {
			shift = service.findOpenWorkShift();
			if (shift == null) {
				shift = new WorkShift();
				shift.setUuid("shift-cash");
				shift.setOpeningDate(new Date());
				shift.setOpeningUser(5);
				shift = service.save(shift);
				// A newly saved shift must be listed as pending to send.
				assertTrue(service.listPendingToSend().stream().anyMatch(w -> w.getUuid().equals("shift-cash")));
			}
		}
		try (WorkShiftService service = ServicePersistenceFactory.openWorkShiftService()) {
			// A second session finds the same shift, so the save was committed.
			assertEquals(shift.getId(), service.findOpenWorkShift().getId());
		}

		CashDesk desk = new CashDesk();
		desk.setUuid("desk-1");
		desk.setTerminalId("terminal-cash");
		desk.setOpenedAt(new Date());
		desk.setUserId(5);
		desk.setStartBalance(10000);
		desk.setWorkShift(shift);
		desk.getEntries().add(entry(OperationType.DEPOSIT, EntryType.CREDIT, 2000, "Depósito"));
		desk.getEntries().add(entry(OperationType.WITHDRAWAL, EntryType.DEBIT, 3500, "Sangria"));
		// Totals must be recalculated after entries change: 10000 + 2000 − 3500 = 8500.
		desk.calculateTotals();
		assertEquals(10000 + 2000 - 3500, desk.getFinalBalance());
		try (CashDeskService service = ServicePersistenceFactory.openCashDeskService()) {
			desk = service.save(desk);
		}
		assertTrue(desk.getId() > 0);
		// The saved desk reports the shift's id as its work shift id.
		assertEquals(shift.getId(), desk.getWorkShiftId());

		CashDesk open;
		List<CashDeskEntry> entries;
		try (CashDeskService service = ServicePersistenceFactory.openCashDeskService()) {
			// Found by terminal because closedAt is still unset.
			open = service.findOpenCashDesk("terminal-cash");
			entries = service.listUserEntries(desk.getId());
		}
		assertNotNull(open);
		assertEquals(8500, open.getFinalBalance());
		assertEquals(2, entries.size());
		assertTrue(entries.stream().anyMatch(e -> e.getOperationType() == OperationType.WITHDRAWAL
				&& e.getType() == EntryType.DEBIT && e.getValue() == 3500 && "Sangria".equals(e.getDescription())));
		// the desk's entries and work shift are read after its session is closed
		assertEquals(2, open.getEntries().size());
		assertEquals(shift.getUuid(), open.getWorkShift().getUuid());
		// Recalculating on the loaded desk reproduces the stored 8500.
		open.calculateTotals();
		assertEquals(8500, open.getFinalBalance());
		assertTrue(open.toString().contains("desk-1"));

		// a new entry on the loaded desk, then closing it
		open.getEntries().add(entry(OperationType.DEPOSIT, EntryType.CREDIT, 500, "Depósito"));
		open.calculateTotals();
		// Setting closedAt is what makes findOpenCashDesk return null below.
		open.setClosedAt(new Date());
		try (CashDeskService service = ServicePersistenceFactory.openCashDeskService()) {
			service.save(open);
		}
		try (CashDeskService service = ServicePersistenceFactory.openCashDeskService()) {
			assertNull(service.findOpenCashDesk("terminal-cash"));
			assertNotNull(service.findLastClosedCashDate("terminal-cash", shift.getId()));
			assertEquals(3, service.listUserEntries(desk.getId()).size());
			assertTrue(service.listCashDeskByWorkShift(shift.getId()).stream().anyMatch(c -> c.getId() == open.getId()));
			// 8500 + 500 from the new deposit = 9000, read back in a fresh session.
			assertEquals(9000, service.find(desk.getId()).getFinalBalance());

			CashDesk pending = service.listPendingToSend().stream().filter(c -> c.getId() == open.getId()).findFirst().get();
			// setIds gives the desk a value before updateSyncDate; once that succeeds, the desk is
			// no longer listed as pending.
			pending.setIds(321);
			assertTrue(service.updateSyncDate(pending));
			assertFalse(service.listPendingToSend().stream().anyMatch(c -> c.getId() == open.getId()));
		}
	}

	@Test
	public void closedWorkShiftsAndTheirCashDesksAreRemovedBeforeADate() throws Exception {
		WorkShift old = new WorkShift();
		old.setUuid("shift-old");
		// The L suffix keeps the product in long: 50 × 24 × 3600 × 1000 = 4,320,000,000, which
		// would overflow an int.
		old.setOpeningDate(new Date(System.currentTimeMillis() - 50L * 24 * 3600 * 1000));
		old.setClosingDate(new Date(System.currentTimeMillis() - 49L * 24 * 3600 * 1000));
		try (WorkShiftService service = ServicePersistenceFactory.openWorkShiftService()) {
			old = service.save(old);
		}
		CashDesk desk = new CashDesk();
		desk.setUuid("desk-old");
		desk.setTerminalId("terminal-old");
		desk.setWorkShift(old);
		desk.getEntries().add(entry(OperationType.DEPOSIT, EntryType.CREDIT, 100, "Depósito"));
		try (CashDeskService service = ServicePersistenceFactory.openCashDeskService()) {
			desk = service.save(desk);
		}
		try (WorkShiftService service = ServicePersistenceFactory.openWorkShiftService()) {
			// The cutoff is 30 days ago; the shift closed 49 days ago falls before it.
			service.removeWorkshiftAndCashDeskBeforeDate(new Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000));
		}
		try (CashDeskService service = ServicePersistenceFactory.openCashDeskService()) {
			assertNull(service.find(desk.getId()));
			// The desk's entries are deleted along with the desk row.
			assertTrue(service.listUserEntries(desk.getId()).isEmpty());
		}
		try (WorkShiftService service = ServicePersistenceFactory.openWorkShiftService()) {
			assertNull(service.find(old.getId()));
		}
	}
}
