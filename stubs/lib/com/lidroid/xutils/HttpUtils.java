// Stand-in for the xUtils 2 fork used by this app (not on Maven Central), written for this project.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * HTTP over java.net.HttpURLConnection (so the JVM proxy settings apply). Requests run on a
 * background pool; every callback is delivered on the main looper. Non-2xx answers fail with the
 * status as code, I/O errors with code 0. Responses are not cached.
 */
public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;
    private static final long LOADING_RATE_MS = 500;

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    public HttpUtils() {
    }

    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long defaultExpiry) {
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        synchronized (EXECUTOR) {
            if (threadPoolSize > EXECUTOR.getMaximumPoolSize()) {
                EXECUTOR.setMaximumPoolSize(threadPoolSize);
                EXECUTOR.setCorePoolSize(threadPoolSize);
            } else if (threadPoolSize > 0) {
                EXECUTOR.setCorePoolSize(threadPoolSize);
                EXECUTOR.setMaximumPoolSize(threadPoolSize);
            }
        }
        return this;
    }

    /** GET with the query parameters, or POST with the body parameters; the result is the body as UTF-8 text. */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                HttpURLConnection conn = null;
                try {
                    RequestParams rp = params != null ? params : new RequestParams();
                    String query = rp.getQueryString();
                    String target = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
                    conn = open(target);
                    conn.setRequestMethod(method.name());
                    if (method == HttpRequest.HttpMethod.POST) {
                        RequestParams.Entity entity = rp.getEntity();
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", entity.getContentType());
                        InputStream in = entity.getContent();
                        OutputStream out = conn.getOutputStream();
                        try {
                            copy(in, out);
                        } finally {
                            in.close();
                            out.close();
                        }
                    }
                    int status = conn.getResponseCode();
                    if (status < 200 || status >= 300) {
                        fail(handler, callBack, status, conn.getResponseMessage());
                        return;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    try {
                        copy(in, body);
                    } finally {
                        in.close();
                    }
                    final ResponseInfo<T> info = new ResponseInfo<T>((T) body.toString("UTF-8"), status);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (Exception e) {
                    fail(handler, callBack, 0, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * GETs url into the file target, reporting progress through onLoading. With autoResume and a
     * non-empty target it asks for the rest only, and appends when the server answers 206.
     * autoRename (naming the file after the server's file name) is not done; the app passes false.
     */
    public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    final File file = new File(target);
                    long existing = autoResume && file.isFile() ? file.length() : 0;
                    conn = open(url);
                    if (existing > 0) {
                        conn.setRequestProperty("Range", "bytes=" + existing + "-");
                    }
                    int status = conn.getResponseCode();
                    if (status < 200 || status >= 300) {
                        fail(handler, callBack, status, conn.getResponseMessage());
                        return;
                    }
                    boolean append = status == 206 && existing > 0;
                    long current = append ? existing : 0;
                    long length = conn.getContentLengthLong();
                    long total = length < 0 ? -1 : current + length;
                    File parent = file.getAbsoluteFile().getParentFile();
                    if (parent != null && !parent.isDirectory()) {
                        parent.mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buffer = new byte[8192];
                        long lastReport = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            if (now - lastReport >= LOADING_RATE_MS) {
                                lastReport = now;
                                loading(handler, callBack, total, current);
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    loading(handler, callBack, total, current);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file, status));
                        }
                    });
                } catch (Exception e) {
                    fail(handler, callBack, 0, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void loading(Handler handler, final RequestCallBack<?> callBack, final long total,
                                final long current) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static void fail(Handler handler, final RequestCallBack<?> callBack, final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(new HttpException(code), msg);
            }
        });
    }
}
