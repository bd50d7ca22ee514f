/*
 * Exposes an object to WebView JavaScript whose @JavascriptInterface methods each forward to a
 * single HtmlCallBack. While no callback is set, or after null is set, every call does nothing. In
 * that case methods that return a value give fallbacks: null for getJid and getToken, -1 for
 * getUserType, 0 for getNetWorkType and false for callPhone. The nested interface lists the
 * operations the host must implement to serve the page.
 */
package com.rallano.htmltransfer;

import android.webkit.JavascriptInterface;

/**
 * 此类是html与android交互的类,有被js调用的方法都要使用注解
 */

public class EbnewBean {

    /**
     * 自定义回调
     */
    private HtmlCallBack htmlCallBack;

    /**
     * Leaves htmlCallBack null, so every bridge call is a no-op until setHtmlCallBack supplies
     * one.
     */
    public EbnewBean() {

    }

    /**
     * 需要回调时，调用此方法
     *
     * @param htmlCallBack
     */
    @JavascriptInterface
    public void setHtmlCallBack(HtmlCallBack htmlCallBack) {
        // Replaces any earlier callback instead of adding to it, and passing null switches
        // forwarding off again; the annotation also makes this setter reachable from page script.
        this.htmlCallBack = htmlCallBack;
    }

    /****************************************************
     * js调用时用到的回调方法
     *******************************************************/

    /**
     * 得到扫码后的结果
     */
    @JavascriptInterface
    public void getQRCodeRusult() {
        if (htmlCallBack != null) {
            htmlCallBack.getQRCodeRusult();
        }
    }

    /**
     * 得到jid参数
     *
     * @return
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getJid() {
        if (htmlCallBack != null) {
            return htmlCallBack.getJid();
        }
        // JavaScript receives null here when no host callback is attached.
        return null;
    }

    /**
     * 获取用户token
     *
     * @return
     */
    @JavascriptInterface
    public String getToken() {
        if (htmlCallBack != null) {
            return htmlCallBack.getToken();
        }
        return null;
    }

    /**
     * 得到用户类型
     */
    @JavascriptInterface
    public int getUserType() {
        if (htmlCallBack != null) {
            return htmlCallBack.getUserType();
        }
        // A value of -1 tells the page that no callback was available to report a user type.
        return -1;
    }

    /**
     * 通过jid打开页面
     */
    @JavascriptInterface
    public void startPageForJid(String jid) {
        if (htmlCallBack != null) {
            htmlCallBack.startPageForJid(jid);
        }
    }

    /**
     * 点击拨打电话
     */
    @JavascriptInterface
    public boolean callPhone(String phoneNumber) {
        // The && short-circuits, so without a callback nothing is dialed and the page receives
        // false.
        return htmlCallBack != null && htmlCallBack.callPhone(phoneNumber);
    }

    /**
     * 获取当前的网络状态
     */
    @JavascriptInterface
    public int getNetWorkType() {
        if (htmlCallBack != null) {
            return htmlCallBack.getNetWorkType();
        }
        // Reports 0 when no callback is attached, which is the same value the default HTTP error
        // mapping elsewhere treats as no network.
        return 0;
    }


    /**
     * 调用拍照、照相功能
     */
    @JavascriptInterface
    public void openCamera() {
        if (htmlCallBack != null) {
            htmlCallBack.openCamera();
        }
    }

    /**
     * 访问相册
     */
    @JavascriptInterface
    public void openGallery() {
        if (htmlCallBack != null) {
            htmlCallBack.openGallery();
        }
    }

    /**
     * token过期
     */
    @JavascriptInterface
    public void tokenExpired() {
        if (htmlCallBack != null) {
            htmlCallBack.tokenExpired();
        }
    }

    /**
     * 传递下载文件的url
     *
     * @param url
     * @param target
     */
    @JavascriptInterface
    public void downFile(String url, String target) {
        if (htmlCallBack != null) {
            htmlCallBack.downFile(url, target);
        }
    }

    /**
     * 网页端点击分享调用客户端的分享界面
     */
    @JavascriptInterface
    public void didShare(boolean isShareForwx, String wxPublicAccountName) {
        if (htmlCallBack != null) {
            htmlCallBack.didShare(isShareForwx, wxPublicAccountName);
        }
    }

    /**
     * 只带一个参数的分享调用，第二个参数传null
     *
     * @param isShareForwx
     */
    @JavascriptInterface
    public void didShare(boolean isShareForwx) {
        if (htmlCallBack != null) {
            // The one-argument form forwards null as the account name, so didShare implementations
            // must accept a null second argument.
            htmlCallBack.didShare(isShareForwx, null);
        }
    }

    /**
     * 网页通知安卓需要上传坐标信息
     */
    @JavascriptInterface
    public void bizmateGetCoordinate() {
        if (htmlCallBack != null) {
            htmlCallBack.bizmateGetCoordinate();
        }
    }



    public interface HtmlCallBack {

        /**
         * 扫码结束后的回调
         */
        void getQRCodeRusult();

        String getJid();

        void startPageForJid(String jid);

        String getToken();

        int getUserType();

        /**
         * The boolean returned here is passed straight back to the page as the result of
         * callPhone.
         */
        boolean callPhone(String phoneNum);

        int getNetWorkType();

        void openCamera();

        void openGallery();

        void tokenExpired();

        void downFile(String fileUrl, String target);

        void didShare(boolean isShareForwx, String wxPublicAccountName);

        void bizmateGetCoordinate();
    }
}
