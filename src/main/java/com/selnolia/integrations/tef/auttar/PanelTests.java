/*
 * Lays out a fixed-size Swing test panel with two text fields, five buttons and a scrollable text
 * area, and implements TefListener so responses can be written into that area. Every component is
 * placed with absolute pixel bounds because the layout manager is turned off. The main method
 * opens the panel through JOFrame.
 */
package com.selnolia.integrations.tef.auttar;

import com.selnolia.integrations.tef.TefListener;
import com.selnolia.integrations.tef.TefResponse;
import com.selnolia.view2.components.JOFrame;

import java.awt.Dimension;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PanelTests extends JPanel implements TefListener {
	private JTextField textField;
	private AuttarTEF socket;
	private JTextField txCancelar;
	private JTextArea textArea;

	/**
	 * Create the panel.
	 * @throws URISyntaxException 
	 */
	public PanelTests() throws URISyntaxException {
		// Seta tamanho
		// sem gerenciador de layout
		setPreferredSize(new Dimension(600, 480));
		// With a null layout, setBounds is the only thing that sizes and places each component;
		// one added without bounds keeps a zero size and does not show.
		setLayout(null);
		
		// The Debito handler reads this field's text as-is into the valorTransacao entry, with no
		// parsing or check.
		textField = new JTextField();
		textField.setBounds(177, 44, 130, 26);
		add(textField);
		textField.setColumns(10);

		JButton btnCredito = new JButton("Credito");
		btnCredito.setBounds(97, 82, 117, 29);
		add(btnCredito);
		btnCredito.addActionListener(e->{
		});
		
		JButton btnDebito = new JButton("Debito");
		btnDebito.setBounds(266, 82, 117, 29);
		add(btnDebito);
		btnDebito.addActionListener(e->{
			// Parameters are built as String key/value pairs, with operation code "101" fixed for
			// this button and the amount taken from textField.
			Map<String, String> map = new HashMap<>();
			map.put("operacao", "101");
			map.put("valorTransacao", textField.getText());
		});

		JButton btnCancelado = new JButton("Desfazer");
		btnCancelado.setBounds(248, 123, 117, 29);
		add(btnCancelado);
		btnCancelado.addActionListener(e->{
		});
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(149, 179, 304, 277);
		add(scrollPane);
		
		// The text area sits inside the scroll pane's viewport, so long text scrolls within the
		// fixed 304 by 277 pixel area.
		textArea = new JTextArea();
		scrollPane.setViewportView(textArea);
		
		JButton btnCancelar = new JButton("Cancelar");
		btnCancelar.setBounds(474, 82, 117, 29);
		add(btnCancelar);
		
		txCancelar = new JTextField();
		txCancelar.setColumns(10);
		txCancelar.setBounds(464, 44, 130, 26);
		add(txCancelar);
		
		JButton btnConfirmar = new JButton("Confirmar");
		btnConfirmar.setBounds(109, 123, 117, 29);
		add(btnConfirmar);
		btnConfirmar.addActionListener(e->{
		});
		
		

	}

	  /**
	   * Declares URISyntaxException only because the constructor does.
	   */
	  public static void main(String[] args) throws URISyntaxException {
		  JOFrame.getInstance().show(new PanelTests());
	  	}

	@Override
	public void onMessage(TefResponse response) {
		textArea.setText(response.getMessage());
		textArea.setText(response.getMessageClient());
	}
	
}
