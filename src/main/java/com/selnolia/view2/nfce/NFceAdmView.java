/*
 * Shows completed, non-canceled orders in a chosen date range with their NFC-e invoice state. From
 * this screen the user can reprint a note, retry one note, select several rows and emit them as a
 * batch, export a month's notes or export the loaded orders to CSV. The constructor builds the
 * component tree through lazy getters, fills the month list, attaches the table mouse listener and
 * then loads data; each later step reads fields that the earlier steps created. Loading and
 * emission are asynchronous calls on the NFC-e controller that report back through
 * ActionClientListener callbacks. A batch is a chain of those callbacks that shares the success
 * counter, the error list and the emitingNfces flag.
 */
package com.selnolia.view2.nfce;

import com.selnolia.application.Pdv;
import com.selnolia.core.nfce.ErroNFceLote;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderFilters;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.payment.PaymentMethod;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JOLoadingPanel;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.nfce.avulsa.NFCeAvulsaView;
import com.selnolia.view2.nfce.table.JTableNFce;
import com.selnolia.view2.nfce.table.TableModelNFce;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;
import org.jdatepicker.JDatePicker;
import org.jdatepicker.UtilDateModel;

/**
 * Acts as the listener for its own confirm bar and dialog. The confirm action closes the window,
 * and the cancel action is ignored while a batch emission is running.
 */
public class NFceAdmView extends JPanel implements JOConfirmPanel.ConfirmBarListener, JODialog.JODialogListener {

	private Logger log = Logger.getLogger(this.getClass().getName());

	private JPanel pnNorth;
	private JOConfirmPanel pnConfirm;
	private JPanel pnTitle;
	private JPanel pnFilters;
	private JScrollPane scVouchers;
	private JTableNFce tbOrders;
	private JLabel lbLogo;
	private JPanel pnCenter;
	private JOLoadingPanel pnLoadingPanel;
	private JComboBox<Date> cbMonths;
	private JButton btnExportarNotas;
	private JButton btnNewNFCe;
	private JPanel pnExportFilter;
	private JPanel pnSearchNotas;
	private JLabel lblBuscarNotasNo;
	private JDatePicker jdIni;
	private JDatePicker jdEnd;
	private JLabel lblAt;
	private JButton btnBuscar;
	private JLabel lblMsParaExportar;
	private JPanel panel;
	private JLabel lbTotal;
	private JLabel lblNotasAvulsasNo;
	private JButton btnEnviarProximas;
	/**
	 * Full result of the last successful load, assigned in the update callback. The payment-method
	 * filter narrows only the rows handed to the table, so batch selection, batch emission and CSV
	 * export all work on this whole list rather than on the visible rows.
	 */
	private List<Order> orders;
	private JButton btnExportarParaArquivo;
	/**
	 * Overwritten in the constructor from the store setting before the first load. It decides
	 * whether the delivery fee is subtracted in the table, in the emitted-total label and in the
	 * CSV export.
	 */
	private boolean removeDeliveryFee = true;
	private JComboBox cbSource;
	/**
	 * Batch counters and the error list are reset at the start of every batch in nfceLoteEmit. The
	 * success count and the errors are shown in the result panel when the chain ends.
	 */
	private int nfceSuccessCount = 0;
	private int nfceErrorCount = 0;
	private List<ErroNFceLote> errors = new ArrayList<ErroNFceLote>();
	private JComboBox cbMethodKeys;
	/**
	 * True from the moment a batch starts until its last order has been processed; cancel checks
	 * it so the window cannot be closed mid-chain.
	 */
	private boolean emitingNfces;
	private JPanel pnSelectNFCes;
	private JCheckBox chckbxNewCheckBox;

	public NFceAdmView() {
		initUI();
		populate();
		initEvents();
		// The stand-alone note button is only visible when the instance type is SERVER.
		getBtnNewNFCe().setVisible(Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.SERVER);
		// A store value of 1 means the delivery fee is left out of the notes.
		this.removeDeliveryFee = Pdv.getInstance().getSettingsController().getStore().getNfceRemoveDeliveryFee() == 1;
		// Runs last because update reads the date pickers, both combo boxes and removeDeliveryFee,
		// which all have to be in place by now.
		update();
	}

