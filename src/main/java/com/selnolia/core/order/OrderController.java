/*
 * Holds the order being edited at the point of sale and the list of the current work shift's
 * orders, and takes both through their life: building an order, pricing items, discounts and
 * loyalty redemptions, payments, status changes, cancellation, fiscal invoice issue and delivery
 * logistics. Item, payment and delivery edits act on the single editedOrder field and recalculate
 * its totals through Order.calculateTotals, while setContext swaps that field between a list
 * context and a new-order context. Calls that reach the server, printer, payment terminal or
 * invoice service run on a fresh single-thread executor and answer through an
 * ActionClientListener, reading editedOrder when the task runs rather than when it is submitted.
 * The list side loads orders with OrderFilters through OrderActionClient, keeps a selection, and
 * derives counts and totals per source, fee and payment method from the text-filtered list.
 */
package com.selnolia.core.order;

import com.google.gson.Gson;
import com.selnolia.application.Pdv;
import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.deliveryarea.DeliveryCoverage;
import com.selnolia.core.deliveryman.DeliveryMan;
import com.selnolia.core.deliveryservices.DeliveryBudgetResponseDTO;
import com.selnolia.core.deliveryservices.DeliveryRequestDTO;
import com.selnolia.core.deliveryservices.DeliveryResponseDTO;
import com.selnolia.core.deliveryservices.LogisticSourceEnum;
import com.selnolia.core.discount.Discount;
import com.selnolia.core.exception.CashDeskClosedException;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.InvalidDiscountValueException;
import com.selnolia.core.exception.ItemsNotCopyException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.OrderAlreadyPaidException;
import com.selnolia.core.exception.OrderCancelTimeoutException;
import com.selnolia.core.exception.OrderInvalidInfosException;
import com.selnolia.core.exception.OrderInvalidStatusException;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.exception.TefCancelException;
import com.selnolia.core.loyalty.LoyaltyPointOptionRedeem;
import com.selnolia.core.loyalty.LoyaltyPromocode;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.core.product.Product;
import com.selnolia.core.product.ProductCache;
import com.selnolia.core.product.ProductCategory;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.store.Store;
import com.selnolia.core.user.User;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.MathCalculate;
import com.selnolia.core.utils.math.MathObject;
import com.selnolia.core.workshift.WorkShift;
import com.selnolia.integrations.cappta.Cappta;
import com.selnolia.integrations.cappta.CapptaListener;
import com.selnolia.integrations.cappta.CapptaResponse;
import com.selnolia.integrations.cappta.exception.CapptaInitializeException;
import com.selnolia.integrations.tef.TefListener;
import com.selnolia.integrations.tef.TefResponse;
import com.selnolia.integrations.tef.sitef.TEFController;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.server.nfce4.NFCeActionClient;
import com.selnolia.server.order.OrderActionClient;
import com.selnolia.view2.components.JOMessageDialog;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * State lives in instance fields; only the context constants and the retry limit are static.
 * Background tasks and the calling thread read and write the same fields without locking, so a
 * task sees whatever editedOrder, orders or filters hold at the moment it runs.
 */
public class OrderController {

    Logger log = Logger.getLogger(getClass().getName());
    /**
     * CONTEXT_ORDER_DETAIL_EDIT and CONTEXT_ORDER_NEW are the only values setContext acts on; any
     * other int leaves editedOrder and both parked orders unchanged.
     */
    public static final int CONTEXT_ORDER_DETAIL_EDIT = 1;
    public static final int CONTEXT_ORDER_NEW = 2;
    /**
     * Number of consecutive failed loadAll calls before a failure reaches the listener;
     * attemptsToConnect counts them and goes back to 0 on a successful load. With 5, failures one
     * to four stay in the log only, and the fifth and every later one is reported.
     */
    private static final int ATTEMPTS_TO_CONNECT = 5;
    private int attemptsToConnect = 0;

    /**
     * These park the edited order of the context being left, so switching with setContext and back
     * restores the earlier order. Both start null, so the first switch into a context yields a
     * null editedOrder until one is created or loaded.
     */
    private Order orderContextList;
    private Order orderContextOrder;

    /**
     * Last list loaded by loadAll; loadAll and finishOpenDeliveryOrders empty it when no work
     * shift is open, and unload empties it. It is null until one of these runs, and getOrders and
     * the aggregate methods iterate it directly.
     */
    private List<Order> orders;
    /**
     * Starts null; setSelectedEntity, setSelectedOrders, selectAll, load and unload give it a
     * list, and addSelection and removeSelection need that to have happened first.
     */
    private List<Order> selectedEntities;
    /**
     * The order that item, payment, discount, status and invoice operations act on. Async tasks
     * read this field when they run, and several methods replace it, among them save, saveOnly and
     * load with the copy the server returns.
     */
    private Order editedOrder;
    /**
     * Created lazily by getOrderActions; the field stays null until that getter is first called,
     * so code here goes through the getter.
     */
    private OrderActionClient orderActions;
    private OrderFilters filters;

    /* controla o tipo de canal de venda a ser criado por padrao na lista */
    private OrderSourceEnum lastOrderSourceCreated = OrderSourceEnum.SERVICEDESK;

    /**
     * Created lazily by getNfceActions, in the same way as orderActions.
     */
    private NFCeActionClient nfceActions;
    /**
     * Set by addDiscountRedeem and cleared by createNewOrder and removeLoyaltyRedeemProduct;
     * loyaltyPromocode below is set by setDiscountPromocode and cleared by createNewOrder.
     */
    private LoyaltyPointOptionRedeem loyaltyPointProductRedeem;
    private LoyaltyPromocode loyaltyPromocode;

    public OrderController() {
    }

    /**
     * Swaps editedOrder between two parked orders. Entering CONTEXT_ORDER_NEW parks the current
     * order as the list-context order and restores the new-order context's one;
     * CONTEXT_ORDER_DETAIL_EDIT does the reverse. Example: with A edited from the list and B
     * parked for new, setContext(NEW) makes B the edited order and parks A;
     * setContext(DETAIL_EDIT) then brings A back and parks B.
     */
    public void setContext(int context) {
        if (context == CONTEXT_ORDER_NEW) {
            orderContextList = editedOrder;
            editedOrder = orderContextOrder;
        } else if (context == CONTEXT_ORDER_DETAIL_EDIT) {
            orderContextOrder = editedOrder;
            editedOrder = orderContextList;
        }
    }

    /**
     * Builds a fresh order without storing it: the local variable shadows the editedOrder field,
     * so controller state stays as it was apart from the customer controller starting a new
     * customer. Status is IN_PRODUCTION, the item and payment lists are empty ArrayLists, and
     * SERVICEDESK and TABLE orders start as TAKE_AWAY while every other source starts as DELIVERY.
     */
    public Order createNewOrderInstance(OrderSourceEnum source, int userId) {
        Pdv.getInstance().getCustomerController().createNewCustomer();
        Store store = Pdv.getInstance().getSettingsController().getStore();
        int storeId = store.getId();
        int merchantId = store.getMerchantId();
        Order editedOrder = new Order();
        editedOrder.setStatusUserId(userId);
        editedOrder.setStatus(OrderStatusEnum.IN_PRODUCTION);
        editedOrder.setStoreId(storeId);
        editedOrder.setMerchantId(merchantId);
        editedOrder.setSourceId(source);
        // The uuid is derived from the store id and the source already set on the order, so
        // setSourceId has to come before this line.
        editedOrder.setUuid(OrderUUID.gerenateOrderUuid(storeId, editedOrder.getSourceId()));
        editedOrder.setPayments(new ArrayList<>());
        editedOrder.setItems(new ArrayList<>());
        editedOrder.setType(OrderDeliveryTypeEnum.DELIVERY);
        if (editedOrder.getSourceId() == OrderSourceEnum.SERVICEDESK || editedOrder.getSourceId() == OrderSourceEnum.TABLE) {
            editedOrder.setType(OrderDeliveryTypeEnum.TAKE_AWAY);
        }
        return editedOrder;
    }

    /**
     * Same as createNewOrderInstance but also makes the result the edited order; the selection,
     * loyalty fields and lastOrderSourceCreated are left as they were.
     */
    public Order getNewOrderDefault(OrderSourceEnum source, int userId) {
        this.editedOrder = createNewOrderInstance(source, userId);
        return this.editedOrder;
    }

    /**
     * Replaces editedOrder with a new order whose source is lastOrderSourceCreated and whose
     * status user is the logged user, clears the loyalty redemption and promocode, and selects the
     * new order. Unlike createNewOrderInstance, only SERVICEDESK becomes TAKE_AWAY here; TABLE
     * starts as DELIVERY. A logged user must exist, since its id is read directly.
     */
    @Deprecated
    public void createNewOrder() {
        Pdv.getInstance().getCustomerController().createNewCustomer();
        Store store = Pdv.getInstance().getSettingsController().getStore();
        User user = Pdv.getInstance().getLoginController().getLoggedUser();
        int storeId = store.getId();
        int merchantId = store.getMerchantId();
        loyaltyPointProductRedeem = null;
        loyaltyPromocode = null;
        editedOrder = new Order();
        editedOrder.setStatusUserId(user.getId());
        editedOrder.setStatus(OrderStatusEnum.IN_PRODUCTION);
        editedOrder.setStoreId(storeId);
        editedOrder.setMerchantId(merchantId);
        editedOrder.setSourceId(this.lastOrderSourceCreated);
        editedOrder.setUuid(OrderUUID.gerenateOrderUuid(storeId, editedOrder.getSourceId()));
        editedOrder.setPayments(new ArrayList<>());
        editedOrder.setItems(new ArrayList<>());
        editedOrder.setType(OrderDeliveryTypeEnum.DELIVERY);
        if (editedOrder.getSourceId() == OrderSourceEnum.SERVICEDESK) {
            editedOrder.setType(OrderDeliveryTypeEnum.TAKE_AWAY);
        }
        setSelectedEntity(editedOrder);
    }

    /**
     * Copies another order's items into the edited one. Each item and sub-item is re-read from the
     * product cache by product id, gets id 0 and a null uuid so it is saved as new, and carries
     * the current catalogue product and price. When the edited order's source prices for delivery
     * and the product's delivery price is above 0, that price replaces the regular one. An item is
     * added only if it and all its sub-items are still in the cache.
     */
    public void copyItems(Order orderSource) throws ItemsNotCopyException {
        // The delivery-price choice follows the edited order's source, not the source order's, so
        // editedOrder must exist and have a source before copying.
        boolean priceDelivery = editedOrder.getSourceId().isPriceDelivery();
        log.info("OrderController.copyItems() priceDelivery?  " + priceDelivery);

        //verifica se todos os produtos estao cadastrados corretamente, caso nao, informa que nao sao validos.
        StringBuilder st = new StringBuilder();
        for (OrderItem item : orderSource.getItems()) {
            Product actualProduct = Pdv.getInstance().getProductCache().getProductById(item.getProductId());
            System.out.println("actualProduct " + actualProduct);
            if (actualProduct != null) {
                // These resets change the source order's item objects themselves, which are then
                // added to the edited order as they are rather than as copies.
                item.setId(0);      //reset id
                item.setUuid(null); //reset item uuid
                item.setProduct(new OrderProduct(actualProduct));

                if (priceDelivery && actualProduct.getPriceDelivery() > 0) {
                    item.getProduct().setPrice(actualProduct.getPriceDelivery());
                }
                // One missing sub-product rejects the whole item; sub-items already visited keep
                // their reset ids and fresh products, but the item is not added.
                boolean allSubItemsProductFound = true;
                for (OrderItem subItem : item.getSubItems()) {
                    System.out.println("subItem.getProductId() " + subItem.getProductId());
                    Product actualSubProduct = Pdv.getInstance().getProductCache()
                            .getProductById(subItem.getProductId());
                    System.out.println("actualSubProduct " + actualSubProduct);
                    if (actualSubProduct != null) {
                        subItem.setId(0);      //reset id
                        subItem.setUuid(null);
                        subItem.setProduct(new OrderProduct(actualSubProduct));

                        if (priceDelivery && actualSubProduct.getPriceDelivery() > 0) {
                            subItem.getProduct().setPrice(actualSubProduct.getPriceDelivery());
                        }
                    } else {
                        allSubItemsProductFound = false;
                    }
                }
                System.out.println("all subItemProductFound " + allSubItemsProductFound);
                if (allSubItemsProductFound) {
                    // addItem gives the item a new uuid, renumbers sequences and recalculates
                    // discount and totals on each call, so the totals are current after every
                    // copied item.
                    this.addItem(item);
                } else {
                    st.append(item.getProductName()).append(" não pode ser copiado devido um de seus subprodutos está "
                            + "inativo no cadastro.");
                    st.append("\n");
                }
            } else {
                st.append(item.getProductName()).append(" não pode ser copiado pois está inativo no cadastro.");
                st.append("\n");
            }
        }
        // The exception comes after the loop, so valid items are already in the edited order when
        // it is thrown: three items with the second inactive adds the first and third and throws
        // with one line naming the second.
        if (st.length() > 0) {
            throw new ItemsNotCopyException(st.toString());
        }
    }

