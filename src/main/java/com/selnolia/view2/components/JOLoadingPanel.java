package com.selnolia.view2.components;

import com.selnolia.core.utils.OpImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * <em><strong> Componente para criar telas de loading automaticamente.
 * </strong></em>
 */
public class JOLoadingPanel extends JPanel {

	/**
	 * Panel that swaps its single child between the screen's panel and a loading message.
	 */
	private JLabel lbMessage;
	private JPanel defaultPanel;

	/**
	 * <em><strong> Cria um painel de loading que sera usado dentro de alguma tela.
	 * </strong></em>
	 * 
	 * @param defaultPanel
	 *            : Painel do dialog de seleção.
	 */
	public JOLoadingPanel(JPanel defaultPanel) {
		// Kept so hideLoading can put the original panel back after showLoading replaced it.
		this.defaultPanel = defaultPanel;
		initUI();
		changeContext(defaultPanel);
	}

	private void initUI() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
	}

	/**
	 * Removing all children first keeps only one component shown at a time.
	 */
	private void changeContext(JComponent pn) {
		removeAll();

		add(pn);
		updateUI();
	}

	/**
	 * <em><strong> Mostra o Painel de loading, ocultando o painel da tela.
	 * </strong></em>
	 * 
	 * @param message
	 *            : messagem que aparecera na tela de loading.
	 */
	public void showLoading(String message) {
		// Wrapping in html lets long messages wrap inside the label.
		getLbMessage().setText("<html>" + message + "</html>");
		changeContext(getLbMessage());

	}
	
	/**
	 * <em><strong> Esconde o painel de loading e mostra o painel da tela.
	 * </strong></em>
	 */
	public void hideLoading() {
		changeContext(defaultPanel);
	}

	private JLabel getLbMessage() {
		if (lbMessage == null) {
			lbMessage = new JLabel();
			lbMessage.setFont(this.getFont().deriveFont(Font.PLAIN, 20f));
			lbMessage.setForeground(Color.GRAY);
			lbMessage.setHorizontalAlignment(SwingConstants.CENTER);
			lbMessage.setVerticalTextPosition(SwingConstants.BOTTOM);
			lbMessage.setHorizontalTextPosition(SwingConstants.CENTER);
			lbMessage.setIcon(OpImage.getInstance().getImageResource("/images/load.gif"));

		}
		return lbMessage;
	}

	/**
	 * <em><strong> Ouvinte para possiveis acoes disparadas no painel.
	 * </strong></em>
	 */
	public interface LoadingPanelListener {
		/**
		 * <em><strong> Abortar sentença que está executando.
		 * </strong></em>
		 */
		public void abort();
	}


}
