/*
 * Builds a scrollable Swing form of store settings, fills it from the shared SettingsController
 * and writes the user's choices back. The constructor builds every control lazily through its
 * getter while it assembles pnCenter, then calls update() to copy each stored value into its
 * checkbox, spinner, text field or combo box. Most checkboxes carry their settings key in the
 * "value" client property. confirm() walks pnCenter's direct children to save those keys
 * generically, saves the controls nested in sub-panels with explicit keys, persists everything and
 * then pushes the store settings to the server. A control must exist before update() touches its
 * field, and a new setting needs both a read in update() and a write path in confirm().
 */
package com.selnolia.view2.configs;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.sound.AudioPlayer;
import com.selnolia.core.utils.EanCode;
import com.selnolia.core.utils.EanCode.BarCodeEanInStore;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Settings panel titled "Gerais". Every control field stays null until its getter first runs; from
 * then on that getter returns the same instance, so the form holds exactly one of each control.
 */
public class ConfigGeneralPanel extends AbstractConfigPanel{
	private JPanel pnCenter;
	private JCheckBox ckOpenClientIdentificationAuto;
	private JCheckBox ckPayWhenDelivered;
	private JCheckBox ckDeliveryManPrint;
	private JCheckBox chckbxSolicitarCpfOu;
	private JCheckBox ckCashDesOrderFinishOnCreate;
	/**
	 * Fetched once in the constructor from the Pdv singleton. update() reads from this same
	 * instance and confirm() writes to it, so it must be assigned before update() runs.
	 */
	private SettingsController settingsController;
	private JLabel lblTelaDeVenda;
	private JCheckBox ckSearchAllText;
	private JLabel lblFluxoDoPedido;
	private JLabel lblImpresso;
	private JLabel lblFechamentoDeCaixa;
	private JCheckBox chckbxCaixaCegoos;
	private JCheckBox ckOpenAutoSelectSourceScreen;
	private JCheckBox ckTableServicetax;
	private JLabel lblComandasEMesas;
	private JPanel pnTableAccounts;
	/**
	 * update(), confirm() and the tax checkbox listener use this field directly rather than
	 * through getScServicePercent(), so each of them relies on getPnTableAccounts() having already
	 * created it.
	 */
	private JSpinner scServicePercent;
	private JLabel label;
	private JCheckBox chckbxCkresumesales;
	private JCheckBox ckNFCeOnOrderReady;
	private JCheckBox ckDeliveredWhenPay;
	private JCheckBox ckClientRequiredInCashDeskOrder;
	private JLabel lblNumber;
	private JCheckBox ckPrintOnPaymentChange;
	private JCheckBox chWorkShiftItemsSales;
	private JCheckBox ckPrintPapperCut;
	private JPanel pnAutoFinishOrders;
	private JCheckBox ckAutoFinishOrders;
	/**
	 * update() and the auto-finish checkbox listener use this field directly, so it has to be
	 * created by getPnAutoFinishOrders() before either of them runs.
	 */
	private JSpinner scAutoFinishOrdersTime;
	private JCheckBox ckNFCeWhenReceivedOrder;
	private JCheckBox ckOpenCashDrawerBeforeNFCe;
	private JLabel label_1;
	private JCheckBox ckFilterTablesChecked;
	private JCheckBox ckSoundOnNewOrder;
	private JPanel pnIntegrationCatacaHenry;
	private JLabel lbIntegrations;
	private JCheckBox ckIntegrationHenry;
	private JTextField txIntegrationHenryIP;
	private JCheckBox ckWorkshiftblocked;
	private JScrollPane scroll;
	private JCheckBox ckPrintAlwaysPrintNFCe;
	private JCheckBox ckPrintCustomerAndProductionOnChangeOrder;
	private JCheckBox ckPrintTefReceiptShort;
	private JCheckBox chWorkShiftIDeliveryManResume;
	private JPanel pnSoundConfig;
	/**
	 * update() and the play button listener read this field directly; getPnSoundConfig() creates
	 * it while pnCenter is built.
	 */
	private JSpinner scLoopSound;
	private JPanel panel;
	private JButton btnTocarSom;
	private JCheckBox ckiFoodCancelationRequest;
	private JCheckBox ckFundoCaixa;
	private JCheckBox ckNFceOnCreatePhoneOrder;
	private JCheckBox chckbxBuscaDeClientes;
	private JCheckBox ckOpenCashDrawerAfterPrintClient;
	private JCheckBox ckPrintGroupItensProductionVia;
	private JCheckBox ckPrintStoreAddress;
	private JCheckBox ckSearchBarCode;
	private JPanel panel_1;
	private JComboBox<EanCode.BarCodeEanInStore> cbEanType;
	private JLabel lblNewLabel;
	private JPanel panel_2;
	private JCheckBox ckNFCeManualEmit;
	private JCheckBox ckExtraSizeFontProductionVia;
	private JCheckBox ckTableRequestCustomerName;
	private JCheckBox ckUserSelectOnSaleFinish;
	private JCheckBox ckTableRequestCustomer;
	private JCheckBox ckCashDeskWithOnlinePayments;
	private JCheckBox ckFundoCaixaSemSangriaAutomatica;
	private JCheckBox ckPrintClientQtdBeforeItem;
	private JLabel lblTurno;
	private JCheckBox ckCashAutoCreateOnReceiveOrder;
	private JCheckBox ckCashdeskPrintDeliveryManAndResumeOrders;
	private JCheckBox ckCashdeskPrintOpenCash;
	private JCheckBox ckWorkshifOpenCloseOnlyServer;
	private JCheckBox ckCashdeskOpenWhenOpenWorkshift;
	private JCheckBox ckOrderDiscountObsRequired;
	private JCheckBox ckPrintClientMultiplySubItem;
	private JCheckBox ckPrintProductionMultiplySubItem;
	private JPanel pnWorkshiftForceCloseAtHour;
	private JCheckBox ckWorkshiftForceCloseAtHour;
	private JSpinner scWorkshiftForceCloseAtHour;
	private JCheckBox ckSyncNew;
	private JCheckBox ckOrderTable;
	private JCheckBox ckEditOrderiFood;
	private JCheckBox ckiFoodOrderEditable;
	/**
	 * update() and confirm() use this field directly; it only exists after getPnTimeZone() has run
	 * inside getPnCenter().
	 */
	private JComboBox<String> cbTimeZone;
	private JPanel pnTimeZone;
	private JCheckBox ckStoreSelectOnSaleFinish;
	
	/**
	 * The order matters. settingsController must be set before update() reads it, and getScroll()
	 * must come before update() because building pnCenter creates every spinner and combo box
	 * whose field update() dereferences directly. Calling update() any earlier would hit null
	 * fields.
	 */
	public ConfigGeneralPanel() {
		setSize(new Dimension(741, 900));
		setTitle("Gerais");
		settingsController = Pdv.getInstance().getSettingsController();
		add(getScroll(), BorderLayout.CENTER);
		update();
	}

