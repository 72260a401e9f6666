/*
 * Holds a volume status with six state codes, a resync percentage and a name. Every constructor
 * starts the percentage at 0.0 and the name at "", so the getters and toString see no null name
 * unless setName is given one. isHealthy accepts ok, not present and resyncing; warn, life
 * support, dead and unknown codes make it false. PacketParser sets the state, name and
 * description, and gives resyncing volumes a percentage already clamped to 0 to 100.
 */
package com.org.netgear.raidar;

public class Volume extends SystemComponent {

	public static final int STATE_OK = 0x00;
	public static final int STATE_RESYNCING = 0x01;
	public static final int STATE_WARN = 0x02;
	public static final int STATE_LIFE_SUPPORT = 0x03;
	public static final int STATE_NOT_PRESENT = 0x04;
	public static final int STATE_DEAD = 0x05;
	
	private double volumeResyncingPercentage;
	private String name;
	
	public Volume() {
		
		super(Volume.STATE_NOT_PRESENT, null);
		volumeResyncingPercentage = 0.0;
		name = "";
	}
	
	public Volume(final int state, final String description) {
		
		super(state, description);
		volumeResyncingPercentage = 0.0;
		name = "";
	}

	public void setVolumeResyncingPercentage(double volumeResyncingPercentage) {
		this.volumeResyncingPercentage = volumeResyncingPercentage;
	}

	public double getVolumeResyncingPercentage() {
		return volumeResyncingPercentage;
	}
	
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		
		this.name = name;
	}
	
	@Override
	public String toString() {
		
		return "VOLUME[ name: " + getName() + ", " + "state: " + getState() + ", " + "description: " + getDescription() + ", " + "volume resyncing percentage: " + volumeResyncingPercentage + "]";
	}
    
	@Override
	public boolean isHealthy() {
	    if ((this.getState() == STATE_OK) || (this.getState() == STATE_NOT_PRESENT) || (this.getState() == STATE_RESYNCING)) {
	        return true;
	    }

	    // any other state means the component is not healthy
	    return false;
	}
}
