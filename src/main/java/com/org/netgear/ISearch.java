/*
 * Declares the single refresh callback, which RAIDarClient implements to start a new device scan.
 */
package com.org.netgear;

public interface ISearch {	
	public  void refresh();
}
