package com.org.netgear.raidar;

import java.io.Serializable;

/**
 * One disk slot as reported by the unit. The status codes are those PacketParser passes: 0 ok,
 * 1 warn, 2 dead, 3 resync, 4 life_support, 5 not_present, 6 awaiting_recovery, 7 spare_inactive.
 */
public class Disk implements Serializable {

	private int status;

	private String description;

	public Disk(int status, String description) {
		this.status = status;
		this.description = description;
	}

	public int getStatus() {
		return status;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "DISK [status: " + status + ", description: " + description + "]";
	}
}
