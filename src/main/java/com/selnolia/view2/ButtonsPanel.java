/*
 * Builds the vertical navigation bar of the main window and turns clicks on it into calls on the
 * MainView. The panel has three parts: a toggle-button column for the work screens, a financial
 * menu button above it, and two settings buttons below it. The constructor order matters: the
 * layout is built first through lazy getters, then the listeners are attached, then the menu
 * options, and finally the column is rebuilt from local settings. Toggle buttons stay mutually
 * exclusive only through setSelectButton. Menu items are enabled or disabled from the current work
 * shift and cash desk each time the financial button is pressed.
 */
package com.selnolia.view2;

import com.selnolia.application.Pdv;
import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.WithoutPermitionException;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.user.AccessController;
import com.selnolia.core.user.UserFeatureEnum;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.workshift.WorkShift;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JOButtonMenu;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOToggleButtonHover;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class ButtonsPanel extends JPanel{

	private Logger log = Logger.getLogger(this.getClass().getName());
	/**
	 * Action commands for the financial menu items; actionMenu and setEnabledMenu look items up by
	 * these strings.
	 */
	public static final String WITHDRAWAL = "withdrawal";
	public static final String DEPOSIT = "deposit";
	public static final String CLOSEWORK = "closework";
	public static final String OPENWORK = "openwork";
	public static final String OPENCASH = "opencash";
	public static final String CLOSECASH = "closecash";
	
	/**
	 * CONFIGPRINT is handled by actionMenu but is never added to the menu commands, so it is only
	 * reached through the separate print button.
	 */
	public static final String TEF_CANCEL = "tefcancel";
	public static final String TEF_ADM = "tefadm";
	public static final String VOUCHER = "voucher";
	public static final String EXPENSES = "expenses";
	public static final String OPENCASHDRAWER = "opencashdrawer";
	public static final String CONFIGPRINT = "configprint"; 
	public static final String NFCEFILEEXPORT = "nfcefileexport"; 
	public static final String NFCEAVULSA = "nfceavulsa"; 
	
	
	
	
	/**
	 * Toggle buttons for the main screens; each is created once by its getter and shown or hidden
	 * by updateButtonsState.
	 */
	private JOToggleButtonHover btnOrder;

	private JOToggleButtonHover btnOrders;
	private JOToggleButtonHover btnTables;
	private MainView mainView;
	private JPanel panel;
	private JPanel panel_1;
	
	private JOButtonHover btnConfigs;
	private ButtonGroup bt = new ButtonGroup();
	private JPanel pnEast;
	private JPanel pnCenter;
	
	/**
	 * Financial drop-down button; its getter is named getBtnCaixa, and every menu lookup goes
	 * through that getter.
	 */
	private JOButtonMenu btnWorkShiftCash;

	/**
	 * Single listener shared by all navigation and config buttons; it dispatches on the event
	 * source.
	 */
	private MouseListener mList = null;
	
	private JPanel pnSouth;
	private JOButtonHover btnConfigPrint;
	private JOToggleButtonHover btnOrdersScheduled;
	private JOToggleButtonHover btnWhats;

	/**
	 * The order is required: initUI creates btnOrders through getPanel, so the final setSelected
	 * call cannot hit null, and updateButtonsState needs the panel to exist.
	 */
	public ButtonsPanel(MainView mainView) {
		this.mainView = mainView;
		initUI();
		initEvents();
		initActionMenuOptions();
		updateButtonsState();
		btnOrders.setSelected(true);
		
	}
	
	
	/**
	 * The labels and commands arrays are paired by index inside the menu, so both builders must
	 * add the same entries, conditional ones included, in the same order.
	 */
	private void initActionMenuOptions() {
		String[] labels = buildLabels();
		String[] commands = buildCommands();
			
		// Each chosen item sends its paired command string to actionMenu.
		this.getBtnCaixa().setMenuOptions(labels, commands, null, (e)->{
			actionMenu(e.getActionCommand());
			}
		);
		
		// refreshes the enabled state of the menu items before the menu opens
		MouseListener mList = new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				System.out.println("ButtonsPanel.initActionMenuOptions().new MouseAdapter() {...}.mousePressed()");
				updateMenus();
				
			}
		};
		
		// Pressing the button refreshes item states through updateMenus just before the menu can
		// be used.
		this.getBtnCaixa().addMouseListener(mList);
	}

	/**
	 * The empty entry at the third position matches the empty command at the same index, so later
	 * labels stay aligned with their commands.
	 */
	private String[] buildLabels() {
		ArrayList<String> labels = new ArrayList<>();
		labels.add("Abrir Turno da LOJA");
		labels.add("Fechar Turno da LOJA");
		labels.add("");
		labels.add("Abrir Caixa deste computador");
		labels.add("Fechar caixa deste computador");
		labels.add("Informar Retirada");
		labels.add("Informar Suprimento");
		labels.add("Abrir Gaveta");
		// These two conditional entries must use the same tests as buildCommands. With TEF off and
		// a non-server instance, both arrays have 10 entries; with both on, they have 12.
		if (Pdv.getInstance().getSettingsLocalController().isTefSitef()) {
			labels.add("TEF Administrativo");
		}
		labels.add("Vales");
		labels.add("Despesas Operacionais");
		if(Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER) {
			labels.add("Notas fiscais");
		}
		return labels.toArray(new String[labels.size()]);
	}
	
	/**
	 * Builds the command list in the same order as buildLabels. Command strings must match the
	 * constants that actionMenu and setEnabledMenu compare against.
	 */
	private String[] buildCommands() {
		ArrayList<String> commands = new ArrayList<>();
		commands.add(OPENWORK);
		commands.add(CLOSEWORK);
		commands.add("");
		commands.add(OPENCASH);
		commands.add(CLOSECASH);
		commands.add(WITHDRAWAL);
		commands.add(DEPOSIT);
		commands.add(OPENCASHDRAWER);
		if (Pdv.getInstance().getSettingsLocalController().isTefSitef()) {
			commands.add(TEF_ADM);
		}
		commands.add(VOUCHER);
		commands.add(EXPENSES);
		if(Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER) {
			commands.add(NFCEFILEEXPORT);
		}
		return commands.toArray(new String[commands.size()]);
	}		

	/**
	 * Runs the view for a command only when the user has the matching feature. A denied check
	 * makes the condition false, so nothing happens, unless isAllow throws, in which case its
	 * message is shown in a dialog. The voucher and expense commands have no permission check, and
	 * an unknown command does nothing.
	 */
	private void actionMenu(String command) {
		AccessController accessController = Pdv.getInstance().getLoginController();
		log.info("actionMenu() COMMAND "+command);
		try {
			// Comparisons ignore case, so "OPENCASH" and "opencash" both reach the same branch.
			if (command.equalsIgnoreCase(CLOSECASH) && accessController.isAllow(UserFeatureEnum.CASH_CLOSE)) {
				mainView.showCashClose();
			} else if (command.equalsIgnoreCase("opencash") && accessController.isAllow(UserFeatureEnum.CASH_OPEN)) {// abrir caixa
				mainView.showCashOpen();
			} else if (command.equalsIgnoreCase(OPENWORK) && accessController.isAllow(UserFeatureEnum.WORKSHIFT_OPEN)) {
				mainView.showOpenWorkShift();
			} else if (command.equalsIgnoreCase(CLOSEWORK) && accessController.isAllow(UserFeatureEnum.WORKSHIFT_CLOSE)) {
				mainView.showCloseWorkShift();
			} else if (command.equalsIgnoreCase("deposit") && accessController.isAllow(UserFeatureEnum.CASH_DEPOSIT)) {// deposito
				mainView.showCashDeposit();
			} else if (command.equalsIgnoreCase("withdrawal") && accessController.isAllow(UserFeatureEnum.CASH_WITHDRAWAL)) {// sangria
				mainView.showCashWithDrawal();
			} else if (command.equalsIgnoreCase(TEF_ADM) && accessController.isAllow(UserFeatureEnum.CASH_WITHDRAWAL)) {
				mainView.showTefAdm();
			} else if (command.equalsIgnoreCase(OPENCASHDRAWER) && accessController.isAllow(UserFeatureEnum.CASH_WITHDRAWAL)) {
				mainView.openCashdrawer();	
			}else if (command.equalsIgnoreCase(VOUCHER)) {// vouchers
				mainView.showVoucherView();	
			}else if (command.equalsIgnoreCase(EXPENSES)) {// Despesas
				mainView.showNewExpenseView();
			}else if (command.equalsIgnoreCase(CONFIGPRINT) && accessController.isAllow(UserFeatureEnum.ORDER_CANCEL)) {
				mainView.showConfigPrint();
			} else if (command.equalsIgnoreCase(NFCEFILEEXPORT) && accessController.isAllow(UserFeatureEnum.ORDER_CANCEL)) {
				mainView.showNFCeAdm();
			}
			
		} catch (WithoutPermitionException e2) {
			JOMessageDialog.showMessage(e2.getMessage());
		}
	}

	/**
	 * Rebuilds the toggle column from the local settings each time it is called, so buttons can be
	 * added or removed at runtime. The row count equals the number of buttons added. For example,
	 * with tables and orders enabled the grid is 2x1. With none enabled it is GridLayout(0,1),
	 * which Swing accepts.
	 */
	public void updateButtonsState() {
		SettingsLocalController settingsLocalController = Pdv.getInstance().getSettingsLocalController();
		getBtnCaixa().setVisible(settingsLocalController.getConfigLocalShowFinancialButton());
		// Removing all buttons first stops a button from being added twice when the method runs
		// again.
		panel.removeAll();
		if (settingsLocalController.getConfigLocalShowScreenTables())
			panel.add(getBtnTables());

		if (settingsLocalController.getConfigLocalShowScreenNewOrder())
			panel.add(getBtnOrder());

		if (settingsLocalController.getConfigLocalShowScreenOrders())
			panel.add(getBtnOrders());

		if (settingsLocalController.getConfigLocalShowScreenOrdersScheduled())
			panel.add(getBtnOrdersScheduled());

		if (settingsLocalController.getConfigLocalShowScreenWhats())
			panel.add(getBtnWhats());

		panel.setLayout(new GridLayout(panel.getComponentCount(), 1, 0, 0));
		
		// updateUI makes the rebuilt grid refresh on screen.
		panel.updateUI();

	}

	/**
	 * Turns each pair of items on or off by whether a work shift or cash desk currently exists.
	 * For example, with no shift open, only the open-shift item of that pair is enabled. If either
	 * lookup throws, the stack trace is printed and every item keeps its previous state.
	 */
	public void updateMenus() {
		System.out.println("ButtonsPanel.updateMenus()");
		try {
			WorkShift workShiftActual = Pdv.getInstance().getWorkShiftController().getWorkShift();
			
			System.out.println("workShiftActual "+workShiftActual);
			CashDesk cashDesk = Pdv.getInstance().getCashDeskController().getCashDesk();
			setEnabledMenu(CLOSEWORK, workShiftActual != null);
			setEnabledMenu(OPENWORK, workShiftActual == null);
			setEnabledMenu(DEPOSIT, cashDesk != null);
			setEnabledMenu(WITHDRAWAL, cashDesk != null);
			setEnabledMenu(OPENCASH, cashDesk == null);
			setEnabledMenu(CLOSECASH, cashDesk != null);
			setEnabledMenu(OPENCASHDRAWER, cashDesk != null);
		} catch (CommunicationException | OperationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks the item up by its command string, so the name must be one of the commands passed to
	 * setMenuOptions.
	 */
	public void setEnabledMenu(String menuName, boolean b) {
		this.getBtnCaixa().getMenuItem(menuName).setEnabled(b);
	}
	
	/**
	 * The strings match the action commands set in the toggle-button getters. Matching ignores
	 * case, and an unrecognised command changes nothing.
	 */
	public void setSelectButtonByAction(String actionCommand) {
		if(actionCommand.equalsIgnoreCase("order")) {
			setSelectButton(btnOrder);
		}else if(actionCommand.equalsIgnoreCase("orders")) {
			setSelectButton(btnOrders);
		}else if(actionCommand.equalsIgnoreCase("tables")) {
			setSelectButton(btnTables);
		}else if(actionCommand.equalsIgnoreCase("schedulers")) {
			setSelectButton(btnOrdersScheduled);
		}else if(actionCommand.equalsIgnoreCase("whats")) {
			setSelectButton(btnWhats);
		}
	}

	/**
	 * Clears the other four toggles and then selects the given one, keeping only one selected. A
	 * button that is not one of the five is ignored.
	 */
	public void setSelectButton(JOToggleButtonHover bt){
		System.out.println("ButtonsPanel.setSelectButton() "+bt);
		if(bt == btnOrder) {
			btnOrders.setSelected(false);
			btnTables.setSelected(false);
			btnOrdersScheduled.setSelected(false);
			btnWhats.setSelected(false);
			btnOrder.setSelected(true);
		}else if(bt == btnOrders){
			btnOrder.setSelected(false);
			btnTables.setSelected(false);
			btnWhats.setSelected(false);
			btnOrdersScheduled.setSelected(false);
			btnOrders.setSelected(true);
		}else if(bt == btnTables){
			btnOrders.setSelected(false);
			btnOrder.setSelected(false);
			btnOrdersScheduled.setSelected(false);
			btnWhats.setSelected(false);
			btnTables.setSelected(true);
		}else if(bt == btnOrdersScheduled){
			btnOrders.setSelected(false);
			btnOrder.setSelected(false);
			btnTables.setSelected(false);
			btnWhats.setSelected(false);
			btnOrdersScheduled.setSelected(true);
		}else if(bt == btnWhats){
			btnOrders.setSelected(false);
			btnOrder.setSelected(false);
			btnTables.setSelected(false);
			btnOrdersScheduled.setSelected(false);
			btnWhats.setSelected(true);
		}
	}
	
	/**
	 * The navigation branches update the selection before asking MainView to switch screens. The
	 * two config buttons open their views without changing which toggle is selected.
	 */
	private void initEvents() {
		mList = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.getSource() == btnOrder) {
					setSelectButton(btnOrder);
					mainView.showOrderNew();
				} else if (e.getSource() == btnOrders) {
					setSelectButton(btnOrders);
					mainView.showOrders();
				} else if (e.getSource() == btnTables) {
					setSelectButton(btnTables);
					mainView.showTablesAccounts();
				}else if (e.getSource() == btnOrdersScheduled) {
					setSelectButton(btnOrdersScheduled);
					mainView.showOrdersScheduled();
				}else if (e.getSource() == btnWhats) {
					setSelectButton(btnWhats);
					mainView.showWhatsApp();
				}else if (e.getSource() == btnConfigs) {
					mainView.showConfigs();
				}else if (e.getSource() == btnConfigPrint) {
					mainView.showConfigPrint();
				}
			}
		};
		
		getBtnConfigPrint().addMouseListener(mList);
		getBtnConfigs().addMouseListener(mList);
		getBtnOrder().addMouseListener(mList);
		getBtnOrders().addMouseListener(mList);
		getBtnTables().addMouseListener(mList);
		getBtnOrdersScheduled().addMouseListener(mList);
		getBtnWhats().addMouseListener(mList);
	}

	/**
	 * The east strip sits beside the center column, which holds the buttons.
	 */
	private void initUI() {
		setLayout(new BorderLayout());
		this.add(getPnEast(), BorderLayout.EAST);
		this.add(getPnCenter(), BorderLayout.CENTER);
	}
	/**
	 * The financial button sits on top, the screen toggles in the middle, and the settings buttons
	 * at the bottom.
	 */
	private JPanel getPnCenter() {
		if(pnCenter == null) {
			pnCenter = new JPanel(new BorderLayout());
			pnCenter.add(getPanel(), BorderLayout.CENTER);
			pnCenter.add(getBtnCaixa(), BorderLayout.NORTH);
			pnCenter.add(getPnSouth(), BorderLayout.SOUTH);
			
		}
		return pnCenter;
	}

	/**
	 * A preferred height of zero lets the grid decide the height, while the width asks for 50
	 * pixels.
	 */
	private JOToggleButtonHover getBtnOrder() {
		if (btnOrder == null) {
			btnOrder = new JOToggleButtonHover("");
			btnOrder.setIcons("/images/cart-40.png", "/images/cart-hover-40.png");
			btnOrder.setPreferredSize(new Dimension(50, 0));
			btnOrder.setColorSelected(OpColor.GREEN);;
			btnOrder.setActionCommand("order");
			btnOrder.setGroupConfig(true);
		}
		return btnOrder;
	}

	private JOToggleButtonHover getBtnOrders() {
		if (btnOrders == null) {
			btnOrders = new JOToggleButtonHover("");
			btnOrders.setGroupConfig(true);
			btnOrders.setIcons("/images/orders-40.png", "/images/orders-hover-40.png");

			btnOrders.setPreferredSize(new Dimension(50, 0));

			btnOrders.setActionCommand("orders");
			btnOrders.setColorSelected(OpColor.GREEN);
		}
		return btnOrders;
	}

	private JOToggleButtonHover getBtnTables() {
		if (btnTables == null) {
			btnTables = new JOToggleButtonHover("");
			btnTables.setGroupConfig(true);
			btnTables.setIcons("/images/order-table2-40.png", "/images/order-table2-hover-40.png");
			btnTables.setPreferredSize(new Dimension(50, 0));
			btnTables.setActionCommand("tables");
			btnTables.setColorSelected(OpColor.GREEN);
		}
		return btnTables;
	}

	private JOToggleButtonHover getBtnOrdersScheduled() {
		if (btnOrdersScheduled == null) {
			btnOrdersScheduled = new JOToggleButtonHover("");
			btnOrdersScheduled.setGroupConfig(true);
			btnOrdersScheduled.setIcons("/images/calendar-40.png", "/images/calendar-hover-40.png");
			btnOrdersScheduled.setPreferredSize(new Dimension(50, 0));
			btnOrdersScheduled.setActionCommand("schedulers");
			btnOrdersScheduled.setColorSelected(OpColor.GREEN);
		}
		return btnOrdersScheduled;
	}

	private JOToggleButtonHover getBtnWhats() {
		if (btnWhats == null) {
			btnWhats = new JOToggleButtonHover("");
			btnWhats.setGroupConfig(true);
			btnWhats.setIcons("/images/whats-40.png", "/images/whats-hover-40.png");
			btnWhats.setPreferredSize(new Dimension(50, 0));
			btnWhats.setActionCommand("whats");
			btnWhats.setColorSelected(new Color(37, 211, 102));
		}
		return btnWhats;
	}
	
	/**
	 * Starts with three buttons in a 3x1 grid. updateButtonsState then replaces this content and
	 * layout from the settings.
	 */
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setLayout(new GridLayout(3, 1, 0, 0));
			panel.add(getBtnTables());
			panel.add(getBtnOrder());
			panel.add(getBtnOrders());
			
			panel.setOpaque(false);;
		}
		return panel;
	}

	
	/**
	 * Two stacked rows: general settings on top, print settings below.
	 */
	private JPanel getPnSouth() {
		if (pnSouth == null) {
			pnSouth = new JPanel();
			pnSouth.setLayout(new GridLayout(2, 1, 0, 0));
			pnSouth.add(getBtnConfigs());
			pnSouth.add(getBtnConfigPrint());
			pnSouth.setOpaque(false);;
		}
		return pnSouth;
	}
	
	
	private JOButtonMenu getBtnCaixa() {
		if (btnWorkShiftCash == null) {
			btnWorkShiftCash = new JOButtonMenu("");
			btnWorkShiftCash.setIcon(OpImage.getInstance().getImageResource("/images/cash-40.png"));
			btnWorkShiftCash.setPreferredSize(new Dimension(40, 44));
		}
		return btnWorkShiftCash;
	}
	
	private JOButtonHover getBtnConfigs() {
		if (btnConfigs == null) {
			btnConfigs = new JOButtonHover("");
			btnConfigs.setIcon(OpImage.getInstance().getImageResource("/images/configs-40.png"));
			btnConfigs.setPreferredSize(new Dimension(40, 40));
		}
		return btnConfigs;
	}
	
	private JOButtonHover getBtnConfigPrint() {
		if (btnConfigPrint == null) {
			btnConfigPrint = new JOButtonHover("");
			btnConfigPrint.setIcon(OpImage.getInstance().getImageResource("/images/config_printer.png"));
			btnConfigPrint.setPreferredSize(new Dimension(40, 40));
		}
		return btnConfigPrint;
	}
	
	/**
	 * A 2-pixel-wide green strip drawn along the east edge.
	 */
	private JPanel getPnEast() {
		if (pnEast == null) {
			pnEast = new JPanel();
			pnEast.setBackground(OpColor.GREEN);
			pnEast.setPreferredSize(new Dimension(2, 1));
		}
		return pnEast;
	}
}
