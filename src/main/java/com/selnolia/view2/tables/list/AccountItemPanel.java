/*
 * Renders one account as a small tile with three parts: a narrow coloured strip on the left shows
 * the account status, the account name sits in the centre in a large font, and the customer name
 * runs along the bottom. The constructor builds the labels first and then fills them from the held
 * Account. update() can be called again to refresh the same tile, and setSelected changes only the
 * tile background.
 */
package com.selnolia.view2.tables.list;

import com.selnolia.core.tables.Account;
import com.selnolia.core.tables.TableAccountStatusEnum;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.view2.basic.OpColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AccountItemPanel extends JPanel {
	
	private JLabel lbNumber;
	private Account account;
	private JLabel lbStatus;
	private JLabel lbCustomerName;

	public AccountItemPanel(Account account) {
		this.account = account;
		initUI();
		// update() writes into the labels, so it must run after initUI(), whose getters create
		// them.
		update();
	}
	
	public void update() {
		lbNumber.setText(account.getName());
		// The strip colour follows the status: translucent green for OPENED, translucent red for
		// IN_CLOSING, and plain white for any other status, which blends into the tile background.
		if(account.getStatus() == TableAccountStatusEnum.OPENED) {
			lbStatus.setBackground(new Color(51, 204, 51, 150));
		}else if(account.getStatus() == TableAccountStatusEnum.IN_CLOSING) {
			lbStatus.setBackground(new Color(255, 0, 0, 150));
		}else {
			lbStatus.setBackground(Color.WHITE);
		}
		
		// A customer name that StringsUtil rejects clears the label, so no text from an earlier
		// update is left behind.
		if(StringsUtil.isValid(account.getCustomerName())) {
			lbCustomerName.setText(account.getCustomerName());
		}else {
			lbCustomerName.setText("");
		}
	}

	private void initUI() {
		setPreferredSize(new Dimension(120, 45));
		setLayout(new BorderLayout(0, 0));
		setBackground(Color.WHITE);
		add(getLbStatus(), BorderLayout.WEST);
		add(getLbNumber(), BorderLayout.CENTER);
		add(getLbCustomerName(), BorderLayout.SOUTH);
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
	}
	
	private JLabel getLbStatus() {
		if (lbStatus == null) {
			lbStatus = new JLabel("");
			lbStatus.setOpaque(true);
			// Only the 8-pixel width matters here; the BorderLayout WEST slot stretches the height
			// to the tile.
			lbStatus.setPreferredSize(new Dimension(8, 0));
		}
		return lbStatus;
	}

	private JLabel getLbNumber() {
		if (lbNumber == null) {
			lbNumber = new JLabel("1");
			try {
				lbNumber.setFont(lbNumber.getFont().deriveFont(20f));
			} catch (Exception e) {
				e.printStackTrace();
			}
			lbNumber.setHorizontalAlignment(JLabel.CENTER);
			lbNumber.setForeground(Color.DARK_GRAY);
		}
		return lbNumber;
	}
	
	private JLabel getLbCustomerName() {
		if (lbCustomerName == null) {
			lbCustomerName = new JLabel("");
			try {
				lbCustomerName.setFont(lbCustomerName.getFont().deriveFont(12f));
			} catch (Exception e) {
			}
			lbCustomerName.setHorizontalAlignment(JLabel.CENTER);
			lbCustomerName.setForeground(Color.DARK_GRAY);
		}
		return lbCustomerName;
	}

	/**
	 * Retorna a propriedade account
	 * 
	 * @return a propriedade account
	 */
	public Account getAccount() {
		return account;
	}

	public void setSelected(boolean selected) {
		if (selected) {
			setBackground(OpColor.GREEN.brighter());
		} else {
			setBackground(Color.WHITE);
		}
	}
	
}
