package com.rallano.host;

import com.rallano.upyun.UpYunConstants;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UpYun cloud storage REST API (host v0.api.upyun.com), reached through
 * {@link WebServer}: PUT stores the bytes of /&lt;bucket&gt;/&lt;path&gt;, GET returns them, DELETE
 * removes them. Requests must carry the operator's signature
 * (Authorization: UpYun op:md5(METHOD&amp;URI&amp;DATE&amp;LENGTH&amp;md5(password))); a Content-MD5, when
 * sent, must match the body.
 */
public final class UpYunStorage {

    public static final String HOST = "v0.api.upyun.com";
    /** Stored bytes by "/bucket/path". */
    public static final Map<String, byte[]> files = new HashMap<>();

    private UpYunStorage() {
    }

    static void handle(HttpExchange ex, String path, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        String length = ex.getRequestHeaders().getFirst("Content-Length");
        String sign = method + "&" + path + "&" + ex.getRequestHeaders().getFirst("Date") + "&"
                + (length == null ? "0" : length) + "&" + md5(UpYunConstants.OPERATOR_PWD.getBytes(StandardCharsets.UTF_8));
        String expected = "UpYun " + UpYunConstants.OPERATOR_NAME + ":" + md5(sign.getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            WebServer.reply(ex, 401, "text/plain", "sign error".getBytes(StandardCharsets.UTF_8));
        } else if ("PUT".equals(method)) {
            String contentMd5 = ex.getRequestHeaders().getFirst("Content-MD5");
            if (contentMd5 != null && !contentMd5.equals(md5(body))) {
                WebServer.reply(ex, 406, "text/plain", "md5 error".getBytes(StandardCharsets.UTF_8));
            } else {
                files.put(path, body);
                WebServer.reply(ex, 200, "text/plain", new byte[0]);
            }
        } else if ("GET".equals(method) && files.containsKey(path)) {
            WebServer.reply(ex, 200, "application/octet-stream", files.get(path));
        } else if ("DELETE".equals(method) && files.remove(path) != null) {
            WebServer.reply(ex, 200, "text/plain", new byte[0]);
        } else {
            WebServer.reply(ex, 404, "text/plain", "file not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
