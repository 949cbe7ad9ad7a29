/*
 * Empty versions of every ProgressListener callback, so a subclass overrides only the ones it
 * needs.
 */
package com.selnolia.core.utils.actions;

public abstract class ProgressAdapter implements ProgressListener {

	@Override
	public void start(ProgressEvent event) throws Exception {		
	}

	@Override
	public void finish(ProgressEvent event) {		
	}

	@Override
	public void beforeTask(ProgressEvent event) {		
	}

	@Override
	public void afterTask(ProgressEvent event) throws Exception {		
	}

}
