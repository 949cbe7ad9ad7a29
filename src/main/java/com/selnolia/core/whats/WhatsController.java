/*
 * Keeps the store's WhatsApp conversations in memory, keyed by phone number, together with the
 * open chat, a cached access token and the socket id sent with outgoing messages. Loading and
 * sending run on new background threads through the web client and report back through listeners.
 * Incoming messages enter through receiveMessage, which adds them to the matching chat, refreshes
 * the view set by setListener and shows a notification. The phone key is normalized by
 * getPhoneWithDDD when chats are looked up or created from a bare number.
 */
package com.selnolia.core.whats;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.messages.Message;
import com.selnolia.core.messages.MessageType;
import com.selnolia.core.messages.actions.ActionShowWhatsApp;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.view2.whatsapp.WhatsAppView;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

public class WhatsController {

	private Map<String, WhatsChat> mapChats = new HashMap<>();
	private WhatsChat selectedChat;
	private WhatsTokenDTO whatsToken;
	private WhatsAppView whatsAppView;
	private String socketId;

	/**
	 * Each background call authenticates first and stops with a user error when no token is
	 * available.
	 */
	public void load(ActionClientListener<List<WhatsChat>> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String token = authenticate();
					if (token == null) {
						listener.onExceptionToUser("Nao conseguiu autenticar no whats", null);
						return;
					}
					List<WhatsChat> chats = Pdv.getInstance().getWebClient().listWhatsChats(token);
					// The map is rebuilt from the server list; a phone appearing twice keeps the
					// last chat.
					mapChats = new HashMap<>();
					chats.forEach(chat -> mapChats.put(chat.getPhone(), chat));
					for(WhatsChat whatsChat : mapChats.values()) {
						System.out.println(whatsChat.getName());
					}
					listener.onSucess("Chats carregados com sucesso", new ArrayList<>(mapChats.values()));
				} catch (Exception e) {
					e.printStackTrace();
					listener.onExceptionToUser(e.getMessage(), e);
				}
			}
		});
	}

	public void loadChat(String phone, ActionClientListener<WhatsChat> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					String token = authenticate();
					if (token == null) {
						listener.onExceptionToUser("Nao conseguiu autenticar no whats", null);
						return;
					}
					// The fetched chat becomes the open one and replaces any cached entry for its
					// phone, so later messages land in the loaded copy.
					selectedChat = Pdv.getInstance().getWebClient().listWhatsChatMessages(token, phone);
					if (selectedChat == null) {
						listener.onExceptionToUser("Erro ao carregar conversa. Por favor, tente novamente",
								new Exception("Erro ao carregar conversa. Por favor, tente novamente"));
						return;
					}
					mapChats.put(selectedChat.getPhone(), selectedChat);
					System.out.println("WhatsController.loadChat(...).new Runnable() {...}.run()  " + selectedChat);
					listener.onSucess("Chats carregados com sucesso", selectedChat);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onExceptionToUser(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread and needs setListener to have been called, since the view is
	 * refreshed directly. An unknown phone starts a new chat from the incoming one. Only the chat
	 * list is refreshed when the message belongs to another chat, and the open conversation when
	 * it belongs to the selected one.
	 */
	public void receiveMessage(WhatsChat newChat) {
		System.out.println("WhatsController.receiveMessage() " + newChat);
		WhatsChat findedChat = mapChats.get(newChat.getPhone());
		System.out.println("findedChat " + findedChat);
		if (findedChat == null) {
			mapChats.put(newChat.getPhone(), newChat);
			findedChat = newChat;
		}
		System.out.println("selectedChat " + selectedChat);
		saveMessage(findedChat, newChat.getLastMessage());
		if (selectedChat == null || !findedChat.getPhone().equals(selectedChat.getPhone()))  {
			whatsAppView.updateChatList();
		} else {
			System.out.println("CHAT JA ABERTO.....");
			whatsAppView.updateOpenChat();
		}

		// Only the notification is moved to the Swing event thread.
		SwingUtilities.invokeLater(() -> {
			Message m = new Message("Nova mensagem recebida via WhatsApp", MessageType.WHATSAPP, "Ver mensagem", new Color(0x25D366));
			m.setAction(new ActionShowWhatsApp(newChat));
			Pdv.getInstance().getMessageController().showMessage(m, true);
		});
	}

	/**
	 * The token is fetched once and then cached; a CommunicationException is printed and leaves
	 * the cache empty, so the next call tries again.
	 */
	public String authenticate() {
		System.out.println("WhatsController.authenticate()");
		if (whatsToken == null) {
			try {
				whatsToken = Pdv.getInstance().getWebClient().getWhatsToken();
			} catch (CommunicationException e) {
				e.printStackTrace();
			}
		}
		if (whatsToken == null)
			return null;
		return this.whatsToken.getToken();
	}

	/**
	 * Needs an open chat. The store id falls back to the configured store when none is passed.
	 */
	public void sendMessage(ActionClientListener<WhatsMessage> listener, String text, Integer receiptStoreId) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					System.out.println("WhatsController.sendMessage(...).new Runnable() {...}.run() " + selectedChat);
					int storeId = receiptStoreId != null ? receiptStoreId : Pdv.getInstance().getSettingsController().getStore().getId();
					if (whatsToken == null) {
						whatsToken = Pdv.getInstance().getWebClient().getWhatsToken();
					}
					if (whatsToken == null) {
						listener.onExceptionToUser("Nao conseguiu autenticar no whats", null);
						return;
					}
					WhatsMessage message = new WhatsMessage();
					message.setCreatedAt(new Date());
					message.setStatus(0);
					message.setSocketId(socketId);
					message.setFromStore(true);
					message.setText(text);
					// The listener hears of success and the message is stored locally before the
					// network send, so a failed send still leaves it in the chat and also reports
					// an error.
					listener.onSucess("Mensagem enviada", message);
					WhatsSendMessageDTO dto = new WhatsSendMessageDTO();
					dto.setMessage(text);
					String phoneWithDD = getPhoneWithDDD(selectedChat.getPhone());
					System.out.println("WhatsController.sendMessage(...).new Runnable() {...}.run() " + selectedChat.getPhone());

					dto.setTo(phoneWithDD);
					dto.setStoreId(storeId);
					dto.setSocketId(socketId);
					dto.setName(selectedChat.getName());
					saveMessage(selectedChat, message);
					Pdv.getInstance().getWebClient().sendWhatsMessage(whatsToken.getToken(), dto);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onExceptionToUser(e.getMessage(), e);
				}
			}

		});
	}

	/**
	 * Writing the chat back under its phone also registers a chat not yet in the map.
	 */
	private void saveMessage(WhatsChat chat, WhatsMessage message) {
		chat.addMessage(message);
		mapChats.put(chat.getPhone(), chat);
		if (selectedChat != null && selectedChat.equals(chat)) {
			selectedChat = mapChats.get(chat.getPhone());
		}
	}

	public void sendMessageFinish(ActionClientListener<WhatsMessage> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (whatsToken == null) {
						whatsToken = Pdv.getInstance().getWebClient().getWhatsToken();
					}
					if (whatsToken == null) {
						listener.onExceptionToUser("Nao conseguiu autenticar no whats", null);
						return;
					}
					// Needs an open chat; after the finish message the open chat is cleared.
					String phoneWithDD = getPhoneWithDDD(selectedChat.getPhone());
					Pdv.getInstance().getWebClient().sendWhatsMessageFinish(whatsToken.getToken(), phoneWithDD);
					mapChats.remove(phoneWithDD);
					selectedChat = null;
					listener.onSucess("Mensagem de finalização de chat enviada", null);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onExceptionToUser(e.getMessage(), e);
				}
			}
		});
	}

	// Prefixes short numbers with the default area code
	private String getPhoneWithDDD(String phoneWithDD) {
		// Any number under 10 characters gets the prefix; e.g. "987654321" (9) becomes
		// "51987654321", while a 10-character number is kept as is.
		if (phoneWithDD.length() < 9) {
			phoneWithDD = "51" + phoneWithDD;
		} else if (phoneWithDD.length() < 10) {
			phoneWithDD = "51" + phoneWithDD;
		}
		return phoneWithDD;
	}

	/**
	 * The number is normalized first so it matches keys created the same way; a miss creates a
	 * chat marked as new for the configured store and registers it, so repeat calls return the
	 * same chat.
	 */
	public WhatsChat getChatFromPhone(long phoneNumber, String customerName) {
		System.out.println("WhatsController.getChatFromCustomer() " + phoneNumber);
		String phoneCustomer = getPhoneWithDDD(String.valueOf(phoneNumber));
		WhatsChat chat = mapChats.get(phoneCustomer);
		if (chat != null)
			return chat;
		WhatsChat newChat = new WhatsChat();
		newChat.setName(customerName);
		newChat.setPhone(getPhoneWithDDD(String.valueOf(phoneNumber)));
		newChat.setStoreId(Pdv.getInstance().getSettingsController().getStore().getId());
		newChat.setNewChat(true);
		mapChats.put(phoneCustomer, newChat);
		return newChat;
	}

	/**
	 * Returns a copy, so callers may change the list without touching the map.
	 */
	public List<WhatsChat> getChats() {
		return new ArrayList<>(mapChats.values());
	}

	public WhatsChat getSelectedChat() {
		return selectedChat;
	}

	public void setSelectedChat(WhatsChat selectedChat) {
		this.selectedChat = selectedChat;
	}

	public void setListener(WhatsAppView whatsAppView) {
		this.whatsAppView = whatsAppView;
	}

	public String getSocketId() {
		return socketId;
	}

	/**
	 * A null id is ignored and the previous one is kept for later messages.
	 */
	public void setSocketId(String socketId) {
		if (socketId != null) {
			this.socketId = socketId;
		} else {
			System.out.println("SOCKET ID NULL");
		}
	}

}