    /**
     * Appends the item with a new uuid, then regenerates the uuid of every sub-item in the whole
     * order, not only of the new item's. updateSequenceItems renumbers after the append, and
     * updateDiscount reapplies the category discount before Order.calculateTotals, so the new
     * item's total already includes it.
     */
    public void addItem(OrderItem orderItemEdited) {
        log.info("OrderController.updateItem() " + orderItemEdited + " uuid: " + this.editedOrder.getUuid());
        int storeId = Pdv.getInstance().getSettingsController().getStore().getId();
        orderItemEdited.setUuid(OrderUUID.generateItemUuid(storeId, editedOrder.getSourceId()));

        this.editedOrder.getItems().add(orderItemEdited);
        //set itens filhos
        this.editedOrder.getItems().forEach(item -> {
            item.getSubItems().forEach(subItem -> {
                subItem.setUuid(OrderUUID.generateItemUuid(storeId, editedOrder.getSourceId()));
            });
        });
        this.editedOrder.updateSequenceItems();

        updateDiscount();
        this.editedOrder.calculateTotals();

        log.info("===========addItem================");
        for (OrderItem orderItem : this.editedOrder.getItems()) {
            log.info(orderItem.getProductName() + " seq: " + orderItem.getSequence() + " uuid: " + orderItem.getUuid());

            for (OrderItem orderItem2 : orderItem.getSubItems()) {
                log.info("  > " + orderItem2.getProductName() + " seq: " + orderItem2.getSequence() + " uuid: "
                        + orderItem2.getUuid());
            }
        }
        System.out.println("====================================");
    }

    /**
     * Swaps in the given object for the item whose uuid matches; all other items stay and
     * sequences are not renumbered. Two null uuids also match under Objects.equals. The category
     * discount is reapplied and totals recalculated, and then, when a promocode id is set,
     * removeDiscount clears every order and item discount and recalculates once more.
     */
    public void updateItem(OrderItem item) {
        log.info("OrderController.updateItem() " + item + " uuid: " + this.editedOrder.getUuid());

        List<OrderItem> itemsNew = this.editedOrder.getItems()
                .stream()
                .map(itemList -> Objects.equals(itemList.getUuid(), item.getUuid()) ? item : itemList)
                .collect(Collectors.toList());

        this.editedOrder.setItems(itemsNew);
        updateDiscount();
        this.editedOrder.calculateTotals();

        log.info("============updateItem============");
        for (OrderItem orderItem : this.editedOrder.getItems()) {
            log.info(orderItem.getProductName() + " seq: " + orderItem.getSequence() + " uuid: " + orderItem.getUuid());
            for (OrderItem orderItem2 : orderItem.getSubItems()) {
                log.info("  > " + orderItem2.getProductName() + " seq: " + orderItem2.getSequence() + " uuid: "
                        + orderItem2.getUuid());
            }
        }
        
        //se possui um promocode e foi alterado o itens do pedido, remove o desconto
        if(this.editedOrder.getPromocodeId() != null){  
            removeDiscount();
        }
        System.out.println("====================================");
    }

    /**
     * Removes every item whose uuid equals the given one's, renumbers sequences, reapplies the
     * category discount and recalculates; the removeDiscount call further down then clears every
     * discount of any type, so after a removal the order carries none and callers reapply one if
     * needed.
     */
    public void removeItem(OrderItem item) {
        log.info("OrderController.removeItem() " + item + " uuid: " + this.editedOrder.getUuid());

        this.editedOrder.getItems().removeIf(itemList -> Objects.equals(itemList.getUuid(), item.getUuid()));
        this.editedOrder.updateSequenceItems();
        updateDiscount();
        this.editedOrder.calculateTotals();

        log.info("===========removeItem==========");
        for (OrderItem orderItem : this.editedOrder.getItems()) {
            log.info(orderItem.getProductName() + " seq: " + orderItem.getSequence() + " uuid: " + orderItem.getUuid());
            for (OrderItem orderItem2 : orderItem.getSubItems()) {
                log.info("  > " + orderItem2.getProductName() + " seq: " + orderItem2.getSequence() + " uuid: "
                        + orderItem2.getUuid());
            }
        }

        //ao remover um item do pedido, remove o desconto
        removeDiscount();

        System.out.println("====================================");
    }

