/*
 * Holds a temperature sensor status with three states. An absent sensor counts as healthy, so only
 * warn, or any unknown code, makes isHealthy false.
 */
package com.org.netgear.raidar;

public class TemperatureSensor extends SystemComponent {

	public static final int STATE_OK = 0x00;
	public static final int STATE_WARN = 0x01;
	public static final int STATE_NOT_PRESENT = 0x02;

	public TemperatureSensor() {
		
		// A new sensor starts as not present with no description, and PacketParser then sets both.
		super(TemperatureSensor.STATE_NOT_PRESENT, null);
	}
	
	public TemperatureSensor(final int state, final String description) {
		
		super(state, description);
	}
	
	@Override
	public String toString() {
		
		return "TEMPERATURE SENSOR [state: " + getState() + ", " + "description: " + getDescription() + "]";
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
