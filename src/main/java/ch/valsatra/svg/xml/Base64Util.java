package ch.valsatra.svg.xml;

/**
 * Helper class for encoding and decoding single base64 digits.
 * 
 */
public class Base64Util {
    private static final byte[] valueToBase64 = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcde"
            + "fghijklmnopqrstuvwxyz0123456789+/").getBytes();

    /**
     * Indexed by character code. Characters outside the alphabet decode to 0, and codes of 128 or
     * more are out of range.
     */
    private static final byte[] base64ToValue = new byte[128];
    static {
        for (int i = 0; i < valueToBase64.length; i++) {
            base64ToValue[valueToBase64[i]] = (byte) i;
        }
    }

    /**
     * Encodes an octet into a printable base64 byte
     * 
     * @param value The octet value to be encoded
     * @return The encoded base64 byte representing the octet
     */
    public static byte encodeByte(final int value) {
        // value must be 0 to 63.
        return valueToBase64[value];
    }

    /**
     * Decodes a printable base64 byte (belonging to the base64 digits alphabet)
     * to its representing octet
     * 
     * @param base64Char base64 digit
     * @return The octet value represented by the base64Char supplied
     */
    public static byte decodeByte(final int base64Char) {
        return base64ToValue[base64Char];
    }
}
