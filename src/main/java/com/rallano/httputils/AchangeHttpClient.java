/*
 * Lazily created single instance that passes file downloads straight to HttpTools.download, with
 * the url, target path and xUtils callback.
 */
package com.rallano.httputils;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class AchangeHttpClient {

	private static AchangeHttpClient customerHttpClient;

	private AchangeHttpClient() {
	}

	/**
	 * Builds the instance on the first call and returns that same one afterwards.
	 */
	public static AchangeHttpClient getInstance() {
		if (null == customerHttpClient) {
			customerHttpClient = new AchangeHttpClient();
		}
		return customerHttpClient;
	}

	public void downloadHeader(String url, String target, RequestCallBack<File> callBack) {
		HttpTools.download(url, target, callBack);
	}
}
