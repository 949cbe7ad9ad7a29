package com.selnolia.view2.basic;

import java.awt.Color;

/**
 * Cores padrão das telas.
 * BLUE: fundo e texto dos títulos; GREEN: borda de destaque e abas selecionadas;
 * BLUE2: preços e marcação; ORANGE: destaque ao passar o mouse e títulos de TEF.
 */
public class OpColor {

	public static final Color BLUE = new Color(18, 56, 102);
	public static final Color GREEN = new Color(40, 167, 69);
	public static final Color BLUE2 = new Color(33, 122, 201);
	public static final Color ORANGE = new Color(240, 128, 0);

	/**
	 * Converts a hex string such as "03fc62" (a leading '#' is also accepted) to a colour; null,
	 * empty or malformed input gives black.
	 */
	public static Color hexToColor(String hex) {
		if (hex == null) {
			return Color.BLACK;
		}
		String value = hex.trim();
		if (value.startsWith("#")) {
			value = value.substring(1);
		}
		if (value.length() != 6) {
			return Color.BLACK;
		}
		try {
			return new Color(Integer.parseInt(value, 16));
		} catch (NumberFormatException e) {
			return Color.BLACK;
		}
	}
}
