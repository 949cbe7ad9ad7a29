/*
 * Shows one order in a side panel: an action bar of buttons across the top, and a scrollable body
 * with header, customer, invoice, payment, item and total sections. The constructor builds every
 * component through lazy getters, then reads settings and wires listeners, so setOrder can be
 * called again and again to refill the same components for another order. setOrder first sets
 * which buttons are enabled and which menu items show, then fills the text, rebuilds the item and
 * payment rows and scrolls back to the top. Button and menu actions go to the OrderListListener
 * given at construction, except close, which only hides the panel.
 */
package com.selnolia.view2.orderlist;

import com.selnolia.application.Pdv;
import com.selnolia.core.deliveryservices.LogisticSourceEnum;
import com.selnolia.core.discount.Discount;
import com.selnolia.core.loyalty.LoyaltyPromocode;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderSchedulerEnum;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.order.OrderTextUtil;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JOButtonMenu;
import com.selnolia.view2.components.JOPanelShadow;
import com.selnolia.view2.order.CartItemPanel;
import com.selnolia.view2.order.DiscountPanel;
import com.selnolia.view2.order.TotalPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

/**
 * Also acts as the DiscountListener of its own DiscountPanel, which is built with this panel as
 * its callback target, so discount edits come back through setDiscount.
 */
public class OrderDetailPanel extends JPanel implements DiscountPanel.DiscountListener{

	/**
	 * Shared preferred width, in pixels, of every action-bar button and of the history, WhatsApp
	 * and tracking buttons.
	 */
	private static final int WIDTH_BUTTON = 70;	
	private Logger log = Logger.getLogger(OrderDetailPanel.class);	
	
	private JPanel pnActions;
	private JOButtonMenu btnPrint;
	private JOButtonHover btnMap;
	private JOButtonHover btnInDelivery;
	private JOButtonHover btnDelivered;
	private JOButtonHover btnCancel;
	private JPanel panel_1;
	private JPanel panel_2;
	private JOButtonHover btnClose;
	private JPanel pnCenter;
	private JPanel pnOrderHeader;
	private JPanel pnType;
	private JPanel pnCustomer;
	private JTextArea txType;
	private JTextArea lbDatas;
	private JTextArea txCustomer;
	private JTextArea txCustomerAddress;
	private JLabel lbType;
	private JPanel pnTotais;
	private TotalPanel pnTotalProducts;
	private TotalPanel pnFrete;
	private DiscountPanel pnDiscount;
	private TotalPanel pnTotal;
	private JPanel pnItems;
	private JScrollPane scCenter;
	/**
	 * Receives every action the user starts here: status changes, printing, payment, edit, map,
	 * log, WhatsApp, tracking, invoice retry and discount changes.
	 */
	private OrderListListener listener;
	private JOButtonHover btnEdit;
	private JPanel pnPaymentItems;
	private JLabel lbPaymentInstructions;
	private JPanel pnStatusOrder;
	private JLabel lbStatusOrder;
	private JLabel lbStatusPayment2;
	private JTextArea txObservation;
	private JLabel lbOrderNum;
	private JOButtonMenu btPay;
	private JPanel pnTypeNFCe;
	private JLabel lbNFCe;
	private JOButtonHover btnOrderReady;
	private JPanel pnDatesHistory;
	private JOButtonHover btnHistory;
	private JPanel pnNFCe;
	private JButton btNFCeRetry;
	/**
	 * Set once in the constructor: true when SAT (local or server) is enabled or the NFC-e
	 * configuration is valid. When false, updateNFceInfos keeps the invoice strip hidden for every
	 * order.
	 */
	private boolean verifyNFCe;
	private JOButtonHover btnWhats;
	/**
	 * Local setting read once in the constructor. initButtonsState uses it, together with the
	 * customer's phone, to decide whether the WhatsApp button shows.
	 */
	private boolean isWhatsApp; 
	/**
	 * Formats the invoice time for the NFC-e label as hours:minutes followed by day/month, with no
	 * year.
	 */
	private SimpleDateFormat sdInvoice = new SimpleDateFormat("HH:mm dd/MM");
	private JPanel pnTrackOrder;
	private JLabel lbTrackOrder;
	private JOButtonHover btnTrack;
	private JPanel pnWhatsAndTrack;
	
	/**
	 * The order of steps matters here. initUI runs the lazy getters and so creates the button
	 * fields, and initEvents and initMenus then use those fields directly. If initUI ran later,
	 * the listener wiring would meet null fields. The two settings flags are read before any order
	 * can be shown.
	 */
	public OrderDetailPanel(OrderListListener listener) {
		this.listener = listener;
		initUI();
		SettingsController settings = Pdv.getInstance().getSettingsController();
		boolean isSat = Pdv.getInstance().getSettingsLocalController().isSatLocalEnabled() ||
					    Pdv.getInstance().getSettingsLocalController().isSatServerEnabled();
		verifyNFCe = isSat || settings.isNFCeValidConfiguration();
		isWhatsApp = Pdv.getInstance().getSettingsLocalController().getConfigLocalShowScreenWhats();
		initEvents();
		initMenus();
	}

	/**
	 * Hides or shows the whole top action bar, including the close button.
	 */
	public void setShowActionBar(boolean b) {
		getPnActions().setVisible(b);
	}
	
	/**
	 * Passes through to DiscountPanel, which owns the discount button.
	 */
	public void setShowDiscountButton(boolean b) {
		getPnDiscount().setShowDiscountButton(b);
	}
	
