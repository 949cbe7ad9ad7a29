/*
 * Displays one analytics entry as a bordered white tile: a large centered value colored from the
 * entry's hex color, with the description in smaller text below. The value is formatted by type.
 * CURRENCY parses an integer and formats it as currency, DATE turns an ISO timestamp into
 * day/month/year hour:minute, and any other type shows the raw text.
 */
package com.selnolia.view2.customer.analitics;

import com.selnolia.core.sync.dtos.CustomerAnaliticsInfoDTO;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.basic.OpColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ResumeInfoPanel extends JPanel {

	private JLabel lbValue;
	private JLabel lbLabel;
	private CustomerAnaliticsInfoDTO info;

	public ResumeInfoPanel(CustomerAnaliticsInfoDTO info) {
		this.info = info;
		initUI();
		setValue(info);

	}

	public void setValue(CustomerAnaliticsInfoDTO info) {
		System.out.println("ResumeInfoPanel.setValue() " + info);
		getLbLabel().setText(" " + info.getDescription());
		getLbValue().setText(" " + getFormatedValue(info));
		getLbValue().setForeground(OpColor.hexToColor(info.getColor()));

	}

	private String getFormatedValue(CustomerAnaliticsInfoDTO dto) {
		// A null value shows a dash. When the value is non-null, getType must be non-null too,
		// because equals is called on it below.
		if (dto.getValue() == null)
			return "-";

		if (dto.getType().equals("CURRENCY")) {
			// The value must be an integer string; a decimal such as "12.50" makes parseInt throw
			// NumberFormatException.
			return DoubleUtil.toCurrency(Integer.parseInt(dto.getValue()));
		}

		if (dto.getType().equals("DATE")) {
			System.out.println("date: " + dto.getValue());
			try {
				// The input needs milliseconds and a zone designator such as Z or -03. An
				// unparsable value falls back to the raw text.
				return new SimpleDateFormat("dd/MM/yyyy HH:mm")
						.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").parse(dto.getValue()));

			} catch (ParseException e) {
				return dto.getValue();
			}
		}
		return dto.getValue();
	}

	private void initUI() {
		setLayout(new BorderLayout(0, 0));
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		add(getLbValue(), BorderLayout.CENTER);
		add(getLbLabel(), BorderLayout.SOUTH);

	}

	/**
	 * The placeholder text and light gray color stay only until setValue, which the constructor
	 * calls right after initUI.
	 */
	private JLabel getLbValue() {
		if (lbValue == null) {
			lbValue = new JLabel("New label");
			lbValue.setHorizontalAlignment(SwingConstants.CENTER);
			lbValue.setForeground(Color.LIGHT_GRAY);
			lbValue.setFont(lbValue.getFont().deriveFont(16f));
		}
		return lbValue;
	}

	private JLabel getLbLabel() {
		if (lbLabel == null) {
			lbLabel = new JLabel("New label");
			lbLabel.setFont(lbLabel.getFont().deriveFont(12f));
		}
		return lbLabel;
	}

	public CustomerAnaliticsInfoDTO getInfo() {
		return info;
	}

	public void setInfo(CustomerAnaliticsInfoDTO info) {
		this.info = info;
	}
}
