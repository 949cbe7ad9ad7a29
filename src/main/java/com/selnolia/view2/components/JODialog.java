/*
 * Shows a JPanel in a modal, non-resizable dialog and blocks until it is hidden. show reuses this
 * dialog, or a child JDialog owned by it when this one is already showing or a new window is
 * requested. It then swaps in the panel, replaces every window listener, sizes the dialog to the
 * panel, centres it and makes it visible. Closing the window or pressing Escape calls the
 * JODialogListener's cancel when one is set, and otherwise disposes or hides the dialog. The
 * dialog and parentWindow fields hold state from the latest show call, which the listeners and
 * centralize read.
 */
package com.selnolia.view2.components;

import com.selnolia.application.Pdv;

import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class JODialog extends JDialog {

    /**
     * Shared instance made on first use of getInstance; the public constructors still create
     * independent dialogs.
     */
    private static JODialog instance;
    private JDialog dialog;
    private Window parentWindow;

    public static JODialog getInstance() {
        if (instance == null) {
            instance = new JODialog();
        }
        return instance;

    }

    /**
     * Acts on the dialog field, the window of the latest show call, which need not be the window
     * that fired the event.
     */
    private WindowListener defaultWindowListener = new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            System.out.println("JODialog.defaultWindowListener.new WindowAdapter() {...}.windowClosing()");

            if (listener != null) {
                listener.cancel();
            } else {
                dialog.dispose();
            }
        }
    };

    private WindowListener windowListenerNew;

    private JODialogListener listener;

    public JODialog(Window parent) {
        super(parent);
        // Decoration is removed when Pdv reports PDV hardware.
        this.setUndecorated(Pdv.getInstance().isPdvHardware());
        initConfigs(this);
    }

    public JODialog() {
        this.setUndecorated(Pdv.getInstance().isPdvHardware());
        initConfigs(this);
    }


    public void show(JPanel pn, WindowListener windowListener) {
        this.show(pn, windowListener, false, false);
    }

    public void show(JPanel pn, JODialogListener listener) {
        // The listener is set only for the duration of this modal call, so closing and Escape
        // reach it; the previous one is restored once the dialog is hidden.
        JODialogListener previousListener = this.listener;
        this.listener = listener;
        this.show(pn, null, false, false);
        this.listener = previousListener;
    }

    public void show(JPanel pn, WindowListener windowListener, boolean newWindow, boolean undecorated) {
        windowListenerNew = windowListener;
        dialog = this;
        parentWindow = JOFrame.getInstance();
        // When this dialog is already on screen, its content is left alone and a child dialog
        // owned by it is used instead; clearing parentWindow makes centralize place the child on
        // the screen.
        if (this.isShowing() || newWindow) {
            dialog = new JDialog(this);
            dialog.setUndecorated(undecorated);
            initConfigs(dialog);
            parentWindow = null;
        }

        dialog.getContentPane().removeAll();
        dialog.getContentPane().add(pn);

        // Clears every listener, including the one initConfigs added, so exactly one of the given
        // listener or the default stays attached across repeated shows.
        removeAllWindowsListeners();
        if (windowListener != null) {
            dialog.addWindowListener(windowListener);
        } else {
            dialog.addWindowListener(defaultWindowListener);
        }
        dialog.setPreferredSize(new Dimension((int) pn.getPreferredSize().getWidth(),
                (int) pn.getPreferredSize().getHeight()));

        dialog.pack();
        centralize(dialog, pn);
        // Blocks here until the modal dialog is hidden or disposed.
        dialog.setVisible(true);

    }

    private void removeAllWindowsListeners() {
        WindowListener[] windowListeners = dialog.getWindowListeners();
        for (int i = 0; i < windowListeners.length; i++) {

            dialog.removeWindowListener(windowListeners[i]);
        }
    }

    public void show(JPanel pn) {
        this.show(pn, null, false, false);
    }

    /**
     * Reports the window of the latest show call; false before any show.
     */
    public boolean isVisible2() {
        if (dialog != null) {
            return dialog.isVisible();
        }
        return false;
    }

    private void initConfigs(JDialog dialog) {

        dialog.setResizable(false);
        dialog.setModal(true);
        // The close button does nothing by itself, so the window listener decides; Escape anywhere
        // in the window makes the same cancel-or-hide choice.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(defaultWindowListener);
        dialog.getRootPane().registerKeyboardAction(new ActionListener() {
                                                        public void actionPerformed(ActionEvent arg0) {
                                                            if (listener != null) {
                                                                listener.cancel();
                                                            } else {
                                                                // Escape without a listener hides the dialog it was
                                                                // pressed in.
                                                                dialog.setVisible(false);
                                                            }

                                                        }
                                                    },
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private void centralize(JDialog dialog, JPanel pn) {


        // Centres against the visible main frame using this dialog's preferred size; e.g. a frame
        // at (0,0) sized 1024 by 768 and a 400 by 300 dialog give (312,234).
        if (parentWindow != null && parentWindow.isVisible()) {
            Dimension parentSize = parentWindow.getSize();
            Point p = parentWindow.getLocation();
            int y = p.y + ((parentSize.height - this.getPreferredSize().height) / 2);

            dialog.setLocation(p.x + (parentSize.width - this.getPreferredSize().width) / 2, y);

        } else {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension compSize = pn.getPreferredSize();
            int nDevices = 1;//desativo multiplas telas
            // Picks the screen-width slot the pointer is in, which with nDevices 1 is 0 while the
            // pointer lies within the default screen width; e.g. screen 1366 by 768, panel 300 by
            // 200 and pointer x 500 give (533,269).
            int currentDevice = (MouseInfo.getPointerInfo().getLocation().x / (screenSize.width / nDevices));
            dialog.setLocation(((screenSize.width / nDevices - compSize.width) / 2) + (currentDevice * screenSize.width / nDevices), ((screenSize.height - compSize.height) - 30) / 2);

        }

    }


    public interface JODialogListener {
        void cancel();
    }

    /**
     * The window used by the latest show call, either this or a child; null before any show.
     */
    public JDialog getDialog() {
        return dialog;
    }
}
