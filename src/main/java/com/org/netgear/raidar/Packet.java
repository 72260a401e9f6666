/*
 * Datagram of the proxy protocol: seven 4-byte big-endian header fields, then a payload, with the
 * length field counting header plus payload. One constructor builds an outgoing packet and the
 * other parses a received DatagramPacket. getBytes serializes the packet, and makeChecksum
 * serializes it and stores a checksum over the bytes after the checksum field. Data and length
 * must therefore be final before makeChecksum is called.
 */
package com.org.netgear.raidar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public class Packet implements Constants {

	public static final String TAG = "Packet";
	
	private long checksum;

	private int version;

	private int flag;

	private long cid;

	private long sid;

	private int length;

	private long offset;

	private byte[] data = null;

	public Packet(long cid, long sid, int flag, int length, long offset,boolean zeroPacket) {
		this.version = PROXY_PROTOCOL_VERSION;
		this.cid = cid;
		this.sid = sid;
		this.flag = flag;
		this.length = length;
		this.offset = offset;

		// zeroPacket allocates the full PACKET_BUFFER_LEN buffer and hands it to
		// Util.zeroPacketBuffer before any data is set.
		if(zeroPacket){
			data = new byte[PACKET_BUFFER_LEN];
			Util.zeroPacketBuffer(data);
		}
	}

	public Packet(DatagramPacket dp) {

		// A datagram shorter than the header leaves every field zero and data null.
		if (dp.getLength() < PACKET_HEADER_LEN)
			return;

		// Fields are read in the same order that getBytes writes them.
		PacketInputStream dis = new PacketInputStream(dp.getData());
		try {
			checksum = dis.readUnsignedInt();
			version = dis.readInt();
			flag = dis.readInt();
			cid = dis.readUnsignedInt();
			sid = dis.readUnsignedInt();
			length = dis.readInt();
			offset = dis.readUnsignedInt();
			if (dp.getLength() > PACKET_HEADER_LEN) {
				// The payload buffer is always PACKET_BUFFER_LEN bytes, whatever the datagram
				// size; the length field tells how much of it is payload.
				data = new byte[PACKET_BUFFER_LEN];
				dis.readFully(data);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public DatagramPacket getDatagramPacket(InetAddress addr, int port) {
		byte[] buf = null;
		try {
			buf = getBytes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new DatagramPacket(buf, buf.length, addr, port);
	}

	public byte[] getBytes() throws IOException {
		ByteArrayOutputStream outArray = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(outArray);

		// Long fields are cast to int, so only their low 32 bits are written; for example,
		// PROXY_LIST_SID 0xffffffff is written as four 0xff bytes.
		out.writeInt((int) checksum);
		out.writeInt(version);
		out.writeInt(flag);
		out.writeInt((int) cid);
		out.writeInt((int) sid);
		out.writeInt(length);
		out.writeInt((int) offset);
		// Writes exactly length - 28 payload bytes, so length 45 writes 17 bytes. data must hold
		// at least that many, or the write throws IndexOutOfBoundsException.
		if (length > PACKET_HEADER_LEN)
			out.write(data, 0, length - PACKET_HEADER_LEN);

		out.flush();
		return outArray.toByteArray();
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public long getChecksum() {
		return checksum;
	}

	public void setChecksum(int checksum) {
		this.checksum = checksum;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void makeChecksum() {
		byte[] tmp = null;
		try {
			tmp = getBytes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Start index 4 skips the checksum field, so the stale checksum value in tmp does not feed
		// into the new one.
		checksum = Util.computeChecksum(tmp, 4, length);
	}

	public String toString() {
		return new StringBuilder().append("Packet[")
				.append("CID:0x").append(Long.toHexString(cid))
				.append("SID:0x").append(Long.toHexString(sid))
				.append("Checksum:0x").append(Long.toHexString(checksum))
				.append("Version:0x").append(Long.toHexString(version))
				.append("Flag:0x").append(Long.toHexString(flag))
				.append("Length:0x").append(Long.toHexString(length))
				.append("Offset:0x").append(Long.toHexString(offset))
				.append("]").
				toString();
	}
}