	/**
	 * The history button sits beside the dates in the header.
	 */
	public void setShowHistoryButton(boolean b) {
		getBtnHistory().setVisible(b);
	}
	
	
	/**
	 * Builds the drop-down menus of the print and payment buttons. Each label is paired by
	 * position with a command string, and the handlers dispatch on those strings. initButtonsState
	 * later looks up menu items by the same command strings to hide them, so a renamed command
	 * must change in all three places.
	 */
	private void initMenus() {
		//Menu imprimir
		String[] labels = {"Imprimir via Produção","Imprimir via Cliente","Reimprimir Nota Fiscal", "Reimprimir Compr. TEF","Reimprimir Tickets"};
		String[] commands = {"prod","client","reprintNfce","reprinttef","reprinttickets"};
		
		// Production, client and ticket prints all go through actionPrint, differing only in the
		// layout passed. Invoice and TEF reprints have their own listener calls.
		getBtnPrint().setMenuOptions(labels,commands, null, e->{
			if (e.getActionCommand().equals("client")) {
				listener.actionPrint(LayoutOrderPrintEnum.ORDER_CLIENT_ONLY);
			}else if (e.getActionCommand().equals("prod")) {
				listener.actionPrint(LayoutOrderPrintEnum.ORDER_PRODUCTION);
			}else if (e.getActionCommand().equals("reprintNfce")) {
				listener.actionPrintNFCe();
			}else if (e.getActionCommand().equals("reprinttef")) {
				listener.actionPrintTef();
			}else if (e.getActionCommand().equals("reprinttickets")) {
				listener.actionPrint(LayoutOrderPrintEnum.ORDER_ITEM_TICKETS);
			}
		});
		
		//Menu pagar
		String[] labels2 = {"Informar pagamento","Remover pagamento", "Trocar forma de pagamento"};
		String[] commands2 = {"pay","npay","changePaymentMethod"};
		
		getBtPay().setMenuOptions(labels2,commands2, null, e->{
			// Both "pay" and "npay" call actionPay; only one of them is visible at a time, and the
			// listener decides what to do from the order's payment state.
			if (e.getActionCommand().equals("pay") || e.getActionCommand().equals("npay")) {
					listener.actionPay();
			}else if (e.getActionCommand().equals("changePaymentMethod")) {
				listener.actionChangePaymentMethod();
			}
			
		});
	}
	
