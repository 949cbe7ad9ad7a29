/*
 * Swing filter panel for the order list, with check lists for order status and sales channel,
 * combo boxes for delivery type, delivery man, payment status and virtual store, and a checkbox
 * for table orders. The constructor builds the widgets through lazy getters and then fills the
 * options from enums, Pdv controllers, DeliveryManSearcher and the store cache. setFilters keeps
 * an OrderFilters object and shows its values in the widgets. filtersChanged writes the widget
 * state back into that same object and hands it to the listener. In each combo box, index 0 means
 * "no restriction" and is stored as null.
 */
package com.selnolia.view2.orderlist;

import com.selnolia.application.Pdv;
import com.selnolia.core.deliveryman.DeliveryMan;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.order.OrderDeliveryTypeEnum;
import com.selnolia.core.order.OrderFilters;
import com.selnolia.core.order.OrderPaymentStatusEnum;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.store.Store;
import com.selnolia.server.deliveryman.DeliveryManSearcher;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOCheckOptions;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOPanelShadow;
import com.selnolia.view2.components.JOPopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 * Serves as the listener for its own check-option lists (both are built with this) and for its
 * confirm bar, so changes in those lists and the Aplicar button both reach filtersChanged.
 */
public class OrderFiltersPanel extends JOPanelShadow implements JOCheckOptions.JOCheckOptionsListener, JOConfirmPanel.ConfirmBarListener {

	private JOCheckOptions<OrderStatusEnum> pnStatus;
	private JOCheckOptions<OrderSourceEnum> pnSources;
	private JComboBox<DeliveryMan> cbDeliveryMan;
	/**
	 * The object filtersChanged mutates in place; it is only assigned in setFilters, so setFilters
	 * must run before filtersChanged dereferences it.
	 */
	private OrderFilters filters;
	private OrderListListener listener;
	private JPanel panel;
	private JPanel panel_1;
	private JPanel pnDeliveryType;
	private JPanel pnPagamento;
	private JOConfirmPanel pnConfirm;
	private JComboBox<OrderDeliveryTypeEnum> cbDeliveryType;
	private JComboBox<OrderPaymentStatusEnum> cbPaymentStatus;
	private JPanel panel_2;
	private JButton btnMostrarTodos;
	private JCheckBox ckOrderTables;
	private JComboBox<Store> cbVirtualStore;
	public OrderFiltersPanel() {
		this(null);		
	}	
	public OrderFiltersPanel(OrderListListener listener) {
		super(4);
		this.listener = listener;
		// initUI must come first: the init methods below add items through the raw fields, which
		// are only created by the lazy getters that initUI triggers.
		initUI();
		initFilterStatusSource();
		initFilterDeliveryMan();
		initVirtualStores();
	}
	public void setFilters(OrderFilters filters) {
		this.filters = filters;
		this.getPnStatus().setSelectValues(filters.getStatus());
		this.getPnSources().setSelectValues(filters.getSources());
		// TABLE is never offered in pnSources, so its presence in the filters is shown through
		// this checkbox instead, matched by getValue() rather than by identity.
		this.getCkOrderTables().setSelected(filters.getSources().stream().anyMatch(item-> item.getValue() == OrderSourceEnum.TABLE.getValue()));
		this.getCbEntregador().setSelectedItem(filters.getDeliveryMan());
		this.getCbDeliveryType().setSelectedItem(filters.getTypeDelivered());
		this.getCbPaymentStatus().setSelectedItem(filters.getPaymentStatus());
	}
	private void initFilterStatusSource() {
		this.getPnStatus().setValues("Status", OrderStatusEnum.valuesPDV(), 5);
		// tables are not listed here; they are toggled by the tables checkbox
		this.getPnSources().setValues("Canais de Venda", Pdv.getInstance().getOrderController().getSourcesFilter().stream().filter(o -> !o.equals(OrderSourceEnum.TABLE)).collect(Collectors.toList()),5);
		for (OrderDeliveryTypeEnum type : OrderDeliveryTypeEnum.values()) {
			this.cbDeliveryType.addItem(type);
		}
		// Index 0 is the first enum constant, and filtersChanged maps index 0 to null, so that
		// first delivery type acts as "all" rather than as a real filter.
		this.cbDeliveryType.setSelectedIndex(0);
		
		for (OrderPaymentStatusEnum type : OrderPaymentStatusEnum.values()) {
			this.cbPaymentStatus.addItem(type);
		}
		// Same rule: the first OrderPaymentStatusEnum constant means no payment-status filter.
		this.cbPaymentStatus.setSelectedIndex(0);		
	}
	/**
	 * Adds a sentinel store with id -1 named "Todas" at index 0 before the real virtual stores.
	 */
	private void initVirtualStores() {
		List<Store> stores = Pdv.getInstance().getStoreCache().getVirtualStores();
		Store s = new Store();
		s.setId(-1);
		s.setName("Todas");
		cbVirtualStore.addItem(s);
		for (Store store : stores) {
			cbVirtualStore.addItem(store);
		}		
		// Selects the "Todas" sentinel, which filtersChanged turns into a null virtual store id.
		this.cbVirtualStore.setSelectedIndex(0);		
	}
	
