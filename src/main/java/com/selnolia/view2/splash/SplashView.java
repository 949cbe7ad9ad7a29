/*
 * Top-level startup window content: a blue top bar with buttons that open the management site and
 * the support chat in the default browser, and a white context area below it that holds one screen
 * at a time. The constructor builds the bar and puts the loading screen (splash image, progress
 * message and a 0–100 bar) in the context area. Callers then swap the context to the activation,
 * login or server-IP panels and drive progress through setProgress and setProgressMessage. A
 * shared instance is available through getInstance, though the public constructor also allows
 * separate instances, as main does.
 */
package com.selnolia.view2.splash;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.utils.OpImage;
import com.selnolia.integrations.tomticket.TomTicketTokenDTO;
import com.selnolia.view2.access.LoginListener;
import com.selnolia.view2.access.LoginPanel;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JOFrameLight;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SplashView extends JPanel {

    private JPanel pnLoading;
    private JProgressBar progress;
    private JPanel pnProgress;
    private JLabel lbProgressMessage;
    private JPanel pnContext;
    private JOButtonHover btOpenSuport;
    private JPanel pnSuport;
    private JOButtonHover btOpenAdmin;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SplashView instance;

    public static SplashView getInstance() {
        if (instance == null) {
            instance = new SplashView();
        }
        return instance;
    }


    /**
     * Builds the layout, then shows the loading screen; showSplash runs directly here, not through
     * invokeLater.
     */
    public SplashView() {
        initUI();
        showSplash();
    }
    /**
     * Hosts the panel in a new undecorated JOFrameLight, created on the event thread, so show()
     * returns before the frame appears. Each call makes a new frame.
     */
    @Override
    public void show() {
        SwingUtilities.invokeLater(() -> {
            JOFrameLight dialog = new JOFrameLight();
            dialog.setUndecorated(true);
            dialog.show(this);
        });
    }
    /**
     * Stand-alone launcher that opens a fresh SplashView in a JODialog, bypassing the shared
     * instance.
     */
    public static void main(String[] args) {
        JODialog dialog = new JODialog();
        dialog.show(new SplashView());
    }
    /**
     * Hides the window containing this panel, found as its focus-cycle root ancestor. If there is
     * none, the call returns null and the resulting exception is only printed.
     */
    @Override
    public void hide() {
        try {
            getFocusCycleRootAncestor().setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bar's range is 0 to 100, so the value reads as a percent. The bar's model clamps
     * out-of-range input, so 150, for example, shows as 100%.
     */
    public void setProgress(int value) {
        getProgress().setValue(value);
    }

    public void setProgressMessage(String value) {
        getLbProgressMessage().setText(value);
    }

    /**
     * Every show method uses the same swap: clear the context area, add one panel at CENTER, then
     * call updateUI, which reinstalls the look-and-feel delegate and revalidates and repaints so
     * the new child appears. The loading panel is built once and reused, so its progress survives
     * a swap away and back.
     */
    public void showSplash() {
        getPnContext().removeAll();
        getPnContext().add(getPnLoading(), BorderLayout.CENTER);
        getPnContext().updateUI();
    }

    public void showErrorMessage(String s) {
        JOMessageDialog.showMessage(s, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Builds a new ActivationPanel on each call, on the event thread, and that panel reads its
     * mode from the system properties at that moment.
     */
    public void showActivation(ActivationListener listener, Activation48hListener listener48) {
        SwingUtilities.invokeLater(() -> {
            getPnContext().removeAll();
            getPnContext().add(new ActivationPanel(listener, listener48), BorderLayout.CENTER);
            getPnContext().updateUI();
        });
    }

    /**
     * As with showActivation, each call builds a fresh panel, so nothing typed in an earlier one
     * is kept.
     */
    public void showLogin(LoginListener listener) {
        SwingUtilities.invokeLater(() -> {
            getPnContext().removeAll();
            getPnContext().add(new LoginPanel(listener), BorderLayout.CENTER);
            getPnContext().updateUI();
        });
    }

    public void showRequestLocalServerIp(RequestLocalServerIpListener listener ) {
        SwingUtilities.invokeLater(() -> {
            getPnContext().removeAll();
            getPnContext().add(new RequestLocalServerIpPanel(listener), BorderLayout.CENTER);
            getPnContext().updateUI();
        });
    }

    /**
     * The panel is 600 by 344, with the button bar on top and the swapped context area filling the
     * rest.
     */
    private void initUI() {
        this.setPreferredSize(new Dimension(600, 344));
        this.setLayout(new BorderLayout(0, 0));
        this.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        this.add(getPnSuport(), BorderLayout.NORTH);
        this.add(getPnContext(), BorderLayout.CENTER);
    }

    private JPanel getPnSuport() {
        if (pnSuport == null) {
            pnSuport = new JPanel();
            // Right-aligned with 10-pixel horizontal gaps, so "Abrir Gerencial" sits to the left
            // of "Abrir Suporte".
            pnSuport.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
            pnSuport.add(getBtOpenAdmin());
            pnSuport.add(getBtOpenSuport());
            pnSuport.setBackground(OpColor.BLUE);
        }
        return pnSuport;
    }

    private JOButtonHover getBtOpenSuport() {
        if (btOpenSuport == null) {
            btOpenSuport = new JOButtonHover("Abrir Suporte");
            btOpenSuport.setOpaque(false);
            btOpenSuport.setForeground(Color.white);
            btOpenSuport.setPreferredSize(new Dimension(100, 20));
            btOpenSuport.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                    if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                        TomTicketTokenDTO tomTicketToken = null;
                        try {
                            tomTicketToken = Pdv.getInstance().getWebClient().getTomTicketToken();
                        } catch (CommunicationException communicationException) {
                            communicationException.printStackTrace();
                        }
                        if(tomTicketToken == null){
                            JOMessageDialog.showMessage("Não foi possivel abrir o chat do suporte. Por favor, verifique sua conexão de internet e tente novamente.");
                            return;
                        }
                        try {
                            // The token is appended as the query value of the chat page address.
                            String url = "https://vendor.example/wp-content/uploads/2022/07/chat-suporte7.html?token="+tomTicketToken.getToken();
                            desktop.browse((new URI(url)));
                        } catch (IOException | URISyntaxException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
        return btOpenSuport;
    }
    private JOButtonHover getBtOpenAdmin() {
        if (btOpenAdmin == null) {
            btOpenAdmin = new JOButtonHover("Abrir Gerencial");
            btOpenAdmin.setForeground(Color.WHITE);
            btOpenAdmin.setPreferredSize(new Dimension(100, 30));
            btOpenAdmin.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                    if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                        try {
                            desktop.browse((new URI("https://gerencial.vendor.example")));
                        } catch (IOException | URISyntaxException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
        return btOpenAdmin;
    }

    /**
     * The splash image fills the centre, with the progress panel (message above bar) along the
     * bottom.
     */
    private JPanel getPnLoading() {
        if (pnLoading == null) {
            pnLoading = new JPanel();
            pnLoading.setBackground(Color.WHITE);
            pnLoading.setLayout(new BorderLayout(0, 0));
            pnLoading.add(getPnProgress(), BorderLayout.SOUTH);
            JLabel lb = new JLabel("");
            lb.setIcon(OpImage.getInstance().getImageResource("/images/splash.jpg"));
            lb.setHorizontalAlignment(SwingConstants.CENTER);
            pnLoading.add(lb, BorderLayout.CENTER);

        }
        return pnLoading;
    }

    private JProgressBar getProgress() {
        if (progress == null) {
            progress = new JProgressBar();
            progress.setBackground(Color.WHITE);
            progress.setIndeterminate(false);
            progress.setValue(0);
            progress.setMaximum(100);
            progress.setMinimum(0);
            progress.setStringPainted(true);
            progress.setPreferredSize(new Dimension(10, 40));
        }
        return progress;
    }

    private JPanel getPnProgress() {
        if (pnProgress == null) {
            pnProgress = new JPanel();
            pnProgress.setBackground(OpColor.BLUE);
            pnProgress.setLayout(new BorderLayout(0, 0));
            pnProgress.add(getProgress(), BorderLayout.SOUTH);
            pnProgress.add(getLbProgressMessage(), BorderLayout.NORTH);
        }
        return pnProgress;
    }

    private JLabel getLbProgressMessage() {
        if (lbProgressMessage == null) {
            lbProgressMessage = new JLabel("");
            lbProgressMessage.setForeground(Color.WHITE);
        }
        return lbProgressMessage;
    }

    /**
     * Single-slot holder whose CENTER child is replaced by every show method.
     */
    private JPanel getPnContext() {
        if (pnContext == null) {
            pnContext = new JPanel();
            pnContext.setLayout(new BorderLayout());
            pnContext.setBackground(Color.WHITE);
        }
        return pnContext;
    }
}
