/*
 * Drives the point-of-sale screen for creating or editing one order: a catalog on the left, a cart
 * with confirm and schedule controls on the right, and an order-source header on top. Every change
 * is delegated to the OrderController, and the panels are then refreshed from its edited order, so
 * the controller must be set before newOrder or editOrder is called. Picking a product either
 * confirms it at once or opens the sub-item panel. In the sub-item panel the chosen variation
 * options are collected until the item passes the per-variation minimum check. Confirming the
 * order runs validation, optional user and store prompts, a payment dialog, and then an
 * asynchronous save whose listener resets the screen.
 */
package com.selnolia.view2.order;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.customer.CustomerController;
import com.selnolia.core.deliveryarea.DeliveryCoverage;
import com.selnolia.core.discount.Discount;
import com.selnolia.core.exception.InvalidDiscountValueException;
import com.selnolia.core.exception.OrderInvalidInfosException;
import com.selnolia.core.exception.WithoutPermitionException;
import com.selnolia.core.loyalty.LoyaltyPointCustomer;
import com.selnolia.core.loyalty.LoyaltyPointOptionRedeem;
import com.selnolia.core.loyalty.LoyaltyPromocode;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.product.CatalogItem;
import com.selnolia.core.product.Product;
import com.selnolia.core.product.ProductCategory;
import com.selnolia.core.product.ProductVariation;
import com.selnolia.core.product.ProductVariationOption;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.core.store.Store;
import com.selnolia.core.user.AccessController;
import com.selnolia.core.user.User;
import com.selnolia.core.user.UserFeatureEnum;
import com.selnolia.core.utils.OpImage;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JOCheckButton;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JODialogOptions;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JONotificationFull;
import com.selnolia.view2.components.JOPopup;
import com.selnolia.view2.customer.CustomerOrderPanel;
import com.selnolia.view2.customer.CustomerView;
import com.selnolia.view2.loyalty.PoinsRedemptionView;
import com.selnolia.view2.order.scheduler.OrderSchedulerPanel;
import com.selnolia.view2.order.subitembuilder.SubItemsPanel;
import com.selnolia.view2.payment.OrderPaymentListenerDefault;
import com.selnolia.view2.payment.OrderPaymentPanel3;
import com.selnolia.view2.product.CatalogPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

/**
 * Acts as the listener for its own child panels (cart, sub-items, catalog, customer, scheduler and
 * confirm bar), so every child callback lands in one of the methods below.
 */
