/*
 * Shows the customer attached to an order: a customer text, the main address in a scroll pane, a
 * loyalty-points block, a coverage-area banner, and buttons to search for or remove the customer.
 * The two buttons and the loyalty block report to CustomerOrderPanelListener through one shared
 * MouseAdapter. The owner calls update(Customer) to reset and refill the view. Because update
 * always hides the loyalty block, updateLoyalty must come after it to show the points again.
 * setMessageCoverageArea shows or hides the banner. Each component is created once by its lazy
 * getter and reused by every later call.
 */
package com.selnolia.view2.customer;

import com.selnolia.core.customer.Customer;
import com.selnolia.core.loyalty.LoyaltyPointCustomer;
import com.selnolia.core.order.OrderTextUtil;
import com.selnolia.core.utils.OpImage;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.webclient.PdvWebClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class CustomerOrderPanel extends JPanel  {
	
	/**
	 * Named after PdvWebClient's class, so this panel's messages appear under that logger's
	 * category.
	 */
	private Logger log = Logger.getLogger(PdvWebClient.class.getName());
	
	private JTextArea txCustomer;
	private JTextArea txAddress;
	private JPanel pnCenter;
	private JOButtonHover btCustomerSelect;
	private JOButtonHover btCustomerRemove;
	private JLabel lbCoverageArea;
	
	/**
	 * Set only by the constructor. The mouse handler calls it without a null check, so a panel
	 * built with the no-arg constructor must not receive clicks on its buttons or loyalty block.
	 */
	private CustomerOrderPanelListener listener;
	private JPanel panel_1;
	private JLabel lblNewLabel;
	private JPanel panel;
	/**
	 * One adapter serves three components and tells them apart by comparing the event source with
	 * the cached fields.
	 */
	private MouseAdapter mList;
	private JLabel lbLoyaltyPoints;
	private JPanel pnLoyalty;
	private JLabel lbLoyaltyPointsTitle;
	private JScrollPane scAddress;
	private JLabel lbLoyaltyPointsImage;
	
	public interface CustomerOrderPanelListener {
		public void selectCustomer();
		public void removeCustomer();
		public void showLoyaltyPoints();
	}
	
	
	/**
	 * Create the panel.
	 */
	public CustomerOrderPanel() {
		this(null);
	}
	
	public CustomerOrderPanel(CustomerOrderPanelListener listener) {
		this.listener =listener;
		// initEvents attaches listeners to the same instances that initUI placed, because each
		// getter returns its cached component.
		initUI();
		initEvents();
		
	}

	private void initEvents() {
		mList = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if(e.getSource() == btCustomerSelect) {
					// Select and remove run after the current event has finished dispatching,
					// while the loyalty click below is handled inside the press itself.
					SwingUtilities.invokeLater( ()->listener.selectCustomer());
				}else if( e.getSource() == btCustomerRemove) {
					SwingUtilities.invokeLater( ()->listener.removeCustomer());
				}else if( e.getSource() == pnLoyalty ){
					listener.showLoyaltyPoints();
				};
				
			};
		};
		
		getBtCustomerRemove().addMouseListener(mList);
		getBtCustomerSelect().addMouseListener(mList);
		getPnLoyalty().addMouseListener(mList);
		
	}

	private void initUI() {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));
		add(getLbCoverageArea(), BorderLayout.NORTH);
		add(getPanel_1(), BorderLayout.WEST);
		add(getPanel(), BorderLayout.EAST);
		add(getPnCenter(), BorderLayout.CENTER);
	}

	/**
	 * customerLoyalty must be non-null. With status false the block is hidden. Otherwise the block
	 * shows the gift image only when points can be redeemed, and a caption such as "150 pontos"
	 * when getTotalPoints is 150.
	 */
	public void updateLoyalty(LoyaltyPointCustomer customerLoyalty) {
		if( !customerLoyalty.isStatus() ) {
			System.out.println("SEM PROGRAMA DE FIDELIDADE!!!!");
			getPnLoyalty().setVisible(false);
			return;
		}
		
		getPnLoyalty().setVisible(true);
		log.info("customerLoyalty "+customerLoyalty);
		log.info("customerLoyalty.isCanRedeem() "+customerLoyalty.isCanRedeem());
		if(customerLoyalty.isCanRedeem()) {
			getLbLoyaltyPointsImage().setIcon( OpImage.getInstance().getImageResource("/images/gift.gif") );
		}else {
			getLbLoyaltyPointsImage().setIcon( null );
		}
		getLbLoyaltyPoints().setText( customerLoyalty.getTotalPoints()+" pontos" );
		
		
	}
	
	/**
	 * Resets every part first, so a null customer leaves an empty panel with the loyalty block,
	 * the remove button and the banner hidden. A customer whose id is 0 or less gets no remove
	 * button and an empty customer text, but its main address is still shown.
	 */
	public void update(Customer c) {
		
		getTxAddress().setText("");
		getTxCustomer().setText("");
		getPnLoyalty().setVisible(false);
		getBtCustomerRemove().setVisible( c != null && c.getId() > 0);
		setMessageCoverageArea(null, Color.WHITE);
		// A preferred height of 0 collapses the address area; it grows to 100 only when a main
		// address exists.
		getScAddres().setPreferredSize(new Dimension(250, 0));
		
		if( c == null ) {
			return;
		}
		
		if( c.getMainAddresss() != null ) {
			getScAddres().setPreferredSize(new Dimension(250, 100));
		}

		getTxCustomer().setText( c.getId() > 0 ?  OrderTextUtil.getTextCustomerOrder(c) : ""  ) ;
		getTxAddress().setText( c.getMainAddresss() != null ? c.getMainAddresss().toString()  : ""  ) ;
		
		
		// Reached only for a non-null customer; the early return above skips it.
		updateUI();
	}
	
	/**
	 * A null msg hides the banner. The colour shows as a background because the label is opaque.
	 */
	public void setMessageCoverageArea(String msg, Color color) {
		getLbCoverageArea().setText(msg);
		getLbCoverageArea().setBackground(color);
		getLbCoverageArea().setVisible(msg !=null);
	}
	
	private JTextArea getTxCustomer() {
		if (txCustomer == null) {
			txCustomer = new JTextArea();
			txCustomer.setFont( txCustomer.getFont().deriveFont(Font.PLAIN, 14f) );
			txCustomer.setBorder(null);
			txCustomer.setEditable(false);
		}
		return txCustomer;
	}
	private JTextArea getTxAddress() {
		if (txAddress == null) {
			txAddress = new JTextArea();
			txAddress.setBorder(null);
			txAddress.setWrapStyleWord(true);
			txAddress.setLineWrap(true);
			txAddress.setFont( txAddress.getFont().deriveFont(14) );
			txAddress.setEditable(false);
		}
		return txAddress;
	}
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			// The customer text sits west, the address east, and the loyalty block takes the
			// remaining centre space.
			pnCenter = new JPanel(new BorderLayout());
			pnCenter.setOpaque(false);
			pnCenter.setBackground(Color.white);
			pnCenter.add(getTxCustomer(), BorderLayout.WEST);

			pnCenter.add(getScAddres(), BorderLayout.EAST);
			pnCenter.add(getPnLoyalty(), BorderLayout.CENTER);
		}
		return pnCenter;
	}
	private JScrollPane getScAddres() {
		if (scAddress == null) {
			scAddress = new JScrollPane();
			scAddress.getViewport().add(getTxAddress());
			// With line wrap on in txAddress and no horizontal scrollbar, long addresses wrap and
			// scroll only vertically.
			scAddress.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scAddress.setBorder(null);
		}
		return scAddress;
	}

	private JOButtonHover getBtCustomerSelect() {
		if (btCustomerSelect == null) {
			btCustomerSelect = new JOButtonHover("");
			btCustomerSelect.setIcon( OpImage.getInstance().getImageResource("/images/search-30.png") );
			btCustomerSelect.setPreferredSize(new Dimension(40, 35));
		}
		return btCustomerSelect;
	}
	private JOButtonHover getBtCustomerRemove() {
		if (btCustomerRemove == null) {
			btCustomerRemove = new JOButtonHover("");
			btCustomerRemove.setPreferredSize(new Dimension(40, 35));
			btCustomerRemove.setIcon( OpImage.getInstance().getImageResource("/images/remove-30.png") );
			btCustomerRemove.setBorder(null);
		}
		return btCustomerRemove;
	}
	private JLabel getLbCoverageArea() {
		if (lbCoverageArea == null) {
			lbCoverageArea = new JLabel("");
			lbCoverageArea.setHorizontalAlignment(SwingConstants.CENTER);
			lbCoverageArea.setOpaque(true);
			lbCoverageArea.setBackground(Color.PINK);
		}
		return lbCoverageArea;
	}
	private JPanel getPanel_1() {
		if (panel_1 == null) {
			panel_1 = new JPanel();
			panel_1.setOpaque(false);
			panel_1.setLayout(new BorderLayout(0, 0));
			panel_1.add(getLblNewLabel(), BorderLayout.NORTH);
		}
		return panel_1;
	}
	private JLabel getLblNewLabel() {
		if (lblNewLabel == null) {
			lblNewLabel = new JLabel(" Cliente  ");
			lblNewLabel.setVerticalAlignment(SwingConstants.TOP);
			lblNewLabel.setFont(lblNewLabel.getFont().deriveFont(Font.PLAIN, 18f));
			lblNewLabel.setForeground(OpColor.BLUE);
		}
		return lblNewLabel;
	}
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setBackground(Color.WHITE);
			panel.setLayout(new BorderLayout());
			// The search button is pinned to the top of the east column and the remove button to
			// the bottom.
			panel.add(getBtCustomerRemove(), BorderLayout.SOUTH);
			panel.add(getBtCustomerSelect(), BorderLayout.NORTH);
		}
		return panel;
	}
	private JLabel getLbLoyaltyPoints() {
		if (lbLoyaltyPoints == null) {
			lbLoyaltyPoints = new JLabel("");
			lbLoyaltyPoints.setFont(lbLoyaltyPoints.getFont().deriveFont(Font.PLAIN, 18f));
			lbLoyaltyPoints.setForeground(OpColor.BLUE);
			lbLoyaltyPoints.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return lbLoyaltyPoints;
	}
	private JLabel getLbLoyaltyPointsImage() {
		if (lbLoyaltyPointsImage == null) {
			lbLoyaltyPointsImage = new JLabel("");
			lbLoyaltyPointsImage.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return lbLoyaltyPointsImage;
	}
	private JLabel getLbLoyaltyPointsTitle() {
		if (lbLoyaltyPointsTitle == null) {
			lbLoyaltyPointsTitle = new JLabel("Pontos acumulados");
			lbLoyaltyPointsTitle.setFont(lbLoyaltyPointsTitle.getFont().deriveFont(18));
			lbLoyaltyPointsTitle.setForeground(OpColor.BLUE);
			lbLoyaltyPointsTitle.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return lbLoyaltyPointsTitle;
	}
	/**
	 * This whole panel is the click target for showLoyaltyPoints. It is transparent, so the white
	 * background behind it shows through.
	 */
	private JPanel getPnLoyalty() {
		if (pnLoyalty == null) {
			pnLoyalty = new JPanel(new BorderLayout());
			pnLoyalty.add(getLbLoyaltyPointsTitle(), BorderLayout.NORTH);
			pnLoyalty.add(getLbLoyaltyPoints(), BorderLayout.SOUTH);
			pnLoyalty.add(getLbLoyaltyPointsImage(), BorderLayout.CENTER);
			pnLoyalty.setOpaque(false);
		}
		return pnLoyalty;
	}

}