	/**
	 * Copies stored settings into the controls and writes nothing back. Plain flags map one to one
	 * onto checkboxes. For a checkbox that owns a companion control (spinner, text field or combo
	 * box), the companion is loaded only when the flag is on. A disabled option therefore leaves
	 * its companion at the control's initial value, such as 10 for the service percentage or 6 for
	 * the check hour.
	 */
	private void update() {
		getCkOpenClientIdentificationAuto().setSelected(settingsController.getConfigOpenClienrScreen());
		getCkClientRequiredInServiceDeskOrder().setSelected(settingsController.getConfigClientRequiredInServiceDeskOrder());
		getCkPayWhenDelivered().setSelected(settingsController.getConfigPayWhenDelivered());
		getCkDeliveredWhenPay().setSelected(settingsController.getConfigDeliveredWhenPay());
		getCkPrintOnPaymentChange().setSelected(settingsController.getConfigPrintOnPaymentChange());
		getCkPrintGroupItensProductionVia().setSelected(settingsController.isPrintProductionViaGroupItems());
		getCkExtraSizeFontProductionVia().setSelected(settingsController.isPrintProductionViaFontExtraSize());
		getCkPrintClientQtdBeforeItem().setSelected(settingsController.isPrintClientQtdBeforeItem());
		getCkPrintStoreAddress().setSelected(settingsController.isPrintStoreAddress());
		getCkPrintClientMultiplySubItem().setSelected(settingsController.isPrintClientMultiplyQuantityInSubItens());
		getCkPrintProductionMultiplySubItem().setSelected(settingsController.isPrintProductionMultiplyQuantityInSubItens());
		getCkCashdeskPrintOpenCash().setSelected(settingsController.isCashdeskPrintOnOpen());
		getCkWorkshifOpenCloseOnlyServer().setSelected(settingsController.isWorkshiftOpenCloseOnlyServer());
		getCkCashdeskOpenWhenOpenWorkshift().setSelected(settingsController.isCashdeskOpenWhenOpenWorkshift());
		getCkDeliveryManPrint().setSelected(settingsController.isConfigPrintDeliveryManReceipt());
		getCkPrintTefReceiptShort().setSelected(settingsController.isTefReceiptShort());
		getChckbxSolicitarCpfOu().setSelected(settingsController.getConfigAskCPForCNPJ());
		getCkCashDesOrderFinishOnCreate().setSelected(settingsController.getConfigCashDeskOrderFinishOnCreate());
		getCkSearchAllText().setSelected(settingsController.getConfigSearchProductAllText());
		getCkSearchBarCode().setSelected(settingsController.isConfigSearchProductEanCode());
		getChckbxCaixaCegoos().setSelected(settingsController.isCashdeskHiddenTotals());
		getCkCashDeskWithOnlinePayments().setSelected(settingsController.isConfigCashDeskWithOnliPayments());
		getCkCashAutoCreateOnReceiveOrder().setSelected(settingsController.isConfigCashDeskAutocreateOnReceiveOrder());
		getCkPrintDeliveryManAndResumeOrdersOnCashDesk().setSelected(settingsController.isCashdeskPrintDeliveryManAndResumeOrders());
		getchFundoDecaixa().setSelected(settingsController.isCashdeskFundoCaixa());
		getCkNFCeManualEmit().setSelected(settingsController.isConfigNFCeManualEmit());
		getCkNFCeWhenReceivedOrder().setSelected(settingsController.isConfigNFCeWhenReceivedOrder());
		getChckbxCkresumesales().setSelected(settingsController.isCashDeskPrintResumeSales());
		
		getOpenCashDrawerBeforeNFCe().setSelected(settingsController.isConfigOpenDrawerBeforePrintNFCe());
		getOpenCashDrawerAfterPrintClient().setSelected(settingsController.isConfigOpenDrawerAfterClientPrint());
		getChWorkshiftItemsSales().setSelected(settingsController.isWorkShiftPrintSalesItems());
		getChWorkShiftIDeliveryManResume().setSelected(settingsController.isWorkShiftPrintDeliveryManResume());
		getCkPrintPapperCut().setSelected(settingsController.isConfigPrintPapperCut());
		getCkOpenAutoSelectSourceScreen().setSelected(settingsController.getConfigOpenListSourceScreen());
		getCkFilterTablesChecked().setSelected(settingsController.isConfigFilterTablesSelected());
		getCkNFceOnCreatePhoneOrder().setSelected(settingsController.isConfigNFCeOnCreateOrderPhone());
		getCkNFCeOnOrderReady().setSelected(settingsController.isConfigOrderReadyEmitNFce());
		getCkPrintAlwaysPrintNFCe().setSelected(settingsController.isPrintAlwaysPrintNFCe());
		getCkPrintCustomerAndProductionOnChangeOrder().setSelected(settingsController.isPrintOnChangeOrder());
		getCkWorkshifblocked().setSelected(settingsController.isConfigWorkshiftClosedBlockedPendingOrders());
		getCkUserSelectOnSaleFinish().setSelected(settingsController.isConfigSelectUserOnSaleFinish());
		getCkStoreSelectOnSaleFinish().setSelected(settingsController.isConfigSelectStoreOnSaleFinish());
		getCkOrderDiscountObsRequired().setSelected(settingsController.isOrderDiscountObsRequired());
		getCkTableRequestCustomerName().setSelected(settingsController.isConfigTableRequestCustomerName());
		getCkTableRequestCustomer().setSelected(settingsController.isConfigTableRequestCustomer());
		getCkiFoodCancelationRequest().setSelected(settingsController.isIfoodCancellationRequest());
		getChckbxBuscaDeClientes().setSelected(settingsController.isConfigCustomerSearchOnlyInServer());
		
		
		// The tax value is read back through DoubleUtil.toInt because confirm() stores it in
		// Double form while the spinner model holds whole percentages from 0 to 100.
		boolean withServicetax = settingsController.isTableServicetax();
		getCkTableServiceTax().setSelected(withServicetax);
		if (withServicetax) {
			int value = DoubleUtil.toInt(settingsController.getTableServiceTaxValue());
			scServicePercent.setValue(value);
		}
		// The loop count goes straight into scLoopSound, whose model steps by one between 0 and
		// 15.
		boolean isOrderReceived = settingsController.isConfigOrderSoundOnReceived();
		getCkSoundOnNewOrder().setSelected(isOrderReceived);
		if(isOrderReceived) {
			int value = settingsController.getConfigOrderSoundOnReceivedNumberLoop();
			scLoopSound.setValue(value);
		}
		// The stored minutes feed the spinner unconverted; the spinner steps by 5 between 5 and
		// 180.
		boolean isAutoFinishOrders = settingsController.isConfigFinishAutoOrders();
		getCkAutoFinishOrders().setSelected(isAutoFinishOrders);
		if (isAutoFinishOrders) {
			scAutoFinishOrdersTime.setValue(settingsController.getConfigFinishAutoOrdersTime());
		}
		
		// The IP text is loaded only while the integration is on. Otherwise the field keeps the
		// empty text it was created with.
		boolean integrationHenry=settingsController.isIntegrationHenryEnabled();
		getCkIntegrationHenry().setSelected(integrationHenry);
		if(integrationHenry) {
			getTxIntegrationHenryIP().setText(settingsController.getIntegrationHenryIP());
		}
		
		// The barcode flag is read again here to decide whether the stored EAN type id should be
		// resolved through BarCodeEanInStore.forId and selected. A JComboBox that is not editable
		// ignores a non-null item it does not contain, so an unknown id leaves the current
		// selection as it was.
		boolean isSearchByEan=settingsController.isConfigSearchProductEanCode();
		
		getCkSearchBarCode().setSelected(isSearchByEan);
		if(isSearchByEan) {
			String typeId=settingsController.getConfigSearchProductEanCodeType();
			// Diagnostic output to standard out only; it does not affect the form.
			System.out.println("ConfigGeneralPanel.update()   "+typeId);
			BarCodeEanInStore eanType = BarCodeEanInStore.forId(typeId);
			System.out.println("eanType "+eanType);
			getCbEanType().setSelectedItem(eanType);
			
		}
		
		// The check hour is loaded only when the check is enabled; the spinner accepts hours 0 to
		// 23.
		boolean isForceWorkshiftClose=settingsController.isWorkshiftForceCloseAtHour();
		getCkWorkshiftForceCloseAtHour().setSelected(isForceWorkshiftClose);
		if(isForceWorkshiftClose) {
			int value = settingsController.getWorkshiftForceCloseAtHourValue();
			scWorkshiftForceCloseAtHour.setValue(value);
		}
		
		getCkSyncNew().setSelected(settingsController.isSyncNew());
		getCkOrderTable().setSelected(settingsController.isOrderTable());
		getCkiFoodOrderEditable().setSelected(settingsController.isIfoodOrderEditable());
		
		// A stored zone id that is not one of the six entries added in getCbTimeZone() is ignored
		// by the combo box, which keeps "America/Bahia", the entry selected at creation. confirm()
		// would then save "America/Bahia" in place of the unknown id.
		String timezone = settingsController.getDefaultTimeZone();
		cbTimeZone.setSelectedItem(timezone);
	}
	
