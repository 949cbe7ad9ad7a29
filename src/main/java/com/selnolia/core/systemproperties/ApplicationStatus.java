/*
 * Maps each application status to a fixed int code, used by getValue and toString, and back again
 * through forValue.
 */
package com.selnolia.core.systemproperties;

public enum ApplicationStatus {
	ENABLED_OK(1),	
	DISABLED_BLOCKED(0),
	DEVICE_NOT_FOUND(-1),
	INVALID_KEY(2),
	NOTIFY_BEFORE_BLOCK(3);

	private int value;

	private ApplicationStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	/**
	 * Scans all five constants; an unknown code such as 5 returns null, so callers must check.
	 */
	public static ApplicationStatus forValue(int value) {
		for (ApplicationStatus status : values())
			if (status.getValue() == value)
				return status;
		return null;
	}
}
