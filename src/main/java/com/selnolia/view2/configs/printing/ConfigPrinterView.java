/*
 * A Swing panel where the user assigns installed printers to print jobs in a table and then saves
 * or discards the list. The constructor builds the widgets through lazy getters, fills the printer
 * combo from PrintingController, attaches the listeners and then calls update(), which loads the
 * stored printings into a new TableModelPrinting and installs the column editors. Adding and
 * deleting rows change only that model; confirm() hands the model's printings to the controller,
 * saves them and hides the enclosing window. The caller reads isConfirmed() afterwards to learn
 * whether the save went through.
 */
package com.selnolia.view2.configs.printing;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.printing.Printing;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.printing.PrintingFilter;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Implements ConfirmBarListener so the JOConfirmPanel at the bottom can call confirm() and
 * cancel().
 */
public class ConfigPrinterView extends JPanel implements JOConfirmPanel.ConfirmBarListener {

    /**
     * Added to the printer combo only when it would otherwise be empty; the buttons are disabled
     * by comparing the selected text against it.
     */
    private static final String NO_PRINTER = "Sem impressoras";

    private JPanel pnCenter;
    private JPanel pnNewPrint;
    private JButton btnNovaImpresso;
    private JTable tbImpressoes;
    private JComboBox<String> cbImpressoras;
    private MouseListener mDelete;
    /**
     * Replaced on every successful update(); it stays null if the first update() fails, and then
     * the add button does nothing and confirm() acts like cancel().
     */
    private TableModelPrinting model;
    private JButton btnTestPrint;
    private JScrollPane scPrinters;
    private JPanel pnTitle;
    private JLabel lbLogo;
    private JOConfirmPanel pnConfirm;
    /**
     * True only after the user accepts the confirmation question and the save does not throw;
     * decline, cancel and save errors all leave it false.
     */
    private boolean confirmed;
    private JLabel lblWarning;
    private JPanel pnNorth;
    /**
     * Set to true whenever a row is added or deleted.
     */
    private boolean updated;


    /**
     * initUI must run first: initPrinters and initEvents use the fields directly rather than the
     * getters, so the combo, buttons and table must already exist. update() comes last so the
     * table is there to receive its model.
     */
    public ConfigPrinterView() {
        initUI();
        initPrinters();
        initEvents();
        update();
    }

