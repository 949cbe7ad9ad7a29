/*
 * Dialog form for starting a conversation: the user enters a phone number and a customer name. The
 * confirm bar at the bottom calls back confirm() or cancel() through the ConfirmBarListener
 * interface. Both callbacks hide the enclosing container and record the outcome in the confirm
 * flag, so a caller shows the panel, then reads isConfirm() and, if true, getPhone() and
 * getCustomerName(). Each component is built lazily by its getter, in the order initUI fixes:
 * title, confirm bar, then the absolutely positioned center form.
 */
package com.selnolia.view2.whatsapp;

import com.selnolia.core.utils.StringsUtil;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class NewChatPanel extends JPanel implements JOConfirmPanel.ConfirmBarListener {

	private JPanel pnConfirm;
	private JPanel pnCenter;
	/**
	 * Outcome of the dialog: false until confirm() passes every check, and cancel() sets it back
	 * to false.
	 */
	private boolean confirm;
	private JLabel lblMotivo;
	private JLabel lblObservao;
	private JPanel pnTitle;
	private JLabel lbLogo;
	private JOTextFieldNumber txPhone;
	private JTextField txName;
	private JLabel lblPorExemplo;


	public NewChatPanel() {
		initUI();
		update();
	}

	private void initUI(){
		setLayout(new BorderLayout(0, 0));
		setPreferredSize(new Dimension(400, 240));
		add(getPnTitle(), BorderLayout.NORTH);		
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getPnCenter(), BorderLayout.CENTER);
	}

	private void update(){
		
	}

	private JPanel getPnTitle()
	{
		if(pnTitle==null)
		{
			pnTitle = new JPanel(new BorderLayout());
			pnTitle.setBackground(OpColor.BLUE);
			pnTitle.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0,OpColor.GREEN));
			pnTitle.setPreferredSize(new Dimension(0, 30));
			pnTitle.add(getLbLogo());	
		}
		return pnTitle;
	}
	private JLabel getLbLogo()
	{
		if(lbLogo==null)
		{
			lbLogo = new JLabel();
			lbLogo.setHorizontalAlignment(JLabel.CENTER);
			lbLogo.setVerticalAlignment(JLabel.CENTER);
			lbLogo.setText("Nova conversa");
			lbLogo.setForeground(Color.WHITE);
			lbLogo.setFont(lbLogo.getFont().deriveFont(Font.PLAIN,20));
		}
		return lbLogo;
	}


	private JPanel getPnConfirm(){
		if(pnConfirm==null){
			// Passing this panel as the listener makes the bar call confirm() and cancel() below.
			pnConfirm = new JOConfirmPanel(this);
		}
		return pnConfirm;
	}

	private JPanel getPnCenter(){
		if(pnCenter==null){
			pnCenter = new JPanel();
			pnCenter.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			// Null layout, so every child sets its own bounds. The inputs start at x=158 and are
			// 197 wide, so they end at 355, inside the 400-pixel preferred width.
			pnCenter.setLayout(null);
			pnCenter.add(getLblMotivo());
			pnCenter.add(getLblObservao());
			pnCenter.add(getTxPhone());
			pnCenter.add(getTxName());
			pnCenter.add(getLblPorExemplo());
		}
		return pnCenter;
	}


	/**
	 * Validates before closing. The raw text must be 10 or 11 characters long, so 11988888888 (11)
	 * passes while 988888888 (9) fails the first check, and the name must satisfy
	 * StringsUtil.isValid. On any failure a message is shown, the panel stays visible and the
	 * confirm flag is unchanged.
	 */
	public void confirm()
	{
		String phone = txPhone.getText();
		if(phone.length() < 10) {
			JOMessageDialog.showMessage("O telefone deve incluir o DDD totalizando no mínimo 10 números");
			return;		
		}
		if(phone.length() > 11) {
			JOMessageDialog.showMessage("O telefone deve ter no máximo 11 números");
			return;		
		}
		if(!StringsUtil.isValid(txName.getText())) {
			JOMessageDialog.showMessage("O nome do contato é obrigatório");
			return;
		}
		confirm = true;
		// Hides the nearest focus-cycle-root ancestor, the container that holds this panel.
		getFocusCycleRootAncestor().setVisible(false);
	}
	

	public Long getPhone() {
		// Parses getValueString() rather than getText(). Callers should use it only after
		// isConfirm() is true, because an empty or non-numeric value makes the Long constructor
		// throw NumberFormatException.
		return new Long(txPhone.getValueString());
	}

	public String getCustomerName() {
		return txName.getText();
	}

	public void cancel()
	{
		confirm = false;
		// Same closing step as confirm(), but it records a negative outcome without any
		// validation.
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
			lblMotivo = new JLabel("Telefone:");
			lblMotivo.setHorizontalAlignment(SwingConstants.RIGHT);
			// Right-aligned so the label text ends at x=146, leaving a 12-pixel gap before the
			// phone field.
			lblMotivo.setBounds(73, 33, 73, 15);
		}
		return lblMotivo;
	}
	private JLabel getLblObservao() {
		if (lblObservao == null) {
			lblObservao = new JLabel("Nome do Cliente:");
			lblObservao.setHorizontalAlignment(SwingConstants.RIGHT);
			lblObservao.setBounds(6, 92, 140, 20);
		}
		return lblObservao;
	}
	private JOTextFieldNumber getTxPhone() {
		if (txPhone == null) {
			txPhone = new JOTextFieldNumber();
			txPhone.setAcceptOnlyIntegers(true);
			txPhone.setBounds(158, 27, 197, 26);
			txPhone.setColumns(10);
		}
		return txPhone;
	}
	private JTextField getTxName() {
		if (txName == null) {
			txName = new JTextField();
			txName.setBounds(158, 89, 197, 26);
			txName.setColumns(10);
		}
		return txName;
	}
	private JLabel getLblPorExemplo() {
		if (lblPorExemplo == null) {
			lblPorExemplo = new JLabel("exemplo: 11988888888");
			lblPorExemplo.setHorizontalAlignment(SwingConstants.CENTER);
			// The hint sits directly under the phone field, which spans y=27 to 53.
			lblPorExemplo.setBounds(158, 54, 197, 15);
		}
		return lblPorExemplo;
	}
}
