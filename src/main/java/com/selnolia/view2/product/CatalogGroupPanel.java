/*
 * Shows one level of the catalog as clickable tiles and sends presses to a CatalogPanelListener.
 * The constructor picks a layout and the child list, and finds the order source from the order
 * being edited. It then calls updateOptions, which rebuilds the tiles. Products unavailable now
 * are dropped, and names are filtered by the search text. Each variation becomes a title followed
 * by a nested panel of the same type. Images then load on a background thread. A press on a tile
 * goes back, or selects a category, a variation option or a product.
 */
package com.selnolia.view2.product;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.product.CatalogItem;
import com.selnolia.core.product.Product;
import com.selnolia.core.product.ProductCategory;
import com.selnolia.core.product.ProductVariation;
import com.selnolia.core.product.ProductVariationOption;
import com.selnolia.core.utils.DateUtil;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.basic.WrapLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CatalogGroupPanel extends JPanel {

	/**
	 * When true, the search text may appear anywhere in a name; when false, it must start the
	 * name. Read from settings in the constructor.
	 */
	private Boolean isSearchFullNameProduct = false;
	
	private CatalogItem<?> item;

	/**
	 * Shared by every tile this panel adds. Any source that is not a BackItemPanel is cast to
	 * CatalogItemPanel, so only these two tile types may carry it.
	 */
	private MouseListener mouseListener = new MouseAdapter() {

		@Override
		public void mousePressed(MouseEvent e) {

			if (e.getSource() instanceof BackItemPanel) {
				listener.catalogBack();
			} else {
				CatalogItem<?> optionSelected = ((CatalogItemPanel) e.getSource()).getOption();
				addItemToCart(optionSelected);
			}

		}
	};

	private CatalogPanel.CatalogPanelListener listener;

	/**
	 * True for a product with sub-items. Such a panel lists variations and never receives a back
	 * tile.
	 */
	private boolean isVariation;

	private OrderSourceEnum orderSource;

	private CatalogPanel catalogPanel;

	/**
	 * @param catalogPanel
	 * @param item
	 * @param listener
	 * @param textFilter
	 */
	public CatalogGroupPanel(CatalogPanel catalogPanel, CatalogItem<?> item, CatalogPanel.CatalogPanelListener listener, String textFilter) {
		this.catalogPanel = catalogPanel;
		this.item = item;
		
		this.isSearchFullNameProduct = Pdv.getInstance().getSettingsController().getConfigSearchProductAllText();
		
		setSize(new Dimension(100, 100));
		this.listener = listener;
		isVariation = (item instanceof Product && !item.getItems().isEmpty());

		// Variations are stacked vertically, each as a title plus a nested panel; other items wrap
		// left to right.
		if(item instanceof Product && !item.getItems().isEmpty()){
			VerticalLayout v = new VerticalLayout();
			v.setVgap(5);
			setLayout(v);
		}else{
			setLayout(new WrapLayout(FlowLayout.LEFT));		
		}
		
		// A category with subcategories shows those instead of its own items; an empty subcategory
		// list falls back to getItems().
		List<?> items = item.getItems();
		if(item instanceof ProductCategory ){
			List<ProductCategory> categories = ((ProductCategory) item).getCategories(); 
			if(!categories.isEmpty()) items = categories;
		}

		// Prices depend on this source: the edited order's source when an order is being edited,
		// otherwise SERVICEDESK.
		OrderSourceEnum orderSource = OrderSourceEnum.SERVICEDESK;
		Order editedOrder = Pdv.getInstance().getOrderController().getEditedOrder();
		if(editedOrder != null) orderSource = editedOrder.getSourceId();
		
		updateOptions(items, textFilter, orderSource);
	}

	/**
	 * @param options
	 * @param textFilter 
	 * @param orderSource
	 */
	public void updateOptions(final List<?> options, String textFilter, OrderSourceEnum orderSource) {

		// A null list returns before removeAll, so current tiles stay; an empty list clears the
		// panel.
		if (options == null)
			return;
		
		// Time and weekday are read once, so every product in this pass is checked against the
		// same moment.
		Date nowUTC = DateUtil.getUTCTime();
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// textUpper is null for a null filter, but it is only used when isValid(textFilter)
		// passes.
		String textUpper = textFilter != null ? textFilter.toUpperCase() : null;
		
		boolean isValidTextSearch = StringsUtil.isValid(textFilter);

		removeAll();

		for (Object option : options) {

			// Each option is cast to CatalogItem, so the list must hold only catalog items.
			CatalogItem<?> item = (CatalogItem<?>) option;

			// The availability and text checks below are skipped for a variation itself. Its
			// nested panel gets the same filter and applies them to its options.
			if (item instanceof ProductVariation){
				add(createTitle(getVariationTitle((ProductVariation) item)));
				add(new CatalogGroupPanel(catalogPanel, item, listener, textFilter));
			}else{
				//NAO ADICIONAR PRODUTOS INDISPONIVEIS NO DIA DE HOJE
				if(item instanceof Product ){
					Product product = (Product) item;
					if(!product.isAvailability(dayOfWeek, nowUTC)){
						continue;
					}
				}

				if(isValidTextSearch){
					// TEM TEXTO DE PESQUISA
					boolean achou = false;
					if(!isSearchFullNameProduct){
						// PESQUISAR so pelas primeiras letras do nome
						achou = item.getName().toUpperCase().indexOf(textUpper) == 0;
					}else{							
						// PESQUISAR no NOME COMPLETO
						achou = item.getName().toUpperCase().indexOf(textUpper) > -1;
					}
					
					if(achou){
						add(new CatalogItemPanel(item, mouseListener, orderSource));
					}
				}else{
					//NÃO É SEARCH, MOSTRE TODOS OS ITENS
					add(new CatalogItemPanel(item, mouseListener, orderSource));
				}

			}
		}
		
		// Runs after the loop because the loader walks the children that now exist.
		updateImages();

		//LOGO apos atualizar as opções vamos atualizar o UI para mostrar as novas opções
		updateUI();

	}
	
	/**
	 * CARREGA AS IMAGENS DOS ITENS EM SEGUNDO PLANO
	 */
	public void updateImages() {
		// Each CatalogItemPanel loads its image and requests a repaint off the event thread. The
		// component count is reread on every step of the loop.
		new Thread() {
			
			@Override
			public void run() {
				for (int i = 0; i < getComponentCount(); i++) {
					Component comp = getComponent(i);
					if(comp != null && comp instanceof CatalogItemPanel){
						((CatalogItemPanel) comp).updateImage();
						((CatalogItemPanel) comp).updateUI();
					}					
				}
			}			
		}.start();		
	}

	public void showBackItem() {
		// Inserted at index 0, ahead of the item tiles; addOneItemToCart checks that slot.
		if (!isVariation)
			add(new BackItemPanel(mouseListener), 0);
	}

	/**
	 * @param variation
	 * @return
	 */
	private String getVariationTitle(ProductVariation variation) {

		// Example: name "Borda" with min 1 and max 2 gives "<html>Borda<br/>(OBRIGATÓRIO  e no
		// máximo 2 itens )</html>". With min 0 and max 3 it gives "<html>Borda<br/>(máximo 3 itens
		// )</html>". Names longer than 50 characters are cut to 50 and get "...".
		StringBuilder s = new StringBuilder("<html>");
		if (variation.getName().length() > 50)
			s.append(variation.getName().substring(0, 50) + "...");
		else
			s.append(variation.getName());

		if (variation.getMin() > 0)
			s.append("<br/>(OBRIGATÓRIO ");

		if (variation.getMax() > 0) {
			if (variation.getMin() > 0)
				s.append(" e no máximo ");
			else
				s.append("<br/>(máximo ");

			s.append(variation.getMax()).append(" itens ");
		}

		if (variation.getMin() > 0 || variation.getMax() > 0)
			s.append(")");

		s.append("</html>");

		return s.toString();

	}

	/**
	 * @param title
	 * @return
	 */
	private JLabel createTitle(String title) {
		JLabel lb = new JLabel(title);
		// Derived from this panel's font at 18 points. The top line separates each variation group
		// from the previous one.
		lb.setFont(getFont().deriveFont(18f));
		lb.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
		lb.setForeground(OpColor.BLUE2);
		return lb;
	}

	/**
	 * @param optionSelected
	 */
	private void addItemToCart(CatalogItem<?> optionSelected) {
		// A variation option casts this panel's own item to ProductVariation, so it must come from
		// a nested panel built for a variation. Types matching no branch are ignored.
		if (optionSelected instanceof ProductCategory) {
			listener.catalogSelectCategory((ProductCategory) optionSelected);
		} else if (optionSelected instanceof ProductVariationOption) {
			listener.catalogSelectVariationOption((ProductVariationOption) optionSelected, (ProductVariation) item);
		} else if (optionSelected instanceof Product) {
			listener.catalogSelectProduct((Product) optionSelected);
		}
	}

	/**
	 * Selects the only tile when exactly one is shown, such as a single search hit. With none or
	 * several it does nothing. A back tile counts too, so a back tile plus one result also does
	 * nothing.
	 */
	public void addOneItemToCart() {
		System.out.println("CatalogGroupPanel.addOneItemToCart()");
		if(getComponentCount() > 1){
			System.out.println("mais de um item, nao adiciona nada ao carrinho....");
			return;
		}
		if(getComponentCount() == 0){
			return;
		}
		
		Component comp = getComponent(0);
		if(comp instanceof BackItemPanel){
			listener.catalogBack();
			return;
		}else{
			CatalogItem<?> optionSelected = ((CatalogItemPanel) comp).getOption();
			addItemToCart(optionSelected);
		}
	}

}
