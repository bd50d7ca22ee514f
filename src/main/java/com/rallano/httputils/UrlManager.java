/*
 * Enum singleton that holds the hard-coded endpoint addresses for each build variant. The public
 * whichPackage field (1 official, 2 test, 3 dev, official by default) is read on every call to
 * choose the business HTTP URLs, TCP chat host and port, HTTP host and port, REST base and
 * detail-page URL. Most getters fall back to the test addresses for any other value, but
 * getRestUrl falls back to the chat host. getBaseUrl ignores whichPackage and follows the
 * application's debug flag instead. service_ip must be set from outside before getGroupJidSuffix
 * gives a usable suffix, and isPortalPage checks whether a URL belongs to the portal domain.
 */
package com.rallano.httputils;

import android.net.Uri;

import com.rallano.apiservice.pojo.BizInfo;
import com.rallano.base.EbnewApplication;

/**
 * A single-constant enum, so INSTANCE is the only instance the JVM ever creates.
 */
public enum UrlManager {
    INSTANCE;


    //http服务器地址
    private static final String ONLINE_REST_URL="m.shop-one.example/";
    private static final String TEST_REST_URL="m.shop-one-test.example/";

    private static final String ONLINE_DETAIL = "www.portal-one.example/businessShow/";
    private static final String DEV_DETAIL = "dev.portal-one.example/businessShow/";
    //门户网站的域名，网页桥只回答此域名下的页面
    private static final String PORTAL_DOMAIN = "portal-one.example";

    private final int OFFICIAL_PACKAGE = 1;
    private final int TEST_PACKAGE = 2;
    private final int DEV_PACKAGE = 3;

    /**
     * Public and mutable, so a change takes effect on the very next getter call, because no result
     * is cached.
     */
    public int whichPackage = OFFICIAL_PACKAGE;

	/**
	 * Null until some caller assigns it, and getServiceIP simply returns whatever is stored.
	 */
	public String service_ip = null;
	private String group_jid_suffix = "@conference.";

    //业务逻辑登陆
    public String getHTTPLoginServiceIP() {
        return getBusinessHTTPServiceIP(login_path);
    }

    public String getHTTPForgetpwdCheckUserServiceIP() {
        return getBusinessHTTPServiceIP(forgetpwd_check_user_path);
    }

    public String getHTTPForgetpwdVcodeServiceIP() {
        return getBusinessHTTPServiceIP(forgetpwd_vcode_path);
    }

    public String getHTTPForgetpwdUpdatepwdServiceIP() {
        return getBusinessHTTPServiceIP(forgetpwd_updatepwd_path);
    }


    /**
     * Joins the environment's host, which already ends in "/", with a path that has no leading
     * slash; any unknown whichPackage uses the test host.
     */
    private String getBusinessHTTPServiceIP(String path){
        String url = "";
        if (whichPackage == OFFICIAL_PACKAGE) {
            url =  official_ws_service_ip+ path;
        } else if (whichPackage == TEST_PACKAGE) {
            url =  test_ws_service_ip+ path;
        } else if (whichPackage == DEV_PACKAGE) {
            url =  dev_ws_service_ip+ path;
        }else{
            url =  test_ws_service_ip+ path;
        }
        return url;
    }

    //登陆
    private final String login_path = "common-ws/user/login";
    //找回密码第一步：验证用户名是否存在
    private final String forgetpwd_check_user_path = "common-ws/user/find";
    //找回密码第二步：验证码比对
    private final String forgetpwd_vcode_path = "common-ws/user/sendVCode";
    //找回密码第三步：用户重设密码
    private final String forgetpwd_updatepwd_path = "common-ws/user/reset";

    //测试环境代码（test)
    private final String test_ws_service_ip = "http://m-sit.ws.service-one.example/";
    //dev测试环境地址(业务)
    private final String dev_ws_service_ip = "http://m-dev.ws.service-one.example/";
    //正式环境地址(业务)
    private final String official_ws_service_ip = "http://m.ws.portal-one.example/";



    /**
     * 客户端自定义接口的域名或ip
     */
    private final String test_service_ip = "im-sit.chat-one.example";
    /**
     * TCP chat ports per environment; getTcpServicePort picks one with the same whichPackage
     * branching that getTCPServiceIP uses, so the two stay paired.
     */
    private final int test_service_port = 9285;
    private final String dev_service_ip = "im-dev.chat-one.example";
    private final int dev_service_port = 9287;
    private final String official_service_ip = "im.chat-one.example";
    private final int official_service_port = 5222;

    /**
     * http自定义接口的域名或ip
     */

