/*
 * A Swing panel for adding items to a table or tab order: the catalog sits in the center, a
 * sub-item picker sits beside it, and the cart with its confirm bar is on the right. Picking a
 * product in the catalog creates an OrderItem. A product without variations goes straight into the
 * OrderControllerTables. A product with variations first collects options per ProductVariation in
 * subItemsByVariation, and is added only once the minimum for each variation is met. Confirming
 * sets the observation, the customer and, where needed, the account on the controller, then sends
 * the items. The success listener shows a notification and returns to the accounts list.
 * setController must be called before newOrder or any catalog callback, because almost every
 * method reads the controller.
 */
package com.selnolia.view2.tables.items.add;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.discount.Discount;
import com.selnolia.core.exception.OrderAccountRequired;
import com.selnolia.core.exception.OrderInvalidInfosException;
import com.selnolia.core.loyalty.LoyaltyPromocode;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderControllerTables;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.product.CatalogItem;
import com.selnolia.core.product.Product;
import com.selnolia.core.product.ProductCategory;
import com.selnolia.core.product.ProductVariation;
import com.selnolia.core.product.ProductVariationOption;
import com.selnolia.core.tables.Account;
import com.selnolia.core.tables.AccountController;
import com.selnolia.core.tables.AccountsTableNewOrder;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JONotificationFull;
import com.selnolia.view2.components.JOPopup;
import com.selnolia.view2.order.CartItemPanel;
import com.selnolia.view2.order.CartPanelBasic;
import com.selnolia.view2.order.OrderEditItemPanel;
import com.selnolia.view2.order.subitembuilder.SubItemsPanel;
import com.selnolia.view2.product.CatalogPanel;
import com.selnolia.view2.tables.TablesAccountsView;
import com.selnolia.view2.tables.accounts.AccountSelectorPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 * Acts as the listener for its own confirm bar, cart, sub-item panel and catalog, so all user
 * actions come back to this one object.
 */
public class AccountAddItemsPanel extends JPanel implements JOConfirmPanel.ConfirmBarListener, CartPanelBasic.CartPanelListener, SubItemsPanel.OrderItemComplexPanelListener, CatalogPanel.CatalogPanelListener {


    private static final long serialVersionUID = 1L;
    private CartPanelBasic pnCart;
    private CatalogPanel catalogPanel;

    /**
     * Item atual sendo editado
     */
    private OrderItem orderItemEdited;
    /**
     * Item de variacao sendo selecionados, unicamente o map de Product e Subitens
     */
    private Map<ProductVariation, List<OrderItem>> subItemsByVariation;

    private OrderControllerTables orderController;

    private JPanel pnEast;
    private JOConfirmPanel pnConfirm;
    private JPanel pnCenter;
    private SubItemsPanel pnOrderItemComplex;

    private boolean confirmedOrder;
    private ActionClientListener<Order> listenerOrderSaved;
    private JPanel pnNorth;
    private JLabel lbTable;
    private TablesAccountsView mainView;
    private JButton btnConfirmWithoutPrint;
    /**
     * When true, the next confirm asks the controller to print. The "Já Foi" button sets it to
     * false, and every confirm path sets it back to true right after reading it.
     */
    private boolean print = true;
    /**
     * Only one of these reaches the controller on confirm: the customer if it is not null,
     * otherwise the plain name.
     */
    private String customerName;
    private Customer customer;

    public AccountAddItemsPanel(TablesAccountsView mainView) {
        this.mainView = mainView;
        initUI();
    }

    public void setController(OrderControllerTables controller) {
        this.orderController = controller;
    }

    private void updateObs() {
        pnCart.setObservation(orderController.getEditedOrder().getObservation());
    }

    /**
     * Resets the catalog and builds a fresh order through the controller. The edited order is read
     * only after createNewOrder, so the label and cart reflect the new order. The header shows
     * "Mesa" with the table name when the order has a table; otherwise it uses the order's account
     * and shows "Comanda".
     */
    public void newOrder() {
        initProductCatalog();
        print = true;
        orderController.createNewOrder();

        Account account = orderController.getEditedOrder().getTable();
        if (account != null) {
            getLbTable().setText("Mesa: " + account.getName());
        } else {
            account = orderController.getEditedOrder().getAccount();
            getLbTable().setText("Comanda: " + account.getName());
        }
        updateCart();
        updateObs();
    }

