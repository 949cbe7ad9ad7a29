/*
 * Displays a titled, scrollable list of accounts and reports presses on it. Callers fill it
 * through setValues, which swaps in a fresh list model, and can pass an AccountListListener that
 * receives the selected account on each mouse press. Child components are built lazily by their
 * getters, and initUI wires them once from the constructor.
 */
package com.selnolia.view2.tables.accounts;

import com.selnolia.core.tables.Account;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class AccountList extends JPanel {
	private JScrollPane scAccounts;
	private JList<Account> listAccounts;
	private JLabel lbTitle;
	private JPanel pnNorth;
	private List<Account> values;
	private MouseListener mList;
	private AccountListListener listener;

	public AccountList() {
		this(null);
	}

	public AccountList(AccountListListener listener) {
		this.listener = listener;

		initUI();

	}

	/**
	 * Routes the listener to the inner JList instead of the panel itself, so presses on list rows
	 * reach it; only the most recent listener is kept in mList.
	 */
	@Override
	public void addMouseListener(MouseListener mlist) {
		this.mList = mlist;
		getListAccounts().addMouseListener(mList);
	}

	/**
	 * Builds a new model on every call, so any previous selection is dropped; an empty list gives
	 * an empty view.
	 */
	private void update(List<Account> values) {
		DefaultListModel<Account> model = new DefaultListModel<>();
		for (Account t : values) {
			model.addElement(t);
		}
		getListAccounts().setModel(model);

	}

	public void removeSelection() {
		// Clears every selected index from 0 up to the model size.
		listAccounts.removeSelectionInterval(0, listAccounts.getModel().getSize());
	}

	public void setTitle(String title) {
		getLbTitle().setText(title);
	}

	public void setValues(List<Account> values) {
		this.values = values;
		update(values);
	}

	private void initUI() {
		setLayout(new BorderLayout());
		add(getPnNorth(), BorderLayout.NORTH);
		add(getScAccounts(), BorderLayout.CENTER);
	}

	private JPanel getPnNorth() {
		if (pnNorth == null) {
			pnNorth = new JPanel();
			pnNorth.setLayout(new BorderLayout());
			pnNorth.add(getLbTitle(), BorderLayout.NORTH);
		}
		return pnNorth;
	}

	private JLabel getLbTitle() {
		if (lbTitle == null) {
			lbTitle = new JLabel();
			lbTitle.setFont(lbTitle.getFont().deriveFont(Font.PLAIN, 18f));
		}
		return lbTitle;
	}

	private JScrollPane getScAccounts() {
		if (scAccounts == null) {
			scAccounts = new JScrollPane();
			scAccounts.getViewport().add(getListAccounts());
			scAccounts.setBorder(null);
			scAccounts.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}
		return scAccounts;
	}

	public JList<Account> getListAccounts() {
		if (listAccounts == null) {
			listAccounts = new JList<>();
			// Fixed cell sizes let the list lay out rows without measuring each rendered account.
			listAccounts.setFixedCellHeight(45);
			listAccounts.setFixedCellWidth(300);
			listAccounts.setFont(listAccounts.getFont().deriveFont(Font.PLAIN, 12f));
			listAccounts.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Fires on press with whatever is selected at that moment, which can be null;
					// when no listener was given, presses are ignored here.
					if(listener!=null) {
						listener.confirm(listAccounts.getSelectedValue());
					}
				}
			});
		}
		return listAccounts;
	}
	public interface AccountListListener{
		public void confirm(Account account);
	}
}
