/*
 * Holds one customer being edited, plus its loyalty record, for a point-of-sale screen, and runs
 * each remote task on a new single-thread executor that reports back through an
 * ActionClientListener. The editedCustomer field is the shared state: load, setCustomer,
 * createNewCustomer and save replace it, and the loyalty, orders, analytics and redeem tasks read
 * its uuid. Tasks read the field when they run, not when they are called, so an unload or
 * setCustomer in between changes what they see. Customer storage goes through a lazily created
 * CustomerActionClient, while loyalty, zip lookup, orders, analytics and search use the web client
 * of the Pdv singleton.
 */
package com.selnolia.core.customer;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.loyalty.LoyaltyPointCustomer;
import com.selnolia.core.loyalty.LoyaltyPointRedeemValidadeResult;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderParserUtil;
import com.selnolia.core.sync.dtos.AddressDTO;
import com.selnolia.core.sync.dtos.CustomerAnaliticsDTO;
import com.selnolia.core.sync.dtos.CustomerDTO;
import com.selnolia.core.sync.dtos.OrderDTO;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.persistence.ServicePersistenceFactory;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.server.customer.CustomerActionClient;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.webclient.PdvWebClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class CustomerController {

	/**
	 * Registered under PdvWebClient's name, so this class logs under that category.
	 */
	private Logger log = Logger.getLogger(PdvWebClient.class.getName());
	/**
	 * Null before any load or create and after unload; save, addAddress and loadLoyaltyPoints
	 * dereference it without a null check.
	 */
	private Customer editedCustomer;
	/**
	 * Set only by loadLoyaltyPoints and cleared whenever the customer is replaced or unloaded, so
	 * points never carry over to another customer.
	 */
	private LoyaltyPointCustomer loyaltyCustomer;

	private CustomerActionClient customerActions;

	/**
	 * The saved customer returned by the action client replaces editedCustomer. The listener gets
	 * a null payload and must read getCustomer(). Any exception, including one from a missing
	 * customer, goes to onExceptionHandler.
	 */
	public void save(ActionClientListener<Customer> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					for (CustomerAddress ad : editedCustomer.getAddresses()) {
						System.out.println("add: "+ad.getCep()+" street: "+ad.getStreet() + " number: " + ad.getNumber());
					}
					
					editedCustomer = getCustomerActions().save(editedCustomer);
					listener.onSucessHandler("Cliente salvo com sucesso", null);
				} catch (Exception e) {
					listener.onExceptionHandler(e);
				}
			}
		});
	}

	/**
	 * The result is stored before it is checked. A null result or a false status both report
	 * success with a null payload, so the listener tells them apart only by payload. Only
	 * CommunicationException gets the user-facing connection message.
	 */
	public void loadLoyaltyPoints(ActionClientListener<LoyaltyPointCustomer> listener) {
		log.info("CustomerController.loadLoyaltyPoints()");
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					loyaltyCustomer = Pdv.getInstance().getWebClient().getLoyaltyPoints(editedCustomer.getUuid());
					log.info("loyaltyCustomer: " + loyaltyCustomer);
					
					if(loyaltyCustomer==null) {
						listener.onSucessHandler("Sem programa de pontuacao.", null);
						log.info("Sem programa de pontuacao.");
						return;
					}
					
					if (loyaltyCustomer.isStatus()==false) {
						listener.onSucessHandler("Sem programa de pontuacao.", null);
						log.info("sem programa de pontuacao....");
					} else {
						listener.onSucessHandler("Pontuação do cliente carregada com sucesso.", loyaltyCustomer);	
					}

				} catch (CommunicationException e) {
					listener.onExceptionToUser("Não foi possivel buscar a pontuaçao do cliente, por favor verifique a conexão com a internet e tente novamente.", e);
				}
			}
		});
	}

	/**
	 * Runs the synchronous load(int) off the caller's thread. A false result becomes a user
	 * message with no exception attached.
	 */
	public void load(int id, ActionClientListener<Customer> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (!load(id)) {
						listener.onExceptionToUser("Não foi possivel carregar o cliente.", null);
						return;
					}
					listener.onSucessHandler("Cliente carregado com sucesso", null);
				} catch (Exception e) {
					listener.onExceptionHandler(e);
				}
			}
		});
	}

	/**
	 * The found address is only passed to the listener and is not added to the customer. Any
	 * failure is logged and asks the user to retry or type the address.
	 */
	public void findAddress(String zip,  ActionClientListener<AddressDTO> listener) {
		Executors.newSingleThreadExecutor().execute(new  Runnable() {
			@Override
			public void run() {
				try {
					AddressDTO cepbr = Pdv.getInstance().getWebClient().getAddressByZip(zip);
					listener.onSucessHandler("Endereço localizado", cepbr);
				} catch (Exception e) {
					log.error(e);
					listener.onExceptionToUser("Problema de conexão, não foi possivel buscar o CEP. Por favor, tente novamente ou informe manualmente o endereço.", e);
				}
			}
		});
	}

	/**
	 * editedCustomer is overwritten even when find returns null. The method returns true only for
	 * a non-null result. Communication and operation errors yield false, and other exceptions
	 * propagate.
	 */
	public boolean load(int id) {
		try {
			editedCustomer = getCustomerActions().find(id);
		} catch (CommunicationException | OperationException e) {
			e.printStackTrace();
			return false;
		}

		if (getCustomer() != null)
			return true;

		return false;
	}

	public void unload() {
		this.editedCustomer = null;
		this.loyaltyCustomer = null;
	}

	/**
	 * The added address always becomes principal and every existing one is cleared. An existing
	 * entry matches when its zip compares == and its number is Objects.equals. A match is replaced
	 * at its position, otherwise the address is appended. Example: [A(zip z, "10"), B] plus C(z,
	 * "10") gives [C, B] with only C principal.
	 */
	public void addAddress(CustomerAddress address) {
		if(address==null) {
			return;
		}
		address.setPrincipal(true); //the added address becomes the main one
		// The list from the customer is modified in place, and setAddresses writes the same list
		// back.
		List<CustomerAddress> addresses = editedCustomer.getAddresses();
		if (addresses.size() == 0) {
			addresses.add(address);
		} else {
			//only the added address stays main
			int index = -1;
			for (CustomerAddress customerAddress : addresses) {
				customerAddress.setPrincipal(false);
			}
			CustomerAddress addressFind = addresses.stream().filter(a -> a.getZip() == address.getZip() && Objects.equals(a.getNumber(), address.getNumber())).findFirst().orElse(null);
			if(addressFind == null) {
				addresses.add(address);				
			}else {
				index = addresses.indexOf(addressFind);
				addresses.set(index, address);
			}  
		}
		for (CustomerAddress a : addresses) {
			System.out.println("a: "+a.getZip()+" streeet: "+a.getStreet() + " number: " + a.getNumber()+ " principal "+a.isPrincipal());
		}
		editedCustomer.setAddresses(addresses);
	}

	public void createNewCustomer() {
		this.editedCustomer = new Customer();
		this.loyaltyCustomer = null;
	}

	public Customer getCustomer() {
		return editedCustomer;
	}

	/**
	 * Clears loyalty data because it belonged to the previous customer.
	 */
	public void setCustomer(Customer customer) {
		this.editedCustomer = customer;
		this.loyaltyCustomer = null;
	}
	
	
	/**
	 * Order: progress message, CSV download, then deleteAll and import, with the listener passed
	 * in for progress. A local failure is reported to the user and still calls onFinish. A
	 * download failure goes to onExceptionHandler without onFinish.
	 */
	public void importCustomers(ActionClientListener<Customer> listener) {
		Executors.newSingleThreadExecutor().execute(new  Runnable() {
			@Override
			public void run() {
				try {
					listener.onSucess("Fazendo o download da listagem de clientes...aguarde", null);
					Pdv.getInstance().getWebClient().downloadCustomerCSV();
					// try-with-resources closes the service before the success dialog is shown.
					try(CustomerService service = ServicePersistenceFactory.openCustomerService()){
						// Runs before the import, so the import replaces the local customers
						// rather than merging with them.
						service.deleteAll();
						service.importAllCustomers(listener);
					}catch(Exception e) {
						listener.onExceptionToUser(e.getMessage(), e);
						listener.onFinish();
						return;
					}
					JOMessageDialog.showMessage("Clientes importados com sucesso!");
					listener.onFinish();
				} catch (Exception e) {
					listener.onExceptionHandler(e);
				}
			}
		});
	}
	
	
	/**
	 * A missing customer or uuid gives an empty list, not an error. Each OrderDTO is parsed to an
	 * Order in the order received.
	 */
	public void loadLastOrders(ActionClientListener<List<Order>> listener) {
		Executors.newSingleThreadExecutor().execute(new  Runnable() {
			@Override
			public void run() {
				try {
					if(editedCustomer == null) {
						listener.onSucess("",  new ArrayList<>());
						return;
					}
					if(editedCustomer.getUuid() == null) {
						listener.onSucess("",  new ArrayList<>());
						return;						
					}
					List<OrderDTO> dtos  = Pdv.getInstance().getWebClient().downloadLastOrders(editedCustomer.getUuid());
					List<Order> orders = dtos.stream().map(dto-> OrderParserUtil.parseToOrder(dto)).collect(Collectors.toList());
					listener.onSucess("",  orders);
				} catch (CommunicationException e) {
					listener.onExceptionToUser("Precisa de comunicação com a internet para acessar os últimos pedidos", e);
				}
			}
		});
	}
	
	

	
	
	/**
	 * Same guards as loadLastOrders, but the empty case sends a null payload.
	 */
	public void loadAnalitics(ActionClientListener<CustomerAnaliticsDTO> listener) {
		Executors.newSingleThreadExecutor().execute(new  Runnable() {
			@Override
			public void run() {
				try {
					if(editedCustomer == null) {
						listener.onSucess("", null);
						return;
					}
					if(editedCustomer.getUuid() == null) {
						listener.onSucess("", null);
						return;						
					}
					CustomerAnaliticsDTO dto  = Pdv.getInstance().getWebClient().downloadAnalitics(editedCustomer.getUuid());
					listener.onSucess("",  dto);
				} catch (CommunicationException e) {
					listener.onExceptionToUser("Precisa de comunicação com a internet para acessar as informações de histórico", e);
				}
			}
		});
	}
	
	/**
	 * Takes the uuid directly, so it does not depend on editedCustomer.
	 */
	public void loadAnalitics(ActionClientListener<CustomerAnaliticsDTO> listener, String uuidCustomer) {
		Executors.newSingleThreadExecutor().execute(new  Runnable() {
			@Override
			public void run() {
				try {
					if(uuidCustomer == null) {
						listener.onSucess("", null);
						return;
					}

					CustomerAnaliticsDTO dto  = Pdv.getInstance().getWebClient().downloadAnalitics(uuidCustomer);
					listener.onSucess("",  dto);
				} catch (CommunicationException e) {
					listener.onExceptionToUser("Precisa de comunicação com a internet para acessar as informações de histórico", e);
				}
			}
		});
	}
	
	
	/**
	 * A null result is sent as success with a null payload and a retry message. Otherwise the
	 * server's own message is passed through. Any exception, including a missing customer, gets
	 * the connection message.
	 */
	public void loyaltyPointsValidadeRedeem(int redeemOptionId, ActionClientListener<LoyaltyPointRedeemValidadeResult> listener) {
		System.out.println("CustomerController.loyaltyPointsValidadeRedeem() redeemOptionId: "+redeemOptionId);
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {

					LoyaltyPointRedeemValidadeResult loyaltyPointRedeemValidadeResult = Pdv.getInstance().getWebClient().loyaltyPointsValidadeRedeem(editedCustomer.getUuid(), redeemOptionId);

					if(loyaltyPointRedeemValidadeResult==null) {
						listener.onSucessHandler("Não conseguiu validar na internet o resgate, por favor tente novamente.", null);
						log.info("Não conseguiu validar na internet o resgate");
						return;
					}
					listener.onSucessHandler(loyaltyPointRedeemValidadeResult.getMessage(), loyaltyPointRedeemValidadeResult);

				} catch (Exception e) {
					listener.onExceptionToUser("Não foi possivel validar o resgate do produto, por favor verifique a conexão com a internet e tente novamente.", e);
				}
			}
		});
	}
	
	/**
	 * Runs synchronously on the caller's thread. A name rejected by StringsUtil.isValid returns an
	 * empty list without a remote call. A CommunicationException is rethrown wrapped in a
	 * ServiceException.
	 */
	public List<Customer> listRemote(String name, Integer limit) throws ServiceException {
		log.info("listRemote "+name);
		List<Customer> customers = new ArrayList<Customer>();
		if (!StringsUtil.isValid(name)) {
			return new ArrayList<>();
		}
		
		try {
			List<CustomerDTO> listCustomerByTextSearch = Pdv.getInstance().getWebClient().listCustomerByTextSearch(name, limit);
			for (CustomerDTO customerDTO : listCustomerByTextSearch) {
				log.info("customer remote: "+customerDTO);
				customers.add(OrderParserUtil.parseCustomer(customerDTO, null));
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
			log.error(e);
			throw new ServiceException(e.getMessage(), e);
		}
		return customers;
	}

	/**
	 * Created on first use and reused for later calls.
	 */
	public CustomerActionClient  getCustomerActions() {
		if(customerActions == null)
			customerActions = ActionClientFactory.getCustomerActions();
		
		return customerActions;
	}

	/**
	 * After loadLoyaltyPoints this can hold a record whose status is false, because the result is
	 * stored before the status check.
	 */
	public LoyaltyPointCustomer getLoyaltyCustomer() {
		return this.loyaltyCustomer;
	}


}
