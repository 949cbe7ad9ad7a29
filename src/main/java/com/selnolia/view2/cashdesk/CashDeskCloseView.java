/*
 * Shows the cash-desk closing screen: it loads the current cash desk and its sales entries from
 * the CashDeskController, lists one CashEntryPaymentPanel per entry, and keeps a summary of system
 * versus counted totals. The constructor has to run initUI, then initEvents, then update. update
 * writes into labels and the entries panel that initUI creates, and it attaches the key listener
 * that initEvents builds. Typing in an editable row recomputes the totals and every row's
 * difference. Confirm or cancel records the decision in the confirm flag and hides the enclosing
 * window, after which a caller reads isConfirm and getValue.
 */
package com.selnolia.view2.cashdesk;

import com.selnolia.application.Pdv;
import com.selnolia.core.cashdesk.CashDesk;
import com.selnolia.core.cashdesk.CashDeskController;
import com.selnolia.core.cashdesk.CashDeskEntry;
import com.selnolia.core.cashdesk.CashDeskTextUtil;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOConfirmPanel.ConfirmBarListener;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

public class CashDeskCloseView extends JPanel implements ConfirmBarListener {
	private Logger log = Logger.getLogger(this.getClass().getName());
	private JOConfirmPanel pnConfirm;
	private JLabel lbTitulo;
	private JPanel panel;
	private JPanel pnGeneralInfos;
	private JPanel pnOrderEntries;
	private JScrollPane scrollPane;
	private CashDeskController cashDeskController;
	private CashTotalsPanel pnTotalPayments;
	private CashTotalsPanel pnTotalCancels;
	private JPanel pnSouth;
	private CashDesk cashDesk;
	/**
	 * Shared listener added to every editable cash row; it stays null until initEvents runs, and
	 * AWT's addKeyListener ignores a null listener, so rows built before that would never refresh
	 * the totals.
	 */
	private KeyListener kList = null;
	private CashTotalsPanel pnTotals;
	private JPanel panel_1;
	private JLabel lblNewLabel;
	private JLabel lblNewLabel_1;
	/**
	 * Result of the screen: it becomes true only after the user accepts the closing question in
	 * confirm, and cancel resets it to false.
	 */
	private boolean confirm;
	/**
	 * Read from settings in the constructor; when true, the TEF and PIX sections are not built at
	 * all, and the flag is passed on to each cash row.
	 */
	private Boolean cashdeskHiddenTotals = false;
	private CashTotalsPanel pnTotalsDeposit;
	private CashTotalsPanel pnTotalsWithdrawal;
	private CashTotalsPanel pnTotalsService;
	private CashTotalsPanel pnStartBalance;
	private JPanel panelQuestions;
	private JLabel lblInfomeAbaixoOs;
	private JLabel lblParaOValor;
	private JPanel pnInfos;
	private JLabel lbOpenDate;
	/**
	 * These lists are filled by update from the loaded sales entries and stay null if loading
	 * fails before that point, which getValue checks for salesEntriesTef.
	 */
	private List<CashDeskEntry> salesEntriesTef;
	private List<CashDeskEntry> salesEntriesOnline;
	private List<CashDeskEntry> salesEntriesPixPdv;

	public CashDeskCloseView() {
		this.cashDeskController = Pdv.getInstance().getCashDeskController();
		this.cashdeskHiddenTotals = Pdv.getInstance().getSettingsController().isCashdeskHiddenTotals();
		initUI();
		initEvents();
		update();
	}
	
	public void showOrdersDetails(CashDeskEntry entry ) {
		// Asks the controller for the orders grouped under this entry's payment key and formats
		// them with the entry's system value; the monospaced, read-only text area keeps that
		// fixed-width text lined up character by character.
		String text = StringsUtil.buildCashDeskOrderResumePaymentText(cashDeskController.getCashDeskOrderResumeByPayment(entry.getPaymentKey()), entry.getValueSystem());
		JTextArea label = new JTextArea("");
		label.setFont(new Font (Font.MONOSPACED, Font.PLAIN, 12));
		label.setText(text);
		label.setEditable(false);
		label.setBorder(BorderFactory.createEtchedBorder());
		JOptionPane.showMessageDialog(JODialog.getInstance().getDialog(), label, "Conferência de Valores", JOptionPane.PLAIN_MESSAGE);
	}
	
