/*
 * Provides byte helpers for packets. The checksum sums bytes as unsigned values. The reset copies
 * a zero-filled buffer of PACKET_BUFFER_LEN bytes over a packet, and fill repeats copies of a
 * filled prefix with System.arraycopy.
 */
package com.org.netgear.raidar;

public class Util {

    private static byte[] zeroPacket = null;

    static {
        zeroPacket = new byte[Constants.PACKET_BUFFER_LEN];
        Util.fill(zeroPacket, (byte) 0);
    }

    /**
     * 0xFF adds 255 rather than -1. len is used as the end index, so the loop reads data[off]
     * through data[len-1].
     */
    public static long computeChecksum(byte[] data, int off, int len){
        long sum = 0;

        for(int i = off; i < len; i++){
            sum += getUnsignedByte(data[i]);
        }

        return sum;
    }
    public static int getUnsignedByte(byte b){
        return b & 0xFF;
    }

    /**
     * The target must hold at least PACKET_BUFFER_LEN bytes, or arraycopy throws
     * IndexOutOfBoundsException.
     */
    public static void zeroPacketBuffer(byte packet[]){
        System.arraycopy(zeroPacket, 0, packet, 0, Constants.PACKET_BUFFER_LEN);
    }

    
    public static void fill(byte[] array, byte value) {
        int len = array.length;

        if (len > 0) {
            array[0] = value;
        }
        // copy the already filled prefix forward, doubling it each step
        for (int i = 1; i < len; i++) {
            int dst = (len - i) < i ? (len - i) : i;
            System.arraycopy(array, 0, array, i, dst);
        }
    }

    
}
