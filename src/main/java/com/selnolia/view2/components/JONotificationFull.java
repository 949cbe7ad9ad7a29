package com.selnolia.view2.components;

import com.selnolia.core.utils.OpImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Componente usado para criar notificações na tela quase como um toltip.
 * 
 */
public class JONotificationFull extends JPanel {

	private JLabel lbMessage;
	private JRootPane rootPane;
	private JPanel glassPanePrevious;
	private JButton btClose;
	private JPanel pnSouth;
	private Timer timer;

	public JONotificationFull() {
		initUI();

	}

	/**
	 * Mostra a notificação na tela.
	 * 
	 * @param rootPane : Painel root da janela.
	 * @param message  : Mensagem que será mostrada.
	 */
	public void show(JRootPane rootPane, String message) {
		show(rootPane, message, null);

	}

	/**
	 * Mostra a notificação na tela.
	 * 
	 * @param rootPane  : Painel root da janela.
	 * @param message   : Mensagem que será mostrada.
	 * @param delayTime : tempo em milissegundos para se fechar automaticamente a
	 *                  janela de notificação.
	 */
	public void show(JRootPane rootPane, String message, Long delayTime) {
		show(rootPane, message, delayTime, null);

	}

	/**
	 * Mostra a notificação na tela.
	 * 
	 * @param rootPane            : Painel root da janela.
	 * @param message             : Mensagem que será mostrada.
	 * @param delayTime           : tempo em milissegundos para se fechar
	 *                            automaticamente a janela de notificação.
	 * @param actionAfterDelayTime : ação que será executada após o tempo(DelayTime)
	 *                            de fechamento automatico.
	 */
	public void show(JRootPane rootPane, String message, Long delayTime,ActionListener actionAfterDelayTime) {
		System.out.println("JONotificationFull.show()");
		// Refuses to show when there is no root pane or glass pane, or when a notification is
		// already the glass pane, so overlays never stack.
		if (rootPane == null || rootPane.getGlassPane() == null || rootPane.getGlassPane() instanceof JONotificationFull) {
			System.out.println("JONotificationFull.show() rootPane "+rootPane);
			System.out.println("JONotificationFull.show() rootPane.getGlassPane() "+(rootPane != null ? rootPane.getGlassPane() : null));
			System.out.println("JONotificationFull.show() rootPane.getGlassPane() instanceof JONotificationFull "+(rootPane != null && rootPane.getGlassPane() instanceof JONotificationFull));
			
			return;
		}
		this.rootPane = rootPane;

		lbMessage.setText(message);
		// Assumes the current glass pane is a JPanel; it is restored when the notification closes.
		glassPanePrevious = (JPanel) rootPane.getGlassPane();

		// Swapping the glass pane runs later on the event thread.
		SwingUtilities.invokeLater(() ->
		{
			rootPane.setGlassPane(JONotificationFull.this);
			rootPane.revalidate();
		});
		// Without a delay the overlay stays until the close button is pressed.
		if (delayTime != null) {
			System.out.println("JONotificationFull.show() delayTime");
			autoHide(delayTime,actionAfterDelayTime);
		}

	}



	/**
	 * Esconde a janela de notificação.
	 */
	public void hideNotification() {
		// Cancelling the timer stops a pending auto hide from running after a manual close.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		rootPane.setGlassPane(glassPanePrevious);

	}

	@Override
	public void hide() {

	}

	private void autoHide(Long duration,ActionListener afterAction) {
		System.out.println("JONotificationFull.autoHide()");
		// Only one auto hide timer at a time; a second request while one is pending is ignored.
		if (timer != null) {

			return;
		}
		timer = new Timer();
		final Timer owner = timer;
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				System.out.println("JONotificationFull.autoHide(...).new TimerTask() {...}.run()");
				SwingUtilities.invokeLater(() ->
				{
					if (timer != owner)
						return;
					rootPane.setGlassPane(glassPanePrevious);
					if(afterAction != null)
						afterAction.actionPerformed(null);
					timer = null;
				});
			}
		};
		timer.schedule(task, duration);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Fills only the clip area with a mostly opaque white so the window shows faintly through.
		Rectangle oClip = g.getClipBounds();
		g.setColor(new Color(255, 255, 255, 220));
		g.fillRect(oClip.x, oClip.y, oClip.width, oClip.height);

	}

	private void initUI() {
		setLayout(new BorderLayout());

		add(getLbMessage(), BorderLayout.CENTER);
		add(getPnSouth(), BorderLayout.SOUTH);
	}

	public JLabel getLbMessage() {
		if (lbMessage == null) {
			lbMessage = new JLabel("lbMessage");
			lbMessage.setFont(this.getFont().deriveFont(Font.PLAIN,24f));
			lbMessage.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return lbMessage;
	}

	public JButton getLbClose() {
		if (btClose == null) {
			btClose = new JButton("Fechar");
			btClose.setFont(this.getFont().deriveFont(Font.PLAIN,16f));
			btClose.setIcon(OpImage.getInstance().getImageResource("/images/delete.gif"));
			btClose.setHorizontalAlignment(SwingConstants.CENTER);
			btClose.setPreferredSize(new Dimension(100, 40));
			btClose.addActionListener(event-> hideNotification());
		}
		return btClose;
	}

	public JPanel getPnSouth() {
		if (pnSouth == null) {
			pnSouth = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			pnSouth.setOpaque(false);
			pnSouth.add(getLbClose());
		}
		return pnSouth;
	}

	public static void main(String[] args) {
		JPanel pn = new JPanel();
		pn.setPreferredSize(new Dimension(300, 300));

		JButton bt = new JButton("hhh");
		JPanel pn1 = new JPanel();
		pn1.setBorder(BorderFactory.createLineBorder(Color.black));
		pn1.setPreferredSize(new Dimension(100, 100));
		bt.addActionListener(event ->
		{
			System.out.println("JONotificationFull.main()");
			new JONotificationFull().show(pn.getRootPane(),"teste", 10000L);

		});

		pn.add(bt);
		pn.add(pn1);
		JOFrame.getInstance().show(pn);

	}
}
