/*
 * Fallback screen for locating the local server, whose message says automatic discovery failed and
 * lists likely causes. It shows this machine's IP and the configured server IP, and offers a
 * manual entry field plus a retry button. Both paths end in
 * RequestLocalServerIpListener.confirmIp: a manual entry passes the typed text, and an automatic
 * search passes null. The confirm bar's cancel goes to the listener's cancel.
 */
package com.selnolia.view2.splash;

import com.selnolia.application.Pdv;
import com.selnolia.view2.components.JOConfirmPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class RequestLocalServerIpPanel extends JPanel implements JOConfirmPanel.ConfirmBarListener{

	private RequestLocalServerIpListener listener;
	private JPanel panel;
    private JTextField txIP;
    private JPanel pnConfirm;
	private JLabel lblNoFoiPossivel;
	private JLabel lblNewLabel;
	private JButton btnBuscarAutomaticamente;
	private JLabel lblBuscandoServidor;
	private JLabel lblIpDaMaquina;
	private JLabel lblIp;
	private JLabel lblIpAtualDo;
	private JLabel lbIpServer;

	/**
	 * Both IP labels are filled in one try block, so if getLocalHost throws UnknownHostException
	 * the server-IP lookup is skipped too and both labels keep their "ip" placeholder.
	 */
	public RequestLocalServerIpPanel(RequestLocalServerIpListener listener) {
		this.listener = listener;
		setLayout(new BorderLayout(0, 0));
		add(getLblNoFoiPossivel(), BorderLayout.NORTH);
		add(getPanel(), BorderLayout.CENTER);
		add(getPnConfirm(), BorderLayout.SOUTH);
 
		try {
			getLblIp().setText(InetAddress.getLocalHost().getHostAddress());
			getLbIpServer().setText(Pdv.getInstance().getPropertiesController().getServerIp());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a null layout, every child is placed by the absolute bounds set in its own getter, so
	 * moving or resizing one means editing those numbers.
	 */
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setLayout(null);
			panel.add(getTxIP());
			panel.add(getLblNewLabel());
			panel.add(getBtnBuscarAutomaticamente());
			panel.add(getLblBuscandoServidor());
			panel.add(getLblIpDaMaquina());
			panel.add(getLblIp());
			panel.add(getLblIpAtualDo());
			panel.add(getLbIpServer());
		}
		return panel;
	}

	private JTextField getTxIP() {
		if (txIP == null) {
			txIP = new JTextField();
			txIP.setBounds(247, 79, 197, 29);
			txIP.setPreferredSize(new Dimension(120, 40));
		}
		return txIP;
	}

	/**
	 * Confirm bar with this panel as its listener, routing its buttons to confirm and cancel
	 * below.
	 */
	private JPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
		}
		return pnConfirm;
	}

	/**
	 * Passes the field text as typed, untrimmed and possibly empty. It is never null here, which
	 * keeps it apart from the automatic-search call.
	 */
	@Override
	public void confirm() {
		listener.confirmIp(getTxIP().getText());
	}

	@Override
	public void cancel() {
		listener.cancel();
	}

    /**
     * HTML label anchored to the top, with an opaque white background, listing the causes of the
     * failed search.
     */
    private JLabel getLblNoFoiPossivel() {
        if (lblNoFoiPossivel == null) {
            lblNoFoiPossivel = new JLabel("<html>Não foi possivel localizar o computador servidor automaticamente. <br/> Possíveis Causas: <br/>\n" +
                    " - Computador servidor está desligado <br/>\n" +
                    "- O sistema não está aberto no computador servidor <br/>\n" +
                    "- Firewall do Windows está bloqueando <br/>\n" +
                    "- Problema no modem ou roteador de sua rede.<br/>\n" +
                    "Se os problemas acima estiverem corrigidos, efetue a busca automática novamente ou informe manualmente seu IP.\n" +
                    "</html>");
            lblNoFoiPossivel.setVerticalAlignment(SwingConstants.TOP);
            lblNoFoiPossivel.setOpaque(true);
            lblNoFoiPossivel.setBackground(Color.WHITE);
        }
        return lblNoFoiPossivel;
    }
	private JLabel getLblNewLabel() {
		if (lblNewLabel == null) {
			lblNewLabel = new JLabel("Informar manualmente:");
			lblNewLabel.setBounds(247, 56, 197, 16);
		}
		return lblNewLabel;
	}
	/**
	 * The search runs on a new thread, so the event thread is not held while confirmIp(null) runs.
	 * The searching label is shown only for the duration of that call.
	 */
	private JButton getBtnBuscarAutomaticamente() {
		if (btnBuscarAutomaticamente == null) {
			btnBuscarAutomaticamente = new JButton("Buscar automaticamente");
			btnBuscarAutomaticamente.setBounds(6, 80, 184, 29);
			btnBuscarAutomaticamente.addActionListener(e ->new Thread() { @Override
				public void run() {
					getLblBuscandoServidor().setVisible(true);
					listener.confirmIp(null);
					getLblBuscandoServidor().setVisible(false);
				}}.start());
		}
		return btnBuscarAutomaticamente;
	}
	private JLabel getLblBuscandoServidor() {
		if (lblBuscandoServidor == null) {
			lblBuscandoServidor = new JLabel("buscando servidor....");
			lblBuscandoServidor.setVisible(false);
			lblBuscandoServidor.setBounds(16, 113, 174, 16);
		}
		return lblBuscandoServidor;
	}
	private JLabel getLblIpDaMaquina() {
		if (lblIpDaMaquina == null) {
			lblIpDaMaquina = new JLabel("IP atual do computador:");
			lblIpDaMaquina.setHorizontalAlignment(SwingConstants.RIGHT);
			// The right edge falls at 225 (51 + 174), just left of the value label that starts at
			// x = 237.
			lblIpDaMaquina.setBounds(51, 6, 174, 16);
		}
		return lblIpDaMaquina;
	}
	private JLabel getLblIp() {
		if (lblIp == null) {
			lblIp = new JLabel("ip");
			lblIp.setBounds(237, 6, 103, 16);
		}
		return lblIp;
	}
	private JLabel getLblIpAtualDo() {
		if (lblIpAtualDo == null) {
			lblIpAtualDo = new JLabel("IP atual do servidor configurado:");
			lblIpAtualDo.setHorizontalAlignment(SwingConstants.RIGHT);
			// 6 + 219 also ends at 225, lining up with the label above.
			lblIpAtualDo.setBounds(6, 21, 219, 29);
		}
		return lblIpAtualDo;
	}
	
	private JLabel getLbIpServer() {
		if (lbIpServer == null) {
			lbIpServer = new JLabel("ip");
			lbIpServer.setBounds(237, 21, 103, 29);
		}
		return lbIpServer;
	}
}
