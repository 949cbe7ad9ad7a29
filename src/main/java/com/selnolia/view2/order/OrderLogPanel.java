/*
 * Read-only history view for one order, shown with a title bar, a scrolling text area and a
 * confirm bar. The constructor builds the components, then update fills them: the title from the
 * order's table and account, and the body with one line per log entry, built by
 * StringsUtil.buildOrderLogText. Both confirm and cancel just hide the enclosing window.
 */
package com.selnolia.view2.order;

import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderLog;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class OrderLogPanel extends JPanel implements JOConfirmPanel.ConfirmBarListener{
	private JOConfirmPanel pnConfirm;
	private JTextArea txLog;
	private JLabel lbTitle;
	private JScrollPane scLog;



	public OrderLogPanel(Order order, List<OrderLog> accountsTable){
		initUI();
		update(order, accountsTable);
	}
	private void update(Order order, List<OrderLog> logs){
	    System.out.println("OrderLogPanel.update()!!!!");
		// With table 5 and account 12 the title ends "mesa: 5 e comanda: 12"; with neither, only
		// the prefix shows.
		StringBuilder title = new StringBuilder("Histórico  ");
		if(order.getTable()!=null){
			title.append(" mesa: ").append(order.getTable());
		}
		if(order.getAccount()!=null){
			if(order.getTable()!=null){
				title.append(" e");
			}
			title.append(" comanda: ").append(order.getAccount());
		}
		getLbTitle().setText(title.toString());
		StringBuilder st = new StringBuilder();
		// Each entry ends with a newline, including the last; an empty list leaves the area blank,
		// and logs must not be null.
		for(OrderLog orderLog : logs){
			st.append(StringsUtil.buildOrderLogText(orderLog, order)).append("\n");
		}
		getTxLog().setText(st.toString());

	}

	private void initUI(){
		setLayout(new BorderLayout(0, 0));
		this.setPreferredSize(new Dimension(600, 360));
		add(getLbTitle(), BorderLayout.NORTH);
		add(getScLog(), BorderLayout.CENTER);
		add(getPnConfirm(), BorderLayout.SOUTH);
	}

	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			// A single light-gray line on top separates the bar from the log.
			pnConfirm.setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.LIGHT_GRAY));
		}
		return pnConfirm;
	}
	private JLabel getLbTitle() {
		if (lbTitle == null) {
			lbTitle = new JLabel("");
			lbTitle.setForeground(Color.WHITE);
			lbTitle.setBackground(OpColor.GREEN);
			lbTitle.setOpaque(true);
			// Zero width is fine because the north slot stretches the label across; only the
			// 40-pixel height matters.
			lbTitle.setPreferredSize(new Dimension(0, 40));
			lbTitle.setHorizontalAlignment(SwingConstants.CENTER);
			lbTitle.setVerticalAlignment(SwingConstants.CENTER);
			lbTitle.setFont(lbTitle.getFont().deriveFont(18F));

		}
		return lbTitle;
	}

	/**
	 * Nothing is saved or returned, so confirm behaves exactly like cancel.
	 */
	@Override
	public void confirm() {
		this.getFocusCycleRootAncestor().setVisible(false);

	}
	@Override
	public void cancel() {
		this.getFocusCycleRootAncestor().setVisible(false);
	}
	public JScrollPane getScLog() {
		if (scLog == null) {
			scLog = new JScrollPane();
			scLog.setViewportView(getTxLog());
			scLog.setBorder(null);
			scLog.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		}
		return scLog;
	}

	public JTextArea getTxLog() {
		if (txLog == null) {
			txLog = new JTextArea();
			txLog.setLineWrap(true);
			txLog.setWrapStyleWord(true);
			txLog.setEditable(false);
		}
		return txLog;
	}
}
