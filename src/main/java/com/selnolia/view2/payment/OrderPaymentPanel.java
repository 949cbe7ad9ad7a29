/*
 * Swing panel where an operator splits an order's total across payment methods and then confirms
 * or cancels. The panel keeps no payment list of its own: it adds, removes, reads and totals
 * payments only through the OrderPaymentListener. After each change, showOrderPaymentList redraws
 * the list, the totals and the keypad prefill. Each button carries its model object in the client
 * property "value", and the shared listeners read it back from there. Confirm checks the document
 * and the totals before it hides the enclosing window and records the result for isConfirm; card
 * (TEF) steps go through the Cappta singleton.
 */
package com.selnolia.view2.payment;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.payment.PaymentGroup;
import com.selnolia.core.payment.PaymentMethod;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.ValidateInfosUtil;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.integrations.cappta.Cappta;
import com.selnolia.integrations.cappta.CapptaListener;
import com.selnolia.integrations.cappta.CapptaResponse;
import com.selnolia.integrations.cappta.exception.CapptaInitializeException;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.basic.WrapLayout;
import com.selnolia.view2.components.CustomScrollBarUI;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOConfirmPanel.ConfirmBarListener;
import com.selnolia.view2.components.JOKeyboardNumber;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldNumber;
import com.selnolia.view2.tef.TefLoadingPanel;
import com.selnolia.view2.tef.TefLoadingPanel.TefLoadingPanelListener;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class OrderPaymentPanel extends JPanel implements ConfirmBarListener, TefLoadingPanelListener {

	private Logger log = Logger.getLogger(getClass().getName());
	
	/**
	 * Lazily built by getPnValue: it holds the numeric keypad and the column of payment-group
	 * buttons, and it forms the west side of pnDefault.
	 */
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
	 * When set, confirm sends a Cappta payment confirmation, cancel sends a Cappta cancellation
	 * and isCancel shows the TEF warning text.
	 */
	private boolean isTefPayment = false;
	private boolean isMultiTefPayment = false;
	
	/**
	 * Handles a payment-group button. A TEF group used while Cappta multi-pay is not initialised
	 * first asks whether only one card is used; answering no sets isMultiTefPayment. A group with
	 * several methods opens the option list; otherwise its only method is added at once. get(0)
	 * has an element because showPaymentGroups only makes buttons for groups with at least one
	 * method, and the built TEF group has two.
	 */
	private ActionListener acListGroup = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			PaymentGroup group = (PaymentGroup)((JComponent) e.getSource()).getClientProperty("value");
			
			if(group.isTef() && !Cappta.getInstance().isMultiPayInitialized()){
				if(!JOMessageDialog.showMessageQuestion("Somente 1 cartão?")){
					isMultiTefPayment = true;
				}
			} 
			
			if(group.getPaymentMethods().size() > 1){
				showPaymentOptions(group);
			}else{
				addNewOrderPayment(group.getPaymentMethods().get(0));
			}
		}
	};

	/**
	 * Handles an option button from showPaymentOptions. The key "back" marks the synthetic Voltar
	 * entry and returns to the payment list without adding anything.
	 */
	private ActionListener acListOption = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			final PaymentMethod method = (PaymentMethod) ((JComponent) e.getSource()).getClientProperty("value");
			if(method.getMethodKey().equals("back")){
				showOrderPaymentList();
			}else{
				addNewOrderPayment(method);
			}
		}
	};
	
	/**
	 * Refuses to remove a TEF payment one at a time; a TEF payment is only undone by cancelling
	 * the whole window.
	 */
	private ActionListener acListRemovePayment = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			OrderPayment orderPayment = (OrderPayment) ((JComponent) e.getSource()).getClientProperty("value");
			if(orderPayment.isTef()){
				JOMessageDialog.showMessage("Não é possivel remover um pagamento feito com TEF. Se desejar cancele todos os pagamentos.");
			}else{
				removePayment(orderPayment);
			}
		}
	};
	
	/**
	 * Writes the "Recebi adiantado" checkbox state straight into the OrderPayment shown on that
	 * row, so no listener call or redraw is needed. The null check skips sources that carry no
	 * payment.
	 */
	private ItemListener itemAdvancePaymentListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			System.out.println("OrderPaymentPanel.itemAdvancePaymentListener.new ItemListener() {...}.itemStateChanged() " + e.getStateChange());
			Object clientProperty = ((JComponent) e.getSource()).getClientProperty("value");
			if(clientProperty != null){
				OrderPayment payment = (OrderPayment)clientProperty;
				payment.setAdvancePayment(e.getStateChange() == ItemEvent.SELECTED ? true : false);
			}
		}
	};
	/**
	 * Result read by isConfirm after the window hides: true only after every check in confirm
	 * passes, and false after an accepted cancel.
	 */
	private boolean confirm;
	private OrderPaymentListener listener;
	private JPanel pnCenter;
	private TefLoadingPanel pnProcessingTef;
	private JPanel pnDefault;
	private JLabel lblDocument;
	private JOTextFieldNumber txDocument;
	private JPanel pnDocument;
	/**
	 * When true, confirm refuses underpayment even for scheduled orders.
	 */
	private boolean totalValueRequired;
	
	/**
	 * The order of calls matters: changeContext(getPnDefault()) lazily creates pnPaymentGroups,
	 * the totals labels and the document field. showPaymentGroups and showTotals then use those
	 * fields directly, and would fail if they ran first.
	 */
	public OrderPaymentPanel(OrderPaymentListener listener, boolean totalValueRequired) {
		this.listener = listener;
		this.totalValueRequired = totalValueRequired;
		initUI();
		changeContext(getPnDefault());
		showPaymentGroups(Pdv.getInstance().getPaymentCache().getGroups());
		showOrderPaymentList();
	}
	
	public OrderPaymentPanel(OrderPaymentListener listener) {
		this(listener, false);
	}

	/**
	 * dif is paid minus owed, in the listener's integer units. Example: total 12000 and payments
	 * 10000 give dif -2000, shown in red as "Falta pagar". Payments of 15000 give +3000, shown in
	 * blue as change. Zero shows the green "paid" text and blanks the amount.
	 */
	private void showTotals(){
		int dif = listener.getTotalPayment() - listener.getTotal();
		
		lblTotalOrder.setText(DoubleUtil.toString(listener.getTotal()));
		lblTotalPayments.setText(DoubleUtil.toString(listener.getTotalPayment()));
		lblDif.setText(DoubleUtil.toString(dif));
		if(dif == 0){
			lblDifText.setText("Valor total pago!");
			lblDifText.setForeground(Color.GREEN.darker());
			lblDif.setForeground(Color.GREEN.darker());
			lblDif.setText("");
		}else if(dif > 0){
			lblDifText.setText("Troco de: ");
			lblDifText.setForeground(Color.BLUE.darker());
			lblDif.setForeground(Color.BLUE.darker());
		}else{
			lblDifText.setText("Falta pagar: ");
			lblDifText.setForeground(Color.RED.darker());
			lblDif.setForeground(Color.RED.darker());
		}
	}
	
	/**
	 * The amount comes from whatever the keypad holds, converted by DoubleUtil.toInt. By default
	 * showKeyboardTextNumber has set it to the remaining balance.
	 */
	private void addNewOrderPayment(PaymentMethod method) {
		OrderPayment orderPayment = new OrderPayment();
		orderPayment.setMethodKey(method.getMethodKey());
		orderPayment.setMethodName(method.getName());
		orderPayment.setValue(DoubleUtil.toInt(pnKeyboard.getValue()));
		listener.addPayment(orderPayment);
		showOrderPaymentList();
	}
	
	private void removePayment(OrderPayment orderPayment) {
		listener.removePayment(orderPayment);
		showOrderPaymentList();
	}
	
	/**
	 * Prefills the keypad with what is still owed, so one click on a method pays the rest.
	 * Example: total 12000 and paid 5000 give 7000. Overpaid or exact totals give 0.
	 */
	private void showKeyboardTextNumber() {
		int dif = listener.getTotal() - listener.getTotalPayment();
		if(dif > 0)
			getPnKeyboard().setValue(DoubleUtil.toDouble(dif));
		else
			getPnKeyboard().setValue(0d);
	}
	
	/**
	 * Empty groups get no button. The TEF group is appended last and only when TEF is enabled in
	 * settings. pnPaymentGroups must already exist, which the constructor ensures.
	 */
	private void showPaymentGroups(List<PaymentGroup> groups) {
		pnPaymentGroups.removeAll();
		groups.forEach(o -> {
			if(o.getPaymentMethods().size() > 0){
				createPnPaymentGroup(o);
			}
		});
		
		if(Pdv.getInstance().getSettingsController().isTefEnabled()){
			createPnPaymentGroup(buildTefGroup());
		}
		
		pnPaymentGroups.updateUI();
		
	}
	
	/**
	 * Builds a TEF group in code with debit and credit methods, marked as TEF at both group and
	 * method level. acListGroup uses the group flag to decide whether to ask the one-card
	 * question.
	 */
	private PaymentGroup buildTefGroup() {
		PaymentGroup tefGroup = new PaymentGroup();
		tefGroup.setDescription("TEF");
		tefGroup.setTef(true);
		tefGroup.setPaymentMethods(new ArrayList<PaymentMethod>());
		
		PaymentMethod method = new PaymentMethod();
		method.setName("TEF Débito");
		method.setMethodKey("tefdebito");
		method.setTef(true);
		tefGroup.getPaymentMethods().add(method);
		
		method = new PaymentMethod();
		method.setName("TEF Crédito");
		method.setMethodKey("tefcredito");
		method.setTef(true);
		tefGroup.getPaymentMethods().add(method);
		
		return tefGroup;
	}
	
	/**
	 * Copies the group's methods so that inserting the Voltar entry at index 0 does not change the
	 * cached group. The option list then replaces the payment list in pnContextPayments until an
	 * option is picked.
	 */
	private void showPaymentOptions(final PaymentGroup group) {
		getPnOptions().removeAll();
		List<PaymentMethod> ops = new ArrayList<PaymentMethod>(group.getPaymentMethods());
		PaymentMethod back = new PaymentMethod();
		back.setMethodKey("back");
		back.setName("Voltar");
		ops.add(0, back);
		ops.forEach(op -> createPnPaymentOption(op));
		pnContextPayments.removeAll();
		pnContextPayments.add(getScOptions(), BorderLayout.CENTER);
		pnContextPayments.updateUI();
	}
	
	/**
	 * The single refresh point after any change: it rebuilds every payment row from the listener,
	 * switches the centre back to the list, recomputes the totals and resets the keypad to the
	 * balance.
	 */
	private void showOrderPaymentList() {
		getPnPayments().removeAll();
		listener.getPayments().forEach(o -> createPnOrderPayment(o));
		pnContextPayments.removeAll();
		pnContextPayments.add(getScPaymentsList(), BorderLayout.CENTER);
		pnContextPayments.updateUI();
		showTotals();
		showKeyboardTextNumber();
	}
	
	/**
	 * The name is wrapped in centred HTML so long names wrap inside the fixed 110x50 button. The
	 * back entry is drawn in red.
	 */
	private void createPnPaymentOption(PaymentMethod o) {
		JButton bt = new JButton("<html><center>" + o.getName().trim() +
				"</center></html>");
		bt.putClientProperty("value", o);
		bt.setHorizontalAlignment(JButton.CENTER);
		bt.setPreferredSize(new Dimension(110, 50));
		bt.addActionListener(acListOption);
		bt.setForeground(o.getMethodKey().equals("back") ? Color.RED : UIManager.getColor("Button.foreground"));
		pnOptions.add(bt);
	}
	
	private void createPnPaymentGroup(PaymentGroup o) {
		// Each space in the description becomes a line break. Example: "Cartão de Crédito" renders
		// as three centred lines inside the 100x50 button.
		JButton bt = new JButton("<html><center>" + o.getDescription().trim().replaceAll(" ", "<br>") + "</center></html>");
		bt.putClientProperty("value", o);
		bt.setPreferredSize(new Dimension(100, 50));
		bt.addActionListener(acListGroup);
		pnPaymentGroups.add(bt);
	}
	
	/**
	 * One row per payment: a remove button on the west side, the method name in the centre, and
	 * the amount (plus the advance-payment checkbox for scheduled orders) on the east side. TEF
	 * rows get "(via TEF)" and a grey background.
	 */
	private void createPnOrderPayment(OrderPayment o) {
		System.out.println("OrderPaymentPanel.createPnOrderPayment() " +o.isTef()+  " pay,ent: " + o.getMethodKey());
		JButton lbRemove = new JButton("X");
		lbRemove.setHorizontalAlignment(JLabel.CENTER);
		lbRemove.setPreferredSize(new Dimension(45, 1));
		lbRemove.addActionListener(acListRemovePayment);
		lbRemove.putClientProperty("value", o);
		String methodName = o.getMethodName();
		if(o.isTef())
			methodName += "(via TEF)";
		JPanel pnPay = new JPanel(new BorderLayout(5, 1));
		pnPay.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
		pnPay.setPreferredSize(new Dimension(1, 45));
		pnPay.add(lbRemove, BorderLayout.WEST);
		pnPay.add(new JLabel(methodName), BorderLayout.CENTER);
		JPanel pnValue = new JPanel(new BorderLayout(5, 0));
		pnValue.setOpaque(false);
		pnValue.add(new JLabel(DoubleUtil.toString(o.getValue())), BorderLayout.CENTER);
		// The checkbox starts from the payment's current advance flag, so its state survives the
		// full rebuild that showOrderPaymentList does.
		if(listener.isScheduledOrder()){
			JCheckBox ck = new JCheckBox("Recebi adiantado");
			ck.putClientProperty("value", o);
			ck.setSelected(o.isAdvancePayment());
			ck.addItemListener(itemAdvancePaymentListener);
			pnValue.add(ck, BorderLayout.EAST);
		}
		pnPay.add(pnValue, BorderLayout.EAST);
		pnPay.setOpaque(true);
		pnPay.setBackground(Color.WHITE);
		if(o.isTef())
			pnPay.setBackground(new Color(230, 230, 230));
		pnPayments.add(pnPay);
	}
	
	@Override
	public void confirm() {
		// A blank document is allowed. Any non-blank text must pass the CPF or the CNPJ check, or
		// confirmation stops here before any TEF or total check.
		if(StringsUtil.isValid(txDocument.getText()) 
				&& !ValidateInfosUtil.isCPF(txDocument.getText()) 
				&& !ValidateInfosUtil.isCNPJ(txDocument.getText())){
			JOMessageDialog.showMessage("<html>CPF ou CNPJ inválido, por favor confira e tente novamente.<br/> Se não for informar deixe vazio.</html>", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The Cappta confirmation is sent before the total checks below. An initialisation failure
		// is only logged, and confirmation carries on.
		if(isTefPayment){
			try {
				Cappta.getInstance().paymentsConfirm();
			} catch (CapptaInitializeException e) {
				log.error(e);
				e.printStackTrace();
			}
		}
		
		// Underpayment blocks confirmation when the full value is required or the order is not
		// scheduled. Example: a scheduled order with total 5000 and payments 3000 passes unless
		// totalValueRequired is set.
		if((totalValueRequired && (listener.getTotal() > listener.getTotalPayment())) || 
				(!listener.isScheduledOrder() && listener.getTotal() > listener.getTotalPayment())){
			JOMessageDialog.showMessage("O valor de pagamento não pode ser menor que o pagamento do pedido");
			return;
		}
		// Overpayment is accepted only when the listener permits change.
		if(listener.getTotalPayment() > listener.getTotal() && !listener.isChangePermited()){
			JOMessageDialog.showMessage("O valor do troco tem que ser menor que o valor de dinheiro informado. Caso não tenha informado um pagamento em dinheiro o troco não será possível.");
			return;
		}
		
		// Change is capped at 20000 integer units, which the messages present as R$ 200,00.
		// Example: total 10000 and payments 30500 give 20500, which is rejected.
		if(listener.getTotalPayment() - listener.getTotal() > 20000){
			log.info("Erro na validacao: troco maior que 200,00");
			JOMessageDialog.showMessage("O valor do troco tem que ser menor que R$ 200,00");
			return;
		}
		
		confirm = true;
		// Hides the window or dialog that contains this panel. The caller is expected to read
		// isConfirm and getDocument afterwards.
		getFocusCycleRootAncestor().setVisible(false);
	}

	@Override
	public void cancel() {
		System.out.println("OrderPaymentPanel.cancel()");
		// Nothing happens if the operator declines the question from isCancel. Scheduled orders
		// keep their payments on cancel, while other orders have them cleared through the
		// listener.
		if(isCancel()){
			if(isTefPayment){
				try {
					Cappta.getInstance().paymentsCancel();
				} catch (CapptaInitializeException e) {
					log.error(e);
				}
			}
			if(!listener.isScheduledOrder())
				listener.clearPayments();
			
			confirm = false;
			getFocusCycleRootAncestor().setVisible(false);
		}
		
	}
	
	public boolean isConfirm() {
		return confirm;
	}
	
	/**
	 * Asks for confirmation only when payments exist; with none, cancelling proceeds without a
	 * question. The TEF wording replaces the default message when isTefPayment is set.
	 */
	public boolean isCancel(){
		
		String msg = "Caso seja fechada essa janela os pagamentos selecionados serão cancelados. Deseja cancelar?";
		if(isTefPayment){
			msg = "Alguns pagamentos foram feito via TEF. Caso seja fechada essa janela os pagamentos serão cancelados no TEF. Deseja cancelar?";
		}
		
		if(listener.getPayments() != null && !listener.getPayments().isEmpty()){
			if(JOMessageDialog.showMessageQuestion(msg))
				return true;
			else
				return false;
		}else{
			return true;
		}	
	}
	
	/**
	 * Builds only the outer frame: the centre holder and the confirm bar. The default content is
	 * installed later by the constructor through changeContext.
	 */
	private void initUI() {

		setPreferredSize(new Dimension(750, 450));
		setLayout(new BorderLayout(0, 0));
		add(getPnCenter(), BorderLayout.CENTER);
		add(getPnConfirm(), BorderLayout.SOUTH);
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setLayout(new BorderLayout(0, 0));
		}
		return pnCenter;
	}

	private JPanel getPnDefault() {
		if (pnDefault == null) {
			pnDefault = new JPanel();
			pnDefault.setLayout(new BorderLayout(0, 0));
			pnDefault.add(getPnContainerPayments(), BorderLayout.CENTER);
			pnDefault.add(getPnValue(), BorderLayout.WEST);
		}
		return pnDefault;
	}
	private TefLoadingPanel getPnProcessingTef() {
		if (pnProcessingTef == null) {
			pnProcessingTef = new TefLoadingPanel(this);
		}
		return pnProcessingTef;
	}

	/**
	 * Swaps the whole centre area for the given panel. updateUI makes the removed and added
	 * children show at once.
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
	 * The document field sits on top, the switchable list or option area in the middle, and the
	 * totals at the bottom.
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

	/**
	 * Scrolls vertically only, so payment rows stretch to the viewport width instead of scrolling
	 * sideways.
	 */
	private JScrollPane getScPaymentsList() {
		if (scPayments == null) {
			scPayments = new JScrollPane();
			scPayments.setViewportView(getPnPayments());
			scPayments.setBorder(null);
			scPayments.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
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

	private JPanel getPnTotals() {
		if (pnTotals == null) {
			pnTotals = new JPanel();
			pnTotals.setBackground(Color.WHITE);
			pnTotals.setPreferredSize(new Dimension(10, 90));
			pnTotals.setBorder(new EmptyBorder(0, 5, 0, 5));
			// The grid is three rows of label and value: paid, order total, and the balance text
			// with its amount.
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
	private JOTextFieldNumber getTxDocument() {
		if (txDocument == null) {
			txDocument = new JOTextFieldNumber();
			txDocument.setFont(txDocument.getFont().deriveFont(18f));
		}
		return txDocument;
	}
	private JLabel getLblDocument() {
		if (lblDocument == null) {
			lblDocument = new JLabel("CPF/CNPJ na nota: ");
		}
		return lblDocument;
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
			// Placeholder text; showTotals overwrites it during construction.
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
			// The bold font comes from this panel's own font, not from the label's.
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
	/**
	 * Uses a wider custom vertical scrollbar with visible arrow buttons and 32-pixel steps.
	 * Horizontal scrolling is off, so WrapLayout wraps the option buttons into rows.
	 */
	private JScrollPane getScOptions() {
		if (scOptions == null) {
			scOptions = new JScrollPane();
			scOptions.setViewportView(getPnOptions());
			scOptions.setBorder(null);
			CustomScrollBarUI cs = new CustomScrollBarUI();
			cs.setButtonsVisible(true);
			scOptions.getVerticalScrollBar().setUI(cs);
			scOptions.getVerticalScrollBar().setPreferredSize(new Dimension(26, 0));
			scOptions.getVerticalScrollBar().setUnitIncrement(32);
			scOptions.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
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
	 * Called by the TEF loading panel, and after a reconnect message: it restores the default view
	 * and re-enables both confirm-bar buttons.
	 */
	@Override
	public void backAction() {
		changeContext(getPnDefault());
		getPnConfirm().setEnabledConfirm(true);
		getPnConfirm().setEnabledCancel(true);
	}

	@Override
	public void reconnectAction() {
		// The Cappta response message is shown on the TEF loading panel and left visible for six
		// seconds by a sleep inside the callback. The default view then returns through
		// backAction.
		Cappta.getInstance().reconnect(new CapptaListener() {
			@Override
			public void onMessage(CapptaResponse response) {
				getPnProcessingTef().setMessage(response.getMessage(), response.getType());
				
				try {
					Thread.sleep(6000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				backAction();
			}
		});
	}

	/**
	 * Returns null instead of blank text so callers can tell that no document was entered. The
	 * text itself is checked only in confirm.
	 */
	public String getDocument() {
		if(StringsUtil.isValid(txDocument.getText()))
			return txDocument.getText();
		else
			return null;
	}
}