    // SHOW MENU ITEMS
    private void initProductCatalog() {
        getPnOrderItemComplex().setVisible(false);
        getPnCatalog().init(Pdv.getInstance().getProductCache().getRootPDV());
    }

    @Override
    public void cartItemSelected(CartItemPanel panelSelect) {
        cartItemSelected(panelSelect.getItem());
    }


    /**
     * Opens a dialog to edit an existing cart item. The callback closes the popup first. A null
     * item only clears the cart selection. A quantity of zero or less (for example 0.0) removes
     * the item. Any other quantity updates it in place. The cart is redrawn after either change.
     */
    public void cartItemSelected(OrderItem itemSelected) {

        this.orderItemEdited = itemSelected;
        OrderEditItemPanel view = new OrderEditItemPanel(item -> {
            JOPopup.getInstance().hide();
            if (item == null) {
                pnCart.removeSelectAll();
                return;
            }
            orderItemEdited = item;
            if (orderItemEdited.getQuantity() <= 0) {
                orderController.removeItem(orderItemEdited);
                orderItemEdited = null;
            } else {
                orderController.updateItem(orderItemEdited);
            }
            updateCart();
        });
        view.setItem(orderItemEdited);
        JODialog.getInstance().show(view);
    }

    private void updateCart() {
        pnCart.updateCart(orderController.getEditedOrder());
    }

    /**
     * Starts a new top-level item with quantity 1.0 and a new empty variation map. The catalog
     * item must be a Product, or the cast throws.
     */
    private void createNewOrderItem(CatalogItem<?> option) {
        subItemsByVariation = new HashMap<>();
        orderItemEdited = new OrderItem((Product) option, 1.0, OrderSourceEnum.TABLE);
    }

    /**
     * Same as above but with the quantity chosen in the catalog, for example 0.5 for a fractional
     * product.
     */
    private void createNewOrderItem(CatalogItem<?> option, double qtd) {
        subItemsByVariation = new HashMap<>();
        orderItemEdited = new OrderItem((Product) option, qtd, OrderSourceEnum.TABLE);
    }

    /**
     * Adds the item being edited to the order. For a simple product the sub-item panel is hidden,
     * so validation passes at once. For a product with variations, the minimums are checked first.
     * When the panel was open, the catalog goes back to its root before the panel is reset.
     */
    @Override
    public void confirmOrderItem() {
        if (!isValidOrderItem()) {
            return;
        }

        orderController.addItem(orderItemEdited);
        updateCart();

        if (pnOrderItemComplex.isVisible()) {
            getPnCatalog().moveTo(null);
        }
        pnOrderItemComplex.updateItem(null, null);
        pnOrderItemComplex.setVisible(false);
        // A fractional product opens the edit dialog on the last item in the controller's list
        // right after it is added, so the quantity can be adjusted there.
        if (orderItemEdited.getProduct().isFractional() && !orderController.getItems().isEmpty()) {
            OrderItem item = orderController.getItems().get(orderController.getItems().size() - 1);
            cartItemSelected(item);
        }

        getPnCart().moveToBottom();
    }

