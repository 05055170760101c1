package com.ellavia.hover1.bluetoothcore;

/**
 * Hex text and bytes of the board's frames.
 */
public class BytesUtils {

    /** Each byte as two upper-case hex digits, no separators: {0xAA, 0x0F} gives "AA0F". */
    public static String BytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Hex digits, upper or lower case, two a byte: "aa0F" gives {0xAA, 0x0F}. */
    public static byte[] StringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Asks the board for its confirmation sound. No payload for it stands in the code, so this is
     * one command no other frame uses (2F, value 01) in the 5-byte form of its neighbours,
     * AA cmd val chk BB, chk being the number of zero bits in cmd and val.
     */
    public static void sendSound() {
        LFBluetootService.getInstent().sendHexString("AA2F010ABB");
    }
}
