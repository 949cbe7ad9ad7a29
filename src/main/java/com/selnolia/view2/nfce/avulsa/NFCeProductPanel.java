/*
 * Represents one product row of the standalone invoice form, with name, unit price, quantity, tax
 * category and a live subtotal. Key listeners on the price and quantity fields keep one
 * OrderNFCeItem updated and redraw the subtotal. The parent's shared listener is attached to the
 * same fields so that it can recompute the note total. getValue copies every input into that item
 * and returns the same instance each time, so callers that modify it change this row's item.
 */
package com.selnolia.view2.nfce.avulsa;

import com.selnolia.core.taxes.TaxCategory;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.nfce4.ordernfce.OrderNFCeItem;
import com.selnolia.view2.components.JOTextFieldNumber;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.MatteBorder;

public class NFCeProductPanel extends JPanel {
    private JTextField txName;
    private JOTextFieldNumber txPreco;
    private JOTextFieldNumber txQtd;
    private JComboBox<TaxCategory> cbTributos;
    private JLabel lbSubtotal;
    private OrderNFCeItem item;
    private KeyAdapter listener;
    private JLabel lblPreo;
    private JLabel lblQtd;
    private JLabel lblTributos;
    private JLabel lblProduto;

    /**
     * The add calls create the components before the categories are loaded and before initEvents,
     * which uses the fields directly. Adding to an empty combo selects the first category, so that
     * becomes the default. item is assigned after initEvents, which works because the listeners
     * only read it when a key is released.
     */
    public NFCeProductPanel(List<TaxCategory>  taxCategories, KeyAdapter listener){
        setBorder(new MatteBorder(0, 0, 1, 0, Color.GRAY));
        this.listener = listener;
        setLayout(new FlowLayout(FlowLayout.CENTER, 5,5));
        add(getLblProduto());
        add(getTxName());
        add(getLblPreo());
        add(getTxPreco());
        add(getLblQtd());
        add(getTxQtd());
        add(getLblTributos());
        add(getCbTributos());
        add(getLbSubtotal());
        taxCategories.forEach(tax->{
            cbTributos.addItem(tax);
        });
        initEvents();
        item = new OrderNFCeItem();

    }

    /**
     * Each field's own adapter updates only its part of item and then shows getValorBruto as the
     * subtotal. The shared listener does not depend on those updates, because the parent's total
     * rereads all fields through getValue.
     */
    private void initEvents(){
        txPreco.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                item.setValorUnitario(txPreco.getValue());
                lbSubtotal.setText(DoubleUtil.toString(item.getValorBruto()));
                lbSubtotal.updateUI();
            }
        });
        txQtd.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                item.setQuantidade(txQtd.getValue());
                lbSubtotal.setText(DoubleUtil.toString(item.getValorBruto()));
                lbSubtotal.updateUI();
            }
        });

        txPreco.addKeyListener(listener);
        txQtd.addKeyListener(listener);
    }
    
    /**
     * Requires a selected tax category, which exists whenever at least one category was passed to
     * the constructor. The name and tax id are copied only here and never by the key listeners.
     */
    public OrderNFCeItem getValue(){
        item.setDescricaoProduto(txName.getText());
        item.setValorUnitario(txPreco.getValue());
        item.setQuantidade(txQtd.getValue());
        item.setTaxProductId(((TaxCategory)cbTributos.getSelectedItem()).getId());
        return item;
    }

    private JTextField getTxName() {
        if (txName == null) {
             txName = new JTextField();
             txName.setColumns(15);
        }
        return txName;
    }
    private JTextField getTxPreco() {
        if (txPreco == null) {
             txPreco = new JOTextFieldNumber();
             txPreco.setColumns(5);
        }
        return txPreco;
    }
    private JTextField getTxQtd() {
        if (txQtd == null) {
             txQtd = new JOTextFieldNumber();
             txQtd.setColumns(5);
        }
        return txQtd;
    }
    private JComboBox<TaxCategory> getCbTributos() {
        if (cbTributos == null) {
             cbTributos = new JComboBox<TaxCategory>();
             cbTributos.setPreferredSize(new Dimension(100, 24));
        }
        return cbTributos;
    }
    private JLabel getLbSubtotal() {
        if (lbSubtotal == null) {
             lbSubtotal = new JLabel("0");
        }
        return lbSubtotal;
    }
    private JLabel getLblPreo() {
        if (lblPreo == null) {
             lblPreo = new JLabel("Pre\u00e7o:");
        }
        return lblPreo;
    }
    private JLabel getLblQtd() {
        if (lblQtd == null) {
             lblQtd = new JLabel("Qtd:");
        }
        return lblQtd;
    }
    private JLabel getLblTributos() {
        if (lblTributos == null) {
             lblTributos = new JLabel("Tributos:");
        }
        return lblTributos;
    }
    private JLabel getLblProduto() {
        if (lblProduto == null) {
             lblProduto = new JLabel("Produto:");
        }
        return lblProduto;
    }
}
