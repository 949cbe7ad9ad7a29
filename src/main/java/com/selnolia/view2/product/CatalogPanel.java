/*
 * Browses a product catalog hierarchy in a Swing panel: a breadcrumb tracks the path of catalog
 * items, and the center shows one CatalogGroupPanel for the selected item, rebuilt on every
 * navigation. Typed search text is first checked as an EAN barcode when settings enable it. A
 * valid code looks up the product in the cache and sends it straight to the listener, with a
 * quantity derived from any price in the code. Otherwise the text filters the current level, or
 * every product in nested categories when the root is selected. init must run before searching,
 * because it loads the order source, the EAN settings and the first group panel that the search
 * and Enter handlers cast from pnContext.
 */
package com.selnolia.view2.product;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.product.Catalog;
import com.selnolia.core.product.CatalogItem;
import com.selnolia.core.product.Product;
import com.selnolia.core.product.ProductCategory;
import com.selnolia.core.product.ProductVariation;
import com.selnolia.core.product.ProductVariationOption;
import com.selnolia.core.utils.EanCode;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.MathCalculate;
import com.selnolia.core.utils.math.MathObject;
import com.selnolia.view2.components.CustomScrollBarUI;
import com.selnolia.view2.components.JOBreadCrumb;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldHintUI;
import com.selnolia.view2.components.JOTextFieldSearch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

/**
 * Receives search callbacks from its own JOTextFieldSearch and forwards selections to a
 * CatalogPanelListener supplied by the host.
 */
