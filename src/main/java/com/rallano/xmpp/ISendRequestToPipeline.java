package com.rallano.xmpp;

/**
 * 发送请求到管道
 */
public interface ISendRequestToPipeline {

	//发送请求至管道
	public  void  sendRequest();
}
