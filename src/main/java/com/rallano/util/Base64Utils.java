/*
 * Converts strings and byte arrays to and from Base64 text with Android's Base64 codec in DEFAULT
 * mode, which wraps long output with line breaks.
 */
package com.rallano.util;

import android.util.Base64;

public class Base64Utils {
    /**
     * @Title: getBASE64
     * @Description: 编码
     */
    public static String getBASE64(String s) {
        // getBytes and new String both use the platform default charset, so a round trip only
        // holds when encoding and decoding share that charset.
        return new String(Base64.encode(s.getBytes(), Base64.DEFAULT));
    }

    /**
     * @Title: getFromBASE64
     * @Description: 解码
     */
    public static  String getFromBASE64(String s) {
        String resultStr = s;
        // On malformed input the stack trace is printed and s is returned as given.
        try {
            resultStr = new String(Base64.decode(s.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * 二进制数据编码为BASE64字符串
     */
    public static  String getBASE64(byte[] bytes) {
        return new String(Base64.encode(bytes, Base64.DEFAULT));
    }

    /**
     * BASE64字符串解码为二进制数据，失败时返回null
     */
    public static  byte[] getFromBase64(String base64) {
        byte[] resultBytes = null;
        try {
            resultBytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBytes;
    }
}
