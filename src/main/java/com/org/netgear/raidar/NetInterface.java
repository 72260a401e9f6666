package com.org.netgear.raidar;

import java.net.InetAddress;

/**
 * One address of a local network interface, with the interface's name.
 */
public class NetInterface {

	private InetAddress inetAddress;

	private String name;

	public InetAddress getInetAddress() {
		return inetAddress;
	}

	public void setInetAddress(InetAddress inetAddress) {
		this.inetAddress = inetAddress;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