	private void initFilterDeliveryMan() {
		List<DeliveryMan> list;
		try {
			list = new DeliveryManSearcher().list();			
			cbDeliveryMan.addItem(new DeliveryMan(-1,"Todos"));			
			list.forEach((man)-> {
				// Delivery men with id 0 are left out of the list.
				if(man.getId() != 0) {
					cbDeliveryMan.addItem(man);
				}
			});
			cbDeliveryMan.setSelectedIndex(0);
		} catch (CommunicationException | OperationException e1) {
			// A failed search is only printed; the panel still opens, without delivery-man
			// choices.
			e1.printStackTrace();
		}
	}
	@Override
	public void filtersChanged() {
		
		// This sources list comes only from pnSources, so TABLE is appended further down when the
		// tables checkbox is ticked.
		this.filters.setSources(this.pnSources.getSelectValues());
		this.filters.setStatus(this.pnStatus.getSelectValues());
		this.filters.setDeliveryMan(null);
		if(this.cbDeliveryMan.getSelectedIndex()> 0) {
			this.filters.setDeliveryMan((DeliveryMan)this.cbDeliveryMan.getSelectedItem());			
		}
		this.filters.setPaymentStatus(null);
		if(this.cbPaymentStatus.getSelectedIndex()> 0) {
			this.filters.setPaymentStatus((OrderPaymentStatusEnum) this.cbPaymentStatus.getSelectedItem());		
		}
		this.filters.setTypeDelivered(null);
		if(this.cbDeliveryType.getSelectedIndex()> 0) {
			this.filters.setTypeDelivered((OrderDeliveryTypeEnum)this.cbDeliveryType.getSelectedItem());			
		}	
		this.filters.setVirtualStoreId(null);
		if(this.cbVirtualStore.getSelectedIndex()> 0) {
			// Only a real store's id is stored here; the -1 sentinel sits at index 0 and never
			// gets this far.
			this.filters.setVirtualStoreId(((Store)this.cbVirtualStore.getSelectedItem()).getId());
		}
		if(ckOrderTables.isSelected()) {
			filters.getSources().add(OrderSourceEnum.TABLE);
		}
		// The listener receives the same instance that setFilters supplied, not a copy.
		this.listener.actionFilter(this.filters);
	}
	
