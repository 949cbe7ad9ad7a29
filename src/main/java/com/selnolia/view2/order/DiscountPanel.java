/*
 * Shows the discount row of an order: a button or plain caption, the name of the applied discount
 * and the discounted amount. setValue only changes the labels from ids and values that the caller
 * passes in, and keeps the order total for later dialogs. showDiscountList checks the user's
 * permission, lets them pick a discount, and then either collects a manual value (optionally with
 * a required reason), runs the promocode view, or applies the chosen discount directly, always
 * reporting the result through DiscountListener.
 */
package com.selnolia.view2.order;

import com.selnolia.application.Pdv;
import com.selnolia.core.discount.Discount;
import com.selnolia.core.exception.WithoutPermitionException;
import com.selnolia.core.loyalty.LoyaltyPromocode;
import com.selnolia.core.user.AccessController;
import com.selnolia.core.user.UserFeatureEnum;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JODialogOptions;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextAreaDialog;
import com.selnolia.view2.loyalty.PromoCodeView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DiscountPanel extends JPanel {
	private JButton lblDiscountDes;
	private JLabel lbDiscount;
	private JLabel lbDiscountSelected;
	private JPanel pnDiscountSelected;
	private DiscountListener listener;
	/**
	 * Order total taken from the last setValue call; it is passed to the manual and promocode
	 * dialogs as their base.
	 */
	private int totalValue;
	private JLabel lbDescription;
	private JButton btPromoCode;

	public DiscountPanel(DiscountListener listener) {
		this.listener = listener;
		initUI();
		initEvents();
	}
	
	

	public void setShowDiscountButton(boolean b) {
		// Hides both first so that exactly one of the button and the plain caption is visible
		// afterwards.
		getLblDiscountDes().setVisible(false);
		getLblDescription().setVisible(false);
		
		if (b) getLblDiscountDes().setVisible(true);		
		else getLblDescription().setVisible(true);		
	}

	
	public void setValue(Integer discountId, int value, int totalValue, String obs) {
		
		System.out.println("DiscountPanel.setValue() discountId "+ discountId+" value: " + value +" totalValue: "+totalValue);
		this.totalValue = totalValue;
		
		// Id null or 0 means no discount: the name is blanked and the amount shows as zero.
		if (discountId == null || discountId == 0)  {
			lbDiscountSelected.setText(" ");
			lbDiscount.setText("(-) "+DoubleUtil.toString(0));
		} else {
			
			// Id -1 marks a manual discount, whose reason, if given, is added to the label, as in
			// "(Manual: reason)".
			if (discountId == -1) {
				lbDiscountSelected.setText("(Manual)");
				if (obs != null) {
					String obsTx = obs;
					lbDiscountSelected.setText("(Manual: " + obsTx +")");
				}
			}
			else if (discountId > 0) {
				// A positive id that is not found in the discount cache is labelled as a points
				// redemption.
				Discount discount = Pdv.getInstance().getDiscountCache().getById(discountId);
				if (discount != null) lbDiscountSelected.setText("("+discount.getDescription()+")");
				else lbDiscountSelected.setText("(Resgate de pontos)");
			}
			
			// Reached for any non-zero id, including negative ids other than -1, which keep the
			// previous name but still update the amount.
			lbDiscount.setText("(-) "+DoubleUtil.toString(value));
			
		}
	}
	
	private void initEvents() {
		
	}

	public void showDiscountList() {
		AccessController accessController = Pdv.getInstance().getLoginController();
		try {
			// Permission is signalled only by an exception; when it is thrown a message is shown
			// and no list is opened.
			accessController.isAllow(UserFeatureEnum.ORDER_DISCOUNT);
		} catch (WithoutPermitionException e1) {
			JOMessageDialog.showMessage(e1.getMessage());
			e1.printStackTrace();
			return;
		}
		List<Discount> discounts = Pdv.getInstance().getDiscountCache().getDiscounts();
		JODialogOptions<Discount> list = new JODialogOptions<Discount>("Selecione o desconto para aplicar", discounts);
		list.setPreferredSizeWindow(new Dimension(550, 450));
		list.showList();
		if (list.isConfirm()) {
			Discount discount = list.getValue();
			// Id -1 in the list opens the manual flow; when the settings require a reason, it must
			// be confirmed before the value keyboard is shown.
			if (discount.getId() == -1) {
				boolean obsRequired = Pdv.getInstance().getSettingsController().isOrderDiscountObsRequired();
				if (obsRequired) {
					JOTextAreaDialog dialog = new JOTextAreaDialog();
					// The prompt states a minimum of 10 characters; cancelling it stops the whole
					// flow with a message.
					boolean confirmedObs = dialog.show("Informe o motivo do desconto do pedido (Mínimo 10 caracteres)", 10, 128);
					if (!confirmedObs) {
						JOMessageDialog.showMessage("A observação é obrigatória para o desconto manual");
						return;
					}
					
					DiscountManualView manual = new DiscountManualView(totalValue);
					JODialog.getInstance().show(manual);
					// The reason is passed on only when the manual value is also confirmed;
					// otherwise nothing is reported.
					if (manual.isConfirm()) listener.setDiscount(discount, manual.getValue(), dialog.getValue());					
				} else {
					DiscountManualView manual = new DiscountManualView(totalValue);
					JODialog.getInstance().show(manual);
					if (manual.isConfirm()) listener.setDiscount(discount, manual.getValue(), null);
					
				}
			} 
			else if (discount.getId() == -2) {
				PromoCodeView promocodeView = new PromoCodeView(totalValue);
				JODialog.getInstance().show(promocodeView);
				if (promocodeView.isConfirm()) {
					listener.setPromocode(promocodeView.getValue());
				}
			}
			else {
				// Any other entry is a predefined discount, so the manual value is 0 and there is
				// no reason.
				listener.setDiscount(discount, 0, null);
			}			
		}
	}

	private void initUI() {
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		setPreferredSize(new Dimension(10, 30));
		setLayout(new BorderLayout(0, 0));
		
		JPanel pn = new JPanel(new BorderLayout());
		pn.setOpaque(false);
		pn.add(getLblDiscountDes(), BorderLayout.WEST);
		pn.add(getLblDescription(), BorderLayout.EAST);
		add(pn, BorderLayout.WEST);
		
		add(getPnDiscountSelect(), BorderLayout.CENTER);
		add(getlbDiscount(), BorderLayout.EAST);
	}

	private JButton getLblDiscountDes() {
		if (lblDiscountDes== null) {
			lblDiscountDes= new JButton("Desconto");
			lblDiscountDes.setFont(getFont().deriveFont(Font.PLAIN, 14f));
			lblDiscountDes.addActionListener(e-> showDiscountList());
		}
		return lblDiscountDes;
	}
	
	private JLabel getLblDescription() {
		if (lbDescription== null) {
			lbDescription= new JLabel("Desconto: ");
			lbDescription.setFont(getFont().deriveFont(Font.PLAIN, 14f));
			lbDescription.setVisible(false);
		}
		return lbDescription;
	}

	private JLabel getlbDiscount() {
		if (lbDiscount == null) {
			// Placeholder text that stays until the first setValue call.
			lbDiscount = new JLabel("+ R$ 100,00");
			lbDiscount.setFont(getFont().deriveFont(Font.BOLD, 14f));
		}
		return lbDiscount;
	}
	
	private JLabel getLbDiscountSelected() {
		if (lbDiscountSelected == null) {
			lbDiscountSelected = new JLabel("");
		}
		return lbDiscountSelected;
	}

	private JPanel getPnDiscountSelect() {
		if (pnDiscountSelected == null) {
			pnDiscountSelected = new JPanel();
			pnDiscountSelected.setOpaque(false);
			pnDiscountSelected.setLayout(new BorderLayout());
			pnDiscountSelected.add(getLbDiscountSelected(), BorderLayout.CENTER);
		}
		return pnDiscountSelected;
	}


	/**
	 * Receives the outcome of showDiscountList: a discount with its manual value and reason, or a
	 * promocode.
	 */
	public interface DiscountListener {
		public void setDiscount(Discount discount, int manualValue, String obs);
		public void setPromocode(LoyaltyPromocode promocode);
	}

}
