/*
 * Shows a translucent white overlay with a loading icon and message by installing this panel as a
 * root pane's glass pane, then puts the earlier glass pane back on hide. show records the start
 * time, picks the area to cover (a component's rectangle in root pane coordinates, or the whole
 * root pane) and swaps the glass pane later on the event thread. hide(long) can wait out a minimum
 * display time before hide() restores the earlier glass pane. paintComponent fills only the chosen
 * area and moves the label onto it.
 */
package com.selnolia.view2.components;

import com.selnolia.core.utils.OpImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Componente que cria uma notiificação na tela que não pode ser fechada pelo usuario.
 *
 */
public class JONotificationLoading extends JPanel {

	private JLabel lbMessage;
	private JRootPane rootPane;
	private Rectangle rectArea;
	private JPanel glassPaneOld;
	private boolean installing;
	/**
	 * Consumes presses made on the overlay itself; having a mouse listener also makes the glass
	 * pane take mouse events instead of the components under it.
	 */
	private final MouseAdapter mouseAdapter = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			if (e.getSource() instanceof JONotificationLoading)
				e.consume();
		}
	};
	/**
	 * Time of the last show call in milliseconds, read by hide(long) to work out how long the
	 * overlay has been visible.
	 */
	long showingInit;
	
	public JONotificationLoading() {
		initUI();
		setOpaque(false);
		addMouseListener(mouseAdapter);
	}

	public void show(JRootPane rootPane, String message) {
		show(rootPane, message, null);

	}

	public void show(JRootPane rootPane, String message, JComponent component) {
		showingInit = System.currentTimeMillis();
		this.rootPane = rootPane;
		// The component's own bounds are converted into root pane coordinates, so a 300x300 panel
		// placed 30 pixels below the root pane's top gives rectArea (0,30,300,300).
		if (component != null)
			rectArea = SwingUtilities.convertRectangle(component, new Rectangle(component.getSize()), rootPane);
		else
			rectArea = rootPane.getBounds();

		if (component != null)
			lbMessage.setBounds(component.getBounds());

		lbMessage.setText(message);

		SwingUtilities.invokeLater(() ->
		{
			Component glassPaneActual = rootPane.getGlassPane();
			// If any loading overlay is already the glass pane, nothing is swapped and
			// glassPaneOld keeps its earlier value.
			if (!(glassPaneActual instanceof JONotificationLoading)) {
				glassPaneOld = (JPanel) rootPane.getGlassPane();
				// installing is true only while setGlassPane runs, so a hide() reached on the
				// event thread during that call returns without restoring.
				installing = true;
				try {
					rootPane.setGlassPane(JONotificationLoading.this);
				} finally {
					installing = false;
				}
				rootPane.revalidate();
			}
		});

	}

	/**
	 * Mostra a notificação na tela.
	 * 
	 * @param message   : Mensagem que será mostrada.
	 * @param component : componente que limitará o tamanho da janela de
	 *                  notificação.
	 */
	public void show(String message, JComponent component) {
		show(JOFrame.getInstance().getRootPane(), message, component);

	}
	
	/**
	 * Mostra a notificação na tela.
	 * 
	 * @param message : Mensagem que será mostrada.
	 */
	public void show(String message) {
		show(JOFrame.getInstance().getRootPane(), message, null);
	}

	public void hide(long minimalTime) {
		// Example: minimalTime 500 and show called 200 ms ago gives dif 200, so the calling thread
		// sleeps 300 ms before hiding.
		long dif = System.currentTimeMillis()-showingInit;
		if( dif < minimalTime ) {
			try {
				Thread.sleep(minimalTime - dif);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		hide();
	}
	

	@Override
	public void hide() {
		if (installing && SwingUtilities.isEventDispatchThread())
			return;
		SwingUtilities.invokeLater(() ->
			{
				Component glassPaneActual = rootPane.getGlassPane();
				if (glassPaneActual instanceof JONotificationLoading && glassPaneOld != null) {
					rootPane.setGlassPane(glassPaneOld);
					rootPane.revalidate();
				}
			}
		);
		// Restores at once on the calling thread when the earlier glass pane is known; the queued
		// task does it again only if a loading overlay is still installed.
		if (glassPaneOld != null) {
			rootPane.setGlassPane(glassPaneOld);
			rootPane.revalidate();
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		Rectangle oClip = g.getClipBounds();
		// With rectArea set, the fill ignores the clip and covers rectArea, and the label is moved
		// to the same rectangle.
		if (rectArea != null) {
			oClip = rectArea;
			lbMessage.setBounds(oClip);
		}
		g.setColor(new Color(255, 255, 255, 220));
		g.fillRect(oClip.x, oClip.y, oClip.width, oClip.height);

	}

	private void initUI() {
		// With no layout manager the label is placed only by the setBounds calls in show and
		// paintComponent.
		setLayout(null);
		add(getLbMessage());
	}

	private JLabel getLbMessage() {
		if (lbMessage == null) {
			lbMessage = new JLabel("lbMessage");
			lbMessage.setFont(this.getFont().deriveFont(Font.PLAIN, 20f));
			lbMessage.setForeground(Color.GRAY);
			lbMessage.setHorizontalAlignment(SwingConstants.CENTER);
			lbMessage.setVerticalTextPosition(SwingConstants.BOTTOM);
			lbMessage.setHorizontalTextPosition(SwingConstants.CENTER);
			lbMessage.setIcon(OpImage.getInstance().getImageResource("/images/load.gif"));

		}
		return lbMessage;
	}


	public static void main(String[] args) {
		JPanel pn = new JPanel(new BorderLayout());
		pn.setPreferredSize(new Dimension(300, 300));

		JButton bt = new JButton("hhh");
		JPanel pn1 = new JPanel();
		pn1.setBorder(BorderFactory.createLineBorder(Color.black));
		pn1.setPreferredSize(new Dimension(300, 300));
		// Demo: each click shows a new overlay limited to pn1 inside the shared frame.
		bt.addActionListener(event -> new JONotificationLoading().show(pn.getRootPane(), "teste", pn1));

		pn.add(bt, BorderLayout.NORTH);
		pn.add(pn1);
		JOFrame.getInstance().show(pn);
	}
}
