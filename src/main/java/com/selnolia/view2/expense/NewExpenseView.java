/*
 * A form for recording one expense. The first combo's index picks the kind of recipient, which
 * refills the recipient combo from the delivery man, employee or provider cache. The checkbox
 * turns the withdrawal reason combo on and fills it. The constructor builds every component and
 * then fills the category and store combos. confirm() checks the fields, builds an Expense from
 * them, and passes it to the expense controller. On success it hides the enclosing window, and the
 * caller reads isConfirmed to decide whether to reload.
 */
package com.selnolia.view2.expense;

import com.selnolia.application.Pdv;
import com.selnolia.core.deliveryman.DeliveryMan;
import com.selnolia.core.employees.Employee;
import com.selnolia.core.expenses.Expense;
import com.selnolia.core.financialcategory.FinancialCategory;
import com.selnolia.core.providers.Provider;
import com.selnolia.core.store.Store;
import com.selnolia.core.sync.dtos.ExpenseDTO;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.core.withdrawal.Withdrawal;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOLoadingPanel;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class NewExpenseView extends JPanel implements JOConfirmPanel.ConfirmBarListener {
	private JPanel pnNorth;
	private JPanel pnConfirm;
	private JPanel panel;
	private JLabel lblRecebedor;
	private JComboBox<String> cbTipo;
	private JLabel lblRecebedor_1;
	/**
	 * Holds DeliveryMan, Employee or Provider objects, depending on cbTipo's index; confirm casts
	 * the selected item by that same index.
	 */
	private JComboBox cbReceipt;
	private JLabel lblDescrio;
	private JTextField txDescription;
	private JOTextFieldNumber txValue;
	private JLabel lblValor;
	private JLabel lblCategoriaFinanceira;
	private JComboBox<FinancialCategory> cbFinancialCategory;
	private JCheckBox chckbxGerarSangriaDe;
	private JLabel lblObservao;
	private JScrollPane scrollPane;
	private JTextArea txObs;
	private JComboBox<Withdrawal> cbWithdrawal;
	private JPanel pnTitle;
	private JLabel lbLogo;

	/**
	 * Read by the caller after the dialog closes; cancel clears it and confirm sets it.
	 */
	private boolean confirmed;
	private JOLoadingPanel pnLoadingPanel;
	private JPanel pnCenter;
	private JComboBox<Store> cbStore;

	private JLabel lblLoja;


	/**
	 * Settings store id, used to preselect the store combo and as the expense's store id when no
	 * store is selected.
	 */
	private int myStoreId;
	
	public NewExpenseView() {
		// initUI runs before update because update adds items to cbFinancialCategory and cbStore
		// through the fields, which only the lazy getters create.
		initUI();
		myStoreId = Pdv.getInstance().getSettingsController().getStore().getId();
		update();
	}

	private void initUI() {
		setPreferredSize(new Dimension(580, 450));
		setLayout(new BorderLayout(0, 0));
		add(getPnTitle(), BorderLayout.NORTH);
		add(getLoadingPanel(), BorderLayout.CENTER);
	}

	private JOLoadingPanel getLoadingPanel() {
		if (pnLoadingPanel == null) {
			pnLoadingPanel = new JOLoadingPanel(getPnCenter());
		}
		return pnLoadingPanel;
	}

	/**
	 * Fills the category and store combos from the caches; it adds without clearing, so calling it
	 * again would add every item twice.
	 */
	private void update() {
		List<FinancialCategory> cats = Pdv.getInstance().getFinancialCategoryCache().getCategories();
		for (FinancialCategory cat : cats) {
			cbFinancialCategory.addItem(cat);
		}
		
		List<Store> stores = Pdv.getInstance().getStoreCache().getStores();
		for (Store cat : stores) {
			cbStore.addItem(cat);
		}
		// With no matching store the index equals the list size, and the selection is left as it is.
		int indexMyStore = 0;
		for (Store cat : stores) {
			if (cat.getId() == myStoreId) {
				break;
			} else {
				indexMyStore++;
			}
		}
		if (indexMyStore < stores.size()) {
			cbStore.setSelectedIndex(indexMyStore);
		}
	}

	/**
	 * Cleared first on every change of type, so the recipient list never mixes kinds; with no type
	 * selected it stays empty.
	 */
	private void updateReceipt() {
		cbReceipt.removeAllItems();
		if (cbTipo.getSelectedIndex() == -1) {
			return;
		}
		int sel = cbTipo.getSelectedIndex();
		switch (sel) {
		// Cases 0, 1 and 2 follow the order in which getCbTipo adds its labels, so reordering
		// those labels changes which list is loaded.
		case 0:
			List<DeliveryMan> deliveryMen = Pdv.getInstance().getDeliveryManCache().getDeliveryManList();
			// Delivery men with id 0 are left out; the rest, like the other lists, are sorted by
			// name.
			deliveryMen = deliveryMen.stream().filter(e -> e.getId() != 0).collect(Collectors.toList());
			deliveryMen = deliveryMen.stream().sorted(Comparator.comparing(DeliveryMan::getName))
					.collect(Collectors.toList());
			for (DeliveryMan deliveryMan : deliveryMen) {
				cbReceipt.addItem(deliveryMan);
			}
			break;
		case 1:
			List<Employee> employees = Pdv.getInstance().getEmployeeCache().getEmployees();
			employees = employees.stream().sorted(Comparator.comparing(Employee::getName)).collect(Collectors.toList());
			for (Employee employee : employees) {
				cbReceipt.addItem(employee);
			}
			break;
		case 2:
			List<Provider> providers = Pdv.getInstance().getProviderCache().getProviders();
			providers = providers.stream().sorted(Comparator.comparing(Provider::getName)).collect(Collectors.toList());
			for (Provider p : providers) {
				cbReceipt.addItem(p);
			}
			break;
		}
	}

	private JPanel getPnTitle() {
		if (pnTitle == null) {
			pnTitle = new JPanel(new BorderLayout());
			pnTitle.setBackground(OpColor.BLUE);
			pnTitle.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, OpColor.GREEN));
			pnTitle.setPreferredSize(new Dimension(0, 30));
			pnTitle.add(getLbLogo(), BorderLayout.CENTER);
		}
		return pnTitle;
	}

	private JLabel getLbLogo() {
		if (lbLogo == null) {
			lbLogo = new JLabel();
			lbLogo.setHorizontalAlignment(SwingConstants.CENTER);
			lbLogo.setVerticalAlignment(SwingConstants.CENTER);
			lbLogo.setText("Nova Despesa");
			lbLogo.setForeground(Color.WHITE);
			lbLogo.setFont(lbLogo.getFont().deriveFont(Font.PLAIN, 20f));
		}
		return lbLogo;
	}

	private JPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
		}
		return pnConfirm;
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel(new BorderLayout());
			pnCenter.add(getPanel(), BorderLayout.CENTER);
			pnCenter.add(getPnConfirm(), BorderLayout.SOUTH);
		}
		return pnCenter;
	}

	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setBorder(BorderFactory.createEtchedBorder());
			// The null layout places each child by its setBounds values, sized to fit the panel's
			// preferred 580 by 450.
			panel.setLayout(null);
			panel.add(getLblRecebedor());
			panel.add(getCbTipo());
			panel.add(getLblRecebedor_1());
			panel.add(getCbReceipt());
			panel.add(getLblDescrio());
			panel.add(getTxDescription());
			panel.add(getTxValue());
			panel.add(getLblValor());
			panel.add(getLblCategoriaFinanceira());
			panel.add(getCbFinancialCategory());
			panel.add(getChckbxGerarSangriaDe());
			panel.add(getLblObservao());
			panel.add(getScrollPane());
			panel.add(getCbWithdrawal());
			panel.add(getCbStore());
			panel.add(getLblLoja());
		}
		return panel;
	}

	private JLabel getLblRecebedor() {
		if (lblRecebedor == null) {
			lblRecebedor = new JLabel("Tipo Recebedor");
			lblRecebedor.setBounds(6, 12, 130, 16);
		}
		return lblRecebedor;
	}

	private JComboBox<String> getCbTipo() {
		if (cbTipo == null) {
			cbTipo = new JComboBox<String>();
			cbTipo.addItem("Entregador");
			cbTipo.addItem("Colaborador");
			cbTipo.addItem("Fornecedor");
			cbTipo.setBounds(6, 29, 150, 40);
			// Starts with no type and attaches the listener afterwards, so the recipient list
			// stays empty until a type is chosen and validation then requires one.
			cbTipo.setSelectedIndex(-1);
			cbTipo.addItemListener(i -> updateReceipt());
		}
		return cbTipo;
	}

	private JLabel getLblRecebedor_1() {
		if (lblRecebedor_1 == null) {
			lblRecebedor_1 = new JLabel("Recebedor");
			lblRecebedor_1.setBounds(179, 12, 130, 16);
		}
		return lblRecebedor_1;
	}

	private JComboBox getCbReceipt() {
		if (cbReceipt == null) {
			cbReceipt = new JComboBox();
			cbReceipt.setBounds(179, 29, 389, 40);
		}
		return cbReceipt;
	}

	private JLabel getLblDescrio() {
		if (lblDescrio == null) {
			lblDescrio = new JLabel("Descrição");
			lblDescrio.setBounds(6, 77, 118, 16);
		}
		return lblDescrio;
	}

	private JTextField getTxDescription() {
		if (txDescription == null) {
			txDescription = new JTextField();
			txDescription.setBounds(6, 97, 385, 40);
			txDescription.setColumns(10);
		}
		return txDescription;
	}

	private JOTextFieldNumber getTxValue() {
		if (txValue == null) {
			txValue = new JOTextFieldNumber();
			txValue.setBounds(403, 97, 165, 40);
			txValue.setColumns(10);
		}
		return txValue;
	}

	private JLabel getLblValor() {
		if (lblValor == null) {
			lblValor = new JLabel("Valor");
			lblValor.setBounds(403, 77, 61, 16);
		}
		return lblValor;
	}

	private JLabel getLblCategoriaFinanceira() {
		if (lblCategoriaFinanceira == null) {
			lblCategoriaFinanceira = new JLabel("Categoria Financeira");
			lblCategoriaFinanceira.setBounds(6, 149, 130, 16);
		}
		return lblCategoriaFinanceira;
	}

	private JComboBox<FinancialCategory> getCbFinancialCategory() {
		if (cbFinancialCategory == null) {
			cbFinancialCategory = new JComboBox<FinancialCategory>();
			cbFinancialCategory.setBounds(6, 168, 353, 40);
		}
		return cbFinancialCategory;
	}

	private JCheckBox getChckbxGerarSangriaDe() {
		if (chckbxGerarSangriaDe == null) {
			chckbxGerarSangriaDe = new JCheckBox("Gerar Sangria nesse caixa");
			chckbxGerarSangriaDe.setBounds(6, 229, 197, 23);
			chckbxGerarSangriaDe.addItemListener(e -> {
				updateWithdrawal();
			});
		}
		return chckbxGerarSangriaDe;
	}

	private void updateWithdrawal() {
		// Always emptied first; unchecking also disables the combo, so an unchecked box leaves no
		// reason selected.
		cbWithdrawal.removeAllItems();
		if (!chckbxGerarSangriaDe.isSelected()) {
			cbWithdrawal.setEnabled(false);
			return;
		}

		cbWithdrawal.setEnabled(true);
		final List<Withdrawal> wihtdrawals = Pdv.getInstance().getWithdrawalCache().getWhitdrawals();
		for (Withdrawal p : wihtdrawals) {
			cbWithdrawal.addItem(p);
		}
		// Leaves no reason selected after filling, so the user must choose one, which
		// validadeInfos requires while the box is checked.
		cbWithdrawal.setSelectedIndex(-1);
	}

	private JLabel getLblObservao() {
		if (lblObservao == null) {
			lblObservao = new JLabel("Observação");
			lblObservao.setBounds(6, 270, 103, 15);
		}
		return lblObservao;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setBounds(6, 296, 562, 45);
			scrollPane.setViewportView(getTxObs());
		}
		return scrollPane;
	}

	private JTextArea getTxObs() {
		if (txObs == null) {
			txObs = new JTextArea();
		}
		return txObs;
	}

	private JComboBox<Withdrawal> getCbWithdrawal() {
		if (cbWithdrawal == null) {
			cbWithdrawal = new JComboBox<Withdrawal>();
			cbWithdrawal.setBounds(206, 220, 362, 40);
			cbWithdrawal.setEnabled(false);
		}
		return cbWithdrawal;
	}

	/**
	 * Checks the fields in screen order and stops at the first failure, showing one message and
	 * returning false; true means every check passed.
	 */
	public boolean validadeInfos() {
		if (cbTipo.getSelectedIndex() == -1) {
			JOMessageDialog.showMessage("O tipo de recebedor deve ser informado.");
			return false;
		}

		if (cbReceipt.getSelectedIndex() == -1) {
			JOMessageDialog.showMessage("O recebedor deve ser informado.");
			return false;
		}

		// Text of four characters fails and five passes, for example "abcd" is rejected and
		// "abcde" accepted.
		if (txDescription.getText().length() < 5) {
			JOMessageDialog.showMessage("A descrição deve ser maior que 5 caracteres.");
			return false;
		}

		// Only checks that the text is not empty; the number itself is not checked here.
		if (txValue.getText().length() == 0) {
			JOMessageDialog.showMessage("O valor de recebedor deve ser informado.");
			return false;
		}

		if (cbFinancialCategory.getSelectedIndex() == -1) {
			JOMessageDialog.showMessage("A categoria financeira deve ser informada.");
			return false;
		}

		// The reason is needed only when the withdrawal box is checked.
		if (chckbxGerarSangriaDe.isSelected() && cbWithdrawal.getSelectedIndex() == -1) {
			JOMessageDialog.showMessage("Se for gerar sangria o motivo deve ser informado.");
			return false;
		}
		return true;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Lets a caller set the flag that isConfirmed returns.
	 */
	public void setConfirm(boolean confirm) {
		this.confirmed = confirm;
	}

	@Override
	public void confirm() {
		confirmed = true;
		if (!validadeInfos()) {
			return;
		}
		Expense expense = new Expense();
		// This store id is replaced below by the store chosen in the combo box, if any.
		expense.setStoreId(myStoreId);

		// Which id setter is called and which cast is used depend on this index; validation has
		// already ensured that a type and a recipient are selected.
		int sel = cbTipo.getSelectedIndex();
		switch (sel) {
		case 0:
			expense.setDeliveryManId(((DeliveryMan) cbReceipt.getSelectedItem()).getId());
			expense.setReceipt(((DeliveryMan) cbReceipt.getSelectedItem()).getName());
			break;
		case 1:
			expense.setEmployeeId(((Employee) cbReceipt.getSelectedItem()).getId());
			expense.setReceipt(((Employee) cbReceipt.getSelectedItem()).getName());
			break;
		case 2:
			expense.setProviderId(((Provider) cbReceipt.getSelectedItem()).getId());
			expense.setReceipt(((Provider) cbReceipt.getSelectedItem()).getName());
			break;
		}

		expense.setValue(DoubleUtil.toInt(getTxValue().getValue()));
		expense.setDescription(getTxDescription().getText());
		expense.setFinancialCategoryId(((FinancialCategory) getCbFinancialCategory().getSelectedItem()).getId());
		expense.setWithdrawal(getChckbxGerarSangriaDe().isSelected());
		// When the box is unchecked the combo is empty, so a null reason is stored along with
		// withdrawal false.
		expense.setWithdrawalType(((Withdrawal) getCbWithdrawal().getSelectedItem()));
		// With an empty store cache the combo has no selection, and the settings id set above
		// stays.
		if (getCbStore().getSelectedItem() != null) {
			expense.setStoreId(((Store) getCbStore().getSelectedItem()).getId());
		}
		expense.setObs(getTxObs().getText());

		getLoadingPanel().showLoading("Salvando despesa...");

		// The overlay is shown before the call, and both callbacks hide it.
		Pdv.getInstance().getExpenseController().confirm(expense, new ActionClientListener<ExpenseDTO>() {

			@Override
			public void onSucess(String message, ExpenseDTO result) {
				getLoadingPanel().hideLoading();
				// Closes the dialog only on success, leaving confirmed true so the caller reloads
				// its list.
				getFocusCycleRootAncestor().setVisible(false);
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				// On failure the form stays open with its fields intact, so the user can try
				// again.
				JOMessageDialog.showMessage(message);
				getLoadingPanel().hideLoading();
			}

			@Override
			public void onFinish() {

			}
		});

	}

	@Override
	public void cancel() {
		// Clears the flag before hiding the window, so the caller does not reload.
		confirmed = false;
		getFocusCycleRootAncestor().setVisible(false);
	}

	private JComboBox<Store> getCbStore() {
		if (cbStore == null) {
			cbStore = new JComboBox<Store>();
			cbStore.setBounds(372, 168, 196, 40);
		}
		return cbStore;
	}
	private JLabel getLblLoja() {
		if (lblLoja == null) {
			lblLoja = new JLabel("Loja");
			lblLoja.setBounds(372, 150, 130, 16);
		}
		return lblLoja;
	}
}
