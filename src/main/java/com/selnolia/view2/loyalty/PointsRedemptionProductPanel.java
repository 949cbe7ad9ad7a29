/*
 * One row of the redemption list: product image on the left, name in the middle, and the points
 * cost with a "Selecionar" toggle on the right. The constructor stores the option and fills the
 * text labels; the image is set separately by updateImage, which PoinsRedemptionView runs from a
 * background worker once every row exists. The toggle is exposed through getBtRedeem so the parent
 * can attach its listener, store the option on it and clear it when another row is picked.
 */
package com.selnolia.view2.loyalty;

import com.selnolia.core.loyalty.LoyaltyPointOptionRedeem;
import com.selnolia.core.utils.OpImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

@SuppressWarnings("serial")
public class PointsRedemptionProductPanel extends JPanel  {
	private JLabel lbProductImage;
	private JLabel lblLbproductname;
	private JPanel pnPointsAndConfirm;
	private JLabel lbProductTotalPoints;
	private JToggleButton btRedeem;

	private LoyaltyPointOptionRedeem productRedeem;
	private LoyaltyPointOptionRedeem option;
	
	public PointsRedemptionProductPanel(LoyaltyPointOptionRedeem product) {
		this.productRedeem = product;
		setBackground(Color.WHITE);
		setLayout(new BorderLayout(0, 0));
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
		add(getLbProductImage(), BorderLayout.WEST);
		add(getLblLbproductname(), BorderLayout.CENTER);
		add(getPnPointsAndConfirm(), BorderLayout.EAST);
		update(productRedeem);
	}
	
	
	/**
	 * The labels read from productRedeem, while the argument is stored in option, which
	 * updateImage reads. The two leading spaces keep the name off the image.
	 */
	private void update(LoyaltyPointOptionRedeem option) {
		this.option = option;
		getLbProductTotalPoints().setText( productRedeem.getPointsToRedeem() + " pontos " );
		getLblLbproductname().setText( "  " + productRedeem.getName());

	}
	private JLabel getLbProductImage() {
		if (lbProductImage == null) {
			lbProductImage = new JLabel("");
			lbProductImage.setPreferredSize( new Dimension(60,60));
		}
		return lbProductImage;
	}
	private JLabel getLblLbproductname() {
		if (lblLbproductname == null) {
			lblLbproductname = new JLabel("lbProductName");
			lblLbproductname.setFont( lblLbproductname.getFont().deriveFont(Font.PLAIN,16f) );
		}
		return lblLbproductname;
	}
	private JPanel getPnPointsAndConfirm() {
		if (pnPointsAndConfirm == null) {
			pnPointsAndConfirm = new JPanel();
			pnPointsAndConfirm.setOpaque(false);
			pnPointsAndConfirm.setLayout(new FlowLayout(FlowLayout.LEFT,0,2));
			pnPointsAndConfirm.add(getLbProductTotalPoints());
			pnPointsAndConfirm.add(getBtRedeem());
		}
		return pnPointsAndConfirm;
	}

	private JLabel getLbProductTotalPoints() {
		if (lbProductTotalPoints == null) {
			lbProductTotalPoints = new JLabel("");
		}
		return lbProductTotalPoints;
	}
	/**
	 * Created once and reused, so the listener and client property the parent adds stay on the
	 * button this row shows.
	 */
	public JToggleButton getBtRedeem() {
		if (btRedeem == null) {
			btRedeem = new JToggleButton("Selecionar");
			btRedeem.setPreferredSize(new Dimension(100,40));
		}
		return btRedeem;
	}
	
	/**
	 * A product id above zero loads that product's named image scaled to 60 by 60, matching the
	 * label's preferred size; with no image name, or when loading returns null, the label keeps no
	 * icon. A product id of zero or below shows the fixed cash_redeem.png resource instead.
	 */
	public void updateImage() {
		if ( option.getProductId() > 0 ) {
			if (productRedeem.getProductImage() != null) {
				Image im = OpImage.getInstance().getImageByImageName(productRedeem.getProductImage(), 60, 60);
				if (im != null) {
					getLbProductImage().setIcon(new ImageIcon(im));
				}
			}
		}else {
			getLbProductImage().setIcon( OpImage.getInstance().getImageResource("/images/cash_redeem.png") );
		}
	}
}
