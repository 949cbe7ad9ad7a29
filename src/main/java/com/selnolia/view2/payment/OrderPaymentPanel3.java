/*
 * Runs the payment step of a sale in a Swing panel: the cashier types an amount on the numeric
 * keypad, then picks a payment group or method, and each choice becomes an OrderPayment handed to
 * the OrderPaymentListener, which owns the payment list and the totals. Plain methods are added at
 * once, while TEF card methods and PIX go through their singleton controllers, which call back
 * into onMessage or paymentPixAproved; during that wait the center area shows a waiting panel
 * instead of the default view. Every change redraws the payment rows, the paid, owed and change
 * totals, and refills the keypad with what is still owed. Confirm checks the document and totals
 * and hides the enclosing window, after which callers read isConfirm and getDocument.
 */
package com.selnolia.view2.payment;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.payment.PaymentGroup;
import com.selnolia.core.payment.PaymentMethod;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.ValidateInfosUtil;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.integrations.pix.PixController;
import com.selnolia.integrations.pix.PixListener;
import com.selnolia.integrations.tef.TefListener;
import com.selnolia.integrations.tef.TefResponse;
import com.selnolia.integrations.tef.sitef.TEFController;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.basic.WrapLayout;
import com.selnolia.view2.components.CustomScrollBarUI;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOKeyboardNumber;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOPanelShadow;
import com.selnolia.view2.components.JOTextFieldNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

public class OrderPaymentPanel3 extends JOPanelShadow implements JOConfirmPanel.ConfirmBarListener, TefLoadingPanel2.TefLoadingPanelListener, TefListener, PixListener {

	private Logger log = Logger.getLogger(getClass().getName());
	
	private JPanel pnValue;
	private JOKeyboardNumber pnKeyboard;
	private JPanel pnPaymentGroups;
	private JPanel pnContainerPayments;
	private JScrollPane scPayments;
	private JPanel pnPayments;
	private JPanel pnTotals;
	private JOConfirmPanel pnConfirm;
	private JLabel lblNewLabel;
	private JLabel lblTotalPayments;
	private JLabel lblNewLabel_2;
	private JLabel lblTotalOrder;
	private JLabel lblDifText;
	private JLabel lblDif;
	private JPanel pnContextPayments;
	private JScrollPane scOptions;
	private JPanel pnOptions;
	/**
	 * Set when a TEF or PIX attempt starts in this panel and cleared only when a plain payment is
	 * added; cancel uses them to decide which controller to abort and whether payments may be
	 * cleared.
	 */
	private boolean isTefPayment = false;
	private boolean isPixPayment = false;

	/**
	 * Group buttons carry their PaymentGroup in the "value" client property. Groups with no
	 * methods never get a button in showPaymentGroups, so get(0) always has an element here.
	 */
	private ActionListener acListGroup = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			
			PaymentGroup group = (PaymentGroup) ((JComponent) e.getSource()).getClientProperty("value");
			
