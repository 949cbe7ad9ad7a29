/*
 * Lets the user pick a future date, hour and quarter-hour for an order and reports the result
 * through getValue. A date picker that defaults to today and two combos for hour and minute sit in
 * an absolutely positioned centre panel. A title bar sits above them, and a confirm bar below
 * calls confirm or cancel. confirm validates the choice and sets the confirm flag before hiding
 * the enclosing window. getValue then rebuilds the same date from the widgets, so it must be read
 * after confirm has run and before the widgets change.
 */
package com.selnolia.view2.order.scheduler;

import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdatepicker.JDatePicker;
import org.jdatepicker.UtilDateModel;

public class OrderSchedulerSelectView extends JPanel implements JOConfirmPanel.ConfirmBarListener {
	
	private JPanel pnConfirm;
	private JPanel panel;
	private JLabel lblDatahoraAgendamento;
	private JDatePicker jdScheduler;
	private JLabel lblEssaVendaEstar;
	private JLabel lbTitulo;
	/**
	 * Set only by a confirm that passes every check; while it is false, getValue returns null.
	 */
	private boolean confirm;
	private JComboBox<String> cbHour;
	private JComboBox<String> cbMinute;
	private JLabel lblData;
	private JPanel pnTitle;
	private JLabel lbLogo;
	
	/**
	 * Create the panel.
	 */
	public OrderSchedulerSelectView() {
		setSize(new Dimension(400, 280)); 
		this.setPreferredSize(new Dimension(400, 280));
		setLayout(new BorderLayout(0, 0));
		add(getPnConfirm(), BorderLayout.SOUTH);

		add(getPanel(), BorderLayout.CENTER);
		add(getPnTitle(), BorderLayout.NORTH);
	}

