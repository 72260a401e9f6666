/*
 * Shared constants for the UDP packet protocol, available to any class that implements this
 * interface. They cover packet sizes, the port and default IDs, packet flag codes, connection
 * states and timeouts. The mode values are distinct single bits, so they can be combined with OR.
 */
package com.org.netgear.raidar;

public interface Constants {

	String CHAR_SET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	char PADDING_CHAR = '=';

	int PACKET_BUFFER_LEN = 2048;

	/**
	 * 28 bytes is the seven 4-byte fields that Packet.getBytes writes before the payload.
	 */
	int PACKET_HEADER_LEN = 28;

	int PROXY_PORT = 22081;

	int PROXY_SID = 66;

	int PROXY_CID = 7;

	int PROXY_PROTOCOL_VERSION = 1;

	long PROXY_LIST_SID = 0xffffffffl;

	int PROXY_NO_FLAG = 0;

	int PROXY_FIN_FLAG = 1;

	int PROXY_ACK_FLAG = 2;

	int PROXY_KEEPALIVE_FLAG = 3;

	int PROXY_LOCATE_FLAG = 4;

	int PROXY_TEST_FLAG = 5;

	int PROXY_RESET_FLAG = 6;

	int FACTORY_INSTALL_FLAG = 8;

	int FACTORY_STOPTIMER_FLAG = 9;

	int FACTORY_FORMAT_FLAG = 10;

	int HTTP_PORT = 80;

	int PURGED = 0;

	int CLOSED = 1;

	int READY = 2;

	int UNACKED = 3;

	int PENDING = 4;

	int ERROR = -1;

	int KEEPALIVE_TIMEOUT = 6000;

	int RESEND_TIMEOUT = 5000;

	int EXPIRE_TIMEOUT = 150000;

	int PULL_TIME = 300;
	
	int TTL_MULTICAST = 16;
	
	int MODE_BROADCAST = 0x01;
	
	int MODE_MULTICAST = 0x02;
	
	int MODE_UNICAST = 0x04;
	
	int MODE_CLIENT = 0x10;
	
	int MODE_SERVER = 0x20;
	

}
