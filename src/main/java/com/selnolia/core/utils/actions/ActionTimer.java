package com.selnolia.core.utils.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Executa um processo (estilo Runnable) repetidamente,
 * como se fosse um timer.
 */
public abstract class ActionTimer implements Runnable {

	/**
	 * Pause between cycles in milliseconds; ActionTimer sets it to 1000 by default.
	 */
	protected int delay;
	protected boolean running;
	protected Thread thread;
	/**
	 * A binary lock that keeps start, stop and each execute cycle from overlapping.
	 */
	protected Semaphore semaphore;
	protected List<ProgressListener> listeners;
	
	/**
	 * Cria uma rotina de processo.
	 */
	public ActionTimer() {
		this(1000);
	}
	
	/**
	 * Cria uma rotina de processo.
	 * @param delay tempo entre os ciclos, em milisegundos.
	 */
	public ActionTimer(int delay) {
		super();
		this.delay = delay;
		semaphore = new Semaphore(1);
		listeners = new ArrayList<>();
	}
	
	public int getDelay() {
		return delay;
	}
	
	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	/**
	 * Only starts a thread when not running, so repeated calls do not start a second worker.
	 */
	public void start() {

		lock();
		
		// checamos se já está executando
		if(!running) {
			// atualiza o estado
			running = true;
			// cria a thread de execucao
			thread = new Thread(this);
			// inicia!
			thread.start();
		}

		unlock();
		
	}
	
	@Override
	public void run() {
		
		try {
			for(ProgressListener listener : listeners){
				listener.start(new ProgressEvent());
			}
		}catch(Exception ex){
			// A listener failing in start aborts the thread before any cycle runs.
			return;
		}
		
		// loop principal
		while(running) {
			
			for(ProgressListener listener : listeners){
				listener.beforeTask(new ProgressEvent());
			}
			
			// bloqueia para evitar concorrência com start/stop
			lock();
			
			// antes do processamento, checamos se já solicitaram algum stop
			// porque nesse momento, a thread pode existir, mas a linha acima
			// trava até que a anterior seja encerrada
			if(!running) {
				// libera o bloqueio antes de sair
				unlock();
				return;
			}
			
			try {
				// executa o processo
				execute();
			}catch(Throwable ex){}
			
			// libera o processo
			unlock();
			
			for(ProgressListener listener : listeners){
				try {
					listener.afterTask(new ProgressEvent());
				}catch(Exception ex){
					// A failing afterTask ends the thread without sending finish to the listeners.
					return;
				}
			}
			
			// espera pelo intervalo informado
			try {
				Thread.sleep(delay);
			} catch(Exception ex) {}
			
		}
		
		for(ProgressListener listener : listeners){
			listener.finish(new ProgressEvent());
		}
		
	}
	
	/**
	 * Método de execução
	 */
	public abstract void execute();
	
	public void stop() {
		
		lock();
		
		// marca para parar
		running = false;
		
		// cancela a thread, se houver
		if(thread!=null)
			thread.interrupt();
		
		unlock();
		
	}
	
	/**
	 * An interrupt while waiting is ignored, and the caller goes on without holding the lock; the
	 * unlock that follows still adds a permit.
	 */
	private void lock() {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
		}
	}
	
	private void unlock() {
		semaphore.release();
	}
	
}
