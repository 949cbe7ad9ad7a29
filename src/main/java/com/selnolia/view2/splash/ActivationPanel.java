/*
 * Activation screen shown inside the splash view, with one of two modes picked once at
 * construction from the application's system properties. When the stored status is
 * DISABLED_BLOCKED, it hides key entry, preloads the stored token into the hidden key field and
 * explains the block; otherwise it asks the user to type a key. Confirming hands the trimmed field
 * text to the ActivationListener, the 48-hour button (present in both modes) calls the
 * Activation48hListener, and cancelling ends the process. initUI must run before update, because
 * update writes to the confirm bar field that only initUI's getter creates.
 */
package com.selnolia.view2.splash;

import com.selnolia.application.Pdv;
import com.selnolia.core.systemproperties.ApplicationStatus;
import com.selnolia.core.systemproperties.PropertiesController;
import com.selnolia.core.systemproperties.SystemProperties;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

public class ActivationPanel  extends JPanel implements JOConfirmPanel.ConfirmBarListener{

    private JOConfirmPanel pnConfirm;
    private JPasswordField txActivationKey;
    private JPanel pnAtivacao;
    private JButton btnNoTenhoChave;
    private JLabel lbMessageAtivacao;
    private ActivationListener listener;
    private Activation48hListener listener48;
    private JButton btnLiberarPorh;

    public ActivationPanel(ActivationListener listener, Activation48hListener listener48) {
        this.listener = listener;
        this.listener48 = listener48;
        initUI();
        update();

    }

    /**
     * Reads the password field's chars as a String and trims them. In blocked mode the field holds
     * the stored token, so "Tentar reativar" resubmits it without any typing. Any exception the
     * listener throws is printed and its message shown in a dialog, leaving the panel open for
     * another try.
     */
    @Override
    public void confirm() {
        try {
            listener.checkLicenseKey(String.valueOf(getTxActivationKey().getPassword()).trim());
        } catch (Exception e) {
            e.printStackTrace();
            JOMessageDialog.showMessage(e.getMessage());
        }
    }

    /**
     * Closes the whole application with status 0, not just this panel.
     */
    @Override
    public void cancel() {
        System.exit(0);
    }

    /**
     * Chooses the mode, and a null properties object falls into the key-entry branch. The key
     * field is hidden first and is made visible again only in the key-entry branch.
     */
    private void update(){
        PropertiesController controller = Pdv.getInstance().getPropertiesController();
        SystemProperties sytemProperties = controller.getProperties();
        getTxActivationKey().setVisible(false);
        if(sytemProperties != null && sytemProperties.getStatus() == ApplicationStatus.DISABLED_BLOCKED){
            getTxActivationKey().setVisible(false);
            getBtnNoTenhoChave().setVisible(false);
            getTxActivationKey().setText(sytemProperties.getToken());
            // The blocked text points users to the "Abrir Gerencial" button in SplashView's top
            // bar.
            getLbMessageAtivacao().setText("" +
                    "<html><b>" +
                    "  Sistema bloqueado automaticamente</b>" +
                    "<br/><br/>" +
                    " - Por favor, verifique se você possui algum débito financeiro no " +
                    "sistema Gerencial através do botão \"Abrir Gerencial\";" +
                    "<br/><br/>" +
                    " - Muitas vezes os bancos podem demorar para compensar os pagamentos " +
                    "realizados por isso temos que conferir manualmente;" +
                    "<br/><br/>" +
                    "  - Após verificar a situação, você pode tentar reativar esse terminal através do botão \"Tentar reativar\";" +
                    "<br/><br/>" +
                    " - Caso não consiga fazer o pagamento agora, tente a liberação por 48h " +
                    "através do botão \"Liberar EMERGENCIALMENTE por 48h\" <b>(só pode ser usado UMA vez)</b>;" +
                    "</html>");
            pnConfirm.setTextConfirm("Tentar reativar");
            pnConfirm.setTextCancel("Sair");
            return;
        }
        else {
            getLbMessageAtivacao().setText("" +
                    "<html>Informe sua chave de ativação e logo em seguida " +
                    "clique em \"Validar Chave\"</html>");
            pnConfirm.setTextConfirm("Validar Chave");
            pnConfirm.setTextCancel("Sair");
            getTxActivationKey().setVisible(true);
        }
    }

    /**
     * Wraps the panel in a new undecorated JODialog, created on the event thread via invokeLater,
     * so show() returns before the dialog appears.
     */
    @Override
    public void show(){
        SwingUtilities.invokeLater(() -> {
            JODialog dialog = new JODialog();
            dialog.setUndecorated(true);
            dialog.show(this);
        });
    }

    /**
     * The confirm bar sits at the bottom, the key field and request button on top, and the message
     * text fills the centre.
     */
    private void initUI(){
        this.setPreferredSize(new Dimension(300, 250));
        this.setLayout(new BorderLayout(0, 0));
        this.setBackground(Color.white);
        this.add(getPnConfirm(), BorderLayout.SOUTH);
        this.add(getPnAtivacao(), BorderLayout.NORTH);
        this.add(getLbMessageAtivacao(), BorderLayout.CENTER);
    }

    /**
     * Lazily builds the confirm bar with this panel as its listener, so its buttons route to
     * confirm and cancel, and appends the 48-hour button to it.
     */
    private JOConfirmPanel getPnConfirm() {
        if (pnConfirm == null) {
            pnConfirm = new JOConfirmPanel(this);
            pnConfirm.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
            pnConfirm.add(getBtnLiberarPorh());
        }
        return pnConfirm;
    }
    private JPasswordField getTxActivationKey() {
        if (txActivationKey == null) {
            txActivationKey = new JPasswordField();
            txActivationKey.setPreferredSize(new Dimension(100, 40));
        }
        return txActivationKey;
    }

    private JPanel getPnAtivacao() {
        if (pnAtivacao == null) {
            pnAtivacao = new JPanel(new BorderLayout());
            pnAtivacao.add(getTxActivationKey(), BorderLayout.NORTH);
            pnAtivacao.add(getBtnNoTenhoChave(), BorderLayout.SOUTH);
        }
        return pnAtivacao;
    }
    private JButton getBtnNoTenhoChave() {
        if (btnNoTenhoChave == null) {
            btnNoTenhoChave = new JButton("Não tenho, solicitar chave");
        }
        return btnNoTenhoChave;
    }
    private JLabel getLbMessageAtivacao() {
        if (lbMessageAtivacao == null) {
            lbMessageAtivacao = new JLabel("");
            lbMessageAtivacao.setFont(lbMessageAtivacao.getFont().deriveFont(Font.PLAIN, 14f));
        }
        return lbMessageAtivacao;
    }
    /**
     * Each click calls Activation48hListener.unBlock directly, on the event thread, in both modes.
     */
    private JButton getBtnLiberarPorh() {
        if (btnLiberarPorh == null) {
            btnLiberarPorh = new JButton("Liberar EMERGENCIALMENTE por 48h");
            btnLiberarPorh.setPreferredSize(new Dimension(280, 35));
            btnLiberarPorh.addActionListener(e -> listener48.unBlock());
        }
        return btnLiberarPorh;
    }
}
