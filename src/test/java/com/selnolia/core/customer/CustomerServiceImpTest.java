/*
 * Exercises CustomerService against the test database, opening a new service from
 * ServicePersistenceFactory in a try-with-resources block for each step, so every read sees what
 * an earlier block committed. The first test saves a customer with one principal address and
 * searches for it by name and phone. It then saves the customer again with a null phone, an edited
 * address and an added address, and reads it back with find. The second test writes a CSV file,
 * empties the customers and imports them from the file, then checks how rows sharing a server id
 * are merged. It copies the customer and customer_address tables aside first and restores them in
 * finally, so the database ends with the rows it started with. The sql helper runs raw statements
 * in one transaction.
 */
package com.selnolia.core.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.core.utils.persistence.PersistenceSession;
import com.selnolia.core.utils.persistence.SQLQuery;
import com.selnolia.core.utils.persistence.Type;
import com.selnolia.persistence.ServicePersistenceFactory;
import com.selnolia.persistence.TestDataBase;
import com.selnolia.server.actions.ActionClientListener;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Customers with addresses through CustomerServiceImp: saved, found by text, updated, imported.
 */
public class CustomerServiceImpTest {

	@BeforeClass
	public static void setUp() {
		// Runs once before both tests, so they share one database; each test creates the rows it
		// checks, since JUnit does not fix the order in which they run.
		TestDataBase.fresh();
	}

	/**
	 * Every address built here lies in Barra, Salvador/BA, and only the zip, number and street
	 * vary; the customer id is left unset, and the first test checks that saving fills it in.
	 */
	private static CustomerAddress address(int zip, String number, String street) {
		CustomerAddress address = new CustomerAddress();
		address.setZip(zip);
		address.setNumber(number);
		address.setStreet(street);
		address.setNeighborhood("Barra");
		address.setCity("Salvador");
		address.setState("BA");
		return address;
	}

	@Test
	public void customerWithAddressIsFoundByTextSearch() throws Exception {
		Customer customer = new Customer();
		customer.setName("Carlos Pereira");
		customer.setMainPhone(71955443322L);
		customer.setCpf("12345678909");
		CustomerAddress home = address(40140000, "15", "Avenida Oceanica");
		home.setPrincipal(true);
		customer.getAddresses().add(home);
		// save returns the stored customer, whose generated uuid and id are checked right after
		// the block closes.
		try (CustomerService service = ServicePersistenceFactory.openCustomerService()) {
			customer = service.save(customer);
		}
		assertNotNull(customer.getUuid());
		assertTrue(customer.getId() > 0);

		List<Customer> byName;
		List<Customer> byPhone;
		try (CustomerService service = ServicePersistenceFactory.openCustomerService()) {
			// "pereira" in lower case matches "Carlos Pereira", and "955443322" is only the tail
			// of 71955443322, so the list search matches part of the name regardless of case and
			// part of the phone number.
			byName = service.list("pereira", 10);
			byPhone = service.list("955443322", 10);
		}
		assertEquals(1, byName.size());
		Customer found = byName.get(0);
		assertEquals("Carlos Pereira", found.getName());
		assertEquals(71955443322L, found.getMainPhone());
		assertEquals(1, found.getAddresses().size());
		assertEquals("Avenida Oceanica", found.getMainAddresss().getStreet());
		// The address saved along with the customer carries that customer's generated id.
		assertEquals(found.getId(), found.getMainAddresss().getCustomerId());
		assertEquals(1, byPhone.size());

		// saved again without a phone: the stored phone stays; the known address is updated, the
		// new one added
		found.setMainPhone(null);
		found.getMainAddresss().setComplement("Apto 101");
		found.getAddresses().add(address(40150000, "200", "Rua Nova"));
		try (CustomerService service = ServicePersistenceFactory.openCustomerService()) {
			service.save(found);
			// updateCpf runs in the same service as the second save and reports success with true.
			assertTrue(service.updateCpf(found.getId(), "98765432100"));
		}
		Customer again;
		try (CustomerService service = ServicePersistenceFactory.openCustomerService()) {
			again = service.find(found.getId());
		}
		assertEquals(71955443322L, again.getMainPhone());
		assertEquals("98765432100", again.getCpf());
		// Two addresses, not three: the edited address is updated in place, and only Rua Nova is
		// added.
		assertEquals(2, again.getAddresses().size());
		assertTrue(again.getAddresses().stream().anyMatch(a -> "Apto 101".equals(a.getComplement())));
		// and is still found by it
		try (CustomerService service = ServicePersistenceFactory.openCustomerService()) {
			assertEquals(1, service.list("955443322", 10).size());
		}
	}

