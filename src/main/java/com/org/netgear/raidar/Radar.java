/*
 * Finds devices on the local network from its own thread. run opens one socket per usable
 * interface address plus a wildcard socket, and sends one discovery Packet out of each interface
 * socket. It then waits, reads replies from all sockets and parses each with PacketParser. Replies
 * are merged by device name into devices, which is handed to the callback. initSocket must fill
 * the shared sockets and packets arrays before sendPacket and closeSockets use them. Done is
 * called on both the failure path and the normal path.
 */
package com.org.netgear.raidar;

import com.org.netgear.Device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.PortUnreachableException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Radar extends Thread implements Constants {
	/**
	 * Holds the outbound packet for each interface socket, indexed like sockets.
	 */
	private DatagramPacket[] packets;
	/**
	 * Has one more slot than packets; the last slot holds the wildcard socket.
	 */
	private DatagramSocket[] sockets;
	protected static InetAddress LOCALHOST;
	protected static InetAddress BROADCAST;
	protected static InetAddress ANYHOST;
	protected static InetAddress MULTICAST;
	/**
	 * run clears this same list at its start and passes it to the callback at its end.
	 */
	private List<Device> devices;

	private RadarCallback callback;

	static {
		// The addresses are built from raw bytes, so no name lookup takes place; bytes not set
		// stay zero, which makes LOCALHOST 127.0.0.1.
		try {
			byte[] addr = new byte[4];
			addr[0] = 127;
			addr[3] = 1;
			LOCALHOST = InetAddress.getByAddress(addr);

			BROADCAST = InetAddress.getByAddress(new byte[] { (byte) 255,
					(byte) 255, (byte) 255, (byte) 255 });

			byte[] multicastAddr = new byte[4];
			multicastAddr[0] = (byte) 224;
			multicastAddr[1] = 7;
			multicastAddr[3] = 1;
			MULTICAST = InetAddress.getByAddress(multicastAddr);

			ANYHOST = InetAddress.getByAddress(new byte[] { 0, 0, 0, 0 });
		} catch (UnknownHostException une) {
			une.printStackTrace();
		}
	}

	public Radar(RadarCallback callback) {
		this.callback = callback;
		this.devices = new ArrayList<Device>();
	}
	/**
	 * The wildcard socket binds port 0 and gets a system-chosen port. Each interface socket then
	 * binds that same port number on its own address. The method returns false when no interface
	 * is usable or when opening a socket fails.
	 */
	private boolean initSocket() {
		SocketAddress anyAddr = new InetSocketAddress(ANYHOST, 0);
		SocketAddress brcastAddr = new InetSocketAddress(BROADCAST, PROXY_PORT);

		DatagramSocket anySocket = null;
		DatagramPacket anyPacket = null;

		InetAddress groupAddr = null;
		SocketAddress groupSocket = null;

		try {
			groupAddr = InetAddress.getByName("FF7E:230::1234");
			groupSocket = new InetSocketAddress(groupAddr, PROXY_PORT);

			anySocket = new MulticastSocket(anyAddr);
			anyPacket = new DatagramPacket(new byte[1], 1, brcastAddr);

			List<NetInterface> nis = getNetworkInterfaceList();
			if ((nis == null) || (nis.size() <= 0)) {
				System.out.println("No Interface found on the current host.");
				anySocket.close();
				return false;
			}

			sockets = new DatagramSocket[nis.size() + 1];
			packets = new DatagramPacket[nis.size()];

			int port = anySocket.getLocalPort();
			if (port < 0) {
				System.out
						.println("The UPD socket binding with ANYHOST is not connected PORT["
								+ port + "]");
			}

			for (int i = 0; i < nis.size(); i++) {
				NetInterface nif = nis.get(i);
				InetAddress locAddr = nif.getInetAddress();
				anyAddr = new InetSocketAddress(locAddr, port);
				sockets[i] = new MulticastSocket(anyAddr);
				sockets[i].setReceiveBufferSize(65536);
				if (locAddr.toString().length() < 17) {
					sockets[i].setBroadcast(true);
					sockets[i].setReuseAddress(true);
					// Every IPv4 entry shares this one DatagramPacket, so a setData on it changes
					// the packet for all of them.
					packets[i] = anyPacket;
				} else {
					sockets[i].setReuseAddress(true);
					try {
						((MulticastSocket) sockets[i]).joinGroup(groupAddr);
					} catch (IOException e) {
						e.printStackTrace();
					}
					packets[i] = new DatagramPacket(new byte[1], 1, groupSocket);
				}
			}
			// sendPacket stops before this last slot, so the wildcard socket only receives.
			sockets[nis.size()] = anySocket;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		} catch (SocketException e) {
			e.printStackTrace();
			closeSockets();
			if (anySocket != null)
				anySocket.close();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			closeSockets();
			if (anySocket != null)
				anySocket.close();
			return false;
		}
		return true;
	}

	/**
	 * Closes every socket that initSocket opened.
	 */
	private void closeSockets() {
		if (sockets == null)
			return;
		for (DatagramSocket socket : sockets)
			if (socket != null)
				socket.close();
	}

	/**
	 * DatagramPacket.setData(byte[]) also resets the length to the whole array. A failure on one
	 * interface is logged and the loop moves on to the next.
	 */
	private void sendPacket(Packet packet) {
		int len = sockets.length - 1;
		boolean isSendout = false;
		DatagramPacket dpacket = null;
		DatagramSocket dsocket = null;
		for (int i = 0; i < len; i++) {
			try {
				dpacket = packets[i];
				dsocket = sockets[i];
				dpacket.setData(packet.getBytes());
				if (!dsocket.isClosed()) {
					dsocket.send(dpacket);
					isSendout = true;
				}
			} catch (PortUnreachableException e) {
				e.printStackTrace();
				continue;
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
		}
		if (!isSendout) {
			System.out.println("Nothing data packet send out!");
		}
	}
	
	/**
	 * Returns one entry per non-loopback address on each interface that is up, supports multicast
	 * and is not loopback, so an interface with an IPv4 and an IPv6 address gives two entries. A
	 * SocketException returns what was collected up to that point.
	 */
	private List<NetInterface> getNetworkInterfaceList() {
		List<NetInterface> temp = new ArrayList<NetInterface>();
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			NetworkInterface ni = null;
			while (nis.hasMoreElements()) {
				ni = nis.nextElement();
				if (ni.isUp() && ni.supportsMulticast() && !ni.isLoopback()) {					
					Enumeration<InetAddress> ias = ni.getInetAddresses();
					while (ias.hasMoreElements()) {
						InetAddress ia = ias.nextElement();
						if (ia.isLoopbackAddress())
							continue;
						NetInterface nif = new NetInterface();
						nif.setInetAddress(ia);
						nif.setName(ni.getName());
						temp.add(nif);
					}
				}
			} 

		} catch (SocketException soe) {
			soe.printStackTrace();
		}
		return temp;
	}
	
	private void broadcast() throws IOException {
		// cid keeps the low 32 bits of the current time in milliseconds. The checksum is set
		// before sending.
		long now = System.currentTimeMillis();
		long cid = now & 0xFFFFFFFFL;
		Packet packet = new Packet(cid, PROXY_LIST_SID, PROXY_NO_FLAG, PACKET_HEADER_LEN, 0L, false);
		packet.makeChecksum();
		sendPacket(packet);
	}
	
	@Override
	public void run() {
		devices.clear();
		//Check socket for search device
		if(!initSocket()) {
			callback.Done(devices);
			return;
		}
		//Send the discovery packet
		try {
			broadcast();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		byte[] buffer = new byte[2076];
		DatagramPacket inData = new DatagramPacket(buffer, buffer.length);
		StringBuilder inBuilder = new StringBuilder();
		
		try {
			// The wait lets replies queue in the socket receive buffers before any reads start.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		boolean next = true;

		// Two passes are made over all sockets. Within a pass, i advances only after a 100 ms
		// timeout or an error, so each socket is drained before the next one is read. A socket
		// holding three replies is read three times and then waits 100 ms.
		for (int j = 0; j < 2; j++) {
			if(sockets != null) {
				for (int i = 0; i < sockets.length; ) {
					try {
						sockets[i].setSoTimeout(100);
						sockets[i].receive(inData);
						next = false;
						Packet inPacket = new Packet(inData);
						// Only replies longer than the header carry text to parse.
						if (inPacket.getSid() == PROXY_LIST_SID
								&& inPacket.getLength() > PACKET_HEADER_LEN) {
							inBuilder
									.delete(0, inBuilder.length());
							// The payload text is the Packet data minus the header length, decoded
							// as UTF-8.
							inBuilder.append(new String(inPacket.getData(), 0,inPacket.getLength() - PACKET_HEADER_LEN,"UTF-8"));
							Device dv = PacketParser.parse(inBuilder.toString());
							System.out.println("==================" + inBuilder.toString());
							System.out.println(dv);
							addDevice(dv);	
						}
					} catch (SocketTimeoutException e) {
						next = true;
					} catch (Exception e) {
						e.printStackTrace();
						next = true;
					}
					if(next) {
						i++;
					}
				}
			}
		}		
		// The sockets are closed before the callback runs, so the next run starts by opening new
		// ones.
		closeSockets();
		callback.Done(devices);
		System.out.println("------------Ending of search--------------");
	}
	
	/**
	 * A reply whose name matches a listed device, such as the same device seen on both IPv4 and
	 * IPv6, adds its addresses to that entry instead of adding a second device.
	 */
	private void addDevice(Device target) {
		if (devices.size() <= 0) {
			devices.add(target);
			return;
		}
		for (Device dv : devices) {
			if (dv.getName().equals(target.getName())) {
				Map<String, String> addresses = target.getAddress();
				Iterator<Map.Entry<String, String>> it = addresses.entrySet().iterator();  
				while (it.hasNext()) { 
					Map.Entry<String, String> entry = it.next();  
					dv.addAddress(entry.getKey(), entry.getValue());
				}
				return;
			}
		}
		devices.add(target);	
	}

	
}
