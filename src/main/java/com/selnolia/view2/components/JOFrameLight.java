/*
 * Plain application frame that shows one panel at a time, sized to that panel and centred on the
 * screen under the mouse. Closing the window exits the process at once, with no question.
 * getInstance() hands out one lazily created frame.
 */
package com.selnolia.view2.components;

import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class JOFrameLight extends JFrame {
	private static final long serialVersionUID = 1L;
	private static JOFrameLight instance = null;

	public static JOFrameLight getInstance() {
		if (instance == null) {
			instance = new JOFrameLight();
		}
		return instance;
	}

	public JOFrameLight() {
		setTitle("VendorPOS");
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setIconImage(new ImageIcon(this.getClass().getResource("/images/iconepdv.png")).getImage());
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
	}

	public void show(JPanel pn) {
		// The frame size is exactly the panel's preferred size, with no title bar height added.
		Dimension d = new Dimension(pn.getPreferredSize().width, pn.getPreferredSize().height);
		setPreferredSize(d);
		getContentPane().removeAll();
		getContentPane().add(pn);
		pack();
		centralize(pn);
		setVisible(true);
	}

	private void centralize(JPanel pn) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension compSize = getPreferredSize();
		int nDevices = 1;
		// descobre em qual monitor está o ponteiro do mouse
		int currentDevice = MouseInfo.getPointerInfo().getLocation().x / (screenSize.width / nDevices);
		// Same placement as JOFrame: a 600 by 400 panel on a 1920 by 1080 screen sits at x
		// (1920-600)/2 = 660 and y (1080-400-30)/2 = 325.
		setLocation(((screenSize.width / nDevices) - compSize.width) / 2
				+ (currentDevice * screenSize.width / nDevices), (screenSize.height - compSize.height - 30) / 2);
	}
}