	/**
	 * Wraps pnCenter so the long list of options scrolls vertically; no horizontal scroll bar is
	 * ever offered.
	 */
	private JScrollPane getScroll(){
		if(scroll==null){
			scroll=new JScrollPane();
			scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scroll.setViewportView(getPnCenter());
		}
		return scroll;
	}
	/**
	 * Assembles the form top to bottom in a VerticalLayout: the add order is the on-screen order,
	 * and the bold labels serve as section headings. Only components added directly here are
	 * visited by the generic loop in confirm(), so checkboxes placed inside sub-panels such as
	 * getPnTableAccounts() or getPanel_1() need explicit saving. Building this panel also creates
	 * every control field that update() depends on.
	 */
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setLayout(new VerticalLayout());
			pnCenter.add(getLblFluxoDoPedido());
			pnCenter.add(getCkPayWhenDelivered());
			pnCenter.add(getCkDeliveredWhenPay());
			pnCenter.add(getCkCashDesOrderFinishOnCreate());
			pnCenter.add(getCkNFCeOnOrderReady());
			
			
			pnCenter.add(getCkNFCeWhenReceivedOrder());
			pnCenter.add(getCkNFceOnCreatePhoneOrder());
			pnCenter.add(getCkNFCeManualEmit());
			
			
			// These two sub-panels each pair a checkbox with a spinner, and confirm() saves both
			// parts explicitly.
			pnCenter.add(getPnAutoFinishOrders());
			pnCenter.add(getPnSoundConfig());
			pnCenter.add(getCkWorkshifblocked());
			pnCenter.add(getCkUserSelectOnSaleFinish());
			pnCenter.add(getCkStoreSelectOnSaleFinish());
			pnCenter.add(getCkOrderDiscountObsRequired());
			// The force-close checkbox and its hour spinner live inside this sub-panel, so
			// confirm() saves them explicitly as well.
			pnCenter.add(getPnWorkshiftForceCloseAtHour());
			
			
			pnCenter.add(getCkiFoodOrderEditable());
			
			pnCenter.add(getLblImpresso());
			pnCenter.add(getCkDeliveryManPrint());
			pnCenter.add(getCkPrintTefReceiptShort());
			pnCenter.add(getCkPrintPapperCut());
			pnCenter.add(getCkPrintAlwaysPrintNFCe());
			pnCenter.add(getCkPrintCustomerAndProductionOnChangeOrder());
			pnCenter.add(getCkPrintOnPaymentChange());
			
			pnCenter.add(getCkPrintGroupItensProductionVia());
			pnCenter.add(getCkExtraSizeFontProductionVia());
			pnCenter.add(getCkPrintClientQtdBeforeItem());
			pnCenter.add(getCkPrintClientMultiplySubItem());
			pnCenter.add(getCkPrintProductionMultiplySubItem());
			pnCenter.add(getCkPrintStoreAddress());
			pnCenter.add(getOpenCashDrawerBeforeNFCe());
			pnCenter.add(getOpenCashDrawerAfterPrintClient());
			
			pnCenter.add(getLblTelaDeVenda());
			pnCenter.add(getCkSearchAllText());
			// panel_1 holds the barcode search checkbox and the EAN type selector; confirm() saves
			// both explicitly because the loop cannot reach them.
			pnCenter.add(getPanel_1());
			pnCenter.add(getChckbxSolicitarCpfOu());
			
			pnCenter.add(getCkOpenClientIdentificationAuto());
			pnCenter.add(getCkClientRequiredInServiceDeskOrder());
			pnCenter.add(getCkOpenAutoSelectSourceScreen());
			pnCenter.add(getChckbxBuscaDeClientes());
			
			
			// getLblCaixa() has to run before getLblTurno() below, because getLblTurno() copies
			// its font from lblFechamentoDeCaixa.
			pnCenter.add(getLblCaixa());
			pnCenter.add(getChckbxCaixaCegoos());
			
			pnCenter.add(getchFundoDecaixa());
			pnCenter.add(getCkCashDeskWithOnlinePayments());
			pnCenter.add(getCkCashAutoCreateOnReceiveOrder());
			pnCenter.add(getCkPrintDeliveryManAndResumeOrdersOnCashDesk());
			pnCenter.add(getCkCashdeskPrintOpenCash());
			pnCenter.add(getCkCashdeskOpenWhenOpenWorkshift());
			
			
			
			pnCenter.add(getLblTurno());
			
			pnCenter.add(getChckbxCkresumesales());
			pnCenter.add(getChWorkShiftIDeliveryManResume());
			pnCenter.add(getChWorkshiftItemsSales());
			pnCenter.add(getCkWorkshifOpenCloseOnlyServer());
			
			pnCenter.add(getLblGerais());
			
			pnCenter.add(getCkFilterTablesChecked());
			pnCenter.add(getLblComandasEMesas());
			// Service tax checkbox, percentage spinner and "%" label share this row; confirm()
			// saves them explicitly.
			pnCenter.add(getPnTableAccounts());
			pnCenter.add(getCkTableRequestCustomerName());
			pnCenter.add(getCkTableRequestCustomer());
			// The time zone combo is inside this row panel and is saved by its own line in
			// confirm().
			pnCenter.add(getPnTimeZone());
			pnCenter.add(getLbIntegracoes());
			// Integration checkbox and IP field row; both are saved explicitly in confirm().
			pnCenter.add(getPnIntegrationCatacaHenry());
			pnCenter.add(getCkiFoodCancelationRequest());
			
