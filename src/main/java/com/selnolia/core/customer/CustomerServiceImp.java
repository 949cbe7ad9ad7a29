/*
 * Stores and looks up customers and their addresses through the persistence session that
 * PdvService provides, and bulk-loads customers from a CSV file. save writes the customer on its
 * own first, then writes each address with the customer's id, matching an existing address row by
 * zip, number and customer id. The lookup and list methods build JPQL strings and pass them
 * through removeAndWhereInQuery. The import restarts the customer id column and reads the file
 * line by line in one transaction. Consecutive lines with the same server id become one customer
 * row, and each line adds one address row.
 */
package com.selnolia.core.customer;

import com.selnolia.core.exception.CustomerImportException;
import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.order.OrderUUID;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.core.utils.persistence.PersistenceSession;
import com.selnolia.core.utils.persistence.SQLQuery;
import com.selnolia.core.utils.persistence.Type;
import com.selnolia.persistence.PdvService;
import com.selnolia.server.actions.ActionClientListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Scanner;

import javax.persistence.NoResultException;

import org.apache.log4j.Logger;

public class CustomerServiceImp extends PdvService<Customer,Integer> implements CustomerService {

	private Logger log = Logger.getLogger(this.getClass());

	public CustomerServiceImp(PersistenceSession persistence) {
		super(Customer.class, persistence);
	}
	
	@Override
	public Customer save(Customer entity) throws ServiceException {
		
		// The address list is taken off so the customer is written alone. The addresses are saved
		// below once the customer's id is known, then put back after commit.
		List<CustomerAddress> addresses = entity.getAddresses();
		entity.setAddresses(null);
		// save text search
		String search = new StringBuilder().append(entity.getMainPhone()).append(entity.getName()).append(entity.getCpf()).toString();
		entity.setTextSearch(search);
		
		try {
			PersistenceSession session = getSession();
			
			Customer customerBD = null;
			// An id of 0 means the entity has not been stored yet, so only a non-zero id is looked
			// up.
			if(entity.getId() != 0) {
				customerBD = find(entity.getId());
			}

			// A lookup by uuid is tried only when the id lookup found nothing.
			if(entity.getUuid() != null && customerBD == null) {
				customerBD = findByUuid(entity.getUuid());
			}

			// The transaction starts after both lookups, so the reads run outside it.
			transactionInit();
			if (customerBD == null) {
				if (entity.getUuid() == null) {
					entity.setUuid(OrderUUID.gerenateCustomerUuid(entity));
				}
				session.create(entity);
				// The flush comes before the address loop, which reads entity.getId() for each
				// address's customerId.
				session.flush();
			} else {
				// The stored id is copied so that a match found by uuid edits that row rather than
				// creating another.
				entity.setId(customerBD.getId());
				// keep the stored main phone when none was given
				if(entity.getMainPhone() == 0) {
					entity.setMainPhone(customerBD.getMainPhone());
					// The search text is rebuilt because the phone it starts with has just
					// changed.
					entity.setTextSearch(new StringBuilder().append(entity.getMainPhone()).append(entity.getName()).append(entity.getCpf()).toString());
				}
				session.edit(entity);
				session.flush();
			}
			if(addresses != null) {
				
				//save addresses
				for(CustomerAddress address : addresses) {
					
					address.setCustomerId(entity.getId());
					// An address with a different zip or number gets a new row; rows that are
					// already stored and not matched stay as they are.
					CustomerAddress storedAddress = findAddress(address.getZip(),address.getNumber(), address.getCustomerId());
					if(storedAddress == null) {
						session.create(address);
						session.flush();
					}else {
						address.setId(storedAddress.getId());
						session.edit(address);
						session.flush();
					}
				}

			}
			
			transactionCommit();

			// reset addressses
			entity.setAddresses(addresses);
			
			return entity ;
			
		} catch (Exception ex) {
			// On failure the caller gets null, and the entity's address list is still null.
			rollback(ex);
			return null ;
		}
	
	}

