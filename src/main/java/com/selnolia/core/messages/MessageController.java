/*
 * Keeps messages on a stack and forwards each accepted one to an optional MessageListener.
 * showMessage pushes a message and notifies at once. removeMessage drops the top entry, and
 * showPendingMessage pops the top entry and shows it again; both ignore an empty stack.
 */
package com.selnolia.core.messages;

import java.util.EmptyStackException;
import java.util.Stack;

public class MessageController {

	private Stack<Message> stack;
	private MessageListener listener;

	public MessageController(){
		this.stack = new Stack<Message>() ;
	}
	public void  showMessage(Message message, boolean onlyOnePerType){
		System.out.println("MessageController.showMessage() "+message);
		//Só adicionar se estiver livre
		if(onlyOnePerType) {
			boolean exists  = false;
			//Verificar na pilha, se já não tem
			for (Message messageStack : stack) {
				if(messageStack.getType() == message.getType()) {
					exists=true;
					break;
				}				
			}			
			//Ignorar a execução
			if(exists) return;
		}
		stack.add(message);
		// Messages are stacked even when no listener is set, so showPendingMessage can show them
		// later.
		if (listener!=null) listener.showMessage(message);
	}

	public void showMessage(Message message){
		showMessage(message, false);
	}

	public void removeMessage(){
		try {
			stack.pop();
		} catch (Exception e) {
		}
	}

	public void showPendingMessage(){
		System.out.println("MessageController.showPendingMessage()");
		try {
			Message lastMessage = stack.pop();
			if(listener != null)listener.showMessage(lastMessage);

		} catch (EmptyStackException e) {
		}}

	public void setListener(MessageListener listener) {
		this.listener = listener;
	}
}