public class CatalogPanel extends JPanel implements JOTextFieldSearch.JOTextFiedSearchListener {
    // PROPRIEDADES
    private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Top bar holding the breadcrumb in the center and the search field on the east side.
     */
    private JPanel pnNoth;
    /**
     * The selected breadcrumb item decides what the group panel shows; a component count above one
     * is used throughout to decide whether the group panel shows its back item.
     */
    private JOBreadCrumb<CatalogItem<?>> pnBreadCrumb;
    private JPanel pnSearch;
    /**
     * Holds one CatalogGroupPanel in BorderLayout.CENTER after init; every navigation method calls
     * removeAll before adding the new panel, because the handlers read component 0.
     */
    private JPanel pnContext;
    private JScrollPane scrollPane;
    private JOTextFieldSearch txSearch;
    private CatalogPanelListener listener;
    private JOButtonHover pnBack;
    /**
     * Pressing returns to the first breadcrumb item through moveTo(null).
     */
    private MouseListener mBack = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            moveTo(null);
        }
    };
    // TRUE, PERMITIR A BUSCA DE PRODUTO POR CODIGO DE BARRAS
    private boolean isSearchProductByEanCode;

    /**
     * Assigned only in init and only when EAN search is enabled; verifyValidEanCode returns before
     * using it otherwise.
     */
    private EanCode.BarCodeEanInStore barCodeEanInStoreType;

    /**
     * Decides whether the delivery price is used when a priced barcode is turned into a quantity;
     * init resets it and setOrderSource can override it afterwards.
     */
    private OrderSourceEnum orderSource;

    // CONSTRUTOR
    public CatalogPanel() {
        // Builds the panel with no listener registered.
        this(null);
    }

    public CatalogPanel(CatalogPanelListener listener) {
        System.out.println("CatalogPanel.CatalogPanel()");
        // Assigned before initUI because the lazily built breadcrumb receives this listener when
        // it is created.
        this.listener = listener;
        initUI();

    }

    public void clearSearch() {
        // The results are refreshed only when there was text to clear, so an empty field does not
        // rebuild the group panel; focus is always returned to the field.
        if (txSearch.getText().length() > 0) {
            txSearch.setText("");
            this.textFieldSearch("");
        }
        txSearch.requestFocus();
    }

    @Override
    public void textFieldSearch(String textSearch) {
        System.out.println("CatalogPanel.textFieldSearch() " + textSearch);

        CatalogItem<?> item = pnBreadCrumb.getSelectItem();
        // The cast relies on init, forward, moveTo or backward having placed a CatalogGroupPanel
        // at index 0.
        CatalogGroupPanel groupPanel = (CatalogGroupPanel) pnContext.getComponent(0);

        // REMOVE OS ESPACOES
        textSearch = textSearch.trim();

        // VERIFICA SE E UM CODIGO DE BARRAS VALIDO
        EanCode validEancode = verifyValidEanCode(textSearch);
        // A recognised barcode is added to the cart directly and the option list is left as it
        // was, so scanning does not filter the catalog.
        if (validEancode != null) {
            addEanProductToCart(validEancode);
            return;
        }

        // ATUALIZA COM OPCOES DE BUSCA
        groupPanel.updateOptions(getItems(item, textSearch), textSearch, this.orderSource);
        // The back item is offered only when the breadcrumb has more than one component, that is,
        // below the starting level.
        if (pnBreadCrumb.getComponentCount() > 1)
            groupPanel.showBackItem();
    }

    /**
     * ADICIONA O PRODUTO CORRESPONDENTE AO EAN BAR CODE INFORMADO
     */
    private void addEanProductToCart(EanCode validEancode) {
        log.info("CatalogPanel.addEanProductToCart() validEancode: " + validEancode);
        // VERIFICA SE HA PRODUTO CADASTRADO PARA O CODIGO
        Product productByBarcode = Pdv.getInstance().getProductCache().getProductByBarcode(validEancode.getProductCode());
        // An unknown code shows a message and clears the field; the listener is not called.
        if (productByBarcode == null) {
            JOMessageDialog.showMessage(
                    "Produto com código " + validEancode.getProductCode()
                            + " não localizado. Por favor, verifique seus cadastros.");
            txSearch.setText("");
            return;
        }

        // VERIFICA SE É UM COD DE BARRAS COM PRECO
        if (validEancode.isEanWithPrice()) {
            // ALTERA QUANTIDADE DO PRODUTO A PARTIR DO CALCULO ENTRE O PRECO DO CODIGO E O PRECO DO
            // PRODUTO
            int priceByEan = validEancode.getProductPrice();
            log.info("priceByEan " + priceByEan);

            // Uses the delivery price only when the order source uses delivery pricing and the
            // product has a delivery price above zero; otherwise it uses the regular price.
            int priceProduct =
                    orderSource.isPriceDelivery() && productByBarcode.getPriceDelivery() > 0 ? productByBarcode.getPriceDelivery() : productByBarcode.getPrice();
            log.info("priceProduct " + priceProduct);

            // CALCULAR O QUANTITATIVO DO ITEM A PARTIR DO PRECO CONTIDO NO CODIGO DE BARRAS
            log.info("quantity BEFORE "
                    + MathCalculate.divide(
                    new MathObject(priceByEan, RoundingMode.HALF_EVEN, 3),
                    priceProduct).getValue());
            // The quantity is the price in the code divided by the product price, for example a
            // code price of 750 against a product price of 1500 gives 0.5.
            double quantity = MathCalculate.divide(
                    new MathObject(priceByEan, RoundingMode.HALF_EVEN, 3), priceProduct).getValue();
            log.info("quantity AFTER " + quantity);

            // A priced code reports a fractional quantity, while a plain code selects the product
            // the same way a click does.
            listener.catalogSelectProductWithQuantity(productByBarcode, quantity);
        } else
            listener.catalogSelectProduct(productByBarcode);

    }

    /**
     * VERIFIFICA SE A STRING RECEBIDA SE TRATA DE UM COD DE BARRAS EAN
     */
    private EanCode verifyValidEanCode(String text) {
        // VERIFICA SE TEM TEXTO VALIDO E SE ESTA HABILITADA A BUSCA POR EAN
        if (!StringsUtil.isValid(text) || !isSearchProductByEanCode)
            return null;
        // Whether the text counts as a code is decided by EanCode using the barcode type
        // configured in settings.
        EanCode eanCode = new EanCode(text, this.barCodeEanInStoreType);
        if (!eanCode.isValid())
            return null;
        return eanCode;
    }

    private List<?> getItems(CatalogItem<?> item, String textSearch) {
        System.out.println("CatalogPanel.getItems() item " + item);

        // A global search happens only at the root and only with non-blank text; it flattens every
        // product under the catalog into one list.
        if (pnBreadCrumb.isFirstSelectec() && StringsUtil.isValid(textSearch)) {
            final List<Product> items = new ArrayList<>();

            // ADICIONA TODOS OS PROTUDOS DE TODAS AS CATEGORIAS
            if (item instanceof Catalog)
                buildListItems(((Catalog) item).getItems(), items);

            // If the root item is not a Catalog, this list stays empty and the search finds
            // nothing.
            return items;
        }

        // At deeper levels, or with blank text, the selected item's own children are returned and
        // the text is passed separately to updateOptions.
        return item.getItems();
    }

    /**
     * Walks depth-first, adding each category's products before those of its subcategories; for
     * example, category A with product p1 and subcategory B with p2 yields [p1, p2]. A product
     * listed in two categories is added twice.
     */
    private void buildListItems(List<ProductCategory> categories, List<Product> items) {
        for (ProductCategory catChild : categories) {
            items.addAll(catChild.getItems());
            if (!catChild.getCategories().isEmpty())
                buildListItems(catChild.getCategories(), items);
        }
    }

    public void init(CatalogItem<?> catalogItem) {
        System.out.println("CatalogPanel.init()");

        System.out.println("busca as configuracoes de busca por codigo de barras se exitir...");
        // SERVICEDESK is the default when no order is being edited; an edited order supplies its
        // own source.
        this.orderSource = OrderSourceEnum.SERVICEDESK;

        Order editedOrder = Pdv.getInstance().getOrderController().getEditedOrder();

        //PRECO PARA VENDA NO SERVICO DE PEDIDO "PADRAO" E POSSIVEL DEVIDO A ESSA INFORMACAO
        if (editedOrder != null) {
            this.orderSource = editedOrder.getSourceId();
        }

        this.isSearchProductByEanCode = Pdv.getInstance().getSettingsController().isConfigSearchProductEanCode();
        System.out.println("CatalogPanel.init() isSearchProductByEanCode " + isSearchProductByEanCode);
        if (isSearchProductByEanCode) {
            System.out.println("Pdv.getInstance().getSettingsController().getConfigSearchProductEanCodeType() " + Pdv.getInstance()
                    .getSettingsController().getConfigSearchProductEanCodeType());
            // Converts the stored setting id into the barcode type used by every later EAN check.
            barCodeEanInStoreType = EanCode.BarCodeEanInStore.forId(
                    Pdv.getInstance().getSettingsController().getConfigSearchProductEanCodeType());
            System.out.println("CatalogPanel.init() barCodeEanInStoreType " + barCodeEanInStoreType);
        }
        txSearch.setText("");
        pnContext.removeAll();
        CatalogGroupPanel panel = new CatalogGroupPanel(this, catalogItem, listener, null);
        pnContext.add(panel, BorderLayout.CENTER);

        // The breadcrumb is emptied and restarted with the given item as its only entry, so init
        // always returns to a fresh root.
        pnBreadCrumb.removeAll();
        pnBreadCrumb.addItem(catalogItem);

        txSearch.requestFocus();

    }

    /**
     * AVANCA PARA O PROXIMO NIVEL DO CATALOGO
     */
    public void forward(CatalogItem<?> catalogItem) {
        // Pushes a new level, clears the search text and replaces the group panel with one for the
        // chosen item.
        System.out.println("CatalogPanel.forward() " + catalogItem.getName());
        txSearch.setText("");
        pnContext.removeAll();
        CatalogGroupPanel panel = new CatalogGroupPanel(this, catalogItem, listener, null);
        pnContext.add(panel, BorderLayout.CENTER);
        pnBreadCrumb.addItem(catalogItem);
        if (pnBreadCrumb.getComponentCount() > 1)
            panel.showBackItem();
    }

    /**
     * VERIFICA SE O SELECTED ITEM É O PRIMEIRO DO DO PAINEL
     */
    public boolean isFirstSelectec() {
        return pnBreadCrumb.isFirstSelectec();
    }

    /**
     * MOVER PARA UM DETERMINADO ITEM DA HIERARQUIA DE CATALOGO
     */
    public void moveTo(CatalogItem<?> catalogItem) {
        txSearch.setText("");
        txSearch.requestFocus();
        System.out.println("CatalogPanel.moveTo() " + catalogItem);
        pnContext.removeAll();

        // A null item means returning to the root; removeAllItems returns the first breadcrumb
        // item, and if there is none the context stays empty.
        if (catalogItem == null) {
            CatalogItem<?> first = pnBreadCrumb.removeAllItems();
            if (first != null) {
                pnContext.add(new CatalogGroupPanel(this, first, listener, null), BorderLayout.CENTER);
            }
            return;
        }

        // A non-null item must already be in the breadcrumb; it becomes the selected item and its
        // group panel is shown.
        pnBreadCrumb.setSelectedItem(catalogItem);
        CatalogGroupPanel panel = new CatalogGroupPanel(this, catalogItem, listener, null);
        pnContext.add(panel, BorderLayout.CENTER);
    }

    public void backward() {
        System.out.println("CatalogPanel.backward()");
        txSearch.setText("");

        pnContext.removeAll();
        // The breadcrumb steps back first, so the new group panel is built for the item that is
        // selected after the step.
        pnBreadCrumb.backward();
        CatalogGroupPanel panel = new CatalogGroupPanel(this, pnBreadCrumb.getSelectItem(), listener, null);
        pnContext.add(panel, BorderLayout.CENTER);

        if (pnBreadCrumb.getComponentCount() > 1)
            panel.showBackItem();
    }

    // Interface
    private void initUI() {
        setLayout(new BorderLayout(0, 0));
        // Calling the getters here creates every component once; each getter builds its component
        // only on the first call.
        add(getPnNoth(), BorderLayout.NORTH);
        add(getScrollPane(), BorderLayout.CENTER);
    }

    // Getters e Setters
    private JPanel getPnNoth() {
        if (pnNoth == null) {
            pnNoth = new JPanel();
            pnNoth.setLayout(new BorderLayout(0, 0));
            pnNoth.setBorder(new MatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
            pnNoth.add(getPnBreadCrumb(), BorderLayout.CENTER);
            pnNoth.add(getPnSearch(), BorderLayout.EAST);
        }
        return pnNoth;
    }

    private JOBreadCrumb<CatalogItem<?>> getPnBreadCrumb() {
        if (pnBreadCrumb == null) {
            pnBreadCrumb = new JOBreadCrumb<>(listener);
        }
        return pnBreadCrumb;
    }

    private JPanel getPnSearch() {
        if (pnSearch == null) {
            pnSearch = new JPanel();
            pnSearch.setLayout(new BorderLayout(0, 0));
            pnSearch.add(getTextField(), BorderLayout.WEST);
        }
        return pnSearch;
    }

    /**
     * Created while the scroll pane is built and shown as its viewport, so the group panels scroll
     * vertically only.
     */
    private JPanel getPnItems() {
        if (pnContext == null) {
            pnContext = new JPanel();
            pnContext.setLayout(new BorderLayout());
        }
        return pnContext;
    }

    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.getVerticalScrollBar().setUI(new CustomScrollBarUI());
            scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(21, 0));
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setViewportView(getPnItems());
            scrollPane.setBorder(null);
        }
        return scrollPane;
    }

    private JTextField getTextField() {
        if (txSearch == null) {
            txSearch = new JOTextFieldSearch(this);
            txSearch.setBorder(null);
            txSearch.setUI(new JOTextFieldHintUI("Busque categorias ou produtos"));
            txSearch.setPreferredSize(new Dimension(200, 35));
            txSearch.setValidadeEqualsPreviousText(false);
        }
        return txSearch;
    }

    /**
     * Callbacks the host implements; the breadcrumb and every group panel receive the same
     * instance.
     */
    public interface CatalogPanelListener {
        public void catalogSelectCategory(ProductCategory category);

        public void catalogSelectProduct(Product product);

        public void catalogSelectProductWithQuantity(Product product, double quantity);

        public void catalogSelectVariationOption(ProductVariationOption option, ProductVariation productVariation);

        public void catalogSelectBreadCrumb(Object object);

        public void catalogBack();
    }

    @Override
    public void textFieldSearchEnterKeyPressed(String textSearch) {
        // Enter ignores the typed text and asks the current group panel to add one item to the
        // cart.
        CatalogGroupPanel groupPanel = (CatalogGroupPanel) pnContext.getComponent(0);

        groupPanel.addOneItemToCart();
    }

    public void setOrderSource(OrderSourceEnum orderSource) {
        // Overrides the source chosen in init; a later init call replaces this value again.
        this.orderSource = orderSource;
    }
}