	@Override
	public Customer find(Integer id) {
		
		Customer customer;
		
		// Any exception is printed and gives null, just like an unknown id.
		try {
			PersistenceSession session = getSession();
			customer = session.find(Customer.class, id);
			return customer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Customer findByUuid(String uuid) {
		
		StringBuilder query = new StringBuilder("SELECT o FROM Customer o WHERE o.uuid = :uuid ");
		SQLQuery sqlQuery = getSession().createQuery(Type.JPQL);
		
		sqlQuery.putParameter("uuid", uuid);
		sqlQuery.setQuery(removeAndWhereInQuery(query));
		try {
			return (Customer) sqlQuery.getSingleResult();
		}catch(NoResultException ex) {
			return null;
		}
	
	}


	@Override
	public List<Customer> list(String name, Integer limit) {
		
		// The query is left ending in WHERE or AND and is passed through removeAndWhereInQuery
		// before use.
		StringBuilder query = new StringBuilder("SELECT o FROM Customer o WHERE ");
		SQLQuery sqlQuery = getSession().createQuery(Type.JPQL);
		
		if (StringsUtil.isValid(name)) {
			query.append(" upper(o.textSearch) like upper(:name) AND ");
			// The term is wrapped in %, so "ana" becomes "%ana%", a case-insensitive substring
			// match on textSearch. An invalid name adds no filter, so up to limit customers come
			// back.
			sqlQuery.putParameter("name", new StringBuilder("%").append(name).append("%").toString());
		}
		
		sqlQuery.setQuery(removeAndWhereInQuery(query));
		
		return sqlQuery.getResultList(limit);
	}
	
	public CustomerAddress findAddress(int zip, String number, int customerId) {
		
		StringBuilder query = new StringBuilder("SELECT o FROM CustomerAddress o WHERE o.zip = :zip AND o.number = :number AND o.customerId = :customerId");
		SQLQuery sqlQuery = getSession().createQuery(Type.JPQL);
		
		sqlQuery.putParameter("zip", zip);
		sqlQuery.putParameter("number", number);
		sqlQuery.putParameter("customerId", customerId);
		
		sqlQuery.setQuery(removeAndWhereInQuery(query));
		
		// Gives null when the customer has no address with this zip and number.
		try {
			return (CustomerAddress) sqlQuery.getSingleResult();
		}catch(NoResultException ex) {
			return null;
		}
	}

	@Override
	public void deleteAll() throws Exception {
		
		PersistenceSession session = getSession();
		session.begin();

		SQLQuery queryItems = session.createQuery(Type.JPQL);
		// Addresses are deleted before customers within the same transaction.
		queryItems.setQuery("DELETE FROM CustomerAddress");
		queryItems.execute();

		queryItems.setQuery("DELETE FROM Customer");
		queryItems.execute();

		session.commit();
	}

	@Override
	public Boolean updateCpf(Integer customerId, String cpf) throws ServiceException {

		// Gives false after a rollback when the update fails, and true only after the commit.
		transactionInit();
		try {
			SQLQuery query = getSession().createQuery(Type.JPQL);
			query.setQuery("UPDATE Customer o SET o.cpf = :cpf WHERE o.id = :customerId");
			query.putParameter("cpf", cpf);
			query.putParameter("customerId", customerId);

			query.execute();

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			rollback(ex);
			return false;
		}
		transactionCommit();
		return true;
	}

	@Override
	public void importAllCustomers(final ActionClientListener<Customer> actionClientListener) throws Exception {
		log.info("importAllCustomers");

		PersistenceSession session = getSession();
		session.begin();
		SQLQuery query = session.createQuery(Type.SQL);
		// The identity column is restarted, but every insert below sets ID explicitly from
		// customerLocalId.
		query.setQuery("ALTER TABLE CUSTOMER ALTER COLUMN ID RESTART WITH 1");
		query.execute();
		
		File file = PdvFiles.getCustomerCSVFile();


			if(!file.exists()) {
				throw new CustomerImportException("Arquivo de importacao de clientes não localizado. Tente novamente...");
			}
			
			
			// customerLocalId is increased before each customer insert, so the first imported
			// customer gets id 2.
			int customerLocalId = 1;
			int oldCustomerServerId = 0;
			long totalbytes = 0;
			int percent = 0;
			int customerServerId = 0;
			
			actionClientListener.onSucess(new StringBuilder(" Importação em andamento ").append(percent).append("% ...").toString(), null);
			
			try(Scanner scanner = new Scanner(new FileInputStream(file))) {
				
				
				while (scanner.hasNextLine()) {
					try {
					
					// customerLocalId changes only when a new customer starts, so progress is sent
					// on every line read while it is a multiple of 5. With 2,000 of 10,000 bytes
					// read it reports 20%, and it counts only lines already processed.
					if(customerLocalId % 5 == 0 ) {
						percent = (int) (totalbytes *100 / file.length());
						actionClientListener.onSucess(new StringBuilder(" Importação em andamento ").append(percent).append("% ...").toString(), null);
					}
					
					String line = scanner.nextLine();
					
					/**
					 * 0 customer.SERVER_id,
					 * 1 customer.NAME,
					 * 2 customer.MAIN_PHONE,
					 * 3 customer.SECUNDARY_PHONE,
					 * 4 customer.EMAIL,
					 * 5 customer.CPF,
					 * 6 customer.UUID,
					 * 7 customer_address.ZIP,
					 * 8 customer_address.STATE,
					 * 9 customer_address.CITY,
					 * 10 customer_address.STREET,
					 * 11 customer_address.NEIGHBORHOOD,
					 * 12 customer_address.NUMBER,
					 * 13 customer_address.COMPLEMENT,
					 * 14 customer_address.POINT_REFERENCE*/
					
					if(line.isEmpty())
						continue;
					
					// Blank lines and lines starting with -- or # are skipped and do not count
					// toward progress.
					if(line.startsWith("--") || line.startsWith("#"))
						continue;
					
					// Line terminators are not counted, so the percentage never quite reaches 100.
					totalbytes += line.getBytes().length ;
					
					// The -1 limit keeps trailing empty fields. A line with fewer than 15 fields,
					// or a bad number, throws into the per-line catch, which prints it and goes on
					// to the next line.
					String[] fields = line.split(",", -1);
					customerServerId = Integer.parseInt(fields[0]);
					
					// Only consecutive lines with the same server id share one customer. If that
					// server id appears again after another one, a second customer row is created.
					if(oldCustomerServerId != customerServerId) {
						customerLocalId++;
						oldCustomerServerId = customerServerId;
						
						StringBuilder st = new StringBuilder("INSERT INTO CUSTOMER(");
						st.append("ID").append(", ");
						st.append("NAME").append(",");
						st.append("MAINPHONE").append(",");
						st.append("SECUNDARYPHONE").append(",");
						st.append("EMAIL").append(",");
						st.append("CPF").append(",");
						st.append("UUID").append(", ");
						st.append("OBSERVATION").append(",");
						st.append("TEXTSEARCH").append(") ");
						st.append("VALUES (");
						st.append(customerLocalId).append(",");
						st.append(getString(fields[1])).append(",");
						st.append(getNumber(fields[2])).append(",");
						st.append(getNumber(fields[3])).append(",");
						st.append(getString(fields[4])).append(",");
						st.append(getString(fields[5])).append(",");
						st.append(getString(fields[6])).append(",");
						// OBSERVATION is always stored as a single space.
						st.append(getString(" ")).append(",");
						// The search text uses the raw phone, name and CPF fields in the same
						// order as save.
						st.append(getString(new StringBuilder().append(fields[2]).append(fields[1]).append(fields[5]).toString())).append(")");
						
						query = session.createQuery(Type.SQL);
						query.setQuery(st.toString());
						query.execute();
					}
						
						
						// insert address
						StringBuilder stAddress = new StringBuilder("INSERT INTO CUSTOMER_ADDRESS(");
						stAddress.append("ZIP").append(", ");
						stAddress.append("STATE").append(",");
						stAddress.append("CITY").append(",");
						stAddress.append("STREET").append(",");
						stAddress.append("NEIGHBORHOOD").append(",");
						stAddress.append("NUMBER").append(",");
						stAddress.append("COMPLEMENT").append(", ");
						stAddress.append("POINTREFERENCE").append(",");
						stAddress.append("PRINCIPAL").append(",");
						stAddress.append("CUSTOMERID").append(") ");
						stAddress.append("VALUES (");
						stAddress.append(getNumber(fields[7])).append(",");
						stAddress.append(getString(fields[8])).append(",");
						stAddress.append(getString(fields[9])).append(",");
						stAddress.append(getString(fields[10])).append(",");
						stAddress.append(getString(fields[11])).append(",");
						stAddress.append(getString(fields[12])).append(",");
						stAddress.append(getString(fields[13])).append(",");
						stAddress.append(getString(fields[14])).append(",");
						// Every imported address is marked principal, including a customer's
						// second and later addresses.
						stAddress.append('1').append(",");
						// Each address is linked to the customer most recently inserted, by its
						// local id.
						stAddress.append(customerLocalId).append(")");
						
						query = session.createQuery(Type.SQL);
						query.setQuery(stAddress.toString());
						query.execute();
					
					
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				// All rows are committed together after the last line.
				session.commit();
			}catch (Exception e) {
				// A failure outside the per-line handling, such as the file not opening, rolls
				// back the whole import and is reported as a generic import error.
				session.rollback();
				throw new CustomerImportException("Erro ao importar os clientes, pode ter ocorrido problemas no download. Por favor, tente novamente.");
			}

	}

	/**
	 * A null value or the text "null" becomes an empty SQL string. Otherwise quotes are removed
	 * and the text is wrapped, so O'Brien becomes 'OBrien'.
	 */
	private String getString(String value) {
		if(value == null || value.equalsIgnoreCase("null"))
			return "''";
		StringBuilder st= new StringBuilder("'");
		st.append(value.replace("'", ""));
		
		st.append("'");
		return st.toString();
	}

	/**
	 * The text "null" becomes SQL null; otherwise the value is parsed as a long, so " 0123 "
	 * becomes 123. An empty field throws NumberFormatException.
	 */
	private String getNumber(String value) {
		if(value == null || value.trim().equalsIgnoreCase("null"))
			return "null";
		return String.valueOf(Long.parseLong(value.trim()));
	}

	
	
}
