package com.rallano.apiservice;

/**
 * 接口返回的统一外层结构，resultCode 为 200 表示成功，数据在 resultData 中。
 */
public class EBApiResult<T> {
    private int resultCode;
    private String resultMessage;
    private T resultData;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public T getResultData() {
        return resultData;
    }

    public void setResultData(T resultData) {
        this.resultData = resultData;
    }
}
