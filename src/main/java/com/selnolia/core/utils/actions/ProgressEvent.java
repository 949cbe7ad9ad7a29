/*
 * Carries one optional payload to listeners; getEventInfo casts it unchecked to the caller's type.
 */
package com.selnolia.core.utils.actions;

public class ProgressEvent {

	private Object eventInfo;
	
	public ProgressEvent(){
		this(null);
	}
	
	public ProgressEvent(Object eventInfo){
		this.eventInfo = eventInfo;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getEventInfo(){
		return (T) eventInfo;
	}

}
