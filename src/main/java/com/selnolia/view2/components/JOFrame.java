/*
 * Main application frame, which wraps any shown panel under a blue title bar holding the logo, a
 * hidden clock label and buttons for the support chat, the admin site in the browser and, on PDV
 * hardware, leaving the system. getInstance() hands out one lazily created frame. show() swaps the
 * panel in, sizes the frame to the panel plus the title bar, and centres it on the screen under
 * the mouse. Both the window close and the exit button ask for confirmation, then call Pdv
 * shutdown before System.exit.
 */
package com.selnolia.view2.components;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.utils.OpImage;
import com.selnolia.integrations.tomticket.TomTicketTokenDTO;
import com.selnolia.view2.basic.OpColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.MouseInfo;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JOFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Created lazily by getInstance(); the public constructor can still make other frames.
	 */
	private static JOFrame instance = null;

	private JPanel pnContainer;
	private JPanel pnTitle;
	private JOButtonHover btCloseSystem;
	private JLabel lbLogo;
	private JLabel lbTime;
	private JOButtonHover btOpenAdmin;
	private JPanel pnActions;
	private JPanel pnTime;
	private JOButtonHover btOpenSuport;

	public static JOFrame getInstance() {
		if (instance == null) {
			instance = new JOFrame();
		}
		return instance;
	}

	public JOFrame() {
		setTitle("VendorPOS");
		// On PDV hardware the frame has no native decorations, so the exit button, shown only in
		// that case, is the way to close it.
		setUndecorated(Pdv.getInstance().isPdvHardware());
		getContentPane().add(getPnContainer());
		getBtCloseSystem().setVisible(Pdv.getInstance().isPdvHardware());
		getLbTime().setVisible(false);
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		// Closing is left to the listener below, so that closing the window asks first and runs
		// Pdv shutdown before exiting.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setIconImage(new ImageIcon(this.getClass().getResource("/images/iconepdv.png")).getImage());
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (JOMessageDialog.showMessageQuestion("Deseja realmente fechar o PDV?")) {
					Pdv.getInstance().shutdown();
					System.exit(0);
				}
			}
		});
	}

	public void show(JPanel pn) {
		// The height adds the title bar: an 800 by 600 panel with the 34-pixel title gives an 800
		// by 634 frame.
		Dimension d = new Dimension(pn.getPreferredSize().width,
				pn.getPreferredSize().height + getPnTitle().getPreferredSize().height);
		setPreferredSize(d);
		// removeAll also drops the title bar, so it is added again after the new panel.
		getPnContainer().removeAll();
		getPnContainer().add(pn, BorderLayout.CENTER);
		getPnContainer().add(getPnTitle(), BorderLayout.NORTH);
		pack();
		centralize(pn);
		setVisible(true);
	}

	private void centralize(JPanel pn) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension compSize = getPreferredSize();
		// With one device, each monitor is taken as the whole screen width.
		int nDevices = 1;
		// descobre em qual monitor está o ponteiro do mouse
		int currentDevice = MouseInfo.getPointerInfo().getLocation().x / (screenSize.width / nDevices);
		// On a 1920 by 1080 screen, an 800 by 634 frame lands at x (1920-800)/2 = 560 and y
		// (1080-634-30)/2 = 208; the 30 moves it 15 pixels up.
		setLocation(((screenSize.width / nDevices) - compSize.width) / 2
				+ (currentDevice * screenSize.width / nDevices), (screenSize.height - compSize.height - 30) / 2);
		
	}

	private JPanel getPnContainer() {
		if (pnContainer == null) {
			pnContainer = new JPanel(new BorderLayout());
			pnContainer.add(getPnTitle(), BorderLayout.NORTH);
		}
		return pnContainer;
	}

	private JPanel getPnActions() {
		if (pnActions == null) {
			pnActions = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
			pnActions.setOpaque(false);
			// The actions panel and the time panel both take 210 pixels, so the logo in the centre
			// sits in the middle of the bar.
			pnActions.setPreferredSize(new Dimension(210, 30));
			pnActions.add(getBtOpenSuport());
			pnActions.add(getBtOpenAdmin());
			pnActions.add(getBtCloseSystem());
		}
		return pnActions;
	}

	private JPanel getPnTime() {
		if (pnTime == null) {
			pnTime = new JPanel(new BorderLayout());
			pnTime.setOpaque(false);
			pnTime.setPreferredSize(new Dimension(210, 30));
			pnTime.add(getLbTime(), BorderLayout.CENTER);
		}
		return pnTime;
	}

	private JPanel getPnTitle() {
		if (pnTitle == null) {
			pnTitle = new JPanel(new BorderLayout());
			pnTitle.setBackground(OpColor.BLUE);
			pnTitle.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, OpColor.GREEN));
			pnTitle.setPreferredSize(new Dimension(10, 34));
			pnTitle.add(getPnActions(), BorderLayout.EAST);
			pnTitle.add(getLbLogo(), BorderLayout.CENTER);
			pnTitle.add(getPnTime(), BorderLayout.WEST);
		}
		return pnTitle;
	}

	private JLabel getLbLogo() {
		if (lbLogo == null) {
			lbLogo = new JLabel();
			lbLogo.setHorizontalAlignment(SwingConstants.CENTER);
			lbLogo.setVerticalAlignment(SwingConstants.CENTER);
			lbLogo.setIcon(OpImage.getInstance().getImageResource("/images/opdv_branco.png"));
		}
		return lbLogo;
	}

	private JLabel getLbTime() {
		if (lbTime == null) {
			// Fixed text; the constructor hides this label.
			lbTime = new JLabel("20:32:20");
			lbTime.setForeground(Color.WHITE);
		}
		return lbTime;
	}

	private JOButtonHover getBtCloseSystem() {
		if (btCloseSystem == null) {
			btCloseSystem = new JOButtonHover("Sair do PDV");
			btCloseSystem.setForeground(Color.WHITE);
			btCloseSystem.setPreferredSize(new Dimension(100, 30));
			btCloseSystem.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (JOMessageDialog.showMessageQuestion("Deseja realmente fechar o PDV?")) {
						Pdv.getInstance().shutdown();
						System.exit(0);
					}
				}
			});
		}
		return btCloseSystem;
	}

	private JOButtonHover getBtOpenAdmin() {
		if (btOpenAdmin == null) {
			btOpenAdmin = new JOButtonHover("Abrir Gerencial");
			btOpenAdmin.setForeground(Color.WHITE);
			btOpenAdmin.setPreferredSize(new Dimension(100, 30));
			btOpenAdmin.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Without desktop support or the browse action, the press does nothing.
					Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
					if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
						try {
							desktop.browse(new URI("https://admin.shop-vendor.example"));
						} catch (IOException | URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
				}
			});
		}
		return btOpenAdmin;
	}

	private JOButtonHover getBtOpenSuport() {
		if (btOpenSuport == null) {
			btOpenSuport = new JOButtonHover("Abrir Suporte");
			btOpenSuport.setForeground(Color.WHITE);
			btOpenSuport.setPreferredSize(new Dimension(100, 30));
			btOpenSuport.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
					if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
						TomTicketTokenDTO tomTicketToken = null;
						try {
							// A CommunicationException is printed and leaves the token null, which
							// leads to the message below.
							tomTicketToken = Pdv.getInstance().getWebClient().getTomTicketToken();
						} catch (CommunicationException e1) {
							e1.printStackTrace();
						}
						// Logs only whether a token arrived, never the token itself.
						System.out.println("tomTicketToken " + (tomTicketToken != null ? "recebido" : null));
						if (tomTicketToken == null) {
							JOMessageDialog.showMessage("Não foi possivel abrir o chat do suporte. Por favor, verifique sua conexão de internet e tente novamente.");
							return;
						}
						try {
							// The token is passed to the chat page as a query parameter.
							String url = "https://shop-vendor.example/wp-content/uploads/2022/07/chat-suporte7.html?token="
									+ tomTicketToken.getToken();

							desktop.browse(new URI(url));
						} catch (IOException | URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
				}
			});
		}
		return btOpenSuport;
	}

}