    private final String test_http_service_ip = "im-sit.chat-one.example";
    /**
     * HTTP ports per environment; getHttpServicePort pairs them with the hosts from
     * getVersionServiceIP.
     */
    private final int test_http_service_port = 9286;
    private final String dev_http_service_ip = "im-dev.chat-one.example";
    private final int dev_http_service_port = 9289;
    private final String official_http_service_ip = "im.chat-one.example";
    private final int official_http_service_port = 8080;

    /**
     * 获取tcp的目标ip
     *
     * @return
     */
    public String getTCPServiceIP() {
        String ip = "";
        if (whichPackage == OFFICIAL_PACKAGE) {
            ip = official_service_ip;
        } else if (whichPackage == TEST_PACKAGE) {
            ip = test_service_ip;
        } else if (whichPackage == DEV_PACKAGE) {
            ip = dev_service_ip;
        } else {
            ip = test_service_ip;
        }
        return ip;
    }

    public int getTcpServicePort() {
        int port = 0;
        if (whichPackage == OFFICIAL_PACKAGE) {
            port = official_service_port;
        } else if (whichPackage == TEST_PACKAGE) {
            port = test_service_port;
        } else if (whichPackage == DEV_PACKAGE) {
            port = dev_service_port;
        } else {
            port = test_service_port;
        }
        return port;
    }

    /**
     * 获取版本检出的ip
     *
     * @return
     */
    public String getVersionServiceIP() {
        // Returns only a bare host with no scheme or port, so callers must add those, with the
        // port coming from getHttpServicePort.
        String url = "";
        if (whichPackage == OFFICIAL_PACKAGE) {
            url = official_http_service_ip;
        } else if (whichPackage == TEST_PACKAGE) {
            url = test_http_service_ip;
        } else if (whichPackage == DEV_PACKAGE) {
            url = dev_http_service_ip;
        } else {
            url = test_http_service_ip;
        }
        return url;
    }

    public int getHttpServicePort() {
        int port = 0;
        if (whichPackage == OFFICIAL_PACKAGE) {
            port = official_http_service_port;
        } else if (whichPackage == TEST_PACKAGE) {
            port = test_http_service_port;
        } else if (whichPackage == DEV_PACKAGE) {
            port = dev_http_service_port;
        } else {
            port = test_http_service_port;
        }
        return port;
    }

    public String getServiceIP() {
        return service_ip;
    }

    public String getGroupJidSuffix() {

        // Appends service_ip as is, so "chat.x" gives "@conference.chat.x" and an unset field
        // gives "@conference.null".
        return group_jid_suffix + service_ip;

    }

    /**
     * 获取请求地址baseUrl
     *
     * @return
     */
    public String getBaseUrl() {
        // Chooses between two fixed hosts using only the application's debug flag.
        if (EbnewApplication.getInstance().syncIsDebug()) {
            return "http://im-sit.chat-one.example";
        } else {
            return "http://im.chat-one.example";
        }
    }

    public String getRestUrl() {
        String restUrl = "";
        if (whichPackage == OFFICIAL_PACKAGE) {
            restUrl = "http://" + ONLINE_REST_URL;

        } else if (whichPackage == TEST_PACKAGE) {
            restUrl = "http://" + TEST_REST_URL;

        } else if (whichPackage == DEV_PACKAGE) {
            // Dev builds share the test REST host.
            restUrl = "http://" + TEST_REST_URL;

        } else {
            // Any unknown whichPackage falls back to the chat host here, not to the test REST
            // host.
            restUrl = "http://" + "im.chat-one.example";
        }
        return restUrl;
    }

    /**
     * 页面是否属于门户网站（本域名或其子域名）
     */
    public boolean isPortalPage(String url) {
        // A null URL, or one that Uri cannot give a host for, counts as not a portal page.
        String host = url == null ? null : Uri.parse(url).getHost();
        // The leading dot makes only real subdomains match: "m.portal-one.example" matches, while
        // "xportal-one.example" does not.
        return host != null && (host.equals(PORTAL_DOMAIN) || host.endsWith("." + PORTAL_DOMAIN));
    }

    /**
     * 根据包版本拼接bizInfo详情页的地址
     * @param bizInfo
     * @return
     */
    public String getBizInfoBaseUrl(BizInfo bizInfo){
        StringBuilder builder = new StringBuilder();
        String str = "http://";
        builder.append(str);
        // Test and dev builds both use the dev detail host.
        if (whichPackage == OFFICIAL_PACKAGE) {
            builder.append(ONLINE_DETAIL);
        } else if (whichPackage == TEST_PACKAGE) {
            builder.append(DEV_DETAIL);
        } else if (whichPackage == DEV_PACKAGE) {
            builder.append(DEV_DETAIL);
        }
        builder.append(bizInfo.get_id()).append(".html?mobile=android");
        return builder.toString();
    }


}
