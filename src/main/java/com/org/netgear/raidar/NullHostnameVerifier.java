/*
 * HostnameVerifier that returns true for every hostname and session, so a TLS connection that uses
 * it never fails on a host-name mismatch.
 */
package com.org.netgear.raidar;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class NullHostnameVerifier implements HostnameVerifier {

	public boolean verify(String hostname, SSLSession session) {
		return true;
	}

}
