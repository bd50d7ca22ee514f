package com.rallano.util;

/**
 * Login and registration error codes; 0 means no error and 7 covers anything unrecognised.
 */
public interface IXmppError {
	int XMPPERROR_NONE = 0;			//无错误
	int XMPPERROR_VERSION = 1;		//版本不对
	int XMPPERROR_TLS = 2;			//TLS加密错误
	int XMPPERROR_AUTH = 3;			//验证错误
	int XMPPERROR_UNAUTHORIZED = 4; //密码不正确
	int XMPPERROR_BIND = 5;			//绑定用户名登陆失败
	int XMPPERROR_USERNAMEEXIST = 6;//用户名存在
	int XMPPERROR_UNKNOW = 7;       //未知错误
}
