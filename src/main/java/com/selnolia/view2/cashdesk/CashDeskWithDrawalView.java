/*
 * Records a cash withdrawal, sent as a debit entry, with an amount from a numeric keypad, an
 * optional note and a reason chosen from the cached withdrawal list. The constructor runs initUI()
 * and then populate(). The order matters because populate() uses cbMotivo and lblMotivo, which are
 * only created along the getPnCenter → getPnRight → getPanel_1 chain. confirm() checks the amount
 * and the reason before disabling the buttons and calling the cash desk controller. On success it
 * closes the window; on failure it re-enables the buttons and shows the error.
 */
package com.selnolia.view2.cashdesk;

import com.selnolia.application.Pdv;
import com.selnolia.core.cashdesk.EntryType;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.core.withdrawal.Withdrawal;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JOFrame;
import com.selnolia.view2.components.JOKeyboardNumber;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JONotificationFull;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class CashDeskWithDrawalView extends JPanel implements JOConfirmPanel.ConfirmBarListener {
	private JOConfirmPanel pnConfirm;
	private JLabel lbTitulo;
	private JOKeyboardNumber txKeyboard;
	private JLabel lb;
	private JPanel pnCenter;
	private JPanel panel;
	private JComboBox<Withdrawal> cbMotivo;
	private JTextArea txObs;
	private JLabel lblObservao;
	private JLabel lblMotivo;
	private JLabel lblFuncionario;
	private JComboBox comboBox_1;
	private JPanel pnRight;
	/**
	 * Create the panel.
	 */
	public CashDeskWithDrawalView() {
		// The preferred size stays at 600x400.
		setPreferredSize(new Dimension(600*1, 400*1));
		initUI();
		populate();
	}
	
	private void populate() {
		// The cache can return null. A null list hides the reason controls. An empty list leaves
		// the combo visible with no items.
		List<Withdrawal>wihtdrawals =Pdv.getInstance().getWithdrawalCache().getWhitdrawals();
		// se for null esconde os itens de motivo
		if (wihtdrawals == null) {
			lblMotivo.setVisible(false);
			cbMotivo.setVisible(false);
			return;
		}
		// Items are added in list order, and the combo's default renderer shows each one through
		// toString().
		wihtdrawals.stream().forEach(w->cbMotivo.addItem(w));
		// deixa nulo
		cbMotivo.setSelectedIndex(-1);
	}
	private void initUI() {
		setLayout(new BorderLayout(0, 0));
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getLbTitulo(), BorderLayout.NORTH);
		add(getPnCenter(), BorderLayout.CENTER);
		add(getLbImagem(), BorderLayout.WEST);
	}

	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
		}
		return pnConfirm;
	}
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel(new BorderLayout());
			pnCenter.add(getPanel(), BorderLayout.WEST);
			pnCenter.add(getPnRight(), BorderLayout.CENTER);
		}
		return pnCenter;
	}
	private JLabel getLbTitulo() {
		if (lbTitulo == null) {
			lbTitulo = new JLabel("Retirada (Sangria)"+" ");
			lbTitulo.setBackground(Color.WHITE);
			lbTitulo.setOpaque(true);

		}
		return lbTitulo;
	}
	private JOKeyboardNumber getPanel() {
		if (txKeyboard == null) {
			txKeyboard = new JOKeyboardNumber();
		}
		return txKeyboard;
	}
	private JLabel getLbImagem() {
		if (lb == null) {
			lb = new JLabel();
		}
		return lb;
	}
	@Override
	public void confirm() {
		// The check runs on the raw keypad value before conversion, so 0 or any negative amount
		// stops here without a request.
		if (txKeyboard.getValue() <= 0) {
			JOMessageDialog.showMessage("Informe um valor maior que zero para salvar.");
			return;
		}
		// A reason is required only when the combo has items. When the cache returned null or an
		// empty list, the item count is 0, so confirm() proceeds and sends a null reason.
		if (cbMotivo.getItemCount() >0 && cbMotivo.getSelectedItem() == null) {
			JOMessageDialog.showMessage("O motivo da retirada deve ser selecionado.");
			return;
		}
		
		// Both buttons are disabled to stop a second submit; the error callbacks re-enable them.
		getPnConfirm().setEnabledConfirm(false);
		getPnConfirm().setEnabledCancel(false);
		// The entry is a DEBIT. The amount is converted with DoubleUtil.toInt, and the selected
		// Withdrawal, possibly null, is passed as the reason.
		Pdv.getInstance().getCashDeskController().createUserEntry(EntryType.DEBIT, DoubleUtil.toInt(txKeyboard.getValue()), txObs.getText(), (Withdrawal)cbMotivo.getSelectedItem(), new ActionClientListener<Void>() {
			@Override
			public void onSucess(String message, Void t) {
				// Hiding the focus cycle root ancestor closes the hosting window after a
				// successful save.
				getFocusCycleRootAncestor().setVisible(false);
				new JONotificationFull().show(JOFrame.getInstance().getRootPane(), message, 1000l, e->{});
			}

			@Override
			public void onFinish() {
				// Restores the buttons disabled before the request.
				getPnConfirm().setEnabledConfirm(true);
				getPnConfirm().setEnabledCancel(true);
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				getPnConfirm().setEnabledConfirm(true);
				getPnConfirm().setEnabledCancel(true);
				JOMessageDialog.showMessage(e.getMessage());
			}
		});

	}

	@Override
	public void cancel() {
		// Closes the window without saving.
		getFocusCycleRootAncestor().setVisible(false);
	}
	public static void main(String[] args) {
		JODialog.getInstance().show(new CashDeskOpenView());
	}
	/**
	 * The reason and note labels sit at the top, and the note text area fills the remaining space.
	 */
	private JPanel getPnRight() {
		if (pnRight == null) {
			pnRight = new JPanel();
			pnRight.setLayout(new BorderLayout());
			pnRight.add(getPanel_1(), BorderLayout.NORTH);
			pnRight.add(getTextArea(),BorderLayout.CENTER);
		}
		return pnRight;
	}
	/**
	 * VerticalLayout stacks the reason label, the reason combo and the note label in that order.
	 */
	private JPanel getPanel_1() {
		if (panel == null) {
			panel = new JPanel();
			panel.setLayout(new VerticalLayout());
			panel.add(getLblMotivo());
			panel.add(getComboBox());
			panel.add(getLblObservao());
		}
		return panel;
	}
	private JComboBox<Withdrawal> getComboBox() {
		if (cbMotivo == null) {
			cbMotivo = new JComboBox<Withdrawal>();
		}
		return cbMotivo;
	}
	private JTextArea getTextArea() {
		if (txObs == null) {
			txObs = new JTextArea();
			txObs.setWrapStyleWord(true);
			txObs.setLineWrap(true);
		}
		return txObs;
	}
	private JLabel getLblObservao() {
		if (lblObservao == null) {
			lblObservao = new JLabel("Observação");
		}
		return lblObservao;
	}
	private JLabel getLblMotivo() {
		if (lblMotivo == null) {
			lblMotivo = new JLabel("Motivo");
		}
		return lblMotivo;
	}
}
