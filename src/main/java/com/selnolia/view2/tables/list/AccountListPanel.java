/*
 * Shows accounts as clickable tiles in two areas: a vertical column for accounts that are not
 * tables and a wrapping area for tables, with a search field on top that filters both. update()
 * loads the list asynchronously through the account controller, and the result is rebuilt into
 * tiles on the Swing event thread; searches reuse the last loaded list without reloading. Pressing
 * a tile makes it the controller's selected account and highlights it. It then either routes to
 * the pending transfer or payment flow or opens a popup menu whose actions call into the owning
 * view.
 */
package com.selnolia.view2.tables.list;

import com.selnolia.application.Pdv;
import com.selnolia.core.tables.Account;
import com.selnolia.core.tables.AccountController;
import com.selnolia.core.tables.TableAccountStatusEnum;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.basic.WrapLayout;
import com.selnolia.view2.components.CustomScrollBarUI;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldHintUI;
import com.selnolia.view2.components.JOTextFieldSearch;
import com.selnolia.view2.tables.TablesAccountsView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class AccountListPanel extends JPanel implements JOTextFieldSearch.JOTextFiedSearchListener{

	private JPanel pnAccounts;
	private JPanel pnTables;
	/**
	 * Shared by every tile, and the event source is cast to AccountItemPanel, so it must only be
	 * attached to those tiles.
	 */
	private MouseListener mouseListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			selectAndShowMenu((AccountItemPanel) e.getSource(), e.getX(), e.getY());
		}
	};
	private TablesAccountsView mainView;
	private JPopupMenu popupMenu;
	private ActionListener actionListener;
	private JPanel pnNorth;
	private JOTextFieldSearch txSearch;
	/**
	 * The last full list received from the controller, unfiltered; textFieldSearch refilters this
	 * list instead of reloading.
	 */
	protected List<Account> accounts;
	private JLabel lbTitulo;
	private JLabel lbTituloAccounts;
	private JScrollPane scAccounts;
	private JPanel pnAccountsItems;
	private JScrollPane scTables;
	private JPanel pnTablesItems;
	private JLabel lbTitleTables;
	private JMenuItem menuAdd;
	private JMenuItem menuPreview;
	private JMenuItem menuPay;
	private JMenuItem menuTransf;
	private JMenuItem menuRemove;
	private AccountController accountController;
	private JMenuItem menuTransfAccount;
	/**
	 * The current filter text; null or blank means no filtering.
	 */
	private String textSearch = null;
	private JMenuItem menuCancelClosing;
	private JMenuItem menuInClosing;
	private JMenuItem menuCancel;
	private JMenuItem menuSplitPay;
	private JMenuItem menuCustomer;

	public AccountListPanel(TablesAccountsView mainView) {
		this.mainView = mainView;
		accountController = Pdv.getInstance().getTableAccountController();
		// Order matters: initEvents creates actionListener before initMenus passes it to
		// createMenuItem, otherwise the menu items would get no working listener.
		initUI();
		initEvents();
		initMenus();
	}
	
	/**
	 * Used both by mouse presses on a tile and by Enter in the search field.
	 */
	private void selectAndShowMenu(AccountItemPanel itemSelected, int x, int y) {
		accountController.setSelected(itemSelected.getAccount());
		updateSelection();
		// While the controller is in a transfer or pay flow, a press adds the account to that flow
		// after confirmation instead of opening the menu; answering no leaves the new selection in
		// place but does nothing else.
		if(accountController.isInTransfer()) {
			if(JOMessageDialog.showMessageQuestion(new StringBuilder("Deseja adicionar ").append(itemSelected.getAccount()).append(" para tela de transferência?").toString())) {
				mainView.showTransfer();
			}
			return;
		}
		
		if(accountController.isInPay()) {
			if(JOMessageDialog.showMessageQuestion(new StringBuilder("Deseja adicionar ").append(itemSelected.getAccount()).append(" para pagamento?").toString())) {
				mainView.showPay();
			}
			return;
		}
		
		Point pt = new Point(itemSelected.getLocation());
		SwingUtilities.convertPointToScreen(pt, itemSelected);
		configureMenu(itemSelected.getAccount());
		// x and y are relative to the pressed tile, so the menu opens where the press happened.
		popupMenu.show(itemSelected, x, y);
	}

	
	public void updateSelection() {
		System.out.println(new StringBuilder("AccountListPanel.updateSelection() ").append(accountController.getSelected()).toString());
		// With no selection, existing highlights are left as they are rather than cleared.
		if(accountController.getSelected() == null)  return;
		
		selectPanelAccount(accountController.getSelected());
	}

	private void selectPanelAccount(Account accountSelected) {
		// Both containers are scanned because the selected account may be a table or not; each
		// tile with an account is set explicitly, so the previously highlighted one is switched
		// off.
		for (Component comp : pnTablesItems.getComponents()) {
			AccountItemPanel pnAccount = (AccountItemPanel) comp;
			if(pnAccount.getAccount() != null) {
				pnAccount.setSelected(accountSelected != null && pnAccount.getAccount().getId() == accountSelected.getId());
			}
		}
		for (Component comp : pnAccountsItems.getComponents()) {
			AccountItemPanel pnAccount = (AccountItemPanel) comp;
			if(pnAccount.getAccount() != null) {
				pnAccount.setSelected(accountSelected != null && pnAccount.getAccount().getId() == accountSelected.getId());
			}
		}
		
	}

	private void initEvents() {
		actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(e.getActionCommand() == "preview") {
					mainView.showPreview();
				}else if(e.getActionCommand() == "add") {
					// When the setting asks for a customer name and the account is not open yet,
					// the user is prompted; an answer StringsUtil rejects falls through to the
					// customer-selection check below instead of returning.
					if(Pdv.getInstance().getSettingsController().isConfigTableRequestCustomerName()  && !accountController.getSelected().isOpen()  ) {
						String name = JOMessageDialog.showInputDialog("Informe o nome do cliente:");
						if(StringsUtil.isValid(name)) {
							if(name.length() > 30) {
								name = name.substring(0, 31);
							}
							mainView.showNewOrder(name,null);
							return;
						}
					}
					// An account that is already open skips both prompts and gets
					// showNewOrder(null, null).
					if(Pdv.getInstance().getSettingsController().isConfigTableRequestCustomer() && !accountController.getSelected().isOpen()) {
						mainView.showNewOrder(null, mainView.showSelectCustomer());
					}else {
						mainView.showNewOrder(null,null);
					}
				}else if(e.getActionCommand() == "pay") {
					mainView.showPay();
				}else if(e.getActionCommand() == "splitpay") {
					mainView.showSplitPay();
				}else if(e.getActionCommand() == "transf") {
					mainView.showTransfer();
				}else if(e.getActionCommand() == "edit") {
					mainView.showEditOrder();
				}else if(e.getActionCommand() == "transfaccount") {
					mainView.showTransferAccount();
				}else if(e.getActionCommand() == "cancelClosing") {
					mainView.showCancelClosing();
				}else if(e.getActionCommand() == "closing") {
					mainView.showInClosing();
				}else if(e.getActionCommand() == "cancel") {
					mainView.showInCancel();
				}
			}
		};
	}
	
	@Override
	public void textFieldSearch(String text) {
		textSearch = text;
		update(accounts);
	}

	
	public void update() {

		ActionClientListener<List<Account>> listener = new ActionClientListener<List<Account>>() {
			@Override
			public void onSucess(String message, List<Account> result) {
				accounts = result;
				update(result);
			}
			@Override
			public void onFinish() {
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
			}
		};

		// Results arrive through the listener: onSucess stores them and rebuilds the tiles, while
		// the empty failure handler leaves the current tiles untouched.
		Pdv.getInstance().getTableAccountController().loadAll(listener);
	}
	
	private void update(List<Account> accountsReceipt) {
		System.out.println("AccountListPanel.update() ");
		
		// Case-insensitive prefix match on the account name or the customer name. For example, the
		// text "me" keeps "Mesa 5" because "MESA 5".indexOf("ME") is 0, but drops "Comanda me". If
		// the filter throws, the list is used unfiltered.
		if (StringsUtil.isValidWithoutWhiteSpaces(textSearch )) {
			try {
				accountsReceipt = accountsReceipt.stream().filter(
						a -> a.getName().toUpperCase().indexOf(textSearch.toUpperCase()) == 0
								|| (a.getCustomerName() != null&&a.getCustomerName().toUpperCase().indexOf(textSearch.toUpperCase()) == 0)
						).collect(Collectors.toList());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		final List<Account> accounts = accountsReceipt;
		// Filtering runs on the calling thread, but the tile containers are rebuilt on the event
		// thread, where Swing components must be changed.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				pnTablesItems.removeAll();
				pnAccountsItems.removeAll();

				AccountItemPanel pn = null;
				for (Account account : accounts) {
					System.out.println(new StringBuilder("account : ").append(account).append(" customerName: ").append(account.getCustomerName()).toString());
					pn = new AccountItemPanel(account);
					pn.addMouseListener(mouseListener);
					if (account.isTable()) {
						pnTablesItems.add(pn);
					} else {
						pnAccountsItems.add(pn);
					}
				}
				// The non-table column is hidden when settings restrict the view to tables,
				// although its tiles are still built.
				pnAccounts.setVisible(!Pdv.getInstance().getSettingsController().isTablesOnlyTables());
				updateUI();
				// New tiles start unselected, so the controller's selection is reapplied after
				// each rebuild.
				updateSelection();
			}
		});

	}
	
	private void configureMenu(Account account) {
		// Each open-only item follows isOpen. Closing can be cancelled only while the account is
		// IN_CLOSING, and started only for an open account not already in closing; menuAdd is
		// never disabled.
		menuPreview.setEnabled(account.isOpen());
		menuPay.setEnabled(account.isOpen());
		menuSplitPay.setEnabled(account.isOpen());
		menuTransf.setEnabled(account.isOpen());
		menuRemove.setEnabled(account.isOpen());
		menuTransfAccount.setEnabled(account.isOpen());
		
		menuCancelClosing.setEnabled(account.getStatus().equals(TableAccountStatusEnum.IN_CLOSING));
		menuInClosing.setEnabled(!account.getStatus().equals(TableAccountStatusEnum.IN_CLOSING) && account.isOpen());
		menuCancel.setEnabled(account.isOpen());
	}
	

	private void initMenus() {
		menuAdd = createMenuItem("Adicionar produtos", "add");
		menuPreview = createMenuItem("Visualizar", "preview");
		menuPay = createMenuItem("Fazer pagamento", "pay");
		menuSplitPay = createMenuItem("Dividir pagamento", "splitpay");
		menuTransf = createMenuItem("Transferir produtos", "transf");
		menuRemove = createMenuItem("Remover produtos", "edit");
		menuTransfAccount = createMenuItem("Trocar Mesa", "transfaccount");
		menuCancelClosing = createMenuItem("Cancelar Fechamento", "cancelClosing");
		menuInClosing = createMenuItem("Realizar Fechamento", "closing");
		menuCancel = createMenuItem("Cancelar Comanda/Mesa", "cancel");
		
		popupMenu = new JPopupMenu();
		popupMenu.add(menuAdd);
		popupMenu.add(menuPreview);
		popupMenu.add(menuPay);
		popupMenu.add(menuTransf);
		popupMenu.add(menuSplitPay);
		popupMenu.add(menuRemove);
		popupMenu.add(menuTransfAccount);
		popupMenu.add(menuCancelClosing);
		popupMenu.add(menuInClosing);
		popupMenu.add(menuCancel);
		
	}

	private void initUI() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		add(getPnAccounts(), BorderLayout.WEST);
		add(getPnTables(), BorderLayout.CENTER);
		add(getPnNorth(), BorderLayout.NORTH);

	}
	
	/**
	 * Each item reports its action string as the action command, which the shared actionListener
	 * matches to pick the view method.
	 */
	private JMenuItem createMenuItem(String name,String action) {
		JMenuItem menuItem = new JMenuItem(name);
		menuItem.setPreferredSize(new Dimension(150, 40));
		menuItem.setActionCommand(action);
		menuItem.addActionListener(actionListener);
		return menuItem;
	}

	private JPanel getPnNorth() {
		if (pnNorth == null) {
			pnNorth = new JPanel(new BorderLayout());
			pnNorth.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			pnNorth.add(getTxSearch(), BorderLayout.WEST);
			pnNorth.add(getLbTitulo(), BorderLayout.EAST);
		}
		return pnNorth;
	}

	/**
	 * Retorna a propriedade lbTitulo
	 * 
	 * @return a propriedade lbTitulo
	 */
	private JLabel getLbTitulo() {
		if (lbTitulo == null) {
			lbTitulo = new JLabel("Mesas  ");
			lbTitulo.setFont(lbTitulo.getFont().deriveFont(Font.PLAIN,20f));
			lbTitulo.setHorizontalAlignment(JLabel.RIGHT);
		}
		return lbTitulo;
	}
	
	/**
	 * Clears both the stored filter and the field text, so the next rebuild shows every account.
	 */
	public void resetTextSearch() {
		textSearch = null;
		getTxSearch().setText("");
	}

	/**
	 * Retorna a propriedade txSearch
	 * 
	 * @return a propriedade txSearch
	 */
	public JOTextFieldSearch getTxSearch() {
		if (txSearch == null) {
			txSearch = new JOTextFieldSearch(this);
			txSearch.setPreferredSize(new Dimension(150, 40));
			txSearch.setUI(new JOTextFieldHintUI("Pesquise aqui..."));
			txSearch.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						AccountItemPanel pnSelect = null;
						// Counts the tiles left after filtering in both containers; when there is
						// exactly one, it is taken from whichever container is non-empty.
						int countTotal = getPnAccountsItems().getComponentCount() + getPnTablesItems().getComponentCount();
						if(countTotal == 1) {
							if(getPnAccountsItems().getComponentCount() > 0) {
								pnSelect = (AccountItemPanel) getPnAccountsItems().getComponent(0);
							}else {
								pnSelect = (AccountItemPanel) getPnTablesItems().getComponent(0);
							}
						}
						// Only act when the search narrowed the list down to a single item
						if(pnSelect != null) {
							selectAndShowMenu(pnSelect,getLocationOnScreen().x,getLocationOnScreen().y);
						}
					}
				}
			});
		}
		return txSearch;
	}

	private JPanel getPnAccounts() {
		if (pnAccounts == null) {
			pnAccounts = new JPanel(new BorderLayout(0, 0));
			pnAccounts.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, new Color(192, 192, 192, 210)));
			// A fixed 150-pixel width; the height comes from the BorderLayout WEST slot.
			pnAccounts.setPreferredSize(new Dimension(150, 0));
			pnAccounts.add(getScAccounts(), BorderLayout.CENTER);
			pnAccounts.add(getLbTituloAccounts(), BorderLayout.NORTH);
		}
		return pnAccounts;
	}

	private JScrollPane getScAccounts() {
		if (scAccounts == null) {
			scAccounts = new JScrollPane();
			scAccounts.setBorder(null);
			scAccounts.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scAccounts.getVerticalScrollBar().setUI(new CustomScrollBarUI());
			// The item panel sits in the viewport, and horizontal scrolling is switched off, so
			// the list scrolls only vertically.
			scAccounts.getViewport().add(getPnAccountsItems());
		}
		return scAccounts;
	}
	
	private JScrollPane getScTables() {
		if (scTables == null) {
			scTables = new JScrollPane();
			scTables.setBorder(null);
			scTables.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scTables.getViewport().add(getPnTablesItems());
		}
		return scTables;
	}

	private JPanel getPnAccountsItems() {
		if (pnAccountsItems == null) {
			pnAccountsItems = new JPanel();
			VerticalLayout v = new VerticalLayout();
			v.setVgap(2);
			v.setHgap(2);
			pnAccountsItems.setLayout(v);
		}
		return pnAccountsItems;
	}

	private JLabel getLbTituloAccounts() {
		if (lbTituloAccounts == null) {
			lbTituloAccounts = new JLabel(" Comandas  ");
			lbTituloAccounts.setFont(lbTituloAccounts.getFont().deriveFont(Font.PLAIN, 16f));
			lbTituloAccounts.setForeground(Color.DARK_GRAY);
			lbTituloAccounts.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		}
		return lbTituloAccounts;
	}

	private JPanel getPnTables() {
		if (pnTables == null) {
			pnTables = new JPanel(new BorderLayout(0, 0));
			pnTables.add(getLbTitleTables(), BorderLayout.NORTH);
			pnTables.add(getScTables(), BorderLayout.CENTER);
		}
		return pnTables;
	}

	private JLabel getLbTitleTables() {
		if (lbTitleTables == null) {
			lbTitleTables = new JLabel(" Mesas  ");
			// Reuses the font of lbTituloAccounts, so getPnAccounts must already have run; initUI
			// adds the accounts panel before the tables panel, which keeps this working.
			lbTitleTables.setFont(lbTituloAccounts.getFont().deriveFont(Font.PLAIN, 16f));
			lbTitleTables.setForeground(Color.DARK_GRAY);
			lbTitleTables.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		}
		return lbTitleTables;
	}

	private JPanel getPnTablesItems() {
		if (pnTablesItems == null) {
			pnTablesItems = new JPanel();
			pnTablesItems.setLayout(new WrapLayout(FlowLayout.LEFT,2,2));
		}
		return pnTablesItems;
	}

	@Override
	public void textFieldSearchEnterKeyPressed(String text) {
		
	}
	
}
