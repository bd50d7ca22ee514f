package com.rallano.function.forgetpwd.data.bean.response;

/**
 * 重置密码响应实体类
 */
public class SendNewPwdResponse {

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
        return "SendNewPwdResponse{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                '}';
    }
}