    private void initEvents() {


        // The selected name is cast straight to String; initPrinters and the item listener keep
        // this button disabled while the NO_PRINTER placeholder is selected.
        getBtnNovaImpresso().addActionListener(e -> {
            // The model is null when loading the printings failed.
            if (model == null)
                return;
            model.add(PrintingController.getInstance().newPrinting((String) getCbImpressoras().getSelectedItem()));
            updated = true;
        });
        // Sends a test page to the selected printer and reports either success or the exception
        // message in a dialog.
        getBtnTestPrint().addActionListener(event -> {
            try {
                PrintingController.getInstance().printTestPrinter((String) cbImpressoras.getSelectedItem());
                JOMessageDialog.showMessage("O teste foi enviado para a impressora " + cbImpressoras.getSelectedItem() + " com sucesso. Verifique se o papel foi impresso.", JOptionPane.INFORMATION_MESSAGE);
            } catch (PrinterException | CommunicationException | OperationException e) {
                e.printStackTrace();
                JOMessageDialog.showMessage(e.getMessage());
            }
        });
        getCbImpressoras().addItemListener(event -> {
            // Combo boxes also fire DESELECTED for the previous item; acting only on SELECTED
            // reads the new choice once.
            if (event.getStateChange() == ItemEvent.SELECTED) {
                String printer = (String) cbImpressoras.getSelectedItem();
                // The add and test buttons are enabled or disabled together, depending only on
                // whether the placeholder is selected.
                btnNovaImpresso.setEnabled(!printer.equalsIgnoreCase(NO_PRINTER));
                btnTestPrint.setEnabled(!printer.equalsIgnoreCase(NO_PRINTER));
            }
        });
        // A press on the last column of the selected row deletes that row after the user confirms.
        mDelete = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // only the last column holds the delete button
                if (tbImpressoes.getSelectedColumn() != tbImpressoes.getColumnCount() - 1)
                    return;

                int row = tbImpressoes.getSelectedRow();
                // getSelectedRow returns -1 when no row is selected, so nothing is removed then.
                if (row > -1 && JOMessageDialog.showMessageQuestion("Deseja realmente excluir a impressão selecionada? ")) {
                    model.remove(row);
                    updated = true;
                }
            }
        };

        tbImpressoes.addMouseListener(mDelete);
    }

    /**
     * If a default printer is reported it is selected; otherwise the first printer added stays
     * selected. Example: printers [A, B] with no default leaves A selected and the add button
     * enabled, while no printers and no default gives the placeholder and a disabled button.
     */
    private void initPrinters() {
        List<String> availablePrinters = PrintingController.getInstance().getAvailablePrinters();
        for (String string : availablePrinters) {
            cbImpressoras.addItem(string);
        }
        String defaultPrinter = PrintingController.getInstance().getDefaultPrinter();
        if (defaultPrinter != null) {
            cbImpressoras.setSelectedItem(defaultPrinter);
        } else if (cbImpressoras.getItemCount() == 0) {
            cbImpressoras.addItem(NO_PRINTER);
        }
        // The NO_PRINTER placeholder does not count, so this is false whenever the placeholder
        // was added.
        btnNovaImpresso.setEnabled(cbImpressoras.getItemCount() > 0 && !NO_PRINTER.equals(cbImpressoras.getSelectedItem()));
    }

    /**
     * Each call discards the current model, so unsaved additions or deletions are lost and the
     * table shows what the controller holds.
     */
    public void update() {
        try {
            List<Printing> entities = PrintingController.getInstance().getEntities();
            model = new TableModelPrinting(entities);
            getTbImpressoes().setModel(model);


            // The editors are installed after setModel because JTable rebuilds its columns when
            // the model changes, which would drop editors set earlier.
            JComboBox<LayoutOrderPrintEnum> cb = new JComboBox<>();
            cb.addItem(LayoutOrderPrintEnum.ORDER_CLIENT);
            cb.addItem(LayoutOrderPrintEnum.ORDER_PRODUCTION);
            cb.addItem(LayoutOrderPrintEnum.ACCOUNT_PREVIEW);
            cb.addItem(LayoutOrderPrintEnum.NFCE);
            cb.addItem(LayoutOrderPrintEnum.CASHDESK);
            cb.addItem(LayoutOrderPrintEnum.ORDER_CLIENT_ONLY);
            cb.addItem(LayoutOrderPrintEnum.ORDER_ITEM_TICKETS);
            tbImpressoes.getColumn(TableModelPrinting.PRINT_LAYOUT).setCellEditor(new DefaultCellEditor(cb));
            // The copies column edits through a fixed list of integers instead of free text.
            tbImpressoes.getColumn(TableModelPrinting.COPIES).setCellEditor(new DefaultCellEditor(new JComboBox<>(new Integer[]{1, 2, 3, 4, 5, 7, 8, 9, 10})));

            // The column with an empty header is the delete column; getColumn finds columns by
            // header, so it must exist in the model.
            tbImpressoes.getColumn("").setCellRenderer(new DeleteCellRenderer());

            JComboBox<PrintingFilter> cbFilters = new JComboBox<PrintingFilter>();


            // The model is told whether filters exist; the filter editor is installed only when at
            // least one exists, otherwise the column keeps the table's default editor.
            List<PrintingFilter> filters = Pdv.getInstance().getPrintingFilterCache().getFilters();
            model.setPrintingFilter(!filters.isEmpty());

            if (!filters.isEmpty()) {
                for (PrintingFilter printingFilter : filters) {
                    cbFilters.addItem(printingFilter);
                }
                tbImpressoes.getColumn(TableModelPrinting.PRINT_FILTER).setCellEditor(new DefaultCellEditor(cbFilters));
            }

            tbImpressoes.getColumn(TableModelPrinting.PRINT_LAYOUT).setMinWidth(200);
            tbImpressoes.getColumn(TableModelPrinting.PRINT_FILTER).setMinWidth(200);
            tbImpressoes.getColumn(TableModelPrinting.COPIES).setMaxWidth(50);
            tbImpressoes.getColumn("").setMaxWidth(40);
        } catch (CommunicationException | OperationException e) {
            e.printStackTrace();
            JOMessageDialog.showMessage(e.getMessage());
        }
    }


    /**
     * Declining the question closes the window without saving, the same as cancel. If save throws,
     * confirmed is reset to false, the error is shown and the window stays open.
     */
    @Override
    public void confirm() {
        // Without a loaded model there is nothing to save.
        if (model == null) {
            cancel();
            return;
        }
        try {
            if (!JOMessageDialog.showMessageQuestion("Deseja realmente confirmar as alterações?")) {
                confirmed = false;
                getFocusCycleRootAncestor().setVisible(false);
                return;
            }
            confirmed = true;
            // The printings must be handed to the controller before save(), which stores what the
            // controller holds.
            PrintingController.getInstance().setPrintings(model.getPrintings());
            PrintingController.getInstance().save();
            // The window is hidden only after a successful save; on an exception it stays open.
            getFocusCycleRootAncestor().setVisible(false);
        } catch (ServiceException | CommunicationException | OperationException e) {
            e.printStackTrace();
            confirmed = false;
            JOMessageDialog.showMessage(e.getMessage());
        }

    }


    /**
     * Title, printer row and warning go north, the table in the centre and the confirm bar south;
     * the getters create each component on first call.
     */
    private void initUI() {
        setPreferredSize(new Dimension(800, 600));
        setLayout(new BorderLayout());
        add(getPnNorth(), BorderLayout.NORTH);
        add(getScImpressoes(), BorderLayout.CENTER);
        add(getPnConfirm(), BorderLayout.SOUTH);

    }

    private JPanel getPnTitle() {
        if (pnTitle == null) {
            pnTitle = new JPanel(new BorderLayout());
            pnTitle.setBackground(OpColor.BLUE);
            // A 2-pixel green line on the top and bottom edges only.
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
            lbLogo.setText("Configuração de impressoras");
            lbLogo.setForeground(Color.WHITE);
            lbLogo.setFont(lbLogo.getFont().deriveFont(Font.PLAIN, 20f));
        }
        return lbLogo;
    }

    private JPanel getPnConfirm() {
        if (pnConfirm == null) {
            pnConfirm = new JOConfirmPanel(this);

        }
        return pnConfirm;
    }

    private JLabel getLbWarning() {
        if (lblWarning == null) {
            lblWarning = new JLabel("Essas configurações impactam diretamente em sua operação de venda, altere somente se for necessário.");
            lblWarning.setBorder(new LineBorder(Color.GRAY));
            // Derived from this panel's own font, resized to 14 points.
            lblWarning.setFont(getFont().deriveFont(14f));
            lblWarning.setBackground(Color.YELLOW);
            lblWarning.setOpaque(true);
        }
        return lblWarning;
    }

    private JPanel getPnNorth() {
        if (pnNorth == null) {
            pnNorth = new JPanel(new BorderLayout());
            // A fixed height of 100 is shared by the 30-high title, the printer row and the
            // warning label.
            pnNorth.setPreferredSize(new Dimension(0, 100));
            pnNorth.add(getPnTitle(), BorderLayout.NORTH);
            pnNorth.add(getPnNewPrint(), BorderLayout.CENTER);
            pnNorth.add(getLbWarning(), BorderLayout.SOUTH);
        }
        return pnNorth;
    }

    private JPanel getPnNewPrint() {
        if (pnNewPrint == null) {
            pnNewPrint = new JPanel();
            // A new JPanel uses FlowLayout by default, which makes this cast valid.
            FlowLayout flowLayout = (FlowLayout) pnNewPrint.getLayout();
            flowLayout.setAlignment(FlowLayout.LEFT);
            pnNewPrint.add(getCbImpressoras());
            pnNewPrint.add(getBtnNovaImpresso());
            pnNewPrint.add(getBtnTestPrint());
        }
        return pnNewPrint;
    }

    private JButton getBtnNovaImpresso() {
        if (btnNovaImpresso == null) {
            btnNovaImpresso = new JButton("Adicionar Impressora");
            btnNovaImpresso.setPreferredSize(new Dimension(150, 40));
        }
        return btnNovaImpresso;
    }

    private JButton getBtnTestPrint() {
        if (btnTestPrint == null) {
            btnTestPrint = new JButton("Testar Impressora");
            btnTestPrint.setPreferredSize(new Dimension(150, 40));
        }
        return btnTestPrint;
    }

    private JScrollPane getScImpressoes() {
        if (scPrinters == null) {
            scPrinters = new JScrollPane();
            scPrinters.setViewportView(getTbImpressoes());
            // With no horizontal scroll bar, the columns are squeezed to fit the viewport width.
            scPrinters.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }
        return scPrinters;
    }

    private JTable getTbImpressoes() {
        if (tbImpressoes == null) {
            tbImpressoes = new JTable();
            // Rows are made tall enough for the combo editors and the delete button.
            tbImpressoes.setRowHeight(45);
        }
        return tbImpressoes;
    }

    private JComboBox<String> getCbImpressoras() {
        if (cbImpressoras == null) {
            cbImpressoras = new JComboBox<>();
            cbImpressoras.setPreferredSize(new Dimension(280, 40));
        }
        return cbImpressoras;
    }

    @Override
    public void cancel() {
        // Clearing the flag here also covers the case where confirm() falls back to cancel.
        confirmed = false;
        getFocusCycleRootAncestor().setVisible(false);

    }

    public boolean isConfirmed() {
        return confirmed;
    }

}