			if(group.getPaymentMethods().size() > 1){
				showPaymentOptions(group);
			}else {
				addNewOrderPayment(group.getPaymentMethods().get(0));
			}
			
		}
	};
	/**
	 * Option buttons carry a PaymentMethod; the "back" pseudo-method added by showPaymentOptions
	 * returns to the payment list instead of paying.
	 */
	private ActionListener acListOption = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			
			PaymentMethod method = (PaymentMethod) ((JComponent) e.getSource()).getClientProperty("value");
			
			if(method.getMethodKey().equals("back")) {
				showOrderPaymentList();
			}else {
				addNewOrderPayment(method);
			}
			
		}
		
	};
	private ActionListener acListRemovePayment = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			
			OrderPayment orderPayment = (OrderPayment) ((JComponent) e.getSource()).getClientProperty("value");
			removePayment(orderPayment);
			
		}
		
	};
	/**
	 * Writes the checkbox state straight into the OrderPayment it is bound to, so the listener's
	 * list sees the advance-payment flag without a rebuild.
	 */
	private ItemListener itemAdvancePaymentListener = new ItemListener() {
		
		@Override
		public void itemStateChanged(ItemEvent e) {
			System.out.println("OrderPaymentPanel3.itemAdvancePaymentListener.new ItemListener() {...}.itemStateChanged() "+e.getStateChange());
			
			Object clientProperty = ((JComponent)e.getSource()).getClientProperty("value");
			if(clientProperty != null) {
			
				OrderPayment payment = (OrderPayment) clientProperty;
				payment.setAdvancePayment(e.getStateChange() == ItemEvent.SELECTED);
			}
			
			
		}
	};
	private boolean confirm;
	private OrderPaymentListener listener;
	private JPanel pnCenter;
	private TefLoadingPanel2 pnProcessingTef;
	private JPanel pnDefault;
	/**
	 * The TEF payment waiting for a controller answer; onMessage completes it on approval and
	 * removes it on CANCEL_APPROVED.
	 */
	private OrderPayment orderPaymentTEf;
	private JPanel pnTitle;
	private JLabel lbLogo;
	private boolean tefIsRunnig;
	private JLabel lblDocument;
	private JOTextFieldNumber txDocument;
	private JPanel pnDocument;
	private boolean totalValueRequired;
	private PixLoadingPanel pnProcessingPix;
	/**
	 * The PIX payment waiting for paymentPixAproved.
	 */
	private OrderPayment orderPaymentPix;
	private boolean pixIsRunnig;

	
	public OrderPaymentPanel3(OrderPaymentListener listener) {
		// Delegates with totalValueRequired false, so partial payment is allowed for scheduled
		// orders.
		this(listener, false);
	}
	
	// totalValueRequired: se true os pagamentos tem que cobrir o valor total do pedido
	public OrderPaymentPanel3(OrderPaymentListener listener, boolean totalValueRequired) {
		super(10);
		this.listener = listener;
		this.totalValueRequired = totalValueRequired;
		
		// The order matters: changeContext(getPnDefault()) is what builds the keypad, group
		// column, document field and total labels. showPaymentGroups and showTotals use those
		// fields directly, so they must run after it.
		initUI();
		changeContext(getPnDefault());
		
		showPaymentGroups(Pdv.getInstance().getPaymentCache().getGroups());
		showOrderPaymentList();
		
		// Registers this panel to receive the TEF and PIX callbacks handled below.
		TEFController.getInstance().setListener(this);
		PixController.getInstance().setListener(this);
	}
	
	/**
	 * Amounts are int values in cents, as the messages show (500 is R$ 5,00). For example, total
	 * 12000 and paid 15000 give dif 3000, which is shown in blue as change. A dif of 0 hides the
	 * number and shows the green "paid" text.
	 */
	private void showTotals() {

		int dif = listener.getTotalPayment() - listener.getTotal();
		
		lblTotalOrder.setText(DoubleUtil.toString(listener.getTotal()));
		lblTotalPayments.setText(DoubleUtil.toString(listener.getTotalPayment()));
		lblDif.setText(DoubleUtil.toString(dif));
		
		// TROCO
		
		if(dif == 0) {
			
			lblDifText.setText("Valor total pago!");
			lblDifText.setForeground(Color.GREEN.darker());
			lblDif.setForeground(Color.GREEN.darker());
			lblDif.setText("");
			
		}
		else if(dif > 0) {
			lblDifText.setText("Troco de: ");
			lblDifText.setForeground(Color.BLUE.darker());
			lblDif.setForeground(Color.BLUE.darker());
			
		}else { // DEVEDOR
			lblDifText.setText("Falta pagar: ");
			lblDifText.setForeground(Color.RED.darker());
			lblDif.setForeground(Color.RED.darker());
		}	
	}
	/**
	 * The keypad value becomes the payment amount. PIX is checked before TEF, and anything that is
	 * neither is added to the listener at once and redrawn.
	 */
	private void addNewOrderPayment(PaymentMethod method) {
		OrderPayment orderPayment = new OrderPayment();
		orderPayment.setMethodKey(method.getMethodKey());
		orderPayment.setMethodName(method.getName());
		orderPayment.setValue(DoubleUtil.toInt(pnKeyboard.getValue()));
		
		if(method.isPix()) {
			addPaymentPix(orderPayment);
			return;
		}
		// pagamentos que não sao TEF sao adicionados diretamente na lista de pagamentos
		if(!method.isTef()) {
			isTefPayment = false;
			isPixPayment = false;
			listener.addPayment(orderPayment);
			showOrderPaymentList();
		}else {
			orderPayment.setTef(true);
			addPaymentTef(orderPayment);
		}
		
	}
	/**
	 * Rejects a filled document field that is neither a CPF nor a CNPJ, and rejects a zero amount.
	 * It then remembers the payment and starts the controller call chosen by the method key,
	 * compared without regard to case. Confirm and cancel stay disabled until onMessage or abort
	 * turns them back on.
	 */
	private void addPaymentTef(OrderPayment orderPayment) {
		// se o campo CPF/CNPJ estiver preenchido ele tem que ser valido
		// se o campo estiver vazio pode ser enviado
		if (StringsUtil.isValid(txDocument.getText()) && !ValidateInfosUtil.isCPF(txDocument.getText()) && !ValidateInfosUtil.isCNPJ(txDocument.getText())) {
			log.info("Erro na validacao: CPF / CNPJ invalido.......");
			JOMessageDialog.showMessage(
					"<html>CPF ou CNPJ inválido, por favor confira e tente novamente.<br/> Se não for informar deixe vazio.</html>",
					2);
			return;
		}
		
		// não é possível pagamentos com valor ZERADOS
		if(orderPayment.getValue() == 0) {
			JOMessageDialog.showMessage("O valor para o pagamento deve ser maior que zero");
			return;
		}
		
		tefIsRunnig = true;
		// A fresh waiting panel for each transaction; getPnProcessingTef returns this instance
		// from now on.
		pnProcessingTef = new TefLoadingPanel2(this);
		orderPaymentTEf = orderPayment;
		if(!isTefPayment) {
			isTefPayment = true;
		}
		
		if(orderPayment.getMethodKey().equalsIgnoreCase("tefdebito")) {
			TEFController.getInstance().payDebit(orderPayment.getValue());
		}else if(orderPayment.getMethodKey().equalsIgnoreCase("tefcredito")) {
			TEFController.getInstance().payCredit(orderPayment.getValue());
		}else if(orderPayment.getMethodKey().equalsIgnoreCase("tefvoucher")) {
			TEFController.getInstance().payVoucher(orderPayment.getValue());
		}else if(orderPayment.getMethodKey().equalsIgnoreCase("tefother")) {
			TEFController.getInstance().payOthers(orderPayment.getValue());
		}
		else if(orderPayment.getMethodKey().equalsIgnoreCase("tefmanual")) {
			TEFController.getInstance().payCreditManual(orderPayment.getValue());
		}
		else if (orderPayment.getMethodKey().equalsIgnoreCase("tefconfirm")) {
			// The confirm key resolves a pending transaction and does not use the amount.
			TEFController.getInstance().confirmPendingTransaction();
		}
		
		getPnProcessingTef().setMessage("Iniciando o tef...aguarde.", TefResponse.Type.MESSAGE);
		changeContext(getPnProcessingTef());
		getPnConfirm().setEnabledConfirm(false);
		getPnConfirm().setEnabledCancel(false);
	}
	/**
	 * Returns the document field text as is when it is filled. Otherwise it shows a modal dialog
	 * and returns what was typed only if it is a valid CPF or CNPJ, and null otherwise.
	 */
	private String getCPFCNPJ() {

		if (!StringsUtil.isValid(txDocument.getText())) {
			
			JPanel panel = new JPanel(new VerticalLayout());
			JLabel label = new JLabel("Informe o CPF ou CNPJ para criação do pagamento via PIX");
			JOTextFieldNumber input = new JOTextFieldNumber();
			panel.add(label);
			panel.add(input);
			// Focus is requested both here and through selectInitialValue, so the dialog opens
			// with the cursor in the input.
			SwingUtilities.invokeLater(() -> {
				input.requestFocus();
			});
			
			JOptionPane optionPane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE) {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void selectInitialValue() {
					input.requestFocusInWindow();
				}
			};
			
			// createDialog yields a modal dialog, so this call blocks until the cashier closes it,
			// and the text is read afterwards.
			optionPane.createDialog(getFocusCycleRootAncestor(), "Pagamento via PIX").setVisible(true);
			
			String result = input.getText();
			
			if (!ValidateInfosUtil.isCPF(result) && !ValidateInfosUtil.isCNPJ(result)) {
				JOMessageDialog.showMessage(
						"<html>O CPF ou CNPJ é obrigatório para pagamneto PIX. <br/> Por favor, confira e informe novamente.</html>",
						2);
				return null;
			}

			return result;
		}
		return txDocument.getText();
	}
	/**
	 * The document is asked for before the amount checks, so the dialog can appear even for a zero
	 * or too-small amount. The minimum is 500 cents; for example, a keypad value giving 499 is
	 * refused.
	 */
	private void addPaymentPix(OrderPayment orderPayment) {
		
		String cpfCnpj = getCPFCNPJ();
		// sem CPF/CNPJ valido sai fora
		if (!StringsUtil.isValid(cpfCnpj)) {
			log.info("Erro na validacao: CPF / CNPJ invalido.......");
			return;
		}
		
		log.info("tudo certo com o CPF/CNPJ ... vai criar pagamento pix");
		
		// não é possível pagamentos com valor ZERADOS
		if(orderPayment.getValue() == 0) {
			JOMessageDialog.showMessage("O valor para o pagamento deve ser maior que zero");
			return;
		}
		
		if(orderPayment.getValue() < 500) {
			JOMessageDialog.showMessage("O valor mínimo para pagamento PIX é de R$ 5,00");
			return;
		}
		
		if(!isPixPayment) {
			isPixPayment = true;
		}
		
		orderPayment.setPixPdv(true);
		
		orderPaymentPix = orderPayment;
		
		// The controller's own processing panel replaces the center until paymentPixAproved or
		// resetPayments runs.
		PixController.getInstance().createPay(cpfCnpj, orderPayment.getValue());
		
		changeContext(PixController.getInstance().getProcessingPix());
		getPnConfirm().setEnabledConfirm(false);
		getPnConfirm().setEnabledCancel(false);
	}
	/**
	 * The TEF waiting panel's cancel: aborts the TEF transaction, then returns to the payment list.
	 */
	@Override
	public void abort() {
		
		TEFController.getInstance().abort();
		// Clears the running flags, restores the default view and turns confirm and cancel back
		// on.
		resetPayments();
		
	}

	/**
	 * Both buttons are turned on first. Only the in-progress types MESSAGE and
	 * OPERATION_APPROVED_REMOVE_CARD turn them off again, so on rejection, user cancel or error
	 * the cashier can leave the waiting panel.
	 */
	@Override
	public void onMessage(TefResponse response) {
		getPnConfirm().setEnabledConfirm(true);
		getPnConfirm().setEnabledCancel(true);
		log.info("OrderPaymentPanel.addPaymentTef(...).new TefListener() {...}.onMessage() " + response);
		if (response.getType() == TefResponse.Type.MESSAGE) {
			log.info("MESSAGE!!!!!!  ");
			getPnProcessingTef().setMessage(response.getMessage(), response.getType());
			getPnConfirm().setEnabledConfirm(false);
			getPnConfirm().setEnabledCancel(false);
		} else if (response.getType() == TefResponse.Type.OPERATION_APPROVED_REMOVE_CARD) {
			log.info("OPERATION_APPROVED_REMOVE_CARD!!!!!!  ");
			getPnProcessingTef().setMessage(response.getMessage(), response.getType());
			getPnConfirm().setEnabledConfirm(false);
			getPnConfirm().setEnabledCancel(false);
		} else if (response.getType() == TefResponse.Type.OPERATION_APPROVED) {
			tefIsRunnig = false;
			log.info("OPERATION_APPROVED!!!!!!  ");
			try {
				// With no pending payment, a debit payment for the whole order total is built so
				// the approval is still recorded.
				if (orderPaymentTEf == null) {
					log.info("ORDER PAYMENT NULL .... vai criar um padrao como contigencia....");
					PaymentMethod method = new PaymentMethod();
					method.setName("Débito");
					method.setMethodKey("tefdebito");
					method.setTef(true);
					orderPaymentTEf = new OrderPayment();
					orderPaymentTEf.setMethodKey(method.getMethodKey());
					orderPaymentTEf.setMethodName(method.getName());
					orderPaymentTEf.setValue(listener.getTotal());
				}

				orderPaymentTEf.setAuthNumber(response.getControlNumber());

				// The method key and name come from the response, so an approved payment can end
				// up with a different method than the one clicked. A key unknown to the cache gets
				// the name "Credito".
				PaymentMethod methodByKey = Pdv.getInstance().getPaymentCache()
						.getMethodByKey(response.getMethodPayment());
				if (methodByKey == null) {
					methodByKey = new PaymentMethod();
					methodByKey.setName("Credito");
				}
				
				orderPaymentTEf.setMethodKey(response.getMethodPayment());
				orderPaymentTEf.setMethodName(methodByKey.getName());
				orderPaymentTEf.setAuthNumber(response.getControlNumber());
				orderPaymentTEf.setTefMessage(response.getMessageStore());
				orderPaymentTEf.setTefMessageClient(response.getMessageClient());
				orderPaymentTEf.setTefReceiptShort(response.getReceiptShort());
				log.info(" response.getReceiptShort()" + response.getReceiptShort());
				orderPaymentTEf.setTefNSU(response.getNsu());
				orderPaymentTEf.setTefDate(response.getDateTime());
				orderPaymentTEf.setTefValue(response.getValue());
				orderPaymentTEf.setTef(true);

				log.info(" PAYMENT CONFIRMED: " + orderPaymentTEf);
				getPnProcessingTef().setMessage(response.getMessage(), response.getType());
				listener.addPayment(orderPaymentTEf);
				log.info("listener.getTotal() " + listener.getTotal());
				log.info("listener.getTotalPayment()() " + listener.getTotalPayment());
				showOrderPaymentList();

				// verificar se valor total está coberto pelos pagamentos
				if (listener.getTotal() == listener.getTotalPayment()) {
					// confirmar os pagamentos e fechar a janela...
					log.info("vai confirmar....");
					confirmTef();
				}else {// resetar o context de pagamentos
					resetPayments();
				}
			} catch (Exception e) {
				log.info(e);
				e.printStackTrace();
			}

		} else if (response.getType() == TefResponse.Type.OPERATION_REJECTED) {
			tefIsRunnig = false;
			log.info("OPERATION_REJECTED!!!!!!  ");
			getPnProcessingTef().setMessage(response.getMessage(), response.getType());

		} else if (response.getType() == TefResponse.Type.OPERATION_CANCEL_BY_USER) {
			tefIsRunnig = false;
			log.info("OPERATION_CANCEL_BY_USER!!!!!!  ");
			getPnProcessingTef().setMessage(response.getMessage(), response.getType());
		} else if (response.getType() == TefResponse.Type.ERROR) {
			log.info("ERROR!!!!!!  ");
			tefIsRunnig = false;
			getPnProcessingTef().setMessage(response.getMessage(), response.getType());
		} else if (response.getType() == TefResponse.Type.CANCEL_APPROVED) {
			tefIsRunnig = false;
			log.info("CANCEL_APPROVED!!!!!!  " + response);
			// Removes the pending TEF payment from the listener and returns to the list.
			listener.removePayment(orderPaymentTEf);
			showOrderPaymentList();
			resetPayments();

		} else {
			log.info("MESSAGE EMPTY!!!!!!  " + response);
		}
	}
	
	@Override
	public void paymentPixAproved() {
		pixIsRunnig = false;
		log.info("PIX OPERATION_APPROVED!!!!!!  ");
		try {
			orderPaymentPix.setMethodKey("pix_pdv");
			orderPaymentPix.setMethodName("Pix PDV");
			log.info(" PAYMENT CONFIRMED: " + orderPaymentPix);
			// verificar se valor total está coberto pelos pagamentos
			listener.addPayment(orderPaymentPix);
			showOrderPaymentList();
			if (listener.getTotal() == listener.getTotalPayment()) {
				// confirmar os pagamentos e fechar a janela...
				log.info("vai confirmar....");
				confirmTef();
			}else {// resetar o context de pagamentos
				resetPayments();
			}
		} catch (Exception e) {
			log.info(e);
			e.printStackTrace();
		}
		
		
	}
	@Override
	public void resetPayments() {
		System.out.println("OrderPaymentPanel2.resetPayments()");
		tefIsRunnig = false; 
		pixIsRunnig = false; 
		changeContext(getPnDefault());
		getPnConfirm().setEnabledConfirm(true);
		getPnConfirm().setEnabledCancel(true);
	}
	/**
	 * TEF payments stay in the list; only other payments are removed and redrawn.
	 */
	private void removePayment(OrderPayment orderPayment) {
		if (!orderPayment.isTef()) {
			listener.removePayment(orderPayment);
			showOrderPaymentList();
		} else {
			JOMessageDialog.showMessage(
					"Não é possivel remover um pagamento TEF. Finalize a venda, cancele a venda e depois faça o estorno para o cliente no portal Sitef");
		}
	}
	
	/**
	 * Prefills the keypad with what is still owed. For example, total 12000 and paid 5000 give
	 * 7000, while overpayment or an exact match gives 0.0.
	 */
	private void showKeyboardTextNumber() {
		int dif = listener.getTotal() - listener.getTotalPayment();
		if(dif > 0) {
			getPnKeyboard().setValue(DoubleUtil.toDouble(dif));
		}else {
			getPnKeyboard().setValue(0.0);
		}
		
	}
	/**
	 * Adds one button per group that has methods. The TEF group is appended when the local setting
	 * enables it, and the PIX group is inserted as the second button when enabled and the cached
	 * group list is not empty.
	 */
	private void showPaymentGroups(List<PaymentGroup> groups) {
		pnPaymentGroups.removeAll();
		
		groups.forEach(o -> {
			if(o.getPaymentMethods().size() > 0) {
				createPnPaymentGroup(o, -1);	
			}
			
		});
	
		if(Pdv.getInstance().getSettingsLocalController().isTefSitef()) {
			createPnPaymentGroup(buildTefGroup(), -1);
		}
		
		if(Pdv.getInstance().getSettingsController().isPixPayment()) {
			
			if(groups.size() > 0) {
				createPnPaymentGroup(buildPixGroup(), 1);
			}
		}
		
		pnPaymentGroups.updateUI();
	}
	
	private PaymentGroup buildTefGroup() {
		
		PaymentGroup tefGroup = new PaymentGroup();
		tefGroup.setDescription("TEF Sitef");
		tefGroup.setTef(true);
		tefGroup.setPaymentMethods(new ArrayList<>());
		
		PaymentMethod method = new PaymentMethod();
		method.setName("Débito");
		method.setMethodKey("tefdebito");
		method.setTef(true);
		tefGroup.getPaymentMethods().add(method);
		
		method = new PaymentMethod();
		method.setName("Crédito");
		method.setMethodKey("tefcredito");
		method.setTef(true);
		tefGroup.getPaymentMethods().add(method);
		
		method = new PaymentMethod();
		method.setName("Voucher");
		method.setMethodKey("tefvoucher");
		method.setTef(true);
		tefGroup.getPaymentMethods().add(method);
	
		return tefGroup;
	}
	private PaymentGroup buildPixGroup() {
		
		PaymentGroup pixGroup = new PaymentGroup();
		pixGroup.setDescription("PIX");
		pixGroup.setPaymentMethods(new ArrayList<>());
		
		PaymentMethod method = new PaymentMethod();
		method.setName("PIX PDV");
		method.setMethodKey("pix_pdv");
		method.setPix(true);
		pixGroup.getPaymentMethods().add(method);
		
		return pixGroup;
	}
	private void showPaymentOptions(PaymentGroup group) {
		getPnOptions().removeAll();
		
		// Copies the group's list so that inserting the "back" entry at the front never changes
		// the cached group.
		List<PaymentMethod> ops = new ArrayList<PaymentMethod>(group.getPaymentMethods());
		
			
		PaymentMethod back = new PaymentMethod();
		back.setMethodKey("back");
		back.setName("Voltar");
		ops.add(0, back);
		
		ops.forEach(op -> {
			createPnPaymentOption(op);
			
		});
		//adiciono na parte central do conteudo
		pnContextPayments.removeAll();
		pnContextPayments.add(getScOptions(), BorderLayout.CENTER);
		pnContextPayments.updateUI();
	}
	/**
	 * Rebuilds every row from the listener's current payments, so rows always mirror the listener
	 * and are never edited in place.
	 */
	private void showOrderPaymentList() {
		// limpa o panel que mantem a lista dos pagamentos 
		getPnPayments().removeAll();
		
		listener.getPayments().forEach(o ->{
			
			createPnOrderPayment(o);
		});
		
		pnContextPayments.removeAll();
		pnContextPayments.add(getScPaymentsList(), BorderLayout.CENTER);
		pnContextPayments.updateUI();
		
		// Totals and the keypad are refreshed after every rebuild, because each caller has just
		// changed the payments.
		showTotals();
		showKeyboardTextNumber();
		
	}
	private void createPnPaymentOption(PaymentMethod o) {
		
		
			JButton bt = new JButton(
					"<html><center>" + o.getName().trim() + "</center></html>");
			bt.putClientProperty("value", o);
			bt.setHorizontalAlignment(JLabel.CENTER);
			bt.setPreferredSize(new Dimension(110, 50));
			bt.addActionListener(acListOption);
			bt.setForeground(o.getMethodKey().equals("back") ? Color.RED : UIManager.getColor("Button.foreground"));
			pnOptions.add(bt);
		
	}
	private void createPnPaymentGroup(PaymentGroup o, int index) {
		// Each space in the description becomes a line break, so multi-word group names stack
		// inside the narrow button.
		JButton bt = new JButton("<html><center>" + o.getDescription().trim().replaceAll(" ", "<br>") + "</center></html>");
		bt.putClientProperty("value", o);
		bt.setPreferredSize(new Dimension(100, 50));
		bt.addActionListener(acListGroup);
		if(index == -1) {
			pnPaymentGroups.add(bt);
		}else {
			pnPaymentGroups.add(bt,index);
		}
		
	}
	/**
	 * One row per payment: a remove button, the method name with a TEF suffix, and the value.
	 * Scheduled orders also get an advance-payment checkbox. TEF rows get a grey background.
	 */
	private void createPnOrderPayment(OrderPayment o) {
		System.out.println("OrderPaymentPanel.createPnOrderPayment() "+o.isTef()+" pay,ent: "+o.getMethodKey());
		
		//remover a ordem de pagamento
		JButton lbRemove = new JButton("X");
		lbRemove.setHorizontalAlignment(JLabel.CENTER);
		lbRemove.setPreferredSize(new Dimension(45, 1));
		lbRemove.addActionListener(acListRemovePayment);
		lbRemove.putClientProperty("value", o);
		
		String methodName = o.getMethodName();
		if(o.isTef()) {
			methodName+="(via TEF)";
		}
		
		JPanel pnPay = new JPanel(new BorderLayout(5, 1));
		pnPay.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
		pnPay.setPreferredSize(new Dimension(1, 45));
		pnPay.add(lbRemove, BorderLayout.WEST);
		pnPay.add(new JLabel(methodName), BorderLayout.CENTER);

		JPanel pnValue = new JPanel(new BorderLayout(5, 0));
		pnValue.setOpaque(false);
		
		pnValue.add(new JLabel(DoubleUtil.toString(o.getValue())), BorderLayout.CENTER);
		
		
		if(listener.isScheduledOrder()) {
			JCheckBox ck = new JCheckBox("Recebi adiantado");
			ck.putClientProperty("value", o);
			ck.setSelected(o.isAdvancePayment());
			// The listener is added after setSelected, so setting the stored state does not write
			// it back.
			ck.addItemListener(itemAdvancePaymentListener);
			pnValue.add(ck, BorderLayout.EAST);
		}
		
		pnPay.add(pnValue, BorderLayout.EAST);
		pnPay.setOpaque(true);
		pnPay.setBackground(Color.WHITE);
		if(o.isTef()) {
			pnPay.setBackground(new Color(230,230,230));
		}
		
		pnPayments.add(pnPay);
	}
	
	@Override
	public void confirm() {
		
		// Validation failures show their own message and keep the window open.
		if(!isInfosOk()) return;
		
		confirm = true;
		// Hiding the enclosing window is how the panel ends; the caller then reads isConfirm.
		this.getFocusCycleRootAncestor().setVisible(false);
		
	}
	
	/**
	 * Used after TEF or PIX approval. It skips isInfosOk because the paid total already equals the
	 * order total.
	 */
	public void confirmTef() {
		confirm = true;
		this.getFocusCycleRootAncestor().setVisible(false);
	}
	
	
	// identificar se o total do pagamento confere com o total
	// se for menor, so aceita quando o pedido for agendado e o valor total nao for obrigatorio
	// se for maior verificar se o troco e permitido e se nao passa de R$ 200,00
	public boolean isInfosOk() {
	
		// se o campo CPF/CNPJ estiver preenchido ele tem que ser valido
		// se o campo estiver vazio pode ser enviado
		if (StringsUtil.isValid(txDocument.getText()) && !ValidateInfosUtil.isCPF(txDocument.getText()) && !ValidateInfosUtil.isCNPJ(txDocument.getText())) {
			log.info("Erro na validacao: CPF / CNPJ invalido.......");
			JOMessageDialog.showMessage(
					"<html>CPF ou CNPJ inválido, por favor confira e tente novamente.<br/> Se não for informar deixe vazio.</html>",
					2);
			return false;
		}
		 // The && bind tighter than the ||, so underpayment fails when totalValueRequired is set
		 // or when the order is not scheduled. For example, a scheduled order with total 10000,
		 // paid 8000 and totalValueRequired false passes.
		 if(totalValueRequired && listener.getTotal() > listener.getTotalPayment() ||
			// pagamento menor que o valor do pedido e o pedido nao for agendado
			 !listener.isScheduledOrder() && listener.getTotal() > listener.getTotalPayment()) {
			log.info("Erro na validacao: Pagamento menor que o valor do pedido....");
			JOMessageDialog.showMessage(
					"O valor de pagamento não pode ser menor que o pagamento do pedido");
			return false;
		 }
		// se precisar de troco e o troco nao for permitido
		else if(listener.getTotalPayment() > listener.getTotal() && !listener.isChangePermited()) {
			log.info("Erro na validacao: Pedido precisando de troco sem dinheiro informado....");
			JOMessageDialog.showMessage(
					"O valor do troco tem que ser menor que o valor de dinheiro informado. Caso não tenha informado um pagamento em dinheiro o troco não será possível.");
			
			return false;
		}
		// nao pode dar troco maior que R$ 200,00
		else if(listener.getTotalPayment() - listener.getTotal() > 20000) {
			log.info("Erro na validacao: troco maior que 200,00");
			JOMessageDialog.showMessage(
					"O valor do troco tem que ser menor que R$ 200,00");
			return false;
		}
		return true;
	}
	
	@Override
	public void cancel() {
		log.info("vai tentar cancelar a janela com os pagamentos ...");
		
		// isCancel may ask the cashier first; a negative answer leaves the window open and aborts
		// nothing.
		if(isCancel()) {
			
			if(isTefPayment) {
				TEFController.getInstance().abort();
			}
			if(isPixPayment) {
				PixController.getInstance().abortPay();
			}
			
			// se não é um pedido agendado
			// e se não foi efetuado um pagamento em TEF
			if(!listener.isScheduledOrder() && !isTefPayment
					&& (listener.getPayments() == null || listener.getPayments().stream().noneMatch(p -> p.isTef()))) {
				listener.clearPayments();
			}
			
			
			confirm = false;
			this.getFocusCycleRootAncestor().setVisible(false);	
		}
		
	}
	
	public boolean isConfirm() {
		return confirm;
	}
	// se tiver algum pagamento TEF deve perguntar se realmente deseja fechar...
	public boolean isCancel() {
		
		if(listener.getPayments() == null || listener.getPayments().isEmpty()) {
			return true;
		}
		
		OrderPayment orderPaymentTef = listener.getPayments().stream().filter(p -> p.isTef()).findFirst().orElse(null);
		
		if(orderPaymentTef != null){
			
			
			log.info("pagamento com TEF ja realizado nessa venda... vai perguntar se quer finalizar "+orderPaymentTef);
			log.info("pagamentos dessa venda "+listener.getPayments());
			log.info("total dessa venda "+listener.getTotal());
			if(JOMessageDialog.showMessageQuestion("Já foi efetuado um pagamento com TEF nessa venda. Se fechar essa janela esse pagamento não será cancelado. Deseja continuar?")) {
				return true;
			}
			
			return false;
		}
		
		if(JOMessageDialog.showMessageQuestion("Caso seja fechada essa janela os pagamentos ja realizados serão cancelados. Deseja fechar?")) {
			return true;
		}
		return false;
		
	}
	
	/**
	 * Only the title, center and confirm bar are added here; the center gets its content from the
	 * constructor's changeContext call.
	 */
	private void initUI() {
		
		setPreferredSize(new Dimension(750, 500));
		setLayout(new BorderLayout(0, 0));
		add(getPnTitle(), BorderLayout.NORTH);
		add(getPnCenter(), BorderLayout.CENTER);
		add(getPnConfirm(), BorderLayout.SOUTH);
	
	}
	
	
	private JPanel getPnTitle() {
		if (pnTitle == null) {
			pnTitle = new JPanel(new BorderLayout());
			pnTitle.setBackground(OpColor.BLUE);
			pnTitle.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, OpColor.GREEN));
			pnTitle.setPreferredSize(new Dimension(0, 30));
			pnTitle.add(getLbLogo(), BorderLayout.CENTER);
		}
		return pnTitle;
	}
	private JLabel getLbLogo() {
		if (lbLogo == null) {
			lbLogo = new JLabel();
			lbLogo.setHorizontalAlignment(SwingConstants.CENTER);
			lbLogo.setVerticalAlignment(SwingConstants.CENTER);
			lbLogo.setText("Pagamento");
			lbLogo.setForeground(Color.WHITE);
			lbLogo.setFont(lbLogo.getFont().deriveFont(Font.PLAIN, 20));
		}
		return lbLogo;
	}
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setLayout(new BorderLayout(0, 0));
		}
		return pnCenter;
	}
	
	
	/**
	 * The default view has the payment area in the middle and the keypad with the group buttons on
	 * the left.
	 */
	private JPanel getPnDefault() {
		if(pnDefault == null) {
			pnDefault = new JPanel();
			pnDefault.setLayout(new BorderLayout(0, 0));
			pnDefault.add(getPnContainerPayments(), BorderLayout.CENTER);
			pnDefault.add(getPnValue(), BorderLayout.WEST);
		}
		return pnDefault;
	}
	private TefLoadingPanel2 getPnProcessingTef() {
		if(pnProcessingTef == null) {
			pnProcessingTef = new TefLoadingPanel2(this);
		}
		return pnProcessingTef;
	}
	/**
	 * The center holds one view at a time. updateUI refreshes it after the swap.
	 */
	private void changeContext(JPanel pn) {
		getPnCenter().removeAll();
		getPnCenter().add(pn);
		getPnCenter().updateUI();
	}
	
	private JPanel getPnValue() {
		if (pnValue == null) {
			pnValue = new JPanel();
			pnValue.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY));
			pnValue.setLayout(new BorderLayout(0, 0));
			pnValue.add(getPnKeyboard(), BorderLayout.CENTER);
			pnValue.add(getPnPaymentGroups(), BorderLayout.EAST);
		}
		return pnValue;
	}
	private JOKeyboardNumber getPnKeyboard() {
		if (pnKeyboard == null) {
			pnKeyboard = new JOKeyboardNumber();
		}
		return pnKeyboard;
	}
	private JPanel getPnPaymentGroups() {
		if (pnPaymentGroups == null) {
			pnPaymentGroups = new JPanel(new VerticalLayout(0, 2, 0, false, false));
		}
		return pnPaymentGroups;
	}
	
	/**
	 * The document field is on top, totals at the bottom, and the middle is swapped between the
	 * payment list and the method options.
	 */
	private JPanel getPnContainerPayments() {
		if (pnContainerPayments == null) {
			pnContainerPayments = new JPanel();
			pnContainerPayments.setLayout(new BorderLayout(0, 0));
			pnContainerPayments.add(getPnTotals(), BorderLayout.SOUTH);
			pnContainerPayments.add(getPnDocument(), BorderLayout.NORTH);
			pnContainerPayments.add(getPnContextPayments(), BorderLayout.CENTER);
			
			
		}
		return pnContainerPayments;
	}
	private Component getPnDocument() {
		if (pnDocument == null) {
			pnDocument = new JPanel(new BorderLayout());
			pnDocument.setBackground(Color.WHITE);
			pnDocument.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			pnDocument.add(getLblDocument(), BorderLayout.WEST);
			pnDocument.add(getTxDocument(), BorderLayout.CENTER);
		}
		return pnDocument;
	}
	private JScrollPane getScPaymentsList() {
		if (scPayments == null) {
			scPayments = new JScrollPane();
			

			scPayments.setViewportView(getPnPayments());
			scPayments.setBorder(null);
			scPayments.setHorizontalScrollBarPolicy(31);
		}
		return scPayments;
	}
	private JPanel getPnPayments() {
		if (pnPayments == null) {
			pnPayments = new JPanel(new VerticalLayout());
			pnPayments.setBackground(Color.WHITE);
		}
		return pnPayments;
	}
	/**
	 * A three-by-two grid of label and value pairs: paid, order total, and the change or owed
	 * line.
	 */
	private JPanel getPnTotals() {
		if (pnTotals == null) {
			pnTotals = new JPanel();
			pnTotals.setBackground(Color.WHITE);
			pnTotals.setPreferredSize(new Dimension(10, 90));
			pnTotals.setBorder(new EmptyBorder(0, 5, 0, 5));
			pnTotals.setLayout(new GridLayout(3, 2, 0, 0));
			pnTotals.add(getLblNewLabel());
			pnTotals.add(getLblTotalPayments());
			pnTotals.add(getLblNewLabel_2());
			pnTotals.add(getLblTotalOrder());
			pnTotals.add(getLblDifText());
			pnTotals.add(getLblDif());
		}
		return pnTotals;
	}
	private JOTextFieldNumber getTxDocument() {
		if (txDocument == null) {
			txDocument = new JOTextFieldNumber();
			txDocument.setFont(txDocument.getFont().deriveFont(18f));
		}
		return txDocument;
	}
	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.setBorder(new MatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
		}
		return pnConfirm;
	}
	private JLabel getLblNewLabel() {
		if (lblNewLabel == null) {
			lblNewLabel = new JLabel("Total Pago:");
		}
		return lblNewLabel;
	}
	private JLabel getLblTotalPayments() {
		if (lblTotalPayments == null) {
			// The initial texts of the value labels are replaced by showTotals during
			// construction.
			lblTotalPayments = new JLabel("R$ 100,00");
			lblTotalPayments.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return lblTotalPayments;
	}
	private JLabel getLblNewLabel_2() {
		if (lblNewLabel_2 == null) {
			lblNewLabel_2 = new JLabel("Total Pedido:");
		}
		return lblNewLabel_2;
	}
	private JLabel getLblDocument() {
		if (lblDocument == null) {
			lblDocument = new JLabel("CPF/CNPJ na nota:");
		}
		return lblDocument;
	}
	private JLabel getLblTotalOrder() {
		if (lblTotalOrder == null) {
			lblTotalOrder = new JLabel("R$ 120,00");
			lblTotalOrder.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return lblTotalOrder;
	}
	private JLabel getLblDifText() {
		if (lblDifText == null) {
			lblDifText = new JLabel("");
			lblDifText.setForeground(Color.RED);
			// Derives the bold font from this panel's font, not the label's.
			lblDifText.setFont(getFont().deriveFont(Font.BOLD));
		}
		return lblDifText;
	}
	private JLabel getLblDif() {
		if (lblDif == null) {
			lblDif = new JLabel("R$ - 20,00");
			lblDif.setForeground(Color.RED);
			lblDif.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return lblDif;
	}
	private JPanel getPnContextPayments() {
		if (pnContextPayments == null) {
			pnContextPayments = new JPanel(new BorderLayout());
		}
		return pnContextPayments;
	}
	private JScrollPane getScOptions() {
		if (scOptions == null) {
			scOptions = new JScrollPane();
			scOptions.setViewportView(getPnOptions());
			scOptions.setBorder(null);
			CustomScrollBarUI cs = new CustomScrollBarUI();
			cs.setButtonsVisible(true);
			scOptions.getVerticalScrollBar().setUI(cs);
			scOptions.getVerticalScrollBar().setPreferredSize(new Dimension(26,0));
			scOptions
					.getVerticalScrollBar().setUnitIncrement(32);
			scOptions.setHorizontalScrollBarPolicy(31);
		}
		return scOptions;
	}
	private JPanel getPnOptions() {
		if (pnOptions == null) {
			pnOptions = new JPanel();
			pnOptions.setLayout(new WrapLayout(FlowLayout.LEFT));
		}
		return pnOptions;
	}
	/**
	 * Returns null when the document field is empty, so callers can tell "no document" apart from
	 * a value.
	 */
	public String getDocument() {
		if(StringsUtil.isValid(txDocument.getText())) {
			return txDocument.getText();
		}
		return null;
	}
}
