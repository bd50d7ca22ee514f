package com.rallano.bean.input;

/**
 * 意见反馈请求，由 Gson 序列化后发送，字段名即 JSON 字段名
 */
public class FeedBackRequest {

	private String userName;
	private String mobile;
	private String text;
	private String os;
	private String network;
	private String version;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
