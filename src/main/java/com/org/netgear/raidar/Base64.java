/*
 * Encodes bytes three at a time into four characters of CHAR_SET, pads a short last group, and
 * returns the characters as bytes.
 */
package com.org.netgear.raidar;

/**
 * Base64 encoding over Constants.CHAR_SET, padded with Constants.PADDING_CHAR.
 */
public final class Base64 implements Constants {

	private Base64() {
	}

	public static byte[] encode(byte[] data) {
		StringBuilder out = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			// A one-byte input such as 0x4D gives n = 0x4D0000, so indices 19 and 16 are emitted,
			// followed by two padding characters.
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < data.length)
				n |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length)
				n |= data[i + 2] & 0xff;
			out.append(CHAR_SET.charAt((n >> 18) & 0x3f));
			out.append(CHAR_SET.charAt((n >> 12) & 0x3f));
			out.append(i + 1 < data.length ? CHAR_SET.charAt((n >> 6) & 0x3f) : PADDING_CHAR);
			out.append(i + 2 < data.length ? CHAR_SET.charAt(n & 0x3f) : PADDING_CHAR);
		}
		byte[] encoded = new byte[out.length()];
		for (int i = 0; i < encoded.length; i++)
			encoded[i] = (byte) out.charAt(i);
		return encoded;
	}
}
