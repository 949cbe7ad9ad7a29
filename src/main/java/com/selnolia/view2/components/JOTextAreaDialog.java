/*
 * Collects free text in a word-wrapped text area shown inside a JODialog, with a title label
 * above, a red alert label below the text and a confirm/cancel bar at the bottom. show stores the
 * length limits and the title, opens a new JODialog on this panel, and returns confirm as it
 * stands when that call returns. The confirm bar calls back confirm or cancel. confirm closes the
 * dialog only when the text length is within the limits; otherwise it shows the alert and leaves
 * the dialog open. Sub-components are built once by lazy getters, all during construction through
 * initUI.
 */
package com.selnolia.view2.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class JOTextAreaDialog extends JPanel implements JOConfirmPanel.ConfirmBarListener {
	private JOConfirmPanel pnConfirm;
	private JPanel pnCenter;
	private JLabel lblLbmessage;
	private JScrollPane scrollPane;
	private JTextArea txText;
	/**
	 * Until show sets its own limits, these defaults allow from 0 to 256 characters, including
	 * empty text.
	 */
	private int minimalLenght = 0;
	private JLabel lbAlerta;
	private boolean confirm;
	private JODialog dialog;
	private int maxLength = 256;

	/**
	 * Create the panel.
	 */
	public JOTextAreaDialog() {
		initUI();
	}
	
	/**
	 * 
	 * @param titulo
	 * @param minimalLenght
	 * @param maxLenght
	 * @return
	 */
	public boolean show(String titulo, int minimalLenght, int maxLenght) {
		this.minimalLenght = minimalLenght;
		this.maxLength = maxLenght;
		setTitulo(titulo);
		
		// dialog is assigned only here, so confirm and cancel need show to have run first; each
		// call makes a fresh JODialog.
		this.dialog = new JODialog();
		dialog.show(this);
		return confirm;
	}
	public boolean show(String titulo, int minimalLenght) {
		return show(titulo, minimalLenght, 256);
	}
	
	public String getValue() {
		return getTextArea().getText();
	}
	
	public boolean show(String titulo) {
		return show(titulo, 0);
	}
	
	
	public void setTitulo(String text) {
		getLblMessage().setText(text );
	}
	
	/**
	 * txText is already built by initUI in the constructor, so this method and getText can skip
	 * the lazy getter.
	 */
	public void setText(String text) {
		this.txText.setText(text );
	}
	
	public String getText() {
		return this.txText.getText();
	}
	
	public void setTextConfirm(String text) {
		getPnConfirm().setTextConfirm(text);
	}
	
	public void setTextCancel(String text) {
		getPnConfirm().setTextCancel(text );
	}
	
	private void initUI() {
		setPreferredSize(new Dimension(420, 250));
		setLayout(new BorderLayout(0, 0));
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getPnCenter(), BorderLayout.CENTER);
		add(getLblMessage(), BorderLayout.NORTH);
	}
	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
		}
		return pnConfirm;
	}
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setLayout(new BorderLayout(0, 0));
			pnCenter.add(getScrollPane(), BorderLayout.CENTER);
			pnCenter.add(getLbAlerta(), BorderLayout.SOUTH);
		}
		return pnCenter;
	}
	private JLabel getLblMessage() {
		if (lblLbmessage == null) {
			lblLbmessage = new JLabel("lbMessage");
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
		}
		return txText;
	}
	@Override
	public void confirm() {
		// confirm is set before validation. While the text is out of range the dialog stays open
		// and the user can still cancel, which resets the flag.
		confirm = true;
		// The lower-limit message is set first and replaced only when the upper check fails. With
		// minimalLenght 10, "abc" (3 characters) shows the alert and keeps the dialog open, while
		// exactly 10 passes because the test is strict. With maxLength 256, 257 characters are
		// rejected and 256 accepted.
		getLbAlerta().setText("A observação deve ser maior que "+minimalLenght+" caracteres");
		if(getTextArea().getText().length()<minimalLenght) {
			getLbAlerta().setVisible(true);
			return;
		}
		if(getTextArea().getText().length()>this.maxLength) {
			getLbAlerta().setText("A observação deve ser menor que "+maxLength+" caracteres");
			getLbAlerta().setVisible(true);
			return;
		}
		dialog.setVisible(false);
	}
	@Override
	public void cancel() {
		confirm = false;
		this.dialog.setVisible(false);
	}
	/**
	 * Starts hidden; once shown, it stays visible with its latest message.
	 */
	private JLabel getLbAlerta() {
		if (lbAlerta == null) {
			lbAlerta = new JLabel("");
			lbAlerta.setHorizontalAlignment(SwingConstants.CENTER);
			lbAlerta.setOpaque(true);
			lbAlerta.setBackground(Color.WHITE);
			lbAlerta.setForeground(Color.RED);
			lbAlerta.setVisible(false);
		}
		return lbAlerta;
	}
}
