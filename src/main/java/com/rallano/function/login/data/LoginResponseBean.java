/*
 * Holds the fields of a login response, with a toString that prints every field.
 */
package com.rallano.function.login.data;

/**
 * 登录响应实体类
 */
public class LoginResponseBean {

    public long code;
    public String token;
    public String desc;
    public int type;

    @Override
    public String toString() {
        return "LoginResponseBean{" +
                "code=" + code +
                ", token='" + token + '\'' +
                ", desc='" + desc + '\'' +
                ", type=" + type +
                '}';
    }
}
