/*
 * Fan status with three state codes. A default fan is STATE_NOT_PRESENT with no description.
 */
package com.org.netgear.raidar;

public class Fan extends SystemComponent {
	/**
	 * Available states of the Fan
	 */
	public static final int STATE_OK = 0;
	public static final int STATE_FAIL = 1;
	public static final int STATE_NOT_PRESENT = 2; 

	public Fan() {
		super(STATE_NOT_PRESENT, null);
	}

	public Fan(int state, String descr) {
		super(state,descr);
	}

	@Override
	public String toString() {
		return new StringBuilder("FAN [state: ")
			.append(getState())
			.append(", ")
			.append("description: ").append(getDescription())
			.append("]")
			.toString();
	}

	@Override
	public boolean isHealthy(){
		// An absent fan counts as healthy, so only STATE_FAIL or an unrecognised state code is
		// reported as unhealthy.
		if ((getState() == STATE_OK) || (getState() == STATE_NOT_PRESENT)) 
			return true;
		else 
			return false;
	}
}
