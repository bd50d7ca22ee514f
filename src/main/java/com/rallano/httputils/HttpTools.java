/*
 * Static helpers that wrap the xUtils HttpUtils client for GET, form POST, multipart upload and
 * file download, plus two functions that turn numeric error codes into user-facing messages. Each
 * request builds a new HttpUtils and copies a String map into RequestParams. GET puts the entries
 * in the query string, POST puts them in the body, and upload sends them as File parts. Each
 * request is then sent asynchronously with the caller's callback. upload and download check
 * connectivity first and show a toast instead when offline, and in that case the callback is never
 * invoked. doGet and doPost skip that check.
 */
package com.rallano.httputils;

import com.rallano.R;
import com.rallano.base.EbnewApplication;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.T;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class HttpTools {

    /**
     * 默认get请求
     *
     * @param url          请求地址
     * @param callBack
     * @param params       可以传入null
     */
    public static void doGet(String url, RequestCallBack<String> callBack, Map<String, String> params) {
        HttpUtils httpUtils = new HttpUtils();
        // 30*1000 ms = 30 s of cache expiry, set here with the default setter while the other
        // methods use the per-instance current setter.
        httpUtils.configDefaultHttpCacheExpiry(30*1000);
        RequestParams rp = new RequestParams();

        // A null or empty map sends the URL unchanged, with no query string added.
        if (params != null && params.size() != 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                rp.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }

        httpUtils.send(HttpRequest.HttpMethod.GET, url, rp, callBack);


    }


    /**
     * 默认请求方式为post
     *
     * @param callBack
     * @param params   可以传入null
     */
    public static void doPost(String url, RequestCallBack<String> callBack, Map<String, String> params) {
        HttpUtils httpUtils = new HttpUtils();
        //设置当前的缓存过期时间
        httpUtils.configCurrentHttpCacheExpiry(1000 * 30);
        RequestParams rp = new RequestParams();

        // Entries become form body fields; a null or empty map posts an empty body.
        if (params != null && params.size() != 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                rp.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }

        // The body is read back for logging only when debug logging is on, and the request goes
        // out whatever happens here.
        if(L.isDebug){
            InputStream is = null;
            // Exceptions from building or reading the entity are only printed, so a logging
            // failure never stops the send below.
            try {
                is = rp.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String tempString = null;
                StringBuilder sb = new StringBuilder();
                while ((tempString = reader.readLine()) != null) {
                    // Each line read gets "\n" appended, so the logged body always ends with a
                    // newline when it is not empty.
                    sb.append(tempString + "\n");
                }
                L.e("httptool——dopost——body体:" + sb.toString());
                L.e("httptool——dopost——url:" + url);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, url, rp, callBack);

    }

    /**
     * 上传文件
     *
     * @param url
     * @param callBack
     * @param uploadFilePaths
     */
    public static void upload(String url, RequestCallBack<String> callBack, Map<String, String> uploadFilePaths) {
        // When the connectivity check fails, only a toast is shown and callBack never fires, so
        // callers must not wait on it to clear loading state.
        if (!CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 1)) {
            T.showShort(EbnewApplication.getInstance(),"请连接网络后再试……");
        } else {
            HttpUtils httpUtils = new HttpUtils();
            //设置当前的缓存过期时间
            httpUtils.configCurrentHttpCacheExpiry(1000 * 30);
            RequestParams rp = new RequestParams();
            if (uploadFilePaths != null && uploadFilePaths.size() != 0) {
                for (Map.Entry<String, String> entry : uploadFilePaths.entrySet()) {
                    // The map key is the form field name and the value is a local file path; a
                    // File is created for each entry without checking that it exists.
                    rp.addBodyParameter(entry.getKey(), new File(entry.getValue()));
                }
            }
            httpUtils.send(HttpRequest.HttpMethod.POST, url, rp, callBack);
        }
    }

    /**
     * 下载文件
     *
     * @param url
     * @param target   文件物理路径
     * @param callBack
     */
    public static void download(String url, String target, RequestCallBack<File> callBack) {
        if (!CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 1)) {
            T.showShort(EbnewApplication.getInstance(),"请连接网络后再试……");
        } else {
            HttpUtils httpUtils = new HttpUtils();
            // 设置线程池连接池数量
            httpUtils.configRequestThreadPoolSize(3);
            // In xUtils the two flags mean resume a partial file at target (true) and do not
            // rename the file from the response (false).
            httpUtils.download(url, target, true, false, callBack);
        }
    }


    /**
     * Maps codes 881 to 889 from the chat connection, plus LOCAL_NOT_NET, to a message and logs
     * each one. Codes 883 and 884 give a fixed wrong-account-or-password text and 886 gives a
     * duplicate-username text. The others in that range give either the no_net or the
     * service_error string. Every branch assigns a value, so the result is never null.
     */
    public static String TCPError(int code) {
        String errorText = null;
        switch (code) {
            case 881:
                L.e("XmppCallback->XMPP与libjingle的版本不对称");
                errorText = EbnewApplication.getInstance().getString(R.string.service_error);
                break;
            case 882:
                L.e("XmppCallback->服务器不能建立连接");
                errorText = EbnewApplication.getInstance().getString(R.string.service_error);
                break;
            case 883:
                L.e("XmppCallback->权限验证不通过");
                errorText = "账号或密码错误";
                break;
            case 884:
                L.e("XmppCallback->权限验证不通过,用户名或密码错误");
                errorText = "账号或密码错误";
                break;
            case 885:
                L.e("XmppCallback->服务器不能建立连接");
                errorText = EbnewApplication.getInstance().getString(R.string.no_net);
                break;
            case 886:
                L.e("XmppCallback->用户名重名");
                errorText = "用户名重名";
                break;
            case 887:
                L.e("XmppCallback->需要断网重连");
                errorText = EbnewApplication.getInstance().getString(R.string.no_net);
                break;
            case 888:
                L.e("XmppCallback->服务器断开网络");
                errorText = EbnewApplication.getInstance().getString(R.string.no_net);
                break;
            case 889:
                L.e("XmppCallback->未知错误");
                errorText = EbnewApplication.getInstance().getString(R.string.service_error);
                break;
            // LOCAL_NOT_NET must be a compile-time constant that differs from 881 to 889,
            // otherwise the switch will not compile because of duplicate labels.
            case EbnewApplication.LOCAL_NOT_NET:
                L.e("" + EbnewApplication.getInstance().getString(R.string.no_net));
                errorText = EbnewApplication.getInstance().getString(R.string.no_net);
                break;
            default:
                L.e("TCPError:" + code);
                // Any other code falls through here: 408, 504 or 0 give no_net, and all others
                // give service_error. For example, 504 gives no_net and 500 gives service_error.
                if (code == HttpStatus.SC_REQUEST_TIMEOUT || code == HttpStatus.SC_GATEWAY_TIMEOUT || code == 0) {
                    errorText = EbnewApplication.getInstance().getString(R.string.no_net);
                } else {
                    errorText = EbnewApplication.getInstance().getString(R.string.service_error);
                }
                break;
        }
        return errorText;
    }

    /**
     * Unlike TCPError, this returns the no_net text only for 408, 504 or 0 and returns an empty
     * string for every other code. For example, 500 returns "", so callers must handle an empty
     * message.
     */
    public static String HTTPError(int code) {
        String errorText = "";
        L.e("HTTPError:" + code);
        if (code == HttpStatus.SC_REQUEST_TIMEOUT || code == HttpStatus.SC_GATEWAY_TIMEOUT || code == 0) {
            errorText = EbnewApplication.getInstance().getString(R.string.no_net);
        }
        return errorText;
    }
}
