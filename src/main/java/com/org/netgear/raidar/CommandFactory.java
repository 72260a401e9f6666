/*
 * Sends one-shot UDP commands to a device at a dotted IPv4 address. Each public method wraps a
 * flag and a payload in a NASCommand and starts it on a new thread, so the caller returns at once
 * and gets no result. The thread opens a socket on a free local port and builds a Packet holding
 * the flag, a clock-based client ID, PROXY_SID and a length of header plus payload. It checksums
 * the packet, sends it to PROXY_PORT and closes the socket. Errors are only printed.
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

public final class CommandFactory {

	public static void format(String targetIP) {
		// The format command carries the fixed text FACTORY_DEFAULT=1 as its payload.
		NASCommand cmd = new NASCommand(targetIP, "FACTORY_DEFAULT=1", Constants.FACTORY_FORMAT_FLAG);
		Thread t = new Thread(cmd);
		t.start();
	}

	public static void install(String targetIP, String targetData) {
		NASCommand cmd = new NASCommand(targetIP, targetData, Constants.FACTORY_INSTALL_FLAG);
		Thread t = new Thread(cmd);
		t.start();
	}

	public static void stopTimer(String targetIP) {
		NASCommand cmd = new NASCommand(targetIP, "stop timer", Constants.FACTORY_STOPTIMER_FLAG);
		Thread t = new Thread(cmd);
		t.start();
	}

	public static void locate(String targetIP) {
		// The payload is null because a locate packet is header only, and makeLocatePacket never
		// reads targetData.
		NASCommand cmd = new NASCommand(targetIP, null, Constants.PROXY_LOCATE_FLAG);
		Thread t = new Thread(cmd);
		t.start();
	}

	private static class NASCommand implements Runnable, Constants {

		private DatagramPacket dataPacket;
		private DatagramSocket dataSocket;
		private int peerPort;
		private InetAddress replyAddr;
		private InetAddress ANYHOST;
		private int command;
		private String targetData;
		

		NASCommand(String targetIP, String targetData, int command) {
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
				// The all-zero wildcard address lets the socket bind on every local interface.
				ANYHOST = InetAddress.getByAddress(new byte[4]);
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
			// A packet is built only for the four flags handled here; any other command sends
			// nothing, but the socket is still closed.
			if (command == FACTORY_FORMAT_FLAG) {
				sendPacket(makeFormatPacket());
			} else if (command == FACTORY_INSTALL_FLAG) {
				sendPacket(makeFactoryInstallPacket());
			} else if (command == FACTORY_STOPTIMER_FLAG) {
				sendPacket(makeStopTimerPacket());
			} else if (command == PROXY_LOCATE_FLAG) {
				sendPacket(makeLocatePacket());
			}
			if (dataSocket != null)
				dataSocket.close();
		}

		/**
		 * Binding port 0 lets the system pick a free port. The packet starts with a one-byte
		 * placeholder buffer addressed to the target, and sendPacket replaces that buffer. If
		 * creation fails, dataSocket and dataPacket stay null.
		 */
		protected void openSocket() {
			SocketAddress sa = new InetSocketAddress(ANYHOST, 0);
			SocketAddress ra = new InetSocketAddress(replyAddr, peerPort);
			try {
				dataSocket = new MulticastSocket(sa);
				dataPacket = new DatagramPacket(new byte[1], 1, ra);
			} catch (SocketException e) {
				System.out.println(e.getMessage());
			} catch (IOException ioe){
				System.out.println(ioe.getMessage());
			}

		}

		protected void sendPacket(Packet packet) {

			boolean isSendout = false;
			try {

				// When openSocket failed, dataPacket is null, so this line throws; the catch
				// prints the trace and the not-sent message follows.
				dataPacket.setData(packet.getBytes());
				if (dataSocket != null && !dataSocket.isClosed()) {
					dataSocket.send(dataPacket);
					isSendout = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!isSendout)
				System.out.println("Nothing data packet send out!");

		}

		protected Packet makeFormatPacket() {
			long now = System.currentTimeMillis();
			// Keeps the low 32 bits of the millisecond clock so the value fits the 32-bit header
			// field; for example, 0x100000005 becomes 5.
			long cid = now & 0xffffffffL;
			long sid = PROXY_SID;
			// Encoded with the platform default charset; a null targetData throws here.
			byte[] formatData = targetData.getBytes();
			Packet pkt = new Packet(cid, sid, FACTORY_FORMAT_FLAG,
					PACKET_HEADER_LEN + formatData.length, 0,false);
			pkt.setData(formatData);
			pkt.makeChecksum();
			return pkt;
		}

		protected Packet makeFactoryInstallPacket() {
			long now = System.currentTimeMillis();
			long cid = now & 0xffffffffL;
			long sid = PROXY_SID;
			byte[] formatData = targetData.getBytes();

			Packet pkt = new Packet(cid, sid, FACTORY_INSTALL_FLAG,
					PACKET_HEADER_LEN + formatData.length, 0,false);
			pkt.setData(formatData);
			pkt.makeChecksum();
			return pkt;
		}

		protected Packet makeStopTimerPacket() {
			long now = System.currentTimeMillis();
			long cid = now & 0xffffffffL;
			long sid = PROXY_SID;
			byte[] formatData = targetData.getBytes();

			Packet pkt = new Packet(cid, sid, FACTORY_STOPTIMER_FLAG,
					PACKET_HEADER_LEN + formatData.length, 0,false);
			pkt.setData(formatData);
			pkt.makeChecksum();
			return pkt;
		}

		protected Packet makeLocatePacket() {
			long now = System.currentTimeMillis();
			long cid = now & 0xffffffffL;
			long sid = PROXY_SID;

			Packet pkt = new Packet(cid, sid, PROXY_LOCATE_FLAG,
					PACKET_HEADER_LEN , 0,false);
			pkt.makeChecksum();
			return pkt;
		}

	}
}