    /**
     * Item de pedido complexo valido.
     * <p/>
     * Verifica se o minimo de itens necessarios foi atingido antes de salvar o item
     */
    private boolean isValidOrderItem() {
        if (!pnOrderItemComplex.isVisible()) {
            return true;
        }

        boolean isValid = true;
        boolean isRequiredOne = false;
        ProductVariation variation = null;

        Set<Map.Entry<ProductVariation, List<OrderItem>>> entrySet = subItemsByVariation.entrySet();
        for (Map.Entry<ProductVariation, List<OrderItem>> entry : entrySet) {
            variation = entry.getKey();
            if (entry.getValue().size() < variation.getMin()) {
                isValid = false;
                isRequiredOne = variation.getMin() == 1;
                break;
            }
        }

        if (!isValid) {
            String text = "O mínimo de itens que devem ser selecionados para " + variation.getName() + " é de " + variation.getMin() + " itens";

            if (isRequiredOne) {
                text = " É obrigatório selecionar pelo menos um item para " + variation.getName();
            }

            JOMessageDialog.showMessage(text, JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Wraps the chosen option as a sub-item with quantity 1.0 and the edited order's source id,
     * and gives it the variation's type. The sub-item is recorded both on the parent item and in
     * the per-variation list. The variation must already be a key, put there by initSubItensPanel;
     * otherwise get returns null. The panel is then redrawn from the updated state.
     */
    private void addSubItem(ProductVariationOption option, ProductVariation variation) {
        OrderItem sub = new OrderItem(option, 1.0, orderController.getEditedOrder().getSourceId());
        sub.setType(variation.getType());
        orderItemEdited.addSubItem(sub);
        List<OrderItem> selectedsByVariation = subItemsByVariation.get(variation);
        selectedsByVariation.add(sub);
        subItemsByVariation.put(variation, selectedsByVariation);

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
        orderItemEdited = null;
        subItemsByVariation = null;
        pnOrderItemComplex.setVisible(false);
        getPnCatalog().moveTo(null);
        pnOrderItemComplex.updateItem(orderItemEdited, subItemsByVariation);
    }

    // CONFIRM
    @Override
    public void confirm() {

        orderController.setObservation(pnCart.getObservation());

        if (Pdv.getInstance().getSettingsController().isTablesOnlyTables()) {
            confirmOnly();
            return;
        }

        if (Pdv.getInstance().getTableAccountController().getSelected().isTable()) {
            confirmAndSelectAccounts();
        } else {
            confirmOnly();
        }

    }

    /**
     * Validation failures show the exception message and stop without sending anything. Because
     * print has already been reset, a failed "Já Foi" attempt prints on the next confirm unless
     * the button is pressed again.
     */
    public void confirmOnly() {
        boolean printOrder = print;
        print = true;
        try {
            orderController.validateOrder();
        } catch (OrderInvalidInfosException | OrderAccountRequired e) {
            e.printStackTrace();
            JOMessageDialog.showMessage(e.getMessage());
            return;
        }
        if (customer != null) {
            orderController.setCustomer(customer);
        } else {
            orderController.setAccountCustomerName(customerName);
        }
        // printOrder is false only when the "Já Foi" button started this confirm; the flag is set
        // back to true as soon as it is read.
        orderController.addItems(printOrder, getListenerOrderSaved(pnConfirm.getBtnOk()));
    }


    /**
     * Loads the table's accounts and the available accounts, then shows a selector dialog. The
     * print choice is copied into a final local before the asynchronous load, so the callback
     * still sees the "Já Foi" choice after the field is reset.
     */
    public void confirmAndSelectAccounts() {
        AccountController tableAccountController = Pdv.getInstance().getTableAccountController();
        final boolean printOrder = print;
        print = true;
        tableAccountController.loadTableAccountsAndAvaliableAccounts(new ActionClientListener<AccountsTableNewOrder>() {

            @Override
            public void onSucess(String message, AccountsTableNewOrder result) {

                AccountSelectorPanel pn = new AccountSelectorPanel(result.getAccountsTable(), result.getAccountsClosed());
                JODialog.getInstance().show(pn);
                // If the selector is closed without confirming, nothing is sent. If it is
                // confirmed with no account selected, the order keeps its current account and
                // validation decides whether that is enough.
                if (!pn.isConfirm())
                    return;

                Account accountSelected = pn.getAccountSelect();
                if (accountSelected != null) {
                    orderController.setAccount(accountSelected);
                }
                try {
                    orderController.validateOrder();
                } catch (OrderInvalidInfosException | OrderAccountRequired e) {
                    e.printStackTrace();
                    JOMessageDialog.showMessage(e.getMessage());
                    return;
                }

                if (customer != null) {
                    orderController.setCustomer(customer);
                } else {
                    orderController.setAccountCustomerName(customerName);
                }
                orderController.addItems(printOrder, getListenerOrderSaved(pnConfirm.getBtnOk()));
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onExceptionToUser(String message, Exception e) {

            }
        });

    }

    @Override
    public void cancel() {
        if (!(JOMessageDialog.showMessageQuestion("Deseja o pedido atual e voltar para tela de mesas? "))) {
            return;
        }
        this.clearScreen();
        mainView.showList();
    }

    private void clearScreen() {
        newOrder();
    }

    // CATALOG
    @Override
    public void catalogBack() {
        pnOrderItemComplex.setVisible(false);
        getPnCatalog().moveTo(null);
    }

    @Override
    public void catalogSelectCategory(ProductCategory category) {
        // Entering a category drops any item under construction.
        getPnCatalog().forward(category);
        orderItemEdited = null;
    }

    @Override
    public void catalogSelectProductWithQuantity(Product product, double qtd) {
        System.out.println("OrderEditView.catalogSelectProductWithQuantity() " + product + " qtd: " + qtd);
        catalogPanel.clearSearch();
        createNewOrderItem(product, qtd);

        if (product.getItems() != null && !product.getItems().isEmpty()) {
            getPnCatalog().forward(product);
            initSubItensPanel(product);
        } else {
            confirmOrderItem();
        }
    }

    @Override
    public void catalogSelectProduct(Product product) {
        catalogPanel.clearSearch();
        createNewOrderItem(product);

        if (product.getItems() != null && !product.getItems().isEmpty()) {
            getPnCatalog().forward(product);
            initSubItensPanel(product);
        } else {
            confirmOrderItem();
        }
    }

    /**
     * Builds a new map with one empty list per variation of the product. This map is what
     * addSubItem, removeSubItem and the minimum and maximum checks rely on.
     */
    private void initSubItensPanel(Product product) {
        subItemsByVariation = new HashMap<>();
        for (ProductVariation variation : product.getItems()) {
            subItemsByVariation.put(variation, new ArrayList<>());
        }

        pnOrderItemComplex.updateItem(orderItemEdited, subItemsByVariation);

        pnOrderItemComplex.setVisible(true);
    }


    @Override
    public void catalogSelectVariationOption(ProductVariationOption optionNew, ProductVariation variation) {
        if (subItemsByVariation.get(variation).size() == variation.getMax()) {
            JOMessageDialog.showMessage("O limite de " + variation.getName() + " já foi alcançado. Remova algum item para adicionar o item selecionado", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        catalogPanel.clearSearch();
        addSubItem(optionNew, variation);
    }


    @Override
    public void catalogSelectBreadCrumb(Object option) {
        getPnCatalog().moveTo((CatalogItem<?>) option);
    }

    // SAVE AND PRINT ORDER
    public ActionClientListener<Order> getListenerOrderSaved(JButton btConfirm) {
        return new ActionClientListener<Order>(btConfirm) {
            @Override
            public void onSucess(String message, Order order) {
                new JONotificationFull().show(getRootPane(), message, 1000L, e -> {
                    mainView.showList();
                    mainView.starAutoUpdate();

                });

            }

            @Override
            public void onExceptionToUser(String message, Exception error) {
                JOMessageDialog.showMessage(message, JOptionPane.ERROR_MESSAGE);
            }

            @Override
            public void onFinish() {

            }
        };
    }

    // INIT VIEW
    private void initUI() {
        this.setPreferredSize(new Dimension(900, 600));
        this.setLayout(new BorderLayout(0, 0));
        this.add(getPnEast(), BorderLayout.EAST);
        this.add(getPnCenter(), BorderLayout.CENTER);
        this.add(getPnNorth(), BorderLayout.NORTH);
    }

    /**
     * Each getter below creates its component once and reuses it. The cart, catalog, confirm bar
     * and sub-item panel take this panel as their listener.
     */
    private CartPanelBasic getPnCart() {
        if (pnCart == null) {
            pnCart = new CartPanelBasic(this);
        }
        return pnCart;
    }

    private CatalogPanel getPnCatalog() {
        if (catalogPanel == null) {
            catalogPanel = new CatalogPanel(this);
        }
        return catalogPanel;
    }

    private JPanel getPnEast() {
        if (pnEast == null) {
            pnEast = new JPanel();
            pnEast.setLayout(new BorderLayout(0, 0));
            pnEast.add(getPnCart());
            pnEast.add(getPnConfirm(), BorderLayout.SOUTH);
        }
        return pnEast;
    }

    /**
     * The extra "Já Foi" button is placed inside the confirm bar next to the normal confirm and
     * cancel buttons.
     */
    private JOConfirmPanel getPnConfirm() {
        if (pnConfirm == null) {
            pnConfirm = new JOConfirmPanel(this);
            pnConfirm.setOpaque(false);
            pnConfirm.setBorder(new MatteBorder(0, 1, 0, 0, Color.LIGHT_GRAY));
            pnConfirm.setTextConfirm("Confirmar Pedido");
            pnConfirm.setTextCancel("Cancelar");
            pnConfirm.setForegroundConfirm(Color.DARK_GRAY);
            pnConfirm.setBackgroundConfirm(Color.GREEN.darker());
            pnConfirm.setPreferredSize(new Dimension(1, 40));
            pnConfirm.add(getBtnConfirmWithoutPrint());
        }
        return pnConfirm;
    }

    private JPanel getPnCenter() {
        if (pnCenter == null) {
            pnCenter = new JPanel();
            pnCenter.setLayout(new BorderLayout(0, 0));
            pnCenter.add(getPnCatalog(), BorderLayout.CENTER);
            pnCenter.add(getPnOrderItemComplex(), BorderLayout.EAST);
        }
        return pnCenter;
    }

    private SubItemsPanel getPnOrderItemComplex() {
        if (pnOrderItemComplex == null) {
            pnOrderItemComplex = new SubItemsPanel(this);
        }
        return pnOrderItemComplex;
    }

    public boolean isConfirmedOrder() {
        return confirmedOrder;
    }

    private JPanel getPnNorth() {
        if (pnNorth == null) {
            pnNorth = new JPanel();
            pnNorth.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
            pnNorth.setPreferredSize(new Dimension(10, 35));
            pnNorth.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
            pnNorth.add(getLbTable());
        }
        return pnNorth;
    }

    @Override
    public void cartUpdateDeliveryFee(int newValue, OrderDeliveryTypeEnum type) {

    }

    private JLabel getLbTable() {
        if (lbTable == null) {
            lbTable = new JLabel("New label");
        }
        return lbTable;
    }

    /**
     * The button clears print and then runs the normal confirm flow, so the order is sent without
     * printing.
     */
    private JButton getBtnConfirmWithoutPrint() {
        if (btnConfirmWithoutPrint == null) {
            btnConfirmWithoutPrint = new JButton("Já Foi");
            btnConfirmWithoutPrint.setBackground(Color.RED);
            btnConfirmWithoutPrint.setForeground(Color.WHITE);
            btnConfirmWithoutPrint.setPreferredSize(new Dimension(80, 35));
            btnConfirmWithoutPrint.addActionListener(e -> {
                System.out.println("AccountAddItemsPanel.getBtnConfirmWithoutPrint() print " + print);
                print = false;
                confirm();
            });
        }
        return btnConfirmWithoutPrint;
    }

    @Override
    public void setDiscount(Discount discount, int value, String obs) {
    }

    @Override
    public void updateTotals() {
    }

    @Override
    public void setPromocode(LoyaltyPromocode p) {
    }

    /**
     * This name is used only when no Customer object is set at confirm time.
     */
    public void setCustomerName(String name) {
        this.customerName = name;
    }

    public Customer getCustomer() {
        return customer;
    }

    /**
     * When set, this customer takes precedence over customerName on the next confirm.
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
