// Stand-in for the xUtils 2 fork used by this app (not on Maven Central), written for this project.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Receives the outcome of an HttpUtils request on the main thread. */
public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public void onLoading(long total, long current, boolean isUploading) {
    }
}
