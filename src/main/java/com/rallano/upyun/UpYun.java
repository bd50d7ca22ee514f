package com.rallano.upyun;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 又拍云存储 REST 客户端，只有上传、下载、删除文件。
 * 请求发往 http://v0.api.upyun.com/&lt;bucket&gt;/&lt;path&gt;，签名为
 * md5(METHOD&amp;URI&amp;DATE&amp;CONTENT_LENGTH&amp;md5(password))。
 * 连接走 HttpURLConnection，所以 http.proxyHost/http.proxyPort 对它生效。
 */
public class UpYun {

    private static final String API_DOMAIN = "v0.api.upyun.com";
    private static final int TIMEOUT = 30 * 1000;

    private final String bucketName;
    private final String operatorName;
    // 操作员密码的 md5，签名时使用
    private final String operatorPassword;

    private boolean debug = false;
    private String contentMD5 = null;

    public UpYun(String bucketName, String operatorName, String operatorPassword) {
        this.bucketName = bucketName;
        this.operatorName = operatorName;
        this.operatorPassword = md5(operatorPassword);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 下一次 writeFile 时作为 Content-MD5 头发送，发送后清空
     */
    public void setContentMD5(String contentMD5) {
        this.contentMD5 = contentMD5;
    }

    /**
     * 上传文件
     * @param filePath 远程路径
     * @param file 本地文件
     * @param auto 是否自动创建父目录
     * @return 服务器返回 200 时为 true
     */
    public boolean writeFile(String filePath, File file, boolean auto) throws IOException {
        long length = file.length();
        HttpURLConnection conn = openConnection("PUT", filePath, length);
        try {
            if (contentMD5 != null) {
                conn.setRequestProperty("Content-MD5", contentMD5);
            }
            if (auto) {
                conn.setRequestProperty("mkdir", "true");
            }
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(length);
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = conn.getOutputStream();
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return isSuccess(conn);
        } finally {
            contentMD5 = null;
            conn.disconnect();
        }
    }

    /**
     * 下载文件，成功时把内容写入 saveTo
     * @return 服务器返回 200 时为 true
     */
    public boolean readFile(String filePath, File saveTo) throws IOException {
        HttpURLConnection conn = openConnection("GET", filePath, 0);
        try {
            if (!isSuccess(conn)) {
                return false;
            }
            InputStream in = conn.getInputStream();
            try {
                OutputStream out = new FileOutputStream(saveTo);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 删除文件，网络异常时返回 false
     */
    public boolean deleteFile(String filePath) {
        HttpURLConnection conn = null;
        try {
            conn = openConnection("DELETE", filePath, 0);
            return isSuccess(conn);
        } catch (IOException e) {
            if (debug) {
                e.printStackTrace();
            }
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 文件内容的 md5（小写十六进制）
     */
    public static String md5(File file) throws IOException {
        MessageDigest digest = getMd5Digest();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    private HttpURLConnection openConnection(String method, String filePath, long contentLength)
            throws IOException {
        String uri = "/" + bucketName + (filePath.startsWith("/") ? filePath : "/" + filePath);
        URL url = new URL("http://" + API_DOMAIN + uri);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        conn.setRequestMethod(method);
        String date = getGMTDate();
        conn.setRequestProperty("Date", date);
        conn.setRequestProperty("Content-Length", String.valueOf(contentLength));
        conn.setRequestProperty("Authorization", sign(method, uri, date, contentLength));
        if (debug) {
            System.out.println("UpYun " + method + " " + url);
        }
        return conn;
    }

    private boolean isSuccess(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (debug) {
            System.out.println("UpYun response " + code + " " + conn.getResponseMessage());
        }
        return code == 200;
    }

    private String sign(String method, String uri, String date, long contentLength) {
        String sign = method + "&" + uri + "&" + date + "&" + contentLength + "&" + operatorPassword;
        return "UpYun " + operatorName + ":" + md5(sign);
    }

    private static String getGMTDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static String md5(String str) {
        MessageDigest digest = getMd5Digest();
        try {
            return toHex(digest.digest(str.getBytes("UTF-8")));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MessageDigest getMd5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
            sb.append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }
}