    /**
     * Runs the coverage check on a background thread. No address means nothing to check and
     * success with a null coverage; a zip of 0 goes to the user. The check goes to the web client
     * with the formatted zip and the address number when the settings ask for the server,
     * otherwise to the delivery area actions with the numeric zip alone. Outside coverage, fee and
     * commission become 0; inside, they take the coverage values, and the fee change recalculates
     * totals.
     */
    public void validateCoverageArea(ActionClientListener<DeliveryCoverage> listener) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OrderAddress address = editedOrder.getAddress();
                    if (address == null) {
                        listener.onSucessHandler("", null);
                        return;
                    }
                    DeliveryCoverage coverage = null;
                    if (address.getZip() == 0) {
                        log.info("Sem CEP informado para validar a área de cobertura e valor de frete.");
                        listener.onExceptionToUser("Sem CEP informado para validar a área de cobertura e valor de frete.", null);
                        return;
                    }
                    if (Pdv.getInstance().getSettingsController().isConfigValidadeCoverageInServer()) {
                        coverage = new DeliveryCoverage(Pdv.getInstance().getWebClient()
                                .validadeCoverage(StringsUtil.toStringZip(address.getZip()), address.getNumber()));
                    } else {
                        coverage = ActionClientFactory.getDeliveryAreaActions().validateCoverage(address.getZip());
                    }
                    // A null result is reported as a connection problem, and fee and commission
                    // keep their earlier values.
                    if (coverage == null) {
                        listener.onExceptionToUser("Erro de conexão para validar a área de entrega, tente "
                                + "novamente...", null);
                    } else {
                        if (!coverage.isCoverage()) {
                            updateDeliveryFee(0);
                            editedOrder.setDeliveryCommission(0);
                        } else {
                            updateDeliveryFee(coverage.getDeliveryFee());
                            editedOrder.setDeliveryCommission(coverage.getDeliveryCommission());
                        }
                        System.out.println("validateCoverageArea >>>>> " + coverage.getDeliveryCommission());
                        listener.onSucessHandler("", coverage);
                    }
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    listener.onExceptionToUser("Erro de conexão para validar a área de entrega, tente novamente...", e);
                }
            }
        });
    }

    /**
     * Recalculating right after the set keeps the order total in step with the new fee.
     */
    public void updateDeliveryFee(int newValue) {
        editedOrder.setDeliveryFee(newValue);
        editedOrder.calculateTotals();
    }

    public List<OrderItem> getItems() {
        return editedOrder.getItems();
    }

    public List<OrderPayment> getPayments() {
        return editedOrder.getPayments();
    }

    /**
     * Replaces the list instead of clearing it, so a list obtained earlier through getPayments no
     * longer belongs to the order.
     */
    public void clearPayments() {
        editedOrder.setPayments(new ArrayList<>());
        this.editedOrder.calculateTotals();
    }

    public void addPayment(OrderPayment orderPayment) {
        this.editedOrder.getPayments().add(orderPayment);
        this.editedOrder.calculateTotals();
    }

    /**
     * Every payment whose getMethodKey() and getValue() are == to the given payment's is removed,
     * so two identical entries both go in one call.
     */
    public void removePayment(OrderPayment orderPayment) {
        this.editedOrder.getPayments().removeIf(itemList -> itemList.getMethodKey() == orderPayment.getMethodKey()
                && itemList.getValue() == orderPayment.getValue());
        this.editedOrder.calculateTotals();
    }

    /**
     * Adopts the caller's list as the order's payment list and recalculates totals.
     */
    public void setPayments(List<OrderPayment> payments) {
        this.editedOrder.setPayments(payments);
        this.editedOrder.calculateTotals();
    }

    /**
     * Null removes any loyalty redemption item and then clears customer and customer id; a
     * customer with a different id than the current one triggers the same removal before the swap.
     * That removal goes through removeItem, which also clears every discount. For DELIVERY orders
     * the customer's main address, when present, is copied into a new OrderAddress; other types
     * keep their address as it is.
     */
    public void setCustomer(Customer customer) {
        if (customer == null) {
            System.out.println("customer null remove item de resgate....");
            removeLoyaltyRedeemProduct();
            editedOrder.setCustomer(null);
            editedOrder.setCustomerId(null);
            return;
        }

        //se o customer é diferente do previamente setado, remove o item resgatado
        if ((editedOrder.getCustomer() != null) && (editedOrder.getCustomer().getId() != customer.getId())) {
            System.out.println("customer diferentes remove item de resgate....");
            removeLoyaltyRedeemProduct();
        }

        editedOrder.setCustomer(customer);
        editedOrder.setCustomerId(customer.getId());
        if (editedOrder.getType() == OrderDeliveryTypeEnum.DELIVERY && customer.getMainAddresss() != null) {
            editedOrder.setAddress(new OrderAddress(customer.getMainAddresss()));
        }
    }

    /**
     * TAKE_AWAY clears fee, commission and address. Any other type copies the customer's main
     * address when there is one but leaves the fee as it was; in this class validateCoverageArea
     * and updateDeliveryFee set it. Totals are recalculated either way.
     */
    public void setDeliveryType(OrderDeliveryTypeEnum type) {
        editedOrder.setType(type);
        if (type.equals(OrderDeliveryTypeEnum.TAKE_AWAY)) {
            editedOrder.setDeliveryFee(0);
            editedOrder.setDeliveryCommission(0);
            editedOrder.setAddress(null);
        } else {
            if (editedOrder.getCustomer() != null && editedOrder.getCustomer().getMainAddresss() != null) {
                editedOrder.setAddress(new OrderAddress(editedOrder.getCustomer().getMainAddresss()));
            }
        }
        this.editedOrder.calculateTotals();
    }

    public void setObservation(String observation) {
        editedOrder.setObservation(observation);
    }

    /**
     * Checks run in this order and the first failure throws: no items, order observation over 250
     * characters, negative total, an item observation over 127 characters, an item quantity over
     * 1000. Only the first offending item is named. Example: items with quantities 5 and 1200 pass
     * the first four checks and fail the last, naming the second; exactly 1000 passes. Totals are
     * read as they stand, so they must be current.
     */
    public void validateOrder() throws OrderInvalidInfosException {
        if (editedOrder.getItems().size() == 0) {
            throw new OrderInvalidInfosException("O pedido deve conter pelo menos um produto. Adicione os produtos "
                    + "desejados e confirme novamente.");
        }
        if (editedOrder.getObservation() != null && editedOrder.getObservation().length() > 250) {
            throw new OrderInvalidInfosException("A observação do pedido deve ser menor que 250 caracteres.");
        }
        if (editedOrder.getTotal() < 0) {
            throw new OrderInvalidInfosException("O pedido deve ter o valor a pagar igual ou maior que zero. Adicione "
                    + "mais itens ou remova o desconto.");
        }
        boolean itemsOK = true;
        OrderItem itemNotOk = null;
        for (OrderItem item : editedOrder.getItems()) {
            if (item.getObservation() != null && item.getObservation().length() > 127) {
                itemNotOk = item;
                itemsOK = false;
                break;
            }
        }
        if (!itemsOK) {
            throw new OrderInvalidInfosException("A observação do item " + itemNotOk.getProductName() + " deve "
                    + "ser menor que 128 caracteres.");
        }
        //validando quantidade
        itemsOK = true;
        itemNotOk = null;
        for (OrderItem item : editedOrder.getItems()) {
            if (item.getQuantity() > 1000) {
                itemNotOk = item;
                itemsOK = false;
                break;
            }
        }
        if (!itemsOK) {
            throw new OrderInvalidInfosException("A quantidade do item " + itemNotOk.getProductName() + " deve "
                    + "ser menor que 1000.");
        }

    }

    /**
     * Clears the order's discount id, value and promocode and each top-level item's discount id
     * and value, then recalculates; sub-items are not touched.
     */
    public void removeDiscount() {
        editedOrder.setDiscountId(0);
        editedOrder.setDiscount(0);
        editedOrder.setPromocodeId(null);
        for (OrderItem orderItem : this.editedOrder.getItems()) {
            orderItem.setDiscountId(0);
            orderItem.setDiscount(0);
        }
        editedOrder.calculateTotals();
    }

    /**
     * Null or id 0 removes all discounts, and an order already paid online refuses any discount.
     * Id -1 is a fixed-value order discount: items are marked with id -1 and value 0 so no
     * category discount stacks on them, and value and observation go on the order. Any other id is
     * a category discount spread over the items by updateDiscount(Discount), leaving the
     * order-level value untouched. Totals are recalculated at the end.
     */
    public void setDiscount(Discount discount, int value, String obs) throws InvalidDiscountValueException {
        log.info("setDiscount() " + discount + " value: " + value + " order total: " + editedOrder.getTotal()
                + " OBS: " + obs);
        if (discount == null || discount.getId() == 0) {
            removeDiscount();
            return;
        }
        
        //se o pedido ja foi pago online, o desconto nao pode ser aplicado.
        if(editedOrder.getPaidOnline()==OrderPaymentStatusEnum.DONE){
            throw new InvalidDiscountValueException("Pedido com pagamento online já realizado não pode ser aplicado desconto.");
        }

        editedOrder.setDiscountId(discount.getId());
        if (discount.getId() == -1) {
            // The value is compared with the total as it stands now: with a total of 3000, a value
            // of 3000 passes and 3001 throws.
            if (value > editedOrder.getTotal()) {
                throw new InvalidDiscountValueException("O valor do desconto não pode ser maior que o valor da venda.");
            }
            for (OrderItem orderItem : this.editedOrder.getItems()) {
                orderItem.setDiscountId(-1);
                orderItem.setDiscount(0);
            }
            editedOrder.setDiscount(value);
            editedOrder.setDiscountObservation(obs);
        } else {
            updateDiscount(discount);
        }
        editedOrder.calculateTotals();
        
        
    }

    /**
     * First resets every item's discount and recomputes its total, so an earlier category discount
     * never stacks; a null discount stops there. Then each item whose product shares any category
     * id with the discount gets item total times percent, truncated to int, plus the discount id.
     * Example: an item total of 1999 with a percent of 0.1 gives 199.9 and a discount of 199. Only
     * top-level items are looked at, and the order total is not recalculated here.
     */
    public void updateDiscount(Discount discount) {
        //desfaz desconto anterior
        for (OrderItem orderItem : this.editedOrder.getItems()) {
            orderItem.setDiscount(0);
            orderItem.setDiscountId(0);
            orderItem.calculateTotals();
        }
        if (discount == null) {
            return;
        }
        ProductCache productCache = Pdv.getInstance().getProductCache();
        for (OrderItem orderItem : this.editedOrder.getItems()) {
            List<ProductCategory> categoriesByProductId = productCache.getCategoriesByProductId(orderItem.getProductId());
            boolean isCategoryWithDiscount = false;
            // The label lets a match leave both loops at once; one shared category is enough.
            l1:
            for (ProductCategory productCategory : categoriesByProductId) {
                for (ProductCategory discountCategory : discount.getCategories()) {
                    if (productCategory.getId() == discountCategory.getId()) {
                        isCategoryWithDiscount = true;
                        break l1;
                    }
                }
            }
            if (isCategoryWithDiscount) {
                // The item total is read after the reset and recalculation above, so the percent
                // applies to the item total without the earlier discount.
                double totalDesconto = orderItem.getTotal() * discount.getPercent();
                orderItem.setDiscount((int) totalDesconto);
                orderItem.setDiscountId(discount.getId());
                orderItem.calculateTotals();
            }
        }
    }

    /**
     * Reapplies the order's category discount after an item change. A negative discount id, which
     * the fixed-value, redemption and promocode discounts all use as -1, leaves the items alone so
     * those order-level values survive. Otherwise the discount is looked up in the discount cache
     * by id and reapplied; a null from the cache only resets all items.
     */
    private void updateDiscount() {
        if (this.editedOrder.getDiscountId() < 0) {
            return;
        }
        Discount discount = Pdv.getInstance().getDiscountCache().getById(this.editedOrder.getDiscountId());
        updateDiscount(discount);
    }

    /**
     * SERVICEDESK forces TAKE_AWAY and clears fee, commission and address; every other source,
     * TABLE included, becomes DELIVERY with the customer's main address copied when present. This
     * differs from createNewOrderInstance, where TABLE starts as TAKE_AWAY.
     */
    public void setOrderSource(OrderSourceEnum s) {
        editedOrder.setSourceId(s);
        if (s.equals(OrderSourceEnum.SERVICEDESK)) {
            editedOrder.setType(OrderDeliveryTypeEnum.TAKE_AWAY);
            editedOrder.setDeliveryFee(0);
            editedOrder.setDeliveryCommission(0);
            editedOrder.setAddress(null);
        } else {
            editedOrder.setType(OrderDeliveryTypeEnum.DELIVERY);
            if (editedOrder.getCustomer() != null && editedOrder.getCustomer().getMainAddresss() != null) {
                editedOrder.setAddress(new OrderAddress(editedOrder.getCustomer().getMainAddresss()));
            }
        }
        this.editedOrder.calculateTotals();
    }

    /**
     * Marks the edited order UNDONE and detached from its cash desk, then sends the payment status
     * to the server; the local fields are changed before the call, so the object stays UNDONE even
     * when the call throws.
     */
    public void undoPayOrder(ActionClientListener<Void> listener) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    editedOrder.setCashDeskId(null);
                    editedOrder.setPaymentStatus(OrderPaymentStatusEnum.UNDONE);
                    getOrderActions().updateStatusPayment(editedOrder);
                    listener.onSucessHandler("Pagamento desfeito com sucesso", null);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    listener.onExceptionHandler(e);
                }
            }
        });
    }

    /**
     * preparePayOrder checks and fills in the payment before the server update; its exceptions for
     * an already paid order or a closed cash desk and any server failure all reach
     * onExceptionHandler.
     */
    public void payOrder(ActionClientListener<Void> listener) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    log.info("editedOrder.getPayments() " + editedOrder.getPayments());
                    preparePayOrder(editedOrder.getPayments());
                    getOrderActions().updateStatusPayment(editedOrder);
                    listener.onSucessHandler("Pedido pago com sucesso", null);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    listener.onExceptionHandler(e);
                }
            }
        });
    }

    /**
     * Overload that applies preparePayOrder to the edited order.
     */
    private void preparePayOrder(List<OrderPayment> payments) throws OrderAlreadyPaidException, CashDeskClosedException {
        preparePayOrder(payments, this.editedOrder);
    }

    /**
     * Refuses an order already DONE and requires an open cash desk. Then it stamps the logged user
     * as status user, ties the order to the cash desk, marks it DONE, adopts the payment list and
     * recalculates. Only the object changes; callers send it afterwards with updateStatusPayment.
     * A logged user must exist.
     */
    private void preparePayOrder(List<OrderPayment> payments, Order order) throws OrderAlreadyPaidException, CashDeskClosedException {
        if (order.getPaymentStatus().equals(OrderPaymentStatusEnum.DONE)) {
            throw new OrderAlreadyPaidException("O pedido ja está pago");
        }
        CashDesk cashDesk = Pdv.getInstance().getCashDeskController().getCashDesk();
        if (cashDesk == null) {
            throw new CashDeskClosedException("O caixa está fechado. Por favor, abra o caixa para efetuar o pagamento"
                    + "/fechamento do pedido");
        }
        User loggedUser = Pdv.getInstance().getLoginController().getLoggedUser();
        order.setStatusUserId(loggedUser.getId());
        order.setCashDeskId(cashDesk.getId());
        order.setPaymentStatus(OrderPaymentStatusEnum.DONE);
        order.setPayments(payments);
        order.calculateTotals();
    }

    /**
     * True when the new status has a lower enum value than the current one, that is a step back;
     * CANCELED never counts and equal values give false. If IN_PRODUCTION's value is below
     * IN_DELIVERY's, moving from IN_DELIVERY to IN_PRODUCTION returns true and the reverse false.
     */
    public boolean isRolbackStatus(OrderStatusEnum newStatus) {
        if (newStatus == OrderStatusEnum.CANCELED) {
            return false;
        }
        if (newStatus.getValue() < editedOrder.getStatus().getValue()) {
            return true;
        }
        return false;
    }

    /**
     * Any source other than SERVICEDESK whose type is not TAKE_AWAY needs a delivery man,
     * including TABLE orders set to DELIVERY.
     */
    public boolean isNeedDeliveryMan() {
        if (editedOrder.getSourceId() != OrderSourceEnum.SERVICEDESK && editedOrder.getType() != OrderDeliveryTypeEnum.TAKE_AWAY) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as isNeedDeliveryMan, but a missing edited order returns false instead of failing.
     */
    public boolean isRequireCustomerAddress() {
        if(editedOrder == null){
            return false;
        }
        if (editedOrder.getSourceId() != OrderSourceEnum.SERVICEDESK && editedOrder.getType() != OrderDeliveryTypeEnum.TAKE_AWAY) {
            return true;
        }
        return false;
    }

    /**
     * Cancels the edited order on a background thread. Status check, invoice-age limit and TEF
     * reversal come first, and any exception there stops before the status changes, so a failed
     * reversal leaves the order uncancelled. Only then are the cancel note, UNDONE payment and
     * cleared cash desk set, CANCELED sent, the cancelled order and any reversal receipt printed
     * and the invoice cancel started. A print failure after the status is sent skips the invoice
     * cancel and reaches onExceptionHandler.
     */
    public void cancel(String observationCancel, ActionClientListener<Void> listener) {
        log.info("cancel() " + editedOrder.getId());
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Orders whose status has an enum value above CANCELED's are rejected.
                    if (editedOrder.getStatus().getValue() > OrderStatusEnum.CANCELED.getValue()) {
                        throw new OrderInvalidStatusException("O pedido nao pode ser cancelado");
                    }
                    if (editedOrder.getInvoiceDate() != null) {
                        // Elapsed time since the invoice is truncated to whole minutes, so 30
                        // minutes 59 seconds counts as 30 and is still allowed, while 31 minutes
                        // throws.
                        long dif = new Date().getTime() - editedOrder.getInvoiceDate().getTime();
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(dif);
                        log.info("minutes: " + minutes);
                        if (minutes > 30) {
                            log.info("Mais de 30 minutos, não pode cancelar o pedido.... minutes: " + minutes);
                            throw new OrderCancelTimeoutException("Pedido com nota emitida com mais de 30 minutos não pode ser "
                                    + "cancelado, regra definida pela secretaria da fazenda de seu Estado.");
                        }
                    }

                    /* verifica se haviam formas de pagamento por cartao TEF, para estorna-lo */
                    List<OrderPayment> paymentsTef = editedOrder.getPayments().stream().filter(e -> e.isTef())
                            .collect(Collectors.toList());
                    boolean isTefPaid = !paymentsTef.isEmpty();

                    System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<< >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> : ");
                    System.out.println("textCancelTef ANTES >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> : ");
                    String textTefToPrint = null;
                    // GOTOTEM orders go through cancellation without a reversal even when they
                    // hold TEF payments.
                    if (isTefPaid
                            && (editedOrder.getSourceId() != OrderSourceEnum.GOTOTEM)) {

                        textTefToPrint = tefCancel();       //estorna TEF via SiTEF

                        System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<< >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> : ");
                        System.out.println("textCancelTef DEPOIS >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> : ");
                        System.out.println("textToPrint: " + textTefToPrint);
                    }

                    editedOrder.setObservationCancel(observationCancel);
                    editedOrder.setPaymentStatus(OrderPaymentStatusEnum.UNDONE);
                    editedOrder.setCashDeskId(null);
                    updateStatus(OrderStatusEnum.CANCELED);
                    PrintingController.getInstance().print(editedOrder, null);      //imprime pedido cancelado
                    if (textTefToPrint != null) {
                        PrintingController.getInstance().print(textTefToPrint);     //imprime recibo do estorno TEF
                    }
                    // The invoice cancel runs on its own thread and shows its own failures; the
                    // listener reports the order's cancellation.
                    invoiceCancel(editedOrder);
                    listener.onSucessHandler("Pedido cancelado com sucesso", null);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    listener.onExceptionHandler(e);
                }
            }
        });
    }

    /**
     * Records a request rather than a cancellation: the observation becomes the motive code, a
     * pipe and the text, so code "A" with text "b" gives "A|b", and the status goes to
     * CANCEL_REQUESTED_STORE. Payment, cash desk, invoice and TEF are untouched; the status guard
     * is the same as in cancel.
     */
    public void cancelRequestiFood(String observationCancel, String motiveCode, ActionClientListener<Void> listener) {
        log.info("cancelRequestiFood() " + editedOrder.getId());
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (editedOrder.getStatus().getValue() > OrderStatusEnum.CANCELED.getValue()) {
                        throw new OrderInvalidStatusException("O pedido nao pode ser cancelado");
                    }
                    editedOrder.setObservationCancel(motiveCode + "|" + observationCancel);
                    updateStatus(OrderStatusEnum.CANCEL_REQUESTED_STORE);
                    listener.onSucessHandler("Cancelamento de pedido solicitado com sucesso.", null);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    listener.onExceptionHandler(e);
                }
            }
        });
    }

    /**
     * True when at least one payment reports isTef.
     */
    public boolean isTefPayment() {
        List<OrderPayment> paymentsTef = editedOrder.getPayments().stream()
                .filter(e -> e.isTef()).collect(Collectors.toList());
        return !paymentsTef.isEmpty();
    }

    /**
     * Sums every payment whose method key equals "dinheiro" ignoring case and allows change only
     * when that sum is strictly above the order's change value. Example: cash 5000 with change
     * 1000 gives true, cash 1000 with change 1000 gives false, and no cash payment gives false
     * unless the change value is negative.
     */
    public boolean isChangePermited() {
        int totalMoney = 0;     //acumular dinheiro para checar o troco
        for (OrderPayment orderPayment : editedOrder.getPayments()) {
            if (orderPayment.getMethodKey().equalsIgnoreCase("dinheiro")) {
                totalMoney += orderPayment.getValue();
            }
        }
        if (totalMoney > editedOrder.getTotalChange()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isScheduledOrder() {
        if (editedOrder.getScheduled() == OrderSchedulerEnum.SCHEDULED) {
            return true;
        }
        return false;
    }

    /**
     * A delivery man with id 0 sends the order back to IN_PRODUCTION, any other moves it to
     * IN_DELIVERY; the man's id and object are then stored and the status sent. An invoice is
     * considered only for a man with a non-zero id: the server is asked whether one exists, and
     * when it does not, invoiceCreate is started with printing and alerts on.
     */
    public void inDelivery(DeliveryMan man, ActionClientListener<Void> listener) {
        log.info("inDelivery() " + editedOrder.getId());
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OrderStatusEnum statusNew = OrderStatusEnum.IN_DELIVERY;
                    if (man.getId() == 0) {
                        statusNew = OrderStatusEnum.IN_PRODUCTION;
                        editedOrder.setDeliveryManId(null);
                    }
                    editedOrder.setDeliveryManId(man.getId());
                    editedOrder.setDeliveryMan(man);
                    updateStatus(statusNew);
                    if (man.getId() != 0) {
                        // The fallback value used when the server check fails is true when the
                        // local status is AUTHORIZED or CONTINGENCY. In that case no invoice is
                        // issued.
                        Boolean isInvoiceCreated = (editedOrder.getInvoiceStatus() == OrderStatusInvoiceEnum.AUTHORIZED
                                || editedOrder.getInvoiceStatus() == OrderStatusInvoiceEnum.CONTINGENCY);
                        // The server's answer replaces the local guess when the call succeeds; any
                        // exception keeps the guess.
                        try {
                            isInvoiceCreated = getNfceActions().isInvoiceCreated(editedOrder.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        log.info("isInvoiceCreated? " + isInvoiceCreated);
                        if(isInvoiceCreated){
                            log.info("NAO vai emitir novamente a nota ");
                        }
                        if (!isInvoiceCreated) {
                            invoiceCreate(editedOrder, true, true); //emitir a NFCe
                        }
                    }
                    listener.onSucessHandler("Status alterado com sucesso", null);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    listener.onExceptionHandler(e);
                }
            }
        });
    }

    /**
     * Moves the order to IN_DELIVERY without touching the delivery man, then issues the invoice
     * unless one exists, asking the server first and falling back to the local AUTHORIZED or
     * CONTINGENCY status when that call throws. The status is sent before the invoice check, so an
     * invoice failure never undoes it, and invoiceCreate reports its own errors on another thread.
     */
    public void inDeliveryiFood(ActionClientListener<Void> listener) {
        log.info("inDeliveryiFood() " + editedOrder.getId());
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OrderStatusEnum statusNew = OrderStatusEnum.IN_DELIVERY;
                    updateStatus(statusNew);
                    log.info("editedOrder.getInvoiceStatus( " + editedOrder.getInvoiceStatus());
                    Boolean isInvoiceCreated = (editedOrder.getInvoiceStatus() == OrderStatusInvoiceEnum.AUTHORIZED
                            || editedOrder.getInvoiceStatus() == OrderStatusInvoiceEnum.CONTINGENCY);
                    try {
                        isInvoiceCreated = getNfceActions().isInvoiceCreated(editedOrder.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    log.info("isInvoiceCreated? " + isInvoiceCreated);
                    if (isInvoiceCreated) {
                        log.info("NAO vai emitir novamente a nota ");
                    }

                    if (!isInvoiceCreated) {
                        invoiceCreate(editedOrder, true, true); //emitir a NFCe
                    }
                    listener.onSucessHandler("Status alterado com sucesso", null);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    listener.onExceptionHandler(e);
                }
            }
        });
    }

    /**
     * True when the assigned delivery man's name equals "ifood" or "rappi", ignoring case; no
     * delivery man gives false.
     */
    public boolean isDeliveryManIfood() {
        if (editedOrder.getDeliveryMan() != null && (editedOrder.getDeliveryMan().getName().equalsIgnoreCase("ifood")
                || editedOrder.getDeliveryMan().getName().equalsIgnoreCase("rappi"))) {
            return true;
        }
        return false;
    }

    /**
     * Sets READY first; then, for TAKE_AWAY orders with the ready-issues-invoice setting on,
     * issues the invoice unless the server, or the local status when that call fails, shows one
     * already exists. Other order types get no invoice here.
     */
    public void readyToTakeAway(ActionClientListener<Void> listener) {
        log.info("ready to takeAway() " + editedOrder.getId());
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OrderStatusEnum statusNew = OrderStatusEnum.READY;
                    updateStatus(statusNew);
                    boolean emitNFCeOnTakeAway = Pdv.getInstance().getSettingsController().isConfigOrderReadyEmitNFce();
                    log.info("emitNFCeOnTakeAway " + emitNFCeOnTakeAway);
                    if (editedOrder.getType() == OrderDeliveryTypeEnum.TAKE_AWAY && emitNFCeOnTakeAway) {
                        Boolean isInvoiceCreated = (editedOrder.getInvoiceStatus() == OrderStatusInvoiceEnum.AUTHORIZED
                                || editedOrder.getInvoiceStatus() == OrderStatusInvoiceEnum.CONTINGENCY);
                        try {
                            isInvoiceCreated = getNfceActions().isInvoiceCreated(editedOrder.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        log.info("isInvoiceCreated? " + isInvoiceCreated);
                        if(isInvoiceCreated){
                            log.info("NAO vai emitir novamente a nota ");
                        }
                        if (!isInvoiceCreated) {
                            log.info("vai emitir!!!!!");
                            invoiceCreate(editedOrder, true, true); //emitir a NFCe
                        } else {
                            log.info("nota ja autorizada!!!!");
                        }
                    }
                    listener.onSucessHandler("Status alterado com sucesso", null);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    listener.onExceptionHandler(e);
                }
            }
        });
    }

    /**
     * With pay-on-delivery configured and the order not yet DONE, it is paid with its own payment
     * list and the payment status sent before DELIVERED, so a closed cash desk blocks the
     * delivery. For TAKE_AWAY with the ready-issues-invoice setting, an invoice is issued unless
     * the local status is AUTHORIZED; unlike readyToTakeAway, the server is not asked and a
     * CONTINGENCY status does not prevent a new issue.
     */
    public void delivered(ActionClientListener<Void> listener) {
        log.info("delivered() " + editedOrder.getId());
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OrderStatusEnum statusNew = OrderStatusEnum.DELIVERED;
                    if (Pdv.getInstance().getSettingsController().getConfigPayWhenDelivered()
                            && editedOrder.getPaymentStatus() != OrderPaymentStatusEnum.DONE) {
                        preparePayOrder(editedOrder.getPayments());
                        getOrderActions().updateStatusPayment(editedOrder);
                    }
                    updateStatus(statusNew);
                    boolean isEmitOnTakeAway = Pdv.getInstance().getSettingsController().isConfigOrderReadyEmitNFce();
                    log.info("nfceProcess " + isEmitOnTakeAway);
                    //caso o settings esteja como emitir a nota quando o pedido for finalizado em take away
                    //a nota já foi emitida quando foi para status PRONTO - READY, ou seja não precisa
                    //emitir novamente
                    if (editedOrder.getType() == OrderDeliveryTypeEnum.TAKE_AWAY
                            && isEmitOnTakeAway
                            && editedOrder.getInvoiceStatus() != OrderStatusInvoiceEnum.AUTHORIZED) {
                        invoiceCreate(editedOrder, true, true); //emitir a NFCe
                    }
                    listener.onSucessHandler("Pedido finalizado com sucesso.", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error(e.getMessage(), e);
                    listener.onExceptionHandler(e);
                }
            }
        });
    }

    /**
     * Overload that applies the status change to the edited order.
     */
    private void updateStatus(OrderStatusEnum statusNew) throws CommunicationException, OperationException {
        updateStatus(statusNew, editedOrder);
    }

    /**
     * Stamps status, current time and logged user on the order and sends it through updateStatus;
     * the object keeps the new values even when the call throws. A logged user must exist.
     */
    private void updateStatus(OrderStatusEnum statusNew, Order order) throws CommunicationException, OperationException {
        User loggedUser = Pdv.getInstance().getLoginController().getLoggedUser();
        order.setStatus(statusNew);
        order.setStatusDate(new Date());
        order.setStatusUserId(loggedUser.getId());
        getOrderActions().updateStatus(order);
    }

    /**
     * Sends the edited order's payments with the logged user as status user. onSucess fires before
     * printing, so a print failure later calls onExceptionHandler on a listener that already heard
     * success; the client copy is printed only with the print-on-payment-change setting.
     */
    public void changePayment(ActionClientListener<Order> listener) {
        log.info("changePayment");
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    User loggedUser = Pdv.getInstance().getLoginController().getLoggedUser();
                    editedOrder.setStatusUserId(loggedUser.getId());
                    getOrderActions().updatePayment(editedOrder);
                    listener.onSucess("", null);
                    try {
                        if (Pdv.getInstance().getSettingsController().getConfigPrintOnPaymentChange()) {
                            PrintingController.getInstance().print(editedOrder, LayoutOrderPrintEnum.ORDER_CLIENT_ONLY);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onExceptionHandler(e);
                    }
                } catch (CommunicationException | OperationException e) {
                    e.printStackTrace();
                    listener.onExceptionHandler(e);
                }
            }
        });
    }

    /**
     * Saves the whole order and always prints the client copy; as in changePayment, success is
     * reported before printing and a print error follows as a separate exception call. The saved
     * copy the server returns is not put back into editedOrder.
     */
    public void changeDiscount(ActionClientListener<Order> listener) {
        log.info("changeDiscount");
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    User loggedUser = Pdv.getInstance().getLoginController().getLoggedUser();
                    editedOrder.setStatusUserId(loggedUser.getId());
                    getOrderActions().save(editedOrder);
                    listener.onSucess("Desconto aplicado com sucesso.", null);
                    try {
                        PrintingController.getInstance().print(editedOrder, LayoutOrderPrintEnum.ORDER_CLIENT_ONLY);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onExceptionHandler(e);
                    }
                } catch (CommunicationException | OperationException e) {
                    e.printStackTrace();
                    listener.onExceptionHandler(e);
                }
            }
        });
    }

    /**
     * Two paths. A new SCHEDULED order is only handed to the scheduled-order controller with
     * status RECEIVED_SERVER and its creator filled on the order and on each item or sub-item
     * whose creator is 0. Everything else takes the local flow: SERVICEDESK orders are paid first,
     * new orders get creator, creation time and delivery forecast, and a background task then
     * saves, prints and may invoice. The first half runs on the caller's thread, so a payment
     * failure is reported before any thread starts.
     */
    public void save(ActionClientListener<Order> listener) {
        log.info("save() " + editedOrder.getId());
        User loggedUser = Pdv.getInstance().getLoginController().getLoggedUser();
        // The creator already on the order wins, else the logged user; the id stays null when
        // neither exists.
        Integer userId = editedOrder.getCreatedUserId();
        if (userId == null && loggedUser != null) {
            userId = loggedUser.getId();
        }
        log.info("save() " + new Gson().toJson(editedOrder));

        // Id 0 marks an order never saved. The flag is captured here because the save below
        // replaces editedOrder with the saved copy, which carries an id.
        final boolean orderNew = (editedOrder.getId() == 0);

        //caso este registrando um pedido agendado para o futuro, é um pedido da NUVEM. O Status já é colocado para
        //indicar isso.
        if (editedOrder.getScheduled() == OrderSchedulerEnum.SCHEDULED && orderNew) {
            editedOrder.setStatus(OrderStatusEnum.RECEIVED_SERVER);  //pedidos agendados sao persistidos somente na nuvem
            //define as informacoes de usuario criador no pedido
            editedOrder.setCreatedUserId(userId);
            for (OrderItem item : editedOrder.getItems()) {
                if (item.getUserCreatedId() == 0) {
                    item.setUserCreatedId(userId);
                }
                for (OrderItem subItem : item.getSubItems()) {
                    if (subItem.getUserCreatedId() == 0) {
                        subItem.setUserCreatedId(userId);
                    }
                }
            }

            log.info("pedido novo agendado vai salvar somente na nuvem...nao salva localmente novo....");
            //registra pedido na nuvem
            Pdv.getInstance().getOrderScheduledController().saveOrder(editedOrder, listener);
        } else {
            log.info("pedido novo normal segue o fluxo local...");
            // Counter orders are paid on save, so an already paid order or a closed cash desk
            // aborts the save with a user message. With the finish-on-create setting they go
            // straight to DELIVERED with the creator as status user.
            if (this.editedOrder.getSourceId().equals(OrderSourceEnum.SERVICEDESK)) {
                //pedido de balcao: prepara o pagamento do pedido usando os pagamentos informados
                try {
                    preparePayOrder(editedOrder.getPayments());
                } catch (OrderAlreadyPaidException | CashDeskClosedException e) {
                    e.printStackTrace();
                    listener.onExceptionToUser(e.getMessage(), e);
                    return; //não deixa salvar o pedido, retorna
                }
                if (Pdv.getInstance().getSettingsController().getConfigCashDeskOrderFinishOnCreate()) {
                    editedOrder.setStatus(OrderStatusEnum.DELIVERED);
                    editedOrder.setStatusUserId(userId);
                }
            }

            if (orderNew) {
                // Remembered so createNewOrder starts the next order with the same source.
                this.lastOrderSourceCreated = this.editedOrder.getSourceId();
                //caso novo pedido, inclui o usuario logado e define a data de previsao de entrega
                editedOrder.setCreatedUserId(userId);
                Store store = Pdv.getInstance().getSettingsController().getStore();
                editedOrder.setCreatedDate(new Date());
                // Forecast is now plus the store's delivery forecast in minutes: 40 at 12:00 gives
                // 12:40. Sources without a forecast keep whatever forecast date they already had.
                if (editedOrder.getSourceId().isDeliveryForecast()) {
                    //caso pedido de entrega, coloca a previsao base das configuracoes do estabelecimento
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.MINUTE, store.getDeliveryForecast());
                    editedOrder.setDeliveryForecastDate(cal.getTime());
                }
            }
            // Everything from here runs later on a new thread and reads editedOrder at that time;
            // status, creator and dates were already set on the caller's thread.
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Edits of existing orders are flagged as modified, new orders are not.
                        editedOrder.setModified(!orderNew);
                        log.info("save uuid: " + editedOrder.getUuid());
                        log.info("===========antes de salvar================");
                        for (OrderItem orderItem : editedOrder.getItems()) {
                            log.info(orderItem.getProductName() + " seq: " + orderItem.getSequence() + " uuid: " + orderItem.getUuid());
                            for (OrderItem orderItem2 : orderItem.getSubItems()) {
                                log.info("  > " + orderItem2.getProductName() + " seq: " + orderItem2.getSequence() + " uuid: " + orderItem2.getUuid());
                            }
                        }
                        System.out.println("====================================");
                        // editedOrder becomes the saved order the server returns, so the id and
                        // work-shift counter read below come from that copy.
                        editedOrder = getOrderActions().save(editedOrder);
                        log.info("===========depois de salvar================");
                        for (OrderItem orderItem : editedOrder.getItems()) {
                            log.info(orderItem.getProductName() + " seq: " + orderItem.getSequence() + " uuid: " + orderItem.getUuid());
                            for (OrderItem orderItem2 : orderItem.getSubItems()) {
                                log.info("  > " + orderItem2.getProductName() + " seq: " + orderItem2.getSequence() + " uuid: " + orderItem2.getUuid());
                            }
                        }
                        log.info("NEW order id: " + editedOrder.getId() + " workshiftId: " + editedOrder.getWorkShiftId());
                        System.out.println("====================================");
                        // New orders are always printed, changed ones only with the
                        // print-on-change setting. A print error goes to onExceptionHandler but
                        // the saved order stands and the flow goes on to invoice and onSucess, so
                        // the listener can hear both.
                        try {
                            if (orderNew) {
                                PrintingController.getInstance().print(editedOrder, null);
                            } else {
                                if (Pdv.getInstance().getSettingsController().isPrintOnChangeOrder()) {
                                    PrintingController.getInstance().print(editedOrder, null);
                                } else {
                                    log.info("Esta configurado para nao o pedido em caso de alteração.");
                                }
                            }
                        } catch (Exception e) {
                            log.info("ERRO na impressao do pedido!!! ");
                            log.error(e);
                            listener.onExceptionHandler(e);
                        }

                        // Invoice on save applies only to new orders that are SERVICEDESK, or
                        // PHONE when the phone-invoice setting is on; edits of existing orders
                        // never trigger it here.
                        boolean nfceOnCreateOrderPhone = Pdv.getInstance().getSettingsController()
                                .isConfigNFCeOnCreateOrderPhone() && editedOrder.getSourceId().equals(OrderSourceEnum.PHONE);
                        log.info("nfceOnCreateOrderPhone " + nfceOnCreateOrderPhone);
                        //caso seja pedido novo do balcao ou pedido de telefone e exista a configuracao para emitir nota preenchida automaticamente
                        //efetua a nota fiscal paulista, SAT ou NFCe
                        if (orderNew
                                && (editedOrder.getSourceId().equals(OrderSourceEnum.SERVICEDESK) || nfceOnCreateOrderPhone)) {
                            invoiceCreate(editedOrder, true, true);
                        }
                        // The message carries the work-shift counter of the saved order, and the
                        // saved order itself is passed as data.
                        listener.onSucess("Pedido " + editedOrder.getWorkShiftCount() + " salvo com sucesso.", editedOrder);
                    } catch (Exception e) {
                        log.info("ERRO no salvar pedido ...");
                        log.error(e.getMessage(), e);
                        listener.onExceptionHandler(e);
                    }
                }
            });
        }
    }

    /**
     * Saves the edited order as it stands, without save()'s payment, creator, printing or invoice
     * steps, and adopts the returned copy. The success text is a fixed payment message whatever
     * changed.
     */
    public void saveOnly(ActionClientListener<Order> listener) {
        log.info("OrderController.saveOnly()");
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    editedOrder = getOrderActions().save(editedOrder);
                    listener.onSucess("Forma de pagamento adicionada com sucesso", null);
                } catch (CommunicationException | OperationException e) {
                    log.error(e.getMessage(), e);
                    listener.onExceptionHandler(e);
                }
            }
        });
    }

    /**
     * Drops the current filters and rebuilds the defaults, which discards any text search or
     * custom status set.
     */
    public void reloadFilters() {
        this.filters = null;
        loadFilters();
    }

    /**
     * Builds the default filters on first use: payments included, sources from getSourcesFilter
     * and the PDV status list. An existing filter object is returned as it is, even if settings
     * changed since.
     */
    public OrderFilters loadFilters() {
        if (this.filters == null) {
            this.filters = new OrderFilters();
            this.filters.setWithPayments(true);
            this.filters.setSources(getSourcesFilter());
            this.filters.setStatus(OrderStatusEnum.valuesPDV());
        }
        return this.filters;
    }

    /**
     * With the local setting for delivery screens off, only TABLE, SERVICEDESK, GOTOTEM and
     * GOOMER_FAST are listed; otherwise the enum's own filter list is returned. A new list is
     * built on each call.
     */
    public List<OrderSourceEnum> getSourcesFilter() {
        if (!Pdv.getInstance().getSettingsLocalController().getConfigLocalShowScreenNewOrderDelivery()) {
            //se nao configurado em settings local para mostrar entregas, mostra somente
            //mesa, balcao, GoTotem e Goomer Fast
            List<OrderSourceEnum> sourcesWithoutDelivery = new ArrayList<>();
            sourcesWithoutDelivery.add(OrderSourceEnum.TABLE);
            sourcesWithoutDelivery.add(OrderSourceEnum.SERVICEDESK);
            sourcesWithoutDelivery.add(OrderSourceEnum.GOTOTEM);
            sourcesWithoutDelivery.add(OrderSourceEnum.GOOMER_FAST);
            return sourcesWithoutDelivery;
        }
        return OrderSourceEnum.valuesFiltersList();
    }

    /**
     * Ignored while no filters exist, so a search set before loadFilters or loadAll has no effect.
     */
    public void setTextFilter(String textSearch) {
        if (this.filters != null) {
            getFilters().setTextSearch(textSearch);
        }
    }

    /**
     * Adopts the given filters at once, then loads in the background, stamping the current work
     * shift id and opening date on that same filter object. A successful load replaces orders,
     * selects all of them and resets the failure counter. The return value is always 1 and says
     * nothing about the outcome, which arrives through the listener.
     */
    public int loadAll(OrderFilters filters, ActionClientListener<List<Order>> listener) {
        this.filters = filters;
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WorkShift workShiftActual = Pdv.getInstance().getWorkShiftController().getWorkShift();
                    // With no open work shift the list is emptied and the user told; the failure
                    // counter keeps its value.
                    if (workShiftActual == null) {
                        orders = new ArrayList<>();
                        listener.onExceptionToUser("Sem pedidos, o turno está fechado.", null);
                        return;
                    }
                    filters.setWorkShiftId(workShiftActual.getId());
                    filters.setWorkshiftIniDate(workShiftActual.getOpeningDate());
                    orders = getOrderActions().list(filters);
                    selectAll();
                    listener.onSucessHandler("Pedidos carregados com sucesso.", null);
                    attemptsToConnect = 0;      //ao carregar com sucesso os pedidos zera
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    attemptsToConnect++;
                    /* para nao ficar aparecendo sempre o aviso de erro em caso de problema de conexao,
                     so avisa o usuario a partir de ATTEMPTS_TO_CONNECT tentativas falhas
                     */
                    if (attemptsToConnect >= ATTEMPTS_TO_CONNECT) {
                        listener.onExceptionToUser("attemptsToConnect:  " + attemptsToConnect, e);
                    }
                }
            }
        });
        return 1;
    }

    public void editOrder() {
        if (editedOrder != null && editedOrder.getCustomer() != null) {
            Pdv.getInstance().getCustomerController().load(editedOrder.getCustomer().getId());
        }
    }

    /**
     * Reads one order from the server into editedOrder and makes it the sole selection; when no
     * order comes back it returns false, with an empty selection and a null editedOrder.
     */
    private boolean load(int id) throws CommunicationException, OperationException {
        log.info("load() " + id);
        this.editedOrder = getOrderActions().find(id);
        this.setSelectedEntity(editedOrder);
        if (editedOrder != null) {
            return true;
        }
        return false;
    }

    /**
     * Clears the list, the selection and the edited order; filters and the parked context orders
     * remain.
     */
    public void unload() {
        orders = new ArrayList<>();
        selectedEntities = new ArrayList<>();
        editedOrder = null;
    }

    /**
     * Null gives an empty selection, anything else a new one-element list, so earlier selection
     * lists are not modified.
     */
    public void setSelectedEntity(Order entity) {
        if (entity == null) {
            setSelectedOrders(new ArrayList<>());
        } else {
            List<Order> entities = new ArrayList<>();
            entities.add(entity);
            setSelectedOrders(entities);
        }
    }

    /**
     * Counts non-cancelled orders per source over getOrders(), so the text search narrows the
     * counts. Example: two PHONE orders, one of them cancelled, and one TABLE order give PHONE=1
     * and TABLE=1. Sources without orders are absent from the map rather than 0.
     */
    public Map<OrderSourceEnum, Integer> getMapOrderBySources() {
        Map<OrderSourceEnum, Integer> mapSources = new HashMap<>();
        List<Order> list = getOrders();
        for (Order order : list) {
            if (order.getStatus() != OrderStatusEnum.CANCELED) {
                Integer countBySource = mapSources.get(order.getSourceId());
                if (countBySource == null) {
                    countBySource = 0;
                }
                mapSources.put(order.getSourceId(), ++countBySource);
            }
        }
        return mapSources;
    }
    
    /**
     * Same counting keyed by delivery fee value: three live orders with fee 500 and one with fee 0
     * give {500=3, 0=1}.
     */
    public Map<Integer, Integer> getMapOrderByDeliveryFee() {
        Map<Integer, Integer> mapDeliveryFee = new HashMap<>();
        List<Order> list = getOrders();
        for (Order order : list) {
            if (order.getStatus() != OrderStatusEnum.CANCELED) {
                Integer countBySource = mapDeliveryFee.get(order.getDeliveryFee());
                if (countBySource == null) {
                    countBySource = 0;
                }
                mapDeliveryFee.put(order.getDeliveryFee(), ++countBySource);
            }
        }
        return mapDeliveryFee;
    }

    /**
     * Sums the fees of non-cancelled orders in the text-filtered list.
     */
    public int getDeliveryTotal() {
        List<Order> list = getOrders();
        int deliveryTotal = 0;
        for (Order order : list) {
            if (order.getStatus() != OrderStatusEnum.CANCELED) {
                deliveryTotal+=order.getDeliveryFee();
            }
        }
        return deliveryTotal;
    }
    
    /**
     * Sums payment values per method name for non-cancelled orders, then takes the total change of
     * those orders off the "Dinheiro" entry. Example: cash payments of 5000 and 2000 with change
     * 1500 give Dinheiro = 5500. The subtraction happens only when that entry is above 0, and the
     * key must match exactly, case included.
     */
    public Map<String, Integer> getMapOrderByPayments() {
        Map<String, Integer> map = new HashMap<>();
        List<Order> list = getOrders();
        int totalChange = 0;
        for (Order order : list) {
            if (order.getStatus() != OrderStatusEnum.CANCELED) {
                totalChange += order.getTotalChange();
                for (OrderPayment payment : order.getPayments()) {
                    Integer total = map.get(payment.getMethodName());
                    if (total == null) {
                        total = 0;
                    }
                    map.put(payment.getMethodName(), total + payment.getValue());
                }
            }
        }
        //dentro de dinheiro deve-se subtrair o valor do troco
        int totalMoney = (map.containsKey("Dinheiro")) ? map.get("Dinheiro") : 0;
        if (totalMoney > 0) {
            totalMoney -= totalChange;
            map.put("Dinheiro", totalMoney);
        }

        return map;
    }

    /**
     * Sum of the totals of non-cancelled orders in the text-filtered list.
     */
    public Integer getTotalWorkshift() {
        int total = 0;
        List<Order> list = getOrders();
        for (Order order : list) {
            if (order.getStatus() != OrderStatusEnum.CANCELED) {
                total += order.getTotal();
            }
        }
        return total;
    }

    /**
     * With a non-empty search text, returns a new list of orders whose toTextSearch contains it,
     * both sides upper-cased; otherwise returns the orders field itself, so changes to that result
     * change the stored list. filters must be set first, since its text is read without a null
     * check.
     */
    public List<Order> getOrders() {
        List<Order> orderTextFiltered = new ArrayList<>();
        String textSearch = filters.getTextSearch();
        if (textSearch != null && textSearch.length() > 0) {
            textSearch = textSearch.toUpperCase();
            for (Order order : orders) {
                if (order.toTextSearch().toUpperCase().indexOf(textSearch) > -1) {
                    orderTextFiltered.add(order);
                }
            }
            return orderTextFiltered;
        } else {
            return orders;
        }
    }
    
    /**
     * Count of non-cancelled orders in the text-filtered list.
     */
    public int getOrdersWithoutCancelsNumber() {
        List<Order> list = getOrders();
        int count = 0;
        for (Order order : list) {
            if (order.getStatus() != OrderStatusEnum.CANCELED) {
                count++;
            }
        }
        return count;
    }

    /**
     * The loaded list without the text search.
     */
    public List<Order> getOrdersAll() {
        return orders;
    }

    public List<Order> getSelectOrders() {
        return selectedEntities;
    }

    /**
     * Loads the first selected order into editedOrder in the background. An empty selection
     * returns without calling the listener, and a null selection list throws inside the task and
     * reaches onExceptionHandler. The boolean from load is not checked, so success is reported
     * even when no order came back.
     */
    public void loadSelectedOrder(ActionClientListener<Void> listener) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (selectedEntities.size() == 0) {
                        return;
                    }
                    Order order = selectedEntities.get(0);
                    load(order.getId());
                    listener.onSucessHandler("Pedido carregado com sucesso", null);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    listener.onExceptionHandler(e);
                }
            }
        });
    }

    public void setSelectedOrders(List<Order> selectedEntities) {
        this.selectedEntities = selectedEntities;
    }

    /**
     * Copies the loaded list, so later addSelection or removeSelection calls change the selection
     * only.
     */
    public void selectAll() {
        this.setSelectedOrders(new ArrayList<>(orders));
    }

    public void addSelection(Order entity) {
        this.selectedEntities.add(entity);
    }

    public void removeSelection(Order entity) {
        this.selectedEntities.remove(entity);
    }

    /**
     * Null-safe, unlike addSelection and removeSelection.
     */
    public int getSelectionCount() {
        return (this.selectedEntities == null) ? 0 : this.selectedEntities.size();
    }

    /**
     * Sends the new status for editedOrder alone; selected orders other than it keep their status.
     * Exceptions go to the listener without being logged.
     */
    public void updateStatusSelection(OrderStatusEnum newStatus, ActionClientListener<Void> listener) throws CommunicationException, OperationException {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    updateStatus(newStatus);
                    listener.onSucessHandler("Status alterado com sucesso", null);
                } catch (Exception e) {
                    listener.onExceptionHandler(e);
                }
            }
        });
    }

    /**
     * Does nothing unless SAT, local or server, is enabled or the NFCe configuration is valid, and
     * unless the order's local invoice status is AUTHORIZED. The cancel request then runs on its
     * own thread, its response is printed only in SAT mode, and failures end in a message dialog.
     */
    public void invoiceCancel(Order order) {
        log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> invoiceCancel() id: " + order.getId());
        SettingsController settings = Pdv.getInstance().getSettingsController();
        boolean isSat = Pdv.getInstance().getSettingsLocalController().isSatLocalEnabled()
                || Pdv.getInstance().getSettingsLocalController().isSatServerEnabled();
        if (!isSat && !settings.isNFCeValidConfiguration()) {
            return;
        }
        if (order.getInvoiceStatus() != OrderStatusInvoiceEnum.AUTHORIZED) {
            log.info("SEM NOTA EMITIDA!!!!!");
            return;
        }
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NFCeResponse cancelInvoice = getNfceActions().cancelInvoice(order);
                    if (cancelInvoice != null && isSat) {
                        PrintingController.getInstance().printNFCe(cancelInvoice);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error(e.getMessage(), e);
                    JOMessageDialog.showMessage(e.getMessage());
                }
            }
        });
    }

    /**
     * Cancelamento TEF, somente se o pagamento (TEF) foi realizado.
     *
     * @return String com texto com o cupom do cancelamento a ser impresso.
     */
    private String tefCancel() throws TefCancelException, InterruptedException {
        /* verifica se haviam formas de pagamento por cartao TEF, para estorna-lo */
        List<OrderPayment> tefPayments = editedOrder.getPayments().stream()
                .filter(e -> e.isTef()).collect(Collectors.toList());
        // No TEF payment means nothing to reverse and an empty receipt text.
        if (tefPayments.isEmpty()) {
            return "";
        }
        StringBuilder st = new StringBuilder();
        // The inner call gets the non-empty list and canceledOk true, so it returns the collected
        // receipt text, which is empty when the reversal was rejected or no answer came in time.
        String cancelText = tefCancel(tefPayments, st, true);
        if (cancelText == null) {
            throw new TefCancelException("Não foi possivel cancelar o pagamento por TEF. Por favor, tente novamente.");
        }
        return cancelText;
    }

    /**
     * Cancelamento de compra TEF via SiTef; retorna null se nao houver pagamentos ou o cancelamento nao foi permitido.
     */
    private String tefCancel(List<OrderPayment> paymentsTef, StringBuilder st, boolean canceledOk) throws InterruptedException {
        log.info("tefCancel " + paymentsTef);
        if (paymentsTef.isEmpty()) {
            return null;
        }
        if (!canceledOk) {
            return null;
        }
        // Without the isTefSitef local setting no reversal is attempted and the still empty
        // builder text is returned.
        if (Pdv.getInstance().getSettingsLocalController().isTefSitef()) {
            log.info("Cancel STef");
            // A count of one: either an approval or a rejection releases the wait.
            CountDownLatch answered = new CountDownLatch(1);
            TEFController.getInstance().setListener(
                    new TefListener() {
                @Override
                public void onMessage(TefResponse response) {
                    // Approval appends the client receipt text to the shared builder; rejection
                    // releases the wait with nothing appended, so the caller gets an empty text.
                    // Other response types leave the wait to its timeout.
                    if (response.getType() == TefResponse.Type.OPERATION_APPROVED) {
                        st.append(response.getMessageClient());
                        answered.countDown();
                    } else if (response.getType() == TefResponse.Type.OPERATION_REJECTED) {
                        answered.countDown();
                    }
                }
            }
            );
            // Only the first TEF payment is reversed. SiTEF hands its answer to the listener on
            // another thread, so the receipt text is read once it came, or after 10 seconds when
            // the reversal ended without one.
            TEFController.getInstance().cancel(paymentsTef.get(0));
            // The boolean from await is not checked, so an answer and a timeout both go on to the
            // return; an approval arriving after that is appended to a builder no one reads
            // anymore.
            answered.await(10, TimeUnit.SECONDS);
            return st.toString();
        } else {
            return st.toString();
        }
    }

    /**
     * The promotional code is the first 18 characters of the order uuid, so the uuid must be at
     * least that long. With the store's promotional option on, the store's own message is used
     * when StringsUtil.isValid accepts it, with each "[code]" replaced by the code; otherwise a
     * fixed Portuguese text followed by the code. Returns null when the option is off.
     */
    private String getPromotionalMessage(Order order) {
        String code = order.getUuid().substring(0, 18);
        Store store = Pdv.getInstance().getSettingsController().getStore();
        if (store.isPromotionalCode()) {
            String promotionalMessage = "Código para participar da promoção: " + code;
            if (StringsUtil.isValid(store.getPromotionalCodeMessage())) {
                promotionalMessage = store.getPromotionalCodeMessage().replace("[code]", code);
            }
            return promotionalMessage;
        }
        return null;
    }

    /**
     * Builds the TEF text attached to the invoice. With the short-receipt setting, each TEF
     * payment's short receipt between newlines is used when the result is longer than 10
     * characters; a shorter result, such as one short receipt "ABC" giving 5 characters, falls
     * through to the full form. The full form lists every TEF payment's client message first and
     * then every getTefMessage text, each wrapped in newlines. No TEF payment gives an empty
     * string.
     */
    private String getTefMessage(List<OrderPayment> payments) {
        log.info("getTefMessage");
        boolean b = Pdv.getInstance().getSettingsController().isTefReceiptShort();
        log.info("isTefReceiptShort " + b);
        if (b) {
            //imprime nota gerencial reduzida, ao inves da standart contendo toda msg do TEF
            log.info("vai imprimir recibo TEF reduzido... ");
            StringBuilder st = new StringBuilder();
            for (OrderPayment orderPayment : payments) {
                if (orderPayment.isTef()) {
                    st.append("\n");
                    st.append(orderPayment.getTefReceiptShort());
                    st.append("\n");
                }
            }
            if (st.length() > 10) {
                return st.toString();
            }
        }

        StringBuilder st = new StringBuilder();
        for (OrderPayment orderPayment : payments) {
            if (orderPayment.isTef()) {
                st.append("\n");
                st.append(orderPayment.getTefMessageClient());
                st.append("\n");
            }
        }
        for (OrderPayment orderPayment : payments) {
            if (orderPayment.isTef()) {
                st.append("\n");
                st.append(orderPayment.getTefMessage());
                st.append("\n");
            }
        }
        return st.toString();
    }

    /**
     * Retries the invoice for the edited order. Missing fiscal configuration is answered through
     * onSucess with an explanatory text, not an error. Otherwise invoiceNew runs in the background
     * with printing allowed: a result that is not authorized goes to the user, and an exception
     * goes both to the listener and to a message dialog.
     */
    public void invoiceCreateRetry(ActionClientListener<Void> listener) {
        SettingsController settings = Pdv.getInstance().getSettingsController();
        boolean isSat = Pdv.getInstance().getSettingsLocalController().isSatLocalEnabled()
                || Pdv.getInstance().getSettingsLocalController().isSatServerEnabled();
        if (!isSat && !settings.isNFCeValidConfiguration()) {
            listener.onSucess("Sem configuracaoes validas para tentar emitir a NFCe.", null);
            log.info("Sem configuracaoes validas para tentar emitir a NFCe");
            return;
        }
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (invoiceNew(editedOrder, true)) {
                        listener.onSucess("Nota emitida com sucesso.", null);
                    } else {
                        listener.onExceptionToUser("Problema ao tentar emitir a nota.", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error(e.getMessage(), e);
                    listener.onExceptionToUser(e.getMessage(), e);
                    JOMessageDialog.showMessage(e.getMessage());
                }

            }
        });
    }

    /**
     * Starts an invoice issue without waiting for it: it returns without doing anything when
     * fiscal configuration is missing, the total is 0 or manual issue is configured. Otherwise it
     * may open the cash drawer on one thread and runs invoiceNew on another, with no order between
     * the two and no success reported back. Errors are logged and, with showAlert, shown in a
     * dialog.
     */
    public void invoiceCreate(Order order, boolean printInvoice, boolean showAlert) {
        log.info("invoiceCreate() " + order.getId() + " total: " + order.getTotal());
        SettingsController settings = Pdv.getInstance().getSettingsController();
        boolean isSat = Pdv.getInstance().getSettingsLocalController().isSatLocalEnabled()
                || Pdv.getInstance().getSettingsLocalController().isSatServerEnabled();
        if (!isSat && !settings.isNFCeValidConfiguration()) {
            log.info("ERRO NFCE: " + settings.getNFCeConfigurationMessage());
            return;     //se não existe configuração de emissao de nota retorna
        }
        if (order.getTotal() == 0) {
            log.info("Pedido com valor zerado, não vai emitit NFCe....");
            return;
        }
        log.info(">>> isConfigNFCeManualEmit()   " + Pdv.getInstance().getSettingsController().isConfigNFCeManualEmit());
        if (Pdv.getInstance().getSettingsController().isConfigNFCeManualEmit()) {
            log.info("NFCe manual, VAI RETORNAR ...");
            return;
        }
        if (Pdv.getInstance().getSettingsController().isConfigOpenDrawerBeforePrintNFCe()) {
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PrintingController.getInstance().openCashDrawer();
                    } catch (PrinterException | CommunicationException | OperationException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    invoiceNew(order, printInvoice);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    e.printStackTrace();
                    if (showAlert) {
                        JOMessageDialog.showMessage(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * A zero total returns true without calling the service. Otherwise the service creates the
     * invoice, its id is copied onto the order when present, and the TEF text and promotional
     * message are attached to the response before printing, which needs both printInvoice and the
     * always-print setting. The result is whether the response status is AUTHORIZED.
     */
    private boolean invoiceNew(Order order, boolean printInvoice) throws Exception {
        if (order.getTotal() == 0) {
            log.info("invoiceNew: Pedido com total zerado, não vai emitir a NFCe. orderNumber: " + order.getWorkShiftCount());
            return true;
        }
        NFCeResponse orderInvoice = getNfceActions().createInvoice(order);
        if (orderInvoice.getInvoiceId() != null) {
            order.setInvoiceId(orderInvoice.getInvoiceId());
        }
        orderInvoice.setTefMessage(getTefMessage(order.getPayments()));
        orderInvoice.setExtraMessage(getPromotionalMessage(order));
        log.info("Print invoice??? " + printInvoice);
        log.info("autorizedXML: " + orderInvoice.getAuthorizedXml());
        if (printInvoice) {
            //caso esteja configurado para imprimir a NFCe automaticamente ao criá-la
            if (Pdv.getInstance().getSettingsController().isPrintAlwaysPrintNFCe()) {
                PrintingController.getInstance().printNFCe(orderInvoice);
            } else {
                log.info("Esta configurado para nao imprimir a NFCe automaticamente.");
            }
        }
        return orderInvoice.getStatus().equals(OrderStatusInvoiceEnum.AUTHORIZED);
    }

    /**
     * Loads the edited order's log entries; with no open work shift it returns without calling the
     * listener.
     */
    public void loadOrderLogs(ActionClientListener<List<OrderLog>> listener) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WorkShift workShiftActual = Pdv.getInstance().getWorkShiftController().getWorkShift();
                    if (workShiftActual == null) {
                        return;
                    }
                    List<OrderLog> list = getOrderActions().listOrderLogs(editedOrder.getId());
                    listener.onSucessHandler("", list);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    listener.onExceptionHandler(e);
                }
            }
        });
    }

    /**
     * Finishes old orders of the current work shift on a background thread; values of 1 or less
     * are refused. The server is asked for orders in IN_PRODUCTION or IN_DELIVERY with
     * setOrderComplete(true), and each non-TABLE order at least timeToFinish minutes old is paid
     * when still UNDONE and set to DELIVERED. No invoice is issued here.
     */
    public void finishOpenDeliveryOrders(int timeToFinish) {
        log.info("finishOpenDeliveryOrders....timeToFinish: " + timeToFinish);
        if (timeToFinish <= 1) {
            log.info("O tempo para finalizar automaticamente deve ser maior que 1 min.");
            return;
        }
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WorkShift workShiftActual = Pdv.getInstance().getWorkShiftController().getWorkShift();
                    if (workShiftActual == null) {
                        // A closed work shift also empties the list the screens read, through the
                        // orders field.
                        orders = new ArrayList<>();
                        log.info("O TURNO ATUAL ESTA FECHADO.....nao vai carregar para finalizar....");
                        return;
                    }
                    //carrega filtro especifico para finalizar ordens de  producao e entrega
                    OrderFilters filters = new OrderFilters();
                    filters.setWorkShiftId(workShiftActual.getId());
                    List<OrderStatusEnum> status = new ArrayList<>();
                    status.add(OrderStatusEnum.IN_PRODUCTION);
                    status.add(OrderStatusEnum.IN_DELIVERY);
                    filters.setStatus(status);
                    /* somente pedidos completos */
                    filters.setOrderComplete(true);

                    /* carrega os pedidos a serem finalizados
                     */
                    List<Order> orders = getOrderActions().list(filters);
                    // The orders here is a local list that shadows the field, so the displayed
                    // list is not replaced by this query.
                    if (orders.size() == 0) {
                        log.info("Nenhum pedido para finalizar automaticamente....");
                        return;
                    }
                    for (Order order : orders) {
                        long difLong = new Date().getTime() - order.getCreatedDate().getTime();
                        // Age is truncated to whole minutes: 9 minutes 59 seconds gives 9, so with
                        // timeToFinish 10 that order waits for a later run.
                        int difMin = (int) (difLong / 60000);
                        log.info("verify FINISH.... " + order.getWorkShiftCount() + " dif: " + difMin
                                + "min  createdAt: " + order.getCreatedDate() + " now " + new Date());
                        //pedidos de mesa ficam até finalizar a conta
                        if (!order.getSourceId().equals(OrderSourceEnum.TABLE) && difMin >= timeToFinish) {
                            log.info("!!!!!!!!!! VAI FINALIZAR.... " + order.getWorkShiftCount() + " orderId: " + order.getId() + " status: " + order.getStatus());
                            // Paying uses the order's own payment list and the open cash desk;
                            // with the cash desk closed the exception ends the loop, the remaining
                            // orders wait for a later run, and the exception is only printed.
                            if (order.getPaymentStatus().equals(OrderPaymentStatusEnum.UNDONE)) {
                                //se o pedido não foi pago, paga o pedido
                                preparePayOrder(order.getPayments(), order);
                                getOrderActions().updateStatusPayment(order);
                            }
                            updateStatus(OrderStatusEnum.DELIVERED, order);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * First item flagged as a redemption, or null.
     */
    public OrderItem getRedeemItemInCart() {
        return this.editedOrder.getItems()
                .stream().filter(e -> e.isReedemProduct())
                .findFirst()
                .orElse(null);
    }

    /**
     * Turns the item into a free redemption: price 0, observation extended with a marker holding
     * the points, redemption flag, then added through addItem, which gives it a uuid and
     * recalculates. The order records the redemption option id. Example: 150 points on an item
     * with observation "no onion" give "no onion", a newline and "-> Resgate por 150 pontos<-".
     */
    public void addItemRedeem(LoyaltyPointOptionRedeem redeem, OrderItem item) {
        log.info("addItemRedeem(): " + redeem);
        //como foi resgatado uma pontuação o item ficará com desconto 100%, pois ja fora utilizado a pontuação
        //para obter seu valor
        item.getProduct().setPrice(0);
        String obs = (item.getObservation() != null) ? item.getObservation() + "\n" : "";
        item.setObservation(obs + "-> Resgate por " + redeem.getPointsToRedeem() + " pontos<-");
        item.setReedemProduct(true);
        this.addItem(item);
        this.editedOrder.setRedeemOptionId(redeem.getId());
        this.editedOrder.calculateTotals();
    }

    /**
     * A discount redemption becomes a fixed-value order discount with id -1, like a manual one:
     * items are marked -1 with value 0 and the order takes the redemption's value. With the
     * negative id, later item additions and updates leave it in place, while removeItem clears it.
     */
    public void addDiscountRedeem(LoyaltyPointOptionRedeem redeem) {
        log.info("addDiscountRedeem(): " + redeem);
        loyaltyPointProductRedeem = redeem;
        this.editedOrder.setRedeemOptionId(redeem.getId());

        for (OrderItem orderItem : this.editedOrder.getItems()) {
            orderItem.setDiscountId(-1);
            orderItem.setDiscount(0);
        }
        this.editedOrder.setDiscount(redeem.getDiscountValue());
        editedOrder.setDiscountId(-1);
        this.editedOrder.calculateTotals();
    }

    /**
     * Removes the first redemption item through removeItem, which also clears every discount, then
     * forgets the redemption option and strips each "-> Resgate por N pontos<-" marker from the
     * order observation.
     */
    public void removeLoyaltyRedeemProduct() {
        OrderItem item = this.editedOrder.getItems()
                .stream().filter(e -> e.isReedemProduct())
                .findFirst()
                .orElse(null);
        if (item != null) {
            this.removeItem(item);
        }

        loyaltyPointProductRedeem = null;
        this.editedOrder.setRedeemOptionId(null);
        this.editedOrder.setObservation(StringsUtil.toString(editedOrder.getObservation()).replaceAll("-> Resgate por \\d+ pontos<-", ""));   // caso haja uma observação de resgate remove 
    }

    /**
     * Applies a promocode as a fixed-value order discount with id -1. A positive percent is
     * applied to the product total through MathObject with rounding DOWN and scale 2 and stored as
     * its int value; otherwise the money value is used, so 5000 on a total of 3000 gives a
     * discount of 3000. The promocode id stays on the order, and updateItem drops all discounts
     * while one is set.
     */
    public void setDiscountPromocode(LoyaltyPromocode p) {
        log.info(">>> setDiscountPromocode(): " + p);
        loyaltyPromocode = p;
        for (OrderItem orderItem : this.editedOrder.getItems()) {
            orderItem.setDiscountId(-1);
            orderItem.setDiscount(0);
        }
        if (p.getPercentValue() > 0) {
            log.info("getPercentValue " + p.getPercentValue());
            MathObject math = new MathObject(this.editedOrder.getProductTotal(), RoundingMode.DOWN, 2);
            math = MathCalculate.multiply(math, p.getPercentValue());
            log.info("desconto percent calculate: " + math.getIntValue());
            this.editedOrder.setDiscount(math.getIntValue());
        } else {
            log.info("getMoneyValue " + p.getMoneyValue());
            int discount = p.getMoneyValue();
            if (p.getMoneyValue() > editedOrder.getTotal()) {
                //limita o desconto ao total do pedido, para o total nunca ficar negativo
                discount = editedOrder.getTotal();
            }
            this.editedOrder.setDiscount(discount);
        }
        this.editedOrder.setPromocodeId(p.getId());
        editedOrder.setDiscountId(-1);
        this.editedOrder.calculateTotals();
    }

    public void setNFCeCpfCnpj(String cpfCnpj) {
        this.editedOrder.setNfceCpfCnpj(cpfCnpj);
    }

    public Order getEditedOrder() {
        return editedOrder;
    }

    public OrderFilters getFilters() {
        return filters;
    }

    public void setFilters(OrderFilters filters) {
        this.filters = filters;
    }

    /**
     * Lazy getter; calls to the order actions client in this class go through it, apart from
     * updateLogistic in confirmDeliveryBudget, which asks the factory directly.
     */
    public OrderActionClient getOrderActions() {
        if (this.orderActions == null) {
            this.orderActions = ActionClientFactory.getOrderActions();
        }
        return this.orderActions;
    }

    /**
     * Lazy getter for the invoice service client.
     */
    public NFCeActionClient getNfceActions() {
        if (this.nfceActions == null) {
            this.nfceActions = ActionClientFactory.getNFCeActionClient();
        }
        return this.nfceActions;
    }

    public LoyaltyPointOptionRedeem getLoyaltyPointProductRedeem() {
        return this.loyaltyPointProductRedeem;
    }

    /**
     * Reprints a TEF receipt through Cappta for the first TEF payment's authorization number only,
     * passing the via through. No TEF payment gives onSucess with a message. On an approved
     * response the main and client texts are joined, or either is used alone when the other is
     * null, success is reported and the text then printed. Print errors and a failed Cappta start
     * are only logged, so the listener may never hear back; other response types are ignored.
     */
    public void tefReprint(int via, ActionClientListener<Void> action) {
        List<String> authorizationNumbers = new ArrayList<>();
        for (OrderPayment payment : editedOrder.getPayments()) {
            if (payment.isTef()) {
                authorizationNumbers.add(payment.getAuthNumber());
            }
        }
        if (authorizationNumbers.isEmpty()) {
            action.onSucess("Nenhum cupom para reimprimir", null);
            return;
        }
        try {
            Cappta.getInstance().reprint(authorizationNumbers.get(0), via, new CapptaListener() {
                @Override
                public void onMessage(CapptaResponse response) {
                    if (response.getType() == CapptaResponse.Type.OPERATION_APPROVED) {
                        try {
                            String message = response.getMessage();
                            String messageClient = response.getMessageClient();
                            if (message == null) {
                                message = messageClient;
                            } else if (messageClient != null) {
                                message += response.getMessageClient();
                            }
                            action.onSucess("Enviado para a impressora com sucesso", null);
                            PrintingController.getInstance().print(message);
                        } catch (PrinterException | CommunicationException | OperationException e) {
                            log.error(e);
                        }
                    }
                }
            }
            );
        } catch (CapptaInitializeException e) {
            log.error(e);
        }
    }

    /**
     * A date marks the order SCHEDULED and sets both creation and forecast to it; null makes it
     * NOW and nulls both. save() later overwrites the creation time of new orders on the local
     * path with the current time.
     */
    public void setScheduled(Date scheduledDate) {
        editedOrder.setScheduled(scheduledDate != null ? OrderSchedulerEnum.SCHEDULED : OrderSchedulerEnum.NOW);
        editedOrder.setCreatedDate(scheduledDate);
        editedOrder.setDeliveryForecastDate(scheduledDate);
    }

    /**
     * Makes the user both creator and status user; save() keeps this creator, since it falls back
     * to the logged user only when none is set.
     */
    public void setUser(User user) {
        editedOrder.setCreatedUserId(user.getId());
        editedOrder.setStatusUserId(user.getId());
    }

    /**
     * Needs the server-side id from getIds; null or 0 is answered at once as not yet synchronised.
     * The budget is asked for the virtual store when the order has one, else its own store. A null
     * budget is passed to onSucessHandler with null data, a budget with false status goes to the
     * user with its message, and only a valid one is delivered as data.
     */
    public void requestDeliveryBudget(LogisticSourceEnum logisticSelected, ActionClientListener<DeliveryBudgetResponseDTO> listener) {
        int storeId = (editedOrder.getVirtualStoreId() != null) ? editedOrder.getVirtualStoreId() : editedOrder.getStoreId();
        log.info("requestDeliveryBudget, orderId:" + editedOrder.getIds());
        if (editedOrder.getIds() == null || editedOrder.getIds() == 0) {
            listener.onExceptionToUser("Pedido ainda não sincronizado, aguarde 2 minutos e tente novamente.", new Exception("Pedido ainda não sincronizado, aguarde 2 minutos e tente novamente."));
            return;
        }
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DeliveryBudgetResponseDTO deliveryBudget = Pdv.getInstance().getWebClient()
                            .getDeliveryBudget(storeId, editedOrder.getIds(), logisticSelected);
                    log.info("deliveryBudget: " + deliveryBudget);
                    if (deliveryBudget == null) {
                        listener.onSucessHandler("Nao foi possivel obter o orçamento de entrega.", null);
                        log.info("\"Nao foi possivel obter o orçamento de entrega.");
                        return;
                    } else if (!deliveryBudget.isStatus()) {
                        listener.onExceptionToUser(deliveryBudget.getMessage(), new Exception(deliveryBudget.getMessage()));
                        log.info(deliveryBudget.getMessage());
                        return;
                    }
                    listener.onSucessHandler("Orçamento retornado com sucesso.", deliveryBudget);
                } catch (CommunicationException e) {
                    listener.onExceptionToUser("Não foi possivel buscar a o orçamento do iFood, por favor "
                            + "verifique a conexão com a internet e tente novamente.", e);
                }
            }
        });
    }

    /**
     * Confirms the chosen budget; only a null server id is refused here, not 0 as in
     * requestDeliveryBudget. On a valid response the logistic and its external id are stored and
     * sent with updateLogistic; a failure there goes to onExceptionHandler and success is still
     * reported afterwards, so the listener can hear both.
     */
    public void confirmDeliveryBudget(DeliveryRequestDTO dto, ActionClientListener<DeliveryResponseDTO> listener) {

        if (editedOrder.getIds() == null) {
            listener.onExceptionToUser("Pedido ainda não sincronizado, tente mais tarde",
                    new Exception("Pedido ainda não sincronizado, tente mais tarde"));
            return;
        }

        log.info("CustomerController.loadLoyaltyPoints()");
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DeliveryResponseDTO deliveryResponsedto = Pdv.getInstance().getWebClient()
                            .confirmDeliveryBudget(dto, editedOrder.getIds());
                    log.info("deliveryResponsedto: " + deliveryResponsedto);
                    if (deliveryResponsedto == null) {
                        listener.onSucessHandler("Nao foi possivel confirmar o orçamento de entrega.", null);
                        log.info("\"Nao foi possivel obter o orçamento de entrega.");
                        return;
                    } else if (!deliveryResponsedto.isStatus()) {
                        listener.onExceptionToUser(deliveryResponsedto.getMessage(), new Exception(deliveryResponsedto.getMessage()));
                        log.info(deliveryResponsedto.getMessage());
                        return;
                    }
                    editedOrder.setLogistic(dto.getLogistic());
                    editedOrder.setLogisticExternalId(deliveryResponsedto.getLogisticExternalId());
                    try {
                        ActionClientFactory.getOrderActions().updateLogistic(editedOrder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        log.error(e.getMessage(), e);
                        listener.onExceptionHandler(e);
                    }
                    listener.onSucessHandler("Entregador chamado com sucesso, aguarde e acompanhe no mapa.", deliveryResponsedto);

                } catch (CommunicationException e) {
                    listener.onExceptionToUser("Não foi possivel confirmar o orçamento do iFood, por favor "
                            + "verifique a conexão com a internet e tente novamente.", e);
                }
            }
        });
    }

}
