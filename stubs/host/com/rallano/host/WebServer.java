package com.rallano.host;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's HTTP servers (web login, and the other web services as their jobs come
 * in): one small server on 127.0.0.1. The app's hosts are fixed names; the JVM proxy setting
 * (http.proxyHost/http.proxyPort, set by {@link Host}) points every client at this server, which
 * routes on the request's host and path. It shares its accounts with {@link ImServer}.
 */
public final class WebServer implements HttpHandler {

    private static HttpServer server;
    /** Files any host serves, by "host/path" (downloads, avatars, stored uploads). */
    public static final Map<String, byte[]> files = new HashMap<>();
    /** Number of requests answered, for runs that wait on them. */
    public static volatile int answered;
    // forgotten password: the SMS gateway a user's phone reads
    /** The last SMS code sent to each phone (phone → code), as the user would read it. */
    public static final Map<String, String> smsCodes = new HashMap<>();
    private static final java.util.Random random = new java.util.Random();

    private WebServer() {
    }

    /** Starts the server once; returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new WebServer());
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static void reset() {
        synchronized (ImServer.class) {
            files.clear();
            smsCodes.clear();
            UpYunStorage.files.clear();
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.contains(":")) {
                host = host.substring(0, host.indexOf(':'));
            }
            String path = ex.getRequestURI().getPath();
            byte[] body = read(ex.getRequestBody());
            synchronized (ImServer.class) {
                route(ex, host, path, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            answered++;
            ex.close();
        }
    }

    private void route(HttpExchange ex, String host, String path, byte[] body) throws IOException {
        Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
        if (path.endsWith("/common-ws/user/login")) {
            json(ex, login(form.get("userName"), form.get("pwd")));
        } else if (path.endsWith("/common-ws/user/find")) {
            json(ex, find(form.get("checkName")));
        } else if (path.endsWith("/common-ws/user/sendVCode")) {
            json(ex, sendVCode(form.get("username"), form.get("mobile")));
        } else if (path.endsWith("/common-ws/user/reset")) {
            json(ex, resetPassword(form.get("userId"), form.get("vCode"), form.get("mobile"), form.get("pwd")));
        } else if (files.containsKey(host + path) && "GET".equals(ex.getRequestMethod())) {
            reply(ex, 200, "application/octet-stream", files.get(host + path));
        } else if ("m.shop-one.example".equals(host) && path.startsWith("/mobile/")) {
            String query = ex.getRequestURI().getRawQuery();
            json(ex, EbNewServer.answer(path.substring("/mobile/".length()), form(query == null ? "" : query)));
        } else if (UpYunStorage.HOST.equals(host)) {
            UpYunStorage.handle(ex, path, body);
        } else {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Web login: the account's IM id as code and a fresh web token, or code <= 0 and a desc. */
    static JsonObject login(String name, String pwd) {
        JsonObject o = new JsonObject();
        ImServer.Account a = name == null ? null : ImServer.byLogin(name);
        if (a == null) {
            o.addProperty("code", -1);
            o.addProperty("desc", "账号不存在");
        } else if (!a.password.equals(pwd)) {
            o.addProperty("code", 0);
            o.addProperty("desc", "账号或密码错误");
        } else {
            o.addProperty("code", a.id);
            o.addProperty("token", ImServer.issueToken(a));
            o.addProperty("desc", "登录成功");
            o.addProperty("type", a.userType);
        }
        return o;
    }

    // ---- forgotten password (codes as ForgetNetInterface names them)

    /** Finds the account by login name or phone: 700 with its user id and phone. */
    static JsonObject find(String name) {
        ImServer.Account a = name == null ? null : ImServer.byLogin(name);
        if (a == null) {
            return answer(711, "没有该帐号");
        }
        if (a.phone == null || a.phone.isEmpty()) {
            return answer(719, "该账号没有绑定手机号，请联系客服");
        }
        JsonObject o = answer(700, "成功");
        o.addProperty("userId", String.valueOf(a.id));
        o.addProperty("mobile", a.phone);
        return o;
    }

    /** Sends a fresh code to the account's phone, which keeps it in {@link #smsCodes}. */
    static JsonObject sendVCode(String userId, String mobile) {
        ImServer.Account a = userId == null ? null : ImServer.byId(userId);
        if (a == null) {
            return answer(711, "没有该帐号");
        }
        if (a.phone == null || a.phone.isEmpty()) {
            return answer(719, "该账号没有绑定手机号，请联系客服");
        }
        if (!a.phone.equals(mobile)) {
            return answer(717, "账号上的手机号不存在");
        }
        smsCodes.put(a.phone, String.format(java.util.Locale.ROOT, "%06d", random.nextInt(1000000)));
        return answer(700, "成功");
    }

    /** Sets the new password when the code is the one last sent to the account's phone; the code is then used up. */
    static JsonObject resetPassword(String userId, String vCode, String mobile, String pwd) {
        ImServer.Account a = userId == null ? null : ImServer.byId(userId);
        if (a == null) {
            return answer(711, "没有该帐号");
        }
        String code = a.phone == null ? null : smsCodes.get(a.phone);
        if (code == null || !code.equals(vCode) || !a.phone.equals(mobile)) {
            return answer(716, "验证码错误");
        }
        smsCodes.remove(a.phone);
        a.password = pwd;
        return answer(700, "成功");
    }

    static JsonObject answer(int code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("desc", desc);
        return o;
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IllegalArgumentException e) {
                    // not a form body (e.g. a stored file's bytes)
                }
            }
        }
        return map;
    }

    static void json(HttpExchange ex, JsonObject o) throws IOException {
        reply(ex, 200, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
