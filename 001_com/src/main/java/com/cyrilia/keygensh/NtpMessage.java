package com.cyrilia.keygensh;

/**
 * An SNTP message (RFC 4330): a client request, or a server reply read for its receive time.
 * Timestamps are seconds since 1 January 1900.
 */
public class NtpMessage {

    /** Time at which the request arrived at the server. */
    public double receiveTimestamp = 0;

    /** A client request: version 3, mode 3. */
    public NtpMessage() {
    }

    /** Reads a server reply. */
    public NtpMessage(byte[] array) {
        // The receive timestamp starts at byte offset 32, so the array needs at least 40 bytes.
        receiveTimestamp = decodeTimestamp(array, 32);
    }

    /** @return the 48-byte request */
    public byte[] toByteArray() {
        byte[] p = new byte[48];
        // 0b00011011 puts version 3 in bits 3-5 and mode 3 (client) in bits 0-2; every other byte
        // stays zero.
        p[0] = (byte) (3 << 3 | 3);
        return p;
    }

    /** Reads an 8-byte NTP timestamp. */
    public static double decodeTimestamp(byte[] array, int pointer) {
        double r = 0.0;
        for (int i = 0; i < 8; i++) {
            // Bytes 0-3 are whole seconds and bytes 4-7 the fraction. Byte 3 weighs 1 and byte 4
            // weighs 1/256, so byte 4 = 0x80 adds 0.5 s.
            r += (array[pointer + i] & 0xff) * Math.pow(2, (3 - i) * 8);
        }
        return r;
    }

    /** Writes an 8-byte NTP timestamp. */
    public static void encodeTimestamp(byte[] array, int pointer, double timestamp) {
        for (int i = 0; i < 8; i++) {
            double base = Math.pow(2, (3 - i) * 8);
            // Each byte takes the whole part at its weight, and the remainder carries on to the
            // next byte. For example, 1.5 gives byte 3 = 1 and byte 4 = 128.
            array[pointer + i] = (byte) (int) (timestamp / base);
            timestamp = timestamp - (double) ((array[pointer + i] & 0xff) * base);
        }
    }
}
