/*
 * A small test window for PayGoTEF. It registers itself as the shared instance's listener, offers
 * Abort, Version and Sale buttons, and appends every TefResponse message to the upper text area.
 * Approved operations also add the store and client receipt texts to the lower area, and main
 * shows the panel in a frame.
 */
package com.selnolia.integrations.tef;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PayGoTEFPanel extends JPanel implements TefListener{

	private JScrollPane scrollPane;
	private JTextArea textArea;
	private JButton btnVersion;
	private JButton sale;
	private JButton button;
	private JTextField textField;
	private PayGoTEF tef;
	private JTextArea textAreaResult;
	/**
	 * Create the panel.
	 */
	public PayGoTEFPanel() {
		setLayout(new BorderLayout());
		
		setPreferredSize(new Dimension(400, 400));
		
		// Getting the instance with this replaces any listener set elsewhere, so while this panel
		// is in use the shared PayGoTEF reports here.
		tef = PayGoTEF.getInstance(this);
		
		JScrollPane scrollPane_1ful = new JScrollPane();
		textAreaResult = new JTextArea();
		textAreaResult.setBounds(210, 335, 4, 22);
		scrollPane_1ful.setViewportView(textAreaResult);
		
		JPanel panelNorth = new JPanel();
		
		// Buttons appear as Abort, Version, Sale; getSale builds the Abort button and getButton
		// builds the Sale button.
		panelNorth.add(getSale());
		panelNorth.add(getBtnVersion());
		panelNorth.add(getButton());
		add(panelNorth, BorderLayout.NORTH);
		
		JPanel panelConteudo = new JPanel();
		panelConteudo.setLayout(new BorderLayout());
		panelConteudo.add(scrollPane_1ful,BorderLayout.CENTER);
		
		JScrollPane scr = new JScrollPane();
		scr.setViewportView(getTextArea());
		
		scr.setPreferredSize(new Dimension(200, 200));
		panelConteudo.add(scr,BorderLayout.NORTH);
		add(panelConteudo, BorderLayout.CENTER);
	}
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setBounds(35, 86, 365, 188);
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
	private JButton getBtnVersion() {
		if (btnVersion == null) {
			btnVersion = new JButton("Version");
			btnVersion.setBounds(25, 29, 117, 29);
			btnVersion.addActionListener(e->{
				tef.version();
			});
		}
		return btnVersion;
	}
	private JButton getSale() {
		if (sale == null) {
			sale = new JButton("Abort");
			sale.addActionListener(e->{
				tef.abort();
			});
			sale.setBounds(143, 29, 117, 29);
		}
		return sale;
	}
	private JButton getButton() {
		if (button == null) {
			button = new JButton("Sale");
			button.setBounds(261, 29, 117, 29);
			button.addActionListener(e->{
				// Starts a credit sale with the fixed amount 100.
				tef.payCredit(100);
			});
		}
		return button;
	}
	
	
	public static void main(String[] args) {
		PayGoTEFPanel pn = new PayGoTEFPanel();
		JFrame f = new JFrame();
		f.getContentPane().add(pn);
		f.pack();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
		
	}
	@Override
	public void onMessage(TefResponse response) {
		// Every response adds a line to the upper area; only OPERATION_APPROVED also writes the
		// store and client texts to the lower one.
		getTextArea().append("\n");
		getTextArea().append(response.getMessage());
		if(response.getType() == TefResponse.Type.OPERATION_APPROVED){
			textAreaResult.append("\n");
			textAreaResult.append(response.getMessageStore());
			textAreaResult.append("\n");
			textAreaResult.append(response.getMessageClient());			
		}
	}

}