	private JOCheckOptions<OrderStatusEnum> getPnStatus() {
		if (pnStatus == null) {
			// Passing this registers the panel as the list's JOCheckOptionsListener.
			pnStatus = new JOCheckOptions<OrderStatusEnum>(this);
			pnStatus.setPreferredSize(new Dimension(300, 80));
			pnStatus.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
		}
		return pnStatus;
	}
	private JOCheckOptions<OrderSourceEnum> getPnSources() {
		if (pnSources == null) {
			pnSources = new JOCheckOptions<OrderSourceEnum>(this);
			pnSources.setPreferredSize(new Dimension(400, 80));
			pnSources.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
		}
		return pnSources;
	}
	/**
	 * Stacks four label/combo pairs vertically with a 1-pixel gap: delivery type, delivery man,
	 * payment status and virtual store.
	 */
	private JPanel getPnDeliveryType() {
		if (pnDeliveryType == null) {
			VerticalLayout v = new VerticalLayout();
			v.setVgap(1);
			pnDeliveryType = new JPanel(v);
			pnDeliveryType.add(new JLabel("Tipo de entrega"));		
			pnDeliveryType.add(getCbDeliveryType());		
			pnDeliveryType.setPreferredSize(new Dimension(300, 80));
			JLabel label = new JLabel("Entregador: ");
			pnDeliveryType.add(label);
			pnDeliveryType.add(getCbEntregador());	
			pnDeliveryType.add(new JLabel("Status Pagamento"));
			pnDeliveryType.add(getCbPaymentStatus());
			pnDeliveryType.add(new JLabel("Loja Virtual"));
			pnDeliveryType.add(getCbVirtualStore());
			
		}
		return pnDeliveryType;
	}
	/**
	 * The confirm bar and tables checkbox go in the south, and the three filter columns go in the
	 * center.
	 */
	private void initUI() {
		setPreferredSize(new Dimension(900, 230));
		setLayout(new BorderLayout(0, 0));
		add(getPanel(), BorderLayout.SOUTH);
		add(getPanel_1(), BorderLayout.CENTER);
	}
	private JComboBox<DeliveryMan> getCbEntregador() {
		if (cbDeliveryMan == null) {
			cbDeliveryMan = new JComboBox<DeliveryMan>();
			cbDeliveryMan.setPreferredSize(new Dimension(200, 27));
			cbDeliveryMan.setMinimumSize(new Dimension(120, 27));
		}
		return cbDeliveryMan;
	}
	private JComboBox<OrderDeliveryTypeEnum> getCbDeliveryType() {
		if (cbDeliveryType == null) {
			cbDeliveryType = new JComboBox<OrderDeliveryTypeEnum>();
			cbDeliveryType.setPreferredSize(new Dimension(200, 27));
			cbDeliveryType.setMinimumSize(new Dimension(120, 27));
		}
		return cbDeliveryType;
	}
	private JComboBox<OrderPaymentStatusEnum> getCbPaymentStatus() {
		if (cbPaymentStatus == null) {
			cbPaymentStatus = new JComboBox<OrderPaymentStatusEnum>();
			cbPaymentStatus.setPreferredSize(new Dimension(200, 27));
			cbPaymentStatus.setMinimumSize(new Dimension(120, 27));
		}
		return cbPaymentStatus;
	}
	private JComboBox<Store> getCbVirtualStore() {
		if (cbVirtualStore == null) {
			cbVirtualStore = new JComboBox<Store>();
			cbVirtualStore.setPreferredSize(new Dimension(200, 27));
			cbVirtualStore.setMinimumSize(new Dimension(120, 27));
		}
		return cbVirtualStore;
	}
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel(new BorderLayout());
			panel.setBorder(new MatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
			panel.setOpaque(false);
			panel.add(getPnConfirm(), BorderLayout.EAST);
			panel.add(getPanel_2(), BorderLayout.CENTER);
		}
		return panel;
	}
	private JPanel getPanel_1() {
		if (panel_1 == null) {
			panel_1 = new JPanel();
			FlowLayout f = new FlowLayout(FlowLayout.CENTER);
			f.setHgap(1);
			f.setVgap(0);
			// One row and three columns, so status, sources and the combo column get equal widths.
			panel_1.setLayout(new GridLayout(1, 3));
			panel_1.add(this.getPnStatus());
			panel_1.add(this.getPnSources());
			panel_1.add(this.getPnDeliveryType());
			
		}
		return panel_1;
	}
	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.setTextConfirm("Aplicar");
		}
		return pnConfirm;
	}

	/**
	 * Applies the filters before hiding the shared popup, so the listener sees the new values
	 * first.
	 */
	@Override
	public void confirm() {
		this.filtersChanged();
		JOPopup.getInstance().hide();
	}

	/**
	 * Hides the popup without calling filtersChanged, so combo and checkbox choices are not
	 * written back from here.
	 */
	@Override
	public void cancel() {
		JOPopup.getInstance().hide();
	}
	private JPanel getPanel_2() {
		if (panel_2 == null) {
			panel_2 = new JPanel();
			panel_2.setLayout(new BorderLayout(0, 0));
			panel_2.add(getBtnMostrarTodos(), BorderLayout.WEST);
			panel_2.add(getCkOrderTables(), BorderLayout.CENTER);
		}
		return panel_2;
	}
	private JButton getBtnMostrarTodos() {
		if (btnMostrarTodos == null) {
			btnMostrarTodos = new JButton("Mostrar Todos");
		}
		return btnMostrarTodos;
	}
	private JCheckBox getCkOrderTables() {
		if (ckOrderTables == null) {
			ckOrderTables = new JCheckBox("Mostrar pedidos de mesas e comandas");
		}
		return ckOrderTables;
	}

	/**
	 * Shows the tables checkbox only when the local settings allow the tables screen, and resets
	 * its tick from the settings controller; the constructor does not call this, so it must be
	 * called separately.
	 */
	public void update() {
		getCkOrderTables().setVisible(Pdv.getInstance().getSettingsLocalController().getConfigLocalShowScreenTables());
		getCkOrderTables().setSelected(Pdv.getInstance().getSettingsController().isConfigFilterTablesSelected());		
				
	}
}
