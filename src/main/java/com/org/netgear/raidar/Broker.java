package com.org.netgear.raidar;

import com.org.netgear.Device;

public class Broker extends Request {

	private static Broker broker = null;

	public static Broker getBroker() {
		if (broker == null)
			broker = new Broker();
		return broker;
	}

	private Broker() {
	}

	public Object reboot(Device dev) {
		if (dev == null)
			return new Integer(-1);
		String ip = getIP(dev);
		if (ip == null)
			return new Integer(-1);
		String rebootCmd = getService(ip, "reboot");
		RequestObject req = createRequestObject(rebootCmd, null,
				getAuthorizationHeader(dev), null, false);
		Object ret = postSSLSrv(req);
		return ret;
	}

	public Object enableSupport(Device dev, boolean status) {
		if (dev == null)
			return new Integer(-1);
		String ip = getIP(dev);
		if (ip == null)
			return new Integer(-1);

		String rebootCmd = getService(ip, "start_svc=remote-access");
		RequestObject req = createRequestObject(rebootCmd, null,
				getAuthorizationHeader(dev), null, false);
		Object ret = postSSLSrv(req);
		return ret;
	}

	public int restartUI(Device dev) {

		if (dev == null)
			return new Integer(-1);
		String ip = getIP(dev);
		if (ip == null)
			return new Integer(-1);

		String rebootCmd = getService(ip, "start_svc=readynasd");
		RequestObject req = createRequestObject(rebootCmd, null,
				getAuthorizationHeader(dev), null, false);
		return postSSLSrv(req);
	}

	public int testAuthentication(Device dev) {
		if (dev == null)
			return new Integer(-1);
		String ip = getIP(dev);
		if (ip == null) {
			return -1;
		}

		RequestObject req = createRequestObject(getAdmin(ip), null,
				getAuthorizationHeader(dev), null, false);
		return postSSLSrv(req);
	}

	public int enableSSH(Device dev, boolean status) {
		if (dev == null)
			return new Integer(-1);
		String ip = getIP(dev);
		if (ip == null)
			return new Integer(-1);

		String rebootCmd = getService(ip, "start_svc=ssh");
		RequestObject req = createRequestObject(rebootCmd, null,
				getAuthorizationHeader(dev), null, false);
		return postSSLSrv(req);
	}

	public int diagnostics(Device dev, StringBuilder sb) {
		if (dev == null)
			return new Integer(-1);
		String ip = getIP(dev);
		if (ip == null)
			return new Integer(-1);
		String rebootCmd = getService(ip, "diagnostics");
		RequestObject req = createRequestObject(rebootCmd, null,
				getAuthorizationHeader(dev), null, false);
		return postSSLSrv(req, sb);
	}
}