	public void showWithdrawallDetails() {
		try {
			// Formats the controller's user entries as withdrawal text; if loading fails the stack
			// trace is printed and no dialog is shown.
			String text = StringsUtil.buildWithdrawalText(cashDeskController.getUserEntries());
			JOMessageDialog.showMessage(text);
			
		} catch (CommunicationException e) {
			e.printStackTrace();
		} catch (OperationException e) {
			e.printStackTrace();
		}
	}
	
	private void initEvents() {
		// On each key release the totals are summed again first, and then every entry row
		// refreshes its own difference; section titles and other non-row components are skipped by
		// the instanceof check.
		kList = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotals();
				Component [] components = getPnOrderEntries().getComponents();
				for (Component component : components) {
					if (component instanceof CashEntryPaymentPanel) {
						((CashEntryPaymentPanel)component).updateDif();
					}
				}
				
			}
		};
	}
	private void update() {
		// The default text asks the user to count all money in the drawer, and when the
		// fundo-de-caixa setting is on it asks instead to leave out the opening amount.
		String messageMoneyTotal = "<html>IMPORTANTE: Para o valor do dinheiro, contabilize TODO o valor que está na gaveta do seu caixa.</html>";
		
		if(Pdv.getInstance().getSettingsController().isCashdeskFundoCaixa()) {
			messageMoneyTotal = "<html>IMPORTANTE: Para o valor do dinheiro, RETIRE o valor de abertura (fundo de caixa) e contabilize o restante na gaveta de seu caixa.</html>";
		}
		
		// lblParaOValor is used directly rather than through its getter, so initUI must already
		// have created it or this line throws.
		lblParaOValor.setText(messageMoneyTotal);
		
		getPnTotalsServiceTax().setVisible(Pdv.getInstance().getSettingsController().isTableServicetax());
		
		// Old rows are cleared first, so running update again rebuilds the list instead of adding
		// duplicates.
		pnOrderEntries.removeAll();
		try {
			this.cashDesk = this.cashDeskController.getCashDesk();
			getLbOpenDate().setText(CashDeskTextUtil.getTextDetails(cashDesk));

			List<CashDeskEntry> salesEntries = this.cashDeskController.loadSalesEntries();
			// Only entries that are none of TEF, online or PIX become editable rows; the other
			// three lists are filtered separately from the same loaded list.
			List<CashDeskEntry> salesEntriesNotTefNotOnline = salesEntries.stream().filter(e -> !e.isTef() && !e.isOnline() && !e.isPixPdv()).collect(Collectors.toList());
			
			salesEntriesTef = salesEntries.stream().filter(e -> e.isTef()).collect(Collectors.toList());
			salesEntriesPixPdv = salesEntries.stream().filter(e -> e.isPixPdv()).collect(Collectors.toList());
			salesEntriesOnline = salesEntries.stream().filter(e -> e.isOnline()).collect(Collectors.toList());
			
			for (CashDeskEntry cashDeskEntry : salesEntriesNotTefNotOnline) {
				// Each cash row gets the shared key listener and a callback that opens
				// showOrdersDetails for its own entry; the enhanced for gives each lambda its own
				// captured entry.
				CashEntryPaymentPanel entryPanel = new CashEntryPaymentPanel(cashDeskEntry, cashdeskHiddenTotals, () -> showOrdersDetails(cashDeskEntry));
				entryPanel.addKeyListener(kList);
				pnOrderEntries.add(entryPanel);
			}
			
			// With hidden totals, TEF and PIX rows are never added, so they also drop out of the
			// sums in updateTotals and out of the panels read by getValue.
			if (!this.cashdeskHiddenTotals) {
				if (!salesEntriesTef.isEmpty()) {
					JLabel lbTefTitle = new JLabel("Vendas via TEF nesse caixa");
					lbTefTitle.setHorizontalAlignment(SwingConstants.CENTER);
					lbTefTitle.setFont(lbTefTitle.getFont().deriveFont(Font.BOLD, 18));
					pnOrderEntries.add(lbTefTitle);
				}
				
				for (CashDeskEntry cashDeskEntry : salesEntriesTef) {
					CashEntryPaymentPanel entryPanel = new CashEntryPaymentPanel(cashDeskEntry, cashdeskHiddenTotals, () -> showOrdersDetails(cashDeskEntry) );
					// TEF rows are read-only and get no key listener, so their counted value stays
					// as loaded.
					entryPanel.setEditableValue(false);
					pnOrderEntries.add(entryPanel);
				}
			}
			
			if (!this.cashdeskHiddenTotals) {
				if (!salesEntriesPixPdv.isEmpty()) {
					JLabel lbTefTitle = new JLabel("Vendas via PIX no PDV nesse caixa");
					lbTefTitle.setHorizontalAlignment(SwingConstants.CENTER);
					lbTefTitle.setFont(lbTefTitle.getFont().deriveFont(Font.BOLD, 18));
					pnOrderEntries.add(lbTefTitle);
				}
				
				for (CashDeskEntry cashDeskEntry : salesEntriesPixPdv) {
					CashEntryPaymentPanel entryPanel = new CashEntryPaymentPanel(cashDeskEntry, cashdeskHiddenTotals, () -> showOrdersDetails(cashDeskEntry) );
					entryPanel.setEditableValue(false);
					pnOrderEntries.add(entryPanel);
				}
			}
			
			// Online totals appear only when the online-payments setting is on and this instance
			// is SERVER; their rows get a literal false for hidden totals, so they show even when
			// the other sections are hidden.
			if (Pdv.getInstance().getSettingsController().isConfigCashDeskWithOnliPayments() && Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER) {
				
				if (!salesEntriesOnline.isEmpty()) {
					JLabel lbTefTitle = new JLabel("Totais de pagamentos online");
					lbTefTitle.setHorizontalAlignment(SwingConstants.CENTER);
					lbTefTitle.setFont(lbTefTitle.getFont().deriveFont(Font.BOLD, 18));
					pnOrderEntries.add(lbTefTitle);
				}
				
				for (CashDeskEntry cashDeskEntry : salesEntriesOnline) {
					CashEntryPaymentPanel entryPanel = new CashEntryPaymentPanel(cashDeskEntry, false, () -> showOrdersDetails(cashDeskEntry) );
					entryPanel.setEditableValue(false);
					pnOrderEntries.add(entryPanel);
				}
				
				
			}
			
			// The controller's service-tax total is passed as both the system and the user value
			// of its row.
			int totalService = this.cashDeskController.getTotalServiceTax();
			getPnTotalsServiceTax().setValue("Total serviço", totalService, totalService);
			
		} catch (CommunicationException | OperationException e) {
			log.error(e.getMessage(), e);
		}
		
		// Refreshes the entries panel's look and layout after its children were removed and added.
		pnOrderEntries.updateUI();
		updateTotals();
	}
	
	private void updateTotals() {
		// Sums the counted and system values of every entry row shown, read-only TEF, PIX and
		// online rows included. For example, rows with counted values 1000 and 2500 give totalUser
		// 3500. Math.addExact throws ArithmeticException on int overflow instead of wrapping to a
		// wrong total.
		int totalUser = 0;
		int totalSystem = 0;
		Component[] components = getPnOrderEntries().getComponents();
		for (Component component : components) {
			if (component instanceof CashEntryPaymentPanel) {
				CashEntryPaymentPanel panel = (CashEntryPaymentPanel) component;
				CashDeskEntry entry = panel.getValue();
				totalUser = Math.addExact(totalUser, entry.getValue());
				totalSystem = Math.addExact(totalSystem, entry.getValueSystem());
				
			}
		}
		
		getPnTotal().setValue("Valor total do caixa", totalSystem, totalUser);
		// Withdrawals, deposits and the opening balance come straight from the loaded cash desk,
		// not from user input, so each is given as both values.
		getPnTotalsWithdrawal().setValue("Total retiradas ",cashDesk.getTotalWithDrawal(), cashDesk.getTotalWithDrawal());
		getPnTotalsDeposit().setValue("Total depósitos ", cashDesk.getTotalDeposit(), cashDesk.getTotalDeposit());
		getPnStartBalance().setValue("Total Abertura ", cashDesk.getStartBalance(), cashDesk.getStartBalance());
	}
	
	public List<CashDeskEntry> getValue() {
		// Collects each non-TEF row's value in display order, then appends the TEF entries as
		// loaded instead of reading them from their read-only rows. With hidden totals, TEF rows
		// are absent but salesEntriesTef is still appended. PIX and online rows stay in the result
		// because only isTef is filtered out.
		List<CashDeskEntry> entriesSales = new ArrayList<CashDeskEntry>();
		Component[] components = getPnOrderEntries().getComponents();
		for (Component component : components) {
			if (component instanceof CashEntryPaymentPanel) {
				CashEntryPaymentPanel panel = (CashEntryPaymentPanel) component;
				CashDeskEntry entry = panel.getValue();
				if (!entry.isTef()) {
					entriesSales.add(entry);
				}
			}
		}
		if (this.salesEntriesTef != null) {
			entriesSales.addAll(this.salesEntriesTef);
		}
		return entriesSales;
	}
	@Override
	public void confirm() {
		// Declining the question leaves the view open and the confirm flag unchanged.
		if (!JOMessageDialog.showMessageQuestion("Deseja realmente fechar o caixa? Essa ação não pode ser revertida.")) {
			return;
		}
		
		this.confirm = true;
		// Hides the focus cycle root, the window or dialog that holds this panel; isConfirm then
		// tells the caller which way it closed.
		this.getFocusCycleRootAncestor().setVisible(false);
	}
	@Override
	public void cancel() {
		this.confirm = false;
		this.getFocusCycleRootAncestor().setVisible(false);
		
	}
	private void initUI() {
		setLayout(new BorderLayout(0, 0));
		setPreferredSize(new Dimension(800, 620));
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getLbTitulo(), BorderLayout.NORTH);
		add(getPanel(), BorderLayout.CENTER);
	}
	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.setTextConfirm("Confirmar Fechamento de Caixa");
			pnConfirm.setTextCancel("Cancelar/Fechar Janela");
		}
		return pnConfirm;
	}
	
	private JLabel getLbTitulo() {
		if (lbTitulo == null) {
			lbTitulo = new JLabel("Fechamento de caixa");
			lbTitulo.setBorder(new MatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			lbTitulo.setPreferredSize(new Dimension(10,30));
			lbTitulo.setForeground(OpColor.BLUE);
			lbTitulo.setOpaque(true);
			lbTitulo.setBackground(Color.white);
			lbTitulo.setFont(lbTitulo.getFont().deriveFont(Font.PLAIN, 20f));
		}
		return lbTitulo;
	}
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setBackground(Color.WHITE);
			panel.setLayout(new BorderLayout(0, 0));
			panel.add(getScrollPane(), BorderLayout.CENTER);
			panel.add(getPnSouth(), BorderLayout.SOUTH);
			panel.add(getPanel_1(), BorderLayout.NORTH);
		}
		return panel;
	}
	private JPanel getPnSouth() {
		if (pnSouth == null) {
			pnSouth = new JPanel();
			pnSouth.setBorder(new EmptyBorder(0, 5, 0, 5));
			pnSouth.setBackground(Color.WHITE);
			pnSouth.setLayout(new VerticalLayout());
			pnSouth.add(getPnTotal());
			pnSouth.add(getPnStartBalance());
			pnSouth.add(getPnTotalsDeposit());
			pnSouth.add(getPnTotalsWithdrawal());
			pnSouth.add(getPnTotalsServiceTax());
		}
		return pnSouth;
	}
	private CashTotalsPanel getPnTotal() {
		// The grand-total row gets top and bottom rules and bold 16-point text to set it apart
		// from the rows below it.
		if (pnTotals == null) {
			pnTotals = new CashTotalsPanel();
			pnTotals.setVisibleUniqueValue(true);
			pnTotals.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0,Color.LIGHT_GRAY));
			pnTotals.getLbName().setFont(pnTotals.getLbName().getFont().deriveFont(16f).deriveFont(Font.BOLD));
			pnTotals.getLbValue().setFont(pnTotals.getLbValue().getFont().deriveFont(16f).deriveFont(Font.BOLD));
		}
		return pnTotals;
	}
	
	private CashTotalsPanel getPnStartBalance() {
		if (pnStartBalance == null) {
			pnStartBalance = new CashTotalsPanel();
			pnStartBalance.setVisibleUniqueValue(true);
		}
		return pnStartBalance;
	}
	private CashTotalsPanel getPnTotalsServiceTax() {
		if (pnTotalsService == null) {
			pnTotalsService = new CashTotalsPanel();
			pnTotalsService.setVisibleUniqueValue(true);
		}
		return pnTotalsService;
	}
	private CashTotalsPanel getPnTotalsWithdrawal() {
		if (pnTotalsWithdrawal == null) {
			// Gives the withdrawals row a callback that opens showWithdrawallDetails.
			pnTotalsWithdrawal = new CashTotalsPanel(() -> showWithdrawallDetails()  );
			pnTotalsWithdrawal.setVisibleUniqueValue(true);
		}
		return pnTotalsWithdrawal;
	}

	private CashTotalsPanel getPnTotalsDeposit() {
		if (pnTotalsDeposit == null) {
			pnTotalsDeposit = new CashTotalsPanel();
			pnTotalsDeposit.setVisibleUniqueValue(true);
		}
		return pnTotalsDeposit;
	}
	
	private JPanel getPnOrderEntries() {
		if (pnOrderEntries == null) {
			pnOrderEntries = new JPanel();
			pnOrderEntries.setBorder(new EmptyBorder(0, 5, 0, 5));
			pnOrderEntries.setBackground(Color.WHITE);
			// Rows are stacked with 1-pixel gaps.
			VerticalLayout v = new VerticalLayout();
			v.setHgap(1);
			v.setVgap(1);
			pnOrderEntries.setLayout(v);
		}
		return pnOrderEntries;
	}
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			// The entries panel is the scroll pane's view, so a long list of rows scrolls while
			// the totals in pnSouth stay fixed below it.
			scrollPane.setViewportView(getPnOrderEntries());
			scrollPane.setBorder(null);
		}
		return scrollPane;
	}
	private JPanel getPanel_1() {
		if (panel_1 == null) {
			panel_1 = new JPanel();
			panel_1.setBackground(Color.WHITE);
			panel_1.setLayout(new BorderLayout(0, 0));
			panel_1.add(getLbOpenDate(), BorderLayout.CENTER);
			panel_1.add(getPanelQuestions(), BorderLayout.SOUTH);
		}
		return panel_1;
	}
	private JPanel getPanelQuestions() {
		if (panelQuestions == null) {
			panelQuestions = new JPanel();
			panelQuestions.setPreferredSize(new Dimension(10,70));
			panelQuestions.setBackground(Color.WHITE);
			// With a null layout both labels are placed by their setBounds coordinates, and the
			// fixed 70-pixel preferred height leaves room for them.
			panelQuestions.setLayout(null);
			panelQuestions.add(getLblInfomeAbaixoOs());
			panelQuestions.add(getLblParaOValor());
		}
		return panelQuestions;
	}
	/**
	 * False until confirm succeeds; it is meant to be read after the window hides.
	 */
	public boolean isConfirm() {
		return confirm;
	}
	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}
	private JLabel getLblInfomeAbaixoOs() {
		if (lblInfomeAbaixoOs == null) {
			lblInfomeAbaixoOs = new JLabel("Infome abaixo os valores de acordo com sua contagem na gaveta do caixa");
			lblInfomeAbaixoOs.setHorizontalAlignment(SwingConstants.CENTER);
			lblInfomeAbaixoOs.setBounds(16, 6, 788, 27);
			lblInfomeAbaixoOs.setVerticalAlignment(SwingConstants.TOP);
			lblInfomeAbaixoOs.setFont(lblInfomeAbaixoOs.getFont().deriveFont(Font.BOLD, 16f));
		}
		return lblInfomeAbaixoOs;
	}
	private JLabel getLblParaOValor() {
		if (lblParaOValor == null) {
			lblParaOValor = new JLabel("<html>IMPORTANTE: Para o valor do dinheiro, contabilize TODO o valor que está na gaveta do seu caixa.</html>");
			lblParaOValor.setBorder(new LineBorder(Color.GRAY));
			lblParaOValor.setBounds(26, 29, 757, 35);
			// The font is derived from this view's font rather than the label's own, at 14 points.
			lblParaOValor.setFont(getFont().deriveFont(14f));
			lblParaOValor.setBackground(Color.YELLOW);
			lblParaOValor.setOpaque(true);
		}
		return lblParaOValor;
	}
	private JLabel getLbOpenDate() {
		if (lbOpenDate == null) {
			lbOpenDate = new JLabel("");
			lbOpenDate.setHorizontalAlignment(SwingConstants.CENTER);
			lbOpenDate.setFont(lbOpenDate.getFont().deriveFont(16f));
			lbOpenDate.setBounds(6, 6, 415, 27);
		}
		return lbOpenDate;
	}
}
