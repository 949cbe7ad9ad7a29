/*
 * Shows the progress of a PIX payment: a central label carries status text and, while waiting, a
 * QR code built from the payment payload, above an action bar holding a print button, a waiting
 * indicator and a cancel button. setQRImage puts the panel into its waiting state. setMessage
 * records the latest response type and switches to an error layout for failures, and reset clears
 * the QR image. Both buttons forward to the PixController given to the constructor, and the cancel
 * button picks its call from the type stored by the last setMessage. Child components are built
 * lazily by their getters, so each getter returns the same instance on every call.
 */
package com.selnolia.view2.payment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.selnolia.core.utils.OpImage;
import com.selnolia.integrations.pix.PixController;
import com.selnolia.integrations.pix.PixResponse.TypePixResponse;
import com.selnolia.view2.components.JODialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PixLoadingPanel extends JPanel{
	private JLabel lbMessage;
	/**
	 * Last response type passed to setMessage. It is null until the first call and is read by the
	 * cancel button to choose its action.
	 */
	private TypePixResponse type = null;
	private PixController listener;
	private JPanel pnActions;
	private JButton btCancel;
	private JButton btPrintQr;
	private JPanel pnActionsLeft;
	private JPanel pnActionsRight;
	private JPanel pnActionsCenter;
	private JLabel lbLoading;

	public PixLoadingPanel(PixController pixController) {
		this.listener = pixController;
		initUI();
		// setMessage must run before the first click, since type starts null and is compared here.
		// Timeout, error or user cancellation resets the payment flow through resetPayments, and
		// any other stored type calls abortPay.
		getBtCancel().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean showVoltar = type.equals(TypePixResponse.OPERATION_TIMEOUT) || type.equals(TypePixResponse.ERROR) || type.equals(TypePixResponse.OPERATION_CANCEL_BY_USER);
				if (showVoltar) {
					listener.resetPayments();
				} else {
					listener.abortPay();
				}
			}
		});
		
		getBtPrintQr().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.printPix();
				
			}
		});
	}

	public void setMessage(String message, TypePixResponse type) {
		System.out.println("PixLoadingPanel.setMessage() type:  "+type);
		this.type = type;
		getLbMessage().setText("<html>" + message + "</html>");
		// Failure types switch to the error layout: the QR icon is removed, the cancel button is
		// shown, and the waiting indicator and print button are hidden. Only setQRImage shows
		// those two again.
		boolean showVoltar = type.equals(TypePixResponse.OPERATION_TIMEOUT) || type.equals(TypePixResponse.ERROR) || type.equals(TypePixResponse.ERROR_INTERNET_FAIL);
		if (showVoltar) {
			getLbMessage().setIcon(null);
			getBtCancel().setVisible(true);
			getLbLoading().setVisible(false);
			getBtPrintQr().setVisible(false);
		}
		// The cancel button is hidden once an approval arrives. Because this check only runs while
		// the button is visible, it then stays hidden for later non-failure types. For example,
		// APPROVED hides it, and a following ERROR shows it again through the branch above.
		if (getBtCancel().isVisible()) {
			getBtCancel().setVisible(!type.equals(TypePixResponse.OPERATION_APPROVED));
		}
	}

	/**
	 * Enters the waiting state. The message is set as plain text, without the html wrapping that
	 * setMessage adds, and the indicator and print button are shown. The payload is then encoded
	 * as a 300x300 QR code and set as the label's icon, with the text drawn below it. On an
	 * encoding failure the stack trace is printed and the label keeps its previous icon.
	 */
	public void setQRImage(String payload, String message) {
		getLbMessage().setText(message);
		getLbLoading().setVisible(true);
		getBtPrintQr().setVisible(true);
		try {
			// The QR content is the payload text after a UTF-8 encode and decode round trip.
			String fileUrl = new String(payload.getBytes("UTF-8"), "UTF-8");
			//create img matrix
			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix matrix = writer.encode(fileUrl, BarcodeFormat.QR_CODE, 300, 300);
			BufferedImage image = MatrixToImageWriter.toBufferedImage(matrix);
			getLbMessage().setIcon(new ImageIcon(image));
		} catch (UnsupportedEncodingException | WriterException e) {
			e.printStackTrace();
		}
	}
	
	private void initUI() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		add(getPnActions(), BorderLayout.SOUTH);
		add(getLbMessage(), BorderLayout.CENTER);
	}

	/**
	 * The font is derived from the panel's font at 20pt. Text is centred and placed at the bottom,
	 * so a QR icon sits above the message.
	 */
	private JLabel getLbMessage() {
		if (lbMessage == null) {
			lbMessage = new JLabel();
			lbMessage.setText("");
			lbMessage.setFont(getFont().deriveFont(Font.PLAIN, 20f));
			lbMessage.setHorizontalTextPosition(SwingConstants.CENTER);
			lbMessage.setHorizontalAlignment(SwingConstants.CENTER);
			lbMessage.setVerticalTextPosition(SwingConstants.BOTTOM);
		}
		return lbMessage;
	}

	private JButton getBtCancel() {
		if (btCancel == null) {
			btCancel = new JButton("Cancelar");
			btCancel.setFont(btCancel.getFont().deriveFont(Font.PLAIN, 14f));
			btCancel.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return btCancel;
	}

	/**
	 * Action bar with a preferred height of 60, which is what counts in the SOUTH region. The
	 * print button sits in a 150-wide west column, the waiting indicator in the centre and the
	 * cancel button in a 150-wide east column, so the indicator stays centred between equal side
	 * columns.
	 */
	private JPanel getPnActions() {
		if (pnActions == null) {
			pnActions = new JPanel();
			pnActions.setBackground(Color.WHITE);
			pnActions.setLayout(new BorderLayout(0, 0));
			pnActions.setPreferredSize(new Dimension(80, 60));
			pnActions.add(getPnActionsLeft(), BorderLayout.WEST);
			pnActions.add(getPnActionsCenter(), BorderLayout.CENTER);
			pnActions.add(getPnActionsRight(), BorderLayout.EAST);
			
		}
		
		return pnActions;
	}

	public JButton getBtPrintQr() {
		if (btPrintQr == null) {
			btPrintQr = new JButton("Imprimir QR");
			btPrintQr.setFont(btPrintQr.getFont().deriveFont(Font.PLAIN, 14f));
		}
		return btPrintQr;
	}

	/**
	 * Waiting indicator with text and an image loaded through OpImage. It starts visible;
	 * setQRImage shows it and failure types in setMessage hide it.
	 */
	public JLabel getLbLoading() {
		if (lbLoading == null) {
			lbLoading = new JLabel();
			lbLoading.setText("Aguardando pagamento...");
			lbLoading.setIcon(OpImage.getInstance().getImageResource("/images/loading_peq.gif"));
			lbLoading.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return lbLoading;
	}

	private JPanel getPnActionsLeft() {
		if (pnActionsLeft == null) {
			pnActionsLeft = new JPanel();
			FlowLayout flowLayout = (FlowLayout) pnActionsLeft.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setVgap(10);
			pnActionsLeft.setOpaque(false);
			pnActionsLeft.setPreferredSize(new Dimension(150, 10));
			pnActionsLeft.add(getBtPrintQr());
		}
		return pnActionsLeft;
	}
	private JPanel getPnActionsRight() {
		if (pnActionsRight == null) {
			pnActionsRight = new JPanel();
			FlowLayout flowLayout = (FlowLayout) pnActionsRight.getLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
			flowLayout.setVgap(10);
			pnActionsRight.setOpaque(false);
			pnActionsRight.setPreferredSize(new Dimension(150, 10));
			pnActionsRight.add(getBtCancel());
		}
		return pnActionsRight;
	}
	private JPanel getPnActionsCenter() {
		if (pnActionsCenter == null) {
			pnActionsCenter = new JPanel(new BorderLayout());
			pnActionsCenter.setOpaque(false);
			pnActionsCenter.add(getLbLoading(), BorderLayout.CENTER);
		}
		return pnActionsCenter;
	}
	
	/**
	 * Standalone preview that renders a fixed payload as a QR code in a 750x500 dialog. The panel
	 * gets no controller, so this is only for viewing the layout.
	 */
	public static void main(String[] args) {
		
		String test  = "00020101021226640014br.gov.bcb.pix2542pix.asaas.com/qr/cobv/pay_91490144685100785204000053039865802BR5925LOJA EXEMPLO SERVICOS LTD6012Porto Alegre61080000000062070503***6304FB4F";
		
		JODialog d = new JODialog();
		PixLoadingPanel p = new PixLoadingPanel(null);
		p.setQRImage(test, "gsgsgsgsgssg");
		d.setSize(new Dimension(750, 500));
		d.getContentPane().add(p);
		d.setVisible(true);
	}

	/**
	 * Clears only the QR icon. The message text, the stored type and button visibility stay as
	 * they were.
	 */
	public void reset() {
		getLbMessage().setIcon(null);
		
	}


}
