/*
 * Settings dialog content with a list of sections on the left, the chosen section's panel in the
 * centre and a confirm bar at the bottom. The constructor builds the layout, fills the list (three
 * extra entries only on a SERVER instance), hooks mouse presses, creates the seven section panels
 * and shows the first one. On confirm every created panel's confirm() runs, whether it is shown or
 * not, then the enclosing window is hidden; cancel only hides it. isConfirm() tells the caller
 * which button closed it.
 */
package com.selnolia.view2.configs;

import com.selnolia.application.Pdv;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.view2.components.JOConfirmPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.MatteBorder;

public class ConfigsView extends JPanel implements JOConfirmPanel.ConfirmBarListener {
	private JPanel pnContext;
	private JList<String> tbOpcoes;
	private JOConfirmPanel pnConfirm;
	private boolean confirm;
	private ConfigGeneralPanel configGeneral;
	private ConfigSuport configRestore;
	private ConfigNFCePanel configNFCe;
	/**
	 * Holds each section panel created in initViews(), in an order unrelated to the list rows;
	 * confirm() iterates it so that every panel saves.
	 */
	private List<AbstractConfigPanel> configViews = new ArrayList<AbstractConfigPanel>();
	private JScrollPane scPanel;
	private ConfigLocalPanel configLocal;
	private ConfigBalancaPanel configBalanca;
	private ConfigSatPanel configSat;
	private ConfigSiTefPanel configTefSitef;

	public ConfigsView() {
		initUI();
		// Must follow initUI(), which creates tbOpcoes through getScPanel(); this call and
		// initEvents() use the field directly.
		initConfigsList();// estado inicial
		initEvents();// atualiza o estado ao ser selecionado um novo item
		initViews();
		getTbOpcoes().setSelectedIndex(0);// chama o primeiro estado para renderizar a view
		// Called explicitly because setSelectedIndex does not fire the mouse listener that
		// otherwise calls selected().
		selected();

	}

	private void initViews() {
		configGeneral	= new ConfigGeneralPanel();
		configLocal		= new ConfigLocalPanel();
		configNFCe		= new ConfigNFCePanel();
		configRestore	= new ConfigSuport(this);
		configBalanca	= new ConfigBalancaPanel();
		configSat		= new ConfigSatPanel();
		configTefSitef 	= new ConfigSiTefPanel();
		
		configViews.add(configLocal);
		configViews.add(configGeneral);
		configViews.add(configNFCe);
		configViews.add(configRestore);
		configViews.add(configBalanca);
		configViews.add(configSat);
		configViews.add(configTefSitef);
	}

	private void selected() {
		int row = tbOpcoes.getSelectedIndex();
		
		// Rows follow the list order from initConfigsList(), not configViews: row 3 "Configurar
		// SiTef" shows configTefSitef and row 4 "Configs gerais da loja" shows configGeneral. Rows
		// 4 to 6 exist only on a SERVER instance, and a selection of -1 matches no branch and
		// leaves the current panel in place.
		if (row == 0) {
			trocaContext(configLocal);
		}else if (row == 4) {
			trocaContext(configGeneral);
		} else if (row == 6) {
			trocaContext(configRestore);
		}else if (row == 5) {
			trocaContext(configNFCe);
		}else if (row == 1) {
			trocaContext(configBalanca);
		}else if (row == 2) {
			trocaContext(configSat);
		}else if (row == 3) {
			trocaContext(configTefSitef);
		}
	}

	private void initEvents() {

		// Sections switch only on mouse presses; no list selection listener is registered.
		tbOpcoes.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// evento disparado ao clicar em uma opcão da lista de opcões
				selected();
			}

		});
	}

	private void trocaContext(AbstractConfigPanel newContext) {
		getPnContext().removeAll();
		getPnContext().add(newContext, BorderLayout.CENTER);
		// Refreshes the container so that the swapped-in panel is laid out and painted.
		getPnContext().updateUI();
	}
	private void initConfigsList(){
		DefaultListModel<String> model = new DefaultListModel<>();
		model.addElement("Configs neste PDV");
		model.addElement("Configurar Balança");
		model.addElement("Configurar SAT");
		model.addElement("Configurar SiTef");
		// Adds the three store-wide entries only on a SERVER instance; any other instance lists
		// just the first four sections.
		if(Pdv.getInstance().getPropertiesController().getInstanceType()==InstanceType.SERVER){
			model.addElement("Configs gerais da loja");
			model.addElement("Configs de NFC-e");
			model.addElement("Suporte");
		}
		tbOpcoes.setModel(model);
	}
	private void initUI() {
		setPreferredSize(new Dimension(860, 640));
		setLayout(new BorderLayout(0, 0));
		add(getScPanel(), BorderLayout.WEST);
		add(getPnContext(), BorderLayout.CENTER);
		add(getPnConfirm(), BorderLayout.SOUTH);
	}
	private JPanel getPnContext() {
		if (pnContext == null) {
			pnContext = new JPanel(new BorderLayout());
			pnContext.setBorder(new MatteBorder(0, 1, 0, 0, Color.LIGHT_GRAY));
		}
		return pnContext;
	}

	private JScrollPane getScPanel() {
		if (scPanel == null) {
			scPanel = new JScrollPane();
			scPanel.setViewportView(getTbOpcoes());
			scPanel.setBorder(null);
			scPanel.setPreferredSize(new Dimension(170, 1));
		}
		return scPanel;
	}

	private JList<String> getTbOpcoes() {
		if (tbOpcoes == null) {
			tbOpcoes = new JList<String>();
			tbOpcoes.setFixedCellHeight(40);
		}
		return tbOpcoes;
	}

	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.setBorder(new MatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
		}
		return pnConfirm;
	}

	@Override
	public void confirm() {
		for (AbstractConfigPanel abstractConfigPanel : configViews) {
			abstractConfigPanel.confirm();
		}
		this.confirm = true;
		// Hides the enclosing focus-cycle root only after every panel has run its confirm().
		getFocusCycleRootAncestor().setVisible(false);
	}

	@Override
	public void cancel() {
		this.confirm = false;
		getFocusCycleRootAncestor().setVisible(false);

	}

	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

}
