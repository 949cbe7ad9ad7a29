/*
 * Builds a right-aligned bar holding an OK and a Cancel button that forward their clicks to a
 * ConfirmBarListener's confirm and cancel. The getters create each button once, and the
 * constructor calls them through initUI, so every setter works on the same two instances. Changing
 * a button's text also resizes it to fit.
 */
package com.selnolia.view2.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

public class JOConfirmPanel extends JPanel {

    private JButton btnCancel;
    private JButton btnOk;
    private boolean aproved;
    private ConfirmBarListener listener;

    public JOConfirmPanel() {
        // With a null listener, clicking either button does nothing.
        this(null);

    }

    public JOConfirmPanel(ConfirmBarListener listener) {

        this.listener = listener;
        initUI();

    }

    /**
     * Initialize the UI.
     */
    private void initUI() {

        // Reuses the panel's default FlowLayout, right-aligned with a 1 pixel vertical gap; the
        // cast requires the layout to still be a FlowLayout.
        FlowLayout flowLayout = (FlowLayout) this.getLayout();
        flowLayout.setAlignment(FlowLayout.RIGHT);
        flowLayout.setVgap(1);
        this.setLayout(flowLayout);

        // OK is added first, so it sits to the left of Cancel.
        add(getBtnOk());
        add(getBtnCancel());

    }

    public JButton getBtnCancel() {
        // Created once with a fixed 100 by 35 preferred size, which setTextCancel replaces.
        if (btnCancel == null) {
            btnCancel = new JButton("Cancelar");
            btnCancel.setPreferredSize(new Dimension(100, 35));
            btnCancel.addActionListener(e -> {
                if (listener != null) {
                    listener.cancel();
                }
            });

        }
        return btnCancel;
    }

    public JButton getBtnOk() {
        if (btnOk == null) {
            btnOk = new JButton("OK");
            btnOk.setPreferredSize(new Dimension(100, 35));
            btnOk.addActionListener(e -> {
                if (listener != null) {
                    listener.confirm();
                }
            });
        }
        return btnOk;
    }


    public boolean isAproved() {
        return aproved;
    }

    public void setForegroundConfirm(Color c) {
        getBtnOk().setForeground(c);
    }

    public void setBackgroundConfirm(Color back) {
        getBtnOk().setBackground(back);
    }

    public void setBackgroundCancel(Color back) {
        getBtnCancel().setBackground(back);
    }

    public void setTextConfirm(String text) {
        getBtnOk().setText(text);
        calculateWidht(getBtnOk());

    }

    /**
     * Width is the text width plus the button's insets and margin on both sides, and the height
     * stays 35; e.g. text 40 wide, insets 3 and 3 and margins 14 and 14 give 74.
     */
    private void calculateWidht(JButton bt) {
        FontMetrics fm = bt.getFontMetrics(bt.getFont());

        int width = fm.stringWidth(bt.getText());

        Insets insets = bt.getInsets();
        Insets margins = bt.getMargin();
        width += insets.left + insets.right + margins.left + margins.right;

        bt.setPreferredSize(new Dimension(width, 35));

    }

    public void setTextCancel(String text) {
        getBtnCancel().setText(text);
        calculateWidht(getBtnCancel());


    }

    public void setVisibleConfirm(boolean b) {
        getBtnOk().setVisible(b);
    }

    public void setVisibleCancel(boolean b) {
        getBtnCancel().setVisible(b);
    }

    public void setEnabledConfirm(boolean b) {
        getBtnOk().setEnabled(b);
    }

    public void setEnabledCancel(boolean b) {
        getBtnCancel().setEnabled(b);
    }

    public interface ConfirmBarListener {

        void confirm();

        void cancel();
    }


}
