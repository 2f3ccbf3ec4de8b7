package io.selvonix.lnjk.nianjia;

/**
 * Helpers for the band's byte packets.
 */
public class DataHandlerUtils {

    /**
     * Bytes as upper-case hex pairs separated by spaces, e.g. {0xAB, 0x00, 0x07} gives "AB 00 07".
     */
    public static String bytesToHexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Four bytes read big-endian, each as unsigned: (0, 0x01, 0x02, 0x03) gives 66051.
     */
    public static int byteArrayToInt(byte b1, byte b2, byte b3, byte b4) {
        return (b1 & 0xFF) << 24 | (b2 & 0xFF) << 16 | (b3 & 0xFF) << 8 | b4 & 0xFF;
    }
}
