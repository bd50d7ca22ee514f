package com.rallano.function.forgetpwd.data.bean.response;

/**
 * 身份验证响应实体类
 */
public class VerifyIdentityResponse {

    private int code;
    private String desc;
    private String userId;
    private String mobile;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    @Override
    public String toString() {
        return "VerifyIdentityResponse{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                ", userId='" + userId + '\'' +
                ", mobile='" + mobile + '\'' +
                '}';
    }
}
