/*
 * Stand-in for jdatepicker 2.x's org.jdatepicker.JDatePicker (not served on Maven Central), not
 * the real library: written from the project's calls (new JDatePicker(UtilDateModel), getModel,
 * use as a component).
 */
package org.jdatepicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Date field with a calendar button. The day can be typed as dd/MM/yyyy (an empty field clears
 * the selection, an invalid one is put back) or picked in a month grid that the button opens,
 * which also offers "Hoje" and "Limpar". Every choice goes to the model.
 */
public class JDatePicker extends JPanel {

	private static final Locale PT_BR = new Locale("pt", "BR");
	private static final String[] WEEK_DAYS = { "D", "S", "T", "Q", "Q", "S", "S" };

	private final UtilDateModel model;
	private final JTextField txDate;
	private final JButton btCalendar;
	private final JPopupMenu popup;
	private final JLabel lbMonth;
	private final JPanel pnDays;
	/** First day of the month shown in the grid. */
	private final Calendar shownMonth = Calendar.getInstance();

	public JDatePicker(UtilDateModel model) {
		this.model = model;
		setLayout(new BorderLayout(2, 0));
		setOpaque(false);

		txDate = new JTextField(10);
		txDate.addActionListener(e -> commitText());
		txDate.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commitText();
			}
		});
		add(txDate, BorderLayout.CENTER);

		btCalendar = new JButton("...");
		btCalendar.setMargin(new java.awt.Insets(2, 6, 2, 6));
		btCalendar.addActionListener(e -> showCalendar());
		add(btCalendar, BorderLayout.EAST);

		lbMonth = new JLabel("", SwingConstants.CENTER);
		lbMonth.setFont(lbMonth.getFont().deriveFont(Font.BOLD));
		pnDays = new JPanel(new GridLayout(0, 7, 1, 1));
		pnDays.setBackground(Color.WHITE);
		popup = new JPopupMenu();
		popup.add(buildCalendarPanel());

		model.addChangeListener(e -> updateText());
		updateText();
	}

	public UtilDateModel getModel() {
		return model;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		txDate.setEnabled(enabled);
		btCalendar.setEnabled(enabled);
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
		f.setLenient(false);
		return f;
	}

	private void updateText() {
		Date value = model.getValue();
		txDate.setText(value == null ? "" : format().format(value));
	}

	private void commitText() {
		String text = txDate.getText().trim();
		if (text.isEmpty()) {
			model.setSelected(false);
			return;
		}
		try {
			Date typed = format().parse(text);
			Date current = model.getValue();
			if (current == null || !format().format(current).equals(format().format(typed))) {
				model.setValue(typed);
			}
		} catch (ParseException e) {
			updateText();
		}
	}

	private JPanel buildCalendarPanel() {
		JPanel pn = new JPanel(new BorderLayout(0, 4));
		pn.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		JButton btPrevious = new JButton("<");
		btPrevious.addActionListener(e -> moveMonth(-1));
		JButton btNext = new JButton(">");
		btNext.addActionListener(e -> moveMonth(1));
		JPanel pnHeader = new JPanel(new BorderLayout());
		pnHeader.add(btPrevious, BorderLayout.WEST);
		pnHeader.add(lbMonth, BorderLayout.CENTER);
		pnHeader.add(btNext, BorderLayout.EAST);
		pn.add(pnHeader, BorderLayout.NORTH);

		pn.add(pnDays, BorderLayout.CENTER);

		JButton btToday = new JButton("Hoje");
		btToday.addActionListener(e -> pick(new Date()));
		JButton btClear = new JButton("Limpar");
		btClear.addActionListener(e -> {
			model.setSelected(false);
			popup.setVisible(false);
		});
		JPanel pnFooter = new JPanel(new GridLayout(1, 2, 4, 0));
		pnFooter.add(btToday);
		pnFooter.add(btClear);
		pn.add(pnFooter, BorderLayout.SOUTH);
		return pn;
	}

	private void showCalendar() {
		Date value = model.getValue();
		shownMonth.setTime(value != null ? value : model.getDay());
		shownMonth.set(Calendar.DAY_OF_MONTH, 1);
		fillDays();
		popup.show(this, 0, getHeight());
	}

	private void moveMonth(int months) {
		shownMonth.add(Calendar.MONTH, months);
		fillDays();
	}

	private void fillDays() {
		String month = new DateFormatSymbols(PT_BR).getMonths()[shownMonth.get(Calendar.MONTH)];
		lbMonth.setText(Character.toUpperCase(month.charAt(0)) + month.substring(1) + " " + shownMonth.get(Calendar.YEAR));

		pnDays.removeAll();
		for (String d : WEEK_DAYS) {
			JLabel lb = new JLabel(d, SwingConstants.CENTER);
			lb.setForeground(Color.GRAY);
			pnDays.add(lb);
		}
		Date value = model.getValue();
		Calendar selected = null;
		if (value != null) {
			selected = Calendar.getInstance();
			selected.setTime(value);
		}
		Calendar today = Calendar.getInstance();

		int blanks = shownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		for (int i = 0; i < blanks; i++) {
			pnDays.add(new JLabel());
		}
		int days = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			Calendar c = (Calendar) shownMonth.clone();
			c.set(Calendar.DAY_OF_MONTH, day);
			JButton bt = new JButton(String.valueOf(day));
			bt.setMargin(new java.awt.Insets(0, 0, 0, 0));
			bt.setPreferredSize(new Dimension(38, 32));
			if (sameDay(c, selected)) {
				bt.setFont(bt.getFont().deriveFont(Font.BOLD));
				bt.setForeground(Color.BLUE.darker());
			} else if (sameDay(c, today)) {
				bt.setForeground(Color.RED.darker());
			}
			Date picked = c.getTime();
			bt.addActionListener(e -> pick(picked));
			pnDays.add(bt);
		}
		pnDays.revalidate();
		popup.pack();
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Keeps the time of day the model held and changes only the day.
	 */
	private void pick(Date day) {
		Calendar c = Calendar.getInstance();
		c.setTime(model.getDay());
		Calendar d = Calendar.getInstance();
		d.setTime(day);
		c.set(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
		model.setValue(c.getTime());
		popup.setVisible(false);
	}
}
