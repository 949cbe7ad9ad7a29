package com.selnolia.core.utils.actions;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Semaphore;

/**
 * Uma fila de processo.
 */
public class ActionQueue extends ActionTimer {
	
	/**
	 * The queue is guarded by queueSemaphore, and processSemaphore counts the items waiting.
	 */
	private Queue<ActionQueueItem> queue;
	private Semaphore queueSemaphore;
	private Semaphore processSemaphore;
	private boolean replaceWaitingItems;
	
	public ActionQueue() {
		queue = new LinkedList<ActionQueueItem>();
		queueSemaphore = new Semaphore(1, true);
		processSemaphore = new Semaphore(0, true);
		// No pause between cycles, so the worker goes straight back to waiting on
		// processSemaphore.
		delay = 0;
	}
	
	public boolean isReplaceWaitingItems() {
		return replaceWaitingItems;
	}
	
	public void setReplaceWaitingItems(boolean replaceWaitingItems) {
		this.replaceWaitingItems = replaceWaitingItems;
	}
	
	@Override
	public void execute() {
		// Each timer cycle takes at most one item and blocks until one is added.
		try {
			// aguarda por um novo item na fila
			processSemaphore.acquire();
			
			// pega o item
			ActionQueueItem item = pollItem();
			// The item can be null when replace mode polled it after its permit was released, so
			// the permit count can run ahead of the queue.
			if(item!=null)
				// executa o processo
				item.process();
			
		} catch(InterruptedException ex) {
			
		}
	}
	
	/**
	 * Encerra o processamento da fila.
	 */
	@Override
	public void stop() {
		// Set before the interrupt so the loop exits instead of waiting again.
		running = false;
		// interrompe a thread, se houver
		if(thread!=null)
			thread.interrupt();
		super.stop();
	}
	
	private ActionQueueItem pollItem() {
		ActionQueueItem item = null;
		try {
			queueSemaphore.acquire();
			item = queue.poll();
			queueSemaphore.release();
		} catch (InterruptedException e) {
			
		}
		return item;
	}
	
	private void addItem(ActionQueueItem item) {
		try {
			// bloqueia para adicionar um processo sem sofrer interferências
			queueSemaphore.acquire();
			
			// descarta o item em espera, se configurado
			if(replaceWaitingItems)
				queue.poll();
			
			// ok, agora sim podemos adicionar
			queue.add(item);
			
			// libera 1 novo processo para ser executado
			processSemaphore.release();
			
			// finaliza o block
			queueSemaphore.release();
		} catch(InterruptedException ex) {
			
		}
	}
	
	/**
	 * Adiciona um processo. Este será executado
	 * tão logo a finalização do(s) anterior(es).
	 */
	public void addProcess(final Runnable runnable) {
		addItem(new ActionQueueItem() {
			@Override
			public void doProcess() {
				runnable.run();
			}
		});
	}
	
}
