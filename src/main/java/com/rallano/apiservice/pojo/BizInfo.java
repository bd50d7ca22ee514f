package com.rallano.apiservice.pojo;

/**
 * 商机信息。scope 为 1 表示招标，2 表示采购。
 */
public class BizInfo {
    private long _id;
    private int scope;
    private String title;
    private String infoType;
    private String indexwords;
    private String contentBrief;
    private int contentBriefCount;
    private String remainingTime;

    public long get_id() {
        return _id;
    }

    public int getScope() {
        return scope;
    }

    public String getTitle() {
        return title;
    }

    public String getInfoType() {
        return infoType;
    }

    public String getIndexwords() {
        return indexwords;
    }

    public String getContentBrief() {
        return contentBrief;
    }

    public int getContentBriefCount() {
        return contentBriefCount;
    }

    public String getRemainingTime() {
        return remainingTime;
    }
}
