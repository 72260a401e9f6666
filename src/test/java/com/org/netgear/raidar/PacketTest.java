/*
 * Round-trips a Packet. It builds one around a command text and checks that its checksum is the
 * sum of every byte from offset 4 on. It then copies the datagram into a receive buffer as Radar
 * does and checks that the Packet read back carries the same header fields and text.
 */
package com.org.netgear.raidar;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.junit.Test;

public class PacketTest {

	@Test
	public void bytesReadBackWithChecksum() throws Exception {
		byte[] text = "XRAID_MODE=1\nSNAPSHOT=0\nRAIDLEVEL=5\n".getBytes("UTF-8");
		Packet sent = new Packet(0xFEDCBA98L, Constants.PROXY_LIST_SID, Constants.FACTORY_INSTALL_FLAG,
				Constants.PACKET_HEADER_LEN + text.length, 0, false);
		sent.setData(text);
		sent.makeChecksum();

		long sum = 0;
		byte[] bytes = sent.getBytes();
		for (int i = 4; i < bytes.length; i++)
			sum += bytes[i] & 0xFF;
		assertEquals(sum, sent.getChecksum());

		// As Radar receives it: into a buffer of the full packet size.
		byte[] buffer = new byte[2076];
		DatagramPacket dp = sent.getDatagramPacket(InetAddress.getLoopbackAddress(), 22081);
		System.arraycopy(dp.getData(), 0, buffer, 0, dp.getLength());
		Packet read = new Packet(new DatagramPacket(buffer, dp.getLength()));

		assertEquals(sent.getChecksum(), read.getChecksum());
		assertEquals(Constants.PROXY_PROTOCOL_VERSION, read.getVersion());
		assertEquals(Constants.FACTORY_INSTALL_FLAG, read.getFlag());
		assertEquals(0xFEDCBA98L, read.getCid());
		// The sid reads back as 0xFFFFFFFF, the same value StorageUnit's LIST_SID uses for
		// discovery.
		assertEquals(0xFFFFFFFFL, read.getSid());
		assertEquals(bytes.length, read.getLength());
		// getLength includes the 28-byte header, so the text is the length minus 28 bytes.
		assertEquals(new String(text, "UTF-8"), new String(read.getData(), 0, read.getLength() - 28, "UTF-8"));
	}
}
