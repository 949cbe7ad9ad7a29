/*
 * Runs a list of Action tasks one after another on the calling thread and passes each task the
 * manager itself. Listeners are told when the run starts, before and after each task, and when it
 * finishes. Tasks can share values through the runtime parameters. Setting the interrupt flag
 * stops the run before the next task by throwing. Progress is the count of completed tasks over
 * the task list size.
 */
package com.selnolia.core.utils.actions;

import com.selnolia.core.utils.math.MathCalculate;
import com.selnolia.core.utils.math.MathObject;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActionManager {

	private List<Action> taskes;
	private List<ProgressListener> progressListeners;
	private HashMap<String, Action> taskMap;
	/**
	 * Values that tasks store and read during a run; nothing clears them between runs.
	 */
	private HashMap<String, Object> runtimeParameters = new HashMap<String, Object>();
	private boolean interrupt;
	/**
	 * Reset at the start of each execute and read by getPercentDone.
	 */
	private int taskesDone;
	
	/**
	 * When true, execute runs a reversed copy and leaves the stored order untouched.
	 */
	private boolean runInverseOrder;
	
	public ActionManager(){
		taskes = new ArrayList<Action>();
		progressListeners = new ArrayList<ProgressListener>();
	}
	
	public boolean isRunInverseOrder() {
		return runInverseOrder;
	}

	public void setRunInverseOrder(boolean runInverseOrder) {
		this.runInverseOrder = runInverseOrder;
	}

	public void putRuntimeParameter(String key, Object value){
		runtimeParameters.put(key, value);
	}
	
	public Object getRuntimeParameter(String key){		
		return runtimeParameters.get(key);
	}
	
	
	public boolean isInterrupt() {
		return interrupt;
	}

	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
	}
	
	public int getTaskCount(){
		return taskes.size();
	}
	
	public void addTask(Action task){
		taskes.add(task);
	}
	
	public List<ProgressListener> getProgressListeners() {
		return progressListeners;
	}
	
	public void setProgressListeners(List<ProgressListener> progressListeners) {
		this.progressListeners = progressListeners;
	}
	
	public List<Action> getTaskes(){
		return taskes;
	}
	
	public void setTaskes(List<Action> taskes){
		this.taskes = taskes;
	}
	
	public boolean removeTask(Action task){
		return taskes.remove(task);
	}
	
	public void addProgressListener(ProgressListener listener){
		progressListeners.add(listener);
	}
	
	public boolean removeProgressListener(ProgressListener listener){
		return progressListeners.remove(listener);
	}
	
	/**
	 * Builds the name map on the first call from the tasks present then and reuses it afterwards.
	 * With duplicate names the later task wins.
	 */
	public Action getTaskByName(String taskName){
		if(taskMap != null){
			return taskMap.get(taskName);
		}
		taskMap = new HashMap<String, Action>();
		for(Action task : taskes){
			taskMap.put(task.getName(), task);
		}
		return taskMap.get(taskName);
	}
	
	/**
	 * The interrupt flag is checked only between tasks. An exception from a task or listener
	 * propagates, so finish is skipped. With no tasks, listeners still get start and finish.
	 */
	public void execute() throws Exception{
		interrupt = false;
		taskesDone = 0;
		List<Action> taskes = runInverseOrder ? getInverseTaskes() : this.taskes;
		
		for(ProgressListener listener : progressListeners){
			listener.start(new ProgressEvent(this));
		}
		
		for(Action task : taskes){
			if(interrupt){
				throw new Exception("Processo interrompido");
			}
			for(ProgressListener listener : progressListeners){
				listener.beforeTask(new ProgressEvent(task));
			}			
			task.runTask(this);
			taskesDone++;
			for(ProgressListener listener : progressListeners){
				listener.afterTask(new ProgressEvent(task));
			}	
		}
		
		for(ProgressListener listener : progressListeners){
			listener.finish(new ProgressEvent(this));
		}
		
		interrupt = false;
	}

	public int getTaskesDone() {
		return taskesDone;
	}
	
	/**
	 * Divides with five decimals, rounding down: 1 of 3 tasks done gives 0.33333.
	 */
	public double getPercentDone() {
		MathObject math = new MathObject(taskesDone, RoundingMode.DOWN, 5);
		math = MathCalculate.divide(math, taskes.size());
		return math.getValue();
	}
	
	/**
	 * Copies the tasks from last to first into a new list.
	 */
	private List<Action> getInverseTaskes(){
		List<Action> taskes = new ArrayList<>();		
		for(int i = this.taskes.size() - 1; i >= 0; i--){
			taskes.add(this.taskes.get(i));
		}	
		return taskes;
	}
}
