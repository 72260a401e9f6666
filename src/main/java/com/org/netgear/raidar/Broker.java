/*
 * Single shared client that sends authenticated HTTPS commands to a device. Each operation
 * resolves the device's IP, builds a URL for the address and attaches the device's authorization
 * header to a request object. It then posts the request through the inherited postSSLSrv and
 * returns that call's int result. A null device or an unresolved IP returns -1 before any request
 * is built.
 */
package com.org.netgear.raidar;

import com.org.netgear.Device;

public class Broker extends Request {

	private static Broker broker = null;

	/**
	 * Creates the one instance on the first call; the private constructor stops other code from
	 * creating more.
	 */
	public static Broker getBroker() {
		if (broker == null)
			broker = new Broker();
		return broker;
	}

	private Broker() {
	}

	public int reboot(Device dev) {
		if (dev == null)
			return -1;
		String ip = getIP(dev);
		if (ip == null)
			return -1;
		String url = getService(ip, "reboot");
		RequestObject req = createRequestObject(url, null,
				getAuthorizationHeader(dev), null, false);
		return postSSLSrv(req);
	}

	public int enableSupport(Device dev, boolean status) {
		if (dev == null)
			return -1;
		String ip = getIP(dev);
		if (ip == null)
			return -1;

		String url = getService(ip, "start_svc=remote-access");
		RequestObject req = createRequestObject(url, null,
				getAuthorizationHeader(dev), null, false);
		return postSSLSrv(req);
	}

	public int restartUI(Device dev) {

		if (dev == null)
			return -1;
		String ip = getIP(dev);
		if (ip == null)
			return -1;

		String url = getService(ip, "start_svc=readynasd");
		RequestObject req = createRequestObject(url, null,
				getAuthorizationHeader(dev), null, false);
		return postSSLSrv(req);
	}

	public int testAuthentication(Device dev) {
		if (dev == null)
			return -1;
		String ip = getIP(dev);
		if (ip == null) {
			return -1;
		}

		// Posts to the admin URL for the address instead of a service URL, using the same
		// authorization header as the other operations.
		RequestObject req = createRequestObject(getAdmin(ip), null,
				getAuthorizationHeader(dev), null, false);
		return postSSLSrv(req);
	}

	public int enableSSH(Device dev, boolean status) {
		if (dev == null)
			return -1;
		String ip = getIP(dev);
		if (ip == null)
			return -1;

		String url = getService(ip, "start_svc=ssh");
		RequestObject req = createRequestObject(url, null,
				getAuthorizationHeader(dev), null, false);
		return postSSLSrv(req);
	}

	public int diagnostics(Device dev, StringBuilder sb) {
		if (dev == null)
			return -1;
		String ip = getIP(dev);
		if (ip == null)
			return -1;
		String url = getService(ip, "diagnostics");
		RequestObject req = createRequestObject(url, null,
				getAuthorizationHeader(dev), null, false);
		return postSSLSrv(req, sb);
	}
}