public class OrderEditView extends JPanel implements 
				JOConfirmPanel.ConfirmBarListener,
				CartPanelBasic.CartPanelListener,
				SubItemsPanel.OrderItemComplexPanelListener, 
				CatalogPanel.CatalogPanelListener, CustomerOrderPanel.CustomerOrderPanelListener,
				OrderSchedulerPanel.OrderSchedulerListener {

	private static final long serialVersionUID = 1L;

	private Logger log = Logger.getLogger(getClass().getName());
	
	public static final int OPTION_SELECTED = 1;
	public static final int CART_SELECTED = 2;
	public static final int OPTION_SELECTED_BREADCRUMP = 3;
	public static final int ORDER_ITEM_CONFIRMED = 4;
	private CartPanel2 pnCart;
	private CatalogPanel pnCatalog;
	/**
	 * The item being built from the catalog or edited from the cart; it is replaced by each
	 * catalog product selection and cleared by category navigation or a cancelled sub-item panel.
	 */
	private OrderItem orderItemEdited;
	/**
	 * Chosen sub-items grouped by the product variation they belong to; initSubItensPanel creates
	 * one empty list per variation, and the min/max checks count these lists.
	 */
	private Map<ProductVariation, List<OrderItem>> subItemsByVariation;
	private OrderController orderController;
	private JPanel pnEast;
	private JOConfirmPanel pnConfirm;
	private JPanel pnCustomerCatalog;
	private SubItemsPanel pnOrderItemComplex;
	private CustomerOrderPanel pnCustomer;
	private CustomerController customerController;
	/**
	 * Set to true only by the default save listener after a successful save, and never set back to
	 * false in this class.
	 */
	private boolean confirmedOrder;
	/**
	 * True after editOrder and false after newOrder; while true, the order-type toggles and the
	 * source arrow are hidden, and cancel closes the window instead of clearing the order.
	 */
	private boolean isEditing;
	/**
	 * Callback for the save started by confirm; if none was set from outside, confirm fills it
	 * with the default listener and keeps that listener for later saves.
	 */
	private ActionClientListener<Order> listenerOrderSaved;
	private JPanel panel;
	private JPanel pnNorth;
	private JLabel lbTitulo;
	private JOCheckButton ckDelivery;
	private JOCheckButton ckBalcao;
	private JPanel pnOrderType;
	private JLabel lbSpace;
	private MouseAdapter mListOrderSource;
	/**
	 * Raised while newOrder or editOrder refreshes the panels, so the order-type mouse listener
	 * ignores presses during that time.
	 */
	protected boolean isPopulating = false;
	private JComboBox<OrderSourceEnum> cbSources;
	private JPanel pnCatalogOrderSource;
	private JPanel pnOrderSource;
	private JLabel lbOrderType;
	private JPanel pnSource;
	private JOButtonHover btSourceSelect;
	/**
	 * A loyalty redemption waiting for its free product; confirmOrderItem consumes it only when
	 * the confirmed item has the same product id.
	 */
	private LoyaltyPointOptionRedeem redeemOptionProduct;
	private JPanel pnConfirmScheduled;
	private OrderSchedulerPanel pnScheduled;
	
	
	/**
	 * Create the panel.
	 */
	public OrderEditView() {
		// Builds all child panels through the lazy getters first, so the pnCart and pnConfirm
		// fields that later methods use directly are non-null from here on.
		initUI();
		customerController = Pdv.getInstance().getCustomerController();
		initEvents();
	}

	/**
	 * Shows or hides the two order-type toggles and the scheduler from local settings; only
	 * newOrder calls this, which is how a new order brings back the toggles that an edit hid.
	 */
	private void initOrderTypeOptions() {
		SettingsLocalController settingsController = Pdv.getInstance().getSettingsLocalController();
		getCkServiceDesk().setVisible(settingsController.getConfigLocalShowScreenNewOrderCashdesk());
		getCkDelivery().setVisible(settingsController.getConfigLocalShowScreenNewOrderDelivery());
		getPnScheduled().setVisible(settingsController.getConfigLocalShowScreenOrdersScheduled());
	}

	private void initEvents() {
		// defini a funcao listener de cada tipo de venda do checkbox (balcao, delivery)
		mListOrderSource = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				
				// Presses that arrive while the screen is being filled from the controller must
				// not change the order source.
				if (isPopulating)
					return;
				
				//define o valor para cada item associado
				JOCheckButton tbSelected = (JOCheckButton) e.getSource();
				//se clicou em um campo diferente, deselecionar o que estiva aqui
				if(!tbSelected.equals(ckBalcao)){
					// Only the other toggle is cleared here; the pressed toggle's own checked
					// state is left to JOCheckButton.
					ckBalcao.setChecked(false);
				}
				if(!tbSelected.equals(ckDelivery)){
					ckDelivery.setChecked(false);
				}
			
				//pega a order source selecionada (está guardado nas propriedades no campo)
				changeOrderSource((OrderSourceEnum) tbSelected.getClientProperty("value"));
			}
		};
		//conota o campo com a losta de funcoes antes criada
		getCkServiceDesk().addMouseListener(mListOrderSource);
		getCkDelivery().addMouseListener(mListOrderSource);	
		// The arrow button beside the title opens the full list of sales channels.
		getBtSourceSelected().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showSourceOptions();
			}
		});
	}


	/**
	 * Must be called before newOrder or editOrder, because every refresh reads
	 * orderController.getEditedOrder().
	 */
	public void setController (OrderController controller){
		this.orderController = controller;
	}
	
	/**
	 * Loads an existing order into the screen; the OK button is re-enabled here because confirm
	 * disables it while a save is running.
	 */
	public void editOrder(){
		pnConfirm.getBtnOk().setEnabled(true);
		initProductCatalog();
		isEditing = true;
		isPopulating = true;
		// The controller must load the order before the update calls below, since each of them
		// reads getEditedOrder().
		orderController.editOrder();
		updateCkOrderSource();
		updatePnOrderSource();
		updateCustomerPanel();
		updateCart();
		updateObs();
		// Scheduling is not offered when editing, and the catalog is sent back to its root level.
		getPnScheduled().setVisible(false);
		getPnCatalog().moveTo(null);
		isPopulating = false;
		redeemOptionProduct = null;
	}

	
	private void updateObs() {
		this.pnCart.setObservation(orderController.getEditedOrder().getObservation());
	}

	/**
	 * Any source other than SERVICEDESK checks the delivery toggle, so a PHONE order or any other
	 * channel shows "Venda por Tele" as selected.
	 */
	private void updateCkOrderSource() {
		boolean isOrderCashdesk = orderController.getEditedOrder().getSourceId().equals(OrderSourceEnum.SERVICEDESK );
		getCkServiceDesk().setChecked(isOrderCashdesk);
		getCkDelivery().setChecked(!isOrderCashdesk);
		// The toggles stay hidden after an edit until newOrder runs initOrderTypeOptions again.
		if(isEditing) {
			getCkServiceDesk().setVisible(false);
			getCkDelivery().setVisible(false);
		}
	}

	/**
	 * Resets the screen to a fresh order; the steps match editOrder, with the toggle visibility
	 * restored from settings and the scheduled date cleared.
	 */
	public void newOrder(){
		pnConfirm.getBtnOk().setEnabled(true);
		initProductCatalog();
		initOrderTypeOptions();
		this.isEditing = false;
		isPopulating = true;
		orderController.createNewOrder();
		updateCkOrderSource();
		updatePnOrderSource();
		updateCustomerPanel();
		updateCart();
		updateObs();
		getPnScheduled().setValue(null);
		isPopulating = false;
		redeemOptionProduct = null;
		// The customer dialog opens on its own only after isPopulating is lowered, and only when
		// the default source requires a customer and the setting for opening the customer screen
		// is on.
		if (orderController.getEditedOrder().getSourceId().isCustomerRequired() 
				&& Pdv.getInstance().getSettingsController().getConfigOpenClienrScreen()  ) {
			selectCustomer();
		}
	}

	/**
	 * The panel shows the customer held by the CustomerController rather than the one stored on
	 * the order, so removeCustomer clears both.
	 */
	private void updateCustomerPanel() {
		Customer c = customerController.getCustomer();
		this.pnCustomer.update(c);
	}

	/**
	 * Hides any sub-item panel left open and rebuilds the catalog from the product cache's root.
	 */
	private void initProductCatalog() {
		System.out.println(">>>>>>>>>OrderEditView.initProductCatalog()<<<<<<<<<");
		getPnOrderItemComplex().setVisible(false);
		getPnCatalog().init(Pdv.getInstance().getProductCache().getRootPDV());
	}


	/**
	 * Sources are compared by getValue(); pressing the current source again changes nothing, but
	 * it still forces customer selection when that source requires a customer and none is set.
	 */
	public void changeOrderSource(OrderSourceEnum newSource) {
		OrderSourceEnum actualSource = orderController.getEditedOrder().getSourceId();
		if(newSource.getValue() == actualSource.getValue() )  {
			//tá clicando em fonte de ordem selcionada que já está
			if(orderController.getEditedOrder().getCustomer()==null
					&&
					newSource.isCustomerRequired()
					) 
				//obriga abrir a lista de clientes.
				selectCustomer();
			return;
		}
		orderController.setOrderSource(newSource);
		// The catalog is told the new source before being reset, and any product that was
		// half-built in the sub-item panel is dropped when the catalog is not at its first level.
		getPnCatalog().setOrderSource(orderController.getEditedOrder().getSourceId());
		if (!getPnCatalog().isFirstSelectec()) {
			getPnCatalog().moveTo(null);
			pnOrderItemComplex.updateItem(null, null);
			pnOrderItemComplex.setVisible(false);
		}
		updatePnOrderSource();
		// The new source can change the totals, so they are recomputed without rebuilding the item
		// list.
		pnCart.updateTotals(orderController.getEditedOrder(), false);
		if(orderController.getEditedOrder().getCustomer()==null
			&&
			newSource.isCustomerRequired()
			) 
			//obriga abrir a lista de clientes.
			selectCustomer();
	}
	
	/**
	 * Writes "Venda via <description>" with the source's icon into the header; the arrow for
	 * choosing another channel shows only for sources other than SERVICEDESK and only on new
	 * orders.
	 */
	private void updatePnOrderSource() {
		OrderSourceEnum sourceId = orderController.getEditedOrder().getSourceId();
		
		getLbTitulo().setText(" Venda via " + sourceId.getDescription() );
		getLbTitulo().setIcon(OpImage.getInstance().getImageByOrderSource(sourceId));
		getBtSourceSelected().setVisible(sourceId.getValue() != OrderSourceEnum.SERVICEDESK.getValue() 
				&& !isEditing );
	}
	
	
	@Override
	public void cartUpdateDeliveryFee(int newValue, OrderDeliveryTypeEnum tyoe) {
		orderController.updateDeliveryFee(newValue);
		orderController.setDeliveryType(tyoe);
		pnCart.updateTotals(orderController.getEditedOrder(), false);		
	}
	
	@Override
	public void setDiscount(Discount discount, int value, String obsDiscount) {
		// An invalid discount is reported with its own message, and the return skips the totals
		// refresh, so the cart keeps showing the previous figures.
		try {
			orderController.setDiscount(discount, value, obsDiscount);
		} catch (InvalidDiscountValueException e) {
			JOMessageDialog.showMessage(e.getMessage());
			return;
		}
		pnCart.updateTotals(orderController.getEditedOrder() , false);
	}
	
	@Override
	public void setPromocode(LoyaltyPromocode p) {
		// Any exception from the promocode is shown to the user, and the totals are left as they
		// were.
		try {
			orderController.setDiscountPromocode(p);
		} catch (Exception e) {
			JOMessageDialog.showMessage(e.getMessage());
			return;
		}
		pnCart.updateTotals(orderController.getEditedOrder() , false);
	}
	
	@Override
	public void updateTotals(){
		// Despite its name, this rebuilds the whole cart from the edited order instead of calling
		// pnCart.updateTotals.
		pnCart.updateCart(orderController.getEditedOrder());
	}

	/**
	 * Opens the item editor in a dialog; its callback receives null when the user backs out, or
	 * the edited item otherwise.
	 */
	public void cartItemSelected(OrderItem orderItem) {
		this.orderItemEdited = orderItem;
		OrderEditItemPanel view = new OrderEditItemPanel((item)->{
			// The popup is hidden before the result is handled.
			JOPopup.getInstance().hide();
			if(item == null) {
				pnCart.removeSelectAll();
			}else {
				this.orderItemEdited = item;
				// A quantity of zero or less removes the line. For example, editing a quantity of
				// 2 down to 0 calls removeItem and clears orderItemEdited.
				if(this.orderItemEdited.getQuantity()<=0){
					orderController.removeItem(orderItemEdited);
					this.orderItemEdited=null;
				}else{
					orderController.updateItem(orderItemEdited);
				}
				updateCart();
			}
		});
		view.setItem(this.orderItemEdited);
		JODialog.getInstance().show(view);
	}
	
	@Override
	public void cartItemSelected(CartItemPanel panelSelect) {
		cartItemSelected(panelSelect.getItem());
	}
	
	public void updateCart(){
		pnCart.updateCart(orderController.getEditedOrder());
	}
	
	/**
	 * Starts a fresh item with quantity 1 and an empty sub-item map; the catalog item must be a
	 * Product, because it is cast to one.
	 */
	private void createNewOrderItem(CatalogItem<?> option) {
		//criar um novo produto e deixa o volume selecionado como principal para adicionar sabores ao produto
		this.subItemsByVariation = new HashMap<>();
		orderItemEdited = new OrderItem((Product) option, 1d , orderController.getEditedOrder().getSourceId());
	}

	private void createNewOrderItem(CatalogItem<?> option, double qtd) {
		this.subItemsByVariation = new HashMap<>();
		orderItemEdited = new OrderItem((Product) option, qtd , orderController.getEditedOrder().getSourceId());
	}
	
	@Override
	public void confirmOrderItem(){
		confirmOrderItem(true);
	}
	
	/**
	 * Adds orderItemEdited to the order once the sub-item minimums pass; the flag allows a
	 * fractional product to open its detail editor right after it is added.
	 */
	public void confirmOrderItem(boolean showItemDetailIfNecessary){
		if (!isValidOrderItem()) return;

		// A pending loyalty redemption applies only to the product it names; confirming any other
		// product adds it normally and leaves the redemption pending.
		if(redeemOptionProduct!=null
				&& redeemOptionProduct.getProductId() == orderItemEdited.getProductId()) {
				orderController.addItemRedeem(redeemOptionProduct , orderItemEdited);
				redeemOptionProduct = null;
			}
		else
			orderController.addItem(orderItemEdited);
		updateCart();
		/*depois de confirmar o item, esconde o o painel de sub items para voltar ao catálogo*/
		if (pnOrderItemComplex.isVisible())
			getPnCatalog().moveTo(null);
		pnOrderItemComplex.updateItem(null, null);
		pnOrderItemComplex.setVisible(false);
		
		//se for fracional, abre o detalhe do último item do carrinho
		if(orderItemEdited.getProduct().isFractional()&&showItemDetailIfNecessary) {
			if(!orderController.getItems().isEmpty()) {
				OrderItem item = orderController.getItems().get(orderController.getItems().size()-1);
				cartItemSelected(item);
			}
		}
		
		getPnCart().moveToBottom();
	}

	/**
	 * Returns true when the sub-item panel is hidden. Otherwise it stops at the first variation
	 * whose selected count is below its minimum; the order of a HashMap is not defined, so which
	 * failing variation is reported can vary.
	 */
	private boolean isValidOrderItem() {
		/* Verifica se pode ser adicionado o item se ele já contiver os itens minimos para aquele produto */
		
		//se o painel de sub itens não estiver visível, é um produto sem regra, pode salvar
		if (!pnOrderItemComplex.isVisible())
			return true;
		
		boolean isValid = true;
		boolean isRequiredOne = false;
		
		ProductVariation variation = null;
		Set<Map.Entry<ProductVariation,List<OrderItem>>> entrySet = this.subItemsByVariation.entrySet();
		for (Map.Entry<ProductVariation, List<OrderItem>> entry : entrySet) {
			variation = entry.getKey();
			
			//verifica se essa regra tem o mínimo
			if (entry.getValue().size() < variation.getMin()){
				isValid = false;
				
				// se o mínimo é 1, é obrigatório ter um item selecionado
				isRequiredOne = variation.getMin() == 1;
				break;
			}
		}
		
		if (!isValid) {
			String text =new StringBuilder()
						.append("O mínimo de itens que devem ser selecionados para ")
						.append(variation.getName())
						.append(" é de ")
						.append(variation.getMin())
						.append(" itens").toString();
			if (isRequiredOne)
				text = new StringBuilder()
					.append(" É obrigatório selecionar pelo menos um item para ")
					.append(variation.getName()).toString();
			
			JOMessageDialog.showMessage(text, JOptionPane.INFORMATION_MESSAGE);
			return false;
		
		}

		return true;
		
	}
	
	
	/**
	 * Each chosen option becomes a child OrderItem with quantity 1 that carries the variation's
	 * type; it is added both to the parent item and to that variation's list, and the list must
	 * already exist from initSubItensPanel.
	 */
	private void addSubItem(ProductVariationOption option, ProductVariation variation){
		OrderItem sub = new OrderItem(option, 1d , orderController.getEditedOrder().getSourceId());
		sub.setType(variation.getType());
		orderItemEdited.addSubItem(sub);
		
		List<OrderItem> selectedsByVariation = this.subItemsByVariation.get(variation);
		selectedsByVariation.add(sub);
		this.subItemsByVariation.put(variation, selectedsByVariation);
		
		pnOrderItemComplex.updateItem(orderItemEdited, subItemsByVariation);

	}
	
	@Override
	public void removeSubItem(OrderItem item, ProductVariation variation) {
		orderItemEdited.removeSubItem(item);
		subItemsByVariation.get(variation).remove(item);
		pnOrderItemComplex.updateItem(orderItemEdited, subItemsByVariation);
	}

	@Override
	public void cancelOrderItemComplex() {
		this.orderItemEdited = null;
		this.subItemsByVariation = null;
		pnOrderItemComplex.setVisible(false);
		getPnCatalog().moveTo(null);
		pnOrderItemComplex.updateItem(orderItemEdited, subItemsByVariation);
	}
	
	@Override
	public void confirm() {
		
		log.info("CONFIRM, vai abrir janela de pagamentos....");
		orderController.setObservation(pnCart.getObservation());
		try {
			orderController.validateOrder();
		} catch (OrderInvalidInfosException e) {
			e.printStackTrace();
			JOMessageDialog.showMessage(e.getMessage());
			return;
		}
		
		if(orderController.getEditedOrder().getSourceId().isCustomerRequired() && orderController.getEditedOrder().getCustomer()==null) {
			JOMessageDialog.showMessage("É obrigatória a identificaçao do cliente para essa venda.");
			return;
		}
			
		
		
		// Cancelling the user list leaves the order's user unchanged, and the sale goes on.
		if (Pdv.getInstance().getSettingsController().isConfigSelectUserOnSaleFinish() ) {
			selectUserSale();
		}

		if (Pdv.getInstance().getSettingsController().isConfigSelectStoreOnSaleFinish()) {
			selectVirtualStore();
			// When store selection is enabled, cancelling it with no store already on the order
			// blocks the sale.
			if(orderController.getEditedOrder().getVirtualStoreId() == null ) {
				JOMessageDialog.showMessage("É obrigatória a identificaçao do loja virtual para essa venda.");
				return;
			}
		}
		
		
		boolean isConfirm = false;
		String document = null;
		OrderPaymentPanel3 orderPaymentPanel;
		
		orderPaymentPanel = new OrderPaymentPanel3(new OrderPaymentListenerDefault());
		// The result is read right after show returns, so this call must block until the payment
		// dialog closes; closing the window cancels the payment panel.
		JODialog.getInstance().show(orderPaymentPanel, new WindowAdapter() {

			@Override
				public void windowClosing(WindowEvent e) {
					System.out.println("OrderEditView.confirm().new WindowAdapter() {...}.windowClosing()");
					orderPaymentPanel.cancel();
				}
			}
	);
		isConfirm = orderPaymentPanel.isConfirm();
		document = orderPaymentPanel.getDocument();
		
		// The payment panel's document becomes the NFC-e CPF/CNPJ; OK stays disabled while saving
		// so the order cannot be submitted twice, and the save listener turns it back on.
		if(isConfirm) {
			orderController.setNFCeCpfCnpj(document);
			if(listenerOrderSaved == null)
				listenerOrderSaved = getDefaultListenerOrderSaved();
			log.info("CONFIRMOU A JANELA DE PAGAMENTOS, vai enviar para o controller para salvar....");
			pnConfirm.getBtnOk().setEnabled(false);
			orderController.save(this.listenerOrderSaved);
			
		}
			
	}

	/**
	 * Lets the operator choose which user the sale is recorded under, from the cached user list.
	 */
	private void selectUserSale() {
		JODialogOptions<User> pn = new JODialogOptions<>("Selecione o usuário" , Pdv.getInstance().getUserCache().getUsers() );
		pn.showList();
		if (pn.isConfirm()) {
			User value = pn.getValue();
			orderController.setUser(value);;
		}
	}
	
	/**
	 * Only the chosen store's id is written onto the order; if the list is cancelled, the id is
	 * left as it was.
	 */
	private void selectVirtualStore() {
		JODialogOptions<Store> pn = new JODialogOptions<>("Selecione a loja " , Pdv.getInstance().getStoreCache().getVirtualStores() );
		pn.showList();
		if (pn.isConfirm()) {
			Store value = pn.getValue();
			orderController.getEditedOrder().setVirtualStoreId(value.getId());;
		}
	}

	/**
	 * On success, a notification shows for 1000 ms and then the order is marked confirmed and the
	 * screen reset; onFinish and the error path re-enable OK so the user can retry.
	 */
	private ActionClientListener<Order> getDefaultListenerOrderSaved() {
		return new ActionClientListener<Order>() {
			@Override
			public void onSucess(String message, Order result) {
				log.info("onSucess "+message);
				new JONotificationFull()
					.show(OrderEditView.this.getRootPane(), message , 1000L, (e)->{
					
					OrderEditView.this.confirmedOrder = true;
					OrderEditView.this.newOrder();
					pnConfirm.getBtnOk().setEnabled(true);
				});
			}
			
			@Override
			public void onFinish() {
				pnConfirm.getBtnOk().setEnabled(true);
			}
			
			@Override
			public void onExceptionToUser(String message, Exception e) {
				log.info("onExceptionToUser "+message);
				log.error(e);
				JOMessageDialog.showMessage(message,JOptionPane.ERROR_MESSAGE);
				pnConfirm.getBtnOk().setEnabled(true);
			}
		};
	}
	
	@Override
	public void cancel() {
		
		if(this.isEditing) {
			/* se é edicao não da pra chumbar 
			 * e volta para o view anterior a janela deve ser fechada
			 */
			getFocusCycleRootAncestor().setVisible(false);
			return;
		}
		
		if(JOMessageDialog.showMessageQuestion("Deseja cancelar a venda atual? (Todos os itens do carrinho serão removidos)")){
			clearScreen();	
		}
	}
	
	private void clearScreen() {
		newOrder();
	}


	@Override
	public void selectCustomer() {
		CustomerView customerView = new CustomerView();
		customerView.customerSelected(customerController.getCustomer());
		customerView.setOrderEditing(this.isEditing);
		customerView.requestFocus();
		JODialog.getInstance().show(customerView);
		if(customerView.isConfirm()){
			//vamos carregar o cliente selecionado
			Customer customer = customerController.getCustomer();
			orderController.setCustomer(customer);
			updateCart();
			updateCustomerPanel();
			//Valida a área do cliente
			pnCustomer.setMessageCoverageArea("Verificando área de entrega...", Color.WHITE);
			// se veio delivery mas o cliente informado na venda não tem endereço ou não tá atendido
			// tem que alertar que a cobertura de entrega não atende ou que não tem endereço.
			orderController.validateCoverageArea(new ActionClientListener<DeliveryCoverage>() {
			@Override
			public void onSucess(String message, DeliveryCoverage result) {
				if(result == null) {
					pnCustomer.setMessageCoverageArea(null, Color.WHITE);
					return;
				}
				//atualiza o frete se veio delivery
				pnCart.updateTotals(orderController.getEditedOrder(), true);
				if(result.isCoverage()) {
					pnCustomer.setMessageCoverageArea(null, Color.WHITE);
				}else {
					pnCustomer.setMessageCoverageArea(result.getMessage(), Color.PINK);
				}
			}
				
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onExceptionToUser(String message, Exception e) {
				pnCustomer.setMessageCoverageArea(message, Color.PINK);
			}
		});
			
			//carrega os pontos do cliente
			customerController.loadLoyaltyPoints(new ActionClientListener<LoyaltyPointCustomer>() {

				@Override
				public void onSucess(String message, LoyaltyPointCustomer result ) {
					// Cliente encontrado
					getPnCustomerPanel().updateLoyalty(result);
				}

				@Override
				public void onFinish() {
				}
				
				@Override
				public void onExceptionToUser(String message, Exception error) {
				}
			});
			
			// For sources that allow it, the channel list follows customer selection. A channel
			// that requires a customer can in turn reopen this method through changeOrderSource.
			if (orderController.getEditedOrder().getSourceId().isCanShowOrderSources() ) {
				showSourceOptions();
			}
			
			
		}
	}

	/**
	 * Lists the PDV sources with their custom renderer; a confirmed choice goes through
	 * changeOrderSource, so choosing the current source changes nothing.
	 */
	private void showSourceOptions() {
		JODialogOptions<OrderSourceEnum> pn = new JODialogOptions<OrderSourceEnum>
				("Confirme o canal de vendas.", OrderSourceEnum.valuesPDV() , new SourceListRenderer() );
		pn.showList();
		if (pn.isConfirm()) {
			changeOrderSource(pn.getValue());
		}
	}
	
	@Override
	public void removeCustomer() {
		orderController.setCustomer(null);
		customerController.setCustomer(null);
		this.pnCustomer.update(customerController.getCustomer());
		updateCart();
	}
	
	@Override
	public void catalogBack() {
		pnOrderItemComplex.setVisible(false);
		getPnCatalog().backward();
	}

	@Override
	public void catalogSelectCategory(ProductCategory category) {
		getPnCatalog().forward(category);
		orderItemEdited = null;
	}

	@Override
	public void catalogSelectProduct(Product product) {
		System.out.println("OrderEditView.catalogSelectProduct() "+product);
		pnCatalog.clearSearch();
		createNewOrderItem(product);
		if (product.getItems()!= null && !product.getItems().isEmpty() ) {
			getPnCatalog().forward(product);
			initSubItensPanel(product);
		}
		else
			confirmOrderItem(true);
	}
	
	@Override
	public void catalogSelectProductWithQuantity(Product product, double qtd) {
		System.out.println("OrderEditView.catalogSelectProductWithQuantity() "+product+" qtd: "+qtd);
		pnCatalog.clearSearch();
		createNewOrderItem(product, qtd);
		if (product.getItems()!= null && !product.getItems().isEmpty() ) {
			getPnCatalog().forward(product);
			initSubItensPanel(product);
		}
		else
			confirmOrderItem(false);
	}
	
	/**
	 * Pre-filling an empty list for every variation lets the min and max checks and addSubItem use
	 * get() without null checks; showing the panel is what turns on validation in
	 * isValidOrderItem.
	 */
	private void initSubItensPanel(Product product) {
		this.subItemsByVariation = new HashMap<>();
		for (ProductVariation variation : product.getItems()) {
			subItemsByVariation.put(variation, new ArrayList<>());
		}
		pnOrderItemComplex.updateItem(orderItemEdited, subItemsByVariation);
		pnOrderItemComplex.setVisible(true);
	}

	@Override
	public void catalogSelectVariationOption(ProductVariationOption optionNew,ProductVariation variation ) {
		
		//verifica se pode adicionar mais um item, senão informa o máximo
		if(subItemsByVariation.get(variation).size() == variation.getMax()){
			JOMessageDialog.showMessage(new StringBuilder()
										.append("O limite de ")
										.append(variation.getName())
										.append(" já foi alcançado. Remova algum item para adicionar o item selecionado").toString(), 
										JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		pnCatalog.clearSearch();
		addSubItem(optionNew, variation);
	}

	@Override
	public void catalogSelectBreadCrumb(Object option) {
		// Breadcrumb entries must be CatalogItems, because they are cast before the catalog moves
		// to them.
		getPnCatalog().moveTo((CatalogItem)option);
	}

	@Override
	public void setScheduled(Date scheduledDate) {
		orderController.setScheduled(scheduledDate);
	}

	/**
	 * Cart and confirm/schedule controls sit on the east side, customer, catalog and sub-items in
	 * the center, and the order-type toggles and source title across the top.
	 */
	private void initUI(){
		setPreferredSize(new Dimension(900, 700));
		setLayout(new BorderLayout(0, 0));
		add(getPnEast(), BorderLayout.EAST);
		add(getPnCustomerCatalog(), BorderLayout.CENTER);
		add(getPnNorth(), BorderLayout.NORTH);
	}
	
	/**
	 * The lazy getters build each panel only once; the panel gets this view as its listener.
	 */
	private CartPanel2 getPnCart() {
		if(pnCart == null){
			pnCart = new CartPanel2(this);
		}
		return pnCart;
	}
	
	private CatalogPanel getPnCatalog() {
		if(pnCatalog == null){
			pnCatalog = new CatalogPanel(this);
		}
		return pnCatalog;
	}
	
	private JPanel getPnEast() {
		if (pnEast == null) {
			pnEast = new JPanel();
			pnEast.setLayout(new BorderLayout(0, 0));
			pnEast.add(getPnCart());
			pnEast.add(getPnConfirmScheduled() , BorderLayout.SOUTH);
		}
		return pnEast;
	}

	/**
	 * The scheduler sits above the confirm bar in the cart column.
	 */
	private JPanel getPnConfirmScheduled() {
		if (pnConfirmScheduled  == null) {
			pnConfirmScheduled  = new JPanel(new BorderLayout());
			pnConfirmScheduled .add(getPnScheduled(), BorderLayout.NORTH);
			pnConfirmScheduled .add(getPnConfirm());
		}
		return pnConfirmScheduled ;
	}

	private OrderSchedulerPanel getPnScheduled() {
		if (pnScheduled  == null) {
			pnScheduled  = new OrderSchedulerPanel(this);
		}
		return pnScheduled;
	}

	/**
	 * Confirm bar styling; its OK button is also enabled and disabled around saves elsewhere in
	 * this class.
	 */
	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.setOpaque(false);
			pnConfirm.setBorder(new MatteBorder(0, 1, 0, 0, Color.LIGHT_GRAY));
			pnConfirm.setTextConfirm("Confirmar Pedido");;
			pnConfirm.setTextCancel("Cancelar / Limpar");
			pnConfirm.setBackgroundConfirm(Color.GREEN.darker());
			pnConfirm.setForegroundConfirm(Color.DARK_GRAY);
			pnConfirm.setPreferredSize(new Dimension(1, 40));
		}
		return pnConfirm;
	}
	
	private JPanel getPnCustomerCatalog() {
		if(pnCustomerCatalog  == null){
			pnCustomerCatalog = new JPanel();
			pnCustomerCatalog.setLayout(new BorderLayout(0, 0));
			pnCustomerCatalog.add(getPnCustomerPanel(), BorderLayout.NORTH);
			pnCustomerCatalog.add(getPnCatalog(), BorderLayout.CENTER);
			pnCustomerCatalog.add(getPnOrderItemComplex(), BorderLayout.EAST  );
		}
		return pnCustomerCatalog;
	}

	private SubItemsPanel getPnOrderItemComplex() {
		if(pnOrderItemComplex == null){
			pnOrderItemComplex = new SubItemsPanel(this);
		}
		return pnOrderItemComplex;
	}
	
	private CustomerOrderPanel getPnCustomerPanel() {
		if(pnCustomer == null){
			pnCustomer = new CustomerOrderPanel(this);
		}
		return pnCustomer;
	}

	/**
	 * Stays true for the life of this view once any order has been saved through the default
	 * listener.
	 */
	public boolean isConfirmedOrder() {
		return confirmedOrder;
	}

	/**
	 * Replaces the default save behaviour; when this is set, the reset to a new order after saving
	 * happens only if the given listener does it.
	 */
	public void setListenerOrderSaved(ActionClientListener<Order> listenerOrderSaved) {
		this.listenerOrderSaved = listenerOrderSaved;
	}
	private JPanel getPnNorth() {
		if (pnNorth == null) {
			pnNorth = new JPanel();
			pnNorth.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			pnNorth.setLayout(new BorderLayout(0, 0));
			pnNorth.setPreferredSize(new Dimension(10, 35));
			pnNorth.add(getPnSource(), BorderLayout.EAST);
			pnNorth.add(getPnOrderType(), BorderLayout.WEST);
			
		}
		return pnNorth;
	}

	private JPanel getPnSource() {
		if(pnSource == null) {
			pnSource = new JPanel(new BorderLayout());
			pnSource.setBackground(Color.WHITE);
			pnSource.add(getLbTitulo(), BorderLayout.CENTER);
			pnSource.add(getBtSourceSelected(), BorderLayout.EAST);
		}
		return pnSource;
	}

	/**
	 * Icon-only button sized to the header height.
	 */
	private JOButtonHover getBtSourceSelected() {
		if(btSourceSelect == null) {
			btSourceSelect = new JOButtonHover("");
			btSourceSelect.setIcon(OpImage.getInstance().getImageResource("/images/arrows-40.png"));
			btSourceSelect.setPreferredSize(new Dimension(40, 35));
		}
		return btSourceSelect;
	}

	private JLabel getLbTitulo() {
		if (lbTitulo == null) {
			lbTitulo = new JLabel("Pedido  ");
			lbTitulo.setHorizontalAlignment(SwingConstants.RIGHT);
			lbTitulo.setFont(lbTitulo.getFont().deriveFont(Font.PLAIN, 20f));
		}
		return lbTitulo;
	}
	
	private JPanel getPnOrderType() {
		if (pnOrderType== null) {
			pnOrderType = new JPanel();
			pnOrderType.setLayout(new GridLayout(1, 2, 0,0));
			pnOrderType.setBorder(BorderFactory.createEmptyBorder(1, 0, 2, 0));
			pnOrderType.add(getCkDelivery());
			pnOrderType.add(getCkServiceDesk());
		}
		return pnOrderType;
	}

	/**
	 * The PHONE client property is what the order-type mouse listener reads to switch the source.
	 */
	private JOCheckButton getCkDelivery() {
		if(ckDelivery == null) {
			ckDelivery = new JOCheckButton("Venda por Tele");
			ckDelivery.setFont(ckDelivery.getFont().deriveFont(Font.PLAIN, 16f));
			ckDelivery.setPreferredSize(new Dimension(180, 1));
			ckDelivery.putClientProperty("value", OrderSourceEnum.PHONE);
		}
		return ckDelivery;
	}
	/**
	 * The font comes from ckDelivery, so getCkDelivery must run first, as it does in
	 * getPnOrderType.
	 */
	private JOCheckButton getCkServiceDesk() {
		if(ckBalcao == null) {
			ckBalcao = new JOCheckButton("Venda na Loja");
			ckBalcao.setFont(ckDelivery.getFont().deriveFont(Font.PLAIN, 16f));
			ckBalcao.setPreferredSize(new Dimension(180, 1));
			ckBalcao.putClientProperty("value", OrderSourceEnum.SERVICEDESK);
		}
		return ckBalcao;
	}

	@Override
	public void showLoyaltyPoints() {
		AccessController accessController = Pdv.getInstance().getLoginController();
		try {
			accessController.isAllow(UserFeatureEnum.ORDER_DISCOUNT);
		} catch (WithoutPermitionException e1) {
			JOMessageDialog.showMessage(e1.getMessage());
			e1.printStackTrace();
			return;
		}
		
		if (Pdv.getInstance().getCustomerController().getCustomer() == null) {
			JOMessageDialog.showMessage("Um cliente deve ser informado nessa venda para verificar o resgate de pontos.");
			return;
		}
		
		PoinsRedemptionView view = new PoinsRedemptionView();
		JODialog.getInstance().show(view);
		if (view.isConfirm()) {
			LoyaltyPointOptionRedeem redeem = view.getValue();
			
			// A positive product id means the reward is a product. A copy of the cached product is
			// priced at 0 and sent through catalogSelectProduct, so confirmOrderItem can match the
			// id and record it with addItemRedeem.
			if(redeem.getProductId()>0) {
				/*
				 * CASO TENHA UM PRODUTO, ELE DEVE SER ADICIONADO COMO PRODUTO FREE
				 */
				Product productById = Pdv.getInstance().getProductCache().getProductById(redeem.getProductId() );
				System.out.println("OrderEditView.showLoyaltyPoints() "+productById.hashCode());
				Product productClone = productById.clone();
				
				System.out.println("OrderEditView.showLoyaltyPoints() productClone "+productClone.hashCode());

				productClone.setPrice(0);
				this.redeemOptionProduct = redeem;
				catalogSelectProduct(productClone);
			}
			else {
				/*
				 * SE NAO TIVER PRODUTO, ENTAO TEM QUE APLICAR UM DESCONTO GERAL POR ESSE RESGATE
				 */
				orderController.addDiscountRedeem(redeem);
				pnCart.updateTotals(orderController.getEditedOrder() , false);
			}
		}
		
	}
}
