/*
 * Builds the iFood version of the cancellation request form: the user picks one of a fixed list of
 * iFood motive codes and writes a note. The panel then hides its enclosing window and stores the
 * outcome in a confirm flag. Lazy getters build the widgets during initUI, and update then loads
 * the motives with no selection. JOConfirmPanel triggers confirm or cancel. The opener reads
 * isConfirm, then getMotiveCode and getObs to get the chosen code and note.
 */
package com.selnolia.view2.orderlist.cancel;

import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOComboSearcher;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class IFoodCancellationMotivePanel extends JPanel implements JOConfirmPanel.ConfirmBarListener {

	private JPanel pnConfirm, pnCenter;
	private JOComboSearcher<iFoodMotive> cbMotive;
	/**
	 * Outcome read after the window hides; it stays false unless confirm passes validation or
	 * setConfirm sets it.
	 */
	private boolean confirm;
	private JLabel lblMotivo;
	private JLabel lblObservao;
	private JScrollPane scrollPane;
	private JTextArea textArea;
	private JPanel pnTitle;
	private JLabel lbLogo;
	private JLabel lblEssaUma;

	/**
	 * The order matters: update uses the cbMotive field without its getter, and that field is
	 * created inside initUI through getPnCenter.
	 */
	public IFoodCancellationMotivePanel() {
		initUI();
		update();
	}

	private void initUI() {
		setLayout(new BorderLayout(0, 0));
		setPreferredSize(new Dimension(0x25a, 320));
		add(getPnTitle(), "North");
		add(getPnConfirm(), "South");
		add(getPnCenter(), "Center");
	}

	/**
	 * Returns the selected motive, or null when the index is -1, which is the state update leaves
	 * behind.
	 */
	public iFoodMotive getDeliveryMan() {
		if (cbMotive.getSelectedIndex() > -1)
			return (iFoodMotive) cbMotive.getSelectedItem();
		return null;
	}

	/**
	 * Loads the motives in list order and then sets the index to -1, so no reason is preselected
	 * and confirm forces an explicit choice.
	 */
	private void update() {
		List<iFoodMotive> list = buildList();
		for (iFoodMotive item : list)
			cbMotive.addItem(item);
		cbMotive.setSelectedIndex(-1);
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
			lbLogo.setText("Requisição de cancelamento");
			lbLogo.setForeground(Color.WHITE);
			lbLogo.setFont(lbLogo.getFont().deriveFont(Font.PLAIN, 20f));
		}
		return lbLogo;
	}

	private JPanel getPnConfirm() {
		if (pnConfirm == null)
			pnConfirm = new JOConfirmPanel(this);
		return pnConfirm;
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			// The null layout means every child relies on its setBounds values for position and
			// size.
			pnCenter.setLayout(null);
			pnCenter.add(getcbMotive());
			pnCenter.add(getLblMotivo());
			pnCenter.add(getLblObservao());
			pnCenter.add(getScrollPane());
			pnCenter.add(getLblEssaUma());
		}
		return pnCenter;
	}

	private JOComboSearcher<iFoodMotive> getcbMotive() {
		if (cbMotive == null) {
			cbMotive = new JOComboSearcher<iFoodMotive>();
			cbMotive.setBounds(0x6f, 0x6d, 0x1c0, 35);
			cbMotive.setPreferredSize(new Dimension(180, 35));
		}
		return cbMotive;
	}

	/**
	 * Rejects an empty selection first, then a note shorter than 10 characters (a 9-character note
	 * fails and a 10-character one passes). On either failure it shows a message, keeps the window
	 * open and leaves the flag as it was.
	 */
	public void confirm() {
		if (getcbMotive().getSelectedIndex() == -1) {
			JOMessageDialog.showMessage("O motivo é obrigatório.");
			return;
		}
		if (textArea.getText().length() < 10) {
			JOMessageDialog.showMessage("A observação deve ser maior que 10 caracteres.");
			return;
		}
		confirm = true;
		// The focus cycle root ancestor is the window containing this panel; hiding it hands
		// control back to the code that showed it.
		getFocusCycleRootAncestor().setVisible(false);
	}

	/**
	 * Sets a negative outcome and hides the same window, with no checks on the fields.
	 */
	public void cancel() {
		confirm = false;
		getFocusCycleRootAncestor().setVisible(false);
	}

	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	private JLabel getLblMotivo() {
		if (lblMotivo == null) {
			lblMotivo = new JLabel("Motivo:");
			lblMotivo.setHorizontalAlignment(SwingConstants.RIGHT);
			lblMotivo.setBounds(42, 119, 57, 15);
		}
		return lblMotivo;
	}

	private JLabel getLblObservao() {
		if (lblObservao == null) {
			lblObservao = new JLabel("Observação:");
			lblObservao.setHorizontalAlignment(SwingConstants.RIGHT);
			lblObservao.setBounds(0x1a, 0xa0, 83, 15);
		}
		return lblObservao;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setBounds(0x6f, 0x97, 0x1c0, 76);
			scrollPane.setViewportView(getTextArea());
		}
		return scrollPane;
	}

	private JTextArea getTextArea() {
		if (textArea == null) {
			textArea = new JTextArea();
		}
		return textArea;
	}

	private JLabel getLblEssaUma() {
		if (lblEssaUma == null) {
			lblEssaUma = new JLabel(
					"<html>Essa é uma requisição cancelamento para o iFood, para o pedido ser cancelado, depende de uma aprovação do <b>iFood</b>. Uma vez aprovada, seu pedido será cancelado no PDV.<br> O OPDV não responsabiliza pela não aprovação. Em caso dúvidas, entre em contato com o iFood informando o código do pedido.</html>");
			lblEssaUma.setBackground(new Color(255, 250, 205));
			lblEssaUma.setOpaque(true);
			lblEssaUma.setBounds(16, 6, 580, 92);
		}
		return lblEssaUma;
	}

	/**
	 * Holds a code and its description; toString joins them for the combo, for example "502 -
	 * PEDIDO EM DUPLICIDADE".
	 */
	class iFoodMotive {
		String obs, code;

		public iFoodMotive(String code, String obs) {
			this.code = code;
			this.obs = obs;
		}

		public String toString() {
			return code + " - " + obs;
		}
	}

	/**
	 * The combo shows entries in insertion order, not numeric order: 801 comes after 803 and 805,
	 * and 501 is added last. Several descriptions appear under two codes, such as ÁREA DE RISCO
	 * for 511 and 820, so only the code prefix in toString tells those entries apart.
	 */
	private List<iFoodMotive> buildList() {
		List<iFoodMotive> list = new ArrayList<iFoodMotive>();
		list.add(new iFoodMotive("502", "PEDIDO EM DUPLICIDADE"));
		list.add(new iFoodMotive("503", "ITEM INDISPONÍVEL"));
		list.add(new iFoodMotive("504", "RESTAURANTE SEM MOTOBOY"));
		list.add(new iFoodMotive("505", "CARDÁPIO DESATUALIZADO"));
		list.add(new iFoodMotive("506", "PEDIDO FORA DA ÁREA DE ENTREGA"));
		list.add(new iFoodMotive("507", "CLIENTE GOLPISTA / TROTE"));
		list.add(new iFoodMotive("508", "FORA DO HORÁRIO DO DELIVERY"));
		list.add(new iFoodMotive("509", "DIFICULDADES INTERNAS DO RESTAURANTE"));
		list.add(new iFoodMotive("511", "ÁREA DE RISCO"));
		list.add(new iFoodMotive("512", "RESTAURANTE ABRIRÁ MAIS TARDE"));
		list.add(new iFoodMotive("513", "RESTAURANTE FECHOU MAIS CEDO"));
		list.add(new iFoodMotive("803", "ITEM INDISPONÍVEL"));
		list.add(new iFoodMotive("805", "RESTAURANTE SEM MOTOBOY"));
		list.add(new iFoodMotive("801", "OUTROS (OBRIGATÖRIO INFORMAR DESCRIÇÃO)"));
		list.add(new iFoodMotive("804", "CADASTRO DO CLIENTE INCOMPLETO - CLIENTE NÃO ATENDE"));
		list.add(new iFoodMotive("807", "PEDIDO FORA DA ÁREA DE ENTREGA"));
		list.add(new iFoodMotive("808", "CLIENTE GOLPISTA / TROTE"));
		list.add(new iFoodMotive("809", "FORA DO HORÁRIO DO DELIVERY"));
		list.add(new iFoodMotive("815", "DIFICULDADES INTERNAS DO RESTAURANTE"));
		list.add(new iFoodMotive("818", "TAXA DE ENTREGA INCONSISTENTE"));
		list.add(new iFoodMotive("820", "ÁREA DE RISCO"));
		list.add(new iFoodMotive("501", "PROBLEMAS DE SISTEMA"));
		return list;
	}

	/**
	 * Uses the textArea field directly; getScrollPane creates it during construction, so the field
	 * is set by the time callers use it.
	 */
	public String getObs() {
		return textArea.getText();
	}

	/**
	 * Assumes a selection exists, as confirm ensures before setting the flag; read it only after
	 * isConfirm returns true.
	 */
	public String getMotiveCode() {
		return ((iFoodMotive) getcbMotive().getSelectedItem()).code;
	}
}
