/*
 * Shows a delivery quote from the iFood Entrega Fácil logistics source and lets the user pick a
 * payment method to confirm a courier. The panel opens with a loading overlay and a disabled OK
 * button. showEntity requests the quote, and setValue fills the labels, hides the overlay and
 * enables OK. confirm reads the stored quote's payment methods, so it can only work after setValue
 * has run. The caller reads isConfirm and getValue once the enclosing window has been hidden by a
 * successful confirm or by cancel.
 */
package com.selnolia.view2.deliveryservices;

import com.selnolia.application.Pdv;
import com.selnolia.core.deliveryservices.DeliveryBudgetResponseDTO;
import com.selnolia.core.deliveryservices.DeliveryPaymentDTO;
import com.selnolia.core.deliveryservices.DeliveryRequestDTO;
import com.selnolia.core.deliveryservices.DeliveryResponseDTO;
import com.selnolia.core.deliveryservices.LogisticSourceEnum;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JODialogOptions;
import com.selnolia.view2.components.JOLoadingPanel;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class DeliveryRequestBudgetPanel extends JPanel implements JOConfirmPanel.ConfirmBarListener {
	private JPanel pnTitle;
	private JLabel lbTitle;
	private JOConfirmPanel pnConfirm;
	private JPanel pnCenter;
	private JLabel label;
	private JLabel lblInformaesDeEntrega;
	private JLabel lbDeliveryInfos;
	private JLabel lblPagamentosAceitos;
	private JLabel lbPayments;
	private boolean confirm;
	private JOLoadingPanel pnLoadingPanel;
	
	private DeliveryBudgetResponseDTO dto;
	private DeliveryRequestDTO value;

	public DeliveryRequestBudgetPanel() {
		initUI();
		// OK stays disabled until a quote arrives, so confirm cannot run while dto is still null.
		getLoadingPanel().showLoading("Buscando cotação de entrega no iFood, aguarde...");
		getPnConfirm().getBtnOk().setEnabled(false);
		
	}
	
	public void showEntity(){

		// On success the quote goes to setValue. On error a message is shown, and the loading
		// overlay and disabled OK button stay in place.
		Pdv.getInstance().getOrderController().requestDeliveryBudget(LogisticSourceEnum.IFOOD_ENTREGA_FACIL, new ActionClientListener<DeliveryBudgetResponseDTO>() {

			@Override
			public void onSucess(String message, DeliveryBudgetResponseDTO result)  {
				setValue(result);
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(message);
			}

			@Override
			public void onFinish() {
				
			}
		});
		
	}
	
	/**
	 * Stores the quote for later use by confirm and renders it as HTML so the JLabel can show
	 * several lines.
	 */
	public void setValue( DeliveryBudgetResponseDTO dto) {  
		this.dto = dto;
			
			StringBuilder st = new StringBuilder("<html>");
			st.append("Taxa bruta: ").append("<b>").append(DoubleUtil.toCurrency(dto.getGrossValue())).append("</b><br/>");
			st.append("Desconto: (-) ").append("<b>").append(DoubleUtil.toCurrency(dto.getDiscount())).append("</b><br/>");
			// The fee to pay is gross minus discount; for example, a gross value of 10.0 with a
			// discount of 2.5 is shown as the currency form of 7.5.
			st.append("Taxa a pagar: (=) ").append("<b>").append(DoubleUtil.toCurrency(dto.getGrossValue() - dto.getDiscount())).append("</b><br/>");
			st.append("---- ").append("<br/>");
			// The distance is divided by 1000 to match the km label, and the two times below are
			// divided by 60 to match the minutes label.
			st.append("Distância da loja: ").append("<b>").append(dto.getDistance()/1000).append(" km</b><br/>");
			st.append("Tempo minimo para retirada: ").append("<b>").append(dto.getDeliveryTimeMin()/60).append(" minutos</b><br/>");
			st.append("Tempo máximo para retirada: ").append("<b>").append(dto.getDeliveryTimeMax()/60).append(" minutos </b><br/>");
			st.append("</html>");
			
			getLbDeliveryInfos().setText(st.toString());
			
			StringBuilder stPayments = new StringBuilder("<html>");
			// Each method is written as brand, a dash and method, followed by a comma and a space,
			// the last one included. An empty list leaves the label with only the html tags.
			for(DeliveryPaymentDTO pay: dto.getPaymentMethods()) {
				stPayments.append(pay.getBrand()).append("-").append(pay.getMethod()).append(", ");
			}
			stPayments.append("</html>");
			
			getLbPayments().setText(stPayments.toString());
	
			// The overlay is removed and OK is enabled only after both labels have been filled.
			getLoadingPanel().hideLoading();
			getPnConfirm().getBtnOk().setEnabled(true);
			
	}

	private void initUI() {
		setSize(600,400);
		setPreferredSize(new Dimension(600,400));
		setLayout(new BorderLayout(0, 0));
		add(getPnTitle(), BorderLayout.NORTH);
		// The center panel is wrapped by the loading panel instead of being added directly, so the
		// overlay can cover it while loading.
		add(getLoadingPanel(), BorderLayout.CENTER);
		add(getPnConfirm(), BorderLayout.SOUTH);
	}
	
	private JOLoadingPanel getLoadingPanel() {
		if(pnLoadingPanel == null) {
			pnLoadingPanel = new JOLoadingPanel(getPnCenter());
		}
		return pnLoadingPanel;
	}
	
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			// With no layout manager, each child label is placed by the setBounds coordinates set
			// in its own getter.
			pnCenter.setLayout(null);
			pnCenter.add(getLblInformaesDeEntrega());
			pnCenter.add(getLbDeliveryInfos());
			pnCenter.add(getLblPagamentosAceitos());
			pnCenter.add(getLbPayments());
		}
		return pnCenter;
	}

	private JPanel getPnTitle() {
		if (pnTitle == null) {
			pnTitle = new JPanel(new BorderLayout());
			pnTitle.setBackground(Color.WHITE);
			pnTitle.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, Color.RED));
			pnTitle.setPreferredSize(new Dimension(0, 30));
			pnTitle.add(getLbLogo(), BorderLayout.CENTER);
			pnTitle.add(getLabel(), BorderLayout.WEST);
		}
		return pnTitle;
	}
	
	private JLabel getLbLogo() {
		if (lbTitle == null) {
			lbTitle = new JLabel();
			lbTitle.setHorizontalAlignment(SwingConstants.CENTER);
			lbTitle.setVerticalAlignment(SwingConstants.CENTER);
			lbTitle.setText("Entrega Fácil iFood - solicitação de entregador");
			lbTitle.setForeground(Color.RED);
			lbTitle.setFont(lbTitle.getFont().deriveFont(Font.PLAIN, 20f));
		}
		return lbTitle;
	}
	
	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.getBtnOk().setText("CONFIRMAR entregador");
			pnConfirm.getBtnOk().setPreferredSize(new Dimension(170,35));
		}
		return pnConfirm;
	}

	
	@Override
	public void confirm() {
			
		// Offers the quote's payment methods in an options dialog; isConfirm is checked as soon as
		// showList returns.
		JODialogOptions<DeliveryPaymentDTO> pn = new JODialogOptions<DeliveryPaymentDTO>(JODialog.getInstance(),"Selecione o método de pagamento", this.dto.getPaymentMethods());
		pn.showList();
		
		if(pn.isConfirm()){
			
			// This local dto is a new request and hides the quote field of the same name. value is
			// set before the server replies, so getValue returns this request even if confirmation
			// later fails.
			DeliveryRequestDTO dto = new DeliveryRequestDTO();
			dto.setPayment( pn.getValue());
			dto.setLogistic(LogisticSourceEnum.IFOOD_ENTREGA_FACIL);
			this.value = dto;
			System.out.println("OrderListView.actionStatus() CONFIRMOU!!!!!");

			getLoadingPanel().showLoading("Confirmando entregador com o iFoood, aguarde....");
			
			Pdv.getInstance().getOrderController().confirmDeliveryBudget(dto, new ActionClientListener<DeliveryResponseDTO>() {
				
				@Override
				public void onSucess(String message, DeliveryResponseDTO result)  {
					// On success the panel marks itself confirmed and hides its focus cycle root
					// ancestor, which closes the enclosing window for the caller.
					getLoadingPanel().hideLoading();
					confirm = true;
					getFocusCycleRootAncestor().setVisible(false);
				}
				
				@Override
				public void onFinish() {
					
				}
				
				@Override
				public void onExceptionToUser(String message, Exception e) {
					// On failure confirm keeps its previous value and the panel stays open, so the
					// user can try again or cancel.
					getLoadingPanel().hideLoading();
					JOMessageDialog.showMessage(message);
					
				}
			});
			
		}else{
			System.out.println("EntregaFacilBudgetPanel.confirm() NAO CONFIRMOU....");
		}
	}

	@Override
	public void cancel() {
		// Cancelling clears confirm before hiding the enclosing window, so a caller that checks
		// isConfirm sees false.
		confirm = false;
		getFocusCycleRootAncestor().setVisible(false);
		
	}
	
	private JLabel getLabel() {
		if (label == null) {
			label = new JLabel("");
			label.setIcon(OpImage.getInstance().getImageResource("/images/order_ifood.png"));
		}
		return label;
	}
	private JLabel getLblInformaesDeEntrega() {
		if (lblInformaesDeEntrega == null) {
			lblInformaesDeEntrega = new JLabel("Informações de entrega");
			lblInformaesDeEntrega.setBounds(42, 20, 184, 16);
		}
		return lblInformaesDeEntrega;
	}
	private JLabel getLbDeliveryInfos() {
		if (lbDeliveryInfos == null) {
			lbDeliveryInfos = new JLabel("");
			lbDeliveryInfos.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			lbDeliveryInfos.setBackground(Color.WHITE);
			lbDeliveryInfos.setOpaque(true);
			lbDeliveryInfos.setBounds(66, 40, 495, 135);
		}
		return lbDeliveryInfos;
	}
	private JLabel getLblPagamentosAceitos() {
		if (lblPagamentosAceitos == null) {
			lblPagamentosAceitos = new JLabel("Pagamentos aceitos");
			lblPagamentosAceitos.setBounds(42, 184, 184, 16);
		}
		return lblPagamentosAceitos;
	}
	private JLabel getLbPayments() {
		if (lbPayments == null) {
			lbPayments = new JLabel("");
			lbPayments.setOpaque(true);
			lbPayments.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			lbPayments.setBackground(Color.WHITE);
			lbPayments.setBounds(66, 201, 495, 76);
		}
		return lbPayments;
	}

	/**
	 * Callers read this together with getValue after the enclosing window has been hidden.
	 */
	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	public DeliveryRequestDTO getValue() {
		return value;
	}
}
