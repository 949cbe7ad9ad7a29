/*
 * Shows a modal loading dialog with a message under an animated icon on a white 300 by 200 panel.
 * showLoading just displays it. showLoadingCount also starts a daemon timer that rewrites the
 * label once per second with a countdown from max, and cancels the timer when the modal show
 * returns. Both calls block until something else hides the dialog, as main does from a separate
 * thread after ten seconds.
 */
package com.selnolia.view2.components;

import com.selnolia.core.utils.OpImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JODialogLoading extends JODialog {

    private JPanel pnCenter;
    private boolean confirm;

    private JLabel lbMessage;
    private Timer timer;

    /**
     * Uses JODialog's no-argument constructor, so decoration starts from the Pdv hardware flag.
     */
    public JODialogLoading(String message) {

        getLbMessage().setText(message);

    }

    /**
     * The decoration can only change before the dialog is first shown; a dialog shown again keeps
     * it.
     */
    public void showLoading() {
        if (!isDisplayable())
            this.setUndecorated(true);
        super.show(getPnCenter());
    }

    public void showLoadingCount(final String text, int max) {
        if (!isDisplayable())
            this.setUndecorated(true);

        getLbMessage().setText(text + " ( " + max + ")");

        TimerTask task = new TimerTask() {
            // Counts down from max: with max 3 the label shows 3 at once, 2 after one second and 1
            // after two, then the task stops.
            int maxValue = max;

            public void run() {
                System.out.println("JODialogLoading.showLoadingCount(...).new TimerTask() {...}.run()");

                getLbMessage().setText(text + " ( " + maxValue + ")");

                maxValue--;
                if (maxValue <= 0) {
                    System.out.println(" EXIT");
                    // Cancels only the task; the dialog remains visible until it is hidden.
                    cancel();
                }
            }
        };
        // A daemon thread, so the timer alone does not keep the JVM running.
        timer = new Timer(true);
        timer.scheduleAtFixedRate(task, 0, 1000);

        // Blocks until hidden because the dialog is modal; the timer is started first so it still
        // ticks, and its thread ends once the dialog is hidden.
        super.show(getPnCenter());
        timer.cancel();
    }


    public void setText(String text) {
        getLbMessage().setText(text);
    }


    private JPanel getPnCenter() {


        // Built once; both show methods reuse the same panel and label.
        if (pnCenter == null) {


            pnCenter = new JPanel(new BorderLayout());
            pnCenter.add(getLbMessage(), BorderLayout.CENTER);

            pnCenter.setPreferredSize(new Dimension(300, 200));
            pnCenter.setBackground(Color.WHITE);

        }

        return pnCenter;

    }

    private JLabel getLbMessage() {
        if (lbMessage == null) {
            lbMessage = new JLabel();

            lbMessage.setFont(lbMessage.getFont().deriveFont(Font.PLAIN, 20));
            lbMessage.setForeground(Color.GRAY);
            lbMessage.setHorizontalAlignment(SwingConstants.CENTER);
            // Text goes below the icon, both centred horizontally.
            lbMessage.setVerticalTextPosition(SwingConstants.BOTTOM);
            lbMessage.setHorizontalTextPosition(SwingConstants.CENTER);

            lbMessage.setIcon(OpImage.getInstance().getImageResource("/images/load.gif"));

        }
        return lbMessage;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }


    /**
     * Demo: a background thread hides the dialog after 10 seconds, which ends the modal
     * showLoadingCount call on the main thread.
     */
    public static void main(String[] args) {


        JODialogLoading l = new JODialogLoading("");


        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                l.setVisible(false);

            }
        }.start();

        l.showLoadingCount("Emitindo a NFC-e", 10);
    }

}