	private JPanel getPnTitle() {
		if (pnTitle == null) {
			pnTitle = new JPanel(new BorderLayout());
			pnTitle.setBackground(OpColor.BLUE);
			pnTitle.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, OpColor.GREEN));
			pnTitle.setPreferredSize(new Dimension(0, 30));
			pnTitle.add(getLbLogo(), BorderLayout.CENTER);
		}
		return pnTitle;
	}
	private JLabel getLbLogo() {
		if (lbLogo == null) {
			lbLogo = new JLabel();
			lbLogo.setHorizontalAlignment(SwingConstants.CENTER);
			lbLogo.setVerticalAlignment(SwingConstants.CENTER);
			lbLogo.setText("Agendamento de venda");
			lbLogo.setForeground(Color.WHITE);
			lbLogo.setFont(lbLogo.getFont().deriveFont(Font.PLAIN,20F));
		}
		return lbLogo;
	}
	private JPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
		}
		return pnConfirm;
	}
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			// Null layout: every child positions itself with setBounds, so moving or resizing one
			// means editing its bounds by hand.
			panel.setLayout(null);
			panel.add(getLblDatahoraAgendamento());
			panel.add(getJdScheduler());
			panel.add(getCbHour());
			panel.add(getCbMinute());
			panel.add(getLblEssaVendaEstar()); 
			panel.setBorder(BorderFactory.createEtchedBorder());
			panel.add(getLblData());
		}
		return panel;
	}
	private JLabel getLblDatahoraAgendamento() {
		if (lblDatahoraAgendamento == null) {
			lblDatahoraAgendamento = new JLabel("Horário");
			lblDatahoraAgendamento.setBounds(29, 66, 184, 16);
		}
		return lblDatahoraAgendamento;
	}
	private JDatePicker getJdScheduler() {
		if (jdScheduler == null) {
			UtilDateModel model = new UtilDateModel();
			// The model is marked selected with today's date, so the picker starts with a value
			// and the null-date check in confirm fires only if the user clears it.
			model.setSelected(true);
			model.setValue(new Date());
			jdScheduler = new JDatePicker(model);
			jdScheduler.setBounds(39, 27, 250, 40);
		} 
		return jdScheduler;
	}
	
	private JComboBox<String> getCbHour() {
		if (cbHour == null) {
			cbHour = new JComboBox<String>(buildHours()); 
			// This works because buildHours uses unpadded strings, so "10" matches the item at
			// index 10.
			cbHour.setSelectedItem("10");
			cbHour.setBounds(39, 85, 60, 40);
		}
		return cbHour;
	}
	private JComboBox<String> getCbMinute() {
		if (cbMinute == null) {
			cbMinute = new JComboBox<String>(new String[] {"00", "15", "30", "45"} ); 
			cbMinute.setSelectedItem("00");
			cbMinute.setBounds(111, 85, 60, 40);
		}
		return cbMinute;
	}
	
	private String[] buildHours() {
		String[] hours = new String[24];
		// Items run from "0" to "23" without zero padding, which Integer.parseInt reads back
		// directly.
		for (int i = 0; i < hours.length; i++) { 
			hours[i] = String.valueOf(i); 
		} 
		return hours;
	}
	private JLabel getLblEssaVendaEstar() {
		if (lblEssaVendaEstar == null) {
			lblEssaVendaEstar = new JLabel("Após confirmação, a venda aparecerá na listagem de agendados.");
			lblEssaVendaEstar.setHorizontalAlignment(SwingConstants.CENTER);
			lblEssaVendaEstar.setBounds(18, 137, 353, 40);
		}
		return lblEssaVendaEstar;
	}

	@Override
	public void confirm() { 
		if (cbHour.getSelectedIndex() == -1)
		{
			JOMessageDialog.showMessage("A hora deve ser selecionada.");
			return;
		}
		if (cbMinute.getSelectedIndex() == -1)
		{
			JOMessageDialog.showMessage("O minuto deve ser selecionado.");
			return;
		}
		if (jdScheduler.getModel().getValue() == null)
		{
			JOMessageDialog.showMessage("A data deve ser selecionada.");
			return;
		} 
		Calendar cal = Calendar.getInstance();
		cal.setTime((Date) jdScheduler.getModel().getValue());
		// Keeps the picked day and replaces its time with the combo values, zeroing the seconds.
		cal.set( Calendar.HOUR_OF_DAY, Integer.parseInt(cbHour.getSelectedItem().toString()));
		cal.set( Calendar.MINUTE, Integer.parseInt(cbMinute.getSelectedItem().toString()));
		cal.set( Calendar.SECOND, 0 );
		// A past time would also fail the one-hour check below; testing it first gives it its own
		// message.
		if (cal.getTime().before(new Date()) )
		{
			JOMessageDialog.showMessage("A data de agendamento deve ser maior que a data/hora atual.");
			return;
		}
		long dif = cal.getTimeInMillis() - new Date().getTime();
		// Requires the time to be at least 3,600,000 ms, one hour, ahead of now. At 10:20, picking
		// 11:15 leaves 55 minutes and is rejected, while 11:30 leaves 70 minutes and passes.
		if (dif < 3600000)
		{
			JOMessageDialog.showMessage("O horário de agendamento tem que ser maior que uma hora do horário atual");
			return;
		}
		this.confirm = true;
		// Hides the window or dialog that holds this view, which ends the selection.
		getFocusCycleRootAncestor().setVisible(false);
	}

	@Override
	public void cancel() {
		// Leaves the confirm flag false, so getValue returns null.
		getFocusCycleRootAncestor().setVisible(false);
	}
	
	public Date getValue() {
		if (this.confirm) {
			Calendar cal = Calendar.getInstance();
			// Repeats the computation from confirm using the widgets' current state instead of a
			// stored result.
			cal.setTime((Date) jdScheduler.getModel().getValue());
			cal.set( Calendar.HOUR_OF_DAY, Integer.parseInt(cbHour.getSelectedItem().toString()));
			cal.set( Calendar.MINUTE, Integer.parseInt(cbMinute.getSelectedItem().toString()));
			cal.set( Calendar.SECOND, 0 );
			return cal.getTime();
		}
		return null;
	}
	private JLabel getLblData() {
		if (lblData == null) {
			lblData = new JLabel("Data");
			lblData.setBounds(29, 6, 184, 16);
		}
		return lblData;
	}
}
