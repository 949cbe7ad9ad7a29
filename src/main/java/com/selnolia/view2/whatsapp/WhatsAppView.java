/*
 * Main WhatsApp screen, laid out as a title bar on top, a scrollable list of conversations on the
 * left and the open conversation on the right. It is wired to the application-wide
 * WhatsController, which receives this view as its listener. showEntity loads all chats through
 * the controller, fills the list with setChats and can preselect one by phone. Clicking an item or
 * confirming the + dialog marks the matching list item and loads its messages into the single
 * shared ChatPanel. Each controller call reports back through ActionClientListener callbacks
 * paired with a loading overlay over the center panel, and the chat container holds at most that
 * one ChatPanel, re-added whenever it is found empty.
 */
package com.selnolia.view2.whatsapp;

import com.selnolia.application.Pdv;
import com.selnolia.core.whats.WhatsChat;
import com.selnolia.core.whats.WhatsController;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JODialog;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.components.JONotificationLoading;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class WhatsAppView extends JPanel{
	private SimpleDateFormat sd = new SimpleDateFormat("HH:mm");
	private ChatPanel pnChat;
	private JPanel pnChats;
	private JScrollPane scChats;
	private JPanel pnCenter;
	private MouseAdapter mList;
	private WhatsController whatsController;
	private JPanel pnTitle;
	private JLabel lbTitle;
	private MouseAdapter mListSend;
	private JPanel pnChatListContainer;
	private JPanel pnTitleChats;
	private JLabel lbTitleChat;
	private JPanel pnChatContainer;
	private JButton btNewChat;

	/**
	 * Create the panel.
	 */
	public WhatsAppView() {
		initUI();
		initEvents();
		// Registers this view with the shared controller only after the UI and its handlers exist.
		whatsController = Pdv.getInstance().getWhatsController();
		whatsController.setListener(this);
	}

	private void initEvents() {
		
		// One handler shared by every list item added in addChat, so the event source is always a
		// ChatItemPanel and the cast holds.
		mList = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				ChatItemPanel pn = (ChatItemPanel) e.getSource();
				WhatsChat chatSelected = pn.getChat();
				// The controller's selection changes at once, while the overlay, the highlight and
				// the message load are deferred to a later turn of the event thread.
				whatsController.setSelectedChat(chatSelected);
				SwingUtilities.invokeLater(()->{
					JONotificationLoading loading = new JONotificationLoading();
					loading.show("Carregando mensagens...",getPnCenter());
					selectChatInList(chatSelected);
					whatsController.loadChat(chatSelected.getPhone(),new ActionClientListener<WhatsChat>() {
						@Override
						public void onSucess(String feedBack, WhatsChat result) {
							System.out.println("WhatsAppView.setSelectChat(...).new ActionClientListener() {...}.onSucess() "+result);
							getPnChat().setChat(result);
							// setChats empties the container, so the shared ChatPanel is re-added
							// only when it is missing, never twice.
							if(getPnChatContainer().getComponents().length == 0)
							{
								getPnChatContainer().add(getPnChat());
							}
							loading.hide(600);
						}

						@Override
						public void onExceptionToUser(String msg, Exception e) {
							loading.hide();
							JOMessageDialog.showMessage(msg);			
						}
						@Override
						public void onFinish() {
							loading.hide();

						}
					});
				});
			}
		};
		// isConfirm() is true only when the form passed its phone and name checks. The controller
		// then resolves the phone and name to a chat, which setSelectChat either reloads or adds
		// as new.
		getBtNewChat().addActionListener(e->{
			
			NewChatPanel newChat = new NewChatPanel();
			JODialog.getInstance().show(newChat);
			if(newChat.isConfirm()) {
				setSelectChat(Pdv.getInstance().getWhatsController().getChatFromPhone(newChat.getPhone(), newChat.getCustomerName()));
			}
		});		
	}
	
	/**
	 * phoneNumber may be null to show just the list. Otherwise, after the list is rebuilt, the
	 * chat for that phone is looked up and selected if the controller returns one.
	 */
	public void showEntity(Long phoneNumber,String customerName)
	{
		SwingUtilities.invokeLater(()->{
			
			JONotificationLoading loading = new JONotificationLoading();
			loading.show("Carregando conversas...",getPnCenter());
			
			Pdv.getInstance().getWhatsController().load(new ActionClientListener<List<WhatsChat>>() {

				@Override
				public void onSucess(String feedBack, List<WhatsChat> result) {
					setChats(result);
					if(phoneNumber != null)
					{
						WhatsChat chat = whatsController.getChatFromPhone(phoneNumber, customerName);	
						if(chat!=null)
						{
							setSelectChat(chat);
						}
					}
					loading.hide(600);
				}
				
				@Override
				public void onExceptionToUser(String msg, Exception e) {
					loading.hide();
					JOMessageDialog.showMessage(msg);
				}
				
				@Override
				public void onFinish() {
					loading.hide();
				}
			});
			
		});
		
		

	}
	
	

	/**
	 * Refreshes the open ChatPanel in place from the controller's selected chat. Unlike
	 * updateChatList, it runs on the calling thread without invokeLater.
	 */
	public void updateOpenChat()
	{
		getPnChat().updateChat(whatsController.getSelectedChat());
		if(getPnChatContainer().getComponents().length == 0)
		{
			getPnChatContainer().add(getPnChat());
		}
	}
	/**
	 * Rebuilds the list from the controller's cached chats on the event thread. Because setChats
	 * also empties the chat container, the open conversation is detached.
	 */
	public void updateChatList() {
		SwingUtilities.invokeLater(()->{
			setChats(whatsController.getChats());
		});
	}
	public void setSelectChat(WhatsChat selectChat) {
		System.out.println("WhatsAppView.setSelectChat() "+selectChat.isNewChat());
		SwingUtilities.invokeLater(()->{
			JONotificationLoading loading = new JONotificationLoading();
			loading.show("Carregando mensagens...",getPnCenter());
			

			// pnChats is created during initUI through getScChats, so it is non-null here. Items
			// are matched by phone, so every item with the selected phone is highlighted and all
			// others are cleared.
			Component[] components = pnChats.getComponents();
			for (int i = 0; i < components.length; i++) {
				ChatItemPanel chatItemPanel = (ChatItemPanel) components[i];
				WhatsChat listChat = chatItemPanel.getChat();
				chatItemPanel.setSelected(listChat.getPhone().equals(selectChat.getPhone()));
			}
			// A chat with messages is reloaded through the controller. An empty one is appended to
			// the list locally, made the controller's selection and shown without a controller
			// load.
			if(!selectChat.getMessages().isEmpty())
			{
				whatsController.loadChat(selectChat.getPhone(),new ActionClientListener<WhatsChat>() {
					@Override
					public void onSucess(String feedBack, WhatsChat result) {
						System.out.println("WhatsAppView.setSelectChat(...).new ActionClientListener() {...}.onSucess() "+result);
						getPnChat().setChat(result);
						if(getPnChatContainer().getComponents().length == 0)
						{
							getPnChatContainer().add(getPnChat());
						}
						loading.hide(600);
					}
					
					@Override
					public void onExceptionToUser(String msg, Exception e) {
						loading.hide();
						JOMessageDialog.showMessage(msg);			
					}
					@Override
					public void onFinish() {
						loading.hide();
	
					}
				});				
			}
			else
			{
				// Appended at the end of the list but not highlighted, because the highlight loop
				// above ran before the item existed.
				addChat(selectChat);
				whatsController.setSelectedChat(selectChat);
				
				getPnChat().setChat(selectChat);
				if(getPnChatContainer().getComponents().length == 0)
				{
					getPnChatContainer().add(getPnChat());
				}
				loading.hide(600);
			}
		});
	}	
	public void setChats(List<WhatsChat> chats)
	{
		System.out.println("WhatsAppView.setChats() "+chats);

		// Clearing both panels drops the open conversation too. The next selection re-adds the
		// ChatPanel because the container is then empty.
		pnChats.removeAll();
		getPnChatContainer().removeAll();
		
		for (WhatsChat whatsMessage : chats) {
			addChat(whatsMessage);
		}
		// Refreshes the list after its children were replaced.
		pnChats.updateUI();
	}

	private void addChat(WhatsChat whatsMessage) {
		ChatItemPanel pn = new ChatItemPanel();
		pn.setChat(whatsMessage);
		// The shared mList handler is what makes a click on this item select its chat.
		pn.addMouseListener(mList);
		pnChats.add(pn);
	}

	private void selectChatInList(WhatsChat chatSelected) {
		Component[] components = pnChats.getComponents();
		for (int i = 0; i < components.length; i++) {
			ChatItemPanel chatItemPanel = (ChatItemPanel) components[i];
			WhatsChat chat = chatItemPanel.getChat();
			// Uses the same phone-based matching as setSelectChat.
			chatItemPanel.setSelected(chat.getPhone().equals(chatSelected.getPhone()));
		}
	}

	/**
	 * Initialize the contents of the panel.
	 */
	private void initUI() {
		setPreferredSize(new Dimension(800, 600));
		setLayout(new BorderLayout(0, 0));

		add(getPnCenter(), BorderLayout.CENTER);
	}

	private JPanel getPnChatList()
	{
		if(pnChats==null)
		{
			pnChats = new JPanel(new VerticalLayout());
		}
		return pnChats;
	}
	private JPanel getPnChatListContainer()
	{
		if(pnChatListContainer==null)
		{
			pnChatListContainer = new JPanel(new BorderLayout());
			pnChatListContainer.add(getPnTitleChats(),BorderLayout.NORTH);
			pnChatListContainer.add(getScChats());

		}
		return pnChatListContainer;
	}
	private JPanel getPnChatContainer()
	{
		if(pnChatContainer==null)
		{
			pnChatContainer = new JPanel(new BorderLayout());
			pnChatContainer.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0,Color.LIGHT_GRAY));
		}
		return pnChatContainer;
	}
	private JPanel getPnTitleChats() {
		if (pnTitleChats == null) {
			pnTitleChats = new JPanel();
			pnTitleChats.setPreferredSize(new Dimension(10, 50));
			pnTitleChats.setBackground(new Color(245,245,245));
			pnTitleChats.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,Color.LIGHT_GRAY));
			pnTitleChats.setLayout(new BorderLayout(0, 0));
			pnTitleChats.add(getLbTitleChat());
			pnTitleChats.add(getBtNewChat(),BorderLayout.EAST);
		}
		return pnTitleChats;
	}

	private JButton getBtNewChat() {
		if (btNewChat == null) {
			btNewChat = new JButton("+");
			// Borrows the title label's font, so lbTitleChat must already exist. getPnTitleChats
			// creates it just before this call, and initUI runs before initEvents.
			btNewChat.setFont(lbTitleChat.getFont().deriveFont(20f));
		}
		return btNewChat;
	}
	private JLabel getLbTitleChat() {
		if (lbTitleChat == null) {
			lbTitleChat = new JLabel("Conversas");
			lbTitleChat.setFont(lbTitleChat.getFont().deriveFont(20f));
		}
		return lbTitleChat;
	}

	private JPanel getPnCenter() {
		if (pnCenter == null) {
			pnCenter = new JPanel(new BorderLayout());
			pnCenter.add(getPnTitle(), BorderLayout.NORTH);
			// In the WEST slot the list keeps the scroll pane's 200-pixel preferred width, and the
			// open chat takes the remaining space in CENTER.
			pnCenter.add(getPnChatListContainer(), BorderLayout.WEST);
			pnCenter.add(getPnChatContainer(), BorderLayout.CENTER);
		}
		return pnCenter;
	}
	
	
	
	private ChatPanel getPnChat() {
		if(pnChat==null)
			pnChat = new ChatPanel(this);
		return pnChat;
	}

	private JScrollPane getScChats() {
		if (scChats == null) {
			scChats = new JScrollPane();
			scChats.setViewportView(getPnChatList());
			scChats.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scChats.setBorder(null);
			scChats.setPreferredSize(new Dimension(200, 200));
		}
		return scChats;
	}

	private JPanel getPnTitle() {
		if (pnTitle == null) {
			pnTitle = new JPanel();
			pnTitle.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,Color.LIGHT_GRAY));

			pnTitle.setLayout(new BorderLayout(0, 0));
			pnTitle.setPreferredSize(new Dimension(10, 35));
			pnTitle.add(getLbTitulo(), BorderLayout.EAST);
		}
		return pnTitle;
	}
	private JLabel getLbTitulo() {
		if (lbTitle == null) {
			lbTitle = new JLabel("WhatsApp");
			lbTitle.setFont(lbTitle.getFont().deriveFont(Font.PLAIN, 20));
			lbTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return lbTitle;
	}
	public static void main(String[] args) {
		// Standalone launcher: the constructor still calls Pdv.getInstance() to obtain the
		// controller.
		JODialog.getInstance().show(new WhatsAppView());
	}
	
	
	
	
	
	
	

}
