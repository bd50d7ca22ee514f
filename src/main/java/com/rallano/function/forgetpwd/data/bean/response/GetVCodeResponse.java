package com.rallano.function.forgetpwd.data.bean.response;

/**
 * 获取验证码响应实体类
 */
public class GetVCodeResponse {

    private int code;
    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "GetVCodeResponse{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                '}';
    }
}
