package com.org.netgear.raidar;

import java.io.Serializable;

/**
 * Common state of a unit's monitored parts: a state code, whose meaning each subclass defines,
 * and the description the unit reported.
 */
public abstract class SystemComponent implements Serializable {

	private int state;

	private String description;

	public SystemComponent(int state, String description) {
		this.state = state;
		this.description = description;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public abstract boolean isHealthy();
}
