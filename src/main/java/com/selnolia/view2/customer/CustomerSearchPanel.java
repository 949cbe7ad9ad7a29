/*
 * A Swing panel for finding a customer: text typed in the search field reaches textFieldSearch,
 * which fills a table from a local lookup and then starts a background thread that queries the
 * server and appends customers not already listed. The table model built for each search is shared
 * with that thread's callbacks, which act only while that model is still the one installed. A row
 * is chosen by a mouse press, or by Enter when exactly one row is shown. The chosen customer goes
 * to the listener and the field is cleared.
 */
package com.selnolia.view2.customer;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.view2.components.JOTextFieldSearch;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class CustomerSearchPanel extends JPanel implements  JOTextFieldSearch.JOTextFiedSearchListener {
	
	private Logger log = Logger.getLogger(getClass().getName());
	private JTextField txSearch;
	private JTable tbCustomers;
	private CustomerSearchPanelListener listener;
	
	/**
	 * Enter with zero rows hands the listener a new customer built from the typed text, and Enter
	 * with exactly one row picks that row. Enter with two or more rows does nothing.
	 */
	private KeyListener kList = new KeyAdapter() {
		
		public void keyReleased(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_ENTER ){
				
				if(tbCustomers.getRowCount() == 0) {
					lbMsg.setVisible(false);
					Customer c = new Customer();
					try {
						// Text such as "11987654321" becomes the main phone. Text such as "abc"
						// only prints the parse error, and the customer is still passed on without
						// a phone.
						c.setMainPhone( Long.valueOf(txSearch.getText())  );
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
					listener.customerSelected(c);	
					txSearch.setText("");
					updateUI();
				}else if (tbCustomers.getRowCount() == 1) {
					// This selects row 0 first, so that addSelectedCustomer reads a real row
					// index.
					tbCustomers.setRowSelectionInterval(0, 0);
					addSelectedCustomer();
				}
				
				
			}
		};
	};
	private MouseListener mList = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			addSelectedCustomer();
		};
	};
	private JPanel panel;
	private JScrollPane scCustomers;
	private JPanel pnSearch;
	private JLabel lbMsg;
	/**
	 * This is read once in the constructor. When it is true the local lookup is skipped, so only
	 * server results can fill the table.
	 */
	private Boolean customerSearchOnlyInServer;
	
	
	public interface CustomerSearchPanelListener {
		public void customerSelected(Customer c); 
	}
	
	/**
	 * Create the panel.
	 */
	public CustomerSearchPanel(CustomerSearchPanelListener listener) {
		this.listener = listener;
		customerSearchOnlyInServer = Pdv.getInstance().getSettingsController().isConfigCustomerSearchOnlyInServer();
		initUI();
		
	}
	
	public void requestFocusSearch() {
		txSearch.requestFocus();
	}
	
	/**
	 * The customer is read from the table's current model at the selected row. Then the list, the
	 * message and the field text are reset for the next search.
	 */
	private void addSelectedCustomer() {
		lbMsg.setVisible(false);
		Customer customer = ((TableModelCustomer) tbCustomers.getModel()).getCustomer( tbCustomers.getSelectedRow() );
		listener.customerSelected(customer);
		scCustomers.setVisible(false);
		txSearch.setText("");
		updateUI();
	}

	private void initUI() {
		setLayout(new BorderLayout());
		add(getPnSearch(), BorderLayout.WEST);
		add(getScCustomers(), BorderLayout.CENTER );
		add(getLbMsg(), BorderLayout.SOUTH);
	}

	private JLabel getLbMsg() {
		if (lbMsg == null) {
			lbMsg = new JLabel("Cliente não localizado");
			lbMsg.setVisible(false);
		}
		return lbMsg;
	}

	@Override
	public void textFieldSearch(String text)  {
		try {
			
			log.info("textFieldSearch: "+text+" customerSearchOnlyInServer? "+customerSearchOnlyInServer );
			
			// The local lookup returns at most 20 customers, and the server query asks for at most
			// 10.
			List<Customer> customersLocal =  customerSearchOnlyInServer ? new ArrayList<>() :  ActionClientFactory.getCustomerActions().list(text, 20);
			
			// A fresh model is built for every search, and its identity serves as the token that
			// the background callbacks compare against the table's current model.
			TableModelCustomer model = new TableModelCustomer( customersLocal );
			tbCustomers.setModel(model);
			
			
			lbMsg.setText("Cliente não localizado");
			lbMsg.setVisible( customersLocal.isEmpty());
			
			scCustomers.setVisible( !customersLocal.isEmpty());
			updateUI();
			
			// Server query runs off the event thread and hands its updates to the event thread.
			// Results from an older search are dropped once its model has been replaced.
			new Thread(){
				
				public void run() {
					
					List<Customer> customersServer = new ArrayList<Customer>();
					try {
						
						log.info("vai no server procurar clientes com esse texto.....");
						customersServer = Pdv.getInstance().getCustomerController().listRemote(text, 10);
						log.info(" customersServer: "+customersServer);
						
						// keep only server results that are not already in the local list
						List<Customer> filteredCollection = new ArrayList<Customer>();
						for (Customer customer : customersServer) {
							
							// Customers are matched by uuid. For example, with local A, B and
							// server B, C, only C is appended.
							Customer customerFindedInLocalList = customersLocal.stream()
														.filter(c -> c.getUuid().equals(customer.getUuid()) )
														.findAny()
														.orElse(null);
							
							if(customerFindedInLocalList == null) {
								filteredCollection.add(customer);
							}
						}
						
						System.out.println("CustomerSearchPanel.textFieldSearch(...).new Thread() {...}.run() DEPOIS: "+filteredCollection);
						final List<Customer> serverFound = customersServer;
						SwingUtilities.invokeLater(() -> {
							if (tbCustomers.getModel() != model) return;
							model.addCustomers(filteredCollection);
							// The message stays hidden when the server found anyone, even if every
							// server result was already in the local list.
							lbMsg.setVisible( customersLocal.isEmpty() && serverFound.isEmpty() );
							lbMsg.setText("Cliente não localizado");
						});
						
					}catch (Exception e) {
						System.err.println("ENTROU NO CTACH");
						e.printStackTrace();
						SwingUtilities.invokeLater(() -> {
							if (tbCustomers.getModel() != model) return;
							lbMsg.setVisible( true);
							lbMsg.setText("Não conseguiu buscar clientes por falha de Internet. Por favor, tente novamente.");
						});
					}
					
					// This step runs after both success and failure. If listRemote threw before
					// returning, the list is still empty, so the table stays visible only when
					// there are local results.
					final List<Customer> serverResult = customersServer;
					SwingUtilities.invokeLater(() -> {
						if (tbCustomers.getModel() != model) return;
						scCustomers.setVisible( !customersLocal.isEmpty() || !serverResult.isEmpty());
					});
				};
			}.start();
			
			
			
		} catch (CommunicationException | OperationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void textFieldSearchEnterKeyPressed(String text) {
		
	}
	
	private JTextField getTxSearch() {
		if (txSearch == null) {
			// Registering this panel as the field's listener is what routes typed text into
			// textFieldSearch.
			txSearch = new JOTextFieldSearch(this, 250L);
			txSearch.setPreferredSize(new Dimension(230, 35));
			txSearch.addKeyListener(kList);
		}
		return txSearch;
	}

	private JScrollPane getScCustomers() {
		if (scCustomers == null) {
			scCustomers = new JScrollPane();
			scCustomers.setBorder(null);
			scCustomers.setPreferredSize(new Dimension(240, 120));
			scCustomers.setViewportView(getTable());
			// The list starts hidden and is shown only once a search yields rows.
			scCustomers.setVisible(false);
		}
		return scCustomers;
	}

	private JPanel getPnSearch() {
		if (pnSearch == null) {
			pnSearch = new JPanel(new BorderLayout());
			pnSearch.setBorder( BorderFactory.createEmptyBorder(2, 2, 2, 2) );
			pnSearch.add(new TextFieldPanel("Busque pelo telefone, nome ou CPF", getTxSearch() ), BorderLayout.NORTH);
		}
		return pnSearch;
	}

	private JTable getTable() {
		if (tbCustomers == null) {
			tbCustomers = new JTable();
			tbCustomers.setRowHeight(30);
			// Removing the header leaves just the customer rows inside the scroll pane.
			tbCustomers.setTableHeader(null);
			tbCustomers.addMouseListener(mList );
		}
		return tbCustomers;
	}
	
	
	
}
