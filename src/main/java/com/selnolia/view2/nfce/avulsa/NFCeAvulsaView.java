/*
 * Builds a Swing form for issuing a standalone NFC-e: the user adds product rows, types an
 * optional CPF or CNPJ, picks a payment method and confirms. The constructor lays out a title bar,
 * a confirm bar and a loading panel that wraps the product form, and loads tax categories from the
 * store records file. Each key release in a product row refreshes the running total. Confirming
 * shows the loading overlay and builds the OrderNFCe on a worker thread. That thread fills each
 * item's tax codes from its category, adds one payment for the whole total, then emits and prints;
 * success or failure closes the window and shows the message.
 */
package com.selnolia.view2.nfce.avulsa;

import com.google.gson.JsonSyntaxException;
import com.selnolia.application.Pdv;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.sync.dtos.StoreRegistersDTO;
import com.selnolia.core.taxes.TaxCategoriesCache;
import com.selnolia.core.taxes.TaxCategory;
import com.selnolia.core.utils.Document;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.nfce4.ordernfce.OrderNFCe;
import com.selnolia.nfce4.ordernfce.OrderNFCeItem;
import com.selnolia.nfce4.ordernfce.OrderNFCePayment;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.server.nfce4.NFCeActionHandlerImp;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOLoadingPanel;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

/**
 * Acts as its own confirm-bar listener, so the bar's OK and cancel actions land in confirm() and
 * cancel() here.
 */
public class NFCeAvulsaView extends JPanel implements JOConfirmPanel.ConfirmBarListener{
    private Logger log = Logger.getLogger(getClass().getName());
    private JPanel pnTitle;
    private JOConfirmPanel pnConfirm;
    private JPanel panel;
    private JPanel pnComand;
    private JButton btnNew;
    private JPanel pnTotals;
    private JLabel lbTotal;
    private JScrollPane scrollPane;
    private JPanel pnProducts;
    private JComboBox<String> cbPayment;
    private JTextField txCPF;
    private JOLoadingPanel pnLoadingPanel;
    private JLabel lbLogo;
    /**
     * Categories offered to new product rows; null when the store records file could not be read
     * or parsed.
     */
    private TaxCategoriesCache cacheTax;

