/*
 * A panel where the operator picks one loyalty redemption option for the current customer and has
 * it validated before the window closes. Construction builds the layout, creates the shared button
 * listener, then fills one PointsRedemptionProductPanel per option from the Pdv customer
 * controller. A button click clears the other toggles and lets redeem decide whether the option
 * may be chosen, storing it in productRedeemSelected. confirm sends that option's id for
 * validation; on success it sets the confirm flag and hides the enclosing window, after which a
 * caller can read isConfirm and getValue.
 */
package com.selnolia.view2.loyalty;

import com.selnolia.application.Pdv;
import com.selnolia.core.loyalty.LoyaltyPointCustomer;
import com.selnolia.core.loyalty.LoyaltyPointOptionRedeem;
import com.selnolia.core.loyalty.LoyaltyPointRedeemValidadeResult;
import com.selnolia.core.order.OrderItem;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOLoadingPanel;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class PoinsRedemptionView extends JPanel implements JOConfirmPanel.ConfirmBarListener{
	
	private JOConfirmPanel pnConfirm;
	private JPanel pnCenter;
	/**
	 * Becomes true only after validation succeeds in confirm; cancel leaves it unchanged.
	 */
	private boolean confirm;
	private JLabel lblLbpointsname;
	private JPanel pnPointsProgram;
	private JPanel panel;
	
	/**
	 * Reset to null at the start of each redeem call, so it holds an option only while an accepted
	 * toggle is on.
	 */
	private LoyaltyPointOptionRedeem productRedeemSelected;
	private ActionListener mList = null;
	private JLabel lbMessage;
	private JOLoadingPanel pnLoading;
	private JPanel pnContainer;
    private JPanel pnTitle;
    private JLabel lbLogo;
	private JScrollPane sc;
    
    
	/**
	 * Create the panel.
	 */
	public PoinsRedemptionView( ) {
		// initEvents must run before update, because update attaches mList to each option's
		// button.
		initUI();
		initEvents();
		update();
	}

	private void initEvents() {
		mList = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Other toggles are cleared first so at most one stays on; redeem then judges the
				// clicked one.
				unCheckedOthers((JComponent)e.getSource() );
				redeem((JToggleButton)e.getSource() );
			}
		};
	}
	
	
	/**
	 * Every component of pnPointsProgram is cast to PointsRedemptionProductPanel, which holds
	 * because update adds only those. The clicked button keeps its state; each other one is
	 * unselected and given the look-and-feel's toggle background back.
	 */
	private void unCheckedOthers(JComponent comp) {
		for ( Component component :  pnPointsProgram.getComponents() ) {
			if (!((PointsRedemptionProductPanel)component).getBtRedeem().equals(comp)) {
				((PointsRedemptionProductPanel)component).getBtRedeem().setSelected(false);
				((PointsRedemptionProductPanel)component).getBtRedeem().setBackground( UIManager.getColor("ToggleButton.background") );
			}
		}
	}

	/**
	 * Each option is stored on its button under the "value" client property, which redeem reads
	 * back to know which option was clicked.
	 */
	private void update() {
		System.out.println("PoinsRedemptionView.update()");
		LoyaltyPointCustomer loyaltyCustomer = Pdv.getInstance()
				.getCustomerController().getLoyaltyCustomer();

		getLblLbpointsname().setText(
				String.valueOf(Pdv.getInstance().getCustomerController().getLoyaltyCustomer().getTotalPoints())+" pontos");
		
		for (LoyaltyPointOptionRedeem p : loyaltyCustomer.getOptions()) {
			PointsRedemptionProductPanel panel = new PointsRedemptionProductPanel(p);
			panel.getBtRedeem().addActionListener( mList );
			panel.getBtRedeem().putClientProperty("value", p);
			pnPointsProgram.add(panel);
		}
		updateImages();
	}

	/**
	 * Images load in a SwingWorker's background method, after all rows exist; done does nothing.
	 */
	public void updateImages() {
		SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() {
			@Override
			protected Boolean doInBackground() throws Exception {

				for (int i = 0; i < pnPointsProgram.getComponentCount(); i++) {
					Component comp = pnPointsProgram.getComponent(i);
					if (comp instanceof PointsRedemptionProductPanel) {
						((PointsRedemptionProductPanel) comp).updateImage();
					}
				}
				return true;
			}

			@Override
			protected void done() {

			}
		};
		worker.execute();
	}
	
	
	/**
	 * Turning a toggle off leaves the selection null and the message empty. Turning one on is
	 * refused, with the toggle switched back off, when the option cannot be redeemed or the cart
	 * already holds a redeem item, since only one is allowed per purchase. Otherwise the button
	 * turns green and the message shows the points to be spent.
	 */
	public void redeem(JToggleButton toggle) {
		System.out.println("PoinsRedemptionView.redeem() " + toggle.isSelected());
		productRedeemSelected = null;

		getLbMessage().setText("");
		
		if ( toggle.isSelected() ) {
			LoyaltyPointOptionRedeem redeem = (LoyaltyPointOptionRedeem)toggle.getClientProperty("value");
			if ( !redeem.isCanRedeem() ) {
				JOMessageDialog.showMessage("O cliente não tem pontos suficientes para resgatar esse produto.");
				toggle.setSelected(false);
				return;
			}
			OrderItem redeemItemInCart = Pdv.getInstance().getOrderController().getRedeemItemInCart();
			
			if ( redeemItemInCart != null ) {
				JOMessageDialog.showMessage("Só é permitido um item para resgate por compra. Remova o item "+redeemItemInCart.getProduct().getName() +" adicionar outro para resgate.");
				toggle.setSelected(false);
				return;
			}

			
			toggle.setBackground( Color.GREEN );
			System.out.println("PoinsRedemptionView.redeem() "  + redeem);
			productRedeemSelected = redeem;
			getLbMessage().setText("Serão utilizados "+redeem.getPointsToRedeem()+" pontos para resgatar o " + redeem.getName() );
			
		}
	}
	
	/**
	 * The title goes north; the loading panel fills the center and wraps the container holding the
	 * option list and the confirm bar.
	 */
	private void initUI() {
		this.setLayout(new BorderLayout());
		setPreferredSize(new Dimension(600,580));
		this.add(getPnTitle(),BorderLayout.NORTH);
		this.add(getPnLoadingPanel(),BorderLayout.CENTER);
	}

	private JPanel getPnTitle() {
		if ( pnTitle == null ) {
			pnTitle = new JPanel(new BorderLayout());
			pnTitle.setBackground(OpColor.BLUE);
			pnTitle.setBorder( BorderFactory.createMatteBorder(2, 0, 2, 0, OpColor.GREEN) );
			pnTitle.setPreferredSize(  new Dimension( 0,30)	);
			pnTitle.add( getLbLogo(), BorderLayout.CENTER );
		}
		return pnTitle;
	}

	private JLabel getLbLogo() {
		if ( lbLogo == null ) {
			lbLogo = new JLabel();
			lbLogo.setHorizontalAlignment(SwingConstants.CENTER);
			lbLogo.setVerticalAlignment(SwingConstants.CENTER);
			lbLogo.setText("Resgatar Pontos");
			lbLogo.setForeground( Color.WHITE );
			lbLogo.setFont( lbLogo.getFont().deriveFont(Font.PLAIN,20f) );	
		}
		return lbLogo;
	}

	private JPanel getPnConfirm() {
		if ( pnConfirm == null ) {
			pnConfirm = new JOConfirmPanel(this);
		}
		return pnConfirm;
	}
	
	/**
	 * confirm calls showLoading and hideLoading on this wrapper while validation runs.
	 */
	private JOLoadingPanel getPnLoadingPanel() {
		if (pnLoading == null) {
			pnLoading = new JOLoadingPanel(getPnContainer());
		}
		return pnLoading;
	}
	private JLabel getLbMessage() {
		if ( lbMessage == null) {
			lbMessage = new JLabel();
			lbMessage.setFont( lbMessage.getFont().deriveFont(20f) );
			lbMessage.setOpaque(true);
			lbMessage.setBackground( Color.YELLOW.brighter());
			
		}
		return lbMessage;
	}

	private JPanel getPnContainer() {
		if (pnContainer == null) {
			pnContainer = new JPanel(new BorderLayout());
			pnContainer.add(getPnConfirm(),BorderLayout.SOUTH);
			pnContainer.add(getPnCenter(), BorderLayout.CENTER);
		}
		return pnContainer;
	}

	
	/**
	 * Points header north, scrolling option list center, selection message south.
	 */
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setBorder(BorderFactory.createEtchedBorder());
			pnCenter.setLayout(new BorderLayout(0, 0));
			pnCenter.add(getSc(), BorderLayout.CENTER);
			pnCenter.add(getLbMessage(),BorderLayout.SOUTH );
			pnCenter.add(getPanel(), BorderLayout.NORTH);
		}
		return pnCenter;
	}
	
    


	/**
	 * Does nothing with no option chosen, or if the operator declines the question. Every callback
	 * path hides the loading panel. A null result or a false status shows the message and keeps
	 * the panel open for another choice; success sets confirm and hides the enclosing window.
	 */
	@Override
	public void confirm() {
		if (productRedeemSelected != null	) {
			if ( JOMessageDialog.showMessageQuestion("Deseja realmente resgatar os pontos do cliente? ") ) {
				pnLoading.showLoading("Validando o resgate o produto. Por favor, aguarde...");
				Pdv.getInstance().getCustomerController().loyaltyPointsValidadeRedeem(productRedeemSelected.getId(), new ActionClientListener<LoyaltyPointRedeemValidadeResult>(){
	
					@Override
					public void onSucess(String msg,LoyaltyPointRedeemValidadeResult result) {
						if (result == null) {
							JOMessageDialog.showMessage(msg);
							pnLoading.hideLoading();
						}else if (!result.isStatus()) {
							JOMessageDialog.showMessage(msg);
							pnLoading.hideLoading();
						}else {
							pnLoading.hideLoading();
							confirm = true;
							getFocusCycleRootAncestor().setVisible(false);
						}
						
					}
	
					@Override
					public void onFinish() {
					}
	
					@Override
					public void onExceptionToUser(String msg, Exception e) {
						JOMessageDialog.showMessage(msg);
						pnLoading.hideLoading();
					}
				});
			}
		}
		 
	}

	/**
	 * Hides the window without touching confirm, so isConfirm stays as it was.
	 */
	@Override
	public void cancel() {
		getFocusCycleRootAncestor().setVisible(false);	
	}

	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}
	
	private JLabel getLblLbpointsname() {
		if (lblLbpointsname == null) {
			lblLbpointsname = new JLabel("blCustomerPoints");
			lblLbpointsname.setForeground( Color.BLUE);
			lblLbpointsname.setHorizontalAlignment(SwingConstants.CENTER);
			lblLbpointsname.setVerticalAlignment(SwingConstants.CENTER);
			lblLbpointsname.setFont( lblLbpointsname.getFont().deriveFont(Font.PLAIN, 24f) );
		}
		return lblLbpointsname;
	}
	
	/**
	 * Only vertical scrolling: the horizontal bar is never shown.
	 */
	private JScrollPane getSc() {
		if (sc == null) {
			sc = new JScrollPane();
			sc.setBorder(null);
			sc.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			sc.getViewport().add(getPanel_1());
		}
		return sc;
	}
	private JPanel getPanel_1() {
		if (pnPointsProgram == null) {
			pnPointsProgram = new JPanel();
			pnPointsProgram.setBackground(Color.white);
			pnPointsProgram.setLayout(new VerticalLayout());
		}
		return pnPointsProgram;
	}
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setBackground(Color.WHITE);
			panel.setPreferredSize(new Dimension(10,50));
			panel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
			panel.setBorder( BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY) );
			panel.add( getLblLbpointsname() );
		}
		return panel;
	}

	
	/**
	 * The chosen option, or null when none is selected.
	 */
	public LoyaltyPointOptionRedeem getValue() {
		return productRedeemSelected;
	}


}