	/**
	 * A single MouseAdapter serves all ten buttons and dispatches on the event source. It reacts
	 * on mousePressed rather than through an ActionListener, so it checks enablement itself.
	 */
	private void initEvents() {
		MouseAdapter mouseListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Every source registered below is a JOButtonHover, so the cast holds. A disabled
				// button still receives mouse events, and this line makes such presses do nothing.
				if (!((JOButtonHover)e.getSource()).isEnabled()) return;
				if (e.getSource() == btnMap) {
					listener.actionShowMap();
				} else if (e.getSource() == btnClose) {
					setVisible(false);
				} else if (e.getSource() == btnEdit) {
					listener.actionEdit();
				} else if (e.getSource() == btnHistory) {
					listener.actionShowOrderLog();
				} else if (e.getSource() == btnWhats) {
					listener.actionShowWhats();
					// After the conversation is opened, the button's opaque flag is cleared.
					btnWhats.setOpaque(false);
				} else if (e.getSource() == btnTrack) {
					// The URL is stored on the button by setOrder only when the order has a
					// logistic source, an external id and a tracking URL. With no property set,
					// the press is ignored.
					Object obUrl = btnTrack.getClientProperty("trackUrl");
					if (obUrl != null) {
						listener.actionShowTrack(obUrl.toString());
					}
				} else {
					// The remaining sources are cancel, delivered, in-delivery and order-ready.
					// Each one's action command was set to an OrderStatusEnum constant name in its
					// getter, so valueOf turns it back into the target status. For example, a
					// press on "Despachar" sends IN_DELIVERY.
					listener.actionStatus(OrderStatusEnum.valueOf(((JOButtonHover)e.getSource()).getActionCommand()));
				}				
			
			}
		};
		
		btnMap.addMouseListener(mouseListener);
		btnClose.addMouseListener(mouseListener);
		btnEdit.addMouseListener(mouseListener);
		btnCancel.addMouseListener(mouseListener);
		btnDelivered.addMouseListener(mouseListener);
		btnInDelivery.addMouseListener(mouseListener);
		btnOrderReady.addMouseListener(mouseListener);
		btnHistory.addMouseListener(mouseListener);
		btnWhats.addMouseListener(mouseListener);
		btnTrack.addMouseListener(mouseListener);
	}
	
	/**
	 * Decides enablement and visibility of the action buttons and menu items for one order;
	 * setOrder calls it first on every refresh. The order-ready and WhatsApp buttons start hidden
	 * each time and are shown again only by the branches below.
	 */
	public void initButtonsState(Order order) {		
		
		btnOrderReady.setVisible(false);
		btnWhats.setVisible(false);
		// Table and account orders end up with delivery, dispatch, payment, map and edit disabled.
		// Cancel stays available until the order is cancelled.
		if (order.getSourceId().isTableOrAccountOrder()){
			//desabilita os botoes de acao, pois nao se aplicam a estes pedidos
			btnDelivered.setEnabled(false);
			btnEdit.setEnabled(true);	
			btnInDelivery.setEnabled(false);
			btPay.setEnabled(false);
			btnMap.setEnabled(false);
			btnEdit.setEnabled(false);
			btnCancel.setEnabled(order.getStatus() != OrderStatusEnum.CANCELED);
		}else {
			btnPrint.setEnabled(true);
			btnMap.setEnabled(true);			
			// A cancelled order keeps only print and map enabled. The early return then skips
			// every visibility and menu decision that follows.
			boolean isCanceled = (order.getStatus() == OrderStatusEnum.CANCELED);
			btnDelivered.setEnabled(!isCanceled);
			btnEdit.setEnabled(!isCanceled);
			btnInDelivery.setEnabled(!isCanceled);
			btPay.setEnabled(!isCanceled);
			btnCancel.setEnabled(!isCanceled);
			if (isCanceled) return;

			// Take-away orders swap the dispatch button for the order-ready button in the same
			// spot, so exactly one of the two is visible.
			boolean takeAway = (order.getType() == OrderDeliveryTypeEnum.TAKE_AWAY);
			btnInDelivery.setVisible(!takeAway);
			btnOrderReady.setVisible(takeAway);
			// Finishing is allowed only while the status value is below DELIVERED, so an order
			// already delivered cannot be finished again.
			btnDelivered.setEnabled(order.getStatus().getValue() < OrderStatusEnum.DELIVERED.getValue());			
			// Editing requires all four: no completed online payment, an editable source, a status
			// before IN_DELIVERY, and no invoice (invoice id null or 0).
			btnEdit.setEnabled((order.getPaidOnline() != OrderPaymentStatusEnum.DONE) && order.getSourceId().isEditable() && 
									order.getStatus().getValue() < OrderStatusEnum.IN_DELIVERY.getValue() && 
									(order.getInvoiceId() == null || order.getInvoiceId() == 0));
			// The payment button is hidden for service-desk orders unless they are scheduled, and
			// for any order already paid online. For example, an unscheduled SERVICEDESK order
			// hides it even when unpaid.
			btPay.setVisible(((order.getSourceId() != OrderSourceEnum.SERVICEDESK) || (order.getScheduled() == OrderSchedulerEnum.SCHEDULED)) && 
								(order.getPaidOnline() != OrderPaymentStatusEnum.DONE));

			// "npay" (remove payment) shows only when the payment status is DONE, while "pay" and
			// "changePaymentMethod" show only when it is not. Exactly one of pay or remove is
			// offered at a time.
			btPay.getMenuItem("npay").setVisible( (order.getPaymentStatus() == OrderPaymentStatusEnum.DONE) );

			btPay.getMenuItem("pay").setVisible( (order.getPaymentStatus() != OrderPaymentStatusEnum.DONE) );

			btPay.getMenuItem("changePaymentMethod").setVisible(
					(order.getPaymentStatus() != OrderPaymentStatusEnum.DONE) );

			// The TEF reprint depends on the order controller's current state, not on this order,
			// and the ticket reprint depends on whether a ticket printer is configured.
			btnPrint.getMenuItem("reprinttef").setVisible(
					Pdv.getInstance().getOrderController().isTefPayment());

			btnPrint.getMenuItem("reprinttickets").setVisible(
					PrintingController.getInstance().isPrinterTicketsConfigurated());


			// An invoice counts as issued when its status is AUTHORIZED or CONTINGENCY. Only then
			// is the invoice reprint offered, and a null status counts as not issued.
			boolean isInvoice = false;
			if (order.getInvoiceStatus()!=null) {
				isInvoice = (order.getInvoiceStatus().equals(OrderStatusInvoiceEnum.AUTHORIZED)) || 
							(order.getInvoiceStatus().equals(OrderStatusInvoiceEnum.CONTINGENCY));
			}

			btnPrint.getMenuItem("reprintNfce").setVisible(isInvoice);
			// With no customer, the WhatsApp button stays hidden from the reset above. A main
			// phone of 0 or less also keeps it hidden.
			if (order.getCustomer() != null) {
				btnWhats.setVisible(isWhatsApp && (order.getCustomer().getMainPhone() > 0) );
			}
		}		
	}
	
	/**
	 * Fills every section from the order. Item and payment rows are removed and rebuilt on each
	 * call, so calling this again for another order leaves no rows from the previous one.
	 */
	public void setOrder(Order order) {
		initButtonsState(order);
		
		// The scheduled tag is appended without a space. For example, shift count 12 on a
		// scheduled order gives "Pedido 12(AGEND.)", and unscheduled gives "Pedido 12".
		String stScheduled = (order.getScheduled() == OrderSchedulerEnum.SCHEDULED) ? "(AGEND.)" :"";
		lbOrderNum.setText("Pedido "+ order.getWorkShiftCount() + stScheduled );
		
		//Cabecao
		lbType.setIcon(OpImage.getInstance().getImageByOrderSource(order.getSourceId()));
		lbType.setText(""+order.getIds());
		txType.setText(OrderTextUtil.getTextOrderDetailsHeader(order));
		lbDatas.setText(OrderTextUtil.getTextOrderDetailsDates(order));
		
		txCustomer.setText(OrderTextUtil.getTextDetailsCustomer(order));
		txCustomerAddress.setText(OrderTextUtil.getTextDetailsDelivery(order));

		lbType.setIcon(OpImage.getInstance().getImageByOrderSource(order.getSourceId()));

		//rastreamento logistico
		LogisticSourceEnum logistic = order.getLogistic();
		// Tracking needs all three values: a logistic source, the order's external logistic id and
		// a tracking URL on the source. The URL built from the external id is kept on the button
		// for the mouse handler to read.
		if ((logistic != null) && (order.getLogisticExternalId() != null) && (logistic.getTrackUrl() != null)) {
			btnTrack.setVisible(true);
			btnTrack.putClientProperty("trackUrl", logistic.buildTrackUrl(order.getLogisticExternalId() ));
		} else {
			btnTrack.setVisible(false);
		}

		// updateNFceInfos decides the strip's visibility, colour and retry button and may set
		// lbNFCe's text. The lines after it then decide the label's own visibility and, for issued
		// invoices, replace its text.
		updateNFceInfos(order);

		lbNFCe.setVisible(false);
		// The label is hidden whenever the order has no invoice status, even if updateNFceInfos
		// left the strip visible with its retry button.
		if (order.getInvoiceStatus()!=null) {
			lbNFCe.setVisible(true);
			if (order.getInvoiceStatus().equals(OrderStatusInvoiceEnum.AUTHORIZED) || 
				order.getInvoiceStatus().equals(OrderStatusInvoiceEnum.CONTINGENCY)) {
				
				// For an issued invoice the label shows the key and, when an invoice date exists,
				// its time in sdInvoice's format inside parentheses. This replaces the shorter
				// text updateNFceInfos wrote.
				lbNFCe.setText("NFC-e " + order.getNFCeKey() +  
								((order.getInvoiceDate()!= null) ? 
								" ("+sdInvoice.format(order.getInvoiceDate())+")":""));		
			}
		} 
		
		//Itens
		pnItems.removeAll();
		// One CartItemPanel per order item, stacked by the VerticalLayout of pnItems.
		order.getItems().forEach(item->{
			pnItems.add(new CartItemPanel(item));
		});
		//Total
		pnFrete.setValue(order.getDeliveryFee());
		pnTotalProducts.setValue(order.getProductTotal());
		pnTotalService.setValue(order.getTotalService());
		// The discount panel receives the amount before discount as total plus discount. For
		// example, total 90 with discount 10 passes 100.
		pnDiscount.setValue(order.getDiscountId(),order.getDiscount(), 
							order.getTotal()+order.getDiscount(), order.getDiscountObservation());
		pnTotal.setValue(order.getTotal());
		
		//Status do pagamento
		if (order.getPaymentStatus() == OrderPaymentStatusEnum.DONE) {
			lbStatusPayment2.setText("Foi Pago");
			lbStatusPayment2.setBackground(Color.GREEN.darker());
			lbStatusPayment2.setForeground(Color.WHITE);
		}else {
			lbStatusPayment2.setText("Não foi pago");
			lbStatusPayment2.setBackground(Color.WHITE);
			lbStatusPayment2.setForeground(Color.DARK_GRAY);
		}
		
		//Status do pedido
		Color backStatus = Color.DARK_GRAY;		
		// Cancelled orders show a dark red badge and delivered ones dark green; every other status
		// keeps dark gray. The text is white in all cases.
		if (order.getStatus() == OrderStatusEnum.CANCELED) {
			backStatus = Color.RED.darker();
		}else if (order.getStatus() == OrderStatusEnum.DELIVERED) {
			backStatus = Color.GREEN.darker();
		}
		lbStatusOrder.setText(order.getStatus().getDescription());
		lbStatusOrder.setBackground(backStatus);
		lbStatusOrder.setForeground(Color.white);	
		
		//Pagamentos
		pnPaymentItems.removeAll();
		// The instructions label is always re-added as the first row, above the payment rows.
		pnPaymentItems.add(getLbPaymentInstructions());

		StringBuilder st = new StringBuilder("");
		Color backPay = Color.DARK_GRAY;
		// A DONE online payment replaces any other message with a green do-not-charge notice.
		// Otherwise the text is red and collects up to two notices, change and amount due, side by
		// side. For example, total 50 with 30 paid appends the amount due of 20, formatted by
		// DoubleUtil.toCurrency; when neither applies, the text is empty.
		if (order.getPaidOnline() == OrderPaymentStatusEnum.DONE) {
			st.append(" PAGAMENTO ONLINE JÁ EFETUADO - NÃO COBRAR ");
			backPay =  Color.GREEN.darker();
		} else {
			backPay =  Color.red.darker();
			if (order.getTotalChange() > 0) {
				st.append(" >>>> Pedido com Troco: "+
						DoubleUtil.toCurrency(order.getTotalChange())+" <<<<");
			}
			if (order.getTotalPayment() < order.getTotal()) {
				st.append("### FALTA PAGAR: "+DoubleUtil.toCurrency(order.getTotal() -order.getTotalPayment())+" ###" );
			}
			
		}
		

		lbPaymentInstructions.setText(st.toString());
		lbPaymentInstructions.setForeground(backPay);
		
		for (OrderPayment payment : order.getPayments()) {
			OrderPaymentItemPanel p = new OrderPaymentItemPanel(payment);
			pnPaymentItems.add(p);
		}
		// The observation area shows only for a non-null, non-empty observation, so an empty one
		// takes no space in the header.
		if ( (order.getObservation() != null) && (!order.getObservation().isEmpty()) ) {
			txObservation.setVisible(true);
			txObservation.setText(order.getObservation());
		} else {
			txObservation.setVisible(false);
		}
				
		
		updateUI();
		// The reset to the top is queued on the event thread, so it runs after this call returns
		// and the rebuilt rows are in place. The viewport then opens at the header instead of
		// keeping the previous order's scroll position.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getScCenter().getViewport().setViewPosition(new Point(0, 0));
			}
		}); 
	}
	
	
	/**
	 * Runs in this order: hidden when NFC-e checking is off or the order is cancelled or in a
	 * cancel state; white with no retry once the invoice is issued; hidden while the status is at
	 * or before IN_PRODUCTION; otherwise a translucent red warning with the retry button. The
	 * strip starts hidden on each call, so a previous order's state does not carry over.
	 */
	private void updateNFceInfos(Order order) {
		pnNFCe.setVisible(false);
		if (!verifyNFCe) return;
		
		if (order.getStatus().equals(OrderStatusEnum.CANCELED) || 
			order.getStatus().equals(OrderStatusEnum.CANCEL_DENIED) ||
			order.getStatus().equals(OrderStatusEnum.CANCEL_REQUESTED_STORE)) {
			return;
		}
		pnNFCe.setVisible(true);
		if (order.getInvoiceStatus() != null) {
			if (order.getInvoiceStatus().equals(OrderStatusInvoiceEnum.AUTHORIZED) || 
					order.getInvoiceStatus().equals(OrderStatusInvoiceEnum.CONTINGENCY)) {					
				lbNFCe.setText("NFC-e ("+order.getNFCeKey()+")");
				pnNFCe.setBackground(Color.WHITE);	
				btNFCeRetry.setVisible(false);
				return;
			}			
		}		
		// Not yet past production means no invoice is expected, so the missing invoice is not
		// flagged. Only orders beyond IN_PRODUCTION without an issued invoice reach the warning.
		if (order.getStatus().getValue() <= OrderStatusEnum.IN_PRODUCTION.getValue()) {
			pnNFCe.setVisible(false);
			return;
		}
			
		
		lbNFCe.setText("NFC-e não emitida!");
		btNFCeRetry.setVisible(true);
		// Red with alpha 100 out of 255, so the white background shows through partly.
		pnNFCe.setBackground(new Color(255, 0, 0,100) );
						
	}

	/**
	 * DiscountListener callback from the discount panel. The change is only passed on to the
	 * listener, and this panel's totals are not updated here.
	 */
	@Override
	public void setDiscount(Discount discount,int finalValue, String obsDiscount) {
		listener.actionChangeDiscount(discount,finalValue,obsDiscount);
	}
	
	/**
	 * Called first by the constructor. Building the two top-level parts through their getters
	 * creates the whole component tree, including every button field.
	 */
	private void initUI() {
		setPreferredSize(new Dimension(580, 500));
		setBackground(Color.WHITE);
		
		//Criacao da borda
		setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
		setLayout(new BorderLayout(0, 0));
		add(getPnActions(), BorderLayout.NORTH);
		add(getScCenter(), BorderLayout.CENTER);
		
	}

	private JPanel getPnActions() {
		if (pnActions == null) {
			// A JOPanelShadow with 3 as its argument. The left button group takes the centre slot
			// and the close button is pinned to the east.
			pnActions = new JOPanelShadow(3);
			pnActions.setBackground(Color.WHITE);			
			pnActions.setLayout(new BorderLayout(0, 0));
			pnActions.add(getPanel_1());
			pnActions.add(getPanel_2(), BorderLayout.EAST);
		}
		return pnActions;
	}
	
	private JScrollPane getScCenter() {
		if (scCenter == null) {
			scCenter = new JScrollPane();
			scCenter.setBackground(Color.WHITE);
			scCenter.setBorder(null);
			scCenter.setViewportView(getPnCenter());
			// With horizontal scrolling off, content must fit the viewport width, so the wrapping
			// text areas wrap instead of widening the view.
			scCenter.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}
		return scCenter;
	}
	
	
	private JOButtonMenu getBtnPrint() {
		if (btnPrint == null) {
			btnPrint = new JOButtonMenu("Imprimir");
			btnPrint.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnPrint.setHorizontalTextPosition(SwingConstants.CENTER);
			btnPrint.setPreferredSize(new Dimension(WIDTH_BUTTON, 54));
			btnPrint.setIcons("/images/Printer.png","/images/PrinterHover.png");
			

		}
		return btnPrint;
	}
	private JOButtonHover getBtnMap() {
		if (btnMap == null) {
			btnMap = new JOButtonHover("Ver Mapa");
			btnMap.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnMap.setHorizontalTextPosition(SwingConstants.CENTER);
			btnMap.setPreferredSize(new Dimension(WIDTH_BUTTON, 54));
			btnMap.setIcons("/images/Map.png","/images/MapHover.png");
		}
		return btnMap;
	}
	private JOButtonHover getBtnInDelivery() {
		if (btnInDelivery == null) {
			btnInDelivery = new JOButtonHover("Despachar");
			btnInDelivery.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnInDelivery.setHorizontalTextPosition(SwingConstants.CENTER);
			btnInDelivery.setPreferredSize(new Dimension(WIDTH_BUTTON, 54));			
			// The action command holds the enum constant name that the shared mouse handler turns
			// back into a status. The same holds for order-ready, delivered and cancel below.
			btnInDelivery.setActionCommand(OrderStatusEnum.IN_DELIVERY.name());
			btnInDelivery.setIcons("/images/Delivery.png","/images/DeliveryHover.png");
		}
		return btnInDelivery;
	}
	
	private JOButtonHover getBtnOrderReady() {
		if (btnOrderReady== null) {
			btnOrderReady = new JOButtonHover("Pronto p/ Retirada");
			btnOrderReady.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnOrderReady.setHorizontalTextPosition(SwingConstants.CENTER);
			btnOrderReady.setPreferredSize(new Dimension(WIDTH_BUTTON, 54));			
			btnOrderReady.setActionCommand(OrderStatusEnum.READY.name());
			// Uses the same icons as the dispatch button, since initButtonsState shows only one of
			// the two for a given order.
			btnOrderReady.setIcons("/images/Delivery.png","/images/DeliveryHover.png");
		}
		return btnOrderReady;
	}
	
	private JOButtonMenu getBtPay() {
		if (btPay == null) {
			btPay = new JOButtonMenu("Pagamento");
			btPay.setVerticalTextPosition(SwingConstants.BOTTOM);
			btPay.setHorizontalTextPosition(SwingConstants.CENTER);
			btPay.setPreferredSize(new Dimension(WIDTH_BUTTON, 54));			
			btPay.setIcons("/images/cash-32.png","/images/cash-32.png");
		}
		return btPay;
	}
	private JOButtonHover getBtnDelivered() {
		if (btnDelivered == null) {
			btnDelivered = new JOButtonHover("Finalizar");
			btnDelivered.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnDelivered.setHorizontalTextPosition(SwingConstants.CENTER);
			btnDelivered.setPreferredSize(new Dimension(WIDTH_BUTTON, 54));			
			btnDelivered.setActionCommand(OrderStatusEnum.DELIVERED.name()); 
			btnDelivered.setIcons("/images/Finished.png","/images/FinishedHover.png");
		}
		return btnDelivered;
	}
	private JOButtonHover getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JOButtonHover("Cancelar");
			btnCancel.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnCancel.setHorizontalTextPosition(SwingConstants.CENTER);
			btnCancel.setPreferredSize(new Dimension(WIDTH_BUTTON, 54));			
			btnCancel.setActionCommand(OrderStatusEnum.CANCELED.name()); 
			btnCancel.setIcons("/images/Cancel.png","/images/CancelHover.png");
		}
		return btnCancel;
	}
	
	private JOButtonHover getBtnEdit() {
		if (btnEdit == null) {
			btnEdit = new JOButtonHover("Editar");									
			btnEdit.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnEdit.setHorizontalTextPosition(SwingConstants.CENTER);
			btnEdit.setPreferredSize(new Dimension(WIDTH_BUTTON, 54));
			btnEdit.setIcons("/images/edit-32.png","/images/edithover-32.png");
		}
		return btnEdit;
	}

	
	/**
	 * Left group of the action bar, laid out left to right in this order. Each button keeps its
	 * own preferred size under FlowLayout.
	 */
	private JPanel getPanel_1() {
		if (panel_1 == null) {
			panel_1 = new JPanel(new FlowLayout(FlowLayout.LEFT,0,1));
			panel_1.setOpaque(false);
			panel_1.add(getBtnPrint());
			panel_1.add(getBtnMap());
			panel_1.add(getBtnInDelivery());
			panel_1.add(getBtnOrderReady());
			panel_1.add(getBtnDelivered());
			panel_1.add(getBtnCancel());
			panel_1.add(getBtnEdit());
			panel_1.add(getBtPay());			
		}
		return panel_1;
	}
	private JPanel getPanel_2() {
		if (panel_2 == null) {
			panel_2 = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,1));
			panel_2.setOpaque(false);
			panel_2.add(getBtnClose());
			
		}
		return panel_2;
	}
	private JOButtonHover getBtnClose() {
		if (btnClose == null) {
			btnClose = new JOButtonHover("Fechar");
			btnClose.setIcons("/images/Close.png","/images/CloseHover.png");
			btnClose.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnClose.setHorizontalTextPosition(SwingConstants.CENTER);
			btnClose.setPreferredSize(new Dimension(WIDTH_BUTTON, 52));
			
		}
		return btnClose;
	}
	
	/**
	 * Header on top, items in the middle and totals at the bottom, all inside the scroll pane's
	 * viewport.
	 */
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setBackground(Color.WHITE);
			pnCenter.setBorder(new EmptyBorder(2,2,2,2));
			pnCenter.setLayout(new BorderLayout(0, 0));
			pnCenter.add(getPnOrderHeader(), BorderLayout.NORTH);
			pnCenter.add(getPnItems(), BorderLayout.CENTER);
			pnCenter.add(getPnTotais(), BorderLayout.SOUTH);
		}
		return pnCenter;
	}
	/**
	 * Header sections stacked vertically in this order: type and status, customer, invoice strip,
	 * payment rows and observation.
	 */
	private JPanel getPnOrderHeader() {
		if (pnOrderHeader == null) {
			pnOrderHeader = new JPanel();
			pnOrderHeader.setBackground(Color.WHITE);
			pnOrderHeader.setLayout(new VerticalLayout());
			pnOrderHeader.add(getPnType());
			pnOrderHeader.add(getPnCustomer());
			pnOrderHeader.add(getPnNFCe());
			pnOrderHeader.add(getPnPaymentItems());
			pnOrderHeader.add(getTxObservation());
		}
		return pnOrderHeader;
	}
	
	
	private JTextArea getTxObservation() {
		if (txObservation == null) {
			txObservation = new JTextArea();
			txObservation.setLineWrap(true);
			txObservation.setWrapStyleWord(true);			
			txObservation.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0 , Color.LIGHT_GRAY));
		}
		return txObservation;
	}
	private JOButtonHover getBtnHistory() {
		if (btnHistory == null) {
			btnHistory = new JOButtonHover("");									
			btnHistory.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnHistory.setHorizontalTextPosition(SwingConstants.CENTER);
			btnHistory.setPreferredSize(new Dimension(WIDTH_BUTTON, 40));
			btnHistory.setIcons("/images/search-30.png","/images/search-30.png");
		}
		return btnHistory;
	}
	
	/**
	 * Dates text in the centre with the history button to its right. This pair fills the west side
	 * of the type row.
	 */
	private JPanel getPnDateHistory() {
		if (pnDatesHistory == null) {
			pnDatesHistory = new JPanel();
			pnDatesHistory.setBackground(Color.WHITE);
			pnDatesHistory.setLayout(new BorderLayout());
			pnDatesHistory.add(getLbDates() , BorderLayout.CENTER);	
			pnDatesHistory.add(getBtnHistory() , BorderLayout.EAST);

		}
		return pnDatesHistory;
	}
	/**
	 * Status row across the top, dates and history on the left, header text in the middle and the
	 * source icon on the right. The fixed preferred height of 68 is the row's height in the
	 * vertical header.
	 */
	private JPanel getPnType() {
		if (pnType == null) {
			pnType = new JPanel(new BorderLayout(5, 0));
			pnType.setBorder(new MatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			pnType.setOpaque(false);
			pnType.add(getTextArea(), BorderLayout.CENTER);
			pnType.add(getPnDateHistory(), BorderLayout.WEST);
			pnType.add(getLbSource(), BorderLayout.EAST);
			pnType.setPreferredSize(new Dimension(10,68));
			pnType.add(getPnStatusOrder(), BorderLayout.NORTH);
			
		}
		return pnType;
	}
	
	private JOButtonHover getBtnWhats() {
		if (btnWhats == null) {
			btnWhats = new JOButtonHover("");										
			// Starts hidden; only initButtonsState shows it.
			btnWhats.setVisible(false);
			btnWhats.setToolTipText("Abrir conversa do WhatsApp com o cliente");
			btnWhats.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnWhats.setHorizontalTextPosition(SwingConstants.CENTER);
			btnWhats.setPreferredSize(new Dimension(WIDTH_BUTTON, 40));
			btnWhats.setIcons("/images/whats-40-button.png","/images/whats-40-button.png");
			
		}
		return btnWhats;
	}
	
	private JOButtonHover getBtnTrack() {
		if (btnTrack == null) {
			btnTrack = new JOButtonHover("");
			// Starts hidden; setOrder shows it only when a tracking URL can be built.
			btnTrack.setVisible(false);
			btnTrack.setToolTipText("Abrir localização em tempo real do entregador");
			btnTrack.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnTrack.setHorizontalTextPosition(SwingConstants.CENTER);
			btnTrack.setPreferredSize(new Dimension(WIDTH_BUTTON, 40));
			btnTrack.setIcons("/images/delivery-location-32.png", "/images/delivery-location-32.png");
		}
		return btnTrack;
	}
	
	
	private JPanel getPnCustomer() {
		if (pnCustomer == null) {
			pnCustomer = new JPanel(new BorderLayout(0, 0));
			
			pnCustomer.setBorder(new MatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			pnCustomer.setOpaque(false);
			pnCustomer.add(getTxCustomer(), BorderLayout.WEST);
			pnCustomer.add(getTxCustomerAddress(), BorderLayout.CENTER);
			pnCustomer.add(getPnWhatsAndTrack(), BorderLayout.EAST);
			
		}
		return pnCustomer;
	}

	/**
	 * Tracking button above and WhatsApp button below, on the right of the customer row.
	 */
	private JPanel getPnWhatsAndTrack() {
		if (pnWhatsAndTrack == null) {
			pnWhatsAndTrack = new JPanel(new BorderLayout());
			pnWhatsAndTrack.setOpaque(false);
			pnWhatsAndTrack.add(getBtnTrack(), BorderLayout.NORTH);
			pnWhatsAndTrack.add(getBtnWhats(), BorderLayout.SOUTH);
		}
		return pnWhatsAndTrack;
	}
	private JTextArea getTextArea() {
		if (txType == null) {
			txType = createTextArea();
		}
		return txType;
	}
	private JTextArea getLbDates() {
		if (lbDatas == null) {
			lbDatas = createTextArea();
			lbDatas.setPreferredSize(new Dimension(110,60));
		}
		return lbDatas;
	}
	
	
	/**
	 * Shared factory for the header's read-only text areas: word wrap on and no border. Most
	 * callers then replace the 240x60 preferred size with their own.
	 */
	private JTextArea createTextArea() {
		JTextArea tx = new JTextArea();
		tx.setBorder(null);		
		tx.setWrapStyleWord(true);
		tx.setLineWrap(true);
		tx.setEditable(false);
		tx.setPreferredSize(new Dimension(240,60));		
		return tx;		
	}
	private JTextArea getTxCustomer() {
		if (txCustomer == null) {
			txCustomer = createTextArea();
			txCustomer.setPreferredSize(new Dimension(240,80));
		}
		
		return txCustomer;
	}
	private JTextArea getTxCustomerAddress() {
		if (txCustomerAddress == null) {
			txCustomerAddress = createTextArea();
			txCustomerAddress.setPreferredSize(new Dimension(240,80));
		}
		return txCustomerAddress;
	}
	
	/**
	 * Shows the order-source icon with the text set by setOrder centred below it.
	 */
	private JLabel getLbSource() {
		if (lbType == null) {
			lbType = new JLabel("");
			lbType.setVerticalAlignment(SwingConstants.TOP);
			lbType.setHorizontalTextPosition(SwingConstants.CENTER);
			lbType.setVerticalTextPosition(SwingConstants.BOTTOM);
			lbType.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
		}
		return lbType;
	}
	

	private JLabel getLbNFCe() {
		if (lbNFCe == null) {
			lbNFCe = new JLabel("");
			lbNFCe.setHorizontalAlignment(SwingConstants.CENTER);
			lbNFCe.setPreferredSize(new Dimension(40, 40));
			lbNFCe.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
		}		
		return lbNFCe;
	}
	
	/**
	 * Invoice strip: label in the centre and the retry button at the right. updateNFceInfos sets
	 * its background, so the panel is left opaque.
	 */
	private JPanel getPnNFCe() {
		if (pnNFCe == null) {
			pnNFCe = new JPanel(new BorderLayout());
			pnNFCe.setPreferredSize(new Dimension(45, 45));			
			pnNFCe.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
			pnNFCe.add(getLbNFCe(),BorderLayout.CENTER);
			JPanel pn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			pn.setOpaque(false);
			pn.add(getBtNFCeRetry());
			pnNFCe.add(pn,BorderLayout.EAST);
		}		
		return pnNFCe;
	}
	

	private JButton getBtNFCeRetry() {
		if (btNFCeRetry == null) {
			btNFCeRetry = new JButton("Tentar Emitir");
			btNFCeRetry.setPreferredSize(new Dimension(130, 40));
			// Unlike the action-bar buttons, this one uses an ActionListener, so a disabled button
			// does not fire it.
			btNFCeRetry.addActionListener(e->listener.actionNFCeEmit());
			
		}
		return btNFCeRetry;
	}
	private JPanel getPnItems() {
		if (pnItems == null) {
			pnItems = new JPanel(new VerticalLayout());
			pnItems.setOpaque(false);
		}
		return pnItems;
	}

	/**
	 * Holds the payment instructions label and the per-payment rows, with 1 pixel between rows.
	 */
	private JPanel getPnPaymentItems() {
		if (pnPaymentItems == null) {
			VerticalLayout vg = new VerticalLayout();			
			vg.setVgap(1);		
			vg.setHgap(5);		
			
			pnPaymentItems = new JPanel(vg);
			pnPaymentItems.setOpaque(false);
			pnPaymentItems.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0 , Color.LIGHT_GRAY));		
		}
		return pnPaymentItems;
	}
	/**
	 * Totals stacked in this order: products, service fee, delivery, discount and grand total. The
	 * gray line on top separates them from the items.
	 */
	private JPanel getPnTotais() {
		if (pnTotais == null) {
			VerticalLayout vg = new VerticalLayout();			
			vg.setVgap(1);
			
			pnTotais = new JPanel(vg);
			pnTotais.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0 , Color.GRAY));
			pnTotais.setOpaque(false);
			pnTotais.add(getPnTotalProducts());
			pnTotais.add(getPnTotalService());
			pnTotais.add(getPnFrete());
			pnTotais.add(getPnDiscount());
			pnTotais.add(getPnTotal());		
		}
		return pnTotais;
	}
	private JPanel getPnTotalProducts() {
		if (pnTotalProducts == null) {
			pnTotalProducts = new TotalPanel();
			pnTotalProducts.setSymbol("(+) ");
			pnTotalProducts.setPreferredSize(new Dimension(1,20));
			pnTotalProducts.setDescription("Total de produtos");
		}
		return pnTotalProducts;
	}
	private JPanel getPnFrete() {
		if (pnFrete == null) {
			pnFrete = new TotalPanel();
			pnFrete.setSymbol("(+) ");
			pnFrete.setPreferredSize(new Dimension(1,20));
			pnFrete.setDescription("Total entrega");
		}
		return pnFrete;
	}
	private DiscountPanel getPnDiscount() {
		if (pnDiscount == null) {
			pnDiscount = new DiscountPanel(this);
			pnDiscount.setPreferredSize(new Dimension(1,20));
		}
		return pnDiscount;
	}
	
	/**
	 * Declared here beside its getter rather than with the other fields; setOrder fills it from
	 * the order's service total.
	 */
	private TotalPanel pnTotalService;
	private JPanel getPnTotalService() {
		if (pnTotalService == null){
			pnTotalService = new TotalPanel();
			pnTotalService.setSymbol("(+) ");
			pnTotalService.setPreferredSize(new Dimension(1,20));
			pnTotalService.setDescription("Taxa de serviço");
		}
		return pnTotalService;
	}
	private JPanel getPnTotal() {
		if (pnTotal == null) {
			pnTotal = new TotalPanel();
			pnTotal.setDescription("Total");
			pnTotal.setForeground(Color.WHITE);
			pnTotal.setPreferredSize(new Dimension(1,20));
			// The grand total is the only total drawn as white text on blue.
			pnTotal.setBackground(OpColor.BLUE);
		}
		return pnTotal;
	}
	/**
	 * Order status on the left, payment status on the right and order number in the centre. Both
	 * status labels are opaque so that setOrder's background colours show.
	 */
	private JPanel getPnStatusOrder() {
		if (pnStatusOrder == null) {
			pnStatusOrder = new JPanel();
			pnStatusOrder.setPreferredSize(new Dimension(1,20));
			pnStatusOrder.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
			pnStatusOrder.setLayout(new BorderLayout(0, 0));
			pnStatusOrder.add(getLbStatusOrder(), BorderLayout.WEST);
			pnStatusOrder.add(getLbStatusPayment2(), BorderLayout.EAST);
			pnStatusOrder.add(getLbOrderNum(), BorderLayout.CENTER);
			pnStatusOrder.setBackground(Color.WHITE);
		}
		return pnStatusOrder;
	}
	private JLabel getLbOrderNum() {
		if (lbOrderNum == null) {
			lbOrderNum = new JLabel("");
			lbOrderNum.setHorizontalAlignment(SwingConstants.CENTER);
			lbOrderNum.setFont(lbOrderNum.getFont().deriveFont(Font.BOLD, 14f));
		}
		return lbOrderNum;
	}
	private JLabel getLbStatusOrder() {
		if (lbStatusOrder == null) {
			lbStatusOrder = new JLabel("");
			lbStatusOrder.setHorizontalAlignment(SwingConstants.CENTER);
			lbStatusOrder.setPreferredSize(new Dimension(170, 32));
			lbStatusOrder.setFont(lbStatusOrder.getFont().deriveFont(Font.PLAIN, 14f));
			lbStatusOrder.setOpaque(true);
			
		}
		return lbStatusOrder;
	}
	private JLabel getLbStatusPayment2() {
		if (lbStatusPayment2 == null) {
			lbStatusPayment2 = new JLabel("");
			lbStatusPayment2.setHorizontalAlignment(SwingConstants.CENTER);
			lbStatusPayment2.setPreferredSize(new Dimension(170, 32));			
			lbStatusPayment2.setFont(lbStatusPayment2.getFont().deriveFont(Font.PLAIN, 14f));
			lbStatusPayment2.setOpaque(true);
			
		}
		return lbStatusPayment2;
	}
	/**
	 * Its text and colour are set by setOrder from the online-payment, change and amount-due
	 * checks.
	 */
	private JLabel getLbPaymentInstructions() {
		if (lbPaymentInstructions == null) {
			lbPaymentInstructions = new JLabel("");
			lbPaymentInstructions.setHorizontalAlignment(SwingConstants.CENTER);
			lbPaymentInstructions.setFont(lbPaymentInstructions.getFont().deriveFont(Font.PLAIN, 14f));
			
			
		}
		return lbPaymentInstructions;
	}
	/**
	 * Implements the DiscountListener callback with an empty body, so a promocode chosen in the
	 * discount panel leads to no action from this panel.
	 */
	@Override
	public void setPromocode(LoyaltyPromocode promocode) {
		
	}
}
