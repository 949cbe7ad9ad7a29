/*
 * Swing form that collects a customer's contact data and delivery address, fills itself from a
 * Customer and builds a Customer and a CustomerAddress back from its fields. Address fields get
 * filled in three ways: typing an 8-digit CEP starts an asynchronous lookup through the customer
 * controller, a finder dialog returns an AddressDTO, or the user picks one of the loaded
 * customer's stored addresses. All three paths end in updateAddress. Components are built lazily
 * by getters reached from initUI, and the constructor runs initUI before initEvents so the buttons
 * exist when the shared mouse listener is attached. validade and validadeLenght throw
 * CustomerInfoRequiredException carrying a user-facing message for the first failing field, and
 * skip the address checks when the pickup checkbox is ticked or the order controller does not
 * require an address.
 */
package com.selnolia.view2.customer;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.customer.CustomerAddress;
import com.selnolia.core.exception.CustomerInfoRequiredException;
import com.selnolia.core.sync.dtos.AddressDTO;
import com.selnolia.core.utils.Document;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.OpColor;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JODialogOptions;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JOTextFieldNumber;
import com.selnolia.view2.components.validator.AbstractValidator;
import com.selnolia.view2.customer.address.AddressFinderView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.text.JTextComponent;

public class CustomerPanel extends JPanel {

	/**
	 * Common preferred height, in pixels, for every text field so the rows line up; buttons use 35
	 * instead.
	 */
	private static final int HEIGHT_TEXTFIELDS = 28;

	private JPanel pnAnalitics;
	private JPanel pnCustomer;
	private JPanel panel;
	private JOTextFieldNumber txPhone;
	private JOTextFieldNumber txCPFCNPJ;
	private JTextField txEmail;
	private JTextField txName;
	private JOTextFieldNumber txZip;
	private JPanel panel_2;
	private JTextField txStreet;
	private JTextField txNeighborhood;
	private JTextField txCity;
	private JTextField txState;
	private JPanel panel_3;
	private JTextField txReferencePoint;
	private JTextField txObservation;
	private JOButtonHover btnFindAddress;
	private JTextField txNumber;
	private JTextField txComp;
	private JPanel panel_4;
	/**
	 * Customer last given to setCustomer, or null. getCustomer writes the form values into this
	 * same instance, so any properties the form does not touch keep the values they were loaded
	 * with.
	 */
	private Customer customer;
	private JOTextFieldNumber txSecundaryPhone;
	private JOButtonHover btnOtherAdresses;
	private MouseListener mList;
	private JLabel lbInfosCustomer;
	private JLabel lbInfosAnalitics;
	private JPanel pnCompRef;
	private JPanel pnCustomerNorth;
	private JPanel pnCustomerSouth;
	private CustomerView customerView;
	private JCheckBox chckbxClienteComRetirada;
	private JLabel lblLoadingzip;
	/**
	 * Guard against overlapping CEP lookups: set just before findAddress is called, cleared in the
	 * success and user-exception callbacks, and also cleared by setCustomer.
	 */
	private boolean searchingAddress;
	private JOButtonHover btnClearScreen;

	/**
	 * The preferred size fits the widest row of fields. initEvents must follow initUI because it
	 * registers the listener through the same lazy button getters the layout has already used.
	 */
	public CustomerPanel(CustomerView customerView) {
		this.customerView = customerView;
		setPreferredSize(new Dimension(880, 490));
		initUI();
		initEvents();
	}