			pnCenter.add(getCkSyncNew());
			// A one-off heading created inline and not kept in a field. confirm() passes over it
			// because it is neither a checkbox nor a text field.
			JLabel lb = new JLabel("Configurações de tela");
			lb.setFont(lb.getFont().deriveFont(Font.BOLD));
			pnCenter.add(lb);
			pnCenter.add(getCkOrderTable());
		}
		return pnCenter;
	}

	/**
	 * Writes every value into settingsController first and persists afterwards, so generic and
	 * explicit settings go out together in one save() followed by one push to the server. Booleans
	 * are stored as the text "true" or "false" produced by String.valueOf.
	 */
	@Override
	public void confirm() {
		// Only direct children of pnCenter tagged with a "value" key are saved here;
		// controls nested in sub-panels are saved explicitly below.
		int count = getPnCenter().getComponentCount();
		// Labels, sub-panels and checkboxes without a "value" key are skipped. For example, with
		// ckPayWhenDelivered checked, the loop writes CONFIG_PAY_WHEN_DELIVERED as "true".
		for (int i = 0; i < count; i++) {
			Component c=pnCenter.getComponent(i);
			if(c instanceof  JCheckBox){
				Object oSetting = ((JCheckBox) c).getClientProperty("value");
				if (oSetting != null) {
					settingsController.setSetting(oSetting.toString(),
							String.valueOf(
									((JCheckBox) c).isSelected()));
				}
			}
			// A text field added straight to pnCenter with a "value" key would be saved as its raw
			// text. The IP field sits in a sub-panel and is written further down.
			if(c instanceof  JTextField){
				Object oSetting = ((JTextField) c).getClientProperty("value");
				if (oSetting != null) {
					settingsController.setSetting(oSetting.toString(),
							String.valueOf(
									((JTextField) c).getText()));
				}
			}
		}
		
		// The tax checkbox is nested in pnTableAccounts, so the loop never reaches it. This
		// literal, which matches its client property, is the key that actually gets written;
		// renaming one without the other would split the setting.
		settingsController.setSetting("CONFIG_TABLE_SERVICE_TAX",
				String.valueOf(ckTableServicetax.isSelected()));
		// The spinner value passes through its string form into an Integer and then into a Double,
		// so an enabled tax is saved as the text of a Double. The disabled branch writes "0" from
		// an int. update() reads either form back through DoubleUtil.toInt.
		if (ckTableServicetax.isSelected()) {
			Double value = DoubleUtil.toDouble(Integer.valueOf(getScServicePercent().getValue().toString()));
			settingsController.setSetting("CONFIG_TABLE_SERVICE_TAX_VALUE",
					String.valueOf(
							value));
		} else {
			settingsController.setSetting("CONFIG_TABLE_SERVICE_TAX_VALUE",
					String.valueOf(
							0));
		}
		
		settingsController.setSetting("CONFIG_ORDER_SOUND_ON_RECEIVED",
				String.valueOf(ckSoundOnNewOrder.isSelected()));
		// When the sound is on, a spinner showing 3 writes "3". When it is off, the count is set
		// to 5 instead of keeping the spinner value.
		if (ckSoundOnNewOrder.isSelected()) {
			Integer value = Integer.valueOf(getScLoopSound().getValue().toString());
			settingsController.setSetting("CONFIG_ORDER_SOUND_ON_RECEIVED_TIME",
					String.valueOf(
							value));
		} else {
			settingsController.setSetting("CONFIG_ORDER_SOUND_ON_RECEIVED_TIME",
					String.valueOf(
							5));
		}
		
		settingsController.setSetting("CONFIG_FINISH_AUTO_ORDERS",
				String.valueOf(ckAutoFinishOrders.isSelected()));
		// When enabled, a spinner at its initial 30 writes "30". Disabling stores 0, so the
		// spinner falls back to its initial 30 the next time update() skips it.
		if (ckAutoFinishOrders.isSelected()) {
			Integer value = Integer.valueOf(getScAutoFinishOrders().getValue().toString());
			settingsController.setSetting("CONFIG_FINISH_AUTO_ORDERS_TIME",
					String.valueOf(
							value));
		} else {
			settingsController.setSetting("CONFIG_FINISH_AUTO_ORDERS_TIME",
					String.valueOf(
							0));
		}
		
		/** INTEGRAÇÃO CATAPRATA HENRY **/
		settingsController.setSetting("INTEGRATION_HENRY_ENABLED", String.valueOf(ckIntegrationHenry.isSelected()));
		// The IP is kept only while the integration is enabled; unchecking the box clears it to an
		// empty string. A later re-enable therefore starts from a blank field.
		if(ckIntegrationHenry.isSelected()) {
			settingsController.setSetting("INTEGRATION_HENRY_IP", txIntegrationHenryIP.getText());
		}else {
			settingsController.setSetting("INTEGRATION_HENRY_IP", String.valueOf(""));
		}
		
		/** BUSCA de produtos por EANCode **/
		settingsController.setSetting("CONFIG_SEARCH_PRODUCT_BY_EANCODE", String.valueOf(ckSearchBarCode.isSelected()));
		// When barcode search is on, the selected BarCodeEanInStore is stored by its getId(), the
		// same id that update() resolves through forId(). When it is off, an empty type is stored.
		// The cast holds because getCbEanType() adds only BarCodeEanInStore values.
		if(ckSearchBarCode.isSelected()) {
			settingsController.setSetting("CONFIG_SEARCH_PRODUCT_BY_EANCODE_TYPE", ((BarCodeEanInStore) cbEanType.getSelectedItem()).getId());
		}else {
			settingsController.setSetting("CONFIG_SEARCH_PRODUCT_BY_EANCODE_TYPE", String.valueOf(""));
		}
		settingsController.setSetting("CONFIG_WORKSHIFT_FORCE_CLOSE_AT_HOUR", String.valueOf(ckWorkshiftForceCloseAtHour.isSelected()));
		// Disabled stores hour 6, which matches the spinner's initial value. Enabled stores the
		// chosen hour, for example 22 as "22".
		if(ckWorkshiftForceCloseAtHour.isSelected()) {
			Integer value = Integer.valueOf(getScWorkshiftForceCloseAtHour().getValue().toString());
			settingsController.setSetting("CONFIG_WORKSHIFT_FORCE_CLOSE_AT_HOUR_VALUE", String.valueOf(value));
		}else {
			settingsController.setSetting("CONFIG_WORKSHIFT_FORCE_CLOSE_AT_HOUR_VALUE", String.valueOf(6));
		}
		// Saves the selected zone id string exactly as it appears in the combo box.
		settingsController.setSetting("CONFIG_DEFAULT_TIMEZONE", (String) cbTimeZone.getSelectedItem());
		
		// A failed local save is shown in a message dialog and printed. Execution continues, so
		// the server push below is still attempted.
		try {
			settingsController.save();
		} catch (CommunicationException | OperationException e) {
			JOMessageDialog.showMessage(e.getMessage());
			e.printStackTrace();
		}
		System.out.println("vai tentar enviar para o server as configs da loja.");
		// Any exception from the server push, checked or unchecked, ends in a message dialog
		// instead of leaving confirm().
		try {
			settingsController.sendStoreSettingsToServer();
		}catch(Exception e){
			JOMessageDialog.showMessage(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Like the other checkbox getters, this one creates the box on the first call only. The
	 * "value" client property names the settings key that confirm() writes from this box.
	 */
	private JCheckBox getCkOpenClientIdentificationAuto() {
		if (ckOpenClientIdentificationAuto == null) {
			ckOpenClientIdentificationAuto = new JCheckBox("Abrir tela do cliente automaticamente na venda de Tele");
			
			ckOpenClientIdentificationAuto.putClientProperty("value", "CONFIG_OPEN_CLIENT_SCREEN_NEW_ORDER");
		}
		return ckOpenClientIdentificationAuto;
	}
	
	/**
	 * Its key is written by the generic loop because the box is added directly to pnCenter;
	 * update() loads it from getConfigClientRequiredInServiceDeskOrder().
	 */
	private JCheckBox getCkClientRequiredInServiceDeskOrder() {
		if (ckClientRequiredInCashDeskOrder == null) {
			ckClientRequiredInCashDeskOrder = new JCheckBox("Cliente obrigatório em pedidos de venda na loja");
			
			ckClientRequiredInCashDeskOrder.putClientProperty("value", "CONFIG_CLIENT_REQUIRED_CASHDESK_ORDER");
		}
		return ckClientRequiredInCashDeskOrder;
	}
	private JCheckBox getCkPayWhenDelivered() {
		if (ckPayWhenDelivered == null) {
			ckPayWhenDelivered = new JCheckBox("Marcar como pago automático quando for o pedido for entregue");
			ckPayWhenDelivered.putClientProperty("value", "CONFIG_PAY_WHEN_DELIVERED");
		}
		return ckPayWhenDelivered;
	}
	private JCheckBox getCkDeliveredWhenPay() {
		if (ckDeliveredWhenPay == null) {
			ckDeliveredWhenPay = new JCheckBox("Marcar como ENTREGUE quando o pedido for pago");
			ckDeliveredWhenPay.putClientProperty("value", "CONFIG_DELIVERED_WHEN_PAY");
		}
		return ckDeliveredWhenPay;
	}

	private JCheckBox getCkDeliveryManPrint() {
		if (ckDeliveryManPrint == null) {
			ckDeliveryManPrint = new JCheckBox("Imprimir canhoto do motoboy");
			ckDeliveryManPrint.putClientProperty("value", "CONFIG_DELIVERYMAN_PRINT");
		}
		return ckDeliveryManPrint;
	}
	
	private JCheckBox getCkPrintTefReceiptShort() {
		if (ckPrintTefReceiptShort == null) {
			ckPrintTefReceiptShort = new JCheckBox("Imprimir comprovante reduzido do TEF");
			ckPrintTefReceiptShort.putClientProperty("value", "CONFIG_TEF_PRINT_RECEIPTSHORT");
		}
		return ckPrintTefReceiptShort;
	}
	
	private JCheckBox getCkPrintAlwaysPrintNFCe() {
		if (ckPrintAlwaysPrintNFCe == null) {
			ckPrintAlwaysPrintNFCe = new JCheckBox("Imprimir sempre a NFCe");
			ckPrintAlwaysPrintNFCe.putClientProperty("value", "CONFIG_PRINT_NFCE_ALWAYS");
		}
		return ckPrintAlwaysPrintNFCe;
	}
	
	private JCheckBox getCkPrintCustomerAndProductionOnChangeOrder() {
		if (ckPrintCustomerAndProductionOnChangeOrder == null) {
			ckPrintCustomerAndProductionOnChangeOrder = new JCheckBox("Imprimir via cliente e produção ao alterar um pedido");
			ckPrintCustomerAndProductionOnChangeOrder.putClientProperty("value", "CONFIG_PRINT_ON_ORDER_CHANGED");
		}
		return ckPrintCustomerAndProductionOnChangeOrder;
	}
	
	private JCheckBox getChckbxSolicitarCpfOu() {
		if (chckbxSolicitarCpfOu == null) {
			chckbxSolicitarCpfOu = new JCheckBox("Solicitar CPF ou CNPJ no fechamento da venda");
			chckbxSolicitarCpfOu.putClientProperty("value", "CONFIG_REGISTER_ON_NEW_ORDER");
		}
		return chckbxSolicitarCpfOu;
	}
	
	private JCheckBox getCkCashDesOrderFinishOnCreate() {
		if (ckCashDesOrderFinishOnCreate == null) {
			ckCashDesOrderFinishOnCreate = new JCheckBox("Marcar com finalizado automático nos pedidos de balcão");
			ckCashDesOrderFinishOnCreate.putClientProperty("value", "CONFIG_CASHDESK_ORDER_FINISH_ON_CREATE");
		}
		return ckCashDesOrderFinishOnCreate;
	}
	
	private JCheckBox getCkNFCeOnOrderReady() {
		if (ckNFCeOnOrderReady == null) {
			ckNFCeOnOrderReady = new JCheckBox("Emitir NFC-e ao marcar o pedido como pronto para retirada");
			ckNFCeOnOrderReady.putClientProperty("value", "CONFIG_ORDER_READY_NFCE");
		}
		return ckNFCeOnOrderReady;
	}
	private JLabel getLblTelaDeVenda() {
		if (lblTelaDeVenda == null) {
			lblTelaDeVenda = new JLabel("Tela de Venda");
			lblTelaDeVenda.setFont(lblTelaDeVenda.getFont().deriveFont(Font.BOLD));
		}
		return lblTelaDeVenda;
	}
	private JCheckBox getCkSearchAllText() {
		if (ckSearchAllText == null) {
			ckSearchAllText = new JCheckBox("Busca de produtos em qualquer parte do nome produto");
			ckSearchAllText.putClientProperty("value", "CONFIG_SEARCH_PRODUCT_ALL_TEXT");
		}
		return ckSearchAllText;
	}
	
	/**
	 * The item listener shows the EAN type combo only while barcode search is checked. It calls
	 * getCbEanType() rather than the field, so the combo is created on demand if the box changes
	 * first.
	 */
	private JCheckBox getCkSearchBarCode() {
		if (ckSearchBarCode == null) {
			ckSearchBarCode = new JCheckBox("Busca de produtos com código de barras");
			ckSearchBarCode.addItemListener((i)-> {
				getCbEanType().setVisible(ckSearchBarCode.isSelected());
				
			});
			ckSearchBarCode.putClientProperty("value", "CONFIG_SEARCH_PRODUCT_BY_EANCODE");
		}
		return ckSearchBarCode;
	}
	private JLabel getLblFluxoDoPedido() {
		if (lblFluxoDoPedido == null) {
			lblFluxoDoPedido = new JLabel("Fluxo da vendas");
			lblFluxoDoPedido.setFont(lblFluxoDoPedido.getFont().deriveFont(Font.BOLD));
		}
		return lblFluxoDoPedido;
	}
	private JLabel getLblImpresso() {
		if (lblImpresso == null) {
			lblImpresso = new JLabel("Impressão ");
			lblImpresso.setFont(lblImpresso.getFont().deriveFont(Font.BOLD));
		}
		return lblImpresso;
	}
	
	private JLabel getLblCaixa() {
		if (lblFechamentoDeCaixa == null) {
			lblFechamentoDeCaixa = new JLabel("Caixa");
			lblFechamentoDeCaixa.setFont(lblFechamentoDeCaixa.getFont().deriveFont(Font.BOLD));
		}
		return lblFechamentoDeCaixa;
	}
	
	/**
	 * The heading's font comes from lblFechamentoDeCaixa, so this getter needs getLblCaixa() to
	 * have run already, as getPnCenter() ensures.
	 */
	private JLabel getLblTurno() {
		if (lblTurno == null) {
			lblTurno = new JLabel("Turno");
			lblTurno.setFont(lblFechamentoDeCaixa.getFont().deriveFont(Font.BOLD));
		}
		return lblTurno;
	}
	
	private JCheckBox getChckbxCaixaCegoos() {
		if (chckbxCaixaCegoos == null) {
			chckbxCaixaCegoos = new JCheckBox("Caixa cego (Os totais de pagamento não aparecem na tela)");
			chckbxCaixaCegoos.putClientProperty("value", "CONFIG_CASHDESK_HIDDEN_TOTALS");
		}
		return chckbxCaixaCegoos;
	}
	
	private JCheckBox getchFundoDecaixa() {
		if (ckFundoCaixa == null) {
			ckFundoCaixa = new JCheckBox("Valor de abertura como fundo de caixa");
			ckFundoCaixa.putClientProperty("value", "CONFIG_CASHDESK_FUNDO_CAIXA");
		}
		return ckFundoCaixa;
	}
	
	private JCheckBox getCkCashDeskWithOnlinePayments() {
		if (ckCashDeskWithOnlinePayments == null) {
			ckCashDeskWithOnlinePayments = new JCheckBox("Caixa com a informação de pagamentos online");
			ckCashDeskWithOnlinePayments.putClientProperty("value", "CONFIG_CASHDESK_WITH_ONLINE_PAYMENTS");
		}
		return ckCashDeskWithOnlinePayments;
	}
	
	private JCheckBox getCkCashAutoCreateOnReceiveOrder() {
		if (ckCashAutoCreateOnReceiveOrder == null) {
			ckCashAutoCreateOnReceiveOrder = new JCheckBox("Abrir caixa automático no servidor ao receber ou criar uma venda");
			ckCashAutoCreateOnReceiveOrder.putClientProperty("value", "CONFIG_CASHDESK_AUTOCREATE_ON_RECEIVE_ORDER");
		}
		return ckCashAutoCreateOnReceiveOrder;
	}
	
	private JCheckBox getCkPrintDeliveryManAndResumeOrdersOnCashDesk() {
		if (ckCashdeskPrintDeliveryManAndResumeOrders == null) {
			ckCashdeskPrintDeliveryManAndResumeOrders = new JCheckBox("Resumo de motoboys e canais de venda no fechamento de caixa");
			ckCashdeskPrintDeliveryManAndResumeOrders.putClientProperty("value", "CONFIG_CASHDESK_PRINT_DELIVERYMAN_RESUME_ORDER");
		}
		return ckCashdeskPrintDeliveryManAndResumeOrders;
	}
	
	private JCheckBox getCkCashdeskPrintOpenCash() {
		if (ckCashdeskPrintOpenCash == null) {
			ckCashdeskPrintOpenCash = new JCheckBox("Imprimir via de abertura de caixa");
			ckCashdeskPrintOpenCash.putClientProperty("value", "CONFIG_CASHDESK_PRINT_OPEN");
		}
		return ckCashdeskPrintOpenCash;
	}
	private JCheckBox getCkWorkshifOpenCloseOnlyServer() {
		if (ckWorkshifOpenCloseOnlyServer == null) {
			ckWorkshifOpenCloseOnlyServer = new JCheckBox("Abrir e fechar turno apenas no servidor");
			ckWorkshifOpenCloseOnlyServer.putClientProperty("value", "CONFIG_WORKSHIFT_OPENCLOSE_ONLY_SERVER");
		}
		return ckWorkshifOpenCloseOnlyServer;
	}
	private JCheckBox getCkCashdeskOpenWhenOpenWorkshift() {
		if (ckCashdeskOpenWhenOpenWorkshift == null) {
			ckCashdeskOpenWhenOpenWorkshift = new JCheckBox("Abrir caixa ao abrir turno no servidor(caso fechado)");
			ckCashdeskOpenWhenOpenWorkshift.putClientProperty("value", "CONFIG_CASHDESK_OPEN_WHEN_OPEN_WORKSHIFT");
		}
		return ckCashdeskOpenWhenOpenWorkshift;
	}
	private JCheckBox getCkOpenAutoSelectSourceScreen() {
		if (ckOpenAutoSelectSourceScreen == null) {
			ckOpenAutoSelectSourceScreen = new JCheckBox("Abrir tela de seleção de canal de venda ao selecionar o cliente na Tele");
			ckOpenAutoSelectSourceScreen.putClientProperty("value", "CONFIG_OPEN_SOURCE_LIST_SCREEN");
		}
		return ckOpenAutoSelectSourceScreen;
	}
	
	/**
	 * The listener toggles scServicePercent through the field itself, so the spinner must exist
	 * before the box first changes state. getPnTableAccounts() creates it right after this box,
	 * before update() can select anything.
	 */
	private JCheckBox getCkTableServiceTax() {
		if (ckTableServicetax == null) {
			ckTableServicetax = new JCheckBox("Incluir taxa de serviço no fechamanto");
			ckTableServicetax.putClientProperty("value", "CONFIG_TABLE_SERVICE_TAX");
			ckTableServicetax.addItemListener((i)->{
				scServicePercent.setVisible(ckTableServicetax.isSelected());
			});
		}
		return ckTableServicetax;
	}
	
	private JCheckBox getCkNFCeWhenReceivedOrder() {
		if (ckNFCeWhenReceivedOrder == null) {
			ckNFCeWhenReceivedOrder = new JCheckBox("Emitir NFC-e ao receber o pedido (App, Site, CallCenter, iFood, Uber, Rappi,..)");
			ckNFCeWhenReceivedOrder.putClientProperty("value", "CONFIG_NFCE_WHEN_RECEIVED_ORDER");
		}
		return ckNFCeWhenReceivedOrder;
	}
	
	private JCheckBox getCkNFCeManualEmit() {
		if (ckNFCeManualEmit == null) {
			ckNFCeManualEmit = new JCheckBox("Emitir NFC-e manualmente");
			ckNFCeManualEmit.putClientProperty("value", "CONFIG_NFCE_MANUAL_EMIT");
		}
		return ckNFCeManualEmit;
	}
	private JLabel getLblComandasEMesas() {
		if (lblComandasEMesas == null) {
			lblComandasEMesas = new JLabel("Comandas e mesas");
			lblComandasEMesas.setFont(lblComandasEMesas.getFont().deriveFont(Font.BOLD));
		}
		return lblComandasEMesas;
	}
	/**
	 * The checkbox sits west and the spinner east, with the right-aligned "%" label in the centre
	 * so that it ends up next to the number.
	 */
	private JPanel getPnTableAccounts() {
		if (pnTableAccounts == null) {
			pnTableAccounts = new JPanel(new BorderLayout());
			pnTableAccounts.add(getCkTableServiceTax(),BorderLayout.WEST);
			pnTableAccounts.add(getScServicePercent(),BorderLayout.EAST);
			pnTableAccounts.add(getLabel(),BorderLayout.CENTER);
		}
		return pnTableAccounts;
	}
	private JLabel getLbIntegracoes() {
		if (lbIntegrations == null) {
			lbIntegrations = new JLabel("Integrações");
			lbIntegrations.setFont(lbIntegrations.getFont().deriveFont(Font.BOLD));
		}
		return lbIntegrations;
	}
	/**
	 * The IP field sits east, where BorderLayout gives it its preferred width of 100 pixels.
	 */
	private JPanel getPnIntegrationCatacaHenry() {
		if (pnIntegrationCatacaHenry == null) {
			pnIntegrationCatacaHenry = new JPanel(new BorderLayout());
			pnIntegrationCatacaHenry.add(getCkIntegrationHenry(),BorderLayout.WEST);
			pnIntegrationCatacaHenry.add(getTxIntegrationHenryIP(),BorderLayout.EAST);
		}
		return pnIntegrationCatacaHenry;
	}
	/**
	 * The listener shows the IP field only while the integration box is checked; it reaches the
	 * field through its getter, so the field is created on demand if needed.
	 */
	private JCheckBox getCkIntegrationHenry() {
		if (ckIntegrationHenry == null) {
			ckIntegrationHenry = new JCheckBox("Habilitar Integração Catatraca IP: ");
			ckIntegrationHenry.putClientProperty("value", "INTEGRATION_HENRY_ENABLED");
			ckIntegrationHenry.addItemListener((i)->{
				getTxIntegrationHenryIP().setVisible(ckIntegrationHenry.isSelected());
			});
		}
		return ckIntegrationHenry;
	}
	/**
	 * The preferred size fixes the field at 100 by 24 pixels, since the east slot of the parent
	 * BorderLayout keeps the preferred width.
	 */
	private JTextField getTxIntegrationHenryIP() {
		if (txIntegrationHenryIP == null) {
			txIntegrationHenryIP = new JTextField("");
			txIntegrationHenryIP.setPreferredSize(new Dimension(100,24));
			txIntegrationHenryIP.putClientProperty("value", "INTEGRATION_HENRY_IP");
		}
		return txIntegrationHenryIP;
	}
	
	/**
	 * The checkbox sits west and the minutes spinner east; both are saved explicitly in confirm().
	 */
	private JPanel getPnAutoFinishOrders() {
		if (pnAutoFinishOrders == null) {
			pnAutoFinishOrders = new JPanel(new BorderLayout());
			pnAutoFinishOrders.add(getCkAutoFinishOrders(),BorderLayout.WEST);
			pnAutoFinishOrders.add(getScAutoFinishOrders(),BorderLayout.EAST);
		}
		return pnAutoFinishOrders;
	}
	
	/**
	 * The listener uses scAutoFinishOrdersTime directly, which getPnAutoFinishOrders() creates
	 * right after adding this box.
	 */
	private JCheckBox getCkAutoFinishOrders() {
		if (ckAutoFinishOrders == null) {
			ckAutoFinishOrders = new JCheckBox("Finalizar automaticamente os pedidos depois de x min. (Exceto mesas)");
			ckAutoFinishOrders.putClientProperty("value", "CONFIG_FINISH_AUTO_ORDERS");
			ckAutoFinishOrders.addItemListener((i)->{
				scAutoFinishOrdersTime.setVisible(ckAutoFinishOrders.isSelected());
			});
		}
		return ckAutoFinishOrders;
	}
	
	
	
	private JCheckBox getOpenCashDrawerBeforeNFCe() {
		if (ckOpenCashDrawerBeforeNFCe == null) {
			ckOpenCashDrawerBeforeNFCe = new JCheckBox("Abrir a gaveta antes da EMISSÃO da NFCe");
			ckOpenCashDrawerBeforeNFCe.putClientProperty("value", "CONFIG_OPEN_CASH_DRAWER_BEFORE_PRINT_NFCE");
		}
		return ckOpenCashDrawerBeforeNFCe;
	}
	
	private JCheckBox getOpenCashDrawerAfterPrintClient() {
		if (ckOpenCashDrawerAfterPrintClient == null) {
			ckOpenCashDrawerAfterPrintClient = new JCheckBox("Abrir a gaveta após a impressão da VIA do CLIENTE do pedido");
			ckOpenCashDrawerAfterPrintClient.putClientProperty("value", "CONFIG_OPEN_CASH_DRAWER_AFTER_PRINT_CLIENT");
		}
		return ckOpenCashDrawerAfterPrintClient;
	}
	
	/**
	 * Minutes model: starts at 30, allows 5 to 180 (3*60), and moves in steps of 5.
	 */
	private JSpinner getScAutoFinishOrders() {
		if(scAutoFinishOrdersTime==null) {
			scAutoFinishOrdersTime = new JSpinner(
					new SpinnerNumberModel(30, 5, 3*60, 5));
		}
		return scAutoFinishOrdersTime;
	}
	
	/**
	 * Integer percentage model from 0 to 100, starting at 10. Because all its arguments are ints,
	 * getValue() returns an Integer, which confirm() parses through its string form.
	 */
	private JSpinner getScServicePercent() {
		if (scServicePercent == null) {
			scServicePercent = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
		}
		return scServicePercent;
	}
	
	private JLabel getLabel() {
		if(label==null){
			label=new JLabel("%");
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return label;
	}
	private JCheckBox getChckbxCkresumesales() {
		if (chckbxCkresumesales == null) {
			chckbxCkresumesales = new JCheckBox("Imprimir resumo de vendas por pagamento");
			chckbxCkresumesales.putClientProperty("value", "CONFIG_CASHDESK_PRINT_SALES_RESUME");
		}
		return chckbxCkresumesales;
	}
	
	private JCheckBox getChWorkshiftItemsSales() {
		if (chWorkShiftItemsSales == null) {
			chWorkShiftItemsSales = new JCheckBox("Imprimir todos itens vendidos no turno");
			chWorkShiftItemsSales.putClientProperty("value", "CONFIG_WORKSHIFT_ITEMS_SALES");
		}
		return chWorkShiftItemsSales;
	}
	
	private JCheckBox getChWorkShiftIDeliveryManResume() {
		if (chWorkShiftIDeliveryManResume == null) {
			chWorkShiftIDeliveryManResume = new JCheckBox("Imprimir resumo dos entregadores do turno");
			chWorkShiftIDeliveryManResume.putClientProperty("value", "CONFIG_WORKSHIFT_DELIVERYMAN_RESUME");
		}
		return chWorkShiftIDeliveryManResume;
	}
	
	private JCheckBox getCkPrintPapperCut() {
		if (ckPrintPapperCut == null) {
			ckPrintPapperCut = new JCheckBox("Forçar cortar papel após imprimir");
			ckPrintPapperCut.putClientProperty("value", "CONFIG_PRINT_CUT");
		}
		return ckPrintPapperCut;
	}
	
	private JCheckBox getCkPrintOnPaymentChange() {
		if (ckPrintOnPaymentChange == null) {
			ckPrintOnPaymentChange = new JCheckBox("Imprimir via do cliente ao trocar forma de pagamento");
			ckPrintOnPaymentChange.putClientProperty("value", "CONFIG_PRINT_ON_CHANGE_PAYMENT");
		}
		return ckPrintOnPaymentChange;
	}
	private JCheckBox getCkPrintGroupItensProductionVia() {
		if (ckPrintGroupItensProductionVia == null) {
			ckPrintGroupItensProductionVia = new JCheckBox("Imprimir itens agrupados (VIA DE PRODUÇÃO) (qtd ficará a esquerda)");
			ckPrintGroupItensProductionVia.putClientProperty("value", "CONFIG_PRINT_PRODUCTION_VIA_GROUP_ITEMS");
		}
		return ckPrintGroupItensProductionVia;
	}
	
	private JCheckBox getCkExtraSizeFontProductionVia() {
		if (ckExtraSizeFontProductionVia == null) {
			ckExtraSizeFontProductionVia = new JCheckBox("Imprimir via de PRODUÇÃO com letras maiores");
			ckExtraSizeFontProductionVia.putClientProperty("value", "CONFIG_PRINT_PRODUCTION_FONT_EXTRA_SIZE");
		}
		return ckExtraSizeFontProductionVia;
	}
	
	private JCheckBox getCkPrintClientQtdBeforeItem() {
		if (ckPrintClientQtdBeforeItem == null) {
			ckPrintClientQtdBeforeItem = new JCheckBox("Imprimir quantidade antes do item (VIA DO CLIENTE)");
			ckPrintClientQtdBeforeItem.putClientProperty("value", "CONFIG_PRINT_CLIENT_QTD_BEFORE_ITEM");
		}
		return ckPrintClientQtdBeforeItem;
	}
	private JCheckBox getCkPrintClientMultiplySubItem() {
		if (ckPrintClientMultiplySubItem == null) {
			ckPrintClientMultiplySubItem = new JCheckBox("Imprimir qtd do subitem multiplicado pela qtd do principal (VIA DO CLIENTE)");
			ckPrintClientMultiplySubItem.putClientProperty("value", "CONFIG_PRINT_CLIENT_MULTIPLY_IN_SUBITENS");
		}
		return ckPrintClientMultiplySubItem;
	}
	
	private JCheckBox getCkPrintProductionMultiplySubItem() {
		if (ckPrintProductionMultiplySubItem == null) {
			ckPrintProductionMultiplySubItem = new JCheckBox("Imprimir qtd do subitem multiplicado pela qtd do principal(VIA DO PRODUÇÃO)");
			ckPrintProductionMultiplySubItem.putClientProperty("value", "CONFIG_PRINT_PRODUCTION_MULTIPLY_IN_SUBITENS");
		}
		return ckPrintProductionMultiplySubItem;
	}
	
	
	private JCheckBox getCkPrintStoreAddress() {
		if (ckPrintStoreAddress == null) {
			ckPrintStoreAddress = new JCheckBox("Imprimir endereço da loja nas vias");
			ckPrintStoreAddress.putClientProperty("value", "CONFIG_PRINT_STORE_ADDRESS");
		}
		return ckPrintStoreAddress;
	}
	private JLabel getLblGerais() {
		if (label_1 == null) {
			label_1 = new JLabel("Gerais");
			label_1.setFont(label_1.getFont().deriveFont(Font.BOLD));
		}
		return label_1;
	}
	private JCheckBox getCkFilterTablesChecked() {
		if (ckFilterTablesChecked == null) {
			ckFilterTablesChecked = new JCheckBox("Filtro de mesas marcado por padrão");
			ckFilterTablesChecked.putClientProperty("value", "CONFIG_FILTER_TABLES_SELECTED");
		}
		return ckFilterTablesChecked;
	}
	/**
	 * This box sits inside pnSoundConfig, so the loop in confirm() never sees it; its flag and
	 * loop count are saved explicitly.
	 */
	private JCheckBox getCkSoundOnNewOrder() {
		if (ckSoundOnNewOrder == null) {
			ckSoundOnNewOrder = new JCheckBox("Emitir som ao receber novo pedido.");
			ckSoundOnNewOrder.putClientProperty("value", "CONFIG_ORDER_SOUND_ON_RECEIVED");
		}
		return ckSoundOnNewOrder;
	}
	/**
	 * Nested in pnWorkshiftForceCloseAtHour, so confirm() writes its flag with an explicit key
	 * that matches this one.
	 */
	private JCheckBox getCkWorkshiftForceCloseAtHour() {
		if (ckWorkshiftForceCloseAtHour == null) {
			ckWorkshiftForceCloseAtHour = new JCheckBox("Verificar se o turno foi fechado na hora. Caso negativo, vai avisar para fechar.");
			ckWorkshiftForceCloseAtHour.putClientProperty("value", "CONFIG_WORKSHIFT_FORCE_CLOSE_AT_HOUR");
		}
		return ckWorkshiftForceCloseAtHour;
	}
	/**
	 * The checkbox sits west, the hour spinner east, and the right-aligned caption in the centre,
	 * with an info icon and a tooltip. The icon is loaded from the class path through OpImage.
	 */
	private JPanel getPnWorkshiftForceCloseAtHour() {
		if (pnWorkshiftForceCloseAtHour == null) {
			pnWorkshiftForceCloseAtHour = new JPanel(new BorderLayout());
			pnWorkshiftForceCloseAtHour.add(getCkWorkshiftForceCloseAtHour(),BorderLayout.WEST);
			JLabel lb = new JLabel("Hora para verificar:");
			lb.setHorizontalAlignment(SwingConstants.RIGHT);
			lb.setIcon(OpImage.getInstance().getImageResource("/images/info-30.png"));
			lb.setToolTipText("A verificação sempre ocorre na abertura do PDV. Se o sistema nunca for fechado essa verificação não será realizada.");
			pnWorkshiftForceCloseAtHour.add(lb,BorderLayout.CENTER);
			pnWorkshiftForceCloseAtHour.add(getScWorkshiftForceCloseAtHour(),BorderLayout.EAST);
		}
		return pnWorkshiftForceCloseAtHour;
	}
	/**
	 * Hour of day from 0 to 23, starting at 6. It is held to 50 by 24 pixels so that it stays
	 * compact in the east slot.
	 */
	private JSpinner getScWorkshiftForceCloseAtHour() {
		if(scWorkshiftForceCloseAtHour==null) {
			scWorkshiftForceCloseAtHour = new JSpinner(
					new SpinnerNumberModel(6, 0, 23, 1));
			scWorkshiftForceCloseAtHour.setPreferredSize(new Dimension(50,24));
		}
		return scWorkshiftForceCloseAtHour;
	}
	/**
	 * The checkbox sits west and the loop spinner east. The centre holds the play button and its
	 * caption, right-aligned against the spinner.
	 */
	private JPanel getPnSoundConfig() {
		if (pnSoundConfig == null) {
			pnSoundConfig = new JPanel(new BorderLayout());
			pnSoundConfig.add(getCkSoundOnNewOrder(),BorderLayout.WEST);
			pnSoundConfig.add(getScLoopSound(),BorderLayout.EAST);
			pnSoundConfig.add(getPanel(),BorderLayout.CENTER);
		}
		return pnSoundConfig;
	}
	/**
	 * Loop count model: starts at 1 and allows 0 to 15. Both update() and the play button read it
	 * through the field.
	 */
	private JSpinner getScLoopSound() {
		if(scLoopSound==null) {
			scLoopSound = new JSpinner(
					new SpinnerNumberModel(1, 0, 15, 1));
			scLoopSound.setPreferredSize(new Dimension(50,24));
		}
		return scLoopSound;
	}
	private JCheckBox getCkWorkshifblocked() {
		if (ckWorkshiftblocked == null) {
			ckWorkshiftblocked = new JCheckBox("Bloquear fechamento se pedidos não pagos.");
			ckWorkshiftblocked.putClientProperty("value", "CONFIG_WORKSHIFT_CLOSED_BLOCKED_PENDING_ORDERS");
		}
		return ckWorkshiftblocked;
	}
	private JCheckBox getCkUserSelectOnSaleFinish() {
		if (ckUserSelectOnSaleFinish == null) {
			ckUserSelectOnSaleFinish = new JCheckBox("Selecionar usuário no fechamento da venda");
			ckUserSelectOnSaleFinish.putClientProperty("value", "CONFIG_SELECT_USER_ON_SALE_FINISH");
		}
		return ckUserSelectOnSaleFinish;
	}
	private JCheckBox getCkStoreSelectOnSaleFinish() {
		if (ckStoreSelectOnSaleFinish == null) {
			ckStoreSelectOnSaleFinish = new JCheckBox("Selecionar loja virtual no fechamento da venda");
			ckStoreSelectOnSaleFinish.putClientProperty("value", "CONFIG_SELECT_STORE_ON_SALE_FINISH");
		}
		return ckStoreSelectOnSaleFinish;
	}
	private JCheckBox getCkOrderDiscountObsRequired() {
		if (ckOrderDiscountObsRequired == null) {
			ckOrderDiscountObsRequired = new JCheckBox("Observação obrigatória ao informar desconto manual");
			ckOrderDiscountObsRequired.putClientProperty("value", "CONFIG_ORDER_DISCOUNT_OBS_REQUIRED");
		}
		return ckOrderDiscountObsRequired;
	}
	private JCheckBox getCkTableRequestCustomerName() {
		if (ckTableRequestCustomerName == null) {
			ckTableRequestCustomerName = new JCheckBox("Pedir SOMENTE o nome do cliente ao abrir uma comanda");
			ckTableRequestCustomerName.putClientProperty("value", "CONFIG_TABLES_REQUEST_CONSUMERNAME");
		}
		return ckTableRequestCustomerName;
	}
	private JCheckBox getCkTableRequestCustomer() {
		if (ckTableRequestCustomer == null) {
			ckTableRequestCustomer = new JCheckBox("Selecionar o cliente ao abrir uma comanda ou mesa");
			ckTableRequestCustomer.putClientProperty("value", "CONFIG_TABLES_REQUEST_CONSUMER");
		}
		return ckTableRequestCustomer;
	}
	/**
	 * The cast is valid because a new JPanel uses FlowLayout by default. Right alignment pushes
	 * the button and caption toward the spinner, and the zero vertical gap keeps the row as short
	 * as the checkbox.
	 */
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			FlowLayout flowLayout = (FlowLayout) panel.getLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
			flowLayout.setVgap(0);
			panel.add(getBtnTocarSom());
			JLabel label_2 = new JLabel("Número de toques: ");
			panel.add(label_2);
			label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return panel;
	}
	/**
	 * Plays the new-order sound with the loop count currently in the spinner, parsed from its
	 * string form, so the user can hear the setting before confirming it.
	 */
	private JButton getBtnTocarSom() {
		if (btnTocarSom == null) {
			btnTocarSom = new JButton("Tocar Som");
			btnTocarSom.addActionListener((e)->{
				AudioPlayer.getInstance().play(Integer.parseInt(scLoopSound.getValue().toString()));
			});
		}
		return btnTocarSom;
	}
	private JCheckBox getCkiFoodCancelationRequest() {
		if (ckiFoodCancelationRequest == null) {
			ckiFoodCancelationRequest = new JCheckBox("Solicitar aprovação de cancelamento para iFood");
			ckiFoodCancelationRequest.putClientProperty("value", "CONFIG_IFOOD_CANCELLATION_REQUEST");
		}
		return ckiFoodCancelationRequest;
	}
	private JCheckBox getCkNFceOnCreatePhoneOrder() {
		if (ckNFceOnCreatePhoneOrder == null) {
			ckNFceOnCreatePhoneOrder = new JCheckBox("Emitir NFC-e ao criar um pedido de telefone");
			ckNFceOnCreatePhoneOrder.putClientProperty("value", "CONFIG_NFCE_ON_CREATE_PHONE_ORDER");
		}
		return ckNFceOnCreatePhoneOrder;
	}
	private JCheckBox getChckbxBuscaDeClientes() {
		if (chckbxBuscaDeClientes == null) {
			chckbxBuscaDeClientes = new JCheckBox("Busca de clientes somente no servidor (não considera cadastro local)");
			chckbxBuscaDeClientes.putClientProperty("value", "CONFIG_CUSTOMER_SEARCH_ONLY_IN_SERVER");
		}
		return chckbxBuscaDeClientes;
	}
	/**
	 * The barcode checkbox goes west. panel_2 is added without a constraint, so BorderLayout
	 * places it in the centre, where its right-aligned flow puts the EAN caption and combo at the
	 * far edge.
	 */
	private JPanel getPanel_1() {
		if (panel_1 == null) {
			panel_1 = new JPanel();
			panel_1.setLayout(new BorderLayout(0, 0));
			panel_1.add(getCkSearchBarCode(),BorderLayout.WEST);
			panel_1.add(getPanel_2());
		}
		return panel_1;
	}
	/**
	 * Adds every BarCodeEanInStore constant in declaration order. The first one added becomes the
	 * selected item, which confirm() saves if the user changes nothing.
	 */
	private JComboBox<BarCodeEanInStore> getCbEanType() {
		if (cbEanType == null) {
			cbEanType = new JComboBox<BarCodeEanInStore>();
			
			for(BarCodeEanInStore eab:BarCodeEanInStore.values()) { 
				cbEanType.addItem(eab);
			}
			
		}
		return cbEanType;
	}
	private JLabel getLblNewLabel() {
		if (lblNewLabel == null) {
			lblNewLabel = new JLabel("Tipo de Código EAN:");
		}
		return lblNewLabel;
	}
	/**
	 * Right-aligned flow keeps the "Tipo de Código EAN:" caption directly before the combo.
	 * getCkSearchBarCode() hides or shows only the combo, not this caption.
	 */
	private JPanel getPanel_2() {
		if (panel_2 == null) {
			panel_2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panel_2.add(getLblNewLabel());
			panel_2.add(getCbEanType());
		}
		return panel_2;
	}
	private JCheckBox getCkSyncNew() {
		if (ckSyncNew == null) {
			ckSyncNew = new JCheckBox("Usar nova sincronização de pedidos (precisa REINICIAR PDV)");
			ckSyncNew.putClientProperty("value", "CONFIG_SYNC_NEW");
		}
		return ckSyncNew;
	}
	private JCheckBox getCkOrderTable() {
		if (ckOrderTable == null) {
			ckOrderTable = new JCheckBox("Tabela de pedidos com ordenação (precisa REINICIAR PDV)");
			ckOrderTable.putClientProperty("value", "CONFIG_ORDER_TABLE");
		}
		return ckOrderTable;
	}
	
	private JCheckBox getCkiFoodOrderEditable() {
		if (ckiFoodOrderEditable == null) {
			ckiFoodOrderEditable = new JCheckBox("Permitir a edição de pedidos iFood (sem pagamento online)");
			ckiFoodOrderEditable.putClientProperty("value", "CONFIG_IFOOD_ORDER_EDITABLE");
		}
		return ckiFoodOrderEditable;
	}
	/**
	 * Six zone ids in the region/city form. Index 0 is selected so a fresh combo shows
	 * America/Bahia, which is also the entry kept when update() meets an id it does not list.
	 */
	private JComboBox<String> getCbTimeZone() {
		if (cbTimeZone == null) {
			cbTimeZone = new JComboBox<String>();
			cbTimeZone.addItem("America/Bahia");
			cbTimeZone.addItem("America/Boa_Vista");
			cbTimeZone.addItem("America/Manaus");
			cbTimeZone.addItem("America/Porto_Velho");
			cbTimeZone.addItem("America/Sao_Paulo");
			cbTimeZone.addItem("America/Rio_Branco");
			
			cbTimeZone.setSelectedIndex(0);
		}
		return cbTimeZone;
	}
	/**
	 * Left-aligned flow places the caption first and the combo right after it on one row.
	 */
	private JPanel getPnTimeZone() {
		if (pnTimeZone == null) {
			pnTimeZone = new JPanel(new FlowLayout(FlowLayout.LEFT));
			pnTimeZone.add(new JLabel("Fuso horário (padrão Bahia - não tenm horario de verão - PRECISA REINICIAR ) "));
			pnTimeZone.add(getCbTimeZone());
		}
		return pnTimeZone;
	}
}
