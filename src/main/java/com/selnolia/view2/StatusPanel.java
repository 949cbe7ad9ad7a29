/*
 * Shows the status bar along the bottom of the main window: the version and local IP, the logged
 * user, and the merchant and store identification. The constructor builds the layout with lazy
 * getters, wires the user button to reopen login, and resolves the local IP once. update must be
 * called separately to fill the labels; it reads the logged user, the store and the instance type
 * from Pdv. The logo on the right opens a fixed web address in the system browser.
 */
package com.selnolia.view2;

import com.selnolia.application.Pdv;
import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.store.Store;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.user.User;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.view2.components.JOButtonHover;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StatusPanel extends JPanel {
	private JOButtonHover btnUserLogged;
	private JLabel lblVersion;
	private JPanel pnVersionUser;
	private JLabel lbMerchantName;
	private JLabel lblNotificationSystem;
	private MainView mainView;
	/**
	 * Stays null if the host lookup fails; update then leaves out the IP segment.
	 */
	private String localIp;
	private JPanel pnMerchantInfos;

	/**
	 * initUI runs before initEvents, so the user button already exists when its listener is
	 * attached.
	 */
	public StatusPanel(MainView mainView) {
		this.mainView = mainView;
		initUI();
		initEvents();
		try {
			localIp = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	private void initEvents() {
		getBtnUserLogged().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				mainView.showReLogin();
			}
		});
	}

	/**
	 * Expects a logged user; a null user would fail on getName. It uses the field directly, which
	 * initUI has already created.
	 */
	public void updateUser() {
		User user = Pdv.getInstance().getLoginController().getLoggedUser();
		btnUserLogged.setText("  " + user.getName(true) + "  ");
	}

	/**
	 * The merchant and store names are each passed through StringsUtil.toLenght with 30 before
	 * being shown next to their ids, such as "Name(12) Loja: Store(3)".
	 */
	public void update() {
		updateUser();
		Store store = Pdv.getInstance().getSettingsController().getStore();
		lbMerchantName.setText(StringsUtil.toLenght(store.getMerchantName(), 30) + "(" + store.getMerchantId() + ") Loja: "
				+ StringsUtil.toLenght(store.getName(), 30) + "(" + store.getId() + ")");

		InstanceType instanceType = Pdv.getInstance().getPropertiesController().getInstanceType();
		String stDeploy = "";

		// stDeploy is empty here, so the text ends with the version string.
		String text = " " + instanceType.getDescription() + " Vers\u00e3o:" + VersionDescriptor.getFullApplicationVersion() + stDeploy;
		if (localIp != null) {
			text += "  IP local:" + localIp + " ";
		}
		lblVersion.setText(text + "  ");
	}

	/**
	 * The panel is 34 pixels tall with a light gray line along its top. Version and user are on
	 * the left, notification text in the center, and merchant info on the right.
	 */
	private void initUI() {
		this.setBackground(Color.WHITE);
		this.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
		this.setLayout(new BorderLayout(0, 0));
		this.setPreferredSize(new Dimension(0, 34));
		this.add(getPnVersionUser(), BorderLayout.WEST);
		this.add(getLbNotificationSystem(), BorderLayout.CENTER);
		this.add(getPnMerchantInfos(), BorderLayout.EAST);
	}

	private JOButtonHover getBtnUserLogged() {
		if (btnUserLogged == null) {
			btnUserLogged = new JOButtonHover("");
		}
		return btnUserLogged;
	}

	private JPanel getPnVersionUser() {
		if (pnVersionUser == null) {
			pnVersionUser = new JPanel(new BorderLayout());
			pnVersionUser.add(getLblVersion(), BorderLayout.WEST);
			pnVersionUser.add(getBtnUserLogged(), BorderLayout.EAST);
		}
		return pnVersionUser;
	}

	private JPanel getPnMerchantInfos() {
		if (pnMerchantInfos == null) {
			pnMerchantInfos = new JPanel(new BorderLayout());
			pnMerchantInfos.setBackground(Color.white);
			pnMerchantInfos.add(getLbMerchantInfos(), BorderLayout.CENTER);
			JLabel lbIcon =  new JLabel();
			lbIcon.setHorizontalAlignment(SwingConstants.CENTER);
			lbIcon.setIcon(OpImage.getInstance().getImageResource("/images/opdv_peq_new.png"));
			lbIcon.addMouseListener(new  MouseAdapter() {
				
				@Override
				public void mouseClicked(MouseEvent e) {
					// Browser errors are only printed; the click then has no visible effect.
					try {
						Desktop.getDesktop().browse(new URI("https://www.pos-vendor.example"));
					} catch (IOException | URISyntaxException e1) {
						e1.printStackTrace();
					}
				}
				
			});
			pnMerchantInfos.add(lbIcon,BorderLayout.EAST);
		}
		return pnMerchantInfos;
	}

	private JLabel getLblVersion() {
		if (lblVersion == null) {
			lblVersion = new JLabel("");
			lblVersion.setFont(lblVersion.getFont().deriveFont(14f));
		}
		return lblVersion;
	}

	private JLabel getLbNotificationSystem() {
		if (lblNotificationSystem == null) {
			lblNotificationSystem = new JLabel("");
		}
		return lblNotificationSystem;
	}

	private JLabel getLbMerchantInfos() {
		if (lbMerchantName == null) {
			lbMerchantName = new JLabel("");
		}
		return lbMerchantName;
	}
}
