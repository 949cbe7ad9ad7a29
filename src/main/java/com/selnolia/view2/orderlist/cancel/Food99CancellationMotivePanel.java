/*
 * Builds a form where the user picks one of a fixed set of Food99 cancellation motives and types a
 * note. The panel then hides its enclosing window and keeps the outcome in a confirm flag. The
 * constructor first lays out the widgets through lazy getters, then update fills the combo from
 * buildList with nothing selected. JOConfirmPanel calls back confirm or cancel. The opener then
 * reads isConfirm and, when it is true, getMotiveCode and getObs.
 */
package com.selnolia.view2.orderlist.cancel;

import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.utils.OpImage;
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

public class Food99CancellationMotivePanel extends JPanel implements JOConfirmPanel.ConfirmBarListener {

	private JPanel pnConfirm, pnCenter;
	private JOComboSearcher<Food99Motive> cbMotive;
	/**
	 * Outcome read by the opener after the window hides; it stays false until confirm passes both
	 * checks, or setConfirm changes it.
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
	 * initUI must run before update, because update writes to the cbMotive field directly and that
	 * field only exists once getPnCenter has called getcbMotive.
	 */
	public Food99CancellationMotivePanel() {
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
	 * Returns the chosen motive, or null while the selection index is -1, as it is right after
	 * construction.
	 */
	public Food99Motive getDeliveryMan() {
		if (cbMotive.getSelectedIndex() > -1)
			return (Food99Motive) cbMotive.getSelectedItem();
		return null;
	}

	/**
	 * Adds each entry in buildList order, then clears the selection so the user has to choose one;
	 * confirm rejects index -1.
	 */
	private void update() {
		List<Food99Motive> list = buildList();
		for (Food99Motive item : list)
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
			// With a null layout, each child is placed only by its own setBounds coordinates, in
			// pixels.
			pnCenter.setLayout(null);
			pnCenter.add(getcbMotive());
			pnCenter.add(getLblMotivo());
			pnCenter.add(getLblObservao());
			pnCenter.add(getScrollPane());
			pnCenter.add(getLblEssaUma());
		}
		return pnCenter;
	}

	private JOComboSearcher<Food99Motive> getcbMotive() {
		if (cbMotive == null) {
			cbMotive = new JOComboSearcher<Food99Motive>();
			cbMotive.setBounds(0x6f, 0x6d, 0x1c0, 35);
			cbMotive.setPreferredSize(new Dimension(180, 35));
		}
		return cbMotive;
	}

	/**
	 * Checks run in order: first a motive must be chosen, then the note must have at least 10
	 * characters (9 is rejected, 10 passes). Each failure shows a message and returns, leaving the
	 * window open and the flag unchanged.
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
		// Hides the ancestor that is the focus cycle root, which is the window holding this panel,
		// so control returns to whoever opened it.
		getFocusCycleRootAncestor().setVisible(false);
	}

	/**
	 * Records a negative outcome and hides the same ancestor as confirm, without any validation.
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
					"<html>Esse cancelamento será encaminhado para a 99Food, depende dela fazer esse processamento. Em caso dúvidas, entre em contato com a 99Food informando o código do pedido.</html>");
			lblEssaUma.setHorizontalAlignment(SwingConstants.CENTER);
			lblEssaUma.setBackground(new Color(255, 250, 205));
			// Places the image that OpImage returns for the FOOD99 order source beside the notice
			// text.
			lblEssaUma.setIcon(OpImage.getInstance().getImageByOrderSource(OrderSourceEnum.FOOD99));
			lblEssaUma.setOpaque(true);
			lblEssaUma.setBounds(6, 6, 590, 92);
		}
		return lblEssaUma;
	}

	/**
	 * Pairs a motive code with its description; toString gives the combo text, for example "1010 -
	 * SEM ITEM EM ESTOQUE".
	 */
	class Food99Motive {
		String obs, code;

		public Food99Motive(String code, String obs) {
			this.code = code;
			this.obs = obs;
		}

		public String toString() {
			return code + " - " + obs;
		}
	}

	/**
	 * Fixed entries; the insertion order here is the order shown in the combo.
	 */
	private List<Food99Motive> buildList() {
		List<Food99Motive> list = new ArrayList<Food99Motive>();
		list.add(new Food99Motive("1010", "SEM ITEM EM ESTOQUE"));
		list.add(new Food99Motive("1020", "LOJA FECHADA"));
		list.add(new Food99Motive("1030", "A LOJA NÃO VAI CONSEGUIR PRODUZIR O PEDIDO ESTA LOTADA"));
		list.add(new Food99Motive("1040", "NÃO CONSEGUIMOS PRODUZIR POIS ESTAMOS SEM ÁGUA OU ENERGIA ELETRICA"));
		list.add(new Food99Motive("1050", "CANCELADO PELO CLIENTE"));
		list.add(new Food99Motive("1060", "SEM ENTREGADOR"));
		list.add(new Food99Motive("1070", "OUTRO MOTIVO"));

		return list;
	}

	/**
	 * Reads the textArea field directly; getScrollPane creates it during initUI, so this works any
	 * time after construction.
	 */
	public String getObs() {
		return textArea.getText();
	}

	/**
	 * Expects a motive to be selected, which confirm guarantees before setting the flag, so call
	 * this only when isConfirm is true.
	 */
	public String getMotiveCode() {
		return ((Food99Motive) getcbMotive().getSelectedItem()).code;
	}
}
