package com.selnolia.view2.components;

import com.selnolia.view2.basic.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * <em><strong> Mostra uma mensagem confirmacao ou informativa para o usuario.
 * </strong></em>
 */

public class JOMessageDialog extends JOptionPane {

	/**
	 * <em><strong> Mostra mensagem informativa ao atendente.
	 * </strong></em>
	 * 
	 * @param mensagem
	 *            : Texto que será exibido na janela.
	 */
	public static void showMessage(String mensagem) {
		showDialog(mensagem, JOptionPane.INFORMATION_MESSAGE, new String[] { "OK" }, null, null);
	}

	/**
	 * <em><strong> Mostra mensagem informativa ao atendente.
	 * </strong></em>
	 * 
	 * @param mensagem
	 *            : Texto que será exibido na janela.
	 * @param type
	 *            : Tipo da mensagem: Question, information...
	 */
	public static void showMessage(String mensagem, int type) {
		showDialog(mensagem, type, new String[] { "OK" }, null, null);
	}

	/**
	 * <em><strong> Mostra mensagem de confirmação para o atendente.
	 * </strong></em>
	 * 
	 * @param mensagem
	 *            : Texto que será exibido na janela.
	 * @return Se selecionou Sim e true senão false.
	 */
	public static boolean showMessageQuestion(String mensagem) {
		// Index 0 is "Sim"; closing the dialog yields -1, which counts as No.
		if (showDialog(mensagem, JOptionPane.QUESTION_MESSAGE, new String[] { "Sim", "Não" }, null, null) == 0)
			return true;
		return false;
	}

	/**
	 * <em><strong> Mostra mensagem de confirmação para o atendente.
	 * </strong></em>
	 * 
	 * @param mensagem
	 *            : Texto que será exibido na janela.
	 * @param defOption
	 *            : Opção selecionada por padrão.
	 * 
	 * @return Se selecionou Sim e true senão false.
	 */
	public static boolean showMessageQuestion(String mensagem,String defOption) {
		// defOption should equal "Sim" or "Não" to preselect a button; null falls back to the
		// first option.
		if (showDialog(mensagem, JOptionPane.QUESTION_MESSAGE, new String[] { "Sim", "Não" }, null, defOption) == 0)
			return true;
		return false;
	}

	/**
	 * <em><strong> Mostra mensagem com opções pré-definidas.
	 * </strong></em>
	 * 
	 * @param parent
	 *            : componente pai.
	 * @param message
	 *            : messagem que será exibida.
	 * @param options
	 *            : opções.
	 * @param selectedValue
	 *            : Opção padrão.
	 * @return : Objeto com a opção selecionada.
	 */
	public static Object showMessageInputOptions(Component parent, String message, Object[] options, Object selectedValue) {
		// Input pane: the user picks from options; returns null when the dialog is closed without
		// confirming.
		int messageType = JOptionPane.QUESTION_MESSAGE;
		final JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.OK_CANCEL_OPTION, null, null, null);

		pane.setWantsInput(true);
		pane.setSelectionValues(options);
		pane.setInitialSelectionValue(selectedValue);
		// Without a parent the orientation is taken from the shared root frame.
		pane.setComponentOrientation(((parent == null) ? getRootFrame() : parent).getComponentOrientation());
		configureButtons(pane);

		JDialog dialog = pane.createDialog(parent, "");

		pane.selectInitialValue();
		dialog.setVisible(true);
		dialog.dispose();

		Object value = pane.getInputValue();
		if (value == JOptionPane.UNINITIALIZED_VALUE)
			return null;
		return value;
	}

	/**
	 * <em><strong> Mostra o dialog com as opções informadas.</strong></em>
	 * 
	 * @param mensagem
	 *            : Texto que será exibido na janela.
	 * @param type
	 *            : Tipo da mensgem: Question, Alert, information...
	 * @param opcoes
	 *            : Texto dos botoes.
	 * @param defaaultOptions
	 *            : Opção selecionada por padrão.
	 * @return : indice do botao selecionado.
	 */
	private static int showDialog(String mensagem, int type, String[] opcoes, Container parent, Object defaaultOptions) {
		// Null default means the first option is preselected.
		if (defaaultOptions == null)
			defaaultOptions = opcoes[0];
		JOptionPane pane = new JOptionPane(mensagem, type, JOptionPane.DEFAULT_OPTION, null, opcoes, defaaultOptions);
		configureButtons(pane);
		// The dialog is parented to the shared JODialog while it is visible so it stays above it,
		// otherwise to the main frame.
		Container w = JOFrame.getInstance();
		if (JODialog.getInstance().isVisible())
			w = JODialog.getInstance().getDialog();
		pane.createDialog(w, "").setVisible(true);

		// A null value means the window was closed without a button.
		Object selectedValue = pane.getValue();
		if (selectedValue == null)
			return -1;
		int maxCounter = opcoes.length;
		// Maps the chosen text back to its index; an unmatched value returns -1.
		for (int counter = 0; counter < maxCounter; counter++) {
			if (opcoes[counter].equals(selectedValue))
				return counter;
		}
		return -1;
	}

	private static void configureButtons(JOptionPane pane) {
		Font font = new Font("ARIAL", Font.PLAIN, 20);
		// Buttons are located by their text, so a label not matching "Sim", "Não" or "Ok" exactly
		// keeps the default style.
		JButton button = SwingUtils.getDescendantOfType(JButton.class, pane, "Text", "Sim");
		if (button != null) {
			button.setFont(font);
			button.setForeground(Color.green.darker().darker());
			button.setPreferredSize(new Dimension(80, 40));
		}

		button = SwingUtils.getDescendantOfType(JButton.class, pane, "Text", "Não");
		if (button != null) {
			button.setFont(font);
			button.setForeground(Color.red.darker());
			button.setPreferredSize(new Dimension(80, 40));
		}

		button = SwingUtils.getDescendantOfType(JButton.class, pane, "Text", "Ok");
		if (button != null) {
			button.setFont(font);
			button.setPreferredSize(new Dimension(80, 40));
		}

	}
}
