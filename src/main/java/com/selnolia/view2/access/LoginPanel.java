/*
 * Builds a login form with a logo header, login and password fields and a confirm bar, and passes
 * the user's choice to a LoginListener. Pressing Enter in either field and the bar's confirm
 * action both run the same validation in confirm. The texts go to checkLogin only when both fields
 * pass StringsUtil.isValid. Otherwise an error dialog is shown and nothing reaches the listener.
 * Cancel goes straight to cancelLogin, and every child component is built lazily by its getter and
 * assembled once in initUI.
 */
package com.selnolia.view2.access;

import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOConfirmPanel.ConfirmBarListener;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.customer.TextFieldPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class LoginPanel extends JPanel implements ConfirmBarListener {
	private JOConfirmPanel pnConfirm;
	private JTextField txLogin;
	private JTextField txPassword;
	private JPanel pnCenter;
	/**
	 * Called directly by confirm and cancel with no null check, so a null listener given to the
	 * constructor would cause a NullPointerException on either action.
	 */
	private LoginListener listener;
	private JPanel pnTitle;
	private JLabel lbLogo;
	
	public LoginPanel(LoginListener listener) {
		this.listener = listener;
		initUI();
	}
	/**
	 * Each getter builds its component on first call, so these calls fix the single instances that
	 * the key listeners and confirm reuse later.
	 */
	private void initUI() {
		setPreferredSize(new Dimension(300, 250));
		setLayout(new BorderLayout(0, 0));
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getPnCenter(), BorderLayout.CENTER);
		add(getPnTitle(), BorderLayout.NORTH);
		
	}
	
	private JPanel getPnTitle() {
		if (pnTitle == null) {
			pnTitle = new JPanel(new BorderLayout());
			pnTitle.setBackground(OpColor.BLUE);
			pnTitle.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, OpColor.GREEN));
			pnTitle.setPreferredSize(new Dimension(10,34));
			pnTitle.add(getLbLogo(), BorderLayout.CENTER );
		}
		return pnTitle;
	}
	private JLabel getLbLogo() {
		if (lbLogo == null) {
			lbLogo = new JLabel();
			lbLogo.setHorizontalAlignment(SwingConstants.CENTER);
			lbLogo.setVerticalAlignment(SwingConstants.CENTER);
			
			lbLogo.setIcon(OpImage.getInstance().getImageResource("/images/opdv_branco.png"));
		}
		return lbLogo;
	}
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setLayout(new VerticalLayout());
			pnCenter.add(new TextFieldPanel("Informe o login", getTxLogin()));
			pnCenter.add(new TextFieldPanel("Informe a senha", getTxPassword()));
			pnCenter.setBorder(new EmptyBorder(10, 20, 10, 20));
		}
		return pnCenter;
	}
	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			// Passing this registers the panel as the bar's ConfirmBarListener, so the bar can
			// call back the confirm and cancel methods below.
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
			
		}
		return pnConfirm;
	}
	
	private JTextField getTxLogin() {
		if (txLogin == null) {
			txLogin = new JTextField();
			txLogin.setPreferredSize(new Dimension(100, 35));
			txLogin.setText("");
			// Enter in the login field submits at once without moving to the password field first;
			// a password that fails validation is then reported by confirm.
			txLogin.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						confirm();
					}
				}
			});
		}
		return txLogin;
	}
	private JTextField getTxPassword() {
		if (txPassword == null) {
			// The JPasswordField masks the typed characters on screen, but it is stored as a
			// JTextField and its getText still returns the plain text that is handed to
			// checkLogin.
			txPassword = new JPasswordField();
			txPassword.setPreferredSize(new Dimension(100, 35));
			txPassword.setText("");
			txPassword.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						confirm();
					}
				}
			});
		}
		return txPassword;
	}
	@Override
	public void confirm() {
		// The login is checked first, so when both fields fail only the login message appears;
		// each failure returns early and the listener is never called.
		if (!StringsUtil.isValid(getTxLogin().getText())) {
			JOMessageDialog.showMessage("Por favor, informe o login para continuar.",JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if (!StringsUtil.isValid(getTxPassword().getText())) {
			JOMessageDialog.showMessage("Por favor, informe a senha para continuar.",JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Both fields are read again here instead of being cached, so the listener gets whatever
		// they hold at the moment of confirming.
		listener.checkLogin(getTxLogin().getText(), getTxPassword().getText());
	}

	@Override
	public void cancel() {
		listener.cancelLogin();
	}
}
