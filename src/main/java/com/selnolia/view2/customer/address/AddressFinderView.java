/*
 * A Swing panel for looking up a postal address. The user picks a city, types part of a street
 * name, and chooses one of the matching addresses. The constructor builds the widgets through lazy
 * getters, then loads the cities for the store's state. After that, each text change from the
 * street field calls textFieldSearch, which swaps in a new table model when the results arrive.
 * confirm and cancel set the flag that getValue checks and hide the enclosing focus-cycle root, so
 * a caller reads getValue once the panel has been hidden.
 */
package com.selnolia.view2.customer.address;

import com.selnolia.application.Pdv;
import com.selnolia.core.cepbr.CepBrCidade;
import com.selnolia.core.cepbr.CepBrController;
import com.selnolia.core.store.Store;
import com.selnolia.core.sync.dtos.AddressDTO;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.components.JOComboSearcher;
import com.selnolia.view2.components.JOConfirmPanel;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldHintUI;
import com.selnolia.view2.components.JOTextFieldSearch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class AddressFinderView extends JPanel implements JOConfirmPanel.ConfirmBarListener, JOTextFieldSearch.JOTextFiedSearchListener{

	private JLabel lbTitulo;
	private JOConfirmPanel pnConfirm;
	private JPanel pnCenter;
	private JPanel pnNorth;
	private JScrollPane scAddresses;
	private JTable tbAddresses;
	private JLabel lblNewLabel_1;
	private JOComboSearcher<CepBrCidade> cbCity;
	private JLabel lblNewLabel_2;
	private JTextField txStreet;
	private CepBrController cepBrController;
	/**
	 * Set to true only by confirm and to false by cancel. getValue returns null whenever it is
	 * false.
	 */
	private boolean confirm = false;
	private JLabel lblLoading;
		
	/**
	 * Create the panel.
	 */
	public AddressFinderView() {
		// Must run first, because cbCity and txStreet are created inside the getters it triggers.
		// initComponents and textFieldSearch then use those fields directly and would fail on
		// null.
		initUI();
		
		this.cepBrController = Pdv.getInstance().getCepBrController();
		
		Store store = Pdv.getInstance().getSettingsController().getStore();
		
		this.initEvents();
		// The store's state decides which cities are requested, and the store's city name is used
		// only to preselect the matching entry.
		this.initComponents(store.getAddress().getState(), store.getAddress().getCity());
		
		
		// Queued on the event thread so the focus request runs after the current event work has
		// finished, rather than during construction.
		SwingUtilities.invokeLater(()-> {
			txStreet.requestFocus();
		});

	}
	
	private void initEvents() {
		this.getTbAddresses().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A double click confirms only when a row is selected. Otherwise getValue would
				// return null.
				if(e.getClickCount()==2 && tbAddresses.getSelectedRow()>-1) {
					AddressFinderView.this.confirm();
				}				
			}			
		});
	}
	
	private void initComponents(String state,String city) {
		 ActionClientListener<List<CepBrCidade>> listener = new ActionClientListener<List<CepBrCidade>>() {

			@Override
			public void onSucess(String message, List<CepBrCidade> result) {
				
				// i counts every appended item, so selected ends up as the index of the match. If
				// two names match ignoring case, the last one wins. If none matches, selected
				// stays -1. Items are appended without clearing any already in the combo.
				int i=0;
				int selected = -1;
				for (CepBrCidade cepBrCidade : result) {
					cbCity.addItem(cepBrCidade);
					if(cepBrCidade.getName().equalsIgnoreCase(city))
						selected = i;
					i++;
				}
				cbCity.setSelectedIndex(selected);
			}

			@Override
			public void onExceptionToUser(String message, Exception error) {
				JOMessageDialog.showMessage(message);				
			}

			@Override
			public void onFinish() {
				
			}
		};
		cepBrController.listCities(state,listener);
	}
	
	public AddressDTO getValue() {		
		// Returns null after a cancel, before any search has installed an AddressFinderModel (the
		// table starts with JTable's own default model), or when no row is selected.
		if(!confirm || !(getTbAddresses().getModel() instanceof AddressFinderModel) || getTbAddresses().getSelectedRow()<0)
			return null;
				
		// The selected view row is used directly as the model index. No row sorter is set here, so
		// the two indexes agree.
		return ((AddressFinderModel)getTbAddresses().getModel()).getCepBrEndereco(getTbAddresses().getSelectedRow());
	}
	
	@Override
	public void textFieldSearch(String text) {	
		
		// Hidden up front so an indicator left by an earlier search does not stay visible when
		// this call returns early.
		getLblLoading().setVisible(false);
		
		// Empty text installs an empty model, which clears the table and its selection.
		if(text.length()==0) {
			AddressFinderModel model = new AddressFinderModel(new ArrayList<>());
			getTbAddresses().setModel(model);
			return;
		}
		// One or two characters keep the previous results on screen. For example, "Ru" does
		// nothing, while "Rua" sends a query.
		if (text.length()<=2){
			System.out.println("texto <= que 2 não busca");
			return;
		}
		// no city selected (none matched or list not loaded yet): nothing to search in
		if (cbCity.getSelectedItem() == null) {
			return;
		}
		
		getLblLoading().setVisible(true);	
		
        ActionClientListener<List<AddressDTO>> listener = new ActionClientListener<List<AddressDTO>>() {

			@Override
			public void onSucess(String message, List<AddressDTO> result) {
				// Each response replaces the whole table model. With overlapping searches, a reply
				// for text that is no longer in the field is dropped.
				if (!text.equals(txStreet.getText())) return;
				// onFinish and onExceptionToUser hide the indicator as well, so it goes away on
				// success, on error and when the request finishes.
				getLblLoading().setVisible(false);	
				AddressFinderModel model = new AddressFinderModel(result);
				getTbAddresses().setModel(model);
			}

			@Override
			public void onExceptionToUser(String message, Exception error) {
				getLblLoading().setVisible(false);					
				JOMessageDialog.showMessage(message);				
			}

			@Override
			public void onFinish() {
				getLblLoading().setVisible(false);	
			}
		};
		// The selected city's id and the typed text select which streets come back. The null check
		// above guarantees the cast has an item to read.
		cepBrController.listStreetsRemotely(((CepBrCidade)cbCity.getSelectedItem()).getCityId(),text,listener);
		
	}
	
	/**
	 * Enter adds no behaviour of its own. Queries come only from textFieldSearch.
	 */
	@Override
	public void textFieldSearchEnterKeyPressed(String text) {
		
	}
	
	@Override
	public void confirm() {
		confirm = true;
		// The flag is set before hiding, so code that reacts to the hide already sees the final
		// value of getValue.
		this.getFocusCycleRootAncestor().setVisible(false);
	}

	@Override
	public void cancel() {
		confirm = false;
		// Clearing the flag makes getValue return null even if a row is still selected.
		this.getFocusCycleRootAncestor().setVisible(false);
	}
	
	
	
	
	private void initUI() {
		setPreferredSize(new Dimension(600, 300));
		setSize(new Dimension(600, 300));
		setLayout(new BorderLayout(0, 0));
		add(getLbTitulo(), BorderLayout.NORTH);
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getPnCenter(), BorderLayout.CENTER);
	}

	private JLabel getLbTitulo() {
		if (lbTitulo == null) {
			lbTitulo = new JLabel("Busca de CEP");
			lbTitulo.setPreferredSize(new Dimension(10, 30));
			lbTitulo.setForeground(OpColor.BLUE);
			lbTitulo.setOpaque(true);
			lbTitulo.setBackground(Color.white);
			lbTitulo.setFont(lbTitulo.getFont().deriveFont((Font.PLAIN))
					.deriveFont(20f));
		}
		return lbTitulo;
	}

	private JPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
					Color.LIGHT_GRAY));
		}
		return pnConfirm;
	}
	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel();
			pnCenter.setLayout(new BorderLayout(0, 0));
			pnCenter.add(getPnNorth(), BorderLayout.NORTH);
			pnCenter.add(getScAddresses(), BorderLayout.CENTER);
		}
		return pnCenter;
	}
	private JPanel getPnNorth() {
		if (pnNorth == null) {
			pnNorth = new JPanel();
			pnNorth.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0,
					Color.LIGHT_GRAY));
			FlowLayout flowLayout = (FlowLayout) pnNorth.getLayout();
			flowLayout.setHgap(2);
			flowLayout.setAlignment(FlowLayout.LEFT);
			pnNorth.add(getLblNewLabel_1());
			pnNorth.add(getCbCity());
			pnNorth.add(getLblNewLabel_2());
			pnNorth.add(getTxStreet());
			pnNorth.add(getLblLoading());
		}
		return pnNorth;
	}
	private JScrollPane getScAddresses() {
		if (scAddresses == null) {
			scAddresses = new JScrollPane();
			scAddresses.setViewportView(getTbAddresses());
			scAddresses.setBorder(null);
		}
		return scAddresses;
	}
	private JTable getTbAddresses() {
		if (tbAddresses == null) {
			// Cells are read-only, so a double click selects a row for the mouse listener instead
			// of opening a cell editor.
			tbAddresses = new JTable() {
				@Override
				public boolean isCellEditable(int row, int column) {
					return false;
				};
			};
			tbAddresses.setRowHeight(35);
		}
		return tbAddresses;
	}
	private JLabel getLblNewLabel_1() {
		if (lblNewLabel_1 == null) {
			lblNewLabel_1 = new JLabel("Cidade:");
		}
		return lblNewLabel_1;
	}
	private JOComboSearcher<CepBrCidade> getCbCity() {
		if (cbCity == null) {
			cbCity = new JOComboSearcher<>();
			cbCity.setPreferredSize(new Dimension(150, 35));
		}
		return cbCity;
	}
	private JLabel getLblNewLabel_2() {
		if (lblNewLabel_2 == null) {
			lblNewLabel_2 = new JLabel("Rua:");
		}
		return lblNewLabel_2;
	}
	private JTextField getTxStreet() {
		if (txStreet == null) {
			// Declared as a JTextField but built as a JOTextFieldSearch with this panel as its
			// listener. This is how typed text reaches textFieldSearch.
			txStreet = new JOTextFieldSearch(this,400L);
			txStreet.setUI(new JOTextFieldHintUI("Busque pelo nome da rua"));
			txStreet.setPreferredSize(new Dimension(250, 35));
		}
		return txStreet;
	}
	private JLabel getLblLoading() {
		if (lblLoading == null) {
			// Starts hidden and is shown only between a street query being sent and its listener
			// reporting back.
			lblLoading = new JLabel("Buscando...");
			lblLoading.setVisible(false);
		}
		return lblLoading;
	}
}