	private void initEvents() {
		// One listener serves all three buttons and dispatches on the event source. It reacts on
		// mousePressed, so the action runs as soon as the button is pressed, not on release.
		mList = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.getSource() == btnOtherAdresses) {
					showAdresses();
				} else if (e.getSource() == btnFindAddress) {
					showAddressFinder();
				}else if (e.getSource() == btnClearScreen) {
					// Passing null clears every field and forgets the loaded customer, so the next
					// getCustomer call builds a fresh Customer. The owning view then clears its
					// own state.
					setCustomer(null);
					customerView.clear();
					
				}
			}
		};

		getBtnOtherAdresses().addMouseListener(mList);
		getBtnFindAddress().addMouseListener(mList);
		getBtnClearScreen().addMouseListener(mList);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: name, then phone, then the
	 * optional CPF/CNPJ, then the address fields. Only the first problem is reported, so the user
	 * fixes one field at a time.
	 */
	public void validade() throws CustomerInfoRequiredException {
		if (!StringsUtil.isValid(txName.getText()))
			throw new CustomerInfoRequiredException("O nome do cliente é obrigatório");
		if (!StringsUtil.isValid(txPhone.getText()))
			throw new CustomerInfoRequiredException("O telefone do cliente é obrigatório");
		// CPF/CNPJ may be left blank. If it is filled in, it must pass either the CPF or the CNPJ
		// check of Document, so both 11-digit and 14-digit documents are accepted through the same
		// field.
		if (StringsUtil.isValid(txCPFCNPJ.getText())) {
			Document doc = new Document(txCPFCNPJ.getText());
			if (doc.isValidCPF() == false && doc.isValidCNPJ() == false)
				throw new CustomerInfoRequiredException("O CPF ou CNPJ informado é inválido. Por favor, revise ou deixe em branco.");
		}
		// Address fields are mandatory only when the customer is not picking up in store and the
		// order controller asks for an address. If either condition fails, a blank address passes.
		if (getChckbxClienteComRetirada().isSelected() == false && Pdv.getInstance().getOrderController().isRequireCustomerAddress()) {

			if (StringsUtil.isValid(txStreet.getText()) == false)
				throw new CustomerInfoRequiredException("O endereço é obrigatório");

			if (StringsUtil.isValid(txNumber.getText()) == false)
				throw new CustomerInfoRequiredException("O número do endereço é obrigatório");

			if (StringsUtil.isValid(txNeighborhood.getText()) == false)
				throw new CustomerInfoRequiredException("O bairro do endereço é obrigatório");

			if (StringsUtil.isValid(txCity.getText()) == false)
				throw new CustomerInfoRequiredException("A cidade do endereço é obrigatório");

			if (StringsUtil.isValid(txState.getText()) == false)
				throw new CustomerInfoRequiredException("O UF do endereço é obrigatório");
		}
	}

	/**
	 * Upper length limits passed to StringsUtil.isValidLenght: name 64, phone 19, street 100,
	 * number 20, neighborhood 60, city 100, state 2, complement 100, reference 100. The address
	 * limits, including complement and reference, are enforced only under the same pickup/required
	 * condition as validade. Email and observation have no length check here.
	 */
	public void validadeLenght() throws CustomerInfoRequiredException {
		if (!StringsUtil.isValidLenght(txName.getText(), 64))
			throw new CustomerInfoRequiredException("O nome do cliente tem que ser menor que 64 caracteres");

		if (!StringsUtil.isValidLenght(txPhone.getText(), 19))
			throw new CustomerInfoRequiredException("O telefone tem que ser menor que 19 caracteres");

		if (getChckbxClienteComRetirada().isSelected() == false && Pdv.getInstance().getOrderController().isRequireCustomerAddress()) {
			if (!StringsUtil.isValidLenght(txStreet.getText(), 100))
				throw new CustomerInfoRequiredException("O endereço tem que ser menor que 100 caracteres");

			if (!StringsUtil.isValidLenght(txNumber.getText(), 20))
				throw new CustomerInfoRequiredException("O número tem que ser menor que 10 caracteres");

			if (!StringsUtil.isValidLenght(txNeighborhood.getText(), 60))
				throw new CustomerInfoRequiredException("O bairro tem que ser menor que 60 caracteres");
			if (!StringsUtil.isValidLenght(txCity.getText(), 100))
				throw new CustomerInfoRequiredException("A cidade tem que ser menor que 100 caracteres");

			if (!StringsUtil.isValidLenght(txState.getText(), 2))
				throw new CustomerInfoRequiredException("O estado tem que ser menor que 3 caracteres");

			if (!StringsUtil.isValidLenght(txComp.getText(), 100))
				throw new CustomerInfoRequiredException("O complemento tem que ser menor que 100 caracteres");

			if (!StringsUtil.isValidLenght(txReferencePoint.getText(), 100))
				throw new CustomerInfoRequiredException("O ponto de referência tem que ser menor que 100 caracteres");

		}
	}

	public void requestFocusName() {
		// invokeLater delays the focus request until the events already queued have been
		// processed, so it lands after any pending show or layout of the panel.
		SwingUtilities.invokeLater(() -> txName.requestFocus());
	}

	public void requestFocusNumber() {
		SwingUtilities.invokeLater(() -> txNumber.requestFocus());
	}

	/**
	 * Starts an asynchronous CEP lookup and shows a waiting message in the loading label until one
	 * of the callbacks hides it again.
	 */
	private void findAddressByZip(String text) {
		System.out.println("CustomerPanel.findAddressByZip() ZIP: " + text);
		try {

			// keyReleased fires for every key released while the field holds 8 characters, for
			// example an arrow or Shift key. Without this flag each of those releases would start
			// another request.
			if (searchingAddress) {
				System.out.println("ja esta buscando o endereco...");
				return;
			}
			showZipMessage("Buscando endereço. Por favor, aguarde...");
			searchingAddress = true;

			// On success a null result means the CEP was not found: the user is told, and the
			// current address fields are left as they were. A non-null result replaces the whole
			// address, including the zip text, through updateAddress.
			Pdv.getInstance().getCustomerController().findAddress(text, new ActionClientListener<AddressDTO>() {

				@Override
				public void onSucess(String message, AddressDTO result) {
					searchingAddress = false;
					showZipMessage(null);

					if (result == null) {
						JOMessageDialog.showMessage("O CEP informado não foi localizado automaticamente. Você pode tentar novamente ou cadastrar manualmente. ", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					CustomerAddress adr = new CustomerAddress(result);
					updateAddress(adr);
					// Moves the cursor to the house number field, the next thing the user usually
					// types after the lookup fills street, neighborhood, city and state.
					txNumber.requestFocus();
				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onExceptionToUser(String message, Exception e) {
					searchingAddress = false;
					showZipMessage(null);
					JOMessageDialog.showMessage(message, JOptionPane.INFORMATION_MESSAGE);

				}
			});

		} catch (Exception e1) {
			// Exceptions thrown while starting the lookup are only printed to standard error and
			// are not shown to the user.
			e1.printStackTrace();
		}
	}

	/**
	 * Opens the address finder and reads its value right after show returns. A null value means
	 * nothing was chosen, and the fields stay untouched.
	 */
	private void showAddressFinder() {
		AddressFinderView view = new AddressFinderView();
		JODialog.getInstance().show(view);

		AddressDTO addressFinded = view.getValue();

		if (addressFinded != null) {
			CustomerAddress adr = new CustomerAddress(addressFinded);
			updateAddress(adr);
			txNumber.requestFocus();
		}
	}

	private void showAdresses() {
		// Both a missing customer and a customer with an empty address list give the same message,
		// so the dialog never opens with an empty list.
		if (customer == null || customer.getAddresses().size() == 0) {
			JOMessageDialog.showMessage("O cliente não possui endereços");
			return;
		}
		// The focus-cycle root ancestor is used as the owner window of the list dialog. The chosen
		// address is applied only when the user confirms.
		JODialogOptions<CustomerAddress> pn = new JODialogOptions<CustomerAddress>((Window) getFocusCycleRootAncestor(), "Endereços do cliente", customer.getAddresses());
		pn.showList();
		if (pn.isConfirm()) {
			CustomerAddress value = pn.getValue();
			updateAddress(value);
		}
	}

	/**
	 * Clears the seven address text fields first, so values that are null in the new address do
	 * not leave stale text behind. The zip field is not cleared there: a null address keeps the
	 * typed CEP, while a non-null one overwrites it with the formatted zip.
	 */
	private void updateAddress(CustomerAddress address) {
		clearAddress();

		if (address == null)
			return;

		txCity.setText(address.getCity());
		txNeighborhood.setText(address.getNeighborhood());
		txStreet.setText(address.getStreet());
		txState.setText(address.getState());
		txZip.setText(StringsUtil.toStringZip(address.getZip()));
		txNumber.setText(StringsUtil.toString(address.getNumber()));
		txComp.setText(address.getComplement());
		txReferencePoint.setText(address.getReference());
	}

	/**
	 * Leaves txZip alone on purpose. A CEP lookup ends in updateAddress, and that path must not
	 * wipe the CEP the user just typed before the result is written. setCustomer clears the zip
	 * separately.
	 */
	private void clearAddress() {
		txCity.setText("");
		txNeighborhood.setText("");
		txStreet.setText("");
		txState.setText("");
		txComp.setText("");
		txReferencePoint.setText("");
		txNumber.setText("");
	}

	/**
	 * Always resets every field before loading, so switching customers never mixes data. It also
	 * drops the lookup guard, letting a new CEP search start at once.
	 */
	public void setCustomer(Customer customer) {
		searchingAddress = false;
		this.customer = customer;
		clearAddress();
		txZip.setText("");
		txName.setText("");
		txCPFCNPJ.setText("");
		txPhone.setText("");
		txSecundaryPhone.setText("");
		txEmail.setText("");
		txObservation.setText("");

		if (customer == null)
			return;

		// Fills the address from the customer's main address. A null main address simply leaves
		// the address area empty.
		updateAddress(customer.getMainAddresss());

		txName.setText(customer.getName());
		txCPFCNPJ.setText(StringsUtil.toString(customer.getCpf()));
		txPhone.setText(StringsUtil.toString(customer.getMainPhone()));
		txSecundaryPhone.setText(StringsUtil.toString(customer.getSecundaryPhone()));
		txEmail.setText((customer.getEmail()));
		txObservation.setText(customer.getObservation());
	}

	/**
	 * Reuses the loaded instance, or lazily creates one, and overwrites its contact fields, so
	 * repeated calls return the same object. CPF and email are reset to null first, so a blank
	 * field ends up as null and not as an empty string.
	 */
	public Customer getCustomer() {
		if (customer == null) {
			customer = new Customer();
		}
		customer.setCpf(null);
		customer.setEmail(null);
		customer.setName(txName.getText());
		// The phones are stored as numbers through StringsUtil.toLong, which the fields permit
		// because they accept only integer input.
		customer.setMainPhone(StringsUtil.toLong(txPhone.getText()));

		if (StringsUtil.isValid(txCPFCNPJ.getText()))
			customer.setCpf(txCPFCNPJ.getText());

		if (StringsUtil.isValid(txEmail.getText()))
			customer.setEmail(txEmail.getText());

		customer.setObservation(txObservation.getText());
		customer.setSecundaryPhone(StringsUtil.toLong(txSecundaryPhone.getText()));
		return customer;
	}

	/**
	 * Builds a new CustomerAddress on every call, separate from the customer's stored addresses. A
	 * blank CEP becomes 0. A filled one is parsed as an Integer, so "01310100" becomes 1310100 and
	 * loses its leading zero; on display it goes through StringsUtil.toStringZip.
	 */
	public CustomerAddress getAddress() {
		CustomerAddress ad = new CustomerAddress();
		ad.setStreet(txStreet.getText());
		ad.setNumber(txNumber.getText());
		ad.setComplement(txComp.getText());
		ad.setNeighborhood(txNeighborhood.getText());
		ad.setCity(txCity.getText());
		ad.setState(txState.getText());
		ad.setReference(txReferencePoint.getText());
		ad.setZip(StringsUtil.isValid(txZip.getText()) ? Integer.valueOf(txZip.getText()) : 0);
		return ad;
	}

	private void initUI() {
		setLayout(new BorderLayout(0, 0));
		// Adding pnCustomer triggers the whole chain of lazy getters, which creates every field
		// and button shown in the form.
		add(getPnCustomer(), BorderLayout.CENTER);

	}

	private JPanel getPnAnalitics() {
		if (pnAnalitics == null) {
			pnAnalitics = new JPanel();
			pnAnalitics.setBorder(new EmptyBorder(5, 0, 0, 0));
			pnAnalitics.setLayout(new BorderLayout(0, 0));
			pnAnalitics.add(getLbInfosAnalitics(), BorderLayout.NORTH);
		}
		return pnAnalitics;
	}

	private JPanel getPnCustomer() {
		if (pnCustomer == null) {
			// Rows are added top to bottom: contact fields with the two address buttons, then
			// CEP/street/number/complement, the hidden loading label, pnCompRef,
			// reference/neighborhood/city/UF, observation/email/second phone with the clear
			// button, and finally the pickup checkbox.
			pnCustomer = new JPanel(new VerticalLayout());
			pnCustomer.add(getPanel());
			pnCustomer.add(getPanel_2());
			pnCustomer.add(getLblLoadingzip());
			pnCustomer.add(getPnCompRef());
			pnCustomer.add(getPanel_4());
			pnCustomer.add(getPanel_3());
			pnCustomer.add(getChckbxClienteComRetirada());
		}
		return pnCustomer;
	}

	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			// The cast relies on a JPanel created with no arguments using FlowLayout by default.
			// The same pattern repeats in the other row panels.
			FlowLayout flowLayout = (FlowLayout) panel.getLayout();
			flowLayout.setVgap(1);
			flowLayout.setHgap(4);
			flowLayout.setAlignment(FlowLayout.LEFT);
			panel.add(new TextFieldPanel("Fone", getTxPhone()));
			panel.add(new TextFieldPanel("Nome do cliente", getTxName()));
			panel.add(new TextFieldPanel("CPF ou CNPJ", getTxCPFCNPJ()));
			panel.add(getBtnFindAddress());
			panel.add(getBtnOtherAdresses());
		}
		return panel;
	}

	private JOTextFieldNumber getTxPhone() {
		if (txPhone == null) {
			txPhone = new JOTextFieldNumber();
			txPhone.setFont(txPhone.getFont().deriveFont(Font.PLAIN, 16f));

			// Only digits are accepted, which is what lets getCustomer convert the text straight
			// to a long.
			txPhone.setAcceptOnlyIntegers(true);
			txPhone.setHorizontalAlignment(SwingConstants.LEFT);
			txPhone.setPreferredSize(new Dimension(120, HEIGHT_TEXTFIELDS));
		}
		return txPhone;
	}

	private JOTextFieldNumber getTxCPFCNPJ() {
		if (txCPFCNPJ == null) {
			txCPFCNPJ = new JOTextFieldNumber();
			txCPFCNPJ.setHorizontalAlignment(SwingConstants.LEFT);
			txCPFCNPJ.setAcceptOnlyIntegers(true);
			txCPFCNPJ.setPreferredSize(new Dimension(140, HEIGHT_TEXTFIELDS));
			txCPFCNPJ.setFont(txCPFCNPJ.getFont().deriveFont(Font.PLAIN, 16f));
		}
		return txCPFCNPJ;
	}

	private JTextField getTxEmail() {
		if (txEmail == null) {
			txEmail = new JTextField();
			txEmail.setFont(txEmail.getFont().deriveFont(Font.PLAIN, 16f));
			txEmail.setPreferredSize(new Dimension(284, HEIGHT_TEXTFIELDS));
		}
		return txEmail;
	}

	private JTextField getTxName() {
		if (txName == null) {
			txName = new JTextField();
			txName.setFont(txName.getFont().deriveFont(Font.PLAIN, 16f));

			txName.setPreferredSize(new Dimension(240, HEIGHT_TEXTFIELDS));
		}
		return txName;
	}

	private JOTextFieldNumber getTxZip() {
		if (txZip == null) {
			txZip = new JOTextFieldNumber();
			txZip.setAcceptOnlyIntegers(true);
			txZip.setHorizontalAlignment(SwingConstants.LEFT);
			txZip.setFont(txZip.getFont().deriveFont(Font.PLAIN, 16f));

			txZip.setPreferredSize(new Dimension(120, HEIGHT_TEXTFIELDS));
			// Together these two handlers cap the CEP at 8 digits and start the lookup as soon as
			// the 8th digit is in.
			txZip.addKeyListener(new KeyAdapter() {

				@Override
				public void keyTyped(KeyEvent e) {
					// Consuming the typed event once 8 characters are present stops a 9th
					// character from being inserted.
					if (txZip.getText().length() == 8) {
						e.consume();
					}
				}

				@Override
				public void keyReleased(KeyEvent e) {
					// Runs after the key has already changed the text, so releasing the 8th
					// digit's key sees length 8 and starts the lookup. Later releases while the
					// field still has 8 characters try again, and findAddressByZip ignores them
					// while a search is still running.
					if (txZip.getText().length() == 8) {
						findAddressByZip(txZip.getText());
					}

				}
			});

		}
		return txZip;
	}

	private JPanel getPanel_2() {
		if (panel_2 == null) {
			panel_2 = new JPanel();
			FlowLayout flowLayout = (FlowLayout) panel_2.getLayout();
			flowLayout.setVgap(1);
			flowLayout.setAlignment(FlowLayout.LEFT);
			panel_2.add(new TextFieldPanel("CEP", getTxZip()));
			panel_2.add(new TextFieldPanel("Rua / Avenida / Travessa", getTxStreet()));
			panel_2.add(new TextFieldPanel("Número", getTxNumber()));
			panel_2.add(new TextFieldPanel("Complemento(Ap, Bloco, etc)", getTxComp()));
		}
		return panel_2;
	}

	private JPanel getPnCompRef() {
		if (pnCompRef == null) {
			pnCompRef = new JPanel();
			FlowLayout flowLayout = (FlowLayout) pnCompRef.getLayout();
			flowLayout.setVgap(1);
			flowLayout.setAlignment(FlowLayout.LEFT);
		}
		return pnCompRef;
	}

	private JTextField getTxStreet() {
		if (txStreet == null) {
			txStreet = new JTextField();
			txStreet.setPreferredSize(new Dimension(240, HEIGHT_TEXTFIELDS));
		}
		return txStreet;
	}

	private JTextField getTxNeighborhood() {
		if (txNeighborhood == null) {
			txNeighborhood = new JTextField();
			txNeighborhood.setPreferredSize(new Dimension(244, HEIGHT_TEXTFIELDS));
		}
		return txNeighborhood;
	}

	private JTextField getTxCity() {
		if (txCity == null) {
			txCity = new JTextField();
			txCity.setPreferredSize(new Dimension(256, HEIGHT_TEXTFIELDS));
		}
		return txCity;
	}

	private JTextField getTxState() {
		if (txState == null) {
			txState = new JTextField();

			txState.setPreferredSize(new Dimension(40, HEIGHT_TEXTFIELDS));
		}
		return txState;
	}

	private JPanel getPanel_3() {
		if (panel_3 == null) {
			panel_3 = new JPanel();
			FlowLayout flowLayout = (FlowLayout) panel_3.getLayout();
			flowLayout.setVgap(1);
			flowLayout.setAlignment(FlowLayout.LEFT);
			panel_3.add(new TextFieldPanel("Observação sobre o cliente", getTxObservation()));
			panel_3.add(new TextFieldPanel("Email", getTxEmail()));
			panel_3.add(new TextFieldPanel("Outro telefone", getTxSecundaryPhone()));
			panel_3.add(getBtnClearScreen());
		}
		return panel_3;
	}

	private JTextField getTxReferencePoint() {
		if (txReferencePoint == null) {
			txReferencePoint = new JTextField();
			txReferencePoint.setPreferredSize(new Dimension(268, HEIGHT_TEXTFIELDS));
		}
		return txReferencePoint;
	}

	private JTextField getTxObservation() {
		if (txObservation == null) {
			txObservation = new JTextField();

			txObservation.setPreferredSize(new Dimension(268, HEIGHT_TEXTFIELDS));
		}
		return txObservation;
	}

	private JOButtonHover getBtnFindAddress() {
		if (btnFindAddress == null) {
			btnFindAddress = new JOButtonHover("Procurar Endereço");
			btnFindAddress.setHorizontalAlignment(SwingConstants.LEFT);
			btnFindAddress.setPreferredSize(new Dimension(160, 35));
			btnFindAddress.setToolTipText("Buscar endereço pelo nome da rua");
			btnFindAddress.setIcon(OpImage.getInstance().getImageResource("/images/findaddress-30.png"));
		}
		return btnFindAddress;
	}

	private JOButtonHover getBtnOtherAdresses() {
		if (btnOtherAdresses == null) {
			btnOtherAdresses = new JOButtonHover("Outros endereços");
			btnOtherAdresses.setPreferredSize(new Dimension(154, 35));
			btnOtherAdresses.setHorizontalAlignment(SwingConstants.LEFT);
			btnOtherAdresses.setToolTipText("Outros endereços do clientes");
			btnOtherAdresses.setIcon(OpImage.getInstance().getImageResource("/images/otheradresses-30.png"));
		}
		return btnOtherAdresses;
	}

	private JTextField getTxNumber() {
		if (txNumber == null) {
			txNumber = new JTextField();

			txNumber.setPreferredSize(new Dimension(140, HEIGHT_TEXTFIELDS));
		}
		return txNumber;
	}

	private JTextField getTxComp() {
		if (txComp == null) {
			txComp = new JTextField();
			txComp.setPreferredSize(new Dimension(304, HEIGHT_TEXTFIELDS));
		}
		return txComp;
	}

	private JPanel getPanel_4() {
		if (panel_4 == null) {
			panel_4 = new JPanel();
			FlowLayout flowLayout = (FlowLayout) panel_4.getLayout();
			flowLayout.setVgap(1);
			flowLayout.setHgap(4);
			flowLayout.setAlignment(FlowLayout.LEFT);
			panel_4.add(new TextFieldPanel("Referência próxima", getTxReferencePoint()));
			panel_4.add(new TextFieldPanel("Bairro", getTxNeighborhood()));
			panel_4.add(new TextFieldPanel("Cidade", getTxCity()));
			panel_4.add(new TextFieldPanel("UF", getTxState()));
		}
		return panel_4;
	}

	private JOTextFieldNumber getTxSecundaryPhone() {
		if (txSecundaryPhone == null) {
			txSecundaryPhone = new JOTextFieldNumber();
			txSecundaryPhone.setAcceptOnlyIntegers(true);
			txSecundaryPhone.setPreferredSize(new Dimension(150, HEIGHT_TEXTFIELDS));
		}
		return txSecundaryPhone;
	}

	/**
	 * Validator that counts a text component as valid when its text is not empty; even whitespace
	 * counts as filled. It is built on a new, separate JDialog, and its pass and fail hooks do
	 * nothing.
	 */
	class RequiredValidator extends AbstractValidator implements AbstractValidator.WantsValidationStatus {

		private JTextComponent c;

		public RequiredValidator(JTextComponent c, String message) {
			super(new JDialog(), c, message);
			this.c = c;
		}

		@Override
		protected boolean validationCriteria(JComponent c) {
			JTextComponent tx = (JTextComponent) c;
			return !tx.getText().isEmpty();
		}

		@Override
		public void validateFailed() {

		}

		@Override
		public void validatePassed() {

		}

		/**
		 * Runs the inherited verification against the component given in the constructor, so
		 * callers need not pass it again.
		 */
		public void verify() {
			super.verify(c);
		}

	}

	private JLabel getLbInfosAnalitics() {
		if (lbInfosAnalitics == null) {
			lbInfosAnalitics = new JLabel(" Informações de histórico");
			lbInfosAnalitics.setBorder(new MatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
			lbInfosAnalitics.setBackground(Color.WHITE);
			lbInfosAnalitics.setForeground(OpColor.BLUE);
			lbInfosAnalitics.setFont(lbInfosAnalitics.getFont().deriveFont(Font.PLAIN, 14f));
		}
		return lbInfosAnalitics;
	}

	private JCheckBox getChckbxClienteComRetirada() {
		if (chckbxClienteComRetirada == null) {
			// Its selected state is read by both validation methods to skip every address check
			// for in-store pickup.
			chckbxClienteComRetirada = new JCheckBox("Cliente com retirada na loja, não informar endereço");
		}
		return chckbxClienteComRetirada;
	}

	private JLabel getLblLoadingzip() {
		if (lblLoadingzip == null) {
			// Starts hidden; showZipMessage makes it visible only while a CEP lookup message is
			// being shown.
			lblLoadingzip = new JLabel("");
			lblLoadingzip.setBackground(Color.YELLOW.darker());
			lblLoadingzip.setVisible(false);
		}
		return lblLoadingzip;
	}

	/**
	 * A null message both clears and hides the label, which the lookup callbacks use to signal
	 * that the search has ended.
	 */
	private void showZipMessage(String message) {
		getLblLoadingzip().setText(message);
		getLblLoadingzip().setVisible(message != null);

	}

	private JOButtonHover getBtnClearScreen() {
		if (btnClearScreen == null) {
			btnClearScreen = new JOButtonHover("Limpar");
			btnClearScreen.setText("Limpar");
			btnClearScreen.setToolTipText("Limpar tela do cliente");
			// Same 35-pixel height as the other two buttons, so the icon buttons line up across
			// rows.
			btnClearScreen.setPreferredSize(new Dimension(106, 35));
			btnClearScreen.setHorizontalAlignment(SwingConstants.LEFT);
			btnClearScreen.setIcon(OpImage.getInstance().getImageResource("/images/clear-30.png"));
		}
		return btnClearScreen;
	}
}
