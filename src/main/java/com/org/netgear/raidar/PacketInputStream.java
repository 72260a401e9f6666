package com.org.netgear.raidar;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads a datagram's big-endian packet header and its data.
 */
public class PacketInputStream extends ByteArrayInputStream {

	public PacketInputStream(byte[] buf) {
		super(buf);
	}

	public int readInt() throws IOException {
		if (available() < 4)
			throw new EOFException();
		return (read() << 24) | (read() << 16) | (read() << 8) | read();
	}

	/**
	 * Reads four bytes as an unsigned 32-bit value.
	 */
	public long readUnsignedInt() throws IOException {
		return readInt() & 0xffffffffL;
	}

	/**
	 * Fills as much of b as the datagram still holds; the rest of b is left as it was.
	 */
	public void readFully(byte[] b) throws IOException {
		read(b, 0, b.length);
	}
}
