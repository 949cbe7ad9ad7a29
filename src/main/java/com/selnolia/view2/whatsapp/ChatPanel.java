/*
 * Shows one WhatsApp conversation: a header with the contact and a row of customer analytics, a
 * scrolling message list, and a compose bar that stays hidden until a chat is loaded. setChat
 * stores the chat, queues the UI refresh on the event thread and asks the customer controller to
 * fill the analytics row. The send button or Enter posts the typed text through the WhatsApp
 * controller with the chat's store id and appends the returned message. The finish button asks for
 * confirmation, sends a closing message and then hands null, null to the parent WhatsAppView.
 */
package com.selnolia.view2.whatsapp;

import com.selnolia.application.Pdv;
import com.selnolia.core.sync.dtos.CustomerAnaliticsDTO;
import com.selnolia.core.sync.dtos.CustomerAnaliticsInfoDTO;
import com.selnolia.core.whats.WhatsChat;
import com.selnolia.core.whats.WhatsController;
import com.selnolia.core.whats.WhatsMessage;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.components.JOButtonHover;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.customer.analitics.ResumeInfoPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ChatPanel extends JPanel {
	
	private JPanel pnMessage;

	private JScrollPane scMessages;

	private JPanel pnContact;

	private JScrollPane scNewMessage;

	private JTextArea txNewMessage;

	private JOButtonHover btSend;

	private JPanel pnSend;

	private MessagesPanel pnMessages;

	private JOButtonHover button_1;

	private JOButtonHover button;
	private JPanel pnSendTemplates;
	private JLabel lbContact;

	private MouseAdapter mList;

	private WhatsController whatsController;

	private JPanel pnAnalitics;

	private KeyAdapter kListSend;

	private JOButtonHover btSendSite;

	private JOButtonHover btSendClock;

	/**
	 * Set by setChat; sendMessage reads its store id, and the send controls only become visible
	 * once updateChat has run for a chat.
	 */
	private WhatsChat chat;

	private JOButtonHover btSendFinish;

	private WhatsAppView whatsAppView;
	
	public ChatPanel(WhatsAppView whatsAppView) {
		super();
		this.whatsAppView = whatsAppView;
		this.whatsController =  Pdv.getInstance().getWhatsController();
		initUI();
		initEvents();
	}
	
	private void initEvents() {
		
		// One listener serves all four buttons and branches on the source; presses on the clock
		// and site buttons match no branch and do nothing here.
		mList = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The enabled check keeps a press on the disabled send button from posting an
				// empty message.
				if ( ( (JOButtonHover)e.getSource() ).isEnabled() ) {
					if ( e.getSource() == btSend ) {
							sendMessage();
					}else if (e.getSource() == btSendFinish){
						if ( JOMessageDialog.showMessageQuestion("<html>A conversa e seu cliente poderá efetuar o pedido via bot ou poderá chamar novamente a qualquer momento. <br/>Finalizar a conversa?</html>") ) {
							sendMessageFinish();
						}
 					}
				}
			}
		};
		
		kListSend = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// keyReleased runs after the area has inserted the key, so an Enter press already
				// counts its own newline in this length.
				boolean withMessage =  txNewMessage.getText().length() > 0;
				btSend.setEnabled(withMessage);
				if ( e.getKeyChar() == '\n' && withMessage ) {
					sendMessage();
				}
			}
		};
			
	
		// These getters return the components initUI already built, so the constructor must call
		// initUI before initEvents.
		getBtSend().addMouseListener(mList);
		getTxNewMessage().addKeyListener(kListSend);
		getBtSendClock().addMouseListener(mList);
		getBtSendSite().addMouseListener(mList);
		getBtSendFinish().addMouseListener(mList);
	}
	
	public void updateChat(WhatsChat chat) {
		
		// All changes go through invokeLater so they happen on the event dispatch thread whatever
		// thread calls this.
		SwingUtilities.invokeLater(() -> {
			getLbContact().setText("   "+chat.getName() + " ( "+ chat.getPhone() + " )");
			getPnMessages().setMessages(chat.getMessages());
			// A large y moves the view toward the end of the list so the newest message is in
			// sight.
			getScMessages().getViewport().setViewPosition(new Point(1, 10000));
			getPnMessage().setVisible(true);
		});
	}
	
	public void setChat(WhatsChat chat) {
		this.chat = chat;
		// The customer id sent to loadAnalitics is one of these two fixed strings, chosen only by
		// whether the phone equals the fixed number below, not taken from the chat.
		String uuidCustomer = "aecaf107-c178-4d67-93fb-92eda204481e-1552259626106-8763";
		if ( chat.getPhone().equals("550000000000") ){
			uuidCustomer = "f7eabdc4-fe34-436d-aabd-d7043cd1b10e-1569285210973-6759";
		}
		
		updateChat(chat);
		
		// invokeLater tasks run in order, so focus is requested after updateChat's task has made
		// the compose bar visible.
		SwingUtilities.invokeLater(() -> {
			getTxNewMessage().requestFocus();
		});
		
		Pdv.getInstance().getCustomerController().loadAnalitics(new ActionClientListener<CustomerAnaliticsDTO>() {
			
			@Override
			public void onSucess(String message, CustomerAnaliticsDTO result) {
				// Old analytics are cleared first, so a null result leaves the row empty rather
				// than showing the previous chat's figures.
				pnAnalitics.removeAll();
				if ( result == null) {
					return;
				}
				for (CustomerAnaliticsInfoDTO info : result.getInfos()) {
					pnAnalitics.add(new ResumeInfoPanel(info));
				}
				pnAnalitics.updateUI();	
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onExceptionToUser(String message, Exception e) {
			}
		}, uuidCustomer);
		
	}
	
	private void sendMessage() {
		// The controller is fetched again from Pdv rather than from the whatsController field.
		Pdv.getInstance().getWhatsController().sendMessage(new ActionClientListener<WhatsMessage>() {
			
			@Override
			public void onSucess(String message, WhatsMessage result) {
				System.out.println("ChatPanel.initEvents().new MouseAdapter() {...}.mousePressed(...).new ActionClientListener() {...}.onSucess()");
				// Clearing the text makes the box empty, so the send button is disabled to match
				// the key listener's rule.
				txNewMessage.setText("");
				btSend.setEnabled(false);
				addMessage(result);
				
			}
			
			@Override
			public void onFinish() {
			}
			
			// Failures are ignored here, so the typed text stays in the box and nothing is
			// appended.
			@Override
			public void onExceptionToUser(String message, Exception e) {
			}
		}, getTxNewMessage().getText(), chat.getStoreId());
	}
	
	private void sendMessageFinish() {
		System.out.println("ChatPanel.sendMessageFinish()");
		// No chat or text is passed, so this call depends only on the controller's own state.
		Pdv.getInstance().getWhatsController().sendMessageFinish(new ActionClientListener<WhatsMessage>() {
			
			@Override
			public void onSucess(String message, WhatsMessage result) {
				txNewMessage.setText("");
				JOMessageDialog.showMessage("Mensagem de encerramento enviada com sucesso!");
				whatsAppView.showEntity(null, null);
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onExceptionToUser(String message, Exception e) {
			}
		});
	}
	public void addMessage(WhatsMessage m) {
		this.getPnMessages().addMessage(m);
		// Same scroll-to-end trick as updateChat, with a larger y.
		this.getScMessages().getViewport().setViewPosition(new Point(1, 100000));
	}
	private void initUI() {
		setLayout(new BorderLayout(0, 0));
		add(getPnContact(), BorderLayout.NORTH);
		add(getPnMessage(), BorderLayout.SOUTH);
		add(getScMessages(), BorderLayout.CENTER);
	}

	private JPanel getPnContact() {
		if (pnContact == null) {
			pnContact = new JPanel();
			pnContact.setPreferredSize(new Dimension(10, 76));
			pnContact.setBackground(Color.white);
			pnContact.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			pnContact.setLayout(new BorderLayout(0, 0));
			pnContact.add(getLbContact(), BorderLayout.NORTH);
			pnContact.add(getPnAnalitics(), BorderLayout.SOUTH);
		}
		return pnContact;
	}

	private JPanel getPnMessage() {
		if (pnMessage == null) {
			pnMessage = new JPanel();
			pnMessage.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
			pnMessage.setPreferredSize(new Dimension(10, 50));
			pnMessage.setLayout(new BorderLayout(0, 0));
			pnMessage.add(getBtSend(), BorderLayout.EAST);
			pnMessage.add(getScNewMessage(), BorderLayout.CENTER);
			pnMessage.add(getBtSendFinish(), BorderLayout.WEST);
			// Hidden until updateChat shows it, so nothing can be sent before a chat is loaded.
			pnMessage.setVisible(false);
		}
		return pnMessage;
	}
	private JScrollPane getScMessages() {
		if (scMessages == null) {
			scMessages = new JScrollPane();
			scMessages.setViewportView(getPnMessages());
			scMessages.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scMessages.setBorder(null);
		}
		return scMessages;
	}
	private JOButtonHover getBtSendSite() {
		if (btSendSite == null) {
			btSendSite = new JOButtonHover("");
			btSendSite.setIcons("/images/web-peq.png","/images/web-peq.png");
			btSendSite.setPreferredSize(new Dimension(40, 40));
		}
		return btSendSite;
	}
	private JOButtonHover getBtSendClock() {
		if (btSendClock == null) {
			btSendClock = new JOButtonHover("");
			btSendClock.setIcons("/images/clock-peq.png","/images/clock-peq.png");
			btSendClock.setPreferredSize(new Dimension(40, 40));
		}
		return btSendClock;
	}
	private MessagesPanel getPnMessages() {
		if (pnMessages == null) {
			pnMessages = new MessagesPanel();
		}
		return pnMessages;
	}
	private JOButtonHover getBtSend() {
		if (btSend == null) {
			btSend = new JOButtonHover("Enviar");
			btSend.setIcons("/images/whatssend-peq.png","/images/whatssend-peq.png");
			btSend.setPreferredSize(new Dimension(100, 60));
			btSend.setVerticalTextPosition(SwingConstants.BOTTOM);
			btSend.setHorizontalTextPosition(SwingConstants.CENTER);
			// Starts disabled and is enabled by the key listener only while the text area is
			// non-empty.
			btSend.setEnabled(false);
		}
		return btSend;
	}
	
	private JOButtonHover getBtSendFinish() {
		if (btSendFinish == null) {
			btSendFinish = new JOButtonHover("Finalizar");
			btSendFinish.setIcons("/images/whatsapp-finish.png","/images/whatsapp-finish.png");
			btSendFinish.setPreferredSize(new Dimension(100, 60));
			btSendFinish.setVerticalTextPosition(SwingConstants.BOTTOM);
			btSendFinish.setHorizontalTextPosition(SwingConstants.CENTER);
		}
		return btSendFinish;
	}
	private JScrollPane getScNewMessage() {
		if (scNewMessage == null) {
			scNewMessage = new JScrollPane();
			scNewMessage.setViewportView(getTxNewMessage());
			scNewMessage.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scNewMessage.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
		}
		return scNewMessage;
	}
	private JTextArea getTxNewMessage() {
		if (txNewMessage == null) {
			txNewMessage = new JTextArea();
		}
		return txNewMessage;
	}
	private JLabel getLbContact() {
		if (lbContact == null) {
			lbContact = new JLabel("");
			lbContact.setFont(lbContact.getFont().deriveFont(20f));
			lbContact.setHorizontalAlignment(SwingConstants.LEFT);
		}
		return lbContact;
	}
	private JPanel getPnAnalitics() {
		if (pnAnalitics == null) {
			pnAnalitics = new JPanel();
			pnAnalitics.setOpaque(false);
			// The cast holds because a JPanel created without a layout uses FlowLayout; right
			// alignment pushes the analytics to the header's right edge.
			FlowLayout flowLayout = (FlowLayout) pnAnalitics.getLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
		}
		return pnAnalitics;
	}
}
