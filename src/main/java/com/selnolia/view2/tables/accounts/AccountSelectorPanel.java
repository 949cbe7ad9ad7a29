/*
 * A Swing panel for picking one account from two side-by-side lists, one filled from accountsTable
 * and the other from accounts, under a title label and a search field. Typing in the search field
 * narrows both lists by a name prefix. Pressing the mouse in one list clears the selection in the
 * other. The confirm bar, its cancel action and the "Adicionar na MESA" button set the confirm
 * flag, may store a chosen account, and hide the enclosing focus-cycle root. Callers read
 * isConfirm and getAccountSelect once that container is hidden.
 */
package com.selnolia.view2.tables.accounts;

import com.selnolia.core.tables.Account;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldSearch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AccountSelectorPanel extends JPanel implements JOTextFieldSearch.JOTextFiedSearchListener,
		JOConfirmPanel.ConfirmBarListener {

	/**
	 * Shown on the EAST side and filled from accounts; created lazily by getPanel_1.
	 */
	protected AccountList pnListAccount;
	/**
	 * Shown on the WEST side and filled from accountsTable; created lazily by getPanel.
	 */
	protected AccountList pnListAccountTable;

	private Account accountSelect;

	private List<Account> accountsTable;
	private List<Account> accounts;
	private JPanel pnNorth;
	private JLabel lblNewLabel;
	private JTextField textField;
	private JOConfirmPanel pnConfirm;
	// Keeps only one of the two lists with a selection
	private MouseListener mListSelect = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			// Any press that does not come from the accounts list is treated as coming from the
			// table list, so the accounts list is cleared in that case.
			if(e.getSource().equals(getPanel_1().getListAccounts())) {
				getPanel().removeSelection();
				
			}else {
				getPanel_1().removeSelection();
				
			}
		}
	};
	private JLabel lbTitle;
	private JButton btnAdicionarNaMesa;
	private JPanel pnSouth;
	/**
	 * Set to true by confirm, even when it then rejects an empty selection, and by the add button;
	 * set to false by cancel.
	 */
	private boolean confirm;

	public AccountSelectorPanel(List<Account> accountsTable, List<Account> accounts) {
		this.accountsTable = accountsTable;
		this.accounts = accounts;
		
		// initUI must run first, because the lazy getters it calls create the two AccountList
		// fields that initLists uses directly.
		initUI();
		initLists();
		
	}
	
	public void setTitle(String tx) {
		lbTitle.setText(tx);
	}
	
	public void setTitleList1(String tx) {
		pnListAccountTable.setTitle(tx);
	}
	
	public void setTitleList2(String tx) {
		pnListAccount.setTitle(tx);
	}

	private void initLists() {
		pnListAccount.setValues(accounts);
		pnListAccountTable.setValues(accountsTable);
		
		pnListAccountTable.getListAccounts().addMouseListener(mListSelect);
		pnListAccount.getListAccounts().addMouseListener(mListSelect);
	}

	@Override
	public void textFieldSearch(String text) {
		// Text that StringsUtil rejects restores both full lists instead of filtering.
		if (!StringsUtil.isValid(text)) {
			pnListAccount.setValues(accounts);
			pnListAccountTable.setValues(accountsTable);
		} else {
			// Matches names that start with the text after upper-casing both the name and the
			// text.
			List<Account> filteredAccounts = accounts.stream().filter(a -> a.getName().toUpperCase().indexOf(text.toUpperCase()) == 0)
					.collect(Collectors.toList());
			pnListAccount.setValues(filteredAccounts);
			List<Account> filteredAccountsTable = accountsTable.stream()
					.filter(a -> a.getName().toUpperCase().indexOf(text.toUpperCase()) == 0).collect(Collectors.toList());
			pnListAccountTable.setValues(filteredAccountsTable);
		}
	}

	@Override
	public void textFieldSearchEnterKeyPressed(String text) {

	}

	private void initUI() {
		setLayout(new BorderLayout(0, 0));

		// The 550 width leaves room for the two 250-wide lists on the sides.
		setPreferredSize(new Dimension(550, 450));

		add(getPanel(), BorderLayout.WEST);
		add(getPanel_1(), BorderLayout.EAST);
		add(getPanel_2(), BorderLayout.NORTH);
		add(getPnSouth(),BorderLayout.SOUTH);

	}

	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));

		}
		return pnConfirm;
	}
	private JPanel getPnSouth() {
		if (pnSouth == null) {
			pnSouth = new JPanel(new BorderLayout());
			pnSouth.add(getPnConfirm(),BorderLayout.CENTER);
			pnSouth.add(getBtnAdicionarNaMesa(),BorderLayout.WEST);
		}
		return pnSouth;
	}

	private AccountList getPanel() {
		if (pnListAccountTable == null) {

			pnListAccountTable = new AccountList();
			// BorderLayout stretches WEST and EAST components vertically, so only the 250 width
			// matters here.
			pnListAccountTable.setPreferredSize(new Dimension(250, 0));
			pnListAccountTable.setTitle("Comandas abertas da MESA");
			pnListAccountTable.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		}
		return pnListAccountTable;
	}

	private AccountList getPanel_1() {
		if (pnListAccount == null) {
			pnListAccount = new AccountList();
			pnListAccount.setPreferredSize(new Dimension(250, 0));
			pnListAccount.setTitle("Comandas LIVRES ");
			pnListAccount.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		}
		return pnListAccount;
	}

	public Account getAccountSelect() {
		return accountSelect;
	}

	public void setAccountSelect(Account accountSelect) {
		this.accountSelect = accountSelect;
	}

	private JPanel getPanel_2() {
		if (pnNorth == null) {
			pnNorth = new JPanel();
			pnNorth.setLayout(new BorderLayout(0, 0));
			pnNorth.add(getLbTitle(), BorderLayout.NORTH);
			pnNorth.add(getTextField(), BorderLayout.CENTER);
		}
		return pnNorth;
	}

	private JLabel getLbTitle() {
		if (lbTitle == null) {
			lbTitle = new JLabel("Selecione um comanda para incluir os produtos");
			lbTitle.setForeground(Color.WHITE);
			lbTitle.setBackground(OpColor.GREEN);
			lbTitle.setOpaque(true);
			// Only the 40 height matters, because a NORTH component is stretched to the full
			// width.
			lbTitle.setPreferredSize(new Dimension(0,40));
			lbTitle.setHorizontalAlignment(SwingConstants.CENTER);
			lbTitle.setVerticalAlignment(SwingConstants.CENTER);
			lbTitle.setFont(lbTitle.getFont().deriveFont(18f));
		}
		return lbTitle;
	}

	private JTextField getTextField() {
		if (textField == null) {
			textField = new JOTextFieldSearch(this);
		}
		return textField;
	}

	@Override
	public void confirm() {
		confirm = true;
		// The accounts list is checked first, so if both lists somehow hold a selection, that
		// list's selection wins.
		Account accountSelect =	pnListAccount.getListAccounts().getSelectedValue(); 
		if(accountSelect==null) {
			accountSelect =	pnListAccountTable.getListAccounts().getSelectedValue(); 
		}
		// With nothing selected, a message is shown and the window stays open, but confirm has
		// already been set to true.
		if(accountSelect==null) {
			 JOMessageDialog.showMessage("Uma comanda deve ser selecionada.");
			return;
		}
		
		setAccountSelect(accountSelect);
		// Hiding the focus-cycle root closes the window that holds this panel; a modal dialog then
		// returns control to its caller.
		getFocusCycleRootAncestor().setVisible(false);
	}

	@Override
	public void cancel() {
		confirm = false;
		getFocusCycleRootAncestor().setVisible(false);
	}

	public JButton getBtnAdicionarNaMesa() {
		if (btnAdicionarNaMesa == null) {
			btnAdicionarNaMesa = new JButton("Adicionar na MESA");
			// A confirmed result with a null account separates this choice from picking a specific
			// account in either list.
			btnAdicionarNaMesa.addActionListener(e -> {
				confirm = true;
				setAccountSelect(null);
				getFocusCycleRootAncestor().setVisible(false);
			});
		}
		return btnAdicionarNaMesa;
	}

	public boolean isConfirm() {
		return confirm;
	}

}