    public NFCeAvulsaView(){
        setLayout(new BorderLayout(0, 0));
        setPreferredSize(new Dimension(700,450));
        add(getPnTitle(), BorderLayout.NORTH);
        add(getPnConfirm(), BorderLayout.SOUTH);
        // The center slot holds the loading panel wrapping the form from getPanel, and confirm
        // calls showLoading and hideLoading on it.
        add(getLoadingPanel(), BorderLayout.CENTER);
        cacheTax = getTaxCache();
    }
    /**
     * Like the other getters here, builds its component on the first call and returns the same
     * instance afterwards.
     */
    private JPanel getPnTitle() {
        if ( pnTitle == null ) {
            pnTitle = new JPanel(new BorderLayout());
            pnTitle.setBackground(OpColor.BLUE);
            pnTitle.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, OpColor.GREEN));
            pnTitle.setPreferredSize(new Dimension(0, 30));
            pnTitle.add(getLbLogo(), BorderLayout.CENTER);

        }
        return pnTitle;
    }
    private JLabel getLbLogo(){
        if (lbLogo == null){
            lbLogo = new JLabel();
            lbLogo.setHorizontalAlignment(SwingConstants.CENTER);
            lbLogo.setVerticalAlignment(SwingConstants.CENTER);
            lbLogo.setText("Nova nota fiscal avulsa");
            lbLogo.setForeground(Color.WHITE);
            lbLogo.setFont(lbLogo.getFont().deriveFont(Font.PLAIN, 20f));
        }
        return lbLogo;
    }

     private JPanel getPnConfirm()  {
        if ( pnConfirm == null ) {
            // Passes this view, which implements ConfirmBarListener, to the bar.
            pnConfirm = new JOConfirmPanel(this);
        }
        return pnConfirm;
    }

     /**
      * Groups the form: the add-product button on top, document, payment and total fields at the
      * bottom, and the scrolling product list in between.
      */
     private JPanel getPanel() {
        if (panel == null) {
            panel = new JPanel();
            panel.setLayout(new BorderLayout(0, 0));
            panel.add(getPnComand(), BorderLayout.NORTH);
            panel.add(getPnTotals(), BorderLayout.SOUTH);
            panel.add(getScrollPane(), BorderLayout.CENTER);
        }
        return panel;
    }
    private JPanel getPnComand() {
        if (pnComand == null) {
            pnComand = new JPanel();
            // The cast relies on JPanel's default layout being a FlowLayout, which is only
            // re-aligned to the right.
            FlowLayout flowLayout = (FlowLayout) pnComand.getLayout();
            flowLayout.setAlignment(FlowLayout.RIGHT);
            pnComand.add(getBtnNew());
        }
        return pnComand;
    }

    private JButton getBtnNew() {
        if (btnNew == null) {
            btnNew = new JButton("Adicionar Produto");
            // Each click appends one more product row; this class never removes rows.
            btnNew.addActionListener(e-> addItem());
        }
        return btnNew;
    }

    /**
     * Shared by every product row: on each key release it recomputes the sum of all rows and
     * writes it to lbTotal, e.g. rows of 10.0 and 5.5 show DoubleUtil's text for 15.5.
     */
    KeyAdapter kList = new KeyAdapter() {
        @Override
        public void keyReleased(KeyEvent e) {
            lbTotal.setText(DoubleUtil.toString(getTotal()));
        }
    };
    private JLabel lblCpfOuCnpj;
    private JLabel lblFormaDePagamento;
    private JLabel lblTotalDaNota;


    private void addItem(){
        getPnProducts().add(new NFCeProductPanel(cacheTax.getCategories(),kList));
    }


    /**
     * Casts every child of pnProducts to NFCeProductPanel, which holds because addItem is the only
     * code here that adds to it; an empty list gives 0.
     */
    private double getTotal(){
        int num = pnProducts.getComponentCount();
        double total = 0;
        for(int i = 0; i<num; i++){
            NFCeProductPanel pn = (NFCeProductPanel) pnProducts.getComponent(i);
            OrderNFCeItem nfItem = pn.getValue();
            total += nfItem.getValorBruto();
        }
        return total;
    }

    private void generateNFCe(ActionClientListener<Void> listener){
        // A new single-thread executor runs the build, emission and printing off the calling
        // thread, and the listener is called from that worker thread.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try{
                OrderNFCe nota = new OrderNFCe();
                nota.setIndPres(1);
                // The document is kept only when the text passes StringsUtil.isValid and the CPF
                // or CNPJ check; any other text is dropped silently and the note carries no
                // customer document.
                if(StringsUtil.isValid(txCPF.getText())){
                    Document doc = new Document(txCPF.getText());
                    if(doc.isValidCPF() || doc.isValidCNPJ()){
                        nota.setCustomerCPFouCNPJ(txCPF.getText());
                    }
                }
                // Series, store and the next number all come from the settings controller of the
                // running Pdv instance.
                SettingsController settingsController = Pdv.getInstance().getSettingsController();
                nota.setSerie(settingsController.getNFCeSerie());
                nota.setStateNfeId(43);
                nota.setStore(settingsController.getStore());
                nota.setOrderId(1);
                nota.setValorTroco(0);
                // Walks the rows again instead of calling getTotal, because the same loop also
                // fills each item and sums the payment value.
                int num = pnProducts.getComponentCount();
                double total = 0;
                for(int i = 0; i<num; i++){
                    NFCeProductPanel pn = (NFCeProductPanel) pnProducts.getComponent(i);
                    OrderNFCeItem nfItem = pn.getValue();
                    // Product code is the row's position as text, so the first row becomes "0" and
                    // the third "2".
                    nfItem.setCodigoProduto(String.valueOf(i));
                    total += nfItem.getValorBruto();
                    // The category is looked up in a cache freshly loaded from the file for each
                    // row, not in cacheTax.
                    TaxCategory taxCategory = getTaxCache().getTaxCategoryById(nfItem.getTaxProductId());
                    nfItem.setCfop(taxCategory.getValue("cfop"));
                    nfItem.setNcm(taxCategory.getValue("ncm"));
                    nfItem.setUnidadeMedida("UN");
                    // This CSOSN value is only provisional; the ICMS CST is set again below after
                    // the fallback.
                    nfItem.setCstIcms(taxCategory.getValue("csosn"));
                    nfItem.setCstPis(taxCategory.getValue("cst_pis"));
                    nfItem.setCstCofins(taxCategory.getValue("cst_cofins"));
                    String cstIcms = taxCategory.getValue("cst_icms");
                    nfItem.setCest(taxCategory.getValue("cest"));
                    // falls back to the CSOSN when no ICMS CST is set
                    cstIcms = StringsUtil.isValid(cstIcms)? cstIcms:  taxCategory.getValue("csosn");
                    nfItem.setCstIcms(cstIcms);
                    nota.addItem(nfItem);
                }

                // combo index: 0 cash, 1 debit, 2 credit
                int fiscalCode = 1;
                int type = 0;
                // Worked case: selecting Credito (index 2) gives fiscalCode 3 and type 2, Debito
                // gives 4 and 1, and Dinheiro or any other index keeps the defaults 1 and 0.
                switch (getCbPayment().getSelectedIndex()){
                    case 1:
                        fiscalCode = 4;
                        type = 1;
                        break;
                    case 2:
                        fiscalCode = 3;
                        type = 2;
                        break;
                }
                OrderNFCePayment payment = new OrderNFCePayment();
                payment.setType(type);
                payment.setFiscalCode(fiscalCode);
                payment.setChange(0);
                // The name is the combo's visible text, e.g. "Debito".
                payment.setName(getCbPayment().getSelectedItem().toString());
                // One payment covers the whole summed gross value with no change, e.g. rows of
                // 12.0 and 8.0 give a 20.0 payment.
                payment.setValue(total);
                nota.addPayment(payment);
                // If the next number cannot be fetched, the error is passed on and the invoice is
                // not emitted.
                nota.setNumber(settingsController.getNFCeNextNumber());
                // Both calls come after every item, the payment and the number are on the note, so
                // they see the complete order.
                nota.calcularTotais();
                nota.ajustarPagamentos();
                NFCeActionHandlerImp nfceHandler = new NFCeActionHandlerImp();
                // Errors from emission or printing are passed on to the outer catch, which
                // reports them to the listener so the dialog is closed.
                NFCeResponse nfCeResponse = nfceHandler.createInvoice(nota);
                // Printing takes the emission response, so it only runs once createInvoice has
                // returned.
                PrintingController.getInstance().printNFCe(nfCeResponse);
                // The result type is Void, so null is passed.
                listener.onSucess("Nota emitida com sucesso", null);
                }catch (Exception e){
                    // This outer catch sees failures from building, emitting and printing the
                    // note. Its message may be null.
                    log.error(e.getMessage(), e);
                    listener.onExceptionToUser(e.getMessage(), e);
                }
            }
        });

    }

    /**
     * Disables OK before starting the worker so a second click cannot start another emission; the
     * button is not re-enabled, since both outcomes hide the window.
     */
    @Override
    public void confirm() {
        getLoadingPanel().showLoading("Criando nova nota fiscal...");
        pnConfirm.getBtnOk().setEnabled(false);
        generateNFCe(new ActionClientListener<Void>() {
            @Override
            public void onSucess(String message, Void result) {
                getLoadingPanel().hideLoading();
                // getFocusCycleRootAncestor is the enclosing window or dialog; hiding it closes
                // the form before the result message is shown.
                getFocusCycleRootAncestor().setVisible(false);
                JOMessageDialog.showMessage(message);
            }
            @Override
            public void onExceptionToUser(String message, Exception e) {
                getLoadingPanel().hideLoading();
                getFocusCycleRootAncestor().setVisible(false);
                // Failures get the same handling as success: the form is closed and the exception
                // message, which may be null, is shown.
                JOMessageDialog.showMessage(message);

            }
            @Override
            public void onFinish() {

            }
        });
    }
    private JPanel getPnTotals() {
        if (pnTotals == null) {
            pnTotals = new JPanel();
            // A gray line along the bottom edge separates the totals row.
            pnTotals.setBorder(new MatteBorder(0, 0, 1, 0, new Color(128, 128, 128)));
            FlowLayout flowLayout = (FlowLayout) pnTotals.getLayout();
            flowLayout.setAlignment(FlowLayout.RIGHT);
            pnTotals.add(getLblCpfOuCnpj());
            pnTotals.add(getTxCPF());
            pnTotals.add(getLblFormaDePagamento());
            pnTotals.add(getCbPayment());
            pnTotals.add(getLblTotalDaNota());
            pnTotals.add(getLbTotal());
        }
        return pnTotals;
    }

    private JLabel getLbTotal() {
        if (lbTotal == null) {
            // Starts at "0" until the first key release in a row recomputes it.
            lbTotal = new JLabel("0");
            lbTotal.setFont(lbTotal.getFont().deriveFont(24f));
        }
        return lbTotal;
    }


    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
             scrollPane = new JScrollPane();
             scrollPane.setViewportView(getPnProducts());
        }
        return scrollPane;
    }


    private JOLoadingPanel getLoadingPanel() {
        if(pnLoadingPanel == null){
            pnLoadingPanel = new JOLoadingPanel(getPanel());
        }
        return pnLoadingPanel;
    }

    private JPanel getPnProducts(){
        if(pnProducts == null){
            pnProducts = new JPanel();
            // VerticalLayout stacks the product rows one under another inside the scroll pane.
            pnProducts.setLayout(new VerticalLayout());

        }
        return pnProducts;
    }

    /**
     * Reads the store records file as UTF-8 JSON and builds the cache from a copy of its tax
     * categories; any failure, such as an unreadable file or bad JSON, is printed and null is
     * returned.
     */
    public TaxCategoriesCache getTaxCache(){
        try {
            String json = loadJSON(PdvFiles.getStoreRecordsFile());
            StoreRegistersDTO storeRecords = GsonFactory.createGson().fromJson(json, StoreRegistersDTO.class);
            return new TaxCategoriesCache(new ArrayList<>(storeRecords.getTaxCategories()));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String loadJSON(File file) throws Exception{
        try{
            // Only IOException is wrapped with the catalog message; other exceptions from
            // FilesUtil pass through unchanged.
            FilesUtil exFile = new FilesUtil(file);
            exFile.setCharset(StandardCharsets.UTF_8);
            return exFile.readAsText();
        }catch(IOException ex){
            throw new Exception("Falha ao carregar o catlogo de produtos", ex);
        }
    }

    /**
     * Item order must match the index switch in generateNFCe: 0 Dinheiro, 1 Debito, 2 Credito.
     */
    private JComboBox<String> getCbPayment() {
        if (cbPayment == null) {
             cbPayment = new JComboBox<String>();
            cbPayment.addItem("Dinheiro");
            cbPayment.addItem("Debito");
            cbPayment.addItem("Credito");
            cbPayment.setPreferredSize(new Dimension(100, 24));
        }
        return cbPayment;
    }
    private JTextField getTxCPF() {
        if (txCPF == null) {
             txCPF = new JTextField();
             // Ten columns sets only the preferred width; the text length is not limited here.
             txCPF.setColumns(10);
        }
        return txCPF;
    }

    @Override
    public void cancel() {
        // Cancel only hides the enclosing window; rows typed so far stay in this panel instance.
        getFocusCycleRootAncestor().setVisible(false);
    }

    private JLabel getLblCpfOuCnpj() {
        if (lblCpfOuCnpj == null) {
             lblCpfOuCnpj = new JLabel("CPF ou CNPJ:");
        }
        return lblCpfOuCnpj;
    }
    private JLabel getLblFormaDePagamento() {
        if (lblFormaDePagamento == null) {
             lblFormaDePagamento = new JLabel("Forma de pagamento");
        }
        return lblFormaDePagamento;
    }
    private JLabel getLblTotalDaNota() {
        if (lblTotalDaNota == null) {
             lblTotalDaNota = new JLabel("Total da Nota:");
        }
        return lblTotalDaNota;
    }
}
