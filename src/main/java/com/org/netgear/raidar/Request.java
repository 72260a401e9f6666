/*
 * Builds dbbroker and admin URLs for a unit, a Basic authorization header from its credentials,
 * and RequestObject instances, then posts them over HTTPS and returns the status code. getIP and
 * ping are static helpers that pick and probe a unit's address.
 */
package com.org.netgear.raidar;

import com.org.netgear.Device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS requests to a unit's web service, and the address helpers its callers share.
 */
public class Request {

	private static final int PING_TIMEOUT = 3000;
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * The unit's first address, trimmed, or null when it reports none.
	 */
	public static String getIP(Device dev) {
		// Takes whichever value the address map yields first; an empty map gives null.
		Iterator<String> ips = dev.getAddress().values().iterator();
		if (!ips.hasNext())
			return null;
		String ip = ips.next();
		return ip == null ? null : ip.trim();
	}

	/**
	 * True when the address answers within a few seconds.
	 */
	public static boolean ping(String ip) {
		try {
			return InetAddress.getByName(ip.trim()).isReachable(PING_TIMEOUT);
		} catch (IOException e) {
			return false;
		}
	}

	protected String getService(String ip, String cmd) {
		return "https://" + ip + "/dbbroker?" + cmd;
	}

	protected String getAdmin(String ip) {
		return "https://" + ip + "/admin";
	}

	protected String getAuthorizationHeader(Device dev) {
		try {
			String auth = dev.getUserName() + ":" + dev.getPassword();
			// The user name and password are joined with a colon, encoded as US-ASCII and
			// Base64-encoded, so admin and secret become Basic followed by the encoding of
			// admin:secret.
			return "Basic " + new String(Base64.encode(auth.getBytes("US-ASCII")), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	protected RequestObject createRequestObject(String url, String xmlParam, String authHeader,
			Authenticator authenticator, boolean isForm) {
		RequestObject req = new RequestObject();
		try {
			req.setUrl(new URL(url));
		} catch (MalformedURLException e) {
			System.out.println(e.getMessage());
		}
		req.setXmlParam(xmlParam);
		req.setAuthHeader(authHeader);
		req.setAuthenticator(authenticator);
		req.setForm(isForm);
		return req;
	}

	protected int postSSLSrv(RequestObject req) {
		return postSSLSrv(req, null);
	}

	/**
	 * Posts the request and returns the HTTP status, or -1 when the unit can't be reached. The
	 * response body is appended to sb when one is given.
	 */
	protected int postSSLSrv(RequestObject req, StringBuilder sb) {
		if (req.getUrl() == null)
			return -1;
		HttpsURLConnection conn = null;
		try {
			// Each call gets a new TLS context with NullTrustManager, set only on this connection
			// through setSSLSocketFactory, so HttpsURLConnection's defaults stay as they were.
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new X509TrustManager[] { new NullTrustManager() }, null);
			if (req.getAuthenticator() != null)
				Authenticator.setDefault(req.getAuthenticator());

			conn = (HttpsURLConnection) req.getUrl().openConnection();
			conn.setSSLSocketFactory(context.getSocketFactory());
			conn.setHostnameVerifier(new NullHostnameVerifier());
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (req.getAuthHeader() != null)
				conn.setRequestProperty("Authorization", req.getAuthHeader());
			conn.setRequestProperty("Content-Type",
					req.isForm() ? "application/x-www-form-urlencoded" : "text/xml; charset=UTF-8");

			// A null parameter posts an empty body; otherwise the parameter is sent as UTF-8.
			byte[] body = req.getXmlParam() == null ? new byte[0] : req.getXmlParam().getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int status = conn.getResponseCode();
			// Statuses of 400 and up are read from the error stream, which may be null; the body
			// is read to the end even when sb is null.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1)
					text.write(buffer, 0, n);
				in.close();
				if (sb != null)
					sb.append(text.toString("UTF-8"));
			}
			return status;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return -1;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
