/*
 * Holds a UPS status with four states. Ok and not present count as healthy, and fail, warn or any
 * other code makes isHealthy false. These codes differ from the temperature sensor's, where 0x01
 * means warn rather than fail.
 */
package com.org.netgear.raidar;

public class Ups extends SystemComponent {

	public static final int STATE_OK = 0x00;
	public static final int STATE_FAIL = 0x01;
	public static final int STATE_NOT_PRESENT = 0x02;
	public static final int STATE_WARN = 0x03;

	
	public Ups() {
		
		super(Ups.STATE_NOT_PRESENT, null);
	}
	
	public Ups(final int state, final String description) {
		
		super(state, description);
	}
	
	@Override
	public String toString() {
		
		return "UPS [state: " + getState() + ", " + "description: " + getDescription() + "]";
	}
	
	@Override
	public boolean isHealthy() {
	    if ((this.getState() == STATE_OK) || (this.getState() == STATE_NOT_PRESENT)) {
	        return true;
	    }

	    // any other state means the component is not healthy
	    return false;
	}
}