	@Test
	public void customersAreImportedFromTheServerFile() throws Exception {
		// serverId,name,mainPhone,secundaryPhone,email,cpf,uuid,zip,state,city,street,neighborhood,number,complement,pointReference
		List<String> lines = Arrays.asList(
				"501,Joana Lima,71911112222,null,joana@example.com,null,uuid-501,40000000,BA,Salvador,Rua B,Centro,7,null,Perto da praca",
				"501,Joana Lima,71911112222,null,joana@example.com,null,uuid-501,40010000,BA,Salvador,Rua C,Comercio,9,Sala 2,null",
				"502,Pedro Alves,71933334444,7133330000,null,11122233344,uuid-502,41000000,BA,Salvador,Rua D,Pituba,1,null,null",
				"503,Sem Endereco,71955556666,null,null,null,uuid-503,null,null,null,null,null,null,null,null",
				"504,Ana Souza,71977778888,null,null,null,uuid-504,40020000,BA,Salvador,Rua E,Centro,3,,");
		// The file is written to the path PdvFiles gives, which the import reads. A literal "null"
		// marks a missing field. Both 501 rows belong to Joana, with one address each.
		Files.write(PdvFiles.getCustomerCSVFile().toPath(), lines, StandardCharsets.UTF_8);
		// The listener ignores every callback, so the test checks the import's outcome only
		// through the database.
		ActionClientListener<Customer> listener = new ActionClientListener<Customer>() {
			@Override
			public void onSucess(String message, Customer t) {
			}

			@Override
			public void onExceptionToUser(String msg, Exception e) {
			}

			@Override
			public void onFinish() {
			}
		};
		// the import replaces every customer: the ones of the running program are kept aside
		sql("CREATE TABLE customer_kept AS SELECT * FROM customer", "CREATE TABLE customer_address_kept AS SELECT * FROM customer_address");
		try (CustomerService service = ServicePersistenceFactory.openCustomerService()) {
			// deleteAll runs first, so after the import the only customers are the four from the
			// file plus any the test creates.
			service.deleteAll();
			service.importAllCustomers(listener);
		}
		try (CustomerService service = ServicePersistenceFactory.openCustomerService()) {
			List<Customer> joana = service.list("joana", 10);
			assertEquals(1, joana.size());
			assertEquals("uuid-501", joana.get(0).getUuid());
			// Joana's two rows become one customer with two addresses, and one of those addresses
			// is marked principal.
			assertEquals(2, joana.get(0).getAddresses().size());
			assertTrue(joana.get(0).getMainAddresss().isPrincipal());
			// Pedro is found by the digits of his CPF, and his second phone, 7133330000, is read
			// as a Long.
			List<Customer> pedro = service.list("11122233344", 10);
			assertEquals(1, pedro.size());
			assertEquals(Long.valueOf(7133330000L), pedro.get(0).getSecundaryPhone());

			// a customer the server has no address for is read too
			assertEquals(1, service.list("sem endereco", 10).size());
			// empty trailing fields keep the address
			assertEquals(1, service.list("ana souza", 10).get(0).getAddresses().size());

			// customers created after the import get new ids
			Customer created = new Customer();
			created.setName("Nova Cliente");
			created = service.save(created);
			// A customer saved after the import gets an id above those the import assigned.
			assertTrue(created.getId() > pedro.get(0).getId());
		} finally {
			// back as they were; new customers get ids above theirs
			sql("DELETE FROM customer_address", "DELETE FROM customer", "INSERT INTO customer SELECT * FROM customer_kept",
					"INSERT INTO customer_address SELECT * FROM customer_address_kept", "DROP TABLE customer_kept",
					"DROP TABLE customer_address_kept", "ALTER TABLE customer ALTER COLUMN id RESTART WITH 100000");
		}
	}

	/**
	 * Runs each command as a Type.SQL query in one session transaction, in the order given, and
	 * commits after the last one; if a command throws, the commit is never reached.
	 */
	private static void sql(String... commands) throws Exception {
		try (CustomerService service = ServicePersistenceFactory.openCustomerService()) {
			PersistenceSession session = service.getSession();
			session.begin();
			for (String command : commands) {
				SQLQuery query = session.createQuery(Type.SQL);
				query.setQuery(command);
				query.execute();
			}
			session.commit();
		}
	}
}
