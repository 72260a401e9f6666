/*
 * Sends one UDP command to a device on its own thread. The constructor parses the dotted IPv4
 * target; run opens a socket on a free port, builds and checksums a Packet, sends it to PROXY_PORT
 * and closes the socket. Only FACTORY_FORMAT_COMMAND leads to a send, and any other code opens and
 * closes the socket without sending. The static addresses are resolved once when the class loads,
 * and errors are printed, not thrown.
 */
package com.org.netgear.raidar;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class NASCommand implements Runnable, Constants {

	protected static InetAddress LOCALHOST;

	protected static InetAddress BROADCAST;

	protected static InetAddress ANYHOST;

	protected static InetAddress MULTICAST;

	public static final int FACTORY_FORMAT_COMMAND = 1;

	private static final int FACTORY_INSTALL_COMMAND = 2;

	static {
		try {
			byte[] loopbackAddr = new byte[4];
			loopbackAddr[0] = 127;
			loopbackAddr[3] = 1;
			LOCALHOST = InetAddress.getByAddress(loopbackAddr);
			BROADCAST = InetAddress.getByAddress(new byte[] { (byte) 255, (byte) 255, (byte) 255, (byte) 255 });
			byte[] multicastAddr = new byte[4];
			multicastAddr[0] = (byte) 224;
			multicastAddr[1] = 7;
			multicastAddr[3] = 1;
			MULTICAST = InetAddress.getByAddress(multicastAddr);
			ANYHOST = InetAddress.getByAddress(new byte[4]);

		} catch (UnknownHostException une) {
			une.printStackTrace();
		}
	}

	private DatagramPacket dataPacket;
	private DatagramSocket dataSocket;
	private int peerPort;
	private InetAddress replyAddr;
	private int command;
	private String targetData;

	public NASCommand(String targetIP, String targetData, int command) {
		try {

			this.command = command;
			this.targetData = targetData;
			String[] ips = targetIP.split("\\.");
			if (ips == null || ips.length != 4)
				throw new Exception(targetIP);
			byte[] addr = new byte[] { (byte) Integer.parseInt(ips[0]),
					(byte) Integer.parseInt(ips[1]),
					(byte) Integer.parseInt(ips[2]),
					(byte) Integer.parseInt(ips[3]) };
			replyAddr = InetAddress.getByAddress(addr);
			peerPort = PROXY_PORT;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void run() {
		// A target that is not a dotted IPv4 address is not sent anything.
		if (replyAddr == null)
			return;
		try {
			openSocket();
		} catch (Exception e) {
			System.out.println("----------Terminated----------");
		}
		// run matches the command code FACTORY_FORMAT_COMMAND (1), but the packet itself carries
		// FACTORY_FORMAT_FLAG (10), so the caller must pass 1 and not the flag.
		if (command == FACTORY_FORMAT_COMMAND) {
			sendPacket(makeFormatPacket());
		}
		if (dataSocket != null)
			dataSocket.close();
	}

	/**
	 * Binds the shared wildcard address on port 0. On failure the fields stay null, and sendPacket
	 * then reports that nothing was sent.
	 */
	protected void openSocket() {
		SocketAddress sa = new InetSocketAddress(ANYHOST, 0);
		SocketAddress ra = new InetSocketAddress(replyAddr, peerPort);
		try {
			dataSocket = new MulticastSocket(sa);
			dataPacket = new DatagramPacket(new byte[1], 1, ra);
		} catch (SocketException e) {
			System.out.println(e.getMessage());
		} catch (IOException ioe) {
			System.out.println(ioe.getMessage());
		}
	}

	protected void sendPacket(Packet packet) {

		boolean isSendout = false;
		try {

			// A null dataPacket from a failed openSocket makes this throw; the exception is caught
			// and logged below.
			dataPacket.setData(packet.getBytes());
			if (dataSocket != null && !dataSocket.isClosed()) {
				dataSocket.send(dataPacket);
				isSendout = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isSendout)
			System.out.println("Nothing data packet send out!");

	}

	protected Packet makeFormatPacket() {
		long now = System.currentTimeMillis();
		// Only the low 32 bits of the clock are kept, to fit the unsigned 32-bit cid field.
		long cid = now & 0xffffffffL;
		long sid = PROXY_SID;
		byte[] formatData = targetData.getBytes();
		Packet pkt = new Packet(cid, sid, FACTORY_FORMAT_FLAG,
				PACKET_HEADER_LEN + formatData.length, 0, false);
		pkt.setData(formatData);
		pkt.makeChecksum();
		return pkt;
	}

	/**
	 * Same layout as the format packet but with FACTORY_INSTALL_FLAG; targetData must be non-null
	 * because getBytes is called on it.
	 */
	protected Packet makeFactoryInstallPacket() {
		long now = System.currentTimeMillis();
		long cid = now & 0xffffffffL;
		long sid = PROXY_SID;
		byte[] formatData = targetData.getBytes();

		Packet pkt = new Packet(cid, sid, FACTORY_INSTALL_FLAG,
				PACKET_HEADER_LEN + formatData.length, 0, false);
		pkt.setData(formatData);
		pkt.makeChecksum();
		return pkt;
	}
}
