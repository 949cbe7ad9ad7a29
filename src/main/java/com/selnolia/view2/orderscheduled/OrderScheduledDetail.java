/*
 * Displays an order's detail text read-only in a dialog and records which action the user chose,
 * for the caller to read after the dialog closes. show fills the text, scrolls to the top and
 * opens a new dialog holding this panel. The cancel-order, produce-now and print buttons each set
 * their own flag and hide the enclosing window, while the close button hides it with no flag set.
 * Cancel-order and produce-now first ask a yes/no question and do nothing on no. Flags are only
 * cleared through their setters, so a reused instance keeps earlier choices.
 */
package com.selnolia.view2.orderscheduled;

import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class OrderScheduledDetail extends JPanel implements JOConfirmPanel.ConfirmBarListener {

	private JPanel pnConfirm;
	private JPanel pnCenter;
	private JLabel lblLbmessage;
	private JScrollPane scrollPane;
	private JTextArea txText;
	private boolean confirm;
	private JODialog dialog;
	private boolean print;
	private JButton btPrint;
	private JButton btClose;
	private JButton btProduceNow;
	private boolean produceNow;
	private JButton btnCancelar;
	private boolean cancel;

	/**
	 * Create the panel.
	 */
	public OrderScheduledDetail() {

		initUI();
	}

	public boolean show(String text) {

		setTitulo("Visualização de Impressão");
		txText.setText(text);
		// Resets the viewport to the top-left so long text opens at its first line rather than
		// where an earlier text left the view.
		scrollPane.getViewport().setViewPosition(new Point(0, 0));
		// A new dialog is made on every call and kept in the field because confirm and cancel hide
		// it; calling those before show would dereference a null dialog.
		dialog = new JODialog();
		dialog.show(this);
		return confirm;
	}

	public String getValue() {

		return getTextArea().getText();
	}
	
	public void setTitulo(String text) {

		getLblMessage().setText(text);

	}

	public void setText(String text) {

		txText.setText(text);
	}

	public String getText() {

		return txText.getText();
	}

	private void initUI() {

		setPreferredSize(new Dimension(500, 600));

		setLayout(new BorderLayout(0, 0));
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getPnCenter(), BorderLayout.CENTER);
		add(getLblMessage(), BorderLayout.NORTH);

	}

	private JPanel getPnConfirm() {

		if (pnConfirm == null) {

			pnConfirm = new JPanel();
			// Right-aligned with 5-pixel gaps; buttons appear left to right in the order they are
			// added below.
			pnConfirm.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
			
			
			pnConfirm.add(getBtnCancelar());
			pnConfirm.add(getBtProduceNow());
			
			pnConfirm.add(getBtPrint());
			pnConfirm.add(getBtClose());

		}
		return pnConfirm;

	}

	private JPanel getPnCenter() {

		if (pnCenter == null) {

			pnCenter = new JPanel();
			pnCenter.setLayout(new BorderLayout(0, 0));
			pnCenter.add(getScrollPane(), BorderLayout.CENTER);
		}

		return pnCenter;
	}

	private JLabel getLblMessage() {

		if (lblLbmessage == null) {

			// Placeholder text; show replaces it with the title through setTitulo.
			lblLbmessage = new JLabel("lbMessage");
			lblLbmessage.setHorizontalAlignment(SwingConstants.CENTER);
		}

		return lblLbmessage;
	}

	private JScrollPane getScrollPane() {

		if (scrollPane == null) {

			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getTextArea());
		}
		return scrollPane;
	}

	private JTextArea getTextArea() {

		if (txText == null) {

			txText = new JTextArea();
			txText.setWrapStyleWord(true);
			txText.setLineWrap(true);
			txText.setEditable(false);
			// Style 0 is Font.PLAIN; a monospaced face gives every character the same width.
			txText.setFont(new Font(Font.MONOSPACED, 0, 12));
		}

		return txText;
	}

	@Override
	public void confirm() {

		// Confirm-bar callbacks: confirming counts as print and cancelling clears print; both hide
		// the dialog stored by show.
		print = true;
		dialog.setVisible(false);
	}

	@Override
	public void cancel() {

		print = false;
		dialog.setVisible(false);

	}

	public boolean isPrint() {
		return print;
	}

	public void setPrint(boolean print) {
		this.print = print;
	}
	private JButton getBtPrint() {
		if (btPrint == null) {
			btPrint = new JButton("Imprimir");
			btPrint.addActionListener(e->{
				print = true;
				// The nearest focus-cycle root ancestor is the window holding this panel, so this
				// hides the dialog without disposing it.
				getFocusCycleRootAncestor().setVisible(false);
			});
		}
		return btPrint;
	}
	private JButton getBtClose() {
		if (btClose == null) {
			btClose = new JButton("Fechar");
			btClose.addActionListener(e->{
				// No flag is set, so the caller runs no action after the dialog closes.
				getFocusCycleRootAncestor().setVisible(false);
			});
		}
		return btClose;
	}
	private JButton getBtProduceNow() {
		if (btProduceNow == null) {
			btProduceNow = new JButton("Produzir agora");
			btProduceNow.addActionListener(e->{
				// The flag is set and the dialog hidden only on a yes answer; a no answer leaves
				// the dialog open.
				if(JOMessageDialog.showMessageQuestion("Deseja realmente mover o pedido agendado para a lista pedidos ativos da loja? ")) {					
					produceNow = true;
					getFocusCycleRootAncestor().setVisible(false);
				}
			});
		}
		return btProduceNow;
	}
	public boolean isProduceNow() {
		return produceNow;
	}
	public void setProduceNow(boolean produceNow) {
		this.produceNow = produceNow;
	}
	private JButton getBtnCancelar() {
		if (btnCancelar == null) {
			btnCancelar = new JButton("Cancelar Pedido");
			btnCancelar.addActionListener(e->{
				// Same pattern as produce-now: the cancel flag is set only on a yes answer.
				if(JOMessageDialog.showMessageQuestion("Deseja realmente cancelar o pedido agendado? ")) {					
					cancel = true;
					getFocusCycleRootAncestor().setVisible(false);
				}
			});
		}
		return btnCancelar;
	}
	public boolean isCancel() {
		return cancel;
	}
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
