/*
 * Callbacks for a run's start, before and after each task, and finish; start and afterTask may
 * throw.
 */
package com.selnolia.core.utils.actions;

public interface ProgressListener {
	
	public void start(ProgressEvent event) throws Exception;
	
	public void finish(ProgressEvent event);
	
	public void beforeTask(ProgressEvent event);
	
	public void afterTask(ProgressEvent event) throws Exception ;
	
}
