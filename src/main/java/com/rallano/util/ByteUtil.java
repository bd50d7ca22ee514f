package com.rallano.util;

/**
 * 字节、字符与十六进制字符串之间的转换（emoji 编码用）
 */
public class ByteUtil {

    private ByteUtil() {
    }

    /**
     * 十六进制字符串转字节数组，每两个字符一个字节，例如 "4e2d" -> {0x4e, 0x2d}
     */
    public static byte[] hexStr2Bytes(String hexStr) {
        int len = hexStr.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 前两个字节（高位在前）组成一个 char
     */
    public static char byte2char(byte[] b) {
        return (char) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
    }

    /**
     * char 转成四位小写十六进制字符串，例如 '中' -> "4e2d"
     */
    public static String char2Str(char c) {
        return String.format("%04x", (int) c);
    }
}
