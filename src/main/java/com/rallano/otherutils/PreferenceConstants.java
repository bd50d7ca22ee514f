/*
 * Holds the key strings under which user and login settings are stored. Code that reads or writes
 * a setting must use the same constant, since changing a value leaves data stored under the old
 * key unread.
 */
package com.rallano.otherutils;

public class PreferenceConstants {
    public static final String CURRENT_USER_ID = "current_user_id";
    /** 是否需要初始化数据库 */
    public static final String ISINIT = "is_init";// ===>sharedPreferences
    // 用户名
    public static final String IMUSERNAME = "imusername";
    //登录账号
    public static final String LOGINNAME = "loginname";
    //登录密码
    public static final String PASSWORD = "password";
    public static final String WEBTOKEN = "webtoken";
    public static final String USERTYPE = "usertype";//用户类别
    public static final String UPDATETIME = "update_time";
    public static final String FIRSTLOGIN = "first_login";
}
