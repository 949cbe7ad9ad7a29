/*
 * Draws one catalog entry as a 117x117 white tile. A price label sits at the top right for
 * products, the name at the bottom, and a picture is painted beneath both once loaded. The
 * constructor lays out the labels and fills their text. updateImage must be called separately, as
 * CatalogGroupPanel does from a background thread. It fetches a picture sized to the tile, which
 * paintComponent draws.
 */
package com.selnolia.view2.product;

import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.product.CatalogItem;
import com.selnolia.core.product.Product;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.basic.OpColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CatalogItemPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private CatalogItem<?> option;

	private JLabel lblName;

	private JLabel lblPrice;

	/**
	 * Null until updateImage succeeds, and paintComponent draws nothing meanwhile. A failed load
	 * keeps the previous value and only prints the stack trace.
	 */
	private Image image;

	private JPanel pnPrice;

	private OrderSourceEnum orderSource;

	public CatalogItemPanel(CatalogItem<?> option, MouseListener mouseListener, OrderSourceEnum orderSource) {
		this.option = option;
		this.orderSource = orderSource;
		addMouseListener(mouseListener);
		initUI();
		update();
	}

	/**
	 * @return the option
	 */
	public CatalogItem<?> getOption() {
		return option;
	}

	public void updateImage() {
		try{
			// CARREGA A IMAGEM NO TAMANHO DO BOTAO
			image = OpImage.getInstance().getImageByCatalogItem(option, getPreferredSize().width-1, getPreferredSize().height-1);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void update() {
		// Wrapping the name in html lets long names break across lines instead of being cut off.
		getLblName().setText(new StringBuilder("<html>").append(option.getName()).append("</html>").toString());
		boolean isProduct = option instanceof Product;
		getLblPrice().setVisible(isProduct);
		if (isProduct) {
			String price = "" ;
			// The delivery price wins only when it is positive and the source asks for delivery
			// prices. The check is left to right, so orderSource is dereferenced only for a
			// positive delivery price. A delivery price of 0 always shows the normal price.
			if (((Product) option).getPriceDelivery() > 0 && orderSource.isPriceDelivery()) {
				price = DoubleUtil.toCurrency(((Product) option).getPriceDelivery());
			} else {
				price = DoubleUtil.toCurrency(((Product) option).getPrice());
			}
			getLblPrice().setText(price);
		}
	}

	private void initUI() {
		setPreferredSize(new Dimension(117, 117));
		setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		add(getLblName(), BorderLayout.SOUTH);
		// The price panel is transparent, so the picture shows beside the price; the name label is
		// translucent white.
		add(getPnPrice(), BorderLayout.NORTH);

	}

	/**
	 * @return
	 */
	private JPanel getPnPrice() {
		if (pnPrice == null) {
			pnPrice = new JPanel();
			pnPrice.setLayout(new BorderLayout());
			pnPrice.setOpaque(false);
			pnPrice.add(getLblPrice(), BorderLayout.EAST);
		}
		return pnPrice;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;

		if (image != null) {
			int x = 1;
			int y = 1;
			
			// Drawn at (1,1) inside the one-pixel border, after the background fill and before the
			// children paint. The labels therefore appear on top of the picture.
			g2d.drawImage(image, x, y, null);
		}
	}

	/**
	 * @return
	 */
	private JLabel getLblName() {
		if (lblName == null) {
			// Placeholder text; update() replaces it in the constructor.
			lblName = new JLabel("Nome do produto");
			lblName.setOpaque(true);
			lblName.setVerticalAlignment(SwingConstants.BOTTOM);
			lblName.setBackground(new Color(255, 255, 255, 230));
		}
		return lblName;
	}

	/**
	 * @return
	 */
	private JLabel getLblPrice() {
		if (lblPrice == null) {
			// Placeholder; update() sets the real price or hides the label for non-products.
			lblPrice = new JLabel("R$ 10,00");
			lblPrice.setHorizontalAlignment(SwingConstants.RIGHT);
			lblPrice.setForeground(OpColor.BLUE2);
			lblPrice.setFont(lblPrice.getFont().deriveFont(Font.BOLD).deriveFont(16f));
			lblPrice.setBackground(new Color(255, 255, 255, 240));
			lblPrice.setOpaque(true);

		}
		return lblPrice;
	}
	
}
