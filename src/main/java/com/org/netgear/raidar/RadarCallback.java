/*
 * Receives the list of devices that Radar found once a search ends.
 */
package com.org.netgear.raidar;

import com.org.netgear.Device;

import java.util.List;

public interface RadarCallback {
	
	public void Done(List<Device> devices); 
}
