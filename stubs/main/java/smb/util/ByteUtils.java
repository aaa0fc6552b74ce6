/*
 * Stand-in for the smb helper library (outside code that no registry serves): a small working
 * replacement with only the members that the app calls.
 */
package smb.util;

public class ByteUtils {
    /** The bytes as upper-case hex text, two digits a byte, e.g. {0x31, -1} gives "31FF". */
    public static String bytesToString(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }
}
