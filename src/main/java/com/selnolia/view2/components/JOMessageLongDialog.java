package com.selnolia.view2.components;

import com.selnolia.view2.basic.OpColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Scrollable message with confirm and cancel buttons for long text.
 */
public class JOMessageLongDialog extends JPanel implements JOConfirmPanel.ConfirmBarListener {

	/**
	 * Static so the static showMessage can read the result after the modal dialog closes; a value
	 * left from an earlier call stays until a button sets it.
	 */
	private static boolean confirm;
	private JOConfirmPanel pnConfirm;
	private JScrollPane scrollPane;
	private JTextArea txException;
	private JLabel lbLogo;
	private JPanel pnTitle;

	/**
	 * <em><strong> Cria um dialog para mostrar uma mesagem de confirmacao para o
	 * usuario.
	 *
	 * </strong></em>
	 */
	public JOMessageLongDialog() {

		setPreferredSize(new Dimension(450, 350));
		setLayout(new BorderLayout(0, 0));
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getScrollPane());
		add(getPnTitle(), BorderLayout.NORTH);

	}

	/**
	 * <em><strong> Mostra a tela de confirmacao para o usuario
	 *
	 * </strong></em>
	 *
	 * @param messageToUser  : mensagem que sera mostrada ao usuario.
	 * @param title          : titulo da tela de mensagem.
	 * @param textBtAceptBtt : texto do botao de aceitar algo.
	 *
	 */
	public static boolean showMessage(String messageToUser, String title, String textBtAceptBtt) {
		JODialog dialog = new JODialog();
		JOMessageLongDialog messagePanel = new JOMessageLongDialog();
		messagePanel.setValue(messageToUser, title, textBtAceptBtt);
		// Blocks until confirm or cancel hides the window, then the stored answer is returned.
		dialog.show(messagePanel);
		return confirm;
	}

	/**
	 * <em><strong> Altera os valores que serão mostrados nos componentes do
	 * peinel.
	 *
	 * </strong></em>
	 *
	 * @param messageToUser  : mensagem que sera mostrada ao usuario.
	 * @param title          : titulo da tela de mensagem.
	 * @param textBtAceptBtt : texto do botao de aceitor algo.
	 *
	 */
	public void setValue(String messageToUser, String title, String textBtAceptBtt) {
		getTextArea().setText(messageToUser);
		getLbLogo().setText(title);
		getPnConfirm().setTextConfirm(textBtAceptBtt);
	}

	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);

		}
		return pnConfirm;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getTextArea());
			// Horizontal scrolling is off because the text area wraps lines by word.
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}
		return scrollPane;
	}

	private JTextArea getTextArea() {
		if (txException == null) {
			txException = new JTextArea();
			txException.setWrapStyleWord(true);
			txException.setLineWrap(true);
			txException.setEditable(false);
		}
		return txException;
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
			lbLogo.setForeground(Color.WHITE);
			lbLogo.setFont(lbLogo.getFont().deriveFont(Font.PLAIN, 20f));
		}
		return lbLogo;
	}

	@Override
	public void confirm() {
		confirm = true;
		// Hides the enclosing window, which ends the blocking show call.
		getFocusCycleRootAncestor().setVisible(false);
	}

	@Override
	public void cancel() {
		confirm = false;
		getFocusCycleRootAncestor().setVisible(false);
	}

}
