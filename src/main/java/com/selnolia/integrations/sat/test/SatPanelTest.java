/*
 * Swing panel for sending SAT commands by hand and viewing the raw replies. The right column holds
 * an activation code field, a session number field and one button per command. The center holds a
 * send area on top and a receive area below. Each button with a listener calls the SATLib
 * singleton and puts the returned string into the receive area. Every component is built lazily by
 * its getter on first use and reused after that.
 */
package com.selnolia.integrations.sat.test;

import com.selnolia.integrations.sat.dll.SATLib;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SatPanelTest extends JPanel {
    private JPanel pnNorth;
    private JPanel pnSouth;
    private JPanel pnComands;
    private JPanel panel;
    private JScrollPane scSend;
    private JScrollPane scReceive;
    private JButton btAtivarSAT;
    private JButton btComunicarCertificadoICPBRASIL;
    private JButton btEnviarDadosVenda;
    private JButton btAssociarAssinatura;
    private JButton btCancelarUltimaVenda;
    private JButton btConsultarSAT;
    private JButton btTesteFimAFim;
    private JButton btConsultarStatusOperacional;
    private JTextField txCodigo;
    private JLabel lblCodigoAtivacao;
    private JLabel lblNumeroSessao;
    private JTextField txSessao;
    private JButton btAtualizarSoftwareSAT;
    private JButton btExtrairLogs;
    private JButton btBloquearSAT;
    private JButton btnDesbloquearsat;
    private JButton btnTrocarcodigodeativacao;
    private JTextArea txSend;
    private JTextArea txReceive;

    /**
     * Sent as the CNPJ argument of the activation call. Nothing in this class changes it.
     */
    private String CNPJ = "";

    /**
     * Places the command column on the east and the send/receive areas in the center. The north
     * and south panels stay empty.
     */
    public SatPanelTest() {
        setPreferredSize(new Dimension(800, 600));
        setLayout(new BorderLayout(0, 0));
        add(getPnNorth(), BorderLayout.NORTH);
        add(getPnSouth(), BorderLayout.SOUTH);
        add(getPnComands(), BorderLayout.EAST);
        add(getPanel(), BorderLayout.CENTER);
    }

    /**
     * Stores the activation code in the singleton before the panel is shown, so the commands that
     * use the stored code have one. The code text field is read only by buttons that pass the code
     * explicitly.
     */
    public static void main(String[] args) {
        SATLib.getInstance().initialize("12345678");
        JOFrame.getInstance().show(new SatPanelTest());
    }

    /**
     * Integer.parseInt throws NumberFormatException on an empty or non-numeric field. A button
     * that relies on it then fails inside its listener and leaves the receive area as it was.
     */
    private int getSessao() {
        return Integer.parseInt(getTxSessao().getText());
    }

    private String getCodigo() {
        return getTxCodigo().getText();
    }

    private JPanel getPnNorth() {
        if (pnNorth == null) {
            pnNorth = new JPanel();
        }
        return pnNorth;
    }

    private JPanel getPnSouth() {
        if (pnSouth == null) {
            pnSouth = new JPanel();
        }
        return pnSouth;
    }

    /**
     * Preferred width 200 with height 0 fixes the column width and leaves its height to the
     * layout. Components are added top to bottom in this order.
     */
    private JPanel getPnComands() {
        if (pnComands == null) {
            pnComands = new JPanel(new VerticalLayout());
            pnComands.setPreferredSize(new Dimension(200, 0));
            pnComands.add(getLblCodigoAtivacao());
            pnComands.add(getTxCodigo());
            pnComands.add(getLblNumeroSessao());
            pnComands.add(getTxSessao());

            pnComands.add(getBtAtivarSAT());
            pnComands.add(getBtComunicarCertificadoICPBRASIL());
            pnComands.add(getBtEnviarDadosVenda());
            pnComands.add(getBtCancelarUltimaVenda());
            pnComands.add(getBtConsultarSAT());
            pnComands.add(getBtTesteFimAFim());
            pnComands.add(getBtConsultarStatusOperacional());
            pnComands.add(getBtAssociarAssinatura());
            pnComands.add(getBtAtualizarSoftwareSAT());
            pnComands.add(getBtExtrairLogs());
            pnComands.add(getBtBloquearSAT());
            pnComands.add(getBtnDesbloquearsat());
            pnComands.add(getBtnTrocarcodigodeativacao());
        }
        return pnComands;
    }

    private JPanel getPanel() {
        if (panel == null) {
            panel = new JPanel();
            panel.setLayout(new BorderLayout(0, 0));
            panel.add(getScSend(), BorderLayout.NORTH);
            panel.add(getScReceive(), BorderLayout.CENTER);
        }
        return panel;
    }

    private JScrollPane getScSend() {
        if (scSend == null) {
            scSend = new JScrollPane();
            // The send area asks for a height of 300 at the top, and the receive area in the
            // center takes the rest.
            scSend.setPreferredSize(new Dimension(0, 300));
            scSend.setViewportView(getTxSend());
        }
        return scSend;
    }

    private JScrollPane getScReceive() {
        if (scReceive == null) {
            scReceive = new JScrollPane();
            scReceive.setViewportView(getTxReceive());
        }
        return scReceive;
    }

    private JButton getBtAtivarSAT() {
        if (btAtivarSAT == null) {
            btAtivarSAT = new JButton("AtivarSAT");
            btAtivarSAT.addActionListener((e) -> {
                // Reads the activation code from the text field, not the stored one, and passes
                // subcommand 0 and cUF 29 as fixed values.
                getTxReceive().setText(SATLib.getInstance().ativarSAT(0, getTxCodigo().getText(), CNPJ, 29));
            });
        }

        return btAtivarSAT;
    }

    private JButton getBtComunicarCertificadoICPBRASIL() {
        if (btComunicarCertificadoICPBRASIL == null) {
            btComunicarCertificadoICPBRASIL = new JButton("ComunicarCertificadoICPBRASIL");
            btComunicarCertificadoICPBRASIL.addActionListener((e) -> {
                // Uses the typed session number and code. It does not use a random session.
                getTxReceive().setText(SATLib.getInstance().comunicarCertificadoICPBRASIL(getSessao(), getCodigo(), ""));
            });
        }

        return btComunicarCertificadoICPBRASIL;
    }

    private JButton getBtEnviarDadosVenda() {
        if (btEnviarDadosVenda == null) {
            btEnviarDadosVenda = new JButton("EnviarDadosVenda");
            btEnviarDadosVenda.addActionListener((e) -> {
                // Sends the trimmed send text as sale data, with a random session and the stored
                // activation code.
                getTxReceive().setText(SATLib.getInstance().enviarDadosVenda(getTxSend().getText().trim()));
            });
        }

        return btEnviarDadosVenda;
    }

    private JButton getBtAssociarAssinatura() {
        if (btAssociarAssinatura == null) {
            btAssociarAssinatura = new JButton("AssociarAssinatura");
            btAssociarAssinatura.addActionListener((e) -> {
                // Passes the typed session, the typed code and the trimmed send text as
                // configuration data.
                getTxReceive().setText(SATLib.getInstance().associarAssinatura(getSessao(), getCodigo(), getTxSend().getText().trim()));
            });
        }

        return btAssociarAssinatura;
    }

    private JButton getBtCancelarUltimaVenda() {
        if (btCancelarUltimaVenda == null) {
            btCancelarUltimaVenda = new JButton("CancelarUltimaVenda");
            btCancelarUltimaVenda.addActionListener((e) -> {
                // Uses the untrimmed send text as the key, with the fixed string "cancelamento" as
                // the cancellation data.
                getTxReceive().setText(SATLib.getInstance().cancelarUltimaVenda(getTxSend().getText(), "cancelamento"));
            });
        }

        return btCancelarUltimaVenda;
    }

    private JButton getBtConsultarSAT() {
        if (btConsultarSAT == null) {
            btConsultarSAT = new JButton("ConsultarSAT");
            btConsultarSAT.addActionListener((e) -> {
                // Reads no input field; the library supplies the session number.
                getTxReceive().setText(SATLib.getInstance().consultarSAT());
            });
        }

        return btConsultarSAT;
    }

    private JButton getBtTesteFimAFim() {
        if (btTesteFimAFim == null) {
            btTesteFimAFim = new JButton("TesteFimAFim");
            btTesteFimAFim.addActionListener((e) -> {
                // Unlike the sale button, this one passes the send text without trimming it.
                getTxReceive().setText(SATLib.getInstance().testeFimAFim(getTxSend().getText()));
            });
        }

        return btTesteFimAFim;
    }

    private JButton getBtConsultarStatusOperacional() {
        if (btConsultarStatusOperacional == null) {
            btConsultarStatusOperacional = new JButton("ConsultarStatusOperacional");
            btConsultarStatusOperacional.addActionListener((e) -> {
                // Reads no field and sends the stored activation code with a random session.
                getTxReceive().setText(SATLib.getInstance().consultarStatusOperacional());
            });
        }

        return btConsultarStatusOperacional;
    }

    /**
     * Activation code field, read by the activation, certificate and signature buttons.
     */
    private JTextField getTxCodigo() {
        if (txCodigo == null) {
            txCodigo = new JTextField();
            txCodigo.setColumns(10);
        }
        return txCodigo;
    }

    private JLabel getLblCodigoAtivacao() {
        if (lblCodigoAtivacao == null) {
            lblCodigoAtivacao = new JLabel("Codigo Ativacao");
        }
        return lblCodigoAtivacao;
    }

    private JLabel getLblNumeroSessao() {
        if (lblNumeroSessao == null) {
            lblNumeroSessao = new JLabel("Numero Sessao");
        }
        return lblNumeroSessao;
    }

    /**
     * Session number field, parsed by getSessao for the certificate and signature buttons.
     */
    private JTextField getTxSessao() {
        if (txSessao == null) {
            txSessao = new JTextField();
            txSessao.setColumns(10);
        }
        return txSessao;
    }

    private JButton getBtAtualizarSoftwareSAT() {
        if (btAtualizarSoftwareSAT == null) {
            btAtualizarSoftwareSAT = new JButton("AtualizarSoftwareSAT");
        }
        return btAtualizarSoftwareSAT;
    }

    private JButton getBtExtrairLogs() {
        if (btExtrairLogs == null) {
            btExtrairLogs = new JButton("ExtrairLogs");
        }
        return btExtrairLogs;
    }

    private JButton getBtBloquearSAT() {
        if (btBloquearSAT == null) {
            btBloquearSAT = new JButton("BloquearSAT");
        }
        return btBloquearSAT;
    }

    private JButton getBtnDesbloquearsat() {
        if (btnDesbloquearsat == null) {
            btnDesbloquearsat = new JButton("DesbloquearSAT");
        }
        return btnDesbloquearsat;
    }

    private JButton getBtnTrocarcodigodeativacao() {
        if (btnTrocarcodigodeativacao == null) {
            btnTrocarcodigodeativacao = new JButton("TrocarCodigoDeAtivacao");
        }
        return btnTrocarcodigodeativacao;
    }

    /**
     * Input area whose text becomes the sale, key or configuration argument, depending on the
     * button.
     */
    private JTextArea getTxSend() {
        if (txSend == null) {
            txSend = new JTextArea();
        }
        return txSend;
    }

    /**
     * Output area that is overwritten, not appended, with each command's reply.
     */
    private JTextArea getTxReceive() {
        if (txReceive == null) {
            txReceive = new JTextArea();
        }
        return txReceive;
    }


}
