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
        } else if (files.containsKey(host + path) && "GET".equals(ex.getRequestMethod())) {
            reply(ex, 200, "application/octet-stream", files.get(host + path));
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
