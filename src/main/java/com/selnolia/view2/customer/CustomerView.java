/*
 * Customer identification screen: a search panel on top passes a chosen or typed customer to an
 * edit panel in the middle, and analytics and confirm/cancel buttons sit below. customerSelected
 * either reloads a stored customer through the shared CustomerController or starts a new one
 * seeded from the search result. confirm validates the edit panel, copies its customer and address
 * into the controller and saves. Confirm and cancel both hide the enclosing window, and isConfirm
 * tells the caller which of the two closed it.
 */
package com.selnolia.view2.customer;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.customer.CustomerController;
import com.selnolia.core.exception.CustomerInfoRequiredException;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.customer.analitics.CustomeAnaliticsPanel;
import com.selnolia.view2.customer.analitics.table.JTableLastOrders;
import com.selnolia.view2.orderlist.OrderDetailPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CustomerView extends JPanel implements CustomerSearchPanel.CustomerSearchPanelListener, JOConfirmPanel.ConfirmBarListener   {

			
	private CustomerPanel pnCustomer;
	private CustomerSearchPanel pnCustomerSearch;
	private JOConfirmPanel pnConfirm;
	/**
	 * Set true only in the success callback of a save and false on cancel; a failed validation or
	 * a save error leaves it unchanged.
	 */
	private boolean confirm;
	private JPanel pnNorth;

	/**
	 * Shared controller taken from the Pdv singleton; it holds the current customer that load,
	 * createNewCustomer and save act on.
	 */
	private CustomerController customerController = Pdv.getInstance().getCustomerController();
	private JLabel lbTitulo;

	private JLabel lbInfosCustomer;
	private JPanel pnSouth;
	private JLabel lbValidation;
	private JPanel pnCenter;
	private JLabel lblNewLabel;
	private CustomeAnaliticsPanel pnCustomerAnalitics;
	private JScrollPane scrollPane;
	private JTableLastOrders table;
	private JLabel lblUltimasCompras;
	private OrderDetailPanel pnDetail;

	
	
	/**
	 * Create the panel.
	 */
	public CustomerView() {			
		// Construction order matters: getPnNorth creates lbTitulo, and getLbValidation (reached
		// through getPnCenter) derives its font from lbTitulo, so the north panel must be built
		// before the center panel.
		this.setPreferredSize(new Dimension(860, 710));
		setLayout(new BorderLayout(0, 0));
		add(getPnNorth(), BorderLayout.NORTH);
		add(getPnSouth(), BorderLayout.SOUTH);
		add(getPnCenter(), BorderLayout.CENTER);
		
		
	}
	
	@Override
	public void requestFocus() {
		// Skipped when the search panel has not been built yet; focus is requested later on the
		// event queue so it runs after events already queued, such as showing the window.
		if(pnCustomerSearch!=null)
			SwingUtilities.invokeLater(new Runnable() {
			public void run() {			
				pnCustomerSearch.requestFocusSearch();
			}
		});
	}

	@Override
	public void customerSelected(Customer customer) {
		System.out.println("CustomerView.customerSelected() "+ customer);
		// A customer with a non-zero id is treated as stored and reloaded through the controller;
		// null or id 0 takes the new-customer path.
		if(customer!=null && customer.getId()!=0) {
			System.out.println("CUSTOMER COM ID "+ customer.getId());
			ActionClientListener<Customer> listener = new ActionClientListener<Customer>() {

				@Override
				public void onSucess(String message, Customer result) {
					// Shows the controller's loaded customer rather than the search result passed
					// in, moves focus to the number field and resets the analytics to its default
					// selection.
					pnCustomer.setCustomer(customerController.getCustomer());
					pnCustomer.requestFocusNumber();
					getPnCustomerAnalitics().selectDefault();					
				}

				@Override
				public void onExceptionToUser(String message, Exception error) {
					JOMessageDialog.showMessage(message);
				}

				@Override
				public void onFinish() {
					
				}
			};
			customerController.load(customer.getId(),listener);
		}
		else {
			// New-customer path: the analytics are cleared, and the controller replaces its
			// current customer with a fresh one.
			getPnCustomerAnalitics().clear();
			customerController.createNewCustomer();
			
			// An unsaved search result (id 0) has its phone, name, uuid, CPF and addresses copied
			// onto the fresh customer so what was entered in the search is kept; with null the new
			// customer stays blank and focus goes to the name field.
			if(customer!=null) {
				customerController.getCustomer().setMainPhone(customer.getMainPhone());
				customerController.getCustomer().setName(customer.getName());
				customerController.getCustomer().setUuid(customer.getUuid());
				customerController.getCustomer().setCpf(customer.getCpf());
				customerController.getCustomer().setAddresses(customer.getAddresses());
			}
			getPnCustomerAnalitics().selectDefault();
			pnCustomer.setCustomer(customerController.getCustomer());
			pnCustomer.requestFocusName();
		}
		
		
	}

	@Override
	public void confirm() {
		
		// Both checks throw CustomerInfoRequiredException; its message is shown in the pink
		// validation label and nothing is saved.
		try {
			pnCustomer.validade();
			pnCustomer.validadeLenght();
		}catch(CustomerInfoRequiredException e) {
			this.getLbValidation().setVisible(true);
			this.getLbValidation().setText(e.getMessage());
			return;
		}
		
		
		// The edited customer and the panel's address are pushed into the controller first,
		// because save takes no customer argument and works on the controller's state.
		customerController.setCustomer(pnCustomer.getCustomer());
		customerController.addAddress(pnCustomer.getAddress());
		
		ActionClientListener<Customer> listener = new ActionClientListener<Customer>() {

			@Override
			public void onSucess(String message, Customer result) {
				// Only a successful save marks the view confirmed and hides the window; on error
				// the message is shown and the window stays open.
				confirm = true;
				CustomerView.this.getFocusCycleRootAncestor().setVisible(false);
			}

			@Override
			public void onExceptionToUser(String message, Exception error) {
				JOMessageDialog.showMessage(message);
			}

			@Override
			public void onFinish() {
				
			}
		};
		customerController.save(listener);
		
		
	}

	@Override
	public void cancel() {
		// Hides the window without saving, so isConfirm then returns false.
		confirm = false;
		this.getFocusCycleRootAncestor().setVisible(false);
	}
	
	/**
	 * Resets only the analytics and returns focus to the search field; the edit panel keeps
	 * whatever customer it shows.
	 */
	public void clear() {
		this.getPnCustomerAnalitics().clear();
		this.getPnCustomerSearch().requestFocusSearch();
	}

	private CustomerPanel getPnCustomer() {
		if (pnCustomer == null) {
			pnCustomer = new CustomerPanel(this);
			pnCustomer.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		}
		return pnCustomer;
	}
	
	private JPanel getPnNorth() {
		if (pnNorth == null) {
			pnNorth = new JPanel();
			pnNorth.setLayout(new BorderLayout());
			// Fixed heights: 150 px for the title and search, 280 px for analytics and buttons;
			// the edit panel gets the rest of the 710 px.
			pnNorth.setPreferredSize(new Dimension(10, 150));
			pnNorth.add(getPnCustomerSearch(), BorderLayout.CENTER);
			pnNorth.add(getLbTitulo(), BorderLayout.NORTH);
		}
		return pnNorth;
	}
	private JPanel getPnSouth() {
		if (pnSouth == null) {
			pnSouth = new JPanel();
			pnSouth.setPreferredSize(new Dimension(1, 280));
			pnSouth.setLayout(new BorderLayout());
			pnSouth.add(getPnConfirm(), BorderLayout.SOUTH);
			pnSouth.add(getPnCustomerAnalitics(), BorderLayout.CENTER);
		}
		return pnSouth;
	}
	
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setLayout(new BorderLayout());
			pnCenter.add(getPnCustomer(), BorderLayout.CENTER);
			pnCenter.add(getLblNewLabel(), BorderLayout.NORTH);
			pnCenter.add(getLbValidation(), BorderLayout.SOUTH);
		}
		return pnCenter;
	}
	private JLabel getLblNewLabel() {
		if (lblNewLabel == null) {
			lblNewLabel = new JLabel(" Cliente selecionado  ");
			lblNewLabel.setVerticalAlignment(SwingConstants.TOP);
			lblNewLabel.setFont(lblNewLabel.getFont().deriveFont((Font.PLAIN))
					.deriveFont(18f));
			lblNewLabel.setForeground(OpColor.BLUE);
		}
		return lblNewLabel;
	}
	private CustomerSearchPanel getPnCustomerSearch() {
		if (pnCustomerSearch == null) {
			pnCustomerSearch = new CustomerSearchPanel(this);
			pnCustomerSearch.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.LIGHT_GRAY));
			
		}
		return pnCustomerSearch;
	}
	private JPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
		}
		return pnConfirm;
	}
	
	public boolean isConfirm() {
		return confirm;
	}
	
	
	private JLabel getLbTitulo() {
		if (lbTitulo == null) {
			lbTitulo = new JLabel(" Identifica\u00E7\u00E3o do Cliente");
			lbTitulo.setPreferredSize(new Dimension(10, 30));
			lbTitulo.setForeground(OpColor.BLUE);
			lbTitulo.setOpaque(true);
			lbTitulo.setBackground(Color.white);
			lbTitulo.setFont(lbTitulo.getFont().deriveFont((Font.PLAIN))
					.deriveFont(20f));
		}
		return lbTitulo;
	}
	private JLabel getLbValidation() {
		if (lbValidation == null) {
			// Placeholder text; the label stays hidden until confirm sets a real validation
			// message.
			lbValidation = new JLabel("ssss");
			lbValidation.setPreferredSize(new Dimension(10, 25));
			lbValidation.setForeground(Color.WHITE);
			lbValidation.setOpaque(true);
			lbValidation.setBackground(Color.PINK);
			lbValidation.setVisible(false);
			lbValidation.setFont(lbTitulo.getFont().deriveFont((Font.BOLD))
					.deriveFont(20f));
		}
		return lbValidation;
	}

	/**
	 * While an order is being edited, the search panel is hidden so no other customer can be
	 * picked through it.
	 */
	public void setOrderEditing(boolean isEditing) {
		this.getPnCustomerSearch().setVisible(!isEditing);		
	}

	private CustomeAnaliticsPanel getPnCustomerAnalitics() {
		if (pnCustomerAnalitics == null) {
			pnCustomerAnalitics = new CustomeAnaliticsPanel();

		}
		return pnCustomerAnalitics;
	}

}
