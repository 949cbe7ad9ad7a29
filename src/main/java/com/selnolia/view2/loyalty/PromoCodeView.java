/*
 * Swing panel where the operator types a promotional code, checks it with the loyalty controller
 * against the order total, and then redeems it. Pressing Enter in the field or clicking Validar
 * runs validatePromocode. That method shows a loading overlay over the centre panel, sends the
 * code with the optional customer uuid, and fills the result box through updateMsg when the reply
 * arrives. updateMsg keeps the stored promocode, the result labels and the Resgatar button in
 * step, so the button shows only while a valid code is held. The confirm bar's handlers set the
 * confirm flag and hide the focus-cycle root ancestor, after which a caller can read isConfirm and
 * getValue.
 */
package com.selnolia.view2.loyalty;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.loyalty.LoyaltyPromocode;
import com.selnolia.core.loyalty.LoyaltyPromocodeValidadeResult;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOLoadingPanel;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class PromoCodeView extends JPanel implements JOConfirmPanel.ConfirmBarListener{
	
	private JOConfirmPanel pnConfirm;
	private JPanel pnCenter;
	private JTextField textField;
	private JLabel lblPromocode;
	private KeyAdapter keyListener;
	/**
	 * True after a successful validation or a confirmed question; false after a failed validation
	 * or cancel.
	 */
	private boolean confirm;
	/**
	 * confirm() asks its question only while this is true.
	 */
	protected boolean finded;
	private JPanel pnTitle;
	private JLabel lbLogo;
	private JButton btnResgatar;
	private JOLoadingPanel pnLoading;
	private JPanel pnPromocodeResult;
	private JLabel lblNewLabel;
	private Customer customer;
	/**
	 * Passed unchanged to the controller with each validation request.
	 */
	private int orderTotalValue;
	private JLabel lbMsg;
	private JLabel lbName;
	private JLabel lbDesconto;
	private JLabel lbValidade;
	/**
	 * Holds the code from the last successful validation; updateMsg resets it to null before each
	 * result, so a failed check clears an earlier valid code.
	 */
	private LoyaltyPromocode promocode;

	/**
	 * initUI must run before initEvents, because building the centre panel is what creates
	 * textField, and validatePromocode reads textField and pnLoading directly.
	 */
	public PromoCodeView(int orderTotalValue) {
		this.orderTotalValue = orderTotalValue;
		initUI();
		initEvents();
	}

	private void initEvents() {
		keyListener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER ){
					validatePromocode();
				}
			}
		};
		
		getTextField().addKeyListener(keyListener);
	}

	private void initUI() {
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(500, 350));
		add(getPnTitle(),BorderLayout.NORTH);
		add(getPnConfirm(),BorderLayout.SOUTH);
		add(getPnLoading(),BorderLayout.CENTER);
	}
	
	/**
	 * An empty or blank code stops here with a message and sends no request.
	 */
	private void validatePromocode() {
		String promocode = textField.getText().trim();
		if(!StringsUtil.isValid(promocode)) {
			JOMessageDialog.showMessage("Digite o código promocional para validar.");
			return;
		}
		
		pnLoading.showLoading("Validando código promocional");
		// When customer is null, null is sent in place of the uuid. Every callback branch that
		// ends the wait also calls hideLoading, because onFinish does nothing.
		Pdv.getInstance().getLoyaltyController().validadePromocode(promocode,customer !=null ?customer.getUuid() : null,orderTotalValue, new ActionClientListener<LoyaltyPromocodeValidadeResult>() {
			
			@Override
			public void onSucess(String msg, LoyaltyPromocodeValidadeResult result) {
				
				// A null result means there is nothing for updateMsg to show, so only the server
				// message is displayed.
				if(result ==null) {
					JOMessageDialog.showMessage(msg);
					pnLoading.hideLoading();
				}else if(result.isStatus()) {
					
					updateMsg(result);
					pnLoading.hideLoading();
					confirm = true;
					
				}else {
					// A rejected code still goes through updateMsg so its message shows in the
					// box, and the confirm flag drops back to false.
					updateMsg(result);
					confirm = false;
					JOMessageDialog.showMessage(msg);
					pnLoading.hideLoading();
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

	/**
	 * The loading panel wraps pnCenter, so pnCenter and all its children are built the first time
	 * this is called.
	 */
	private JOLoadingPanel getPnLoading() {
		if(pnLoading ==null) {
			pnLoading = new JOLoadingPanel(getPnCenter());
		}
		return pnLoading;
	}
	
	/**
	 * The OK button is hidden and every label cleared first, so a failed result never leaves the
	 * name, discount or date of an earlier valid code on screen.
	 */
	private void updateMsg(LoyaltyPromocodeValidadeResult result){
		pnPromocodeResult.setVisible(true);
		getPnConfirm().getBtnOk().setVisible(false);
		lbName.setText("");
		lbDesconto.setText("");
		lbValidade.setText("");
		// The message is wrapped in HTML so a long text can wrap inside the fixed-width box.
		lbMsg.setText("<html>"+result.getMsg()+"</html>");
		promocode =null;
		if(result.isStatus()) {
			promocode = result.getPromocode();
			lbName.setText(result.getPromocode().getName());
			String descontoString = " Desconto de "+DoubleUtil.toCurrency(result.getPromocode().getMoneyValue());
			
			// A percentage takes priority over the money value. The stored fraction is multiplied
			// by 100 before formatting, so 0.15 is shown as 15 followed by %.
			if(result.getPromocode().getPercentValue() > 0)
				descontoString = " Desconto de "+DoubleUtil.toString(result.getPromocode().getPercentValue() *100)+"%";
				
			lbDesconto.setText(descontoString);
			// The expiry date is shown as day/month/year, for example 05/03/2030.
			lbValidade.setText("Válido até "+new SimpleDateFormat("dd/MM/yyyy").format(result.getPromocode().getExpireDate()));
			getPnConfirm().getBtnOk().setVisible(true);
		}
		
	}

	private JPanel getPnTitle() {
		if(pnTitle == null){
			pnTitle = new JPanel(new BorderLayout());
			pnTitle.setBackground(OpColor.BLUE);
			pnTitle.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, OpColor.GREEN));
			pnTitle.setPreferredSize(new Dimension(0, 30));
			pnTitle.add(getLbLogo(),BorderLayout.CENTER);
		}
		return pnTitle;
	}
	
	private JLabel getLbLogo(){
		if(lbLogo == null){
			lbLogo = new JLabel();
			lbLogo.setHorizontalAlignment(SwingConstants.CENTER);
			lbLogo.setVerticalAlignment(SwingConstants.CENTER);
			lbLogo.setText("Resgatar Código Promocional (Promocode)");
			lbLogo.setForeground(Color.WHITE);
			lbLogo.setFont(lbLogo.getFont().deriveFont(Font.PLAIN,20));
		}
		return lbLogo;
	}
	
	private JOConfirmPanel getPnConfirm() {
		if(pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.getBtnOk().setText("Resgatar");
			pnConfirm.getBtnOk().setBackground(Color.GREEN);
			pnConfirm.getBtnOk().setVisible(false);
		}
		return pnConfirm;
	}
	
	/**
	 * The null layout places every child by its setBounds coordinates.
	 */
	private JPanel getPnCenter() {
		if(pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setBorder(BorderFactory.createEtchedBorder());
			pnCenter.setLayout(null);
			pnCenter.add(getTextField());
			pnCenter.add(getPnPromocodeResult());
			pnCenter.add(getBtnResgatar());
			pnCenter.add(getLblNewLabel());
		}
		return pnCenter;
	}

	private JPanel getPnPromocodeResult() {
		if(pnPromocodeResult ==null) {
			pnPromocodeResult = new JPanel();
			// The box starts hidden, so its initial label texts are never seen; updateMsg clears
			// them each time it shows the box.
			pnPromocodeResult.setVisible(false);
			pnPromocodeResult.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			pnPromocodeResult.setBackground(Color.WHITE);
			pnPromocodeResult.setBounds(67, 113, 358, 113);
			pnPromocodeResult.setLayout(new VerticalLayout());
			pnPromocodeResult.add(getLbMsg());
			pnPromocodeResult.add(getLbName());
			pnPromocodeResult.add(getLbDesconto());
			pnPromocodeResult.add(getLbValidade());
		}
		return pnPromocodeResult;
	}

	private JTextField getTextField() {
		if(textField ==null) {
			textField = new JTextField();
			textField.setBounds(59, 46, 248, 39);
			textField.setColumns(10);
		}
		return textField;
	}
	
	/**
	 * Without the finded flag, the confirm flag keeps the value the last validation set. The panel
	 * closes in every case.
	 */
	@Override
	public void confirm() {
		if(finded) {
			if(JOMessageDialog.showMessageQuestion("Deseja realmente utilizar o PromoCode? ")) {
				confirm = true;
			}
		}
		getFocusCycleRootAncestor().setVisible(false);
	}

	@Override
	public void cancel() {
		// Cancel always clears the flag, even after a valid code was found.
		confirm = false;
		getFocusCycleRootAncestor().setVisible(false);
	}
	
	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}
	
	private JButton getBtnResgatar() {
		if(btnResgatar == null) {
			btnResgatar = new JButton("Validar");
			btnResgatar.setBounds(308, 49, 117, 35);
			btnResgatar.addActionListener(e->{
				
				validatePromocode();
				
			});
		}
		return btnResgatar;
	}
	
	private JLabel getLblNewLabel() {
		if(lblNewLabel ==null) {
			lblNewLabel = new JLabel("Informe o código");
			lblNewLabel.setBounds(39, 28, 140, 16);
		}
		return lblNewLabel;
	}
	private JLabel getLbMsg() {
		if(lbMsg ==null) {
			lbMsg = new JLabel("Promocode válido");
			lbMsg.setFont(lbMsg.getFont().deriveFont(Font.BOLD));
			lbMsg.setHorizontalAlignment(JLabel.CENTER);
			lbMsg.setPreferredSize(new Dimension(10, 40));
		}
		return lbMsg;
	}
	
	private JLabel getLbName() {
		if(lbName ==null) {
			lbName = new JLabel("Promode de teste");
			lbName.setBounds(6, 27, 346, 16);
			
		}
		return lbName;
	}
	
	private JLabel getLbDesconto() {
		if(lbDesconto ==null) {
			lbDesconto = new JLabel("Desconto de 10,00");
			lbDesconto.setBounds(6, 54, 346, 16);
		}
		return lbDesconto;
	}
	private JLabel getLbValidade() {
		if(lbValidade ==null) {
			lbValidade = new JLabel("Valido ate 22/03/2201");
			lbValidade.setBounds(6, 82, 346, 16);
		}
		return lbValidade;
	}
	/**
	 * Returns null until a validation succeeds, and null again after a later one fails.
	 */
	public LoyaltyPromocode getValue() {
		return promocode;
	}
}
