/*
 * Shows a form for reprinting a card (TEF) payment receipt. It has a control number field and
 * three mutually exclusive copy choices, with all copies preselected. confirm asks the PayGoTEF
 * singleton, obtained with a listener, to reprint, and that listener prints each response to
 * standard output. cancel hides the enclosing window. The view also implements the loading panel's
 * listener: backAction swaps the centre slot back to the form through changeContext, and
 * reconnectAction does nothing.
 */
package com.selnolia.view2.tef;

import com.selnolia.integrations.tef.PayGoTEF;
import com.selnolia.integrations.tef.TefListener;
import com.selnolia.integrations.tef.TefResponse;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;

public class TefReprintView extends JPanel implements JOConfirmPanel.ConfirmBarListener, TefLoadingPanel.TefLoadingPanelListener {
	private Logger log = Logger.getLogger(getClass().getName());
	private JOConfirmPanel pnConfirm;
	private JPanel pnCenter;
	private JLabel lbTitulo;
	private JTextField textField;
	private JRadioButton rdbtnViaDaLoja;
	private JRadioButton rdbtnViaDoCliente;
	private TefLoadingPanel pnProcessingTef;
	private JPanel pnContext;
	private JRadioButton rdbtnTodasAsVias;

	public TefReprintView() {
		initUI();
		// getPnCenter must run here, since it creates the text field and radio buttons that the
		// fields refer to.
		changeContext(getPnCenter());
	}

	@Override
	public void confirm() {

		// A new listener is handed to getInstance each time confirm runs, and reprint is then
		// called on the instance it returns.
		PayGoTEF.getInstance(new TefListener() {

			@Override
			public void onMessage(TefResponse response) {
				// Responses are only written to standard output; the view itself does not change
				// on any response.
				System.out.println("TefReprintView.confirm().new TefListener() {...}.onMessage() " + response);

			}
		}).reprint();
	}

	@Override
	public void cancel() {
		// Hides the nearest focus-cycle-root ancestor, which is the window that holds this view.
		getFocusCycleRootAncestor().setVisible(false);
	}

	private void initUI() {
		setPreferredSize(new Dimension(450, 300));
		setLayout(new BorderLayout());
		add(getLbTitulo(), BorderLayout.NORTH);
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getPnContext(), BorderLayout.CENTER);
	}

	private void changeContext(JPanel pn) {
		getPnContext().removeAll();
		getPnContext().add(pn);
		// updateUI reinstalls the look-and-feel delegate, which revalidates and repaints the slot
		// so the new child shows.
		getPnContext().updateUI();
	}

	private JPanel getPnContext() {
		if (pnContext == null) {
			pnContext = new JPanel(new BorderLayout());
			pnContext.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		}
		return pnContext;
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			// With a null layout, each label, field and radio button is placed only by its
			// setBounds values.
			pnCenter = new JPanel(null);

			JLabel lblNmeroDeControle = new JLabel("Número de Controle:");
			lblNmeroDeControle.setHorizontalAlignment(SwingConstants.RIGHT);
			lblNmeroDeControle.setBounds(26, 38, 155, 37);
			pnCenter.add(lblNmeroDeControle);

			textField = new JTextField();
			textField.setBounds(193, 41, 146, 31);
			pnCenter.add(textField);
			textField.setColumns(10);

			rdbtnTodasAsVias = new JRadioButton("Todas as Vias");
			rdbtnTodasAsVias.setBounds(30, 113, 130, 29);
			pnCenter.add(rdbtnTodasAsVias);

			rdbtnViaDoCliente = new JRadioButton("Via do Cliente");
			rdbtnViaDoCliente.setBounds(173, 113, 130, 29);
			pnCenter.add(rdbtnViaDoCliente);

			rdbtnViaDaLoja = new JRadioButton("Via da Loja");
			rdbtnViaDaLoja.setBounds(315, 113, 155, 29);
			pnCenter.add(rdbtnViaDaLoja);

			// Grouping makes the three choices exclusive, so selecting one clears the other two.
			ButtonGroup b = new ButtonGroup();
			
			b.add(rdbtnViaDaLoja);
			b.add(rdbtnViaDoCliente);
			b.add(rdbtnTodasAsVias);
			
			// This is selected after grouping, so the group records it as the current choice.
			rdbtnTodasAsVias.setSelected(true);
			
		}
		return pnCenter;
	}

	private JLabel getLbTitulo() {
		if (lbTitulo == null) {
			lbTitulo = new JLabel("Reimpressão de comprovante TEF");
			lbTitulo.setForeground(OpColor.ORANGE);
			lbTitulo.setFont(lbTitulo.getFont().deriveFont(16f));
			lbTitulo.setBackground(Color.WHITE);
			lbTitulo.setOpaque(true);
		}
		return lbTitulo;
	}

	private TefLoadingPanel getPnProcessingTef() {
		if (pnProcessingTef == null) {
			// Passing this view makes it the target of the loading panel's back and reconnect
			// actions.
			pnProcessingTef = new TefLoadingPanel(this);
		}
		return pnProcessingTef;
	}

	public JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.setBounds(0, 263, 547, 37);
		}
		return pnConfirm;
	}

	@Override
	public void backAction() {
		// Returns to the same form instance, so the typed number and chosen copy are kept.
		changeContext(getPnCenter());

	}

	@Override
	public void reconnectAction() {
	}
}