	/**
	 * Adds the current month and the three before it, four entries in all, newest first.
	 * Calendar.add clamps the day, so starting from the 31st a step back lands on the last day of
	 * a shorter month. Only month and year are rendered, but the full Date is what the export
	 * receives.
	 */
	private void populate() {
		Calendar cal = Calendar.getInstance();
		cbMonths.addItem(cal.getTime());
		for (int i = 0; i < 3; i++) {
			cal.add(Calendar.MONTH, -1);
			cbMonths.addItem(cal.getTime());
		}
		cbMonths.setSelectedIndex(0);
	}

	/**
	 * Refreshes the hint label, shows the loading overlay, builds the filter from the screen
	 * controls and asks the controller for the orders. The table and the total label are filled in
	 * the success callback.
	 */
	private void update() {
		System.out.println("NFceAdmView.update()");
		String text = "<html>Notas avulsas não são listadas ";
		if(removeDeliveryFee) {
			text += "<br/>A taxa de entrega não é incluida na nota";
		}
		text += "</html>";
		this.getLblNotasAvulsasNo().setText(text);
		
		getLoadingPanel().showLoading("Carregando vendas...");
		OrderFilters filters = new OrderFilters();

		Calendar calIni = Calendar.getInstance();
		// The date picker getters mark both models as selected, so each picker yields a date, and
		// both start on today. The start date is moved to 00:00:00 and the end date to 23:59:59,
		// so with the defaults the first load covers the whole current day.
		calIni.setTime((Date) this.jdIni.getModel().getValue());
		calIni.set(Calendar.HOUR_OF_DAY, 0);
		calIni.set(Calendar.MINUTE, 0);
		calIni.set(Calendar.SECOND, 0);

		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime((Date) this.jdEnd.getModel().getValue());
		calEnd.set(Calendar.HOUR_OF_DAY, 23);
		calEnd.set(Calendar.MINUTE, 59);
		calEnd.set(Calendar.SECOND, 59);

		filters.setInitDate(calIni.getTime());
		filters.setEndDate(calEnd.getTime());
		// Every PDV status except CANCELED is accepted, and only complete orders are requested.
		filters.setStatus(OrderStatusEnum.valuesPDV().stream().filter(e -> e != OrderStatusEnum.CANCELED).collect(Collectors.toList()));
		filters.setOrderComplete(true);

		if (cbSource.getSelectedIndex() > 0) {
			List<OrderSourceEnum> sources = new ArrayList<OrderSourceEnum>();
			sources.add((OrderSourceEnum) cbSource.getSelectedItem());
			filters.setSources(sources);
		}
		filters.setInverse(true);
		System.out.println("FILTERS: " + filters);
		// The old total is cleared while loading; updateNotasEmitidas writes the new one.
		this.lbTotal.setText("");
		Pdv.getInstance().getNfceController().load(filters, new ActionClientListener<List<Order>>() {

			@Override
			public void onSucess(String message, List<Order> result) {
				orders = result;

				PaymentMethod method = (PaymentMethod) cbMethodKeys.getSelectedItem();
				List<Order> filteredOrders = orders;

				if (cbMethodKeys.getSelectedIndex() > 0) {
					System.out.println("VAI FILTRAR POR PAGAMENTO....");
					filteredOrders = orders.stream().filter(o -> isPayment(method.getMethodKey(), o.getPayments())).collect(Collectors.toList());
				}
				
				tbOrders.setOrders(filteredOrders, removeDeliveryFee);
				// The total is computed from the unfiltered result, so choosing a payment method
				// changes the rows shown but not the total.
				updateNotasEmitidas(result);
				getLoadingPanel().hideLoading();
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(message);
				getLoadingPanel().hideLoading();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	
	/**
	 * Returns true as soon as any payment's method key matches ignoring case, so a key of "PIX"
	 * matches a payment stored as "pix". An empty payment list gives false.
	 */
	private boolean isPayment(String methodKey, List<OrderPayment> payments) {
		if(payments.stream().filter(p -> p.getMethodKey().equalsIgnoreCase(methodKey)).findFirst().orElse(null) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reprints the note of the order currently selected in the table. Only the loading overlay is
	 * updated on success, and errors are shown in a dialog.
	 */
	private void reprint() {
		Order selected = this.tbOrders.getSelected();
		getLoadingPanel().showLoading("Reimprimindo...");
		Pdv.getInstance().getNfceController().reprint(selected, new ActionClientListener<Void>() {

			@Override
			public void onSucess(String message, Void result) {
				getLoadingPanel().hideLoading();
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(message);
				getLoadingPanel().hideLoading();
			}

			@Override
			public void onFinish() {
			}
		});
	}
	/**
	 * Retries emission for the selected order. An already authorized order returns with only a
	 * console message, and an order with no payments is refused with a message, because a note
	 * cannot be emitted without payment methods.
	 */
	private void retryNFCe() {
		Order selected = this.tbOrders.getSelected();
		if(selected.getInvoiceStatus() == OrderStatusInvoiceEnum.AUTHORIZED) {
			System.out.println("Nota ja emitida não faz nada....");
			return;
		}
		
		if(selected.getPayments().isEmpty()) {
			log.info("Venda sem formas de pagamento informada, não será possível emitir a nota...");
			JOMessageDialog.showMessage("Venda sem formas de pagamento informada, não será possível emitir a nota...");
			return;
		}
		getLoadingPanel().showLoading("Reimitindo nota...");
		Pdv.getInstance().getNfceController().invoiceCreateRetry(selected, new ActionClientListener<Void>() {

			@Override
			public void onSucess(String message, Void result) {
				JOMessageDialog.showMessage(message);
				getLoadingPanel().hideLoading();
				// After a retry the total is recomputed from the orders held by the table model.
				// Those are the payment-filtered rows, whereas update totals the full result.
				updateNotasEmitidas(((TableModelNFce) tbOrders.getModel()).getOrders());
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				JOMessageDialog.showMessage(message);
				getLoadingPanel().hideLoading();
				
			}
		});
	}

	/**
	 * Adds up only AUTHORIZED orders. When the fee is removed, each order counts as total minus
	 * delivery fee, so an order of 50 with a fee of 5 adds 45.
	 */
	private void updateNotasEmitidas(List<Order> result) {
		int total = 0;
		for (Order order : result) {
			if (order.getInvoiceStatus() == OrderStatusInvoiceEnum.AUTHORIZED) {
				total += removeDeliveryFee ? (order.getTotal() - order.getDeliveryFee()) : order.getTotal();
			}
		}
		this.lbTotal.setText("<html>Total de notas emitidas: <b>" + DoubleUtil.toCurrency(total) + "</b></html>");
	}

	private void incrementSucess() {
		nfceSuccessCount++;
	}

	/**
	 * Stores the failing order's workshift count together with the controller's message, so the
	 * result panel can show which sale failed and why.
	 */
	private void incrementError(int workshiftCount, String message) {
		nfceErrorCount++;

		ErroNFceLote error = new ErroNFceLote();
		error.setMessage(message);
		error.setWorkshiftCount(workshiftCount);
		errors.add(error);
	}

	/**
	 * Marks or unmarks every loaded order except those already AUTHORIZED or in CONTINGENCY, which
	 * can never join a batch. The table is then redrawn and the emit button's label and visibility
	 * are refreshed.
	 */
	private void nfceLoteSelect(boolean selected) {
		orders.forEach(o -> {
			if (o.getInvoiceStatus() == OrderStatusInvoiceEnum.AUTHORIZED || o.getInvoiceStatus() == OrderStatusInvoiceEnum.CONTINGENCY) {
				return;
			}
			o.setSelected(selected);
		});
		((TableModelNFce) this.getTbVouchers().getModel()).fireTableDataChanged();
		updateButton();

	}
	
	/**
	 * Takes the selected orders from the full list, asks for confirmation and then locks the
	 * screen against closing. The OK button is disabled and the flag is set before the chain
	 * starts, and the counters and error list are reset. The list is reversed, so orders are
	 * emitted in the opposite order to the loaded list.
	 */
	private void nfceLoteEmit() {
		List<Order> selectedOrders = orders.stream().filter(o -> o.isSelected()).collect(Collectors.toList());
		if (!JOMessageDialog.showMessageQuestion("Deseja tentar emitir as " + selectedOrders.size() + " selecionados? Essa operação não pode ser cancelada.")) {
			return;
		}
		this.emitingNfces = true;
		this.getPnConfirm().getBtnOk().setEnabled(false);
		nfceErrorCount = 0;
		nfceSuccessCount = 0;
		errors = new ArrayList<ErroNFceLote>();
		System.out.println("NFceAdmView.retry50() >>>>  " + selectedOrders);
		Collections.reverse(selectedOrders);
		getLoadingPanel().showLoading("Iniciando emissão...");
		emitNfce(selectedOrders, 0);
	}

	/**
	 * Processes one order and calls itself from the callback for the next index, so only one
	 * emission is in flight at a time. A failure is recorded and does not stop the chain. The
	 * parameter orders is the selected batch and hides the field of the same name.
	 */
	private void emitNfce(List<Order> orders, int indexAtual) {
		// Reaching the end of the batch shows the result panel, re-enables OK and clears the flag,
		// which lets the window close again. With zero selected orders this branch runs on the
		// first call.
		if (indexAtual >= orders.size()) {
			System.out.println("terminou.....");
			getLoadingPanel().hideLoading();
			NFCeLoteEmitResultPanel panel = new NFCeLoteEmitResultPanel();
			panel.setResult(nfceSuccessCount, errors);
			JODialog.getInstance().show(panel);
			this.getPnConfirm().getBtnOk().setEnabled(true);
			this.emitingNfces = false;
			return;
		}

		final Order actual = orders.get(indexAtual);
		// An authorized order is skipped synchronously, without a controller call and without
		// touching either counter.
		if (actual.getInvoiceStatus() == OrderStatusInvoiceEnum.AUTHORIZED) {
			emitNfce(orders, indexAtual + 1);
			return;
		}

		System.out.println("emitNfce: emitindo nota para o pedido.... " + actual);

		Pdv.getInstance().getNfceController().invoiceCreateRetry(actual, new ActionClientListener<Void>() {

			@Override
			public void onSucess(String message, Void result) {
				System.out.println("emitida a nota numero: " + actual.getInvoiceNumber());
				// The progress text uses a one-based position; after the third of ten orders it
				// reads 3/10. It is only updated on success.
				getLoadingPanel().showLoading("Emitindo ... " + (indexAtual+1) + "/" + orders.size());
				incrementSucess();
				emitNfce(orders, indexAtual + 1);
			}

			@Override
			public void onExceptionToUser(String message, Exception e) {
				incrementError(actual.getWorkShiftCount(), message);
				emitNfce(orders, indexAtual + 1);
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * The loading panel wraps the center panel, so calling getLoadingPanel here builds the
	 * filters, the table and the footer. initEvents depends on tbOrders existing once this has
	 * run.
	 */
	private void initUI() {
		this.setPreferredSize(new Dimension(980, 600));
		setLayout(new BorderLayout(0, 0));
		add(getPnNorth(), BorderLayout.NORTH);
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getLoadingPanel(), BorderLayout.CENTER);
	}

	/**
	 * Counts the selected orders in the full list. With 3 selected the button reads "Emitir as 3
	 * selecionadas", and with none it is hidden.
	 */
	private void updateButton() {
		List<Order> selectedOrders = orders.stream().filter(o -> o.isSelected()).collect(Collectors.toList());
		this.getBtnEnviarProximas().setText("Emitir as " + selectedOrders.size() + " selecionadas");
		this.getBtnEnviarProximas().setVisible(selectedOrders.size() > 0);
	}

	private void initEvents() {
		MouseAdapter mouseAdapter = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The reprint and retry columns act on their row, and the select column toggles the
				// row selection. They must match the column order of JTableNFce.
				int col = tbOrders.columnAtPoint(e.getPoint());
				tbOrders.rowAtPoint(e.getPoint());
				if (col == TableModelNFce.COLUMN_ACTION_REPRINT) {
					reprint();
				} else if (col == TableModelNFce.COLUMN_ACTION_RETRY) {
					retryNFCe();
				} else if (col == TableModelNFce.COLUMN_ACTION_SELECT) {
					// Toggling acts on the table's selected order. AUTHORIZED and CONTINGENCY rows
					// are ignored, as in nfceLoteSelect, and only the changed row is redrawn
					// before the button count is refreshed.
					Order order = tbOrders.getSelected();
					if(order.getInvoiceStatus() == OrderStatusInvoiceEnum.AUTHORIZED || order.getInvoiceStatus() == OrderStatusInvoiceEnum.CONTINGENCY) {
						return;
					}
					order.setSelected(!order.isSelected());
					tbOrders.updateSelectRow(order);
					updateButton();
				}
			}
		};
		tbOrders.addMouseListener(mouseAdapter);
	}

	private JPanel getPnNorth() {
		if (pnNorth == null) {
			pnNorth = new JPanel();
			pnNorth.setLayout(new BorderLayout(0, 0));
			pnNorth.add(getPnTitle(), BorderLayout.NORTH);
		}
		return pnNorth;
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
			lbLogo.setText("Notas fiscais (NFC-e)");
			lbLogo.setForeground(Color.WHITE);
			lbLogo.setFont(lbLogo.getFont().deriveFont(Font.PLAIN, 20f));
		}
		return lbLogo;
	}

	/**
	 * The cancel button is hidden, so the visible bar offers only OK, which closes the window
	 * through confirm.
	 */
	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.getBtnCancel().setVisible(false);
		}
		return pnConfirm;
	}

	private JPanel getPnFilters() {
		if (pnFilters == null) {
			pnFilters = new JPanel(new BorderLayout());
			pnFilters.add(getBtnNewNFCe(), BorderLayout.WEST);
			pnFilters.add(getPnExportFilters(), BorderLayout.CENTER);
			pnFilters.add(getPnSearchNotas(), BorderLayout.SOUTH);
		}
		return pnFilters;
	}

	private JPanel getPnExportFilters() {
		if (pnExportFilter == null) {
			pnExportFilter = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
			pnExportFilter.add(getLblMsParaExportar());
			pnExportFilter.add(getCbMonths());
			pnExportFilter.add(getBtnExportarNotas());
		}
		return pnExportFilter;
	}

	private JTableNFce getTbVouchers() {
		if (tbOrders == null) {
			tbOrders = new JTableNFce();
		}
		return tbOrders;
	}

	private JScrollPane getScVouchers() {
		if (scVouchers == null) {
			scVouchers = new JScrollPane();
			scVouchers.setBorder(null);
			scVouchers.setViewportView(getTbVouchers());
		}
		return scVouchers;
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel(new BorderLayout());
			pnCenter.add(getPnFilters(), BorderLayout.NORTH);
			pnCenter.add(getScVouchers(), BorderLayout.CENTER);
			pnCenter.add(getPanel(), BorderLayout.SOUTH);
		}
		return pnCenter;
	}

	/**
	 * This panel is the component placed in CENTER and owns pnCenter. showLoading and hideLoading
	 * therefore cover the filters, the table and the footer together.
	 */
	private JOLoadingPanel getLoadingPanel() {
		if (pnLoadingPanel == null) {
			pnLoadingPanel = new JOLoadingPanel(getPnCenter());
		}
		return pnLoadingPanel;
	}

	@Override
	public void confirm() {
		// Hides the focus-cycle root that contains this panel, which closes the window the screen
		// is shown in.
		this.getFocusCycleRootAncestor().setVisible(false);
	}

	@Override
	public void cancel() {
		System.out.println("NFceAdmView.cancel()!!!!!!!  emitingNfces " + emitingNfces);
		// While a batch is running the cancel request is dropped, so the window stays open until
		// emitNfce reaches the end of the list.
		if(this.emitingNfces) {
			return;
		}
		this.getFocusCycleRootAncestor().setVisible(false);
	}

	private JComboBox<Date> getCbMonths() {
		if (cbMonths == null) {
			cbMonths = new JComboBox<Date>();
			cbMonths.setPreferredSize(new Dimension(200, 40));
			// Shows each Date as the full month name followed by a four-digit year, using the
			// default locale.
			cbMonths.setRenderer(new DefaultListCellRenderer() {

				SimpleDateFormat sd = new SimpleDateFormat("MMMMM yyyy");

				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					JLabel lb = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					lb.setText(sd.format(value));
					return lb;
				}
			});
		}
		return cbMonths;
	}

	private JButton getBtnExportarNotas() {
		if (btnExportarNotas == null) {
			btnExportarNotas = new JButton("Exportar Notas");
			btnExportarNotas.setPreferredSize(new Dimension(160, 40));
			btnExportarNotas.setBackground(Color.GREEN);
			// Exports the notes of the month chosen in the combo box. No loading overlay is shown,
			// and both outcomes end in a message dialog.
			btnExportarNotas.addActionListener(e -> Pdv.getInstance().getNfceController().exportNFce((Date) getCbMonths().getSelectedItem(), new ActionClientListener<Void>() {

				@Override
				public void onSucess(String message, Void result) {
					JOMessageDialog.showMessage(message);
				}

				@Override
				public void onExceptionToUser(String message, Exception e) {
					JOMessageDialog.showMessage(message);

				}

				@Override
				public void onFinish() {
				}
			}));
		}
		return btnExportarNotas;
	}

	private JButton getBtnNewNFCe() {
		if (btnNewNFCe == null) {
			btnNewNFCe = new JButton("Nova nota avulsa");
			btnNewNFCe.setPreferredSize(new Dimension(160, 40));
			// Warns that a stand-alone note creates no sale and adds no cash, then opens the
			// stand-alone note form in a dialog.
			btnNewNFCe.addActionListener(e -> {
				JOMessageDialog.showMessage("Somente será emitida uma nota fiscal sem gerar venda ou entrar em seu caixa o valor da nota.");
				JODialog.getInstance().show(new NFCeAvulsaView());
			});
		}
		return btnNewNFCe;
	}

	private JPanel getPnSearchNotas() {
		if (pnSearchNotas == null) {
			pnSearchNotas = new JPanel();
			pnSearchNotas.setBorder(new MatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
			FlowLayout flowLayout = (FlowLayout) pnSearchNotas.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			pnSearchNotas.add(getLblBuscarNotasNo());
			pnSearchNotas.add(getTextField());
			pnSearchNotas.add(getLblAt());
			pnSearchNotas.add(getTextField_1());
			pnSearchNotas.add(getCbSource());
			pnSearchNotas.add(getCbMethodKeys());
			pnSearchNotas.add(getBtnBuscar());
			pnSearchNotas.add(getLblNotasAvulsasNo());
		}
		return pnSearchNotas;
	}

	private JLabel getLblBuscarNotasNo() {
		if (lblBuscarNotasNo == null) {
			lblBuscarNotasNo = new JLabel("Buscar:");
		}
		return lblBuscarNotasNo;
	}

	private JDatePicker getTextField() {
		if (jdIni == null) {
			UtilDateModel dateModel = new UtilDateModel();
	        dateModel.setSelected(true);
	        jdIni = new JDatePicker(dateModel);
		}
		return jdIni;
	}

	private JDatePicker getTextField_1() {
		if (jdEnd == null) {
			UtilDateModel aux = new UtilDateModel();
	        aux.setSelected(true);
	        jdEnd = new JDatePicker(aux);
		}
		return jdEnd;
	}

	private JLabel getLblAt() {
		if (lblAt == null) {
			lblAt = new JLabel("até");
		}
		return lblAt;
	}

	private JButton getBtnBuscar() {
		if (btnBuscar == null) {
			btnBuscar = new JButton("Buscar");
			// Reloads the table with the current dates, source and payment method.
			btnBuscar.addActionListener(e -> update());
		}
		return btnBuscar;
	}

	private JLabel getLblMsParaExportar() {
		if (lblMsParaExportar == null) {
			lblMsParaExportar = new JLabel("Mês para exportar:");
		}
		return lblMsParaExportar;
	}

	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setBorder(new MatteBorder(1, 0, 1, 0, Color.LIGHT_GRAY));
			panel.setLayout(new BorderLayout(0, 0));
			// The CSV button sits on the east side, the selection controls on the west, and the
			// total label takes the center, which is the default position for an add with no
			// constraint.
			panel.add(getBtnExportarParaArquivo(), BorderLayout.EAST);
			panel.add(getPnSelectNFCes(), BorderLayout.WEST);

			panel.add(getLbTotal());
		}
		return panel;
	}

	private JLabel getLbTotal() {
		if (lbTotal == null) {
			lbTotal = new JLabel("0");
			lbTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return lbTotal;
	}

	private JLabel getLblNotasAvulsasNo() {
		if (lblNotasAvulsasNo == null) {
			lblNotasAvulsasNo = new JLabel("");
			lblNotasAvulsasNo.setForeground(Color.GRAY);
		}
		return lblNotasAvulsasNo;
	}

	private JButton getBtnEnviarProximas() {
		if (btnEnviarProximas == null) {
			btnEnviarProximas = new JButton("Emitir as notas selecionadas");
			btnEnviarProximas.addActionListener(e -> nfceLoteEmit());
			btnEnviarProximas.setVisible(false);
		}
		return btnEnviarProximas;
	}

	private JButton getBtnExportarParaArquivo() {
		if (btnExportarParaArquivo == null) {
			btnExportarParaArquivo = new JButton("Exportar tabela para CSV");
			btnExportarParaArquivo.addActionListener(e -> {
				getLoadingPanel().showLoading("Exportando relatório...");
				// Exports the full list from the last load rather than the payment-filtered rows,
				// and applies the same delivery-fee rule as the table.
				Pdv.getInstance().getNfceController().exportReport(orders, removeDeliveryFee, new ActionClientListener<Void>() {

					@Override
					public void onSucess(String message, Void result) {
						getLoadingPanel().hideLoading();
						JOMessageDialog.showMessage(message);
					}

					@Override
					public void onExceptionToUser(String message, Exception e) {
						getLoadingPanel().hideLoading();
						JOMessageDialog.showMessage(message);
					}

					@Override
					public void onFinish() {
					}
				});
			});
		}
		return btnExportarParaArquivo;
	}

	private JComboBox getCbSource() {
		if (cbSource == null) {
			cbSource = new JComboBox();
			cbSource.setPreferredSize(new Dimension(120, 26));
			List<OrderSourceEnum> valuesPDV = new ArrayList<OrderSourceEnum>(OrderSourceEnum.valuesPDV());
			valuesPDV.add(OrderSourceEnum.SERVICEDESK);
			valuesPDV.sort((a, b) -> a.getDescription().toUpperCase().compareTo(b.getDescription().toUpperCase()));
			valuesPDV.forEach(v -> cbSource.addItem(v));
			cbSource.insertItemAt("Todos", 0);
			cbSource.setSelectedIndex(0);

		}
		return cbSource;
	}

	private JComboBox getCbMethodKeys() {
		if (cbMethodKeys == null) {
			cbMethodKeys = new JComboBox();
			cbMethodKeys.setPreferredSize(new Dimension(120, 26));
			PaymentMethod p = new PaymentMethod();
			p.setName("Todos");
			p.setMethodKey("todos");
			List<PaymentMethod> valuesPDV = Pdv.getInstance().getPaymentCache().getPaymentsStore();
			valuesPDV.forEach(v -> cbMethodKeys.addItem(v));
			cbMethodKeys.insertItemAt(p, 0);
			cbMethodKeys.setSelectedIndex(0);
		}
		return cbMethodKeys;
	}
	private JPanel getPnSelectNFCes() {
		if (pnSelectNFCes == null) {
			pnSelectNFCes = new JPanel();
			pnSelectNFCes.add(getChckbxNewCheckBox());
			pnSelectNFCes.add(getBtnEnviarProximas());
		}
		return pnSelectNFCes;
	}
	/**
	 * The item listener fires for both checking and unchecking. It selects or clears every
	 * eligible order and switches the label between the select-all and deselect-all wording.
	 */
	private JCheckBox getChckbxNewCheckBox() {
		if (chckbxNewCheckBox == null) {
			chckbxNewCheckBox = new JCheckBox("Selecionar Todas");
			chckbxNewCheckBox.addItemListener(i -> {
				nfceLoteSelect(i.getStateChange() == ItemEvent.SELECTED);
				chckbxNewCheckBox.setText(i.getStateChange() == ItemEvent.SELECTED ? "Desselecionar todas" : "Selecionar Todas");
			});
		}
		return chckbxNewCheckBox;
	}
}
